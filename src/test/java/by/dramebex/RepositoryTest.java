package by.dramebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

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
import bz.cyleria.sociallogin.LoginResult;
import bz.cyleria.sociallogin.SocialLogin;

import com.google.firebase.messaging.FirebaseMessaging;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.channels.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stub.server.ApiServer;

/** The data layer against the server stand-in and the Firestore stand-in it writes to. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    private static ApiServer server;
    private static int identities;

    private final Repository repository = Repository.INSTANCE;
    private final Settings settings = SharedPrefsKt.getSettings();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("api.base.url", server.baseUrl());
        }
    }

    /** Waits for the cache clearing of a fresh install, which ends by storing the device id. */
    @Before
    public void waitForStart() throws Exception {
        for (int i = 0; i < 200 && settings.getDeviceId() == null; i++) Thread.sleep(50);
    }

    /** App.onCreate sets the Picasso singleton, which may be set once per process. */
    @After
    public void releasePicasso() throws Exception {
        java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    private static <T> T run(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    /** Signs a new user in through Google and returns its id. */
    private long login() throws Exception {
        LoginResult result = new LoginResult(true, SocialLogin.LoginType.GOOGLE, "google-" + (++identities) + "-" + System.nanoTime(),
                "token", null, null, null, "user@example.com", null);
        run((scope, c) -> repository.loginWithSocial(result, null).join(c));
        return settings.getUserId();
    }

    private Lot createLot(List<ImageData> media) throws Exception {
        CreateLotRequest request = new CreateLotRequest(null, "A chair", 0, true, 1, media, null, null, 24, false,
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
        for (int i = 0; i < 25; i++) createLot(Collections.emptyList());
        FeedPage page = new FeedPage("1", new GroupViewHolder.GroupItem("Active", new DefaultColorPair(), 0, true),
                new ProgressViewHolder.State(null, false, 0, false, s -> Unit.INSTANCE), null, null, null, true);
        run((scope, c) -> repository.loadMyLotsCounts(Services.FeedType.create, Collections.singletonList(page), null, c));
        List<Long> first = run((scope, c) -> DatabaseTransactions.withAppDatabase(false, (dao, c2) -> dao.getObjectIds("FEED_MY_1"), c));
        assertEquals(20, first.size());
        long last = Collections.min(first);
        Lot[] next = run((scope, c) -> repository.loadMyLots(Services.FeedType.create, page, last, c));
        assertEquals(5, next.length);
        List<Long> all = run((scope, c) -> DatabaseTransactions.withAppDatabase(false, (dao, c2) -> dao.getObjectIds("FEED_MY_1"), c));
        assertEquals(25, all.size());
    }

    @Test
    public void lotCreatedWithPhotoShowsInTheFeed() throws Exception {
        login();
        String photo = Base64.getEncoder().encodeToString(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        Lot lot = createLot(Collections.singletonList(new ImageData(photo, "jpg", null, "image")));
        HttpURLConnection image = (HttpURLConnection) new URL(lot.getMedia()[0].getUrl()).openConnection();
        assertEquals(200, image.getResponseCode());
        login();
        Lot[] feed = Services.INSTANCE.getMainService().getLotFeed(0, 0, null).execute().body();
        assertTrue(Arrays.stream(feed).anyMatch(l -> l.getId() == lot.getId()));
    }

    @Test
    public void secondUsersBetShowsOnTheOwnersLot() throws Exception {
        login();
        String owner = settings.getAccessToken();
        Lot lot = createLot(Collections.emptyList());
        long bettor = login();
        run((scope, c) -> repository.makeBet(lot.getId(), 1, c));
        settings.setAccessToken(owner);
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
        long chatId = Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(lot.getId())).execute().body().getChatId();
        Channel<ChatMessageBatch> listener = Realtime.INSTANCE.observeMessages(chatId);
        settings.setAccessToken(winner);
        run((scope, c) -> repository.sendMessage(chatId, "Hello", c));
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
        // The worker waits for a validated network.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // With synchronous executors WorkManager uses its database on the calling thread, which
        // must not be the main one.
        Thread worker = new Thread(() -> {
            WorkManager.initialize(RuntimeEnvironment.getApplication(),
                    new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build());
            LotLikeWork.Companion.enqueue(lot.getId(), true);
        });
        worker.start();
        worker.join();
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
        settings.setAccessToken("expired");
        User user = run((scope, c) -> repository.loadUser(id, c));
        assertEquals(id, user.getId());
        assertNotEquals("expired", settings.getAccessToken());
    }

    @Test
    public void serverErrorBodyBecomesServerException() throws Exception {
        login();
        try {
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
