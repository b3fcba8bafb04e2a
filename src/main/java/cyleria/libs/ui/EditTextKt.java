/*
 * Appends input filters to those the EditText already has instead of replacing them, so filters
 * set earlier keep applying.
 */
package cyleria.libs.ui;

import android.text.InputFilter;
import android.widget.EditText;

import kotlin.collections.ArraysKt;

public final class EditTextKt {
    /**
     * Add text filters extension
     */
    public static final void addFilter(EditText $this$addFilter, InputFilter... inputFilters) {
        $this$addFilter.setFilters(ArraysKt.plus(((InputFilter[])$this$addFilter.getFilters()),
                inputFilters));
    }
}
