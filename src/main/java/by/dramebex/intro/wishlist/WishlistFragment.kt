/*
 * Runs a screen where the user builds a wishlist of up to five tags. A view model, built lazily
 * from the fragment's arguments, publishes a tag count and a list of items. The count drives the
 * done button, the progress text and label, and a weighted progress bar; the items fill a shared
 * list adapter. Tapping done saves through the view model in a coroutine, logs an analytics event
 * and finishes the host activity. The companion packs the tags and source into arguments and wraps
 * the fragment in a GeneralFragmentActivity intent.
 */
package by.dramebex.intro.wishlist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.app.R
import by.dramebex.models.TagInfo
import c3.source
import k1.ViewGroupUtils
import k3.appCoroutineContext
import kotlin.math.min
import kotlinx.coroutines.delay
import m2.AddTagItem
import m4.Analytics
import m4.linkWithAppBar
import r4.ArgsHolder
import r4.LazyViewModel
import r4.SavedArgs
import r4.bundleOf
import r4.launchInLifecycle
import r4.obtain
import r4.observeValue
import r4.setVisible
import s4.hideProgress
import s4.showProgress
import t4.BaseListAdapter
import t4.ListItem
import t4.ListItemBinder

class WishlistFragment : Fragment(R.layout.fragment_tags) {

    /**
     * Created on first access, so arguments must already be set (createIntent supplies them);
     * holder.key selects which keyed WishlistViewModel instance the provider returns.
     */
    private val viewModelDelegate = LazyViewModel {
        val holder = ArgsHolder().apply { readFrom(requireArguments()) }

        val provider = ViewModelProvider(
            this,
            SavedArgs(holder.id, holder.args)
        )

        provider.obtain(WishlistViewModel::class.java, holder.key)
    }

    /**
     * One adapter instance is shared by the items observer and the scroll after adding a tag; row
     * clicks go to onItemClick.
     */
    private val adapterDelegate = lazy {
        BaseListAdapter.create({ item, view ->
            onItemClick(item, view)
        })
    }

    private fun getAdapter(): BaseListAdapter {
        return adapterDelegate.value
    }

    private fun getViewModel(): WishlistViewModel {
        return viewModelDelegate.value
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<View>(R.id.icon1).setOnClickListener { onBackClicked(it) }
        requireView().findViewById<View>(R.id.done).setOnClickListener { onDoneClicked(it) }

        val images = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val progressLayout = requireView().findViewById<LinearLayout>(R.id.appbar)
        linkWithAppBar(images, progressLayout)

        // The progress bar is filled by layout weight, one unit per tag out of 5.
        requireView().findViewById<LinearLayout>(R.id.progressContainer).weightSum = 5f

        requireView().findViewById<TextView>(R.id.title).setText(R.string.wishlist_title)

        getViewModel().tagsCount.observeValue(viewLifecycleOwner) { total ->
            val actionView = requireView().findViewById<View>(R.id.done)
            // Done appears only once at least one tag exists, so an empty wishlist cannot be saved
            // from here.
            actionView.setVisible(total >= 1)
            val progressText = requireView().findViewById<TextView>(R.id.progressText)
            progressText.text = "$total/5"

            val image2 = requireView().findViewById<TextView>(R.id.image2)
            // Label thresholds: 0 gives the empty text, 1 to 4 the partial text, and 5 or more the
            // full text.
            image2.text = if (total == 0) {
                getString(R.string.wishlist_progress_empty)
            } else if (total < 5) {
                getString(R.string.wishlist_progress_some)
            } else {
                getString(R.string.wishlist_progress_full)
            }

            // Capped at 5 to match weightSum, so 2 tags fill 2/5 of the bar and 7 tags still fill
            // exactly 5/5.
            val weight = min(5, total).toFloat()

            val lp = requireView().findViewById<View>(R.id.eventLayout)
                .layoutParams as LinearLayout.LayoutParams
            // Repeated emissions of the same count skip this block; the animation is armed before
            // the weight changes so the resize is animated.
            if (lp.weight != weight) {
                ViewGroupUtils.animateChanges(requireView().findViewById<LinearLayout>(R.id.progressContainer))
                lp.weight = weight
                requireView().findViewById<View>(R.id.eventLayout)
                    .requestLayout()
            }
        }

        getViewModel().items.observeValue(viewLifecycleOwner) { items ->
            val images = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            // The adapter is attached on the first items emission rather than when the view is
            // created.
            if (images.adapter == null) {
                images.adapter = getAdapter()
            }
            getAdapter().setItems(items)
        }
    }

    private fun onBackClicked(view: View) {
        activity?.finish()
    }

    private fun onDoneClicked(view: View) {
        // Progress is hidden in the coroutine body and again on completion, so it also goes away
        // if the save fails or is cancelled.
        requireActivity().showProgress()
        launchInLifecycle(appCoroutineContext()) {
            val isLastTag = getViewModel().save()
            Analytics.logEvent(
                "Whishlist Created", mapOf(
                    "source" to arguments?.source,
                    "tags_count" to getViewModel().tagsCount.f()
                )
            )

            val activity = requireActivity()
            activity.hideProgress()

            // A normal save just closes; the last tag, or source "test", first shows the created
            // screen. Both paths finish the activity.
            if (!isLastTag && arguments?.source != "test") {
                activity.finish()
            } else {
                showWishlistCreated(activity)
                activity.finish()
            }
        }.invokeOnCompletion {
            // The fragment may already be detached when the job completes, so a missing activity
            // ends the handler.
            val activity = activity ?: return@invokeOnCompletion
            activity.hideProgress()
        }
    }

    private fun onItemClick(item: ListItem, view: View) {
        // Only the add-tag row reacts to clicks; the other rows ignore them.
        if (item.viewType == ListItemBinder.viewTypeOf(AddTagItem::class.java)) {
            val context = view.context
            showAddTagDialog(context) { text ->
                getViewModel().addTag(text)
                // Waits 500 ms after addTag before reading itemCount, so the position passed to s1
                // comes from the list as it stands after the delay.
                launchInLifecycle {
                    delay(500)
                    val images = requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    images.s1(getAdapter().itemCount - 1)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Convenience wrapper that starts the intent built by createIntent.
         */
        fun start(
            context: Context,
            source: String?,
            infos: Array<TagInfo>? = null
        ) {
            context.startActivity(createIntent(context, source, infos))
        }

        fun createIntent(
            context: Context,
            source: String?,
            infos: Array<TagInfo>? = null
        ): Intent {
            val arguments = bundleOf {
                // Tags are copied into an ArrayList, or passed as null when infos is null; source
                // is later read back as arguments?.source.
                putTags(this, infos?.toList()?.let { ArrayList(it) })
                this.source = source
            }

            return GeneralFragmentActivity.createIntent(
                context,
                WishlistFragment::class.java,
                requireArguments = arguments,
                style = R.style.AppTheme_NoActionBar_StatusAsToolbar
            )
        }
    }
}
