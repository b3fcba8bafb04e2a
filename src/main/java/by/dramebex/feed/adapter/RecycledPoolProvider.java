/*
 * Supplies a RecyclerView.RecycledViewPool to code that shares recycled item views.
 */
package by.dramebex.feed.adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface RecycledPoolProvider {
    RecyclerView.RecycledViewPool getRecycledViewPool();
}
