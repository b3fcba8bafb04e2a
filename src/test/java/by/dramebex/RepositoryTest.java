/*
 * Exercises Repository end to end against the server its requests reach: sign-in, lot creation,
 * paging the user's own lots into the app database, bets, chat, a WorkManager like, token refresh
 * and error mapping. Each test waits for JobTests.awaitStart and then signs in through
 * JobTests.login. The two-user tests rely on each login acting as a new user whose tokens replace
 * those in Settings. A user is switched back by writing a saved access token into Settings.
 * Suspend calls are driven through JobTests.run, which hands each lambda a scope and a
 * continuation.
 */
package by.dramebex;

import static by.dramebex.JobTests.login;
import static by.dramebex.JobTests.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import by.dramebex.database.DatabaseTransactions;
import by.dramebex.feed.my.FeedPage;
import by.dramebex.models.ChatMessage;
import by.dramebex.models.ImageData;
import by.dramebex.models.Lot;
import by.dramebex.models.User;
import by.dramebex.network.ServerException;
import by.dramebex.network.Services;
import by.dramebex.network.request.CreateLotRequest;
import by.dramebex.network.request.LotConfirmRequest;
import by.dramebex.network.work.LotLikeWork;
import by.dramebex.notifications.messages.chat.ChatMessageBatch;
import by.dramebex.realtime.Realtime;
import by.dramebex.ui.DefaultColorPair;
import by.dramebex.ui.GroupViewHolder;
import by.dramebex.ui.progress.ProgressViewHolder;

import com.google.firebase.messaging.FirebaseMessaging;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.channels.Channel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data layer against the server stand-in and the Firestore stand-in it writes to. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    private final Repository repository = Repository.INSTANCE;
    /**
     * The same Settings the requests read their tokens from, so writing a token here changes which
     * user the next call acts as.
     */
    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void waitForStart() throws Exception {
        JobTests.awaitStart();
    }

    /**
     * Builds a request with fixed values in which only the media list varies, and returns the lot
     * as the server created it.
     */
    private Lot createLot(List<ImageData> media) throws Exception {
        CreateLotRequest request = new CreateLotRequest(null, "A chair", 0, true, 1, media, 53.9, 27.56, 24, false,
                null, 0, "auction", null);
        return run((scope, c) -> repository.createLot(request, c));
    }

    @Test
    public void socialLoginStoresTokensAndProfile() throws Exception {
        long id = login();
        assertTrue(id > 0);
        assertNotNull(settings.getAccessToken());
        assertNotNull(settings.getRefreshToken());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains(repository.getUserKeyOf(id)));
    }

    @Test
    public void myLotsPageLoadsAndPages() throws Exception {
        login();
        // Twenty-five lots make one full page of 20 plus a second page of 5.
        for (int i = 0; i < 25; i++) createLot(Collections.emptyList());
        // Page id "1" is the page whose ids the test reads back from the set named FEED_MY_1.
        FeedPage page = new FeedPage("1", new GroupViewHolder.GroupItem("Active", new DefaultColorPair(), 0, true),
                new ProgressViewHolder.State(null, false, 0, false, s -> Unit.INSTANCE), null, null, null, true);
        run((scope, c) -> repository.loadMyLotsCounts(Services.FeedType.create, Collections.singletonList(page), null, c));
        // After the counts load, the set holds only the first page, 20 ids.
        List<Long> first = run((scope, c) -> DatabaseTransactions.withAppDatabase(false, (dao, c2) -> dao.getObjectIds("FEED_MY_1"), c));
        assertEquals(20, first.size());
        // The smallest id of the first page is the cursor for the next one; with 25 lots, the 5
        // older ones come back.
        long last = Collections.min(first);
        Lot[] next = run((scope, c) -> repository.loadMyLots(Services.FeedType.create, page, last, c));
        assertEquals(5, next.length);
        // The set now holds 25 ids, so the second page was added to the first rather than
        // replacing it.
        List<Long> all = run((scope, c) -> DatabaseTransactions.withAppDatabase(false, (dao, c2) -> dao.getObjectIds("FEED_MY_1"), c));
        assertEquals(25, all.size());
    }

    @Test
    public void lotCreatedWithPhotoShowsInTheFeed() throws Exception {
        login();
        // A few bytes, base64-encoded, are sent as the photo payload with type jpg.
        String photo = Base64.getEncoder().encodeToString(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        Lot lot = createLot(Collections.singletonList(new ImageData(photo, "jpg", null, "image")));
        // The media URL the server returned must answer 200, so the upload was stored and is
        // served.
        HttpURLConnection image = (HttpURLConnection) new URL(lot.getMedia()[0].getUrl()).openConnection();
        assertEquals(200, image.getResponseCode());
        // Reads the feed as a freshly signed-in user, calling the service directly rather than
        // through Repository.
        login();
        Lot[] feed = Services.INSTANCE.getMainService().getLotFeed(0, 0, null).execute().body();
        assertTrue(Arrays.stream(feed).anyMatch(l -> l.getId() == lot.getId()));
    }

    @Test
    public void secondUsersBetShowsOnTheOwnersLot() throws Exception {
        login();
        // The owner's token is kept so the test can act as the owner again after the second user
        // bets.
        String owner = settings.getAccessToken();
        Lot lot = createLot(Collections.emptyList());
        long bettor = login();
        run((scope, c) -> repository.makeBet(lot.getId(), 1, c));
        settings.setAccessToken(owner);
        // loadLot stores the lot, so reading it back from the database shows what the owner now
        // sees.
        run((scope, c) -> repository.loadLot(lot.getId(), c));
        Lot stored = run((scope, c) -> DatabaseTransactions.withAppDatabase(false, (dao, c2) -> dao.getLot(lot.getId()), c));
        assertEquals(bettor, stored.getLastBet().getUser().getId());
    }

    @Test
    public void chatMessageReachesTheOtherUsersListener() throws Exception {
        login();
        String owner = settings.getAccessToken();
        Lot lot = createLot(Collections.emptyList());
        login();
        String winner = settings.getAccessToken();
        run((scope, c) -> repository.makeBet(lot.getId(), 1, c));
        settings.setAccessToken(owner);
        // Triggering the lot as its owner creates the chat between owner and bettor and returns
        // its id.
        long chatId = Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(lot.getId())).execute().body().getChatId();
        // The listener is opened while the owner is signed in, before the winner sends, so the
        // message arrives after it exists.
        Channel<ChatMessageBatch> listener = Realtime.INSTANCE.observeMessages(chatId);
        settings.setAccessToken(winner);
        run((scope, c) -> repository.sendMessage(chatId, "Hello", c));
        // Polls up to 100 times with 20 ms pauses, about 2 s. Idling the main looper runs posted
        // callbacks, and poll returns null while nothing is queued.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ChatMessageBatch batch = listener.poll();
            if (batch != null && batch.getMessages().stream().map(ChatMessage::getData).anyMatch("Hello"::equals)) return;
            Thread.sleep(20);
        }
        fail("the message did not reach the listener");
    }

    @Test
    public void likeQueuedByWorkerReachesTheServer() throws Exception {
        login();
        Lot lot = createLot(Collections.emptyList());
        // WorkManager is started before enqueueing so the queued like has a worker to run it.
        JobTests.startWorkManager();
        LotLikeWork.Companion.enqueue(lot.getId(), true);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Services.INSTANCE.getMainService().getLot(lot.getId()).execute().body().getLiked()) return;
            Thread.sleep(20);
        }
        fail("the like did not reach the server");
    }

    @Test
    public void expiredAccessTokenIsRefreshedOn401() throws Exception {
        long id = login();
        // An invalid access token forces a 401, and loadUser must still succeed by refreshing with
        // the stored refresh token.
        settings.setAccessToken("expired");
        User user = run((scope, c) -> repository.loadUser(id, c));
        assertEquals(id, user.getId());
        assertNotEquals("expired", settings.getAccessToken());
    }

    @Test
    public void serverErrorBodyBecomesServerException() throws Exception {
        login();
        try {
            // Lot id -1 does not exist, so the server's 404 error body should surface as a
            // ServerException carrying its message and status.
            run((scope, c) -> repository.makeBet(-1, 1, c));
            fail();
        } catch (ServerException e) {
            assertEquals("Lot not found", e.getMessage());
            assertEquals(404, e.getErrorResponse().getStatus());
        }
    }

    @Test
    public void unauthorizedRefreshLogsOut() throws Exception {
        long id = login();
        // With both tokens invalid the refresh also fails, which must throw and clear the stored
        // sign-in.
        settings.setAccessToken("expired");
        settings.setRefreshToken("unknown");
        try {
            run((scope, c) -> repository.loadUser(id, c));
            fail();
        } catch (ServerException expected) {
        }
        assertNull(settings.getAccessToken());
        assertNull(settings.getUserProfile());
    }
}
