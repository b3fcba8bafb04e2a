/*
 * Drives the viral invite as a visitor, with Robolectric. The first login creates a viral lot
 * through the repository, so that user is its owner. A second login makes the visitor, who opens
 * the lot's detail screen. The test waits until the locally stored lot shows an active button and
 * the action button reads the share text, then opens the invite dialog. It clicks the terms'
 * links, shares, and checks both the server (the visitor is the last bettor) and the dialog's move
 * to its next step. Login, screen-opening and server helpers are shared statically with
 * LotVisitorJobTest.
 */
package by.dramebex.lot;

import static by.dramebex.lot.LotVisitorJobTest.idle;
import static by.dramebex.lot.LotVisitorJobTest.installShareApp;
import static by.dramebex.lot.LotVisitorJobTest.open;
import static by.dramebex.lot.LotVisitorJobTest.serverLot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.ViewIds;
import by.dramebex.WebUrls;
import by.dramebex.activity.WebActivity;
import by.dramebex.app.R;
import by.dramebex.database.AppDatabase;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.models.Lot;
import by.dramebex.models.PromoParams;
import by.dramebex.network.request.CreateLotRequest;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The viral invite of a visitor: steps that follow the participant state, its links and the share. */
@RunWith(RobolectricTestRunner.class)
public class ViralJobTest {

    @Before
    public void start() throws Exception {
        JobTests.awaitStart();
    }

    @After
    public void closeScreens() {
        JobTests.closeScreens();
    }

    @Test
    public void visitorJoinsAndSharesAViralLot() throws Exception {
        JobTests.login();
        // The promo link set here is the exact URI that the ACTION_VIEW intent from the terms must
        // carry further down.
        PromoParams params = new PromoParams(null, "Invite friends", "https://random.example/", 1, 0, null, null);
        CreateLotRequest request = new CreateLotRequest(null, "A phone", 0, true, 1, Collections.emptyList(), 53.9, 27.56, 24,
                true, params, 100, "viral", null);
        // The lot is created under the first login. The login on the next line switches the
        // session, and its returned id is compared with the server's last bettor after sharing.
        Lot lot = JobTests.run((scope, c) -> Repository.INSTANCE.createLot(request, c));
        long visitor = JobTests.login();
        installShareApp();
        LotDetailActivity activity = open(lot);
        // The visitor's state of the lot, which it may join, replaces the owner's that the create stored.
        assertTrue(JobTests.idleUntil(() -> {
            try {
                // The read runs through JobTests.onWorker. Any exception, such as a null row when
                // the lot is not stored yet, counts as not ready, so idleUntil keeps polling
                // instead of the test failing.
                return JobTests.onWorker(() -> AppDatabase.getInstance().dao().getLot(lot.getId())).getButtonActive();
            } catch (Exception e) {
                return false;
            }
        }));
        TextView button = activity.findViewById(R.id.actionNewBtn);
        // The button's text is compared with the upper-cased string resource, so a change in the
        // resource's case alone does not break the match.
        String shareWin = activity.getString(R.string.share_win).toUpperCase();
        assertTrue(JobTests.idleUntil(() -> shareWin.equals(button.getText().toString())));
        button.performClick();
        idle();
        // lastFragment takes the newest fragment in the manager, which is taken to be the dialog
        // the click just opened.
        Dialog dialog = ((DialogFragment) lastFragment(activity)).getDialog();
        TextView title = dialog.findViewById(ViewIds.title);
        RecyclerView steps = dialog.findViewById(ViewIds.recyclerView);
        assertEquals(activity.getString(R.string.viral_title_1), title.getText().toString());
        // Before sharing the dialog lists two steps; once sharing starts it lists three, as
        // checked at the end.
        assertEquals(2, steps.getAdapter().getItemCount());

        // the rules and the random links
        Spanned terms = (Spanned) ((TextView) dialog.findViewById(ViewIds.viralTerms)).getText();
        // Every clickable span in the terms is clicked, with the title as the view argument. Two
        // links are expected, each starting one activity.
        for (ClickableSpan link : terms.getSpans(0, terms.length(), ClickableSpan.class)) link.onClick(title);
        Intent first = shadowOf(activity).getNextStartedActivity(), second = shadowOf(activity).getNextStartedActivity();
        // The order of the two starts is not assumed: the one with ACTION_VIEW is the promo link,
        // and the other is the rules page.
        Intent random = Intent.ACTION_VIEW.equals(first.getAction()) ? first : second;
        Intent rules = random == first ? second : first;
        assertEquals(Uri.parse("https://random.example/"), random.getData());
        assertEquals(WebActivity.class.getName(), rules.getComponent().getClassName());
        assertTrue(rules.getExtras().toString().contains(WebUrls.howToWinUrl));

        dialog.findViewById(ViewIds.shareBtn).performClick();
        // Sharing starts its activity asynchronously, so the test waits until a start is queued.
        // The started intent is a chooser that wraps the send intent under EXTRA_INTENT.
        assertTrue(JobTests.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/l/"));
        // Sharing also makes the visitor a participant, so the server's last bet belongs to the
        // visitor's id.
        assertEquals(visitor, serverLot(lot.getId()).getLastBet().getUser().getId());
        // the participant state (sharing started) changes the steps
        assertTrue(JobTests.idleUntil(() -> activity.getString(R.string.viral_title_2).equals(title.getText().toString())));
        assertEquals(3, steps.getAdapter().getItemCount());
    }

    /**
     * Returns the last fragment in the manager's list; an empty list throws.
     */
    private static Fragment lastFragment(LotDetailActivity activity) {
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }
}
