/*
 * Holds a lot id and a boolean value, both stored exactly as passed to the constructor.
 */
package by.dramebex.network.request;

public final class LikeRequest {

    private final long lotId;
    private final boolean value;

    public long getLotId() {
        return lotId;
    }

    public boolean getValue() {
        return value;
    }

    public LikeRequest(long id, boolean value) {
        this.lotId = id;
        this.value = value;
    }
}
