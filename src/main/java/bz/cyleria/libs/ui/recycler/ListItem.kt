package bz.cyleria.libs.ui.recycler

/** A list row (view type index, value, stable id), under the name some callers use. */
typealias ListItem = TaggedValue
