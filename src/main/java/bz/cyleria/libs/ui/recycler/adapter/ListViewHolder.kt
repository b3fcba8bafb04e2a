package bz.cyleria.libs.ui.recycler.adapter

import bz.cyleria.libs.ui.recycler.ListAdapter

/** The row holder of ListAdapter, under the name some callers use. */
typealias ListViewHolder<T> = ListAdapter.ViewHolder<T>
