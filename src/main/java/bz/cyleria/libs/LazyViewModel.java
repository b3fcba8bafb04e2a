package bz.cyleria.libs;

import androidx.lifecycle.q0;

public final class LazyViewModel<T extends q0> implements kotlin.f_2<T> {

	@Override
	public T getValue() {
		if (!this.a()) {
			this.viewModel = this.initializer.invoke();
		}

		T viewModel = this.viewModel;
		if (viewModel != null) {
			return viewModel;
		} else {
			kotlin.x.d.j_2.c("viewModel");
			throw null;
		}
	}

	public boolean a() {
		return this.viewModel != null;
	}

	private T viewModel;

	private final kotlin.x.c.a<T> initializer;

	public LazyViewModel(kotlin.x.c.a<? extends T> initializer) {
		super();
		kotlin.x.d.j_2.b(initializer, "initializer");
		this.initializer = (kotlin.x.c.a<T>) (kotlin.x.c.a) initializer;
	}
}
