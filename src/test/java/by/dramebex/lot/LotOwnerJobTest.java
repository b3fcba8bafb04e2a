/*
 * Drives a lot's detail page through the owner's and the winner's actions and checks each result
 * on the server or in the started intent. It covers raising the lot, editing before and after a
 * bet, posting an ended lot again, and handing the lot to the other bettor. It also covers marking
 * the lot given or received and declining a win. Users are switched with signIn, with identities
 * made unique by System.nanoTime, so one test can return to the same user. lotWon builds the
 * shared starting point of two bets and an early end, and server state is polled with
 * JobTests.idleUntil because screens update after network calls finish.
 */
package by.dramebex.lot;

import static by.dramebex.lot.LotVisitorJobTest.fragmentOf;
import static by.dramebex.lot.LotVisitorJobTest.idle;
import static by.dramebex.lot.LotVisitorJobTest.open;
import static by.dramebex.lot.LotVisitorJobTest.popupView;
import static by.dramebex.lot.LotVisitorJobTest.serverLot;
import static by.dramebex.lot.LotVisitorJobTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.ViewIds;
import by.dramebex.app.R;
import by.dramebex.lot.addition.LotAdditionFragment;
import by.dramebex.lot.create.LotCreateFragment;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.models.ImageData;
import by.dramebex.models.Lot;
import by.dramebex.network.Services;
import by.dramebex.network.request.BetRequest;
import by.dramebex.network.request.CreateLotRequest;
import by.dramebex.network.request.LotConfirmRequest;
import by.dramebex.notifications.messages.chat.ChatMessagesFragment;
import by.dramebex.reviews.create.ReviewCreateFragment;

import java.util.Base64;
import java.util.Collections;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Lot detail for the owner, and the winner's side of a finished lot. */
@RunWith(RobolectricTestRunner.class)
public class LotOwnerJobTest {

    @Before
    public void start() throws Exception {
        JobTests.awaitStart();
    }

    @After
    public void closeScreens() {
        JobTests.closeScreens();
    }

    /**
     * Tests the server's copy of the lot against a condition; any exception counts as false, so
     * this can sit inside a poll.
     */
    private static boolean server(long lotId, Predicate<Lot> done) {
        try {
            return done.test(serverLot(lotId));
        } catch (Exception e) {
            return false;
        }
    }

    private static TextView button(LotDetailActivity activity) {
        // The main action button, whose text changes with the lot's state and the viewer's role.
        return activity.findViewById(R.id.actionNewBtn);
    }

    private static void awaitButton(LotDetailActivity activity, int text) throws Exception {
        // The label is upper-cased and then compared ignoring case, so it matches however the
        // button cases it; the label also serves as the failure message.
        String label = activity.getString(text).toUpperCase();
        assertTrue(label, JobTests.idleUntil(() -> button(activity).isShown() && label.equalsIgnoreCase(button(activity).getText().toString())));
    }

    /** Clicks the row of the shown list that holds text. */
    private static void clickRow(View root, String text) {
        // Finds the view holding the text, then climbs parents up to the direct child of a
        // RecyclerView, which is the row that takes the click.
        View row = JobTests.findText(root, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
    }

    @Test
    public void ownerRaisesTheLot() throws Exception {
        JobTests.login();
        // Created by the user just signed in, who stays signed in and so views the lot as owner.
        Lot lot = JobTests.createLot("A bike", 53.9, 27.56);
        LotDetailActivity activity = open(lot);
        // A fresh lot with no bets offers the raise action.
        awaitButton(activity, R.string.lot_up);
        button(activity).performClick();
        // One click raises the server's up count from 0 to 1.
        assertTrue(JobTests.idleUntil(() -> server(lot.getId(), l -> l.getUpCount() == 1)));
        // The raise dialog may show after the server call, so the test waits for its text view
        // before reading it.
        assertTrue(JobTests.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogUpLotText) != null));
        assertEquals(activity.getString(R.string.up_lot_hint_share),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogUpLotText)).getText().toString());
    }

    @Test
    public void editOpensTheFullEditorOrTheAdditionOnceBetsExist() throws Exception {
        String owner = "editor-" + System.nanoTime();
        // A named identity lets the test come back as the same owner after another user bets.
        signIn(owner);
        Lot lot = JobTests.createLot("A desk", 53.9, 27.56);
        LotDetailActivity activity = open(lot);
        activity.findViewById(R.id.menu).performClick();
        idle();
        // With no bets, edit opens the full creation screen with the lot id in its args bundle.
        popupView().findViewById(ViewIds.edit).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(LotCreateFragment.class.getName(), fragmentOf(editor));
        assertEquals(lot.getId(), editor.getBundleExtra("args").getLong("lotId"));

        // Another user bets 0; back as owner, the main button offers an addition instead and opens
        // LotAdditionFragment.
        JobTests.login();
        Services.INSTANCE.getMainService().placeBet(new BetRequest(lot.getId(), 0)).execute();
        signIn(owner);
        LotDetailActivity withBet = open(lot);
        awaitButton(withBet, R.string.add_additional);
        button(withBet).performClick();
        assertEquals(LotAdditionFragment.class.getName(), fragmentOf(shadowOf(withBet).getNextStartedActivity()));
    }

    @Test
    public void ownerPostsAnEndedLotAgainWithANewLifetime() throws Exception {
        long owner = JobTests.login();
        // With a photo: posting again sends it on by its address.
        String photo = Base64.getEncoder().encodeToString(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        CreateLotRequest request = new CreateLotRequest(null, "A wardrobe", 0, true, 1,
                Collections.singletonList(new ImageData(photo, "jpg", null, "image")), 53.9, 27.56, 24, false, null, 0, "auction", null);
        Lot lot = JobTests.run((scope, c) -> Repository.INSTANCE.createLot(request, c));
        // After deletion the page is expected to offer posting again.
        Services.INSTANCE.getMainService().deleteLot(lot.getId()).execute();
        LotDetailActivity activity = open(lot);
        awaitButton(activity, R.string.post_again);
        button(activity).performClick();
        idle();
        // The lifetime choice is a list in a dialog; clickRow taps the row for the eight lifetime,
        // matched by getLifetime() == 8 below.
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.lot_lifetime8_title));
        assertTrue(JobTests.idleUntil(() -> {
            try {
                // Polls page 0 of the owner's created-lots feed for a lot that differs in id but
                // matches on text, status 1 and lifetime 8. Its single photo must have the
                // original's URL, so the image was sent on rather than uploaded again.
                for (Lot l : Services.INSTANCE.getMainService().getUserFeed(owner, 0, Services.FeedType.create).execute().body()) {
                    if (l.getId() != lot.getId() && "A wardrobe".equals(l.getDescription()) && l.getStatus() == 1 && l.getLifetime() == 8
                            && l.getMedia().length == 1 && l.getMedia()[0].getUrl().equals(lot.getMedia()[0].getUrl())) {
                        return true;
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }));
    }

    /** The owner's lot with bets of two users (0, then 1), bidding ended early: the second one won. */
    private static Lot lotWon(String owner, String first, String second) throws Exception {
        // Order matters because each signIn switches the caller: the owner creates the lot, the
        // first bettor bets 0, and the second bets 1. Then the owner triggers the lot, and the
        // higher bet, the second's, holds the win.
        signIn(owner);
        Lot lot = JobTests.createLot("A mirror", 53.9, 27.56);
        signIn(first);
        Services.INSTANCE.getMainService().placeBet(new BetRequest(lot.getId(), 0)).execute();
        signIn(second);
        Services.INSTANCE.getMainService().placeBet(new BetRequest(lot.getId(), 1)).execute();
        signIn(owner);
        Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(lot.getId())).execute();
        return lot;
    }

    @Test
    public void ownerGivesTheLotToAnotherAndWritesToTheNewWinner() throws Exception {
        String owner = "giver-" + System.nanoTime(), first = "first-" + System.nanoTime();
        Lot lot = lotWon(owner, first, "second-" + System.nanoTime());
        // Signs in as the first bettor only to learn their id, then returns as owner.
        long firstId = signIn(first);
        signIn(owner);
        LotDetailActivity activity = open(lot);
        awaitButton(activity, R.string.write_to_winner);
        activity.findViewById(R.id.moreBtn).performClick();
        idle();
        // The lot should pass to the first bettor: the server must show status 2 with that user on
        // the last bet.
        popupView().findViewById(ViewIds.give_another).performClick();
        assertTrue(JobTests.idleUntil(() -> server(lot.getId(), l -> l.getStatus() == 2 && l.getLastBet().getUser().getId() == firstId)));
        long chatId = serverLot(lot.getId()).getChatId();
        // The click sits inside the poll, so it is retried until the button leads to a chat screen
        // whose args mention the lot's chat id.
        assertTrue(JobTests.idleUntil(() -> {
            button(activity).performClick();
            Intent chat = shadowOf(activity).getNextStartedActivity();
            return chat != null && ChatMessagesFragment.class.getName().equals(fragmentOf(chat))
                    && chat.getBundleExtra("args").toString().contains(String.valueOf(chatId));
        }));
    }

    @Test
    public void ownerMarksTheLotGivenAndThenReviewsTheWinner() throws Exception {
        String owner = "marker-" + System.nanoTime();
        Lot lot = lotWon(owner, "a-" + System.nanoTime(), "b-" + System.nanoTime());
        // lotWon ends signed in as owner, so no signIn is needed here.
        LotDetailActivity activity = open(lot);
        awaitButton(activity, R.string.write_to_winner);
        activity.findViewById(R.id.moreBtn).performClick();
        idle();
        // Marking the lot given should move it to status 3 on the server, after which the button
        // offers a review of the winner.
        popupView().findViewById(ViewIds.i_gave_lot).performClick();
        assertTrue(JobTests.idleUntil(() -> server(lot.getId(), l -> l.getStatus() == 3)));
        awaitButton(activity, R.string.leave_review_winner);
        button(activity).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewCreateFragment.class.getName(), fragmentOf(review));
    }

    /** The winner of a lot won from another bettor opens the lot page and its menu. */
    private LotDetailActivity winnersMenu(Lot lot, String winner) throws Exception {
        // Waiting for the write-to-owner button makes sure the page shows the win before the more
        // menu opens.
        signIn(winner);
        LotDetailActivity activity = open(lot);
        awaitButton(activity, R.string.write_to_owner);
        activity.findViewById(R.id.moreBtn).performClick();
        idle();
        return activity;
    }

    @Test
    public void winnerWhoDeclinesNoLongerSeesTheLotAsWon() throws Exception {
        String winner = "decliner-" + System.nanoTime();
        Lot lot = lotWon("owner-" + System.nanoTime(), "next-" + System.nanoTime(), winner);
        LotDetailActivity activity = winnersMenu(lot, winner);
        // Here the winner is the second bettor, whose bet of 1 beat the other's 0.
        popupView().findViewById(ViewIds.not_take).performClick();
        // The lot passed to the other bettor: no "You won!" and no button to write to the giver.
        TextView timer = activity.findViewById(R.id.timerText);
        // Both the timer text and the action button must be hidden.
        assertTrue(JobTests.idleUntil(() -> !timer.isShown() && !button(activity).isShown()));
    }

    @Test
    public void winnerMarksTheLotReceived() throws Exception {
        String winner = "winner-" + System.nanoTime();
        Lot lot = lotWon("owner-" + System.nanoTime(), "loser-" + System.nanoTime(), winner);
        LotDetailActivity activity = winnersMenu(lot, winner);
        // Marking the lot received also should reach status 3, after which the winner is offered a
        // review of the owner.
        popupView().findViewById(ViewIds.i_got_lot).performClick();
        assertTrue(JobTests.idleUntil(() -> server(lot.getId(), l -> l.getStatus() == 3)));
        awaitButton(activity, R.string.leave_review_owner);
    }
}
