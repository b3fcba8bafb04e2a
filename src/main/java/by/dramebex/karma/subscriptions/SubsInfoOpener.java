/*
 * Click handler that opens the subscription info screen: it takes the Context of the tapped View
 * and passes it to SubsInfoFragment's companion launcher. The generic invoke adapts an untyped
 * one-argument call to openSubsInfo and returns Unit.
 */
package by.dramebex.karma.subscriptions;

import android.content.Context;
import android.view.View;

import by.dramebex.karma.subscriptions.info.SubsInfoFragment;

import he.Unit;

import re.Function1;

import se.Intrinsics;
import se.Lambda;

final class SubsInfoOpener extends Lambda implements Function1 {
    public static final SubsInfoOpener INSTANCE = new SubsInfoOpener();

    public final void openSubsInfo(View it) {
        Intrinsics.e(it, "it");
        SubsInfoFragment.Companion companion = SubsInfoFragment.Companion;
        Context context = it.getContext();
        Intrinsics.d(context, "it.context");
        companion.launch(context);
    }

    SubsInfoOpener() {
        super(1);
    }

    @Override
    public Object invoke(Object view) {
        // The cast throws ClassCastException if the argument is not a View.
        this.openSubsInfo((View)view);
        return Unit.INSTANCE;
    }
}
