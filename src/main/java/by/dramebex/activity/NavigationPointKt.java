/*
 * Helpers that put NavigatePointActivity on the back stack, either alone or beneath another
 * activity.
 */
package by.dramebex.activity;

import android.content.Context;
import android.content.Intent;

public final class NavigationPointKt {
	public static final void popToNavigationPoint(Context $this$popToNavigationPoint) {
		$this$popToNavigationPoint.startActivity(NavigationPointKt.navigationPointIntent($this$popToNavigationPoint));
	}

	public static final Intent navigationPointIntent(Context $this$navigationPointIntent) {
		return new Intent($this$navigationPointIntent, NavigatePointActivity.class);
	}

	public static final void startWithNavigationPoint(Context $this$startWithNavigationPoint, Intent intent) {
		// startActivities stacks the intents in array order, so the given intent ends up on top
		// and Back returns to NavigatePointActivity.
		$this$startWithNavigationPoint.startActivities(new Intent[]{NavigationPointKt.navigationPointIntent($this$startWithNavigationPoint), intent});
	}
}
