/*
 * Pairs a collection of user ids with a boolean flag. The collection reference is stored as
 * passed, not copied.
 */
package by.dramebex.network.request;

import java.util.Collection;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UsersSubscribeRequest {

  private final Collection<Long> userId;

  private final boolean value;

  public UsersSubscribeRequest(Collection<Long> userId, boolean value) {
    Intrinsics.checkNotNullParameter(userId, "userId");
    this.userId = userId;
    this.value = value;
  }

  // When bit 2 of mask is set, value defaults to true.
  public UsersSubscribeRequest(Collection userId, boolean value, int mask,
      DefaultConstructorMarker marker) {
    // Bit 2 is the only bit read. Mask 2 or 3 yields true whatever value was passed, while mask 0
    // or 1 keeps the given value.
    this(userId, (mask & 2) != 0 ? true : value);
  }

  public final Collection<Long> getUserId() {
    return this.userId;
  }

  public final boolean getValue() {
    return this.value;
  }
}
