/*
 * Opens the rules URL from AppLinks in WebActivity, using the clicked view's context. The fragment
 * attaches the shared INSTANCE to the giveaway info button.
 */
package by.dramebex.lot.create.money;

import android.view.View;

import by.dramebex.activity.WebActivity;

import common.AppLinks;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class OpenInfoLinkClick extends Lambda implements Function1 {
	/**
	 * Holds no state, so one shared instance can serve as the listener.
	 */
	public static final OpenInfoLinkClick INSTANCE = new OpenInfoLinkClick();

	OpenInfoLinkClick() {
		super(1);
	}

	public final void invoke(View it) {
		Intrinsics.checkNotNullParameter(it, "it");

		// Mask 4: the third argument keeps its default value
		WebActivity.Companion.open$default(WebActivity.Companion, it.getContext(), AppLinks.Links.getRulesUrl(), null, 4, null);
	}

	@Override
	public Object invoke(Object p1) {
		invoke((View) p1);
		return Unit.INSTANCE;
	}
}
