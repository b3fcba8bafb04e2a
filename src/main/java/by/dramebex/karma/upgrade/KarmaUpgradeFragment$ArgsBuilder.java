/*
 * Callback that writes the stored upgrade value into the Bundle built by KarmaUpgradeFragment's
 * launch, where onViewCreated reads it back with getUpgradeArg.
 */
package by.dramebex.karma.upgrade;

import android.os.Bundle;

import he.u_2;

import q2.AppExtensions;

import re.l_2;

import se.o_2;
import se.p_2;

final class KarmaUpgradeFragment$ArgsBuilder extends p_2 implements l_2 {
    final int argValue;

    KarmaUpgradeFragment$ArgsBuilder(int i) {
        super(1);
        this.argValue = i;
    }

    @Override
    public Object o(Object o) {
        putArgs((Bundle) o);
        return u_2.a;
    }

    public final void putArgs(Bundle bundleOf) {
        o_2.e(bundleOf, "$this$bundleOf");
        AppExtensions.putUpgradeArg(bundleOf, this.argValue);
    }
}
