/*
 * Abstract base fragment that turns search-view input into a query flow and handles clicks on tag
 * and history items in its lists. onViewCreated attaches a suggestions helper and a query listener
 * unless the search view carries the ignore id. Each text change publishes the query stamped 500
 * ms ahead, while a submit stamps it with the current time. Text beginning with "$" goes to the
 * command handler instead. Tag clicks toggle the query in the profile's tags inside a coroutine,
 * with progress shown until it completes.
 */
package by.dramebex.feed.search

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.app.R
import by.dramebex.feed.search.promo.PromotionsSearchFragment
import e2.SearchView2
import f2.SearchSuggestionsHelper
import f2.addToSearchHistory
import f2.showTagAddedHint
import k3.appCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import m4.Analytics
import m4.CommandHandler
import r4.launchInScope
import r4.showToast
import s4.hideProgress
import s4.showProgress
import t4.BaseListAdapter
import t4.ListItem
import y1.Prefs
import y1.UserSession

abstract class SearchBaseFragment(layoutId: Int) :
        Fragment(layoutId),
        BaseListAdapter.ListItemClickListener,
        SearchView2 {

    override val recycledViewPool = RecyclerView.RecycledViewPool()
    /**
     * Pairs the query text with the time in milliseconds at which it should take effect; it starts
     * empty with time zero.
     */
    override val queryState = MutableStateFlow<Pair<String, Long>>("" to 0L)
    private lateinit var searchHelper: SearchSuggestionsHelper
    /**
     * Set back to true whenever the text becomes empty, so "Try Enter Search Word" is logged once
     * each time typing starts from an empty box.
     */
    private var searchActive = true

    /**
     * Adds the current query to the user's tags, or removes it if it is already there.
     * Returns true when the tag was added.
     */
    private suspend fun toggleTag(): Boolean {
        // Queries shorter than two characters count as not added, and nothing is changed.
        val query = queryState.value.first.takeIf { it.length >= 2 } ?: return false
        val profile = UserSession.getInstance().getProfile()
        val tags = profile?.getTags().orEmpty().toMutableList()
        // Matching ignores case and removes every match, so with tags "Cats" and "cats", the query
        // "CATS" removes both and adds nothing.
        val existingTag = tags.removeAll { it.equals(query, ignoreCase = true) }
        if (!existingTag) tags.add(query)
        Prefs.updateProfile(tags = tags, tagsHelpShown = if (!existingTag) true else null)
        Analytics.logEvent("Search Tag Toggle", mapOf("tag" to query, "action" to if (existingTag) "remove" else "add"))
        return !existingTag
    }

    override fun onListItemClick(item: ListItem, view: View) {
        when (item.type) {
            // tag item
            10 -> {
                requireActivity().showProgress()
                // Progress is hidden on completion, so it also disappears when the toggle throws
                // or is cancelled; the hint is skipped once the fragment has no activity.
                launchInScope(appCoroutineContext()) { if (toggleTag()) showTagAddedHint(activity ?: return@launchInScope) }.invokeOnCompletion {
                    activity?.hideProgress()
                }
            }
            // search history item
            11 -> {
                val query = item.data.toString()
                addToSearchHistory(query)
                searchView.setQuery(query, true)
            }
            else -> {
                showToast("FIXME")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning here leaves searchHelper uninitialised and attaches no listener.
        if (searchView.id == R.id.ignore_search_view) return

        searchHelper = SearchSuggestionsHelper(searchView, this is PromotionsSearchFragment)

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                Log.i("rom", "onQueryTextSubmit $query")
                // A trimmed query must exceed two characters to enter history, so "ab" is still
                // searched but not stored.
                if (!query.startsWith("$")) {
                    val trimmed = query.trim()
                    if (trimmed.length > 2) addToSearchHistory(trimmed)
                    queryState.value = query to System.currentTimeMillis()
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                if (newText.startsWith("$")) {
                    // Command text never reaches queryState or the suggestions helper.
                    CommandHandler.handle(requireActivity(), newText)
                    return true
                }
                // the timestamp lies ahead so typing is given time before the search runs
                queryState.value = newText to (System.currentTimeMillis() + 500)
                searchHelper.onQueryChanged(newText)
                if (newText.isEmpty()) {
                    searchActive = true
                } else if (searchActive) {
                    searchActive = false
                    Analytics.logEvent("Try Enter Search Word")
                }
                return true
            }
        })
    }
}
