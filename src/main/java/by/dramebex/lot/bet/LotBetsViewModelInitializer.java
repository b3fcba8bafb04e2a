package by.dramebex.lot.bet;

import android.os.Bundle;

import androidx.lifecycle.q0;
import androidx.lifecycle.s0;
import androidx.lifecycle.v0;

import by.dramebex.feed.update.ExtKt;

import bz.cyleria.libs.NavArgs;
import bz.cyleria.libs.ViewModelExtensionsKt;
import bz.cyleria.libs.ViewModelFactory;

import kotlin.x.d.j_2;
import kotlin.x.d.k_2;

/**
 * Builds LotBetsViewModel with the lot id from the fragment's arguments as the factory key.
 */
public final class LotBetsViewModelInitializer extends k_2 implements kotlin.x.c.a {
    final v0 storeOwner;
    final LotBetsFragment fragment;

    public LotBetsViewModelInitializer(v0 storeOwner, LotBetsFragment fragment) {
        super(0);
        this.storeOwner = storeOwner;
        this.fragment = fragment;
    }

    @Override
    public final q0 invoke() {
        NavArgs navArgs = new NavArgs(null, null, null, 7, null);
        // Arguments are required. Without them an exception is thrown instead of returning a view
        // model.
        Bundle arguments = this.fragment.getArguments();
        if (arguments != null) {
            navArgs.setKey((long) ExtKt.getLotId(arguments));
            return ViewModelExtensionsKt.getViewModel(new s0(this.storeOwner, new ViewModelFactory(navArgs.getKey(), navArgs.getExtras())), LotBetsViewModel.class,
                    navArgs.getTag());
        }
        j_2.a();
        throw null;
    }
}
