/*
 * Lets the user pick one selectable feed category and reports the choice back to the hosting
 * activity. createIntent puts the current category id into the Bundle that is launched with this
 * fragment. onViewCreated sets up the toolbar and loads categories from Repository in a coroutine.
 * The loaded categories go to showCategories, which fills the adapter. A row click always finishes
 * the activity, setting RESULT_OK with the picked id only when it differs from the id passed in.
 */
package by.dramebex.lot.create.categories

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.Repository
import by.dramebex.ViewIds
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.analytics.bindScroll
import by.dramebex.app.R
import by.dramebex.feed.update.getCategoryId
import by.dramebex.feed.update.setCategoryId
import by.dramebex.models.FeedCategory
import by.dramebex.network.getExceptionHandler
import bz.cyleria.libs.getString2
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue


class CategoriesFragment : Fragment(R.layout.fragment_categories), ListAdapter.OnItemClickListener {

    /**
     * Created lazily on first access in showCategories, after the arguments exist; it gets the
     * current category id and this fragment as its click listener.
     */
    private val adapter: LotCategoryAdapter by lazy {
        LotCategoryAdapter(arguments!!.getCategoryId(), this)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageButton>(ViewIds.close).setOnClickListener { activity?.finish() }
        (view.findViewById<View>(ViewIds.toolbarTitle) as TextView).setText(R.string.select_category)

        val recycler = view.findViewById<RecyclerView>(ViewIds.recyclerView)
        val toolbar = view.findViewById<LinearLayout>(ViewIds.toolbar)
        recycler.bindScroll(toolbar)

        // If loading fails, the exception goes to the handler from getExceptionHandler and
        // showCategories is not reached.
        launchInFragment(getExceptionHandler()) {
            val value = Repository.getCategories()
            showCategories(value)
        }
    }

    private fun showCategories(categories: Array<FeedCategory>) {
        // The view must still exist when the load finishes; view!! throws otherwise.
        val recycler = view!!.findViewById<RecyclerView>(ViewIds.recyclerView)
        recycler.adapter = adapter

        // Only selectable categories are offered, keyed by their id
        adapter.items = categories
                .filter(FeedCategory::isSelectable)
                .map { TaggedValue(0, it, it.id) }
    }

    override fun onItemClick(item: TaggedValue, view: View) {
        // Choosing the category that is already current, for example id 5 when the arguments hold
        // 5, sets no result and just closes.
        if (item.id != arguments!!.getCategoryId()) {
            val result = Intent()
            result.setCategoryId(item.id)
            activity!!.setResult(Activity.RESULT_OK, result)
        }
        activity!!.finish()
    }

    companion object {
        /**
         * Puts categoryId into a one-entry Bundle and passes it with the fragment class, title and
         * a theme without an action bar.
         */
        fun createIntent(context: Context, categoryId: Long): Intent {
            return GeneralFragmentActivity.newIntent(context, CategoriesFragment::class.java,
                    getString2(R.string.select_category),
                    Bundle(1).apply { setCategoryId(categoryId) },
                    theme = R.style.AppTheme_NoActionBar)
        }
    }
}
