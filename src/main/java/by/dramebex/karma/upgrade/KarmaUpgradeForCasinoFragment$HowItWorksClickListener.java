/*
 * Click handler for the casino upgrade screen's description button. Each click logs a "How it
 * works Clicked" analytics event, then opens the how-it-works page in WebActivity using the
 * clicked view's context. One shared INSTANCE serves every click because it keeps no state.
 */
package by.dramebex.karma.upgrade;

import android.content.Context;
import android.view.View;

import by.dramebex.activity.WebActivity;

import he.u_2;

import m4.Analytics;

import re.l_2;

import se.o_2;
import se.p_2;

import y1.AppLinks;

final class KarmaUpgradeForCasinoFragment$HowItWorksClickListener extends p_2 implements l_2 {
    public static final KarmaUpgradeForCasinoFragment$HowItWorksClickListener INSTANCE = new KarmaUpgradeForCasinoFragment$HowItWorksClickListener();

    KarmaUpgradeForCasinoFragment$HowItWorksClickListener() {
        super(1);
    }

    @Override
    public Object o(Object o) {
        handleClick((View) o);
        return u_2.a;
    }

    public final void handleClick(View it) {
        o_2.e(it, "it");
        Analytics.logEvent$default(Analytics.INSTANCE, "How it works Clicked", null, 2, null);
        WebActivity.WebActivityLauncher launcher = WebActivity.launcher;
        Context context = it.getContext();
        o_2.d(context, "it.context");
        WebActivity.WebActivityLauncher.open$default(launcher, context, AppLinks.INSTANCE.getHowItWorksUrl(), null, 4, null);
    }
}
