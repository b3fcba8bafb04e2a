/*
 * Feeds FCM data messages straight into FCMMessagingService.onMessageReceived and reads what was
 * posted from the NotificationManager shadow. One test sends a LOT_INFO push for a lot created on
 * the server and expects a notification, keyed by the lot id, on the lot channel that opens that
 * lot. The other sends a KARMA_MOVEMENT push with no message and expects nothing. Both tests wait
 * on JobTests.awaitStart.
 */
package by.dramebex.fcm;

import static by.dramebex.JobTests.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.models.Lot;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes from FCM data messages become notifications by type. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    private final Repository repository = Repository.INSTANCE;
    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void waitForStart() throws Exception {
        JobTests.awaitStart();
    }

    /** Waits for the notification with this id whose text is the given one. */
    private static Notification awaitNotification(int id, String text) throws Exception {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Up to 200 rounds of 20 ms, about 4 s, idling the main looper each time so posted work
        // runs.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = shadowOf(manager).getNotification(id);
            // The text must match as well, so another notification under the same id does not
            // count.
            if (n != null && text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
            Thread.sleep(20);
        }
        // Throwing AssertionError makes a timeout fail the test.
        throw new AssertionError("no notification " + id + " saying " + text);
    }

    private static Intent lastIntentOf(Notification n) {
        // A content intent built from several intents keeps an array, and one built from a single
        // intent keeps just that intent; both cases are read.
        List<Intent> intents = shadowOf(n.contentIntent).getSavedIntents() != null
                ? java.util.Arrays.asList(shadowOf(n.contentIntent).getSavedIntents())
                : Collections.singletonList(shadowOf(n.contentIntent).getSavedIntent());
        // The last intent is the one on top, which the tap shows.
        return intents.get(intents.size() - 1);
    }

    @Test
    public void fcmLotPushIsShownOnTheLotChannelAndOpensTheLot() throws Exception {
        login();
        Lot lot = JobTests.createLot("A chair", 53.9, 27.56);
        Bundle data = new Bundle();
        data.putString("type", "LOT_INFO");
        data.putString("title", "A chair");
        data.putString("message", "Your lot is live");
        // created_at is the current time in milliseconds, as a string.
        data.putString("created_at", String.valueOf(System.currentTimeMillis()));
        // The lot id travels inside the JSON "data" field.
        data.putString("data", "{\"lot_id\":" + lot.getId() + "}");
        Robolectric.setupService(FCMMessagingService.class).onMessageReceived(new RemoteMessage(data));

        // The notification id is the lot id cast to int.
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
        // Absence cannot be polled for, so the test waits a fixed time and then idles once.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Id 1 is where PushTypesJobTest expects a KARMA_MOVEMENT push that has a message.
        assertNull(shadowOf(manager).getNotification(1));
    }
}
