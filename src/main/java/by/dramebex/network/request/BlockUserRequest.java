/*
 * Immutable pair of a user id and a boolean flag, both fixed at construction and exposed only
 * through getters.
 */
package by.dramebex.network.request;

public final class BlockUserRequest {

  private final long userId;

  private final boolean value;

  public BlockUserRequest(long userId, boolean value) {
    this.userId = userId;
    this.value = value;
  }

  public final long getUserId() {
    return this.userId;
  }

  public final boolean getValue() {
    return this.value;
  }
}
