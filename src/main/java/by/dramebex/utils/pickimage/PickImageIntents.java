/*
 * Stores an ArrayList of Intents in a Bundle under the single key "intents" and reads it back; the
 * public pair only forwards to the private helpers.
 */
package by.dramebex.utils.pickimage;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class PickImageIntents {

	private static ArrayList<Intent> loadIntents(Bundle bundle) {
		return bundle.getParcelableArrayList("intents");
	}

	private static void storeIntents(Bundle bundle, ArrayList<Intent> intents) {
		bundle.putParcelableArrayList("intents", intents);
	}

	public static void setIntents(Bundle outState, ArrayList<Intent> intents) {
		storeIntents(outState, intents);
	}

	/**
	 * Returns null when the Bundle holds no list under "intents".
	 */
	public static ArrayList<Intent> getIntents2(Bundle bundle) {
		return loadIntents(bundle);
	}
}
