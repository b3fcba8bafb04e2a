/*
 * Nullable navigation arguments: a Long key and an extras Bundle that can be replaced after
 * construction, plus a tag fixed at construction.
 */
package bz.cyleria.libs;

import android.os.Bundle;

public final class NavArgs {
	private Long key;
	private Bundle extras;
	private final String tag;

	public final String getTag() {
		return tag;
	}

	public final Long getKey() {
		return key;
	}

	public final void setKey(Long key) {
		this.key = key;
	}

	public final Bundle getExtras() {
		return extras;
	}

	public final void setExtras(Bundle bundle) {
		this.extras = bundle;
	}

	public NavArgs(Long key, Bundle extras, String tag) {
		super();
		this.key = key;
		this.extras = extras;
		this.tag = tag;
	}

	public NavArgs() {
		this(null, null, null);
	}

	// Bits of mask select which arguments take their default values
	public NavArgs(Long key, Bundle extras, String tag, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
		// Bit 1 is key, bit 2 extras and bit 4 tag, so mask 6 keeps the given key and sets extras
		// and tag to null.
		this((mask & 1) != 0 ? null : key, (mask & 2) != 0 ? null : extras, (mask & 4) != 0 ? null : tag);
	}

}
