/*
 * Shows a two-row list of lot currency types, karma and money, inside a GeneralFragmentActivity
 * started through createIntent with the initially selected type in its arguments. Tapping a row
 * stores its type in selectedType, rebinds the list, and opens the lot creation screen for that
 * type. Each row is given a reference to selectedType rather than its value, so a rebind is enough
 * for the rows to see a new selection. Whatever the creation screen returns becomes this
 * activity's result, and the activity then closes.
 */
package by.dramebex.lot.create.money

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import args.selectedType
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.app.R
import by.dramebex.lot.create.LotCreateFragment
import click.clickDebounce
import currency.CurrencyTypeViewHolder
import insets.applyInsets
import kotlinx.android.synthetic.main.fragment_currency_type.*
import recycler.BaseListAdapter
import recycler.ListItem
import recycler.listItem

class CurrencyTypeFragment : Fragment(R.layout.fragment_currency_type) {
    
    companion object {
        
        /**
         * Packs selectedType, which may be null, into a one-entry argument bundle that
         * onViewCreated reads back.
         */
        fun createIntent(context: Context, selectedType: String?): Intent {
            return GeneralFragmentActivity.newIntent(
                context,
                CurrencyTypeFragment::class.java,
                bundleArgs = Bundle(1).also {
                    it.selectedType = selectedType
                },
                theme = R.style.AppTheme_NoActionBar_StatusAsToolbar
            )
        }
        
    }
    
    /**
     * Rows read this through a property reference, so after assigning it the list only needs a
     * rebind to reflect the change.
     */
    var selectedType: String? = null
    
    private fun onItemClick(item: ListItem, view: View) {
        selectedType = (item.data as CurrencyTypeViewHolder.Data).type
        // A full rebind is used because the newly tapped row and the previously selected row both
        // depend on selectedType.
        recyclerView.adapter?.notifyDataSetChanged()
        startActivityForResult(LotCreateFragment.newIntent(
            requireActivity(),
            selectedType!!
        ), 0)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code and any result code, including a cancelled one, is forwarded, so
        // backing out of lot creation also closes this picker.
        requireActivity().setResult(resultCode, data)
        requireActivity().finish()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView.setText(R.string.currency_type_title)
        close.clickDebounce {
            activity?.finish()
        }
        // Read before the items are built, so the first bind already sees the preselected type.
        selectedType = requireArguments().selectedType
        
        recyclerView.applyInsets(toolbar)
        recyclerView.setHasFixedSize(true)
        val adapter = BaseListAdapter.create(::onItemClick)
        recyclerView.setAdapter(adapter)
        
        // The trailing 1L and 2L are fixed item ids for the two rows.
        adapter.items = listOf(
            listItem(
                CurrencyTypeViewHolder::class.java,
                CurrencyTypeViewHolder.Data(
                    "karma",
                    R.drawable.currency_type_karma,
                    getString(R.string.currency_type_karma_title),
                    getString(R.string.currency_type_karma_desc),
                    ::selectedType
                ),
                1L
            ),
            listItem(
                CurrencyTypeViewHolder::class.java,
                CurrencyTypeViewHolder.Data(
                    "money",
                    R.drawable.currency_type_money,
                    getString(R.string.currency_type_money_title),
                    getString(R.string.currency_type_money_desc),
                    ::selectedType
                ),
                2L
            )
        )
    }
    
}
