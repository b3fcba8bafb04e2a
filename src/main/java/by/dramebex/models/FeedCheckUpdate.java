/*
 * Immutable pair of a category id and a lot id, both plain longs stored without checks.
 */
package by.dramebex.models;

public final class FeedCheckUpdate {
	private final long categoryId;
	private final long lotId;

	public FeedCheckUpdate(long categoryId, long lotId) {
		this.categoryId = categoryId;
		this.lotId = lotId;
	}

	public final long getCategoryId() {
		return this.categoryId;
	}

	public final long getLotId() {
		return this.lotId;
	}
}
