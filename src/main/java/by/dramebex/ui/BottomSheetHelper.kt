/*
 * Creates Material bottom sheet dialogs whose content sits horizontally centred and whose sheet is
 * padded above the system bottom inset. show builds on createBottomSheet to present a titled list
 * of two-line items with one item marked as selected. It passes the tapped position back together
 * with the dialog.
 */
package by.dramebex.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.ViewIds
import by.dramebex.app.R
import bz.cyleria.libs.applyWindowInsets
import bz.cyleria.libs.setVisibleText
import bz.cyleria.libs.updatePadding
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetItem(val firstText: CharSequence?, val secondText: CharSequence?)

object BottomSheetHelper {

	/**
	 * The dialog is not dismissed here; the click callback receives it and decides whether to
	 * close it.
	 */
	fun show(context: Context, title: CharSequence?, list: List<BottomSheetItem>, selectedPos: Int, click: (bottomSheet: BottomSheetDialog, pos: Int) -> Unit) {
		val bottomSheet = createBottomSheet(context, R.layout.dialog_bottom_sheet)
		val titleView = bottomSheet.findViewById<TextView>(ViewIds.dialogTitle)!!
		titleView.setVisibleText(title)
		val adapter = ItemSelectAdapter(list, selectedPos) {
			click(bottomSheet, it)
		}
		bottomSheet.findViewById<RecyclerView>(ViewIds.dialogRecycler)!!
				.adapter = adapter

		bottomSheet.show()
	}

	fun createBottomSheet(context: Context, layoutResId: Int): BottomSheetDialog {
		val bottomSheet = BottomSheetDialog(context)
		bottomSheet.dismissWithAnimation = true
		bottomSheet.setContentView(layoutResId)

		// These ids belong to the Material dialog's own layout; the non-null assertions throw if
		// that layout lacks them.
		val designBottomSheet = bottomSheet.findViewById<View>(R.id.design_bottom_sheet)!! as ViewGroup
		val containerLayout = bottomSheet.findViewById<View>(R.id.container)!! as ViewGroup
		(designBottomSheet.getChildAt(0).layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_HORIZONTAL

		// The container stops padding itself, and the sheet instead gets bottom padding equal to
		// the system bottom inset, for example 48 px for a 48 px navigation bar.
		containerLayout.fitsSystemWindows = false
		containerLayout.applyWindowInsets { insets: WindowInsets ->
			designBottomSheet.updatePadding(
					bottom = insets.systemWindowInsetBottom
			)
			// Insets are returned unconsumed, so other listeners still receive them.
			insets
		}
		return bottomSheet
	}
}
