/*
 * Robolectric tests that run a real sign-in and lot flow through JobTests and the network
 * services, then check the notifications list on the main screen. They check how a tapped
 * notification picks its screen, how the karma history filters the list, and how tab badges and
 * new intents pick pager pages. giverWithNotifications builds the starting state by switching the
 * stored access token between two accounts, so each server call is made as the right user, and it
 * sets the giver's token and profile back last. notificationsList, notification and tap then find
 * the list, wait for a row of a given type and click it, and assertScreen checks the intent that
 * the click started.
 */
package by.dramebex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.MainActivity;
import by.dramebex.activity.NavigatePointActivity;
import by.dramebex.app.R;
import by.dramebex.karma.KarmaGetFragment;
import by.dramebex.lot.addition.LotAdditionFragment;
import by.dramebex.models.Lot;
import by.dramebex.models.Notification;
import by.dramebex.models.UserProfile;
import by.dramebex.network.Services;
import by.dramebex.network.request.AddMessageRequest;
import by.dramebex.network.request.BetRequest;
import by.dramebex.network.request.LotConfirmRequest;
import by.dramebex.network.request.RequireAdditionalRequest;
import by.dramebex.network.request.ReviewCreateRequest;
import by.dramebex.realtime.Realtime;
import by.dramebex.reviews.list.ReviewsFragment;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;
import bz.cyleria.sociallogin.LoginResult;
import bz.cyleria.sociallogin.SocialLogin;

import com.google.android.material.tabs.TabLayout;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Notifications made by another user's actions: routing by type, karma history, badges and push pages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRoutingJobTest {

    /**
     * The tests swap the access token stored here before server calls, so that the calls are made
     * as another account.
     */
    private final Settings settings = SharedPrefsKt.getSettings();
    /**
     * Set by giverWithNotifications and read by the routing test to check the lot id passed to the
     * lot-addition screen.
     */
    private long lotId;

    @Before
    public void setUp() throws Exception {
        // Each test waits for the app to start before it touches settings or builds screens.
        JobTests.awaitStart();
    }

    /**
     * A giver whose invite code a new user signs in with; that user asks about the giver's lot, wins it,
     * receives it and reviews the giver. The giver is signed in again at the end.
     */
    private long giverWithNotifications() throws Exception {
        // The giver's token and profile are read right after sign-in, so they can be set back once
        // the taker's calls are done.
        long giverId = JobTests.login();
        UserProfile giver = settings.getUserProfile();
        String giverToken = settings.getAccessToken();
        Lot lot = JobTests.createLot("A table", 53.9, 27.56);
        lotId = lot.getId();
        // The nanoTime suffix makes the taker's social id different on every run.
        LoginResult taker = new LoginResult(true, SocialLogin.LoginType.GOOGLE, "taker-" + System.nanoTime(), "token",
                null, null, null, "user@example.com", null);
        // The giver's referral code goes into the sign-in, and the sign-in replaces the stored
        // token, so the next line reads the taker's token.
        JobTests.run((scope, c) -> Repository.INSTANCE.loginWithSocial(taker, giver.getReferralCode()).join(c));
        String takerToken = settings.getAccessToken();
        Services.MainService service = Services.INSTANCE.getMainService();
        // These two calls go out with the taker's token, so the server sees the taker as the one
        // asking and betting.
        service.requireAdditional(new RequireAdditionalRequest(lotId, "size")).execute();
        service.placeBet(new BetRequest(lotId, 1)).execute();
        // Both triggers are made as the giver; the review below is made as the taker again.
        settings.setAccessToken(giverToken);
        service.triggerLot(new LotConfirmRequest(lotId)).execute();
        service.triggerLot(new LotConfirmRequest(lotId)).execute();
        settings.setAccessToken(takerToken);
        service.createReview(new ReviewCreateRequest(lotId, 5, "Thanks")).execute();
        // The profile is set back along with the token, so the screens built next are meant to
        // show the giver's data.
        settings.setAccessToken(giverToken);
        settings.setUserProfile(giver);
        return giverId;
    }

    /**
     * Idles the main looper until a RecyclerView with a NotificationsAdapter appears under the
     * decor view. The one-element array lets the lambda pass the found list out, and the assertion
     * fails the test if idleUntil gave up first.
     */
    private static RecyclerView notificationsList(Activity activity) throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        JobTests.idleUntil(() -> (list[0] = JobTests.findList(activity.getWindow().getDecorView(), NotificationsAdapter.class)) != null);
        assertNotNull("the notifications list is not shown", list[0]);
        return list[0];
    }

    /** The listed notification of this type, after waiting for it. */
    private static TaggedValue notification(RecyclerView list, String type) throws Exception {
        // Only rows with index 2 hold Notification values, so the cast is made only after that
        // check; awaitItem keeps waiting until a row of the type appears.
        return JobTests.awaitItem(list, i -> i.getIndex() == 2 && type.equals(((Notification) i.getValue()).getType()));
    }

    /** Taps the row and returns the screen it opens (above the navigation point, where one is started). */
    private static Intent tap(Activity activity, RecyclerView list, TaggedValue item) {
        // The list is measured and laid out at a fixed 1080 by 6000 pixels so its rows get view
        // holders; with no layout pass, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        // The adapter position is the item's index in the adapter's own item list.
        list.findViewHolderForAdapterPosition(((ListAdapter) list.getAdapter()).getItems().indexOf(item)).itemView.performClick();
        Intent last = null;
        // Drains every started intent and keeps the last one that is not NavigatePointActivity; if
        // nothing else was started, null is returned and assertScreen fails on it.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (!NavigatePointActivity.class.getName().equals(next.getComponent().getClassName())) last = next;
        }
        return last;
    }

    /**
     * The screens are GeneralFragmentActivity hosts that name their fragment class in the
     * "fragment" extra.
     */
    private static void assertScreen(Intent intent, Class<?> fragment) {
        assertEquals(GeneralFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fragment.getName(), intent.getStringExtra("fragment"));
    }

    @Test
    public void tapOnANotificationOpensTheScreenOfItsType() throws Exception {
        long giverId = giverWithNotifications();
        // With argument 6 the main screen shows the notifications list that notificationsList
        // waits for.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 6)).setup().get();
        RecyclerView list = notificationsList(activity);

        // Each tap drains the started intents, so the next tap's result is not mixed up with this
        // one's.
        Intent opened = tap(activity, list, notification(list, "KARMA_MOVEMENT"));
        assertScreen(opened, KarmaGetFragment.class);

        opened = tap(activity, list, notification(list, "USER_REVIEW"));
        assertScreen(opened, ReviewsFragment.class);
        // The reviews screen opens for the giver, the user the review was written about.
        assertEquals(giverId, opened.getBundleExtra("args").getLong("userId"));

        opened = tap(activity, list, notification(list, "LOT_REQUIREMENT"));
        assertScreen(opened, LotAdditionFragment.class);
        assertEquals(lotId, opened.getBundleExtra("args").getLong("lotId"));
    }

    @Test
    public void karmaHistoryListsOnlyKarmaMovesAndLeavesTheNewFlag() throws Exception {
        giverWithNotifications();
        // The flag must be set before the history opens; otherwise the closing assertion would
        // pass without showing that the history left it alone.
        assertTrue(JobTests.idleUntil(() -> Boolean.TRUE.equals(Realtime.INSTANCE.getNewNotificationLiveData().getValue())));
        // With argument 4 the main screen shows the karmaMove row.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 4)).setup().get();
        JobTests.idleUntil(() -> main.findViewById(R.id.karmaMove) != null);
        main.findViewById(R.id.karmaMove).performClick();
        // The intent started by the karma row is used to build the history screen itself.
        Intent karmaHistory = shadowOf(main).getNextStartedActivity();

        GeneralFragmentActivity activity = Robolectric.buildActivity(GeneralFragmentActivity.class, karmaHistory).setup().get();
        RecyclerView list = notificationsList(activity);
        notification(list, "KARMA_MOVEMENT");
        // Each notification row (index 2) in the history must be a karma move; rows at other
        // indexes are not checked.
        for (TaggedValue item : ((ListAdapter) list.getAdapter()).getItems()) {
            if (item.getIndex() == 2) assertEquals("KARMA_MOVEMENT", ((Notification) item.getValue()).getType());
        }
        // Only the full list's first page clears the flag.
        assertEquals(Boolean.TRUE, Realtime.INSTANCE.getNewNotificationLiveData().getValue());
    }

    /**
     * Returns the NotificationsMainFragment that has a view, or null while none has one yet;
     * callers wait on it through idleUntil.
     */
    private static NotificationsMainFragment notificationsTab(MainActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationsMainFragment && f.getView() != null) return (NotificationsMainFragment) f;
        }
        return null;
    }

    @Test
    public void tabBadgesShowWhatIsNewAndAPushPageSelectsItsTab() throws Exception {
        // A giver's lot won by the signed-in user, who then gets a message from the giver.
        JobTests.Given given = JobTests.giveLot("A stool");
        // The message is sent with the giver's token so that it comes from the giver, and then the
        // winner's token is put back.
        settings.setAccessToken(given.ownerToken);
        Services.INSTANCE.getMainService().addMessage(new AddMessageRequest(given.chatId, "Hello")).execute();
        settings.setAccessToken(given.winnerToken);
        // Sign-ins publish the profile by a post to the main looper; published here at once, it makes Realtime
        // listen to the signed-in user only (the users signed in before it never published theirs).
        settings.setUserProfile(settings.getUserProfile());

        // The controller is kept so that new intents can be delivered to the same activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 5)).setup();
        JobTests.idleUntil(() -> notificationsTab(controller.get()) != null);
        View tab = notificationsTab(controller.get()).requireView();
        TabLayout tabs = tab.findViewById(R.id.tabs);
        ViewPager pager = tab.findViewById(R.id.viewPager);
        // Both tab badges must show while the pager rests on page 0.
        assertTrue(JobTests.idleUntil(() -> tabs.getTabAt(0).getBadge().isVisible() && tabs.getTabAt(1).getBadge().isVisible()));
        assertEquals(0, pager.getCurrentItem());

        // A new intent with argument 6 moves the pager to page 1 without rebuilding the activity.
        controller.newIntent(MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 6));
        assertEquals(1, pager.getCurrentItem());
        // The notifications list's first page clears the new-notification badge.
        assertTrue(JobTests.idleUntil(() -> !tabs.getTabAt(1).getBadge().isVisible()));
        // Page 0's badge stays, because only page 1's list was loaded.
        assertTrue(tabs.getTabAt(0).getBadge().isVisible());
        // Argument 5 moves the pager back to page 0.
        controller.newIntent(MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 5));
        assertEquals(0, pager.getCurrentItem());
    }
}
