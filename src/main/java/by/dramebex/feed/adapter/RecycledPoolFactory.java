/*
 * Singleton zero-argument function that returns a new, empty RecyclerView.RecycledViewPool on
 * every call; RecycledPoolHolder uses it as its lazy initializer.
 */
package by.dramebex.feed.adapter;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RecycledPoolFactory extends Lambda<RecyclerView.RecycledViewPool> implements Function0<RecyclerView.RecycledViewPool> {
    public static final RecycledPoolFactory INSTANCE = new RecycledPoolFactory();

    @Override
    public final RecyclerView.RecycledViewPool invoke() {
        return new RecyclerView.RecycledViewPool();
    }

    RecycledPoolFactory() {
        // Arity 0 matches Function0's no-argument invoke.
        super(0);
    }
}
