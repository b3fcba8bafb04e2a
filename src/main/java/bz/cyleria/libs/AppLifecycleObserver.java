/*
 * Exposes whether the app process is in the foreground as LiveData<Boolean>. One instance, built
 * lazily through Initializer when Companion.getForegroundState is first called, registers an
 * observer on ProcessLifecycleOwner. Process start and stop events become true and false.
 */
package bz.cyleria.libs;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class AppLifecycleObserver implements LifecycleObserver {

	private final DefaultLifecycleObserver observer = new DefaultLifecycleObserver() {

		@Override
		public void onStart(LifecycleOwner source) {
			Intrinsics.checkNotNullParameter(source, "owner");
			updateForeground(true);
		}

		@Override
		public void onStop(LifecycleOwner source) {
			Intrinsics.checkNotNullParameter(source, "owner");
			updateForeground(false);
		}
	};

	private final MutableLiveData<Boolean> foregroundState;

	private void updateForeground(boolean foreground) {
		// Only a change is written, so LiveData observers are not notified twice with the same
		// value; the value starts as null, so the first event always gets through.
		if (!Intrinsics.areEqual(this.foregroundState.getValue(), Boolean.valueOf(foreground))) {
			this.foregroundState.setValue(Boolean.valueOf(foreground));
		}
	}

	private AppLifecycleObserver() {
		this.foregroundState = new MutableLiveData<>();
		LifecycleOwner owner = ProcessLifecycleOwner.get();
		Intrinsics.checkNotNullExpressionValue(owner, "ProcessLifecycleOwner.get()");
		// Adding an observer brings it up to the lifecycle's current state, so if the process is
		// already started, onStart runs at once and the first read already shows true.
		owner.getLifecycle().addObserver(this.observer);
	}

	public AppLifecycleObserver(kotlin.jvm.internal.DefaultConstructorMarker marker) {
		this();
	}

	public static final class Companion {

		private Companion() {
		}

		public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
			this();
		}

		public LiveData<Boolean> getForegroundState() {
			return this.getInstance().foregroundState;
		}

		private AppLifecycleObserver getInstance() {
			kotlin.Lazy lazy = AppLifecycleObserver.instanceLazy;
			KProperty property = Companion.properties[0];
			return (AppLifecycleObserver) lazy.getValue();
		}

		/**
		 * Создание типизированных массивов для рефлексионного доступа к свойствам классов-носителей
		 */
		static final KProperty[] properties;

		static {
			KProperty[] props = new KProperty[1];
			PropertyReference1Impl instanceProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lbz/cyleria/libs/AppLifecycleObserver;");
			Reflection.property1(instanceProperty);
			props[0] = instanceProperty;
			properties = props;
		}
	}

	public static final Companion companion = new Companion(null);

	/**
	 * kotlin.LazyKt.lazy without a mode locks during creation, so at most one instance is built
	 * even when first calls come in at the same time.
	 */
	private static final kotlin.Lazy instanceLazy = kotlin.LazyKt.lazy(Initializer.INSTANCE);
}
