package bz.cyleria.libs;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.h0;
import androidx.lifecycle.k0;
import androidx.lifecycle.w;
import androidx.lifecycle.x;

import kotlin.b0.k_2;
import kotlin.x.d.b0;
import kotlin.x.d.v;

public final class AppLifecycleObserver implements w {

	private final androidx.lifecycle.h_2 observer = new androidx.lifecycle.h_2() {

		@Override
		public void e(x source) {
			kotlin.x.d.j_2.b(source, "owner");
			updateForeground(true);
		}

		@Override
		public void f(x source) {
			kotlin.x.d.j_2.b(source, "owner");
			updateForeground(false);
		}

		@Override
		public void a(x owner) {
			androidx.lifecycle.g_2.d(this, owner);
		}

		@Override
		public void b(x owner) {
			androidx.lifecycle.g_2.b(this, owner);
		}

		@Override
		public void c(x owner) {
			androidx.lifecycle.g_2.a(this, owner);
		}

		@Override
		public void d(x owner) {
			androidx.lifecycle.g_2.c(this, owner);
		}
	};

	private final h0<Boolean> foregroundState;

	private void updateForeground(boolean foreground) {
		if (!kotlin.x.d.j_2.a(this.foregroundState.a(), Boolean.valueOf(foreground))) {
			this.foregroundState.a(Boolean.valueOf(foreground));
		}
	}

	private AppLifecycleObserver() {
		this.foregroundState = new h0<>();
		x owner = k0.g();
		kotlin.x.d.j_2.a(owner, "ProcessLifecycleOwner.get()");
		owner.getLifecycle().a(this.observer);
	}

	public AppLifecycleObserver(kotlin.x.d.g_2 marker) {
		this();
	}

	public static final class Companion {

		private Companion() {
		}

		public Companion(kotlin.x.d.g_2 marker) {
			this();
		}

		public LiveData<Boolean> getForegroundState() {
			return this.getInstance().foregroundState;
		}

		private AppLifecycleObserver getInstance() {
			kotlin.f_2 lazy = AppLifecycleObserver.instanceLazy;
			k_2 property = Companion.properties[0];
			return (AppLifecycleObserver) lazy.getValue();
		}

		/**
		 * Создание типизированных массивов для рефлексионного доступа к свойствам классов-носителей
		 */
		static final k_2[] properties;

		static {
			k_2[] props = new k_2[1];
			v instanceProperty = new v(b0.a(Companion.class), "instance", "getInstance()Lbz/cyleria/libs/AppLifecycleObserver;");
			b0.a(instanceProperty);
			props[0] = instanceProperty;
			properties = props;
		}
	}

	public static final Companion companion = new Companion(null);

	private static final kotlin.f_2 instanceLazy = kotlin.g_2.a(Initializer.INSTANCE);
}
