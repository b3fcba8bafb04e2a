/*
 * Shows the profile of the user whose id arrives in the launching intent, filled from
 * AnotherProfileViewModel's LiveData. The two lot carousels share one view pool. Each carousel's
 * title opens the user's full lot feed for that kind.
 */
package by.dramebex.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewStub
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.activity.BaseActivity
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.analytics.loadImage
import by.dramebex.app.R
import by.dramebex.feed.FeedPageFragment
import by.dramebex.feed.update.getUserId
import by.dramebex.feed.update.setUserId
import by.dramebex.reviews.list.ReviewsFragment
import by.dramebex.ui.empty.EmptySimple
import bz.cyleria.libs.getString2
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.toDp
import cyleria.libs.ui.CircleImageView

/**
 * Another user's profile: avatar, name, rating and reviews, karma, and carousels of the user's
 * active and given lots.
 */
class AnotherProfileActivity : BaseActivity(R.layout.activity_another_profile) {

    private val viewModel by lazy { ViewModelProvider(this).get(AnotherProfileViewModel::class.java) }
    /**
     * Read from the intent extra that createIntent writes through setUserId.
     */
    private val userId by lazy { intent.getUserId() }
    /**
     * Shared by both carousels so their item views can be recycled between them.
     */
    private val previewPool = RecyclerView.RecycledViewPool()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageButton>(R.id.close).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.ratingContainer).setOnClickListener {
            startActivity(ReviewsFragment.newIntent(this, userId))
        }
        viewModel.user.observe(this) { user ->
            user ?: return@observe
            findViewById<CircleImageView>(R.id.avatar).loadImage(user.avatar, 90.toDp())
            findViewById<TextView>(R.id.userName).text = user.username
            findViewById<TextView>(R.id.userName)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (user.vip) R.drawable.ic_vip else 0, 0)
            findViewById<RatingBar>(R.id.rating).rating = user.rating
            // The first reviewsCount picks the plural form and the second fills its placeholder.
            findViewById<TextView>(R.id.reviewCount).text =
                resources.getQuantityString(R.plurals.review_count, user.reviewsCount, user.reviewsCount)
            findViewById<TextView>(R.id.givenCount).text = getString(R.string.given_count_format, user.givenCount)
        }
        viewModel.karma.observe(this) { karma ->
            val count = findViewById<TextView>(R.id.karmaCount)
            // The counter is hidden when there is no karma value. The text then falls back to 0
            // but is not visible.
            count.setVisibleBy(karma?.karma != null)
            count.text = "${karma?.karma ?: 0} ${getString2(R.string.karma)}"
        }
        LotsSection(this, getString(R.string.user_gifts), viewModel.activeLots,
            findViewById<ViewStub>(R.id.stubUserActiveLots), previewPool, "another_profile_active") {
            // Each set id joins a feed kind with the user id, for example FEED_USER_ACTIVE_42 for
            // user 42.
            showLots("FEED_USER_ACTIVE_$userId", getString(R.string.user_gifts))
        }
        LotsSection(this, getString(R.string.gave), viewModel.givenLots,
            findViewById<ViewStub>(R.id.stubUserGiveLots), previewPool, "another_profile_given") {
            showLots("FEED_USER_GIVEN_$userId", getString(R.string.gave))
        }
        // Called last, so the loading it starts reaches observers and carousels that are already
        // attached.
        viewModel.setUserId(userId)
    }

    private fun showLots(setId: String, title: String) {
        // The feed screen receives the set id, the user id, and the text to show when the user has
        // no lots.
        val args = FeedPageFragment.createArguments(setId, userId, EmptySimple(getString2(R.string.empty_user_feed)))
        GeneralFragmentActivity.start(this, FeedPageFragment::class.java, title, args)
    }

    companion object {
        fun createIntent(context: Context, userId: Long): Intent =
            Intent(context, AnotherProfileActivity::class.java).apply { setUserId(userId) }

        fun start(context: Context, userId: Long) {
            context.startActivity(createIntent(context, userId))
        }
    }
}
