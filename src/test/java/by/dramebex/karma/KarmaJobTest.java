/*
 * Robolectric tests of the karma flows against the stub ApiServer. The lot detail and profile
 * screens open GeneralFragmentActivity pages named by the intent's "fragment" extra, and the tests
 * open those pages themselves. Purchases are simulated by handing Purchase objects to
 * PurchasesUpdateListener, and balances are checked both on the server through getProfile and in
 * the profile cached in Settings. Several tests switch users by calling JobTests.login again or by
 * swapping the access token in Settings, so the order of those calls decides which user each
 * request acts as.
 */
package by.dramebex.karma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.MainActivity;
import by.dramebex.app.R;
import by.dramebex.karma.billing.PurchasesUpdateListener;
import by.dramebex.karma.purchases.KarmaPurchasesFragment;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.models.Location;
import by.dramebex.models.Lot;
import by.dramebex.models.UserProfile;
import by.dramebex.network.ServerTimeInterceptor;
import by.dramebex.network.Services;
import by.dramebex.network.request.LotConfirmRequest;
import by.dramebex.realtime.Realtime;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.ApiServer;

/** Karma: the "need more" page of a wanted lot, purchases reaching the server, the shop without a store, the invite and countdown pages. */
@RunWith(RobolectricTestRunner.class)
public class KarmaJobTest {

    /**
     * The Settings instance from SharedPrefsKt, whose access token and cached profile the tests
     * read and swap.
     */
    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void setUp() throws Exception {
        JobTests.awaitStart();
        JobTests.startWorkManager();
    }

    private static int karma() throws Exception {
        // Reads the balance from the server synchronously, as the user whose access token Settings
        // holds.
        return Services.INSTANCE.getMainService().getProfile().execute().body().getKarma();
    }

    /** What the store's purchase callback hands over: purchaseState 0 is paid, 4 pending. */
    private static void storeReports(String token, int purchaseState) throws Exception {
        // The JSON puts the token into both orderId and purchaseToken; only purchaseState changes
        // between calls.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"by.dramebex.app\",\"productId\":\"sku_5\","
                + "\"purchaseTime\":1,\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"" + token + "\"}", "signature");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // The callback runs on its own thread, and join blocks until it returns before the test
        // checks balances.
        Thread store = new Thread(() -> PurchasesUpdateListener.INSTANCE.onPurchasesUpdated(ok, Collections.singletonList(purchase)));
        store.start();
        store.join();
    }

    @After
    public void closeScreens() {
        JobTests.closeScreens();
    }

    @Test
    public void wantWithoutEnoughKarmaOpensTheNeedPageWhichClosesOnceAPaidPurchaseCredits() throws Exception {
        // Each login signs in a user for the calls that follow: the first creates the lot, the
        // second bets 5 on it, and the third views it.
        JobTests.login();
        Lot lot = JobTests.createLot("A bike", 53.9, 27.56);
        JobTests.login();
        JobTests.run((scope, c) -> Repository.INSTANCE.makeBet(lot.getId(), 5, c));
        JobTests.login();
        settings.setLocationGps(new Location(53.9, 27.56));
        JobTests.listenToTheSignedInUserOnly();
        // The cached lot (from its creation) has no bet yet: the viewer's load brings the top bet of 5.
        JobTests.run((scope, c) -> Repository.INSTANCE.loadLot(lot.getId(), c));
        LotDetailActivity detail = JobTests.open(LotDetailActivity.class, LotDetailActivity.Starter.createIntent(RuntimeEnvironment.getApplication(), lot.getId(), null));
        // The viewer's realtime karma must be 5 before tapping, as the need computed on the next
        // page depends on it.
        assertTrue("lot shown", JobTests.idleUntil(() -> ((TextView) detail.findViewById(R.id.description)).getText().toString().contains("A bike")
                && detail.findViewById(R.id.actionNewBtn).isEnabled() && Realtime.INSTANCE.getKarma() == 5));
        while (shadowOf(detail).getNextStartedActivity() != null) ;
        detail.findViewById(R.id.actionNewBtn).performClick();
        Intent want = shadowOf(detail).getNextStartedActivity();
        // Without enough karma the want button opens KarmaUpgradeForLotFragment.
        assertEquals(KarmaUpgradeForLotFragment.class.getName(), want.getStringExtra("fragment"));

        Activity need = JobTests.open(GeneralFragmentActivity.class, want);
        TextView title = need.findViewById(R.id.title);
        // The top bet is 5, so 6 are needed against 5.
        assertTrue(JobTests.idleUntil(() -> need.getString(R.string.format_karma_need, "1").equals(title.getText().toString())));

        // The server accepts this token as paid for 10, and purchaseState 0 reports it as paid, so
        // the balance goes from 5 to 15 and the need page finishes.
        ApiServer.markPaidForTests("paid-token", 10);
        storeReports("paid-token", 0);
        assertTrue("the page closes", JobTests.idleUntil(need::isFinishing));
        assertEquals(15, karma());
        assertEquals(15, settings.getUserProfile().getKarma());
        // The same purchase reported again buys nothing more.
        storeReports("paid-token", 0);
        assertEquals(15, karma());
    }

    @Test
    public void unpaidOrPendingPurchasesCreditNothingAndTheShopWithoutAStoreCloses() throws Exception {
        // "unpaid-token" is never marked paid, and "pending-token" is marked but reported with
        // state 4, so neither changes the starting 5, either on the server or in the cached
        // profile.
        JobTests.login();
        storeReports("unpaid-token", 0);
        ApiServer.markPaidForTests("pending-token", 10);
        storeReports("pending-token", 4);
        assertEquals(5, karma());
        assertEquals(5, settings.getUserProfile().getKarma());

        // The shop is opened without a store in the test, so it must finish and show
        // error_get_purchases as a toast.
        Activity shop = JobTests.open(GeneralFragmentActivity.class, GeneralFragmentActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), KarmaPurchasesFragment.class, null,
                        R.style.AppTheme_NoActionBar));
        assertTrue("the shop closes", JobTests.idleUntil(shop::isFinishing));
        assertEquals(shop.getString(R.string.error_get_purchases), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitePageFromTheProfileSharesTheReferralCode() throws Exception {
        JobTests.login();
        SharedPrefsKt.getSettings().setIntroDialogShown(true);
        // Page 4 of MainActivity is where the karmaCount view is tapped, after the intro dialog
        // flag is set.
        MainActivity main = JobTests.open(MainActivity.class, MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 4));
        JobTests.idleUntil(() -> main.findViewById(R.id.karmaCount).isShown());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The karma count opens KarmaGetFragment, whose main button starts a chooser whose shared
        // text holds the referral code.
        main.findViewById(R.id.karmaCount).performClick();
        Intent invite = shadowOf(main).getNextStartedActivity();
        assertEquals(KarmaGetFragment.class.getName(), invite.getStringExtra("fragment"));
        Activity page = JobTests.open(GeneralFragmentActivity.class, invite);
        assertEquals(page.getString(R.string.get_karma_invite_title), ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.btnMain).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(settings.getUserProfile().getReferralCode()));
    }

    @Test
    public void winnerWithoutTheKarmaGetsTheCountdownPage() throws Exception {
        JobTests.login();
        // The first user owns both lots. The winner bets 3 on the won lot, a third user bets 5,
        // and the owner triggers the lot.
        String owner = settings.getAccessToken();
        Lot won = JobTests.createLot("A lamp", 53.9, 27.56);
        Lot other = JobTests.createLot("A vase", 53.9, 27.56);
        JobTests.login();
        String winner = settings.getAccessToken();
        UserProfile winnerProfile = settings.getUserProfile();
        JobTests.run((scope, c) -> Repository.INSTANCE.makeBet(won.getId(), 3, c));
        JobTests.login();
        JobTests.run((scope, c) -> Repository.INSTANCE.makeBet(won.getId(), 5, c));
        settings.setAccessToken(owner);
        Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(won.getId())).execute();
        settings.setAccessToken(winner);
        // The 3 held on the won lot came back with the first winner; all 5 go to the other lot.
        JobTests.run((scope, c) -> Repository.INSTANCE.makeBet(other.getId(), 5, c));
        settings.setAccessToken(owner);
        // changeWinner moves the lot to the winner's bet of 3 while the winner's 5 sit on the
        // other lot, so realtime karma must reach 0.
        Services.INSTANCE.getMainService().changeWinner(new LotConfirmRequest(won.getId())).execute();
        settings.setAccessToken(winner);
        // The saved winner profile is restored, since the cached profile is the last signed-in
        // user's after the later logins.
        settings.setUserProfile(winnerProfile);
        JobTests.listenToTheSignedInUserOnly();
        assertTrue(JobTests.idleUntil(() -> Integer.valueOf(0).equals(Realtime.INSTANCE.getKarmaLiveData().getValue())));

        LotDetailActivity detail = JobTests.open(LotDetailActivity.class, LotDetailActivity.Starter.createIntent(RuntimeEnvironment.getApplication(), won.getId(), null));
        assertTrue(JobTests.idleUntil(() -> detail.findViewById(R.id.actionNewBtn).isEnabled()
                && ((TextView) detail.findViewById(R.id.description)).getText().toString().contains("A lamp")));
        while (shadowOf(detail).getNextStartedActivity() != null) ;
        detail.findViewById(R.id.actionNewBtn).performClick();
        Intent mine = shadowOf(detail).getNextStartedActivity();
        // With no karma left, the winner's action on the won lot opens KarmaMineFragment.
        assertEquals(KarmaMineFragment.class.getName(), mine.getStringExtra("fragment"));
        // The server clock as a new process sets it (the last sync of an earlier test is kept in statics
        // while Robolectric starts each test's clock anew).
        ServerTimeInterceptor.setClockOffset(System.currentTimeMillis() - SystemClock.elapsedRealtime());
        Activity page = JobTests.open(GeneralFragmentActivity.class, mine);
        TextView timer = page.findViewById(R.id.timer);
        // An hour from the change of winner, shown as minutes and seconds.
        assertTrue(JobTests.idleUntil(() -> timer.getText().toString().matches("59:[0-5]\\d")));
        // The title names 3, the amount of the bet that won.
        assertEquals(page.getString(R.string.mine_karma_message_format, 3), ((TextView) page.findViewById(R.id.title)).getText().toString());
    }
}
