/*
 * Abstract Room data access surface for lots, bets, chats, users, reviews, notifications and named
 * sets of object ids. Methods returning LiveData are observed, and Room refreshes them when their
 * tables change; the rest run at once on the calling thread.
 */
package by.dramebex.database;

import androidx.lifecycle.LiveData;

import by.dramebex.database.entity.ChatEntity;
import by.dramebex.database.entity.LotBetEntity;
import by.dramebex.database.entity.LotEntity;
import by.dramebex.database.entity.NotificationEntity;
import by.dramebex.database.entity.ReviewEntity;
import by.dramebex.database.entity.SetObjects;
import by.dramebex.database.entity.UserEntity;
import by.dramebex.models.Chat;
import by.dramebex.models.Lot;
import by.dramebex.models.Review;
import by.dramebex.models.User;

import java.util.List;
import java.util.Set;

/**
 * Room implements this as AppDao_Impl, and AppDatabase_Impl.dao creates one per database.
 */
public abstract class AppDao {
	/**
	 * Takes several set ids in one call and returns primitive ids, unlike getObjectIds, which
	 * boxes them in a List.
	 */
	public abstract LiveData<long[]> observeLotIds(List<String> setIds);
	
	public abstract void deleteChat(long id);
	
	public abstract void deleteSetObjects(String setId);
	
	public abstract void addObjectToSet(String setId, long objectId);
	
	public abstract void removeObjectFromSet(String setId, long objectId);
	
	public abstract void deleteReview(long id);
	
	public abstract void putUsers(Set<UserEntity> users);
	
	/**
	 * The varargs inserts accept any count of entities, including none; the put methods take a Set
	 * or List instead.
	 */
	public abstract void insertChats(ChatEntity... chatEntities);
	
	public abstract void insertLotBets(LotBetEntity... lotBetEntities);
	
	public abstract void insertLots(LotEntity... lotEntities);
	
	public abstract void replaceNotification(NotificationEntity... notificationEntities);
	
	public abstract void insertReviews(ReviewEntity... reviewEntities);
	
	public abstract void insertSetObjects(SetObjects... setObjects);
	
	public abstract void insertUsers(UserEntity... userEntities);
	
	public abstract LiveData<List<Chat>> observeChats(String setId);
	
	public abstract void removeById(long id);
	
	public abstract void putLots(List<LotEntity> lotEntities);
	
	public abstract LiveData<List<Lot>> observeLots(String setId);
	
	/**
	 * Non-LiveData reads query synchronously, and DatabaseFactory does not allow main thread
	 * queries, so Room rejects such calls on the main thread.
	 */
	public abstract Chat getChat(long id);
	
	public abstract void putSetObjects(List<SetObjects> setObjects);
	
	public abstract LiveData<Chat> observeChat(long id);
	
	public abstract LiveData<List<LotEntity>> observeLotEntities(String setId);
	
	public abstract LiveData<List<NotificationEntity>> observeNotifications(String setId);
	
	/**
	 * getLot and getLotEntity differ in return type: a Lot model versus its stored LotEntity row.
	 */
	public abstract Lot getLot(long id);
	
	public abstract LiveData<List<LotBetEntity>> observeLotBets(long lotId);
	
	public abstract LiveData<List<Review>> observeReviews(String setId);
	
	public abstract LotEntity getLotEntity(long id);
	
	public abstract List<Long> getObjectIds(String setId);
	
	public abstract LiveData<List<Review>> observeReviewsByLot(long lotId);
	
	public abstract LiveData<Lot> observeLot(long id);
	
	public abstract User getUser(long id);
	
	public abstract LiveData<User> observeUser(long id);
}
