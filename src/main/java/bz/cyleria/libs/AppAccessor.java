/*
 * Static shortcut to AppHolder.INSTANCE.getApplication(), which throws until setApplication has
 * run.
 */
package bz.cyleria.libs;

import android.app.Application;

public final class AppAccessor {

	public final static Application getApplication() {
		return AppHolder.INSTANCE.getApplication();
	}
}
