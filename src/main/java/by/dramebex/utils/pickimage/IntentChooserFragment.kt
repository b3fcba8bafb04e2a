/*
 * Shows a dialog that lists a set of intents so the user can pick one, and reports either the
 * chosen intent or a cancellation back to the hosting activity through onActivityReenter. show()
 * stores the intents in the fragment arguments via PickImageIntents, and onCreateDialog reads them
 * back into an adapter. The adapter wraps each intent in a TaggedValue keyed by its index. Each
 * row resolves its icon and label from the intent's component through the package manager.
 */
package by.dramebex.utils.pickimage

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.dramebex.app.R

import bz.cyleria.libs.toDp
import bz.cyleria.libs.updatePadding
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue

import com.crashlytics.android.Crashlytics

class IntentChooserFragment : AppCompatDialogFragment() {

    companion object {
        fun show(activity: AppCompatActivity, intents: ArrayList<Intent>) {
            val fragment = IntentChooserFragment()
            fragment.arguments = Bundle(1).also { PickImageIntents.setIntents(it, intents) }
            fragment.show(activity.supportFragmentManager, null)
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity: Activity = activity!!
        val builder = AlertDialog.Builder(activity)

        val list = RecyclerView(activity)
        val replace = "android"
        // Looks up the platform's own string resource by name; getIdentifier returns 0 when it is
        // absent, so no title is set and the list gets the larger top padding instead.
        val id = resources.getIdentifier("whichApplication", "string", replace)
        if (id != 0) {
            builder.setTitle(id)
            list.updatePadding(top = 8.toDp, bottom = 16.toDp)
        } else {
            list.updatePadding(top = 16.toDp, bottom = 16.toDp)
        }
        list.overScrollMode = View.OVER_SCROLL_NEVER
        list.layoutManager = LinearLayoutManager(activity)
        // Arguments must have been filled by show(); a fragment created any other way throws
        // NullPointerException here.
        list.adapter = IntentAdapter(PickImageIntents.getIntents2(this.arguments!!)!!)
        builder.setView(list)
        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        // reports the cancellation to the activity
        activity?.onActivityReenter(55, null)
        super.onCancel(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Carries the icon and label resolved for one row; the icon may be null.
     */
    private class IconAndLabel(val icon: Drawable?, val label: CharSequence)

    private inner class IntentAdapter(intents: ArrayList<Intent>) : bz.cyleria.libs.ui.recycler.ListAdapter() {

        init {
            val l = ArrayList<TaggedValue>(intents.size)
            // Every row uses view type 0, and the index becomes the stable id, so the third intent
            // gets id 2.
            intents.forEachIndexed { i, e -> l.add(TaggedValue(0, e, i.toLong())) }
            items = l
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListAdapter.ViewHolder<*> {
            return IntentViewHolder(parent)
        }

        override fun onItemClick(item: TaggedValue, view: View) {
            // hands the chosen intent to the activity
            val intent = item.value as Intent
            // The activity tells the outcomes apart by code: 54 with the picked intent here, or 55
            // with null on cancel.
            activity?.onActivityReenter(54, intent)
            dismiss()
        }

        inner class IntentViewHolder(parent: ViewGroup) :
            bz.cyleria.libs.ui.recycler.ListAdapter.ViewHolder<Intent>(
                parent,
                layout = R.layout.item_list_intent,
                listener = clickListener
            ) {
            private val iconView: ImageView = itemView.findViewById(R.id.image)
            private val titleView: TextView = itemView.findViewById(R.id.title)
            /**
             * Read when the holder is created, so the fragment must still be attached to its
             * activity at that point.
             */
            private val packageManager = activity!!.packageManager!!

            override fun bind(listItem: TaggedValue) {
                // First resolves activity-level info for the intent's explicit component. If that
                // throws, the failure is logged and application-level info for the component's
                // package is used instead. If the fallback also throws, the result is null.
                val i = runCatching {
                    val component = data.component!!
                    val aInfo = packageManager.getActivityInfo(component, 0)
                    val icon = aInfo.loadIcon(packageManager)
                    val label = aInfo.loadLabel(packageManager)
                    IconAndLabel(icon, label)
                }
                    .recoverCatching {
                        Crashlytics.log("pick image")
                        Crashlytics.logException(it)
                        // A null component makes the fallback throw too, so the row ends up with
                        // the defaults.
                        val component = data.component!!
                        val aInfo = packageManager.getApplicationInfo(component.packageName, 0)
                        val icon = aInfo.loadIcon(packageManager)
                        val label = aInfo.loadLabel(packageManager)
                        IconAndLabel(icon, label)
                    }.getOrNull()

                // A null result from both lookups shows the platform default app icon and the
                // label "Other".
                iconView.setImageDrawable(i?.icon ?: activity?.getDrawable(android.R.drawable.sym_def_app_icon))
                titleView.text = i?.label ?: "Other"
            }
        }
    }
}
