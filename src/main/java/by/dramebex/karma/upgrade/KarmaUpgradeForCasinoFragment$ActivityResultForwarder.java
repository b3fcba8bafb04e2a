/*
 * Adapts a two-argument callback, an Intent and a request code, into startActivityForResult on the
 * KarmaUpgradeForCasinoFragment given to the constructor. UpgradeButtons can then start activities
 * whose results return to that fragment's onActivityResult.
 */
package by.dramebex.karma.upgrade;

import android.content.Intent;

import he.u_2;

import re.p_2;

import se.l_2;

final class KarmaUpgradeForCasinoFragment$ActivityResultForwarder extends l_2 implements p_2 {
    KarmaUpgradeForCasinoFragment$ActivityResultForwarder(Object obj) {
        super(2, obj, KarmaUpgradeForCasinoFragment.class, "startActivityForResult", "startActivityForResult(Landroid/content/Intent;I)V", 0);
    }

    @Override
    public Object m(Object o, Object o1) {
        forwardStartActivity((Intent) o, ((Number) o1).intValue());
        return u_2.a;
    }

    public final void forwardStartActivity(Intent intent, int i) {
        ((KarmaUpgradeForCasinoFragment) q).startActivityForResult(intent, i);
    }
}
