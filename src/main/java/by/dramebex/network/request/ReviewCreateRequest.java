/*
 * Holds a review: lot id, int rating and message. Only the message is checked, and only for null.
 * The rating is stored without any range check.
 */
package by.dramebex.network.request;

import java.util.Objects;

public final class ReviewCreateRequest {

    private final long lotId;
    private final int rating;
    private final String message;

    public long getLotId() {
        return lotId;
    }

    public String getMessage() {
        return message;
    }

    public int getRating() {
        return rating;
    }

    public ReviewCreateRequest(long lotId, int rating, String message) {
        Objects.requireNonNull(message, "message");
        this.lotId = lotId;
        this.rating = rating;
        this.message = message;
    }

}
