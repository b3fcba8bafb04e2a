/*
 * Kotlin Lazy that builds its ViewModel with the given initializer on first getValue and returns
 * the cached object afterwards.
 */
package bz.cyleria.libs;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class LazyViewModel<T extends ViewModel> implements kotlin.Lazy<T> {

	@Override
	public T getValue() {
		// A null field is what marks it as not yet built, so if the initializer returns null this
		// call throws and the next getValue invokes the initializer again.
		if (!this.isInitialized()) {
			this.viewModel = this.initializer.invoke();
		}

		T viewModel = this.viewModel;
		if (viewModel != null) {
			return viewModel;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("viewModel");
			throw null;
		}
	}

	public boolean isInitialized() {
		return this.viewModel != null;
	}

	private T viewModel;

	private final Function0<T> initializer;

	public LazyViewModel(Function0<? extends T> initializer) {
		super();
		Intrinsics.checkNotNullParameter(initializer, "initializer");
		this.initializer = (Function0<T>) (Function0) initializer;
	}
}
