/*
 * Appends input filters to an EditText after the filters it already has.
 */
@file:JvmName("EditTextKt")

package cyleria.libs.ui

import android.text.InputFilter
import android.widget.EditText

/**
 * Add text filters extension
 */
fun EditText.addFilter(vararg inputFilters: InputFilter) {
    filters = filters + inputFilters
}
