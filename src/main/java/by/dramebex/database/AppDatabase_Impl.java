/*
 * Concrete Room database over seven tables: SetObjects links a text set id to object ids, and each
 * of the others keeps one TEXT payload per row keyed by id, some with an extra lotId or updatedAt
 * column. createOpenHelper hands SQLite a RoomOpenHelper whose delegate creates, drops, opens and
 * validates that schema. createInvalidationTracker watches the same tables so that observed DAO
 * queries rerun, and dao hands out one shared AppDao_Impl. The table list is repeated in
 * clearAllTables, the tracker, createAllTables, dropAllTables and onValidateSchema, and all copies
 * must change together.
 */
package by.dramebex.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
	/**
	 * volatile makes a DAO published by one thread fully visible to other threads that read it
	 * without the lock.
	 */
	private volatile AppDao daoInstance;
	
	@Override
	public AppDao dao() {
		// Double-checked locking. The volatile read skips the lock once the DAO exists. The check
		// is repeated under the lock so only one AppDao_Impl is ever made per database.
		if (this.daoInstance != null) {
			return this.daoInstance;
		} else {
			synchronized(this) {
				if (this.daoInstance == null) {
					this.daoInstance = new AppDao_Impl(this);
				}
				
				return this.daoInstance;
			}
		}
	}
	
	@Override
	public void clearAllTables() {
		// Throws when called on the main thread, because deleting and vacuuming every table can
		// block for a long time.
		super.assertNotMainThread();
		SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
		
		try {
			// All deletes share one transaction: if any throws, setTransactionSuccessful is
			// skipped and endTransaction rolls every delete back, so no table is left half
			// cleared.
			super.beginTransaction();
			// No table declares a foreign key, as onValidateSchema expects, so the delete order
			// carries no constraint.
			db.execSQL("DELETE FROM `SetObjects`");
			db.execSQL("DELETE FROM `LotEntity`");
			db.execSQL("DELETE FROM `LotBetEntity`");
			db.execSQL("DELETE FROM `NotificationEntity`");
			db.execSQL("DELETE FROM `ChatEntity`");
			db.execSQL("DELETE FROM `UserEntity`");
			db.execSQL("DELETE FROM `ReviewEntity`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			// A FULL checkpoint copies write-ahead log pages into the main file; the cursor is
			// closed at once because only that side effect is wanted.
			db.query("PRAGMA wal_checkpoint(FULL)").close();
			// SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
			// transaction from the caller is still open; otherwise it rebuilds the file and
			// releases the freed pages.
			if (!db.inTransaction()) {
				db.execSQL("VACUUM");
			}
			
		}
		
	}
	
	@Override
	protected InvalidationTracker createInvalidationTracker() {
		// There are no shadow tables and no views, so both maps are empty.
		HashMap<String, String> shadowTablesMap = new HashMap<>(0);
		HashMap<String, Set<String>> viewTables = new HashMap<>(0);
		// A write to any listed table notifies observers whose queries read it; a table missing
		// from this list would never refresh its LiveData.
		return new InvalidationTracker(this, shadowTablesMap, viewTables, "SetObjects", "LotEntity", "LotBetEntity", "NotificationEntity", "ChatEntity", "UserEntity", "ReviewEntity");
	}
	
	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
		// The delegate's argument is the schema version. When the stored version differs and no
		// migration exists, the fallback set in DatabaseFactory calls dropAllTables and then
		// createAllTables.
		RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
			@Override
			public void createAllTables(SupportSQLiteDatabase _db) {
				// AUTOINCREMENT makes SQLite give every new row a position above any used before,
				// even after deletes, so positions never repeat.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `SetObjects` (`position` INTEGER PRIMARY KEY AUTOINCREMENT, `setId` TEXT NOT NULL, `objectId` INTEGER NOT NULL)");
				// This unique index allows a given objectId at most once per setId; inserting the
				// same pair again is a conflict.
				_db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SetObjects_setId_objectId` ON `SetObjects` (`setId`, `objectId`)");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `LotEntity` (`id` INTEGER NOT NULL, `lot` TEXT NOT NULL, PRIMARY KEY(`id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `LotBetEntity` (`id` INTEGER NOT NULL, `lotId` INTEGER NOT NULL, `lotBet` TEXT NOT NULL, PRIMARY KEY(`id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationEntity` (`id` INTEGER NOT NULL, `notification` TEXT NOT NULL, PRIMARY KEY(`id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `ChatEntity` (`id` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `chat` TEXT NOT NULL, PRIMARY KEY(`id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `UserEntity` (`id` INTEGER NOT NULL, `user` TEXT NOT NULL, PRIMARY KEY(`id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `ReviewEntity` (`id` INTEGER NOT NULL, `lotId` INTEGER NOT NULL, `review` TEXT NOT NULL, PRIMARY KEY(`id`))");
				// The hash written here must equal the first hash string passed to RoomOpenHelper
				// below, which checks it on each later open.
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'faf7b8662d7f1b316b043a5389ca1bbc')");
			}
			
			@Override
			public void dropAllTables(SupportSQLiteDatabase _db) {
				// Every row is lost; the destructive fallback reaches this on a version change.
				_db.execSQL("DROP TABLE IF EXISTS `SetObjects`");
				_db.execSQL("DROP TABLE IF EXISTS `LotEntity`");
				_db.execSQL("DROP TABLE IF EXISTS `LotBetEntity`");
				_db.execSQL("DROP TABLE IF EXISTS `NotificationEntity`");
				_db.execSQL("DROP TABLE IF EXISTS `ChatEntity`");
				_db.execSQL("DROP TABLE IF EXISTS `UserEntity`");
				_db.execSQL("DROP TABLE IF EXISTS `ReviewEntity`");
				// Builder callbacks hear about the drop only after all seven tables are gone.
				if (AppDatabase_Impl.this.mCallbacks != null) {
					int size = AppDatabase_Impl.this.mCallbacks.size();
					for (int i = 0; i < size; i++) {
						((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(_db);
					}
				}
			}
			
			@Override
			protected void onCreate(SupportSQLiteDatabase _db) {
				// mCallbacks may be null, hence this guard in each hook.
				if (AppDatabase_Impl.this.mCallbacks != null) {
					int size = AppDatabase_Impl.this.mCallbacks.size();
					for (int i = 0; i < size; i++) {
						((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onCreate(_db);
					}
				}
			}
			
			@Override
			public void onOpen(SupportSQLiteDatabase _db) {
				// The database is stored and the invalidation tracker set up before any callback
				// runs, so a callback can already query through Room and have its writes tracked.
				AppDatabase_Impl.this.mDatabase = _db;
				AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
				if (AppDatabase_Impl.this.mCallbacks != null) {
					int size = AppDatabase_Impl.this.mCallbacks.size();
					for (int i = 0; i < size; i++) {
						((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onOpen(_db);
					}
				}
			}
			
			@Override
			public void onPostMigrate(SupportSQLiteDatabase _db) {
			}
			
			@Override
			public void onPreMigrate(SupportSQLiteDatabase _db) {
				// Clears FTS sync triggers before any migration step touches the schema.
				DBUtil.dropFtsSyncTriggers(_db);
			}
			
			@Override
			protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
				// Each block builds the expected table and compares it with TableInfo.read from
				// the file. The first mismatch returns a failed result naming that table with both
				// descriptions, and later tables go unchecked.
				HashMap<String, TableInfo.Column> setObjectsColumns = new HashMap<>(3);
				// Column arguments include the not-null flag and the column's position in the
				// primary key, where 0 means not in it. Here position is nullable with key
				// position 1, matching its declaration without NOT NULL in createAllTables.
				setObjectsColumns.put("position", new TableInfo.Column("position", "INTEGER", false, 1, null, 1));
				setObjectsColumns.put("setId", new TableInfo.Column("setId", "TEXT", true, 0, null, 1));
				setObjectsColumns.put("objectId", new TableInfo.Column("objectId", "INTEGER", true, 0, null, 1));
				HashSet<TableInfo.ForeignKey> setObjectsForeignKeys = new HashSet<>(0);
				HashSet<TableInfo.Index> setObjectsIndices = new HashSet<>(1);
				// Must match the unique index made in createAllTables by name, uniqueness and
				// column order, setId then objectId.
				setObjectsIndices.add(new TableInfo.Index("index_SetObjects_setId_objectId", true, Arrays.asList(new String[]{"setId", "objectId"})));
				TableInfo setObjectsInfo = new TableInfo("SetObjects", setObjectsColumns, setObjectsForeignKeys, setObjectsIndices);
				TableInfo setObjectsExisting = TableInfo.read(_db, "SetObjects");
				if (!setObjectsInfo.equals(setObjectsExisting)) {
					return new RoomOpenHelper.ValidationResult(false, "SetObjects(by.dramebex.database.entity.SetObjects).\n Expected:\n" + setObjectsInfo + "\n Found:\n" + setObjectsExisting);
				}
				HashMap<String, TableInfo.Column> lotColumns = new HashMap<>(2);
				lotColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				lotColumns.put("lot", new TableInfo.Column("lot", "TEXT", true, 0, null, 1));
				HashSet<TableInfo.ForeignKey> lotForeignKeys = new HashSet<>(0);
				HashSet<TableInfo.Index> lotIndices = new HashSet<>(0);
				TableInfo lotInfo = new TableInfo("LotEntity", lotColumns, lotForeignKeys, lotIndices);
				TableInfo lotExisting = TableInfo.read(_db, "LotEntity");
				if (!lotInfo.equals(lotExisting)) {
					return new RoomOpenHelper.ValidationResult(false, "LotEntity(by.dramebex.database.entity.LotEntity).\n Expected:\n" + lotInfo + "\n Found:\n" + lotExisting);
				}
				HashMap<String, TableInfo.Column> lotBetColumns = new HashMap<>(3);
				lotBetColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				lotBetColumns.put("lotId", new TableInfo.Column("lotId", "INTEGER", true, 0, null, 1));
				lotBetColumns.put("lotBet", new TableInfo.Column("lotBet", "TEXT", true, 0, null, 1));
				HashSet<TableInfo.ForeignKey> lotBetForeignKeys = new HashSet<>(0);
				HashSet<TableInfo.Index> lotBetIndices = new HashSet<>(0);
				TableInfo lotBetInfo = new TableInfo("LotBetEntity", lotBetColumns, lotBetForeignKeys, lotBetIndices);
				TableInfo lotBetExisting = TableInfo.read(_db, "LotBetEntity");
				if (!lotBetInfo.equals(lotBetExisting)) {
					return new RoomOpenHelper.ValidationResult(false, "LotBetEntity(by.dramebex.database.entity.LotBetEntity).\n Expected:\n" + lotBetInfo + "\n Found:\n" + lotBetExisting);
				}
				HashMap<String, TableInfo.Column> notificationColumns = new HashMap<>(2);
				notificationColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				notificationColumns.put("notification", new TableInfo.Column("notification", "TEXT", true, 0, null, 1));
				HashSet<TableInfo.ForeignKey> notificationForeignKeys = new HashSet<>(0);
				HashSet<TableInfo.Index> notificationIndices = new HashSet<>(0);
				TableInfo notificationInfo = new TableInfo("NotificationEntity", notificationColumns, notificationForeignKeys, notificationIndices);
				TableInfo notificationExisting = TableInfo.read(_db, "NotificationEntity");
				if (!notificationInfo.equals(notificationExisting)) {
					return new RoomOpenHelper.ValidationResult(false, "NotificationEntity(by.dramebex.database.entity.NotificationEntity).\n Expected:\n" + notificationInfo + "\n Found:\n" + notificationExisting);
				}
				// Expected descriptions must mirror the CREATE statements exactly; changing a type
				// or flag on one side only makes every open fail validation.
				HashMap<String, TableInfo.Column> chatColumns = new HashMap<>(3);
				chatColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				chatColumns.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
				chatColumns.put("chat", new TableInfo.Column("chat", "TEXT", true, 0, null, 1));
				HashSet<TableInfo.ForeignKey> chatForeignKeys = new HashSet<>(0);
				HashSet<TableInfo.Index> chatIndices = new HashSet<>(0);
				TableInfo chatInfo = new TableInfo("ChatEntity", chatColumns, chatForeignKeys, chatIndices);
				TableInfo chatExisting = TableInfo.read(_db, "ChatEntity");
				if (!chatInfo.equals(chatExisting)) {
					return new RoomOpenHelper.ValidationResult(false, "ChatEntity(by.dramebex.database.entity.ChatEntity).\n Expected:\n" + chatInfo + "\n Found:\n" + chatExisting);
				}
				HashMap<String, TableInfo.Column> userColumns = new HashMap<>(2);
				userColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				userColumns.put("user", new TableInfo.Column("user", "TEXT", true, 0, null, 1));
				HashSet<TableInfo.ForeignKey> userForeignKeys = new HashSet<>(0);
				HashSet<TableInfo.Index> userIndices = new HashSet<>(0);
				TableInfo userInfo = new TableInfo("UserEntity", userColumns, userForeignKeys, userIndices);
				TableInfo userExisting = TableInfo.read(_db, "UserEntity");
				if (!userInfo.equals(userExisting)) {
					return new RoomOpenHelper.ValidationResult(false, "UserEntity(by.dramebex.database.entity.UserEntity).\n Expected:\n" + userInfo + "\n Found:\n" + userExisting);
				}
				HashMap<String, TableInfo.Column> reviewColumns = new HashMap<>(3);
				reviewColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				reviewColumns.put("lotId", new TableInfo.Column("lotId", "INTEGER", true, 0, null, 1));
				reviewColumns.put("review", new TableInfo.Column("review", "TEXT", true, 0, null, 1));
				HashSet<TableInfo.ForeignKey> reviewForeignKeys = new HashSet<>(0);
				HashSet<TableInfo.Index> reviewIndices = new HashSet<>(0);
				TableInfo reviewInfo = new TableInfo("ReviewEntity", reviewColumns, reviewForeignKeys, reviewIndices);
				TableInfo reviewExisting = TableInfo.read(_db, "ReviewEntity");
				if (!reviewInfo.equals(reviewExisting)) {
					return new RoomOpenHelper.ValidationResult(false, "ReviewEntity(by.dramebex.database.entity.ReviewEntity).\n Expected:\n" + reviewInfo + "\n Found:\n" + reviewExisting);
				}
				// Reached only when all seven tables matched.
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, "faf7b8662d7f1b316b043a5389ca1bbc", "77b6ae28042564867341ee3d08195182");
		// The helper opens the file named in config, which DatabaseFactory sets to database.db,
		// and reports create, upgrade and open events to the RoomOpenHelper.
		SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
		builder.name(config.name);
		builder.callback(openHelper);
		SupportSQLiteOpenHelper.Configuration configuration = builder.build();
		// config's factory picks the concrete helper; getOpenHelper later returns it, as
		// clearAllTables relies on.
		return config.sqliteOpenHelperFactory.create(configuration);
	}
}
