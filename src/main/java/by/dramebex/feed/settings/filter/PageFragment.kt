/*
 * Shows one level of a category tree taken from the parent FilterCategoriesFragment's items list:
 * the top-level categories when no category id is passed, or else the chosen category's
 * subcategories. In FEED mode, a category with more than one subcategory also gets a leading
 * FeedFilterItem for the category itself. Clicks go to the parent's onItemClicked, and the list
 * reuses the parent's view pool. The page works only as a child of FilterCategoriesFragment, with
 * arguments set on both fragments.
 */
package by.dramebex.feed.settings.filter

import a3.setDebouncedClickListener
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.app.R
import h2.FeedFilterItem
import h2.FilterCategory
import h2.FilterCategoryArgs
import h2.FilterCategoryItem
import j2.BundleArgs
import m4.ImageLoader
import t4.BaseListAdapter
import t4.ListItem
import t4.bind
import y1.ViewIds

class PageFragment : Fragment(R.layout.fragment_filter_categories) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast fails if this fragment is hosted anywhere other than FilterCategoriesFragment.
        val parentFragment = parentFragment as FilterCategoriesFragment
        val parentArgs = parentFragment.requireArguments()

        val isPhrases = FilterCategoryArgs.getMode(parentArgs) == FilterCategoriesFragment.FilterMode.FEED

        val ownArgs = requireArguments()
        // -1L marks the root level, as checked below.
        val categoryId = BundleArgs.getCategoryId(ownArgs)

        val allItems = parentFragment.items

        requireView().findViewById<ImageButton>(ViewIds.close).setDebouncedClickListener { requireActivity().onBackPressed() }
        // On this page the close button shows a back icon and goes back rather than closing.
        requireView().findViewById<ImageButton>(ViewIds.close).setImageResource(R.drawable.ic_back)

        val category: FilterCategory? = when {
            // first throws if no item has this id, so the id must be present in the parent's
            // items.
            categoryId != -1L -> allItems.first { it.id == categoryId }
            else -> null
        }

        val categories = when {
            category == null -> {
                requireView().findViewById<TextView>(ViewIds.toolbarTitle).setText(R.string.filter_categories)
                allItems.filter { it.parentId == null }
            }
            else -> {
                requireView().findViewById<TextView>(ViewIds.toolbarTitle).text = category.name
                category.subcategories
            }
        }

        val items = mutableListOf<ListItem>()

        // Elvis binds tighter than >, so a null category gives 0 > 1, which is false, and the
        // category!! below is never reached on null. Example: in FEED mode, a category with 3
        // subcategories yields 1 FeedFilterItem followed by 3 FilterCategoryItems.
        if (isPhrases && category?.subcategories?.size ?: 0 > 1)
            items += FeedFilterItem::class.java.bind(category!!, category.id)

        items += categories.map { category -> FilterCategoryItem::class.java.bind(category, category.id) }

        val adapter = BaseListAdapter.create(parentFragment::onItemClicked)
            .also { it.setItems(items) }

        // All pages share the parent's pool, so item views can be reused across sibling pages.
        requireView().findViewById<RecyclerView>(ViewIds.dialogRecycler).recycledViewPool = parentFragment.recycledViewPool
        requireView().findViewById<RecyclerView>(ViewIds.dialogRecycler).adapter = adapter
        // Setting this to null turns off the item change animations.
        requireView().findViewById<RecyclerView>(ViewIds.dialogRecycler).itemAnimator = null
        ImageLoader.attachScrollShadow(requireView().findViewById<RecyclerView>(ViewIds.dialogRecycler), requireView().findViewById<LinearLayout>(ViewIds.toolbar))
    }
}
