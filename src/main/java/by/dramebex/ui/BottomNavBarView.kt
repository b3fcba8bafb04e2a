/*
 * Horizontal bottom navigation bar that inflates its items and draws a floating background with a
 * top-edge cradle for a FAB. Taps go through one shared click listener, which asks the outside
 * callback whether to navigate and only then moves the selection. The selected index lives in
 * selectedPosition, is kept in step with each item's selected state by setSelectedPosition, and
 * survives recreation through the saved-state Bundle.
 */
package by.dramebex.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import by.dramebex.analytics.getAttrColor
import by.dramebex.app.R
import com.google.android.material.bottomappbar.BottomAppBarTopEdgeTreatment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

class BottomNavBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
	/**
	 * Returning true accepts the tap, and only then does the tapped item become selected.
	 */
	var onNavItemClickListener: ((View) -> Boolean)? = null

	private lateinit var navItems: Array<View>
	private var selectedPosition = -1

	/**
	 * Each item is disabled before the callback runs and is re-enabled 200 ms later whether or not
	 * the tap was accepted; with no callback set, a tap selects nothing.
	 */
	private val clickListener = OnClickListener { v ->
		navItems.forEach { it.isEnabled = false }
		onNavItemClickListener?.let {
			if (it(v)) {
				setSelectedPosition(navItems.indexOf(v))
			}
		}
		// Items stay disabled for a short moment to swallow repeated taps
		postDelayed({
			navItems.forEach { it.isEnabled = true }
		}, 200L)
	}

	init {
		inflate(context, R.layout.view_bottom_nav_bar, this)
		orientation = HORIZONTAL
		// Prevents a multi-finger touch from being split across two items at once.
		isMotionEventSplittingEnabled = false
		isClickable = true
		val items = mutableListOf<View>()
		for (i in 0 until childCount) {
			val child = getChildAt(i)
			// Every child except the FAB container counts as a nav item, so positions skip it:
			// with children A, fab and B, B has position 1.
			if (child.id != R.id.navFabContainer) {
				child.setOnClickListener(clickListener)
				items.add(child)
			}
		}
		navItems = items.toTypedArray()

		applyFloatingBackground()
	}

	override fun onRestoreInstanceState(state: Parcelable?) {
		if (state is Bundle) {
			// The selection is restored before the superclass state; a saved -1 restores as no
			// selection.
			setSelectedPosition(state.getInt("selectedPos"))
			super.onRestoreInstanceState(state.getParcelable("super"))
		} else super.onRestoreInstanceState(state)
	}

	override fun onSaveInstanceState(): Parcelable {
		return Bundle().apply {
			putParcelable("super", super.onSaveInstanceState())
			putInt("selectedPos", selectedPosition)
		}
	}

	private fun applyFloatingBackground() {

		val shape = BottomAppBarTopEdgeTreatment(
			dpToPx(9),
			dpToPx(6),
			0f,
		)
		// The top edge cradles a 54 dp FAB, with 9 dp as the cradle margin, 6 dp as the rounded
		// corner radius and no vertical offset.
		shape.setFabDiameter(dpToPx(54))
		val shapeModel = ShapeAppearanceModel.builder().setTopEdge(shape).build()
		val backgroundDrawable = MaterialShapeDrawable(shapeModel)
		backgroundDrawable.elevation = dpToPx(4)
		backgroundDrawable.fillColor = ColorStateList.valueOf(context.getAttrColor(R.attr.colorBackgroundFloating))
		backgroundDrawable.setShadowCompatibilityMode(MaterialShapeDrawable.SHADOW_COMPAT_MODE_ALWAYS)
		backgroundDrawable.setPaintStyle(Paint.Style.FILL)
		backgroundDrawable.initializeElevationOverlay(context)
		background = backgroundDrawable
	}

	/**
	 * For example, 9 dp at density 2.0 gives 18f px.
	 */
	private fun dpToPx(number: Number): Float = (number.toFloat() * resources.displayMetrics.density)

	fun setSelectedPosition(pos: Int) {
		// A position outside the item range, such as -1, leaves every item deselected.
		if (selectedPosition == pos) return
		selectedPosition = pos
		navItems.forEachIndexed { index, view ->
			view.isSelected = index == pos
		}
	}
}
