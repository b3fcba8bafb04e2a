/*
 * Backs a screen that creates, edits or deletes the review attached to a lot. On construction it
 * reads the lot id, review id and source from the Bundle and starts loading the lot at once.
 * deleteReview and sendReview both await that one deferred result and return without doing
 * anything if loading failed. After the repository call, each logs an analytics event and
 * increments a counter.
 */
package by.dramebex.reviews.create

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import by.dramebex.Repository
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.getErrorMessage
import by.dramebex.database.withAppDatabase
import by.dramebex.network.reviewId
import by.dramebex.feed.update.getLotId
import by.dramebex.feed.update.isOwnLot
import by.dramebex.lot.create.getSource
import by.dramebex.models.Lot
import by.dramebex.network.ServerException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class ReviewCreateViewModel(args: Bundle) : ViewModel() {

    private val lotId = args.getLotId()
    private val reviewId = args.reviewId
    private val source = args.getSource()

    // Uses the stored lot unless a specific review was requested and it doesn't match; then reloads the lot.
    val lotResult: Deferred<Result<Lot>> = viewModelScope.async {
        runCatching {
            withAppDatabase { getLot(lotId) }
                ?.takeIf { lot -> reviewId == 0L || lot.review?.id == reviewId }
                ?: Repository.updateLot(lotId)
        }
    }

    suspend fun deleteReview() {
        val lot = lotResult.await().getOrNull() ?: return
        val review = lot.review ?: return
        // On the caller's own lot the recipient is the last bidder, and with no bid nothing is
        // deleted; on another user's lot the recipient is the lot's owner.
        val recipientId = if (lot.isOwnLot) lot.lastBet?.user?.id ?: return else lot.user.id
        Repository.deleteReview(lotId, review.id, recipientId)
        Analytics.run {
            logEvent(
                "Review Deleted", mapOf(
                    "rating" to review.rating,
                    "lot_id" to lot.id,
                    "source" to source
                )
            )
            increment("reviews_deleted_count")
        }
    }

    suspend fun sendReview(rating: Int, message: String?): String? {
        val lot = lotResult.await().getOrNull() ?: return null
        val review = lot.review
        // An unchanged rating and message skip the server call and return null; a review id of 0
        // asks the repository to create a new review.
        val tmpReviewId = if (review != null) {
            if (rating == review.rating && message == review.message) return null
            review.id
        } else {
            0L
        }
        var error: String? = null
        try {
            Repository.updateCreateReview(lotId, tmpReviewId, rating, message)
        } catch (ex: Exception) {
            // Only a ServerException with status 425 is swallowed: its message is returned to the
            // caller, and the analytics below still run. Every other exception propagates and
            // skips analytics.
            if (ex is ServerException && ex.errorResponse?.status == 425) {
                error = ex.getErrorMessage()
            } else {
                throw ex
            }
        }
        // For example, editing from rating 3 to 5 logs old_rating 3 and new_rating 5.
        if (tmpReviewId == 0L) {
            Analytics.run {
                logEvent(
                    "Review Created", mapOf(
                        "rating" to rating,
                        "lot_id" to lot.id,
                        "source" to source
                    )
                )
                increment("reviews_created_count")
            }
        } else {
            Analytics.run {
                logEvent(
                    "Review Edited", mapOf(
                        "old_rating" to review?.rating,
                        "new_rating" to rating,
                        "lot_id" to lot.id,
                        "source" to source
                    )
                )
                increment("reviews_edited_count")
            }
        }
        return error
    }
}
