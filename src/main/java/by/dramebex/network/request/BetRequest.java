/*
 * Holds a lot id and an int bet amount as given, with no range check.
 */
package by.dramebex.network.request;

public final class BetRequest {

    private final long lotId;
    private final int amount;

    public long getLotId() {
        return lotId;
    }

    public int getAmount() {
        return amount;
    }

    public BetRequest(long id, int bet) {
        this.lotId = id;
        this.amount = bet;
    }
}
