/*
 * Builds the LotBetsViewModel for a LotBetsFragment through a ViewModelProvider on the given store
 * owner, keyed by the lot id from the fragment's arguments.
 */
package by.dramebex.lot.bet;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import by.dramebex.feed.update.ExtKt;

import bz.cyleria.libs.NavArgs;
import bz.cyleria.libs.ViewModelExtensionsKt;
import bz.cyleria.libs.ViewModelFactory;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LotBetsViewModelInitializer extends Lambda implements kotlin.jvm.functions.Function0 {
    final ViewModelStoreOwner storeOwner;
    final LotBetsFragment fragment;

    public LotBetsViewModelInitializer(ViewModelStoreOwner storeOwner, LotBetsFragment fragment) {
        super(0);
        this.storeOwner = storeOwner;
        this.fragment = fragment;
    }

    @Override
    public final ViewModel invoke() {
        NavArgs navArgs = new NavArgs(null, null, null, 7, null);
        Bundle arguments = this.fragment.getArguments();
        // With no arguments Bundle the call ends in a NullPointerException and no view model is
        // created. Otherwise the lot id becomes the NavArgs key passed to the ViewModelFactory.
        if (arguments != null) {
            navArgs.setKey((long) ExtKt.getLotId(arguments));
            return ViewModelExtensionsKt.getViewModel(new ViewModelProvider(this.storeOwner, new ViewModelFactory(navArgs.getKey(), navArgs.getExtras())), LotBetsViewModel.class,
                    navArgs.getTag());
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
