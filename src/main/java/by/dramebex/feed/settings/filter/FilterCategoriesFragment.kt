/*
 * Shows a full-screen category picker where the user drills down a category tree one level per
 * pager page, and returns the chosen category ids as a fragment result under "REQUEST_CATEGORIES".
 * show() puts the checked ids, a starting category id and a mode into the arguments. onViewCreated
 * builds the pages from itemIds: page 0 is an empty placeholder and page i+1 shows the category
 * itemIds[i]. onItemClicked either opens a deeper level through appendItemAndAdvance or selects an
 * item and reports it. Settling back on page 0, by swipe or by back press, closes the picker, and
 * in FEED mode it reports the checked ids first.
 */
package by.dramebex.feed.settings.filter

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import args.BundleArgs

import by.dramebex.app.R
import by.dramebex.ui.PagerItemsAdapter

import categoryfilter.CategoryGroupItem
import categoryfilter.CategoryPageTransformer
import categoryfilter.FilterArgs
import categoryfilter.FilterData
import categoryfilter.FilterTree

import core.UserSession
import core.ViewIds

import extensions.bundleOf
import extensions.handleBackPressed
import extensions.launch

import kotlinx.coroutines.delay

import listitems.ListItem
import listitems.ListItemBinder

import pages.PagesAdapter

import recycling.RecycledViewPoolProvider
import recycling.SharedViewPool

class FilterCategoriesFragment : Fragment(R.layout.fragment_host_pager), RecycledViewPoolProvider {

    enum class FilterMode {
        FEED,
        LOT
    }

    /**
     * show() always puts a mode into the arguments, so the !! only fails for a fragment built
     * without those arguments.
     */
    private val modeLazy by lazy { FilterArgs.getMode(requireArguments())!! }

    private val mode: FilterMode
        get() = modeLazy

    // Flat list of filter items built from the categories available in the current mode
    private val itemsLazy by lazy {
        // A null category array from the session gives an empty items list instead of an error.
        val initialFeedCategories = UserSession.getInstance().feedCategories ?: emptyArray()
        // FEED keeps categories with the filtering flag set, while LOT keeps only the selectable
        // ones.
        val filteredAvailableCategories = initialFeedCategories.filter {
            when (mode) {
                FilterMode.FEED -> it.filtering
                FilterMode.LOT -> it.isSelectable
            }
        }

        val rootItems = filteredAvailableCategories.map { FilterTree.toFilterData(it, null) }
        // The caller's checked ids are applied to the root tree before it is flattened, so items
        // starts with the caller's selection.
        FilterTree.applyCheckedIds(rootItems, FilterArgs.getCheckedIds(requireArguments())!!)
        val allItems = ArrayList<FilterData>()
        FilterTree.flattenTo(allItems, rootItems)
        allItems
    }

    val items: List<FilterData>
        get() = itemsLazy

    companion object {
        fun show(
            activity: FragmentActivity,
            checkedIds: Set<Long>,
            directToCategoryId: Long = -1L,
            mode: FilterMode = FilterMode.FEED
        ) {
            FilterCategoriesFragment().apply {
                arguments = bundleOf {
                    BundleArgs.putCategoryId(this, directToCategoryId)
                    // Copied into a new HashSet so the bundle does not hold the caller's set.
                    FilterArgs.putCheckedIds(
                        this,
                        HashSet(checkedIds)
                    )
                    FilterArgs.putMode(this, mode)
                }
            }
                .also {
                    activity.supportFragmentManager.l()
                        .i("FilterCategoriesFragment")
                        .d(android.R.id.content, it)
                        .y(it)
                        .j()
                }
        }
    }

    /**
     * Blank page at position 0. Settling on it is the signal to close the picker.
     */
    class StartFragment : Fragment() {
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): Space {
            return Space(requireContext())
        }
    }

    // The first page is an empty placeholder; each further page shows one category level
    private fun createPages(itemIds: List<Long>): List<PagerItemsAdapter.Page> =
        mutableListOf<PagerItemsAdapter.Page>().apply {
            add(PagerItemsAdapter.Page("start") { StartFragment() })
            itemIds.forEach { itemId ->
                add(PagerItemsAdapter.Page("$itemId") {
                    PageFragment().apply {
                        arguments = bundleOf {
                            BundleArgs.putCategoryId(
                                this,
                                itemId
                            )
                        }
                    }
                })
            }
        }

    /**
     * Both lateinit fields are set in onViewCreated and must not be read before it runs.
     */
    private lateinit var adapter: PagesAdapter

    /**
     * Stack of category ids for the open levels, where the id at index i belongs to pager page
     * i+1.
     */
    private lateinit var itemIds: ArrayList<Long>

    /**
     * A single pool kept by the fragment and handed out through RecycledViewPoolProvider.
     */
    private val recycledViewPool = SharedViewPool()

    override fun getRecycledViewPool(): RecyclerView.v_2 =
        recycledViewPool.getRecycledViewPool()

    // Draws the shadow drawable along the left edge of every page that is shifted to the right
    private class ShadowItemDecoration(
        private val rect: Rect,
        private val drawable: Drawable
    ) : RecyclerView.ItemDecoration() {

        // The one rect is reused for every child. A shadow strip of the drawable's intrinsic width
        // is drawn only when rect.left is positive, and it ends at that left edge: a left of 300
        // with a width of 20 gives bounds from 280 to 300.
        override fun i(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)

                parent.i0(child, rect)

                if (rect.left > 0) {
                    rect.right = rect.left
                    rect.left -= drawable.intrinsicWidth
                    with(drawable) {
                        bounds = rect
                        draw(c)
                    }
                }
            }
        }
    }

    /**
     * Drops every level after the current page before adding the new one. With itemIds [a, b, c]
     * on page 2 (b), clicking d gives take(2) = [a, b] and then [a, b, d], so page c is discarded.
     * The pages are then rebuilt and, after 150 ms, the pager moves one page forward onto d.
     */
    private fun appendItemAndAdvance(toAppendItemId: Long) {
        val currentItemIds = itemIds.take(
            requireView().findViewById<ViewPager2>(ViewIds.viewPager).currentItem
        )

        with(itemIds) {
            clear()
            addAll(currentItemIds)
            add(toAppendItemId)
        }

        adapter.setPages(createPages(itemIds))

        launch {
            delay(150L)
            requireView().findViewById<ViewPager2>(ViewIds.viewPager).also {
                it.currentItem = it.currentItem + 1
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restores the level stack after recreation. Otherwise the stack starts with just the
        // category id from the arguments.
        itemIds = savedInstanceState?.let { FilterArgs.getItemIds(it) }
            ?: arrayListOf(
                BundleArgs.getCategoryId(requireArguments())
            )

        val initialPages =
            createPages(itemIds)
        adapter =
            PagesAdapter(this, initialPages)

        with(view.findViewById<ViewPager2>(ViewIds.viewPager)) {
            offscreenPageLimit = 1
            this.adapter = this@FilterCategoriesFragment.adapter
            // Only a fresh start scrolls from the placeholder to page 1 after a short delay. A
            // restored pager keeps its own position.
            if (savedInstanceState == null) {
                launch {
                    delay(150L)
                    currentItem = 1
                }
            }

            // Both the reported position and currentItem must be 0, so the picker closes only once
            // the pager is really on the placeholder.
            h(object : ViewPager2.OnPageChangeCallback() {
                override fun a(position: Int) {
                    // Back on the empty start page: report the selection and close
                    if (position == 0 && currentItem == 0) {
                        if (mode == FilterMode.FEED) {
                            // Collection starts from the root items, so every checked item in the
                            // tree is gathered.
                            val ignoreIfNotLeafItems = HashSet<Long>()
                            FilterTree.collectCheckedIds(
                                items
                                    .filter { it.parent == null },
                                ignoreIfNotLeafItems
                            )
                            sendResult(ignoreIfNotLeafItems)
                        }
                        popBack()
                    }
                }
            })

            val shadowDrawable =
                this@FilterCategoriesFragment.resources.getDrawable(R.drawable.page_shadow)
            val shadowRect = Rect()
            a(ShadowItemDecoration(shadowRect, shadowDrawable))

            setPageTransformer(CategoryPageTransformer())
        }

        // On page 0 the picker closes directly. Otherwise it steps back one page, and reaching
        // page 0 fires the callback above, which reports and closes.
        requireActivity().handleBackPressed(viewLifecycleOwner, true) {
            view.findViewById<ViewPager2>(ViewIds.viewPager)
                .also { viewPager ->
                    if (viewPager.currentItem == 0) {
                        popBack()
                    } else {
                        viewPager.currentItem--
                    }
                }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // State can be saved before onViewCreated has run, so the guard avoids touching an
        // uninitialized itemIds.
        if (::itemIds.isInitialized) {
            FilterArgs.putItemIds(outState, itemIds)
        }
    }

    /**
     * Group rows and leaf items are selected in place, while any other item with children opens a
     * deeper level.
     */
    fun onItemClicked(item: ListItem, view: View) {
        val data = item.data as FilterData

        if (item.type == ListItemBinder.typeOf(CategoryGroupItem::class.java) || data.children.isEmpty()) {
            if (mode == FilterMode.FEED) {
                // In FEED mode, clicking a non-group child whose parent is checked and has more
                // than one child toggles the parent first. For example, with a checked parent of 3
                // children, clicking one child toggles the parent and then the child.
                if (item.type != ListItemBinder.typeOf(
                        CategoryGroupItem::class.java
                    )
                    && data.parent?.isChecked == true && data.parent?.children?.size ?: 0 > 1
                ) {
                    val toIgnoreParent = data.parent

                    toIgnoreParent?.toggle()
                }
                data.toggle()

                // The whole list is refreshed because the parent's state may have changed along
                // with the item's.
                ListItemBinder.findRecyclerView(view)?.adapter?.notifyDataSetChanged()
                // Only a click that leaves the item checked reports and closes at once. Unchecking
                // keeps the picker open.
                if (data.isChecked) {
                    val ignoreIfNotLeafItems = HashSet<Long>()
                    FilterTree.collectCheckedIds(
                        items
                            .filter { it.parent == null },
                        ignoreIfNotLeafItems
                    )
                    sendResult(ignoreIfNotLeafItems)
                    popBack()
                }
            } else {
                // LOT mode reports the single clicked id and jumps to page 0. There the callback
                // skips reporting for LOT and only closes.
                sendResult(setOf(data.id))
                requireView().findViewById<ViewPager2>(ViewIds.viewPager).currentItem = 0
            }
        } else {
            appendItemAndAdvance(data.id)
        }
    }

    private fun sendResult(result: Set<Long>) {
        setFragmentResult(
            "REQUEST_CATEGORIES",
            bundleOf {
                // Copied into a LinkedHashSet so the bundle holds its own set, in the same
                // iteration order as the result passed in.
                FilterArgs.putCheckedIds(
                    this,
                    LinkedHashSet(result)
                )
            })
    }

    private fun popBack() {
        parentFragmentManager.Z0()
    }
}
