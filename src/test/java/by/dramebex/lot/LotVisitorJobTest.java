/*
 * Runs the visitor's scenarios on a lot's detail page and provides static helpers the other lot
 * tests share. The helpers sign in, open a lot, read the server's copy, drain the main looper,
 * find the open popup, search view trees and read the fragment an intent targets. Karma is checked
 * through real bets and the take dialog. Sharing, location, complaints, questions, owner and
 * similar lots, reviews and pull to refresh are checked through the intents, dialogs and server
 * state they produce. So are promo links, with their Firestore click counter, and promotion codes.
 * Tests switch users between steps, so each server call acts for whoever signed in most recently.
 */
package by.dramebex.lot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.ViewIds;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.app.R;
import by.dramebex.feed.FeedPageFragment;
import by.dramebex.feed.update.ExtKt;
import by.dramebex.karma.KarmaUpgradeForLotFragment;
import by.dramebex.location.LotLocationFragment;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.models.Location;
import by.dramebex.models.Lot;
import by.dramebex.models.Notification;
import by.dramebex.models.PromoParams;
import by.dramebex.network.Services;
import by.dramebex.network.request.BetRequest;
import by.dramebex.network.request.CreateLotRequest;
import by.dramebex.network.request.LotConfirmRequest;
import by.dramebex.profile.AnotherProfileActivity;
import bz.cyleria.sociallogin.LoginResult;
import bz.cyleria.sociallogin.SocialLogin;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Lot detail for a visitor. */
@RunWith(RobolectricTestRunner.class)
public class LotVisitorJobTest {

    /**
     * Shared preference settings; location, hint flags and the access token written here steer the
     * screens and calls that follow.
     */
    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void start() throws Exception {
        JobTests.awaitStart();
    }

    @After
    public void closeScreens() {
        JobTests.closeScreens();
    }

    /** Signs in the user of this identity (a new one the first time). */
    static long signIn(String identity) throws Exception {
        // A successful social login result built around the identity. JobTests.run with join waits
        // for loginWithSocial to finish, so the user id is stored before it is read.
        LoginResult result = new LoginResult(true, SocialLogin.LoginType.GOOGLE, identity, "token", null, null, null,
                "user@example.com", null);
        JobTests.run((scope, c) -> Repository.INSTANCE.loginWithSocial(result, null).join(c));
        // Read back from settings, where the completed login leaves the signed-in user's id.
        return SharedPrefsKt.getSettings().getUserId();
    }

    /** A lot of another user in Minsk; the visitor signed in next stands close to it. */
    private Lot lotNearby(String text) throws Exception {
        JobTests.login();
        Lot lot = JobTests.createLot(text, 53.9, 27.56);
        // Set after creation, about 0.01 degree from the lot, and left in place for whichever user
        // signs in next.
        settings.setLocationGps(new Location(53.91, 27.55));
        return lot;
    }

    static LotDetailActivity open(Lot lot) throws Exception {
        Intent intent = LotDetailActivity.Starter.createIntent(RuntimeEnvironment.getApplication(), lot.getId(), null);
        // Once opened, the activity is held until its description contains the lot's own text, so
        // later lookups see a loaded page.
        LotDetailActivity activity = JobTests.open(LotDetailActivity.class, intent);
        TextView description = activity.findViewById(R.id.description);
        assertTrue(JobTests.idleUntil(() -> description.getText().toString().contains(lot.getDescription())));
        return activity;
    }

    /** Waits for the server's state: the lot's karma label starts with karma (or is the free label). */
    static void awaitKarma(Activity activity, String label) throws Exception {
        TextView karma = activity.findViewById(R.id.karma);
        // startsWith lets a caller pass just the number and a space, for example "5 ", without the
        // rest of the label.
        assertTrue(JobTests.idleUntil(() -> karma.getText().toString().startsWith(label)));
    }

    static Lot serverLot(long id) throws Exception {
        // Fetched synchronously; Retrofit's body() is null for a non-success response.
        return Services.INSTANCE.getMainService().getLot(id).execute().body();
    }

    static void idle() {
        // Runs every task queued on the paused main looper, so work posted by clicks, such as
        // opening dialogs, completes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last window added: the open popup. */
    @SuppressWarnings("unchecked")
    static View popupView() throws Exception {
        // Reflection reaches WindowManagerGlobal's private mViews list; its last entry is the
        // window added most recently, the popup right after a menu click.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        java.util.List<View> list = (java.util.List<View>) views.get(global);
        return list.get(list.size() - 1);
    }

    static boolean shows(View view, String text) {
        // Depth-first search: a TextView counts only if isShown, which is false when it or any
        // ancestor is hidden, so text inside hidden groups never matches.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String fragmentOf(Intent intent) {
        // GeneralFragmentActivity intents name their fragment class in the "fragment" extra.
        return intent.getStringExtra("fragment");
    }

    /** A share target, so the app's share chooser can start. */
    static void installShareApp() {
        // Registered only for ACTION_SEND with type text/plain, so other intents stay unresolved.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.share";
        info.activityInfo.name = "com.example.share.Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    @Test
    public void tooLittleKarmaOpensTheKarmaPage() throws Exception {
        Lot lot = lotNearby("A lamp");
        JobTests.login();
        // Another user bets 5, which sets the price the next visitor faces.
        Services.INSTANCE.getMainService().placeBet(new BetRequest(lot.getId(), 5)).execute();
        JobTests.login(); // 5 karma, the next bet costs 6
        LotDetailActivity activity = open(lot);
        // Waits for "5 " so the click acts on a page that shows the current price.
        awaitKarma(activity, "5 ");
        activity.findViewById(R.id.actionNewBtn).performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KarmaUpgradeForLotFragment.class.getName(), fragmentOf(next));
    }

    @Test
    public void visitorRaisesTheirBetThroughTheTakeDialog() throws Exception {
        Lot lot = lotNearby("A kettle");
        String visitor = "raiser-" + System.nanoTime();
        long visitorId = signIn(visitor);
        // The visitor bets 1, then another user bets 2, so the visitor's raise must reach 3.
        Services.INSTANCE.getMainService().placeBet(new BetRequest(lot.getId(), 1)).execute();
        JobTests.login();
        Services.INSTANCE.getMainService().placeBet(new BetRequest(lot.getId(), 2)).execute();
        signIn(visitor); // 4 karma free, 1 held on this lot
        LotDetailActivity activity = open(lot);
        awaitKarma(activity, "2 ");
        TextView want = activity.findViewById(R.id.actionNewBtn);
        // Having bet before, the visitor sees the raise label instead of the plain want label.
        assertEquals(activity.getString(R.string.up_bet).toUpperCase(), want.getText().toString());
        want.performClick();
        idle();
        Dialog take = ShadowDialog.getLatestDialog();
        // only the rise is held: 3 needed, 1 held already
        assertTrue(((TextView) take.findViewById(ViewIds.dialogTakeLotHold)).getText().toString().startsWith("+2 "));
        take.findViewById(ViewIds.dialogTakeLotBtn).performClick();
        assertTrue(JobTests.idleUntil(() -> {
            try {
                Lot l = serverLot(lot.getId());
                // Done when the visitor holds the last bet at 3, one above the other user's 2.
                return l.getLastBet().getUser().getId() == visitorId && l.getLastBet().getAmount() == 3;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void visitorLikesAndSharesWithTheFirstTimeHint() throws Exception {
        Lot lot = lotNearby("A teapot");
        JobTests.login();
        installShareApp();
        JobTests.startWorkManager();
        // Cleared so the first share below shows the hint dialog.
        settings.setShareHintShown(false);
        LotDetailActivity activity = open(lot);
        // A lot with no bets shows the free karma label to a visitor.
        awaitKarma(activity, activity.getString(R.string.karma_free));

        activity.findViewById(R.id.favoriteNewBtn).performClick();
        assertTrue(JobTests.idleUntil(() -> {
            try {
                return serverLot(lot.getId()).getLiked();
            } catch (Exception e) {
                return false;
            }
        }));

        activity.findViewById(R.id.shareNewBtn).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogShareFirstBtn).performClick();
        // peek leaves the intent queued, so getNextStartedActivity takes the same one next.
        assertTrue(JobTests.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the send intent under EXTRA_INTENT; its text must hold the lot link
        // path "/l/".
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/l/"));
        // the hint shows once: the next share goes straight to the chooser
        Dialog hint = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.shareNewBtn).performClick();
        assertTrue(JobTests.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(hint, ShadowDialog.getLatestDialog());
    }

    @Test
    public void distanceOpensTheLotLocation() throws Exception {
        Lot lot = lotNearby("A bench");
        JobTests.login();
        LotDetailActivity activity = open(lot);
        activity.findViewById(R.id.distance).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LotLocationFragment.class.getName(), fragmentOf(intent));
        // The lot id is read from the args through the feed's extension helper rather than by a
        // key name.
        assertEquals(lot.getId(), ExtKt.getLotId(intent.getBundleExtra("args")));
        // The map itself needs Google Play services, which this host has not: the screen opens under the lot's title.
        Activity location = Robolectric.buildActivity(GeneralFragmentActivity.class, intent).setup().get();
        assertTrue(JobTests.idleUntil(() -> JobTests.findText(location.getWindow().getDecorView(), "A bench") != null));
    }

    @Test
    public void complaintAndQuestionReachTheServer() throws Exception {
        String owner = "asked-" + System.nanoTime();
        signIn(owner);
        Lot lot = JobTests.createLot("A stool", 53.9, 27.56);
        JobTests.login();
        JobTests.startWorkManager();
        LotDetailActivity activity = open(lot);

        activity.findViewById(R.id.menu).performClick();
        idle();
        popupView().findViewById(ViewIds.complain).performClick();
        idle();
        ListView reasons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The complaint dialog lists 5 reasons; picking item 1 is confirmed with a toast.
        assertEquals(5, reasons.getAdapter().getCount());
        reasons.performItemClick(null, 1, 1);
        idle();
        assertEquals(activity.getString(R.string.complaint_applied), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.menu).performClick();
        idle();
        popupView().findViewById(ViewIds.question).performClick();
        idle();
        ListView questions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The question dialog lists 4 items; item 2 is the one the owner later sees marked
        // "(time)".
        assertEquals(4, questions.getAdapter().getCount());
        questions.performItemClick(null, 2, 2); // time
        idle();

        // Back as owner, polls the owner's notifications for a LOT_REQUIREMENT message carrying
        // that mark.
        signIn(owner);
        assertTrue(JobTests.idleUntil(() -> {
            try {
                for (Notification n : Services.INSTANCE.getMainService().getNotifications(0).execute().body()) {
                    if ("LOT_REQUIREMENT".equals(n.getType()) && n.getMessage().contains("(time)")) return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }));
    }

    @Test
    public void ownerProfileAndOtherAndSimilarLotsOpenFromTheLot() throws Exception {
        long owner = JobTests.login();
        Lot lot = JobTests.createLot("A sofa", 53.9, 27.56);
        // A second lot by the same owner at the same place, so both the owner's other lots and the
        // similar lots have something to list.
        JobTests.createLot("An armchair", 53.9, 27.56);
        JobTests.login();
        LotDetailActivity activity = open(lot);
        View root = activity.findViewById(android.R.id.content);

        activity.findViewById(R.id.menu).performClick();
        idle();
        popupView().findViewById(ViewIds.userContainer).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnotherProfileActivity.class.getName(), profile.getComponent().getClassName());

        assertTrue(JobTests.idleUntil(() -> JobTests.findText(root, activity.getString(R.string.other_owner_lots)) != null));
        JobTests.findText(root, activity.getString(R.string.other_owner_lots)).performClick();
        // The owner feed's set id is "FEED_USER_" followed by the owner id.
        assertFeedShows(shadowOf(activity).getNextStartedActivity(), "FEED_USER_" + owner, "An armchair");

        assertTrue(JobTests.idleUntil(() -> JobTests.findText(root, activity.getString(R.string.similar_lots)) != null));
        JobTests.findText(root, activity.getString(R.string.similar_lots)).performClick();
        assertFeedShows(shadowOf(activity).getNextStartedActivity(), "SIMILAR_LOTS_" + lot.getId(), "An armchair");
    }

    private static void assertFeedShows(Intent intent, String setId, String text) throws Exception {
        // Checks that the intent opens FeedPageFragment and that an argument matches the set id,
        // then builds that screen and waits for the text to show. For lot 42 the similar set id
        // would be "SIMILAR_LOTS_42".
        assertEquals(FeedPageFragment.class.getName(), fragmentOf(intent));
        Bundle args = intent.getBundleExtra("args");
        boolean found = false;
        // Any argument whose value prints as the set id counts, so no key name is assumed.
        for (String key : args.keySet()) found |= setId.equals(String.valueOf(args.get(key)));
        assertTrue(setId, found);
        GeneralFragmentActivity feed = Robolectric.buildActivity(GeneralFragmentActivity.class, intent).setup().get();
        assertTrue(text, JobTests.idleUntil(() -> shows(feed.findViewById(android.R.id.content), text)));
    }

    @Test
    public void givenLotShowsTheReviewsOfBothSides() throws Exception {
        JobTests.Given given = JobTests.giveLot("A mirror");
        // JobTests.giveLot supplies owner and winner tokens; writing a token to settings switches
        // the caller without logging in.
        settings.setAccessToken(given.ownerToken);
        // The owner confirms, then each side posts its own review through updateCreateReview.
        Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(given.lotId)).execute();
        JobTests.run((scope, c) -> Repository.INSTANCE.updateCreateReview(given.lotId, 0, 4, "Came on time", c));
        settings.setAccessToken(given.winnerToken);
        JobTests.run((scope, c) -> Repository.INSTANCE.updateCreateReview(given.lotId, 0, 5, "Kind giver", c));
        JobTests.login();
        // A third user opens the lot loaded fresh from the server and must see both reviews.
        View page = open(serverLot(given.lotId)).findViewById(android.R.id.content);
        assertTrue(JobTests.idleUntil(() -> shows(page, "Kind giver") && shows(page, "Came on time")));
    }

    @Test
    public void outsiderSeesNoWinOnALotInMeeting() throws Exception {
        JobTests.Given desk = JobTests.giveLot("A desk");
        JobTests.login();
        LotDetailActivity activity = open(serverLot(desk.lotId));
        View root = activity.findViewById(android.R.id.content);
        TextView button = activity.findViewById(R.id.actionNewBtn);
        // An outsider sees neither the win text nor a shown write-to-owner button.
        assertTrue(!shows(root, activity.getString(R.string.you_win))
                && !(button.isShown() && button.getText().toString().equalsIgnoreCase(activity.getString(R.string.write_to_owner))));
    }

    @Test
    public void pullToRefreshShowsTheServersState() throws Exception {
        Lot lot = lotNearby("A rug");
        JobTests.login();
        LotDetailActivity activity = open(lot);
        awaitKarma(activity, activity.getString(R.string.karma_free));
        // The bet lands after the page loaded, so only a refresh can bring it onto the screen.
        Services.INSTANCE.getMainService().placeBet(new BetRequest(lot.getId(), 0)).execute();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // on it runs what a pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // After the refresh the karma label moves from free to "0 ".
        awaitKarma(activity, "0 ");
    }

    @Test
    public void promoLinkIsCountedAndTheOwnerSeesTheStats() throws Exception {
        String owner = "promo-" + System.nanoTime();
        signIn(owner);
        PromoParams params = new PromoParams("https://shop.example/", "Our shop", null, 10, 0, null, null);
        CreateLotRequest request = new CreateLotRequest(null, "A coupon", 0, true, 1, Collections.emptyList(), 53.9, 27.56, 24,
                true, params, 100, "auction", null);
        Lot lot = JobTests.run((scope, c) -> Repository.INSTANCE.createLot(request, c));
        JobTests.login();
        LotDetailActivity visitor = open(lot);
        assertTrue(visitor.findViewById(R.id.promo).isShown());
        visitor.findViewById(R.id.promo).performClick();
        // The promo opens its link as the data of a started intent.
        Intent browser = shadowOf(visitor).getNextStartedActivity();
        assertEquals(Uri.parse("https://shop.example/"), browser.getData());
        // Polls the lot's Firestore promo state until link_clicks reaches 1.
        assertTrue(JobTests.idleUntil(() -> {
            Object clicks = promoState(lot.getId(), "link_clicks");
            return clicks != null && ((Number) clicks).longValue() == 1;
        }));

        signIn(owner);
        LotDetailActivity own = open(lot);
        // Back as owner, the diagram popup must show 1 click and a view count matching a positive
        // integer with no leading zero.
        assertTrue(JobTests.idleUntil(() -> own.findViewById(R.id.diagramBtn).isShown()));
        own.findViewById(R.id.diagramBtn).performClick();
        idle();
        View popup = popupView();
        assertTrue(JobTests.idleUntil(() -> "1".equals(((TextView) popup.findViewById(ViewIds.promoStateClicks)).getText().toString())));
        assertTrue(((TextView) popup.findViewById(ViewIds.promoStateViews)).getText().toString().matches("[1-9][0-9]*"));
    }

    @Test
    public void visitorReceivesThePromotionCode() throws Exception {
        JobTests.login();
        PromoParams params = new PromoParams(null, "Ten percent off", null, 10, 0, "Show it at the till", "SAVE10");
        CreateLotRequest request = new CreateLotRequest(null, "A discount", 0, true, 1, Collections.emptyList(), 53.9, 27.56, 24,
                true, params, 100, "promotion", null);
        Lot lot = JobTests.run((scope, c) -> Repository.INSTANCE.createLot(request, c));
        JobTests.login();
        LotDetailActivity activity = open(lot);
        TextView button = activity.findViewById(R.id.actionNewBtn);
        // Upper-cased because the button shows its labels that way.
        String receive = activity.getString(R.string.receive).toUpperCase(), use = activity.getString(R.string.use).toUpperCase();
        assertTrue(JobTests.idleUntil(() -> receive.equals(button.getText().toString())));
        button.performClick();
        idle();
        // Taking the promotion opens a dialog whose title ends with the code SAVE10.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogTakeLotBtn).performClick();
        assertTrue(JobTests.idleUntil(() -> {
            TextView code = ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogSimpleTitle);
            return code != null && code.getText().toString().endsWith("SAVE10");
        }));
        // from now on the lot offers its code
        assertTrue(JobTests.idleUntil(() -> use.equals(button.getText().toString())));
    }

    private static Object promoState(long lotId, String field) {
        // Drains the main looper first so pending callbacks can run, then reads the lot's state
        // document under dev/promo_lot. get with Long.class gives null when the field is absent,
        // which the caller's poll treats as not yet.
        idle();
        return FirebaseFirestore.getInstance().document("dev/promo_lot/" + lotId + "/state").get().getResult().get(field, Long.class);
    }
}
