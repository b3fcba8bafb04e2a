/*
 * Mutable feed update state: three maps from category id to a long value, plus one check time.
 */
package by.dramebex.models;

import java.util.HashMap;

public final class FeedUpdateInfo {
	private final HashMap<Long, Long> updatedTimeByCategoryId = new HashMap<Long, Long>();
	private final HashMap<Long, Long> updatedFirstLotIdByCategoryId = new HashMap<Long, Long>();
	private final HashMap<Long, Long> checkFirstLotIdByCategoryId = new HashMap<Long, Long>();
	/**
	 * Stays 0 until setCheckUpdateTime is called.
	 */
	private long checkUpdateTime;

	/**
	 * Getters hand out the live maps, so callers read and fill them directly; the map fields
	 * themselves are final.
	 */
	public final HashMap<Long, Long> getCheckFirstLotIdByCategoryId() {
		return this.checkFirstLotIdByCategoryId;
	}

	public final long getCheckUpdateTime() {
		return this.checkUpdateTime;
	}

	public final HashMap<Long, Long> getUpdatedFirstLotIdByCategoryId() {
		return this.updatedFirstLotIdByCategoryId;
	}

	public final HashMap<Long, Long> getUpdatedTimeByCategoryId() {
		return this.updatedTimeByCategoryId;
	}

	public final void setCheckUpdateTime(long checkUpdateTime) {
		this.checkUpdateTime = checkUpdateTime;
	}
}
