/*
 * Function object that builds the Room database named database.db from the application context,
 * serving as the initializer of AppDatabase's lazy instance.
 */
package by.dramebex.database;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import bz.cyleria.libs.AppAccessor;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DatabaseFactory extends Lambda<AppDatabase> implements Function0<AppDatabase> {
	public static final DatabaseFactory INSTANCE = new DatabaseFactory();
	
	@Override
	public final AppDatabase invoke() {
		RoomDatabase.Builder builder = Room.databaseBuilder(AppAccessor.getApplication(), AppDatabase.class, "database.db");
		// A schema version change then drops and recreates every table, losing stored rows, rather
		// than failing.
		builder.fallbackToDestructiveMigration();
		return (AppDatabase) builder.build();
	}
	
	DatabaseFactory() {
		super(0);
	}
}
