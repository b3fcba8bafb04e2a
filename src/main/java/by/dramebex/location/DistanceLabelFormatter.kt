/*
 * Shows slider values as whole numbers by truncation, so 20.7 reads as 20.
 */
package by.dramebex.location

import com.google.android.material.slider.LabelFormatter

object DistanceLabelFormatter : LabelFormatter {
    override fun getFormattedValue(value: Float): String {
        return value.toInt().toString()
    }
}
