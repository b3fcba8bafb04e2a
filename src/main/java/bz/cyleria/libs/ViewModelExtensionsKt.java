/*
 * Fetches a q0 of the given class from an s0 receiver, trying a lookup by key first when a key is
 * given.
 */
package bz.cyleria.libs;

import androidx.lifecycle.q0;
import androidx.lifecycle.s0;

public final class ViewModelExtensionsKt {

	/**
	 * Получение инстанса viewModel с кэшированием
	 */
	@SuppressWarnings("unchecked")
	public static final <T extends q0> T getViewModel(s0 $this$getViewModel,
																										Class<T> clazz,
																										String key) {
		kotlin.x.d.j_2.b($this$getViewModel, "$this$getViewModel");
		kotlin.x.d.j_2.b(clazz, "clazz");
		q0 path;
		// A null key, or a keyed lookup that returns null, falls through to the lookup by class
		// alone.
		if (key != null) {
			path = $this$getViewModel.a(key, clazz);
			if (path != null) {
				return (T) path;
			}
		}
		path = $this$getViewModel.a(clazz);
		kotlin.x.d.j_2.a(path, "get(clazz)");
		return (T) path;
	}
}
