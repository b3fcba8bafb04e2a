/*
 * Immutable pair of a user id and a lot id. The constructor takes userId before lotId, the
 * opposite of the field declaration order.
 */
package by.dramebex.network.response;

public final class UsePromotionResponse {
  private final long lotId;
  private final long userId;

  public UsePromotionResponse(long userId, long lotId) {
    this.userId = userId;
    this.lotId = lotId;
  }

  public final long getLotId() {
    return this.lotId;
  }

  public final long getUserId() {
    return this.userId;
  }
}
