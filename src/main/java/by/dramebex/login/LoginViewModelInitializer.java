package by.dramebex.login;

import androidx.lifecycle.q0;
import androidx.lifecycle.s0;
import androidx.lifecycle.v0;

import bz.cyleria.libs.NavArgs;
import bz.cyleria.libs.ViewModelExtensionsKt;
import bz.cyleria.libs.ViewModelFactory;

import kotlin.x.d.k_2;

/**
 * Supplies LoginViewModel scoped to storeOwner. NavArgs is built from no inputs here, so the
 * factory gets no key or extras from the activity.
 */
public final class LoginViewModelInitializer extends k_2 implements kotlin.x.c.a {
    final v0 storeOwner;

    public LoginViewModelInitializer(v0 storeOwner) {
        super(0);
        this.storeOwner = storeOwner;
    }

    @Override
    public final q0 invoke() {
        NavArgs navArgs = new NavArgs(null, null, null, 7, null);
        return ViewModelExtensionsKt.getViewModel(new s0(storeOwner, new ViewModelFactory(navArgs.getKey(), navArgs.getExtras())), LoginViewModel.class,
                navArgs.getTag());
    }
}
