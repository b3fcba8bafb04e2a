/*
 * Gives static get and set access to three values tied to an Intent: a nested request Intent, an
 * ArrayList of image Uris and an int max count. Each accessor hands the target Intent, and for
 * setters the new value, to one of three static delegate objects together with its own entry of
 * properties. The maxCount pair goes through private store and load helpers, and only the other
 * two getters cast the delegate's result.
 */
package by.dramebex.utils.pickimage;

import android.content.Intent;
import android.net.Uri;

import app.prefs.l_2;
import app.prefs.o_2;

import java.util.ArrayList;

import kotlin.b0.k_2;
import kotlin.x.d.b0;
import kotlin.x.d.j_2;
import kotlin.x.d.n_2;

public final class PickImageExtras {

	private static final g.a.a.n_2 requestIntentDelegate = new g.a.a.n_2<>();

	public static Intent getRequestIntent2(Intent target) {
		j_2.b(target, "$this$requestIntent");
		return (Intent) requestIntentDelegate.a(target, PickImageExtras.properties[0]);
	}

	public static void setRequestIntent(Intent target, Intent value) {
		j_2.b(target, "$this$requestIntent");
		requestIntentDelegate.a(target, PickImageExtras.properties[0], value);
	}

	private static final o_2 imagesDelegate = new o_2<>();

	public static void setImages(Intent target, ArrayList<Uri> value) {
		j_2.b(target, "$this$images");
		imagesDelegate.a(target, PickImageExtras.properties[1], value);
	}

	public static ArrayList<Uri> getImages2(Intent target) {
		j_2.b(target, "$this$images");
		return (ArrayList<Uri>) imagesDelegate.a(target, PickImageExtras.properties[1]);
	}

	private static final l_2 maxCountDelegate = new l_2(0, 1, null);

	private static void storeMaxCount(Intent target, int value) {
		maxCountDelegate.a(target, PickImageExtras.properties[2], value);
	}

	private static int loadMaxCount(Intent target) {
		return maxCountDelegate.a(target, PickImageExtras.properties[2]);
	}

	public static void setMaxCount(Intent target, int value) {
		storeMaxCount(target, value);
	}

	public static int getMaxCount2(Intent target) {
		return loadMaxCount(target);
	}

	/**
	 * The static block fixes the slots: 0 is requestIntent, 1 is images and 2 is maxCount. Each
	 * accessor reads its slot by a literal index, so both orders must match.
	 */
	static final k_2[] properties;

	static {
		k_2[] props = new k_2[3];
		// Each entry is built from the owner class, the property name and the JVM signature of its
		// getter, then passed through b0.a before being stored.
		n_2 requestIntentProperty = new n_2(b0.a(PickImageExtras.class, "GiveAway-2.3.137_release"), "requestIntent",
				"getRequestIntent(Landroid/content/Intent;)Landroid/content/Intent;");
		b0.a(requestIntentProperty);
		props[0] = requestIntentProperty;
		n_2 imagesProperty = new n_2(b0.a(PickImageExtras.class, "GiveAway-2.3.137_release"), "images",
				"getImages(Landroid/content/Intent;)Ljava/util/ArrayList;");
		b0.a(imagesProperty);
		props[1] = imagesProperty;
		n_2 maxCountProperty = new n_2(b0.a(PickImageExtras.class, "GiveAway-2.3.137_release"), "maxCount",
				"getMaxCount(Landroid/content/Intent;)I");
		b0.a(maxCountProperty);
		props[2] = maxCountProperty;
		properties = props;
	}
}
