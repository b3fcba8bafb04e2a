/*
 * Single-argument function object that the image load for one gallery page calls with a Boolean.
 */
package by.dramebex.activity;

import android.view.View;
import android.widget.ProgressBar;

import by.dramebex.ViewIds;
import bz.cyleria.libs.AppUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PageLoadCallback extends Lambda implements Function1 {
	final View page;
	
	@Override
	public Object invoke(Object loaded) {
		// Unboxing here means a null argument throws NullPointerException.
		invoke(((Boolean)loaded).booleanValue());
		return Unit.INSTANCE;
	}
	
	// Hides the page's progress bar once loading has finished.
	public final void invoke(boolean loaded) {
		// The flag is not read, so the progress view is hidden whatever value arrives.
		View page = this.page;
		ProgressBar defaultProgress = (ProgressBar)page.findViewById(ViewIds.progress);
		AppUtilsKt.setVisibleBy(defaultProgress, false);
	}
	
	PageLoadCallback(View page) {
		super(1);
		this.page = page;
	}
}
