/*
 * Supplies the LoginViewModel on demand for a lazy holder. Each invoke asks a ViewModelProvider
 * bound to the given store owner. Its factory receives the key and extras of a default NavArgs,
 * and the view model is requested under that NavArgs tag.
 */
package by.dramebex.login;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import bz.cyleria.libs.NavArgs;
import bz.cyleria.libs.ViewModelExtensionsKt;
import bz.cyleria.libs.ViewModelFactory;

import kotlin.jvm.functions.Function0;

public final class LoginViewModelInitializer implements Function0<ViewModel> {
    final ViewModelStoreOwner storeOwner;

    public LoginViewModelInitializer(ViewModelStoreOwner storeOwner) {
        this.storeOwner = storeOwner;
    }

    @Override
    public final ViewModel invoke() {
        NavArgs navArgs = new NavArgs(null, null, null, 7, null);
        return ViewModelExtensionsKt.getViewModel(new ViewModelProvider(storeOwner, new ViewModelFactory(navArgs.getKey(), navArgs.getExtras())), LoginViewModel.class,
                navArgs.getTag());
    }
}
