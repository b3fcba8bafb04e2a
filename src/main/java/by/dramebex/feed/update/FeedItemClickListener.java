/*
 * Feed-level name for ListAdapter.OnItemClickListener that adds no methods.
 */
package by.dramebex.feed.update;

import bz.cyleria.libs.ui.recycler.ListAdapter;

public interface FeedItemClickListener extends ListAdapter.OnItemClickListener {}
