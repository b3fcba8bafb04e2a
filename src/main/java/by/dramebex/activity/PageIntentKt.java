/*
 * Reads and writes an int page value on an Intent through one shared IntExtra delegate, with
 * delegatedProperties[0] describing the page property in both directions.
 */
package by.dramebex.activity;

import android.content.Intent;

import delegates.extras.IntExtra;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class PageIntentKt {
	static final KProperty[] delegatedProperties;
	private static final IntExtra pageStore;

	static {
		KProperty[] properties = new KProperty[1];
		// The reference carries the property name page and its getter signature, and this is the
		// KProperty the delegate receives.
		MutablePropertyReference1Impl pageProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinPackage(PageIntentKt.class, "GiveAway-2.3.137_release"), "page", "getPage(Landroid/content/Intent;)I");
		Reflection.mutableProperty1(pageProperty);
		properties[0] = pageProperty;
		delegatedProperties = properties;
		pageStore = new IntExtra(1);
	}

	/**
	 * Both helpers pass delegatedProperties[0], so reads and writes describe the same property to
	 * the delegate.
	 */
	private static final int readPage(Intent intent) {
		return pageStore.getValue(intent, delegatedProperties[0]);
	}

	private static final void writePage(Intent intent, int page) {
		pageStore.setValue(intent, delegatedProperties[0], page);
	}

	public static final void setPage(Intent $this$page, int page) {
		writePage($this$page, page);
	}

	public static final int getPage(Intent $this$page) {
		return readPage($this$page);
	}
}
