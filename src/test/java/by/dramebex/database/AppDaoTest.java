/*
 * Tests AppDao against an in-memory Room database created for each test instance and closed after
 * each test. It checks that feed sets keep their insertion order, that LiveData follows writes,
 * that each set holds an object once and stays apart from other sets, and that
 * DatabaseTransactions.withAppDatabase rolls back a failing transactional block. Queries run on
 * the calling thread, so LiveData results are ready once the main looper is idled. Lots are made
 * from JSON through Converters, as the app parses them.
 */
package by.dramebex.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import by.dramebex.database.entity.LotEntityKt;
import by.dramebex.database.entity.SetObjects;
import by.dramebex.models.Lot;
import bz.cyleria.libs.AppHolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDaoTest {

	/**
	 * JUnit makes a new instance per test, so each test starts from an empty database; the direct
	 * executor runs queries on the calling thread.
	 */
	private final AppDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
			.allowMainThreadQueries()
			.setQueryExecutor(Runnable::run)
			.build();
	private final AppDao dao = db.dao();

	@After
	public void close() {
		db.close();
	}

	private static Lot lot(long id) {
		// A minimal lot: for example lot(3) has id 3, description "lot 3", no media and user id 1.
		return Converters.lotFromJson("{\"id\":" + id + ",\"description\":\"lot " + id + "\",\"media\":[],\"user\":{\"id\":1}}");
	}

	private static <T> T current(LiveData<T> data) {
		// Idling lets pending LiveData dispatches run, so getValue returns the result of the
		// latest write.
		shadowOf(Looper.getMainLooper()).idle();
		return data.getValue();
	}

	private static List<Long> ids(List<Lot> lots) {
		return lots.stream().map(Lot::getId).collect(Collectors.toList());
	}

	@Test
	public void feedPagesReadInServerOrderAndLiveDataFollowsWrites() {
		LiveData<List<Lot>> feed = dao.observeLots("FEED_CATEGORY_1");
		// Room's LiveData only queries while it has an active observer, so an empty one is
		// attached.
		feed.observeForever(lots -> { });
		dao.putLots(Arrays.asList(LotEntityKt.toEntity(lot(3)), LotEntityKt.toEntity(lot(1)), LotEntityKt.toEntity(lot(2))));
		dao.putSetObjects(Arrays.asList(SetObjects.create("FEED_CATEGORY_1", 3), SetObjects.create("FEED_CATEGORY_1", 1), SetObjects.create("FEED_CATEGORY_1", 2)));
		// The lots were set in the order 3, 1, 2, and the feed reads them back in that order
		// rather than by id.
		assertEquals(Arrays.asList(3L, 1L, 2L), ids(current(feed)));

		dao.insertLots(LotEntityKt.toEntity(lot(0)));
		// A later set entry is appended after the existing ones.
		dao.putSetObjects(Collections.singletonList(SetObjects.create("FEED_CATEGORY_1", 0)));
		assertEquals(Arrays.asList(3L, 1L, 2L, 0L), ids(current(feed)));
		// The row read back carries the lot's own fields, not just its id.
		assertEquals("lot 0", current(feed).get(3).getDescription());

		dao.deleteSetObjects("FEED_CATEGORY_1");
		// Emptying the set empties the feed.
		assertTrue(current(feed).isEmpty());
	}

	@Test
	public void setHoldsEachObjectOnceAndSetsStaySeparate() {
		dao.addObjectToSet("SHORT_ANSWERS_DEFAULT", 5);
		// Adding the same id twice to one set keeps a single row.
		dao.addObjectToSet("SHORT_ANSWERS_DEFAULT", 5);
		dao.insertSetObjects(SetObjects.create("SHORT_ANSWERS_DEFAULT", 5), SetObjects.create("SHORT_ANSWERS_9", 7));
		dao.insertSetObjects(SetObjects.create("PROMO_LOT_SEEN", 8));
		// The insert of 5 again and the entries of other sets leave this set with just 5.
		assertEquals(Collections.singletonList(5L), dao.getObjectIds("SHORT_ANSWERS_DEFAULT"));

		// Observing two set names gives their union, 5 and 7, while 8 from PROMO_LOT_SEEN stays
		// out.
		LiveData<long[]> ids = dao.observeLotIds(Arrays.asList("SHORT_ANSWERS_9", "SHORT_ANSWERS_DEFAULT"));
		ids.observeForever(value -> { });
		long[] found = current(ids);
		// Sorted because the order across sets is not asserted.
		Arrays.sort(found);
		assertArrayEquals(new long[]{5, 7}, found);
	}

	/**
	 * Wraps the suspend call for Java with runBlocking; the block ignores the continuation it is
	 * given.
	 */
	private static <T> T withAppDatabase(boolean inTransaction, kotlin.jvm.functions.Function1<AppDao, T> block) throws InterruptedException {
		return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
				DatabaseTransactions.withAppDatabase(inTransaction, (appDao, c) -> block.invoke(appDao), cont));
	}

	@Test
	public void withAppDatabaseRollsBackTheWholeBlockOnError() throws InterruptedException {
		// The application is set on AppHolder before the first withAppDatabase call; the db field
		// above is not passed to these calls.
		AppHolder.INSTANCE.setApplication(RuntimeEnvironment.getApplication());
		withAppDatabase(false, appDao -> {
			appDao.insertLots(LotEntityKt.toEntity(lot(4)));
			return null;
		});
		try {
			withAppDatabase(true, appDao -> {
				appDao.insertLots(LotEntityKt.toEntity(lot(5)));
				// The insert of lot 5 and the throw run in one transaction.
				throw new IllegalStateException("page failed");
			});
		} catch (IllegalStateException expected) {
		}
		// Lot 4 was written outside the failed transaction and is still there.
		assertEquals("lot 4", withAppDatabase(false, appDao -> appDao.getLot(4)).getDescription());
		// Lot 5 is gone, so the insert was rolled back together with the failing block.
		assertNull(withAppDatabase(false, appDao -> appDao.getLotEntity(5)));
	}
}
