/*
 * Removes a review locally by dropping its id from the user's review set, deleting its row, then
 * clearing it on the cached lot.
 */
package by.dramebex

import by.dramebex.database.AppDao

internal class DeleteReviewWork(
    private val userId: Long,
    private val reviewId: Long,
    private val lotId: Long
) {
    lateinit var db: AppDao


    fun invokeSuspend() {
        db.removeObjectFromSet("REVIEWS_USER_" + userId, reviewId)
        db.deleteReview(reviewId)
        // A lot that is not cached is left alone.
        db.getLotEntity(lotId)?.let { entity ->
            with(entity) {
                lot.review = null
                db.insertLots(this)
            }
        }
    }
}
