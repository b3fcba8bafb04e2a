package by.dramebex.utils.pickimage;

import android.content.Intent;
import android.os.Bundle;

import app.prefs.f_2;

import java.util.ArrayList;

import kotlin.b0.k_2;
import kotlin.x.d.b0;
import kotlin.x.d.n_2;

public final class PickImageIntents {

	private static final f_2 cache = new f_2<>();

	private static ArrayList<Intent> loadIntents(Bundle bundle) {
		return (ArrayList<Intent>) cache.a(bundle, properties[0]);
	}

	private static void storeIntents(Bundle bundle, ArrayList<Intent> intents) {
		cache.a(bundle, properties[0], intents);
	}

	static final k_2[] properties;

	static {
		k_2[] props = new k_2[1];
		n_2 intentsProperty = new n_2(b0.a(PickImageIntents.class, "GiveAway-2.3.137_release"), "intents",
				"getIntents(Landroid/os/Bundle;)Ljava/util/ArrayList;");
		b0.a(intentsProperty);
		props[0] = intentsProperty;
		properties = props;
	}

	public static void setIntents(Bundle outState, ArrayList intents) {
		storeIntents(outState, intents);
	}

	public static ArrayList getIntents2(Bundle bundle) {
		return loadIntents(bundle);
	}
}
