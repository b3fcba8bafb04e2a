/*
 * Immutable holder of five strings (company, site, email, phone and comment) that is filled once
 * by the constructor and then only read through getters. No field can change after construction,
 * so one instance always describes the same submission.
 */
package by.dramebex.network.request;

import kotlin.jvm.internal.Intrinsics;

public final class AddBusinessRequest {

  private final String company;

  private final String site;

  private final String email;

  private final String phone;

  private final String comment;

  /**
   * A null argument makes the Kotlin parameter check throw, so no object is built with a missing
   * field. Empty strings pass the check and are stored as given.
   */
  public AddBusinessRequest(String company, String site, String email, String phone,
      String comment) {
    // Each argument goes through Intrinsics.checkNotNullParameter under its own name before any field is assigned.
    Intrinsics.checkNotNullParameter(company, "company");
    Intrinsics.checkNotNullParameter(site, "site");
    Intrinsics.checkNotNullParameter(email, "email");
    Intrinsics.checkNotNullParameter(phone, "phone");
    Intrinsics.checkNotNullParameter(comment, "comment");
    this.company = company;
    this.site = site;
    this.email = email;
    this.phone = phone;
    this.comment = comment;
  }

  public final String getCompany() {
    return this.company;
  }

  public final String getSite() {
    return this.site;
  }

  public final String getEmail() {
    return this.email;
  }

  public final String getPhone() {
    return this.phone;
  }

  public final String getComment() {
    return this.comment;
  }
}
