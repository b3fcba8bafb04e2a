/*
 * Bundles a lot with its reviews and two more lot arrays, similar and active.
 */
package by.dramebex.models;

import kotlin.jvm.internal.Intrinsics;

public final class LotInfo {
	private final Lot lot;
	private final Review[] reviews;
	private final Lot[] similar;
	private final Lot[] active;

	public LotInfo(Lot lot, Review[] reviews, Lot[] similar, Lot[] active) {
		// Only lot is checked; the three arrays may be null, so callers must test them before
		// iterating.
		Intrinsics.checkParameterIsNotNull(lot, "lot");
		this.lot = lot;
		this.reviews = reviews;
		this.similar = similar;
		this.active = active;
	}

	public final Lot[] getActive() {
		return this.active;
	}

	public final Lot getLot() {
		return this.lot;
	}

	public final Review[] getReviews() {
		return this.reviews;
	}

	public final Lot[] getSimilar() {
		return this.similar;
	}
}
