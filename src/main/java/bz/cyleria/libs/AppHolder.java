package bz.cyleria.libs;

import android.app.Application;

public final class AppHolder {

	public final Application getApplication() {
		Application application = AppHolder.application;
		if (application != null)
			return application;
		kotlin.x.d.j_2.c("application");
		throw null;
	}

	public final void setApplication(Application application) {
		kotlin.x.d.j_2.b(application, "application");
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
