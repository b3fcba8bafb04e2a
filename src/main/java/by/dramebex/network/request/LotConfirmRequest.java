/*
 * Holds a single lot id, taken from the constructor without checks.
 */
package by.dramebex.network.request;

public final class LotConfirmRequest {
    private final long lotId;

    public LotConfirmRequest(long id) {
        this.lotId = id;
    }

    public long getLotId() {
        return lotId;
    }
}
