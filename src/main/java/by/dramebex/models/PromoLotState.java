/*
 * Three promotion counters, views, link clicks and participants, stored as public final ints.
 */
package by.dramebex.models;

import com.google.firebase.firestore.PropertyName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PromoLotState {
	public final int views;
	/**
	 * Maps this field to the Firestore property named link_clicks rather than the Java name.
	 */
	@PropertyName("link_clicks")
	public final int linkClicks;
	public final int participants;

	public PromoLotState(int views, int linkClicks, int participants) {
		this.views = views;
		this.linkClicks = linkClicks;
		this.participants = participants;
	}

	// Uses the default value for every argument whose bit is set in mask.
	public PromoLotState(int views, int linkClicks, int participants, int mask, DefaultConstructorMarker marker) {
		this((mask & 1) != 0 ? 0 : views, (mask & 2) != 0 ? 0 : linkClicks, (mask & 4) != 0 ? 0 : participants);
	}

	public PromoLotState() {
		// Mask 7 sets bits 1, 2 and 4, so all three counters default to 0.
		this(0, 0, 0, 7, (DefaultConstructorMarker) null);
	}
}
