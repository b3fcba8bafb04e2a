/*
 * Saves a review by attaching it to the given cached lot, if any. It then stores the review row
 * and its subject and user as user rows.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.LotEntity
import by.dramebex.database.entity.toEntity
import by.dramebex.models.Review

internal class UpdateReviewWork(
    private val entity: LotEntity?,
    private val review: Review
) {
    lateinit var db: AppDao

    fun invokeSuspend() {
        entity?.run {
            lot.review = review
            db.insertLots(this)
        }
        db.insertReviews(review.toEntity())
        db.putUsers(setOf(review.subject.toEntity(), review.user.toEntity()))
    }
}
