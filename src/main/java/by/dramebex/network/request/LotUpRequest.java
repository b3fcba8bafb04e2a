/*
 * Holds a single id, stored as given.
 */
package by.dramebex.network.request;

public final class LotUpRequest {

    private final long id;

    public long getId() {
        return id;
    }

    public LotUpRequest(long id) {
        this.id = id;
    }
}
