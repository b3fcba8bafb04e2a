/*
 * Caches users, chats, lots, bets, notifications and reviews in Room tables, and keeps named sets
 * in SetObjects whose rows point at model rows by id. Writes go through insertion adapters or
 * shared statements built in the constructor, each in its own transaction. One-shot getters query
 * on the calling thread and return null when no row matches. The observe methods give Room's
 * invalidation tracker a callable that re-runs the query whenever a listed table changes, so a
 * join over SetObjects refreshes when either the set or the joined table is written. Getters
 * release their pooled query in finally; LiveData queries release theirs when the callable is
 * finalized.
 */
package by.dramebex.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import by.dramebex.database.entity.ChatEntity;
import by.dramebex.database.entity.LotBetEntity;
import by.dramebex.database.entity.LotEntity;
import by.dramebex.database.entity.NotificationEntity;
import by.dramebex.database.entity.ReviewEntity;
import by.dramebex.database.entity.SetObjects;
import by.dramebex.database.entity.UserEntity;
import by.dramebex.models.Chat;
import by.dramebex.models.Lot;
import by.dramebex.models.LotBet;
import by.dramebex.models.Notification;
import by.dramebex.models.Review;
import by.dramebex.models.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Room implementation of AppDao over the tables that AppDatabase_Impl.createAllTables makes.
 * Model columns hold Gson JSON (Converters). Sets list their objects in SetObjects.position order,
 * which is insertion order; every insert replaces a row with the same key.
 */
public final class AppDao_Impl extends AppDao {
	/**
	 * The database that every adapter and statement here is bound to; every transaction begins and
	 * ends on it.
	 */
	private final RoomDatabase __db;

	/**
	 * Shared by putUsers and insertUsers, so both forms write the same INSERT OR REPLACE row.
	 */
	private final EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;

	private final EntityInsertionAdapter<ChatEntity> __insertionAdapterOfChatEntity;

	private final EntityInsertionAdapter<LotBetEntity> __insertionAdapterOfLotBetEntity;

	/**
	 * Shared by insertLots and putLots.
	 */
	private final EntityInsertionAdapter<LotEntity> __insertionAdapterOfLotEntity;

	private final EntityInsertionAdapter<NotificationEntity> __insertionAdapterOfNotificationEntity;

	private final EntityInsertionAdapter<ReviewEntity> __insertionAdapterOfReviewEntity;

	/**
	 * Shared by insertSetObjects and putSetObjects; unlike addObjectToSet, these can bind an
	 * explicit position.
	 */
	private final EntityInsertionAdapter<SetObjects> __insertionAdapterOfSetObjects;

	/**
	 * Shared statements are handed out by acquire and must be given back by release. Each method
	 * below does this in finally, so a throwing delete still returns the statement.
	 */
	private final SharedSQLiteStatement __preparedStmtOfDeleteChat;

	private final SharedSQLiteStatement __preparedStmtOfDeleteSetObjects;

	/**
	 * The only write into a set that leaves the position column out of the SQL entirely.
	 */
	private final SharedSQLiteStatement __preparedStmtOfAddObjectToSet;

	private final SharedSQLiteStatement __preparedStmtOfRemoveObjectFromSet;

	private final SharedSQLiteStatement __preparedStmtOfDeleteReview;

	/**
	 * Keyed on ReviewEntity.lotId rather than on a review id; removeById binds its argument here.
	 */
	private final SharedSQLiteStatement __preparedStmtOfRemoveById;

	/**
	 * Only builds the adapter and statement objects; nothing touches the database until a method
	 * below runs.
	 */
	public AppDao_Impl(RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
			@Override
			public String createQuery() {
				// Columns bind by position: 1 is the id and 2 is the user as JSON. Inserting id 7
				// twice leaves one row, holding the second user.
				return "INSERT OR REPLACE INTO `UserEntity` (`id`,`user`) VALUES (?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, UserEntity value) {
				stmt.bindLong(1, value.getId());
				final String _tmp = Converters.userToJson(value.getUser());
				// A null JSON from the converter is stored as SQL NULL. Readers then get that null
				// string back from getString and pass it to Converters.userFromJson.
				if (_tmp == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, _tmp);
				}
			}
		};
		this.__insertionAdapterOfChatEntity = new EntityInsertionAdapter<ChatEntity>(__db) {
			@Override
			public String createQuery() {
				return "INSERT OR REPLACE INTO `ChatEntity` (`id`,`updatedAt`,`chat`) VALUES (?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, ChatEntity value) {
				stmt.bindLong(1, value.getId());
				// updatedAt is a plain column, not only part of the JSON, so observeChats can sort
				// in SQL without parsing each chat.
				stmt.bindLong(2, value.getUpdatedAt());
				final String _tmp = Converters.chatToJson(value.getChat());
				if (_tmp == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, _tmp);
				}
			}
		};
		this.__insertionAdapterOfLotBetEntity = new EntityInsertionAdapter<LotBetEntity>(__db) {
			@Override
			public String createQuery() {
				return "INSERT OR REPLACE INTO `LotBetEntity` (`id`,`lotId`,`lotBet`) VALUES (?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, LotBetEntity value) {
				stmt.bindLong(1, value.getId());
				// lotId is a plain column so observeLotBets can pick one lot's bets with a WHERE
				// clause.
				stmt.bindLong(2, value.getLotId());
				final String _tmp = Converters.lotBetToJson(value.getLotBet());
				if (_tmp == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, _tmp);
				}
			}
		};
		this.__insertionAdapterOfLotEntity = new EntityInsertionAdapter<LotEntity>(__db) {
			@Override
			public String createQuery() {
				return "INSERT OR REPLACE INTO `LotEntity` (`id`,`lot`) VALUES (?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, LotEntity value) {
				stmt.bindLong(1, value.getId());
				final String _tmp = Converters.lotToJson(value.getLot());
				if (_tmp == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, _tmp);
				}
			}
		};
		this.__insertionAdapterOfNotificationEntity = new EntityInsertionAdapter<NotificationEntity>(__db) {
			@Override
			public String createQuery() {
				return "INSERT OR REPLACE INTO `NotificationEntity` (`id`,`notification`) VALUES (?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, NotificationEntity value) {
				stmt.bindLong(1, value.getId());
				final String _tmp = Converters.notificationToJson(value.getNotification());
				if (_tmp == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, _tmp);
				}
			}
		};
		this.__insertionAdapterOfReviewEntity = new EntityInsertionAdapter<ReviewEntity>(__db) {
			@Override
			public String createQuery() {
				return "INSERT OR REPLACE INTO `ReviewEntity` (`id`,`lotId`,`review`) VALUES (?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, ReviewEntity value) {
				stmt.bindLong(1, value.getId());
				// lotId lets observeReviewsByLot and removeById select a lot's reviews without
				// going through a set.
				stmt.bindLong(2, value.getLotId());
				final String _tmp = Converters.reviewToJson(value.getReview());
				if (_tmp == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, _tmp);
				}
			}
		};
		this.__insertionAdapterOfSetObjects = new EntityInsertionAdapter<SetObjects>(__db) {
			@Override
			public String createQuery() {
				// position is what set reads sort by: getObjectIds, observeLots,
				// observeLotEntities, observeNotifications and observeReviews all ORDER BY it.
				return "INSERT OR REPLACE INTO `SetObjects` (`position`,`setId`,`objectId`) VALUES (?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, SetObjects value) {
				// A null position lets AUTOINCREMENT put the row after every row of the set.
				if (value.getPosition() == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindLong(1, value.getPosition());
				}
				// A null setId is stored as NULL. No read here can select that row, because setId
				// = ? never matches when NULL is bound.
				if (value.getSetId() == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.getSetId());
				}
				// objectId is the id of a row in one of the model tables. The set does not record
				// which table; the query that reads the set decides through its join.
				stmt.bindLong(3, value.getObjectId());
			}
		};
		this.__preparedStmtOfDeleteChat = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				// Deletes the chat row only. Set entries naming the chat stay in SetObjects, but
				// observeChats stops listing it because its inner join finds no ChatEntity.
				return "DELETE FROM ChatEntity WHERE id = ?";
			}
		};
		this.__preparedStmtOfDeleteSetObjects = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				// Empties a whole set; the model rows that its entries pointed at are kept.
				return "DELETE FROM SetObjects WHERE setId = ?";
			}
		};
		this.__preparedStmtOfAddObjectToSet = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				// Position is omitted, so it gets the same handling as a null position and the
				// object goes last in its set.
				return "INSERT OR REPLACE INTO SetObjects (setId, objectId) VALUES (?, ?)";
			}
		};
		this.__preparedStmtOfRemoveObjectFromSet = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				// Removes one object from one set. If the same pair is listed more than once,
				// every copy is deleted.
				return "DELETE FROM SetObjects WHERE setId = ? AND objectId = ?";
			}
		};
		this.__preparedStmtOfDeleteReview = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				// Deletes by review id. Set entries naming the review remain, and observeReviews
				// skips them through its inner join.
				return "DELETE FROM ReviewEntity WHERE id = ?";
			}
		};
		this.__preparedStmtOfRemoveById = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				// Drops a lot's cached reviews before its fresh ones are stored.
				return "DELETE FROM ReviewEntity WHERE lotId = ?";
			}
		};
	}

	/**
	 * Inserts the whole set of users in one transaction. If any row throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls back the entire batch.
	 */
	@Override
	public void putUsers(final Set<UserEntity> users) {
		// Room's guard against running this blocking write inside a suspending transaction; it
		// throws instead of going on.
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			__insertionAdapterOfUserEntity.insert(users);
			// Reached only when every insert returned without throwing, which marks the
			// transaction for commit.
			__db.setTransactionSuccessful();
		} finally {
			// Commits or rolls back. After the outermost transaction ends, Room checks for changed
			// tables and refreshes observing LiveData.
			__db.endTransaction();
		}
	}

	/**
	 * Same pattern as putUsers, for chats. Passing no chats opens and commits an empty
	 * transaction.
	 */
	@Override
	public void insertChats(final ChatEntity... chatEntities) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			__insertionAdapterOfChatEntity.insert(chatEntities);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	/**
	 * Each bet replaces any stored row with the same key, whatever lot that row had.
	 */
	@Override
	public void insertLotBets(final LotBetEntity... lotBetEntities) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			__insertionAdapterOfLotBetEntity.insert(lotBetEntities);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void insertLots(final LotEntity... lotEntities) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			__insertionAdapterOfLotEntity.insert(lotEntities);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	/**
	 * Insert-or-replace like the other inserts; replacing comes only from the adapter's OR
	 * REPLACE, with no separate update path.
	 */
	@Override
	public void replaceNotification(final NotificationEntity... notificationEntities) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			__insertionAdapterOfNotificationEntity.insert(notificationEntities);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void insertReviews(final ReviewEntity... reviewEntities) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			__insertionAdapterOfReviewEntity.insert(reviewEntities);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	/**
	 * Rows with a null position are appended in argument order, so passing rows for a and then b
	 * lists a before b in the set.
	 */
	@Override
	public void insertSetObjects(final SetObjects... setObjects) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			__insertionAdapterOfSetObjects.insert(setObjects);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void insertUsers(final UserEntity... userEntities) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			__insertionAdapterOfUserEntity.insert(userEntities);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	/**
	 * List form of insertLots: one adapter, and one transaction per call.
	 */
	@Override
	public void putLots(final List<LotEntity> lotEntities) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			__insertionAdapterOfLotEntity.insert(lotEntities);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	/**
	 * List form of insertSetObjects; rows with null positions keep the list's order.
	 */
	@Override
	public void putSetObjects(final List<SetObjects> setObjects) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			__insertionAdapterOfSetObjects.insert(setObjects);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void deleteChat(final long id) {
		__db.assertNotSuspendingTransaction();
		// The statement is bound before the transaction opens. release in finally hands it back
		// even if the delete throws.
		final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChat.acquire();
		int _argIndex = 1;
		_stmt.bindLong(_argIndex, id);
		__db.beginTransaction();
		try {
			// The affected-row count is ignored, so deleting an absent id quietly does nothing.
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
			__preparedStmtOfDeleteChat.release(_stmt);
		}
	}

	/**
	 * A null setId deletes nothing, since setId = NULL matches no row.
	 */
	@Override
	public void deleteSetObjects(final String setId) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSetObjects.acquire();
		int _argIndex = 1;
		if (setId == null) {
			_stmt.bindNull(_argIndex);
		} else {
			_stmt.bindString(_argIndex, setId);
		}
		__db.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
			__preparedStmtOfDeleteSetObjects.release(_stmt);
		}
	}

	/**
	 * Appends one object to a set in its own transaction. executeInsert returns the new row id,
	 * which is not used.
	 */
	@Override
	public void addObjectToSet(final String setId, final long objectId) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfAddObjectToSet.acquire();
		int _argIndex = 1;
		if (setId == null) {
			_stmt.bindNull(_argIndex);
		} else {
			_stmt.bindString(_argIndex, setId);
		}
		// Slot 2 is objectId. For example, addObjectToSet("s", 42) runs the INSERT with 's' and
		// 42, and the row is placed after the existing rows of s.
		_argIndex = 2;
		_stmt.bindLong(_argIndex, objectId);
		__db.beginTransaction();
		try {
			_stmt.executeInsert();
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
			__preparedStmtOfAddObjectToSet.release(_stmt);
		}
	}

	@Override
	public void removeObjectFromSet(final String setId, final long objectId) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveObjectFromSet.acquire();
		int _argIndex = 1;
		if (setId == null) {
			_stmt.bindNull(_argIndex);
		} else {
			_stmt.bindString(_argIndex, setId);
		}
		_argIndex = 2;
		_stmt.bindLong(_argIndex, objectId);
		__db.beginTransaction();
		try {
			// Deletes every row matching both setId and objectId; a pair that is not listed
			// changes nothing.
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
			__preparedStmtOfRemoveObjectFromSet.release(_stmt);
		}
	}

	@Override
	public void deleteReview(final long id) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteReview.acquire();
		int _argIndex = 1;
		_stmt.bindLong(_argIndex, id);
		__db.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
			__preparedStmtOfDeleteReview.release(_stmt);
		}
	}

	/**
	 * The argument is matched against ReviewEntity.lotId, so removeById(5) deletes every review of
	 * lot 5 and leaves any set entries that named them.
	 */
	@Override
	public void removeById(final long id) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveById.acquire();
		int _argIndex = 1;
		_stmt.bindLong(_argIndex, id);
		__db.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
			__preparedStmtOfRemoveById.release(_stmt);
		}
	}

	/**
	 * Builds the IN list once, so the set ids are fixed for this LiveData's life. For example,
	 * ["a", "b"] gives "... WHERE setId IN (?,?)" with two bound args.
	 */
	@Override
	public LiveData<long[]> observeLotIds(final List<String> setIds) {
		StringBuilder _stringBuilder = StringUtil.newStringBuilder();
		_stringBuilder.append("SELECT objectId FROM SetObjects WHERE setId IN (");
		// An empty list yields IN (), which SQLite accepts and which matches nothing, so the
		// LiveData emits an empty array.
		final int _inputSize = setIds.size();
		StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
		_stringBuilder.append(")");
		final String _sql = _stringBuilder.toString();
		final int _argCount = 0 + _inputSize;
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
		int _argIndex = 1;
		for (String _item : setIds) {
			if (_item == null) {
				_statement.bindNull(_argIndex);
			} else {
				_statement.bindString(_argIndex, _item);
			}
			_argIndex++;
		}
		// Only SetObjects is watched. Any write to any set re-runs the query, not just writes to
		// the listed ids.
		return __db.getInvalidationTracker().createLiveData(new String[]{"SetObjects"}, false, new Callable<long[]>() {
			@Override
			public long[] call() throws Exception {
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					// The array is sized from getCount before the loop. The query has no ORDER BY,
					// so no order is set, and an object listed in two of the sets appears twice.
					final long[] _result = new long[_cursor.getCount()];
					int _index = 0;
					while (_cursor.moveToNext()) {
						_result[_index] = _cursor.getLong(0);
						_index++;
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			// The pooled query lives as long as the callable, because the LiveData may re-run it
			// any number of times; it is released only on finalize.
			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}

	/**
	 * Lists a set's chats newest first by updatedAt, not in the set's insertion order.
	 */
	@Override
	public LiveData<List<Chat>> observeChats(final String setId) {
		final String _sql = "SELECT ChatEntity.chat FROM ChatEntity INNER JOIN SetObjects ON SetObjects.objectId = ChatEntity.id WHERE SetObjects.setId = ? ORDER BY ChatEntity.updatedAt DESC";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		if (setId == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, setId);
		}
		// Both tables are watched: a chat update re-sorts the list, and a set change adds or
		// removes chats.
		return __db.getInvalidationTracker().createLiveData(new String[]{"ChatEntity", "SetObjects"}, false, new Callable<List<Chat>>() {
			@Override
			public List<Chat> call() throws Exception {
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					// Each row's JSON becomes one Chat. A set entry with no matching ChatEntity
					// has already been dropped by the inner join.
					final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final String _tmp = _cursor.getString(0);
						_result.add(Converters.chatFromJson(_tmp));
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}

	/**
	 * Keeps the set's insertion order by position, and drops entries whose LotEntity row is
	 * missing.
	 */
	@Override
	public LiveData<List<Lot>> observeLots(final String setId) {
		final String _sql = "SELECT LotEntity.lot FROM SetObjects INNER JOIN LotEntity ON LotEntity.id = SetObjects.objectId WHERE SetObjects.setId = ? ORDER BY SetObjects.position";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		if (setId == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, setId);
		}
		return __db.getInvalidationTracker().createLiveData(new String[]{"SetObjects", "LotEntity"}, false, new Callable<List<Lot>>() {
			@Override
			public List<Lot> call() throws Exception {
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					final List<Lot> _result = new ArrayList<Lot>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final String _tmp = _cursor.getString(0);
						_result.add(Converters.lotFromJson(_tmp));
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}

	/**
	 * Blocking lookup on the caller's thread; it returns null when no chat has the id.
	 */
	@Override
	public Chat getChat(final long id) {
		final String _sql = "SELECT chat FROM ChatEntity WHERE id = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, id);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final Chat _result;
			// Reads a single row; when moveToFirst is false there was no match, and the result is
			// null.
			if (_cursor.moveToFirst()) {
				final String _tmp = _cursor.getString(0);
				_result = Converters.chatFromJson(_tmp);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			// Unlike the LiveData queries, this statement is released right after its one run.
			_statement.release();
		}
	}

	/**
	 * Emits null while no chat has the id. It re-queries after each write to ChatEntity, including
	 * writes to other chats.
	 */
	@Override
	public LiveData<Chat> observeChat(final long id) {
		final String _sql = "SELECT chat FROM ChatEntity WHERE id = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, id);
		return __db.getInvalidationTracker().createLiveData(new String[]{"ChatEntity"}, false, new Callable<Chat>() {
			@Override
			public Chat call() throws Exception {
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					final Chat _result;
					if (_cursor.moveToFirst()) {
						final String _tmp = _cursor.getString(0);
						_result = Converters.chatFromJson(_tmp);
					} else {
						_result = null;
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}

	/**
	 * Same rows and order as observeLots, but each lot keeps its id alongside it.
	 */
	@Override
	public LiveData<List<LotEntity>> observeLotEntities(final String setId) {
		final String _sql = "SELECT LotEntity.* FROM SetObjects INNER JOIN LotEntity ON LotEntity.id = SetObjects.objectId WHERE SetObjects.setId = ? ORDER BY SetObjects.position";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		if (setId == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, setId);
		}
		return __db.getInvalidationTracker().createLiveData(new String[]{"SetObjects", "LotEntity"}, false, new Callable<List<LotEntity>>() {
			@Override
			public List<LotEntity> call() throws Exception {
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					// Columns are found by name because SELECT LotEntity.* gives no fixed index
					// here; a missing column throws.
					final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
					final int _cursorIndexOfLot = CursorUtil.getColumnIndexOrThrow(_cursor, "lot");
					final List<LotEntity> _result = new ArrayList<LotEntity>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final long _tmpId = _cursor.getLong(_cursorIndexOfId);
						final String _tmp = _cursor.getString(_cursorIndexOfLot);
						_result.add(new LotEntity(_tmpId, Converters.lotFromJson(_tmp)));
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}

	/**
	 * A set's notifications with their ids, in position order. Entries with no NotificationEntity
	 * row are dropped by the join.
	 */
	@Override
	public LiveData<List<NotificationEntity>> observeNotifications(final String setId) {
		final String _sql = "SELECT NotificationEntity.* FROM SetObjects INNER JOIN NotificationEntity ON NotificationEntity.id = SetObjects.objectId WHERE SetObjects.setId = ? ORDER BY SetObjects.position";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		if (setId == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, setId);
		}
		return __db.getInvalidationTracker().createLiveData(new String[]{"SetObjects", "NotificationEntity"}, false, new Callable<List<NotificationEntity>>() {
			@Override
			public List<NotificationEntity> call() throws Exception {
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
					final int _cursorIndexOfNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "notification");
					final List<NotificationEntity> _result = new ArrayList<NotificationEntity>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final long _tmpId = _cursor.getLong(_cursorIndexOfId);
						final String _tmp = _cursor.getString(_cursorIndexOfNotification);
						_result.add(new NotificationEntity(_tmpId, Converters.notificationFromJson(_tmp)));
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}

	/**
	 * Blocking read of one lot's JSON; it returns null when the id is absent.
	 */
	@Override
	public Lot getLot(final long id) {
		final String _sql = "SELECT lot FROM LotEntity WHERE id = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, id);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final Lot _result;
			if (_cursor.moveToFirst()) {
				final String _tmp = _cursor.getString(0);
				_result = Converters.lotFromJson(_tmp);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	/**
	 * A lot's bets, highest id first. Only LotBetEntity is watched, so a write of any lot's bet
	 * re-runs the query.
	 */
	@Override
	public LiveData<List<LotBetEntity>> observeLotBets(final long lotId) {
		final String _sql = "SELECT * FROM LotBetEntity WHERE lotId = ? ORDER BY id DESC";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, lotId);
		return __db.getInvalidationTracker().createLiveData(new String[]{"LotBetEntity"}, false, new Callable<List<LotBetEntity>>() {
			@Override
			public List<LotBetEntity> call() throws Exception {
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
					final int _cursorIndexOfLotId = CursorUtil.getColumnIndexOrThrow(_cursor, "lotId");
					final int _cursorIndexOfLotBet = CursorUtil.getColumnIndexOrThrow(_cursor, "lotBet");
					final List<LotBetEntity> _result = new ArrayList<LotBetEntity>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final long _tmpId = _cursor.getLong(_cursorIndexOfId);
						final long _tmpLotId = _cursor.getLong(_cursorIndexOfLotId);
						final String _tmp = _cursor.getString(_cursorIndexOfLotBet);
						final LotBet _tmpLotBet = Converters.lotBetFromJson(_tmp);
						_result.add(new LotBetEntity(_tmpId, _tmpLotId, _tmpLotBet));
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}

	/**
	 * A set's reviews in position order. It refreshes when either the set or ReviewEntity changes,
	 * and skips entries whose review is gone.
	 */
	@Override
	public LiveData<List<Review>> observeReviews(final String setId) {
		final String _sql = "SELECT ReviewEntity.review FROM SetObjects INNER JOIN ReviewEntity ON ReviewEntity.id = SetObjects.objectId WHERE SetObjects.setId = ? ORDER BY SetObjects.position";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		if (setId == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, setId);
		}
		return __db.getInvalidationTracker().createLiveData(new String[]{"SetObjects", "ReviewEntity"}, false, new Callable<List<Review>>() {
			@Override
			public List<Review> call() throws Exception {
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					final List<Review> _result = new ArrayList<Review>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final String _tmp = _cursor.getString(0);
						_result.add(Converters.reviewFromJson(_tmp));
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}

	/**
	 * Like getLot, but it returns the whole entity, so the caller gets the id back together with
	 * the parsed lot.
	 */
	@Override
	public LotEntity getLotEntity(final long id) {
		final String _sql = "SELECT * FROM LotEntity WHERE id = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, id);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfLot = CursorUtil.getColumnIndexOrThrow(_cursor, "lot");
			final LotEntity _result;
			if (_cursor.moveToFirst()) {
				final long _tmpId = _cursor.getLong(_cursorIndexOfId);
				final String _tmp = _cursor.getString(_cursorIndexOfLot);
				_result = new LotEntity(_tmpId, Converters.lotFromJson(_tmp));
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	/**
	 * Blocking read of a set's ids in position order. For example, addObjectToSet(s, 3) followed
	 * by addObjectToSet(s, 1) gives [3, 1].
	 */
	@Override
	public List<Long> getObjectIds(final String setId) {
		final String _sql = "SELECT objectId FROM SetObjects WHERE setId = ? ORDER BY position";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		if (setId == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, setId);
		}
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final Long _item;
				// NULL cells come back as null elements rather than 0.
				if (_cursor.isNull(0)) {
					_item = null;
				} else {
					_item = _cursor.getLong(0);
				}
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	/**
	 * Reads reviews by lotId directly, in ascending id order, with no set involved. This is the
	 * view that removeById clears.
	 */
	@Override
	public LiveData<List<Review>> observeReviewsByLot(final long lotId) {
		final String _sql = "SELECT review FROM ReviewEntity WHERE lotId = ? ORDER BY id";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, lotId);
		return __db.getInvalidationTracker().createLiveData(new String[]{"ReviewEntity"}, false, new Callable<List<Review>>() {
			@Override
			public List<Review> call() throws Exception {
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					final List<Review> _result = new ArrayList<Review>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final String _tmp = _cursor.getString(0);
						_result.add(Converters.reviewFromJson(_tmp));
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}

	/**
	 * Emits null until the lot is stored, then re-queries on every LotEntity write.
	 */
	@Override
	public LiveData<Lot> observeLot(final long id) {
		final String _sql = "SELECT lot FROM LotEntity WHERE id = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, id);
		return __db.getInvalidationTracker().createLiveData(new String[]{"LotEntity"}, false, new Callable<Lot>() {
			@Override
			public Lot call() throws Exception {
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					final Lot _result;
					if (_cursor.moveToFirst()) {
						final String _tmp = _cursor.getString(0);
						_result = Converters.lotFromJson(_tmp);
					} else {
						_result = null;
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}

	/**
	 * Blocking read of one user; it returns null when no row has the id.
	 */
	@Override
	public User getUser(final long id) {
		final String _sql = "SELECT user FROM UserEntity WHERE id = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, id);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final User _result;
			if (_cursor.moveToFirst()) {
				final String _tmp = _cursor.getString(0);
				_result = Converters.userFromJson(_tmp);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	/**
	 * Watches only UserEntity; it emits null until the user is stored and re-queries on each user
	 * write.
	 */
	@Override
	public LiveData<User> observeUser(final long id) {
		final String _sql = "SELECT user FROM UserEntity WHERE id = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, id);
		return __db.getInvalidationTracker().createLiveData(new String[]{"UserEntity"}, false, new Callable<User>() {
			@Override
			public User call() throws Exception {
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					final User _result;
					if (_cursor.moveToFirst()) {
						final String _tmp = _cursor.getString(0);
						_result = Converters.userFromJson(_tmp);
					} else {
						_result = null;
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}
}
