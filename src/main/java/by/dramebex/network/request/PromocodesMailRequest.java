/*
 * Immutable pair of an email address and a lot id, set once and read through getters.
 */
package by.dramebex.network.request;

import kotlin.jvm.internal.Intrinsics;

public final class PromocodesMailRequest {

  private final String email;

  private final long lotId;

  public PromocodesMailRequest(String email, long lotId) {
    // A null email throws before any field is set; lotId is primitive and needs no check.
    Intrinsics.checkNotNullParameter(email, "email");
    this.email = email;
    this.lotId = lotId;
  }

  public final String getEmail() {
    return email;
  }

  public final long getLotId() {
    return lotId;
  }
}
