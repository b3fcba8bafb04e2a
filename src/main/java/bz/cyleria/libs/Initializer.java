/*
 * Stateless Function0 singleton whose invoke builds a new AppLifecycleObserver;
 * AppLifecycleObserver's lazy holder calls it to create its single shared instance.
 */
package bz.cyleria.libs;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class Initializer extends Lambda<AppLifecycleObserver> implements Function0<AppLifecycleObserver> {

	public static final Initializer INSTANCE = new Initializer();

	@Override
	public final AppLifecycleObserver invoke() {
		return new AppLifecycleObserver((kotlin.jvm.internal.DefaultConstructorMarker) null);
	}

	Initializer() {
		super(0);
	}
}
