/*
 * Immutable wrapper around one media url, which the constructor requires to be non-null.
 */
package by.dramebex.models;

import kotlin.jvm.internal.Intrinsics;

public final class MediaItem {
	private final String url;

	public MediaItem(String url) {
		Intrinsics.checkParameterIsNotNull(url, "url");
		this.url = url;
	}

	public final String getUrl() {
		return this.url;
	}
}
