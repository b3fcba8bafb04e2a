/*
 * Keeps one Application in a static field behind the INSTANCE singleton; setApplication must run
 * before getApplication, which otherwise throws UninitializedPropertyAccessException.
 */
package bz.cyleria.libs;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

public final class AppHolder {

	public final Application getApplication() {
		Application application = AppHolder.application;
		if (application != null)
			return application;
		Intrinsics.throwUninitializedPropertyAccessException("application");
		throw null;
	}

	public final void setApplication(Application application) {
		Intrinsics.checkNotNullParameter(application, "application");
		// A later call replaces the stored value; null is rejected.
		AppHolder.application = application;
	}

	private AppHolder() {
	}

	private static Application application;

	public final static AppHolder INSTANCE;

	static {
		INSTANCE = new AppHolder();
	}
}
