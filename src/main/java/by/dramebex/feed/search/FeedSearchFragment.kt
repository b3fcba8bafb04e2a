/*
 * Search screen opened through createIntent in a GeneralFragmentActivity. Each text change goes to
 * FeedSearchViewModel as a new query, except text starting with "$", which goes to handleCommand
 * instead. Result lists flow into a FeedAdapter whose clicks come back to onItemClick: lots are
 * delegated to LotFeedClickHandler, and a category is returned to the caller as the activity
 * result. Loading state drives the full-screen progress bar, an in-list progress decoration and
 * the empty message. Reaching the last item requests more through loadIfIdle.
 */
package by.dramebex.feed.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.analytics.Analytics
import by.dramebex.app.R
import by.dramebex.feed.update.LotFeedClickHandler
import by.dramebex.feed.update.setCategoryId
import by.dramebex.feed.adapter.FeedAdapter
import by.dramebex.models.FeedCategory
import by.dramebex.ui.empty.EmptySimple
import by.dramebex.ui.progress.LastItemScrollListener
import by.dramebex.ui.progress.ProgressDecorator

import bz.cyleria.libs.LazyViewModel
import bz.cyleria.libs.NavArgs
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.getString2
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.viewLifecycleScope
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue

class FeedSearchFragment : Fragment(R.layout.fragment_feed_search), ListAdapter.OnItemClickListener {

    companion object Launcher {
        /**
         * Uses a no-action-bar theme because onViewCreated installs the layout's toolbar as the
         * support action bar.
         */
        fun createIntent(context: Context): Intent =
            GeneralFragmentActivity.newIntent(context, FeedSearchFragment::class.java, theme = R.style.AppTheme_NoActionBar)
    }

    private val listKey = "search_list"

    /**
     * Uses the same list key as the adapter.
     */
    private val itemClickHandler = LotFeedClickHandler(listKey, true)

    /**
     * Scoped to this fragment, with key, extras and tag taken from NavArgs.
     */
    private val viewModelLazy = LazyViewModel<FeedSearchViewModel> {
        val args = NavArgs()
        ViewModelProvider(this, ViewModelFactory(args.key, args.extras))
            .getViewModel(FeedSearchViewModel::class.java, args.tag)
    }
    private val viewModel: FeedSearchViewModel by viewModelLazy

    private val adapterLazy = lazy {
        // Passing this fragment as the listener routes every item click to onItemClick.
        FeedAdapter(viewLifecycleScope, this, listKey, null)
    }
    private val adapter by adapterLazy

    private val emptyMessage = EmptySimple(getString2(R.string.empty_search))

    /**
     * Tracks the empty-to-typed transition so the analytics event fires once per transition:
     * typing "a" then "ab" logs one event; clearing and typing again logs another.
     */
    private var emptyQuery = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logEvent("Search Screen Shown")

        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(activity.findViewById<Toolbar>(R.id.toolbar))
        activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val searchView = requireView().findViewById<SearchView>(R.id.searchView)!!
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Command text never reaches updateQuery and leaves emptyQuery unchanged.
                if (newText.startsWith("$")) {
                    viewModel.handleCommand(this@FeedSearchFragment.activity!!, newText)
                    return true
                }
                viewModel.updateQuery(newText)
                if (newText.isEmpty())
                    emptyQuery = true
                else if (emptyQuery) {
                    emptyQuery = false
                    Analytics.logEvent("Try Enter Search Word")
                }
                return true
            }

            // Returning false leaves submit to SearchView's default handling; the query was
            // already sent on each change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        val progressDecorator = ProgressDecorator(recyclerView)
        val progressListener = LastItemScrollListener(recyclerView) {
            // Loads more only when the loader is idle, so repeated scroll callbacks do not stack
            // requests.
            viewModel.loading.loadIfIdle(it)
        }

        viewModel.loading.observe(viewLifecycleOwner, Observer { state ->
            state ?: return@Observer
            // isReloading controls the full-screen progress bar, while isRefreshing controls only
            // the in-list progress decoration.
            if (state.isReloading)
                requireView().findViewById<ContentLoadingProgressBar>(R.id.progress)!!.show()
            else
                requireView().findViewById<ContentLoadingProgressBar>(R.id.progress)!!.hide()
            progressDecorator.setVisible(state.isRefreshing)
            emptyMessage.setVisible(requireView().findViewById<FrameLayout>(R.id.content)!!, state.isShowEmpty)
        })

        viewModel.items.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            if (recyclerView.adapter == null) {
                recyclerView.setHasFixedSize(true)
                recyclerView.adapter = adapter
            }
            adapter.items = it

            // Rechecks after new items arrive, since a short page may leave the last item visible
            // without any scroll to trigger loading.
            progressListener.checkLastItemVisible()
        })

        // Only on first creation: start loading and focus the search field; after a restore the
        // view model keeps its results.
        if (savedInstanceState == null) {
            viewModel.loading.reset()
            searchView.post(object : Runnable {
                override fun run() {
                    // Posted to run after layout; view?. skips the focus request if the view was
                    // destroyed in between.
                    this@FeedSearchFragment.view?.findViewById<SearchView>(R.id.searchView)?.requestFocus()
                }
            })
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Clearing focus when the user starts dragging the list takes focus off the search
                // field.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    searchView.clearFocus()
                }
            }
        })
    }


    override fun onItemClick(item: TaggedValue, view: View) {
        // Only index 1 (lot) and 7 (category) are handled; any other item type throws.
        when (item.index) {
            // lot
            1 -> {
                itemClickHandler.onItemClick(item, view)
            }
            // category: return it to the caller
            7 -> {
                val category = item.value as FeedCategory
                val data = Intent()
                data.setCategoryId(category.id)
                // Finishes with RESULT_OK and the category id, so the activity that launched this
                // screen receives the chosen category.
                requireActivity().apply {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
            else -> throw NotImplementedError()
        }
    }
}
