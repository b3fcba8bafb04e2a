package by.dramebex.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.models.Lot;
import by.dramebex.network.request.CreateLotRequest;
import bz.cyleria.sociallogin.LoginResult;
import bz.cyleria.sociallogin.SocialLogin;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ApiServer;

/** Pushes from FCM data messages become notifications by type. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    private static ApiServer server;
    private static int identities;

    private final Repository repository = Repository.INSTANCE;
    private final Settings settings = SharedPrefsKt.getSettings();

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("api.base.url") == null) {
            server = ApiServer.start(0);
            System.setProperty("api.base.url", server.baseUrl());
        }
    }

    @Before
    public void waitForStart() throws Exception {
        for (int i = 0; i < 200 && settings.getDeviceId() == null; i++) Thread.sleep(50);
    }

    @After
    public void releasePicasso() throws Exception {
        java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    private static <T> T run(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    private long login() throws Exception {
        LoginResult result = new LoginResult(true, SocialLogin.LoginType.GOOGLE, "push-" + (++identities) + "-" + System.nanoTime(),
                "token", null, null, null, "user@example.com", null);
        run((scope, c) -> repository.loginWithSocial(result, null).join(c));
        shadowOf(Looper.getMainLooper()).idle();
        return settings.getUserId();
    }

    private Lot createLot() throws Exception {
        CreateLotRequest request = new CreateLotRequest(null, "A chair", 0, true, 1, Collections.emptyList(), null, null, 24, false,
                null, 0, "auction", null);
        return run((scope, c) -> repository.createLot(request, c));
    }

    /** Waits for the notification with this id whose text is the given one. */
    private static Notification awaitNotification(int id, String text) throws Exception {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = shadowOf(manager).getNotification(id);
            if (n != null && text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
            Thread.sleep(20);
        }
        throw new AssertionError("no notification " + id + " saying " + text);
    }

    private static Intent lastIntentOf(Notification n) {
        List<Intent> intents = shadowOf(n.contentIntent).getSavedIntents() != null
                ? java.util.Arrays.asList(shadowOf(n.contentIntent).getSavedIntents())
                : Collections.singletonList(shadowOf(n.contentIntent).getSavedIntent());
        return intents.get(intents.size() - 1);
    }

    @Test
    public void fcmLotPushIsShownOnTheLotChannelAndOpensTheLot() throws Exception {
        login();
        Lot lot = createLot();
        Bundle data = new Bundle();
        data.putString("type", "LOT_INFO");
        data.putString("title", "A chair");
        data.putString("message", "Your lot is live");
        data.putString("created_at", String.valueOf(System.currentTimeMillis()));
        data.putString("data", "{\"lot_id\":" + lot.getId() + "}");
        Robolectric.setupService(FCMMessagingService.class).onMessageReceived(new RemoteMessage(data));

        Notification n = awaitNotification((int) lot.getId(), "Your lot is live");
        assertEquals(NotificationChannels.INSTANCE.getLotChannel().getId(), n.getChannelId());
        Intent opens = lastIntentOf(n);
        assertEquals(LotDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(lot.getId(), opens.getLongExtra("lotId", 0));
    }

    @Test
    public void pushWithoutMessageIsNotShown() throws Exception {
        Bundle data = new Bundle();
        data.putString("type", "KARMA_MOVEMENT");
        data.putString("created_at", String.valueOf(System.currentTimeMillis()));
        Robolectric.setupService(FCMMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNull(shadowOf(manager).getNotification(1));
    }
}
