package by.dramebex.ui;

import kotlin.x.d.b0;

/**
 * Exposes the owning adapter's selected index as a boxed Integer; set accepts any Number and keeps
 * only its int value.
 */
final class CheckedProperty extends kotlin.x.d.l_2 {
    @Override
    public String b() {
        return "checked";
    }

    @Override
    public kotlin.b0.e_2 g() {
        return b0.a(ItemSelectAdapter.class);
    }

    @Override
    public String i() {
        return "getChecked()I";
    }

    CheckedProperty(ItemSelectAdapter itemSelectAdapter) {
        super(itemSelectAdapter);
    }

    @Override
    public Object get() {
        return Integer.valueOf(((ItemSelectAdapter) this.h).getSelectedIndex());
    }

    @Override
    public void set(Object obj) {
        ((ItemSelectAdapter) this.h).setSelectedIndex(((Number) obj).intValue());
    }
}
