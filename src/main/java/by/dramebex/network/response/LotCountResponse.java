/*
 * Holds one int count, stored without any range check.
 */
package by.dramebex.network.response;

public final class LotCountResponse {

    private final int count;

    public int getCount() {
        return count;
    }

    public LotCountResponse(int count) {
        this.count = count;
    }
}
