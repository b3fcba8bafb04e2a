/*
 * Exposes two values, state and source, on an Android Bundle as static get/set pairs. Each
 * accessor passes the bundle and one entry of propertyDelegates to that value's own delegate
 * object. The static initializer must fill propertyDelegates before any accessor runs: index 0 is
 * built for state and index 1 for source.
 */
package by.dramebex.lot.create;

import android.os.Bundle;

import app.prefs.e_2;
import app.prefs.h_2;

import kotlin.b0.k_2;
import kotlin.x.d.b0;
import kotlin.x.d.j_2;
import kotlin.x.d.n_2;

import org.jetbrains.annotations.NotNull;

public final class LotCreateBundleKt {

    static final k_2[] propertyDelegates;

    static {
        // The order here fixes the indexes the accessors use, so the state pair reads entry 0 and
        // the source pair reads entry 1; swapping entries or indexes would hand each delegate the
        // other property's descriptor.
        k_2[] properties = new k_2[2];
        n_2 stateProperty = new n_2(b0.a(LotCreateBundleKt.class, "GiveAway-2.3.137_release"), "state",
                "getState(Landroid/os/Bundle;)Lby/dramebex/lot/create/LotCreateState;");
        b0.a(stateProperty);
        properties[0] = stateProperty;
        n_2 sourceProperty = new n_2(b0.a(LotCreateBundleKt.class, "GiveAway-2.3.137_release"), "source",
                "getSource(Landroid/os/Bundle;)Ljava/lang/String;");
        b0.a(sourceProperty);
        properties[1] = sourceProperty;
        propertyDelegates = properties;
    }

    private static final e_2 stateDelegate = new e_2<>();

    public static final LotCreateState getState(@NotNull Bundle bundle) {
        j_2.b(bundle, "$this$state");
        return (LotCreateState) stateDelegate.a(bundle, propertyDelegates[0]);
    }

    public static final void setState(@NotNull Bundle bundle, LotCreateState state) {
        j_2.b(bundle, "$this$state");
        stateDelegate.a(bundle, propertyDelegates[0], state);
    }

    private static final h_2 sourceDelegate = new h_2(null, 1, null);

    public static final String getSource(@NotNull Bundle bundle) {
        j_2.b(bundle, "$this$source");
        return sourceDelegate.a(bundle, propertyDelegates[1]);
    }

    public static final void setSource(@NotNull Bundle bundle, String source) {
        j_2.b(bundle, "$this$source");
        sourceDelegate.a(bundle, propertyDelegates[1], source);
    }
}
