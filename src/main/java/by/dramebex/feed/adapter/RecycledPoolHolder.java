/*
 * Implements RecycledPoolProvider by building one RecycledViewPool per holder on first request and
 * returning that same pool afterwards, so every caller of one holder shares a single pool.
 */
package by.dramebex.feed.adapter;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class RecycledPoolHolder implements RecycledPoolProvider {
    static final KProperty[] delegatedProperties;
    /**
     * LazyKt.lazy without a mode argument is synchronized, so even concurrent first calls create
     * only one pool.
     */
    private final Lazy recycledViewPool = LazyKt.lazy(RecycledPoolFactory.INSTANCE);

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl poolProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RecycledPoolHolder.class),
                "recycledViewPool",
                "getRecycledViewPool()Landroidx/recyclerview/widget/RecyclerView$RecycledViewPool;");
        Reflection.property1(poolProperty);
        properties[0] = poolProperty;
        delegatedProperties = properties;
    }

    @Override
    public RecyclerView.RecycledViewPool getRecycledViewPool() {
        Lazy recycledViewPool = this.recycledViewPool;
        KProperty property = delegatedProperties[0];
        // The first call runs RecycledPoolFactory; later calls return the stored pool without
        // creating another.
        return (RecyclerView.RecycledViewPool) recycledViewPool.getValue();
    }
}
