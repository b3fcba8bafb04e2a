/*
 * Wraps a Review, taking both id and lotId from the review.
 */
package by.dramebex.database.entity;

import by.dramebex.models.Review;

public final class ReviewEntityKt {
    public static final ReviewEntity toEntity(Review review) {
        return new ReviewEntity(review.getId(), review.getLotId(), review);
    }
}
