/*
 * Process-wide access point to the Room database. The first getInstance call runs DatabaseFactory
 * through a Kotlin lazy, and every later call returns that same object; dao is supplied by
 * AppDatabase_Impl.
 */
package by.dramebex.database;

import androidx.room.RoomDatabase;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public abstract class AppDatabase extends RoomDatabase {
	public static final AppDatabase.Companion Companion = new Companion();
	/**
	 * kotlin.lazy defaults to synchronized initialization, so concurrent first calls still build
	 * only one database.
	 */
	private static final Lazy instance$delegate = LazyKt.lazy(DatabaseFactory.INSTANCE);
	
	public static final Lazy getInstanceLazy() {
		return AppDatabase.instance$delegate;
	}
	
	public static AppDatabase getInstance() {
		return Companion.getInstance();
	}
	
	public abstract AppDao dao();
	
	public static final class Companion {
		static final KProperty[] $$delegatedProperties;

		static {
			KProperty[] properties = new KProperty[1];
			// Metadata describing the instance property; the returned value itself comes only from
			// the lazy.
			PropertyReference1Impl instanceProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppDatabase.Companion.class), "instance", "getInstance()Lby/dramebex/database/AppDatabase;");
			Reflection.property1(instanceProperty);
			properties[0] = instanceProperty;
			$$delegatedProperties = properties;
		}
		
		public final AppDatabase getInstance() {
			Lazy instance = AppDatabase.getInstanceLazy();
			Companion companion = AppDatabase.Companion;
			KProperty property = $$delegatedProperties[0];
			return (AppDatabase)instance.getValue();
		}
		
		private Companion() {
		}
	}
}
