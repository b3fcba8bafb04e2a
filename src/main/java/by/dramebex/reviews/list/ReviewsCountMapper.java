/*
 * Maps a user to that user's review count, so an absent user gives a null count rather than zero.
 */
package by.dramebex.reviews.list;

import androidx.arch.core.util.Function;

import by.dramebex.models.User;

final class ReviewsCountMapper implements Function<User, Integer> {
    public static final ReviewsCountMapper INSTANCE = new ReviewsCountMapper();

    @Override
    public Integer apply(User input) {
        return input != null ? Integer.valueOf(input.getReviewsCount()) : null;
    }
}
