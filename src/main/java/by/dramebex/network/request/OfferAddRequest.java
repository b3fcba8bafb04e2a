/*
 * Carries only a lot id, set once in the constructor and never changed afterwards.
 */
package by.dramebex.network.request;

public final class OfferAddRequest {

  private final long lotId;

  public OfferAddRequest(long lotId) {
    this.lotId = lotId;
  }

  public final long getLotId() {
    return this.lotId;
  }
}
