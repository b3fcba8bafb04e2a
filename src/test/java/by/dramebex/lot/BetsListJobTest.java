/*
 * Runs two scenarios against the server under Robolectric, switching the acting user with
 * JobTests.login between calls. The first places 21 bets on one lot and checks that the bets
 * dialog loads 20 rows and then the 21st on scroll. In it, tapping the viewer's own row starts
 * nothing, while another bettor's row opens their profile. The second checks the explanation shown
 * on tapping the karma label, which differs for the owner, a visitor who has not bet, and a
 * visitor after a bet exists.
 */
package by.dramebex.lot;

import static by.dramebex.lot.LotVisitorJobTest.idle;
import static by.dramebex.lot.LotVisitorJobTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.models.PromoParams;
import by.dramebex.network.request.CreateLotRequest;

import java.util.Collections;
import by.dramebex.ViewIds;
import by.dramebex.app.R;
import by.dramebex.lot.bet.LotBetsFragment;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.models.Lot;
import by.dramebex.network.Services;
import by.dramebex.network.request.BetRequest;
import by.dramebex.profile.AnotherProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The bets list of a lot (pages of 20) and the bet explanations of the lot page. */
@RunWith(RobolectricTestRunner.class)
public class BetsListJobTest {

    /**
     * Runs before every test, so no test opens a screen or calls the server before
     * JobTests.awaitStart returns.
     */
    @Before
    public void start() throws Exception {
        JobTests.awaitStart();
    }

    /**
     * JUnit runs this after every test, including one whose assertion failed, so
     * JobTests.closeScreens always gets its turn.
     */
    @After
    public void closeScreens() {
        JobTests.closeScreens();
    }

    @Test
    public void betsListLoadsPagesOf20AndOpensTheBettorsProfile() throws Exception {
        JobTests.login();
        // a viral lot: each user takes part with a bet of 0
        PromoParams params = new PromoParams(null, "Invite friends", null, 1, 0, null, null);
        // Created through Repository.createLot inside JobTests.run, which hands back the created
        // lot; its id drives every bet and screen below.
        CreateLotRequest request = new CreateLotRequest(null, "A piano", 0, true, 1, Collections.emptyList(), 53.9, 27.56, 24,
                true, params, 100, "viral", null);
        Lot lot = JobTests.run((scope, c) -> Repository.INSTANCE.createLot(request, c));
        // 21 bets are one more than a page of 20, so the list has to fetch a second page. Each
        // pass calls JobTests.login first, so each bet is placed by whoever that call signed in.
        for (int bet = 0; bet < 21; bet++) { // the last bet, the newest, is mine
            JobTests.login();
            // execute() runs the request synchronously, so each bet is stored before the next pass
            // signs in again.
            Services.INSTANCE.getMainService().placeBet(new BetRequest(lot.getId(), 0)).execute();
        }
        LotDetailActivity activity = open(lot);
        // The bets list is a dialog fragment; idle lets the fragment transaction run so the
        // fragment and its dialog exist before they are looked up.
        LotBetsFragment.show(activity.getSupportFragmentManager(), lot.getId());
        idle();
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The most recently added fragment is taken as the bets dialog, since show was the last
        // thing added to this manager.
        Dialog dialog = ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
        RecyclerView list = dialog.findViewById(ViewIds.recyclerView);
        // First page: waits until the adapter exists and holds exactly 20 rows.
        assertTrue(JobTests.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20));
        // Scrolling to row 19, the last of the first page, prompts the next page; 20 + 1 = 21 rows
        // means the one remaining bet arrived.
        list.scrollToPosition(19);
        assertTrue(JobTests.idleUntil(() -> list.getAdapter().getItemCount() == 21));

        list.scrollToPosition(0); // the newest bet, mine: the name shakes, no profile opens
        idle();
        // Tapping the viewer's own row starts no activity, so the next started intent is null.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Row 1 is the bet just before the newest, placed by a different user, so its tap starts
        // the profile screen.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnotherProfileActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void karmaExplainsTheBetsForEachSide() throws Exception {
        JobTests.login();
        Lot lot = JobTests.createLot("A drum", 53.9, 27.56);
        LotDetailActivity own = open(lot);
        // The creator, still signed in, taps karma on their own lot; the alert's standard message
        // view carries the owner's text.
        own.findViewById(R.id.karma).performClick();
        idle();
        assertEquals(own.getString(R.string.lot_bets_info_my),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // A new user who has not bet sees the "without karma" title as the first bet title.
        JobTests.login();
        LotDetailActivity visitor = open(lot);
        visitor.findViewById(R.id.karma).performClick();
        idle();
        assertEquals(visitor.getString(R.string.other_bet_without_karma_title), firstBetTitle());

        // That user bets 0, then another user opens the lot. awaitKarma waits for "0 " so the tap
        // happens on a page that already shows the bet.
        Services.INSTANCE.getMainService().placeBet(new BetRequest(lot.getId(), 0)).execute();
        JobTests.login();
        LotDetailActivity next = open(lot);
        LotVisitorJobTest.awaitKarma(next, "0 ");
        next.findViewById(R.id.karma).performClick();
        idle();
        assertEquals(next.getString(R.string.other_bet_title), firstBetTitle());
    }

    /**
     * Reads the first bet title from whichever dialog opened last.
     */
    private static String firstBetTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.firstBetTitle)).getText().toString();
    }
}
