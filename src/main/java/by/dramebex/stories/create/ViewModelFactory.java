/*
 * Supplies the PromoViewModel when invoked. It builds a ViewModelProvider on the stored owner,
 * using a SavedArgs factory made from an ArgsHolder's id and arguments, and fetches PromoViewModel
 * under that holder's key.
 */
package by.dramebex.stories.create;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import viewmodels.PromoViewModel;

import utils.ArgsHolder;
import utils.SavedArgs;
import utils.ViewModelLookup;

import functions.Function0;

import runtime.DefaultConstructorMarker;
import runtime.Lambda;

public final class ViewModelFactory extends Lambda implements Function0 {
	final ViewModelStoreOwner viewModelStoreOwner;

	@Override
    public final ViewModel invoke() {
        ArgsHolder r = new ArgsHolder((Long) null, (Bundle) null, (String) null, 7, (DefaultConstructorMarker) null);
        // The view model is held in this owner's ViewModelStore, so it lives as long as that store
        // does; SelectPromoFragment passes itself.
        ViewModelStoreOwner owner = viewModelStoreOwner;
        return ViewModelLookup.get(
                new ViewModelProvider(owner, new SavedArgs(
                        r.getId(),
                        r.getArguments()
                )),
				PromoViewModel.class,
                r.getKey()
        );
    }

	public ViewModelFactory(ViewModelStoreOwner owner) {
		super(0);
		viewModelStoreOwner = owner;
	}
}
