/*
 * Shows the reviews of one user, whose id comes from the fragment arguments and keys the
 * ReviewsViewModel. onViewCreated connects pull-to-refresh to the paginator. It also observes the
 * paginator, the review list and the review count to drive the refresh spinner, the empty view,
 * the adapter and the toolbar title. Taps on review rows come back through onItemClick. A bottom
 * button, shown only on other users' profiles, starts choosing a lot to review.
 */
package by.dramebex.reviews.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.analytics.bindScroll
import by.dramebex.analytics.buildBundle
import by.dramebex.app.R
import by.dramebex.feed.update.getUserId
import by.dramebex.network.showOnlyParticipantDialog
import by.dramebex.network.showReviewMenuPopup
import by.dramebex.feed.update.setUserId
import by.dramebex.getSettings
import by.dramebex.lot.detail.LotDetailActivity
import by.dramebex.models.Review
import by.dramebex.profile.AnotherProfileActivity
import by.dramebex.reviews.select.ReviewLotsFragment
import by.dramebex.ui.empty.EmptyReviews
import bz.cyleria.libs.NavArgs
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.showToastRes
import bz.cyleria.libs.toDp
import bz.cyleria.libs.updatePadding
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue
import kotlinx.android.synthetic.main.fragment_reviews.*

class ReviewsFragment : Fragment(R.layout.fragment_reviews), ListAdapter.OnItemClickListener {
    companion object {
        /**
         * Builds an intent that opens this fragment inside GeneralFragmentActivity with the
         * no-action-bar theme, storing the user id in the argument bundle.
         */
        fun newIntent(context: Context, userId: Long): Intent {
            return GeneralFragmentActivity.newIntent(context, ReviewsFragment::class.java, null,
                buildBundle { setUserId(userId) },
                theme = R.style.AppTheme_NoActionBar
            )
        }

        fun start(context: Context, userId: Long) {
            context.startActivity(newIntent(context, userId))
        }
    }

    // Read once from the arguments. The !! throws if the fragment was created without arguments,
    // so it needs to be opened through newIntent or with equivalent arguments.
    val userId: Long by lazy {
        arguments!!.getUserId()
    }

    // The view model is keyed and created with the profile's user id
    private val viewModel: ReviewsViewModel by lazy {
        val args = NavArgs()
        args.key = userId
        ViewModelProvider(this, ViewModelFactory(args.key, args.extras)).getViewModel(ReviewsViewModel::class.java, args.tag)
    }

    private val emptyView: EmptyReviews by lazy {
        // Marks the empty state as the viewer's own when the shown profile belongs to the
        // signed-in user.
        EmptyReviews().apply { setMine(userId == getSettings().userId) }
    }

    private val adapter: ReviewsAdapter by lazy {
        ReviewsAdapter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        close.setOnClickListener { activity?.finish() }
        close.setImageResource(R.drawable.ic_back)
        recyclerView.bindScroll(toolbar)
        // Pulling to refresh resets the paginator. The paginator observer below then drives the
        // spinner from isReloading and shows or hides the empty view.
        refreshLayout.setOnRefreshListener { viewModel.paginator.reset() }
        refreshLayout.setColorSchemeResources(R.color.colorAccent)
        viewModel.paginator.observe(viewLifecycleOwner, Observer {
            refreshLayout.isRefreshing = it.isReloading
            emptyView.setVisible(refreshLayoutRoot, it.isShowEmpty)
        })
        viewModel.reviews.observe(viewLifecycleOwner, Observer {
            // The adapter is attached only when the first list arrives, so the recycler has no
            // adapter before there is data. Later lists just replace the items.
            if (recyclerView.adapter == null) {
                recyclerView.adapter = adapter
            }
            adapter.items = it
        })
        viewModel.reviewsCount.observe(viewLifecycleOwner, Observer {
            when {
                // A null count leaves the title as it is, and 0 shows the empty title. For
                // example, 3 picks the plural form for 3 and also formats 3 into the text.
                it == null -> Unit
                it == 0 -> toolbarTitle.text = getString(R.string.reviews_empty)
                else -> toolbarTitle.text = resources.getQuantityString(R.plurals.review_count, it, it)
            }
        })

        // Choosing a lot to review is offered only on another user's profile.
        val isSelectAvailable = userId != getSettings().userId
        button.setVisibleBy(isSelectAvailable)
        buttonsScrim.setVisibleBy(isSelectAvailable)
        // The 72 dp bottom padding keeps the last row from sitting under the button and its scrim.
        recyclerView.updatePadding(bottom = if (isSelectAvailable) 72.toDp() else 0)
        if (isSelectAvailable) {
            button.setOnClickListener {
                // A null hasReviews means the answer has not loaded yet, so a timeout toast is
                // shown. True opens lot selection for this user, and false shows the
                // only-participant dialog.
                when (viewModel.hasReviews.value) {
                    null -> showToastRes(R.string.timeout_connection)
                    true -> ReviewLotsFragment.launch(it.context, userId)
                    else -> it.context.showOnlyParticipantDialog()
                }
            }
        }
    }

    override fun onItemClick(item: TaggedValue, view: View) {
        // The item is the tag set in ReviewHolder.bind, so its value is a Review. The id of the
        // clicked view decides the action.
        val review = item.value as Review
        when (view.id) {
            R.id.lotImage -> LotDetailActivity.start(view.context, review.lotId)
            R.id.header -> AnotherProfileActivity.start(view.context, review.user.id)
            // The popup receives the profile's user id along with the review.
            R.id.more -> view.showReviewMenuPopup(userId, review)
        }
    }
}
