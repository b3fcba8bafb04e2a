/*
 * Immutable feed category with an id, a title, an optional icon and a selectable flag.
 */
package by.dramebex.models;

import kotlin.jvm.internal.Intrinsics;

public final class FeedCategory {
	private final long id;
	private final String title;
	private final String icon;
	private final boolean isSelectable;

	public FeedCategory(long id, String title, String icon, boolean isSelectable) {
		// Title must be non-null, so toString never returns null.
		Intrinsics.checkParameterIsNotNull(title, "title");
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.isSelectable = isSelectable;
	}

	public final String getIcon() {
		return this.icon;
	}

	public final long getId() {
		return this.id;
	}

	public final String getTitle() {
		return this.title;
	}

	public final boolean isSelectable() {
		return this.isSelectable;
	}

	@Override
	public String toString() {
		return this.title;
	}
}
