package bz.cyleria.libs;

import by.dramebex.app.R;

/**
 * Resource ids the helper library's own classes use; the resources live in the app's res folder.
 */
public final class AppResources {

	public static final int dialog_progress = R.layout.dialog_progress;

	private AppResources() {
	}
}
