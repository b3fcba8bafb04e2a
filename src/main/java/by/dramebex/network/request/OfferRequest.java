/*
 * Immutable pairing of a lot id with an integer price, both set in the constructor.
 */
package by.dramebex.network.request;

public final class OfferRequest {

  private final long lotId;

  private final int price;

  public OfferRequest(long lotId, int price) {
    this.lotId = lotId;
    this.price = price;
  }

  public final long getLotId() {
    return lotId;
  }

  public final int getPrice() {
    return price;
  }
}
