/*
 * Holds a Review with its id and lot id. Unlike LotBetEntity, toEntity reads both values from the
 * review itself.
 */
package by.dramebex.database.entity;

import by.dramebex.models.Review;

/**
 * Entity representing a Review
 */
public final class ReviewEntity {
    private final long id;
    private final long lotId;
    private final Review review;

    public ReviewEntity(long id, long lotId, Review review) {
        this.id = id;
        this.lotId = lotId;
        this.review = review;
    }

    public final long getId() {
        return id;
    }

    public final long getLotId() {
        return lotId;
    }

    public final Review getReview() {
        return review;
    }
}
