/*
 * Checks, for each push type, the notification it produces: its id, text, channel and the stack of
 * activities a tap starts. Lot, user, review, karma and requirement pushes come through
 * FCMMessagingService. Chat pushes also come from the last_push the server writes when the other
 * user posts a message. The lastPushId in Settings and an increasing created_at keep every push
 * newer than the one before. await waits with JobTests.idleUntil for the expected text under the
 * expected id, checks the channel, and returns the saved intents with the bottom of the stack
 * first.
 */
package by.dramebex.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import by.dramebex.JobTests;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.MainActivity;
import by.dramebex.activity.NavigatePointActivity;
import by.dramebex.database.AppDatabase;
import by.dramebex.lot.addition.LotAdditionFragment;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.models.Lot;
import by.dramebex.network.Services;
import by.dramebex.network.request.AddMessageRequest;
import by.dramebex.network.request.LikeRequest;
import by.dramebex.notifications.messages.chat.ChatArgs;
import by.dramebex.notifications.messages.chat.ChatMessagesFragment;
import by.dramebex.profile.AnotherProfileActivity;
import by.dramebex.reviews.list.ReviewsFragment;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each push type PushHandler handles, from FCM and from Firestore's last_push, as the notification it shows. */
@RunWith(RobolectricTestRunner.class)
public class PushTypesJobTest {

    /**
     * Eleven lot types, each expected to produce the same notification shape and to open the lot.
     */
    private static final String[] LOT_TYPES = {"LOT_INFO", "LOT_WINNER_TRIGGER", "LOT_PROMO_NOTIFICATION", "LOT_BLOCKED",
            "LOT_CHANGE_WINNER", "LOT_BET_INTERRUPTED", "LOT_RESTORE", "LOT_OWNER_TRIGGER", "LOT_FINISH_NO_MONEY",
            "LOT_FIRST_BET", "LOT_FINISH"};

    private final Settings settings = SharedPrefsKt.getSettings();
    private final NotificationChannels channels = NotificationChannels.INSTANCE;
    /**
     * Each FCM push is stamped one millisecond after the previous one: starting from 1000, the
     * pushes get 1001, 1002 and so on.
     */
    private long createdAt;

    @Before
    public void setUp() throws Exception {
        JobTests.awaitStart();
        // A push is shown only when stamped after the last one shown: each push here gets its own later time.
        settings.setLastPushId(0.0);
        createdAt = System.currentTimeMillis();
    }

    private void fcm(String type, String message, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("message", message);
        // The pre-increment makes the stamp differ from the previous push's before it is used.
        bundle.putString("created_at", String.valueOf(++createdAt));
        bundle.putString("data", data);
        Robolectric.setupService(FCMMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    private static NotificationManager manager() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    private static String textOf(int id) {
        Notification n = shadowOf(manager()).getNotification(id);
        // Null when nothing is posted under the id.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Waits for the notification with this id and text, and returns the intents it starts, top last. */
    private static List<Intent> await(int id, String text, NotificationChannels.ChannelSpec channel) throws Exception {
        // Matching the text, not just the id, separates each new lot push from the previous one
        // posted under the same id.
        if (!JobTests.idleUntil(() -> text.equals(textOf(id)))) throw new AssertionError("no notification " + id + ": " + text);
        Notification n = shadowOf(manager()).getNotification(id);
        assertEquals(channel.getId(), n.getChannelId());
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents != null ? Arrays.asList(intents) : Arrays.asList(shadowOf(n.contentIntent).getSavedIntent());
    }

    /**
     * Checks both the number and the order of the intents, so extra or missing screens in the
     * stack fail.
     */
    private static void assertOpens(List<Intent> intents, Class<?>... activities) {
        assertEquals(activities.length, intents.size());
        for (int i = 0; i < activities.length; i++) {
            assertEquals(activities[i].getName(), intents.get(i).getComponent().getClassName());
        }
    }

    private static String fragmentOf(Intent intent) {
        return intent.getStringExtra("fragment");
    }

    /** The giver writes; the server stamps the winner's last_push with the time, so it first waits a millisecond. */
    private void giverWrites(JobTests.Given chat, String text) throws Exception {
        Thread.sleep(2);
        // The owner posts, then the winner's token is restored so later calls act as the winner.
        settings.setAccessToken(chat.ownerToken);
        Services.INSTANCE.getMainService().addMessage(new AddMessageRequest(chat.chatId, text)).execute();
        settings.setAccessToken(chat.winnerToken);
    }

    @Test
    public void firestorePushOfAChatIsShownUnlessThatChatIsOpen() throws Exception {
        JobTests.Given chat = JobTests.giveLot("A chair");
        long chatId = chat.chatId;
        // Sign-ins publish the profile by a post to the main looper; published here at once, it makes Realtime
        // listen to the signed-in user only (the users signed in before it never published theirs).
        settings.setUserProfile(settings.getUserProfile());
        settings.setLastPushId(1.0);
        giverWrites(chat, "See you at five");
        // The notification id is the chat id, and the second intent carries the chat's args.
        List<Intent> intents = await((int) chatId, "See you at five", channels.getMessagesChannel());
        assertEquals(chatId, ChatArgs.getChatId(intents.get(1).getBundleExtra("args")));

        // Opens the chat screen for this chat while the second message is sent.
        Robolectric.buildActivity(GeneralFragmentActivity.class,
                ChatMessagesFragment.Companion.createIntent(RuntimeEnvironment.getApplication(), chatId, false)).setup();
        // The recorded value is passed once the second push has been handled.
        double before = settings.getLastPushId();
        giverWrites(chat, "I am here");
        assertTrue(JobTests.idleUntil(() -> settings.getLastPushId() > before));
        // Handled from here on without the network; an image takes at most 2 s.
        long end = System.currentTimeMillis() + 2500;
        JobTests.idleUntil(() -> System.currentTimeMillis() > end);
        // The notification still shows the first text, so the push for the open chat was not
        // posted over it.
        assertEquals("See you at five", textOf((int) chatId));
    }

    @Test
    public void lotPushesOpenTheLotOnTheLotChannelAndRefreshIt() throws Exception {
        JobTests.login();
        Lot lot = JobTests.createLot("A lamp", 53.9, 27.56);
        int id = (int) lot.getId();
        // The lot changes on the server behind the stored copy.
        Services.INSTANCE.getMainService().favoriteLot(new LikeRequest(lot.getId(), true)).execute();
        // onWorker runs the read off the main thread; the stored lot is not yet liked.
        assertFalse(JobTests.onWorker(() -> AppDatabase.getInstance().dao().getLot(lot.getId())).getLiked());

        for (String type : LOT_TYPES) {
            // Each type carries its own text, for example "LOT_INFO text", with the same lot id.
            fcm(type, type + " text", "{\"lot_id\":" + lot.getId() + "}");
            List<Intent> intents = await(id, type + " text", channels.getLotChannel());
            // Tapping opens main, then the navigation point, then the lot detail on top.
            assertOpens(intents, MainActivity.class, NavigatePointActivity.class, LotDetailActivity.class);
            assertEquals(lot.getId(), intents.get(2).getLongExtra("lotId", 0));
        }
        // The stored copy turns liked, so handling the lot pushes refetched the lot from the
        // server.
        assertTrue(JobTests.idleUntil(() -> {
            try {
                return JobTests.onWorker(() -> AppDatabase.getInstance().dao().getLot(lot.getId())).getLiked();
            } catch (Exception e) {
                // The lambda cannot throw a checked exception, so it is wrapped.
                throw new IllegalStateException(e);
            }
        }));
    }

    @Test
    public void userReviewKarmaRequirementAndChatPushesOpenTheirScreens() throws Exception {
        long me = JobTests.login();

        fcm("USER_INFO", "Meet a giver", "{\"user_id\":7001}");
        // A USER_INFO push is posted under the user id on the general channel and opens that
        // profile over main.
        List<Intent> intents = await(7001, "Meet a giver", channels.getGeneralChannel());
        assertOpens(intents, MainActivity.class, AnotherProfileActivity.class);
        assertEquals(7001, intents.get(1).getLongExtra("userId", 0));

        fcm("LOT_REQUIREMENT", "Someone asks", "{\"lot_id\":7002}");
        intents = await(7002, "Someone asks", channels.getLotChannel());
        // LOT_REQUIREMENT opens its fragment alone, with no main beneath it.
        assertOpens(intents, GeneralFragmentActivity.class);
        assertEquals(LotAdditionFragment.class.getName(), fragmentOf(intents.get(0)));
        assertEquals(7002, intents.get(0).getBundleExtra("args").getLong("lotId"));

        fcm("USER_REVIEW", "A new review", "{}");
        // With empty data the review push uses id 0 and opens the signed-in user's own reviews.
        intents = await(0, "A new review", channels.getGeneralChannel());
        assertOpens(intents, MainActivity.class, NavigatePointActivity.class, GeneralFragmentActivity.class);
        assertEquals(ReviewsFragment.class.getName(), fragmentOf(intents.get(2)));
        assertEquals(me, intents.get(2).getBundleExtra("args").getLong("userId"));

        fcm("KARMA_MOVEMENT", "+5 karma", "{}");
        // Karma is posted under id 1 and opens main on page 4.
        intents = await(1, "+5 karma", channels.getGeneralChannel());
        assertOpens(intents, MainActivity.class);
        assertEquals(4, intents.get(0).getIntExtra("page", 0));

        fcm("CHAT_NEW_MESSAGE", "Hi there", "{\"chat_id\":7003}");
        intents = await(7003, "Hi there", channels.getMessagesChannel());
        assertOpens(intents, MainActivity.class, GeneralFragmentActivity.class);
        // A chat push opens main on page 5 with the chat above it, flagged to show its navigation
        // point.
        assertEquals(5, intents.get(0).getIntExtra("page", 0));
        assertEquals(ChatMessagesFragment.class.getName(), fragmentOf(intents.get(1)));
        assertEquals(7003, ChatArgs.getChatId(intents.get(1).getBundleExtra("args")));
        assertTrue(ChatArgs.getWithNavigationPoint(intents.get(1).getBundleExtra("args")));
    }
}
