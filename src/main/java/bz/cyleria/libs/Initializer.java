package bz.cyleria.libs;

import kotlin.x.d.k_2;

final class Initializer extends k_2<AppLifecycleObserver> implements kotlin.x.c.a<AppLifecycleObserver> {

	public static final Initializer INSTANCE = new Initializer();

	@Override
	public final AppLifecycleObserver invoke() {
		return new AppLifecycleObserver((kotlin.x.d.g_2) null);
	}

	Initializer() {
		super(0);
	}
}
