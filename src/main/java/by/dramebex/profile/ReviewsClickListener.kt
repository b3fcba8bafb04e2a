/*
 * Click handler that opens the review list for the current user. It reads the user id from
 * settings at click time and starts the screen through the navigation-point helper.
 */
package by.dramebex.profile

import android.view.View
import by.dramebex.activity.startWithNavigationPoint
import by.dramebex.reviews.list.ReviewsFragment
import by.dramebex.settings

internal class ReviewsClickListener : View.OnClickListener {

    override fun onClick(v: View) {
        val context = v.context
        context.startWithNavigationPoint(ReviewsFragment.newIntent(context, settings.userId))
    }

    companion object {
        val instance = ReviewsClickListener()
    }

}
