/*
 * Immutable request carrying a required promotion code plus an optional message, rating and lot
 * id. The three optional values are boxed types so that each can be null.
 */
package by.dramebex.network.request;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UsePromotionRequest {

  private final String code;

  private final String message;

  private final Integer rating;

  private final Long lotId;

  public UsePromotionRequest(String code, String message, Integer rating, Long lotId) {
    // Only code is checked; the other three are stored as given, null included.
    Intrinsics.checkNotNullParameter(code, "code");
    this.code = code;
    this.message = message;
    this.rating = rating;
    this.lotId = lotId;
  }

  // Bits set in mask replace the matching optional argument with null.
  public UsePromotionRequest(String code, String message, Integer rating, Long lotId, int mask,
      DefaultConstructorMarker marker) {
    // For example, mask 6 (bits 2 and 4) nulls message and rating and keeps lotId. Bit 1 is never
    // read, so code always passes through unchanged.
    this(code, (mask & 2) != 0 ? null : message, (mask & 4) != 0 ? null : rating,
        (mask & 8) != 0 ? null : lotId);
  }

  public final String getCode() {
    return this.code;
  }

  public final Long getLotId() {
    return this.lotId;
  }

  public final String getMessage() {
    return this.message;
  }

  public final Integer getRating() {
    return this.rating;
  }
}
