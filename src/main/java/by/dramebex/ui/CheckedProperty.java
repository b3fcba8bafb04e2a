/*
 * Exposes an ItemSelectAdapter's selected index as a mutable Int property reference named
 * "checked", so a view holder can read and write the selection through get and set.
 */
package by.dramebex.ui;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class CheckedProperty extends kotlin.jvm.internal.MutablePropertyReference0 {
    @Override
    public String getName() {
        return "checked";
    }

    @Override
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(ItemSelectAdapter.class);
    }

    @Override
    public String getSignature() {
        return "getChecked()I";
    }

    CheckedProperty(ItemSelectAdapter itemSelectAdapter) {
        super(itemSelectAdapter);
    }

    @Override
    public Object get() {
        return Integer.valueOf(((ItemSelectAdapter) this.receiver).getSelectedIndex());
    }

    @Override
    public void set(Object obj) {
        ((ItemSelectAdapter) this.receiver).setSelectedIndex(((Number) obj).intValue());
    }
}
