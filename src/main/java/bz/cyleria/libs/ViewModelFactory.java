/*
 * Builds ViewModels by reflection from a Long key or an extras Bundle, or with
 * NewInstanceFactory's default creation when neither is set.
 */
package bz.cyleria.libs;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {

	private final Long key;
	private final Bundle extras;

	public ViewModelFactory(Long key, Bundle extras) {
		super();
		this.key = key;
		this.extras = extras;
	}

	@Override
	public <T extends ViewModel> T create(Class<T> modelClass) {
		try {
			kotlin.jvm.internal.Intrinsics.checkNotNullParameter(modelClass, "modelClass");
			if (this.key != null) {
				// The key wins when both are set; getConstructor(Long.TYPE) needs a public
				// constructor taking a primitive long, so one taking Long is not found.
				return modelClass.getConstructor(Long.TYPE).newInstance(this.key);
			} else if (this.extras != null) {
				return modelClass.getConstructor(Bundle.class).newInstance(this.extras);
			}
			return super.create(modelClass);
		} catch (Throwable throwable) {
			// Any failure, such as a missing constructor, is rethrown as the same Throwable, not
			// wrapped.
			throw sneakyThrow(throwable);
		}
	}

	// Rethrows a checked exception without declaring it
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
		throw (E) throwable;
	}
}
