/*
 * Robolectric tests of what the giver and the winner of a lot can do on its chat screen and in the
 * chat list, run against the app's server through MainService. The shared Settings access token
 * decides which user each service call acts as, so tests switch it between the giver's and the
 * winner's tokens. openChatWithGiver fills the giver, giverToken, lot and chatId fields, and later
 * steps read them. Screens are built with Robolectric and polled with JobTests.awaitItem or
 * idleUntil until rows of a given TaggedValue index appear. row() lays the list out at a fixed
 * size first, so view holders exist before a row is read or clicked.
 */
package by.dramebex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.WebUrls;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.MainActivity;
import by.dramebex.activity.WebActivity;
import by.dramebex.app.R;
import by.dramebex.models.Chat;
import by.dramebex.models.ChatMessage;
import by.dramebex.models.Lot;
import by.dramebex.models.UserProfile;
import by.dramebex.network.Services;
import by.dramebex.network.request.AddMessageRequest;
import by.dramebex.network.request.BetRequest;
import by.dramebex.network.request.LotConfirmRequest;
import by.dramebex.notifications.messages.ChatsAdapter;
import by.dramebex.notifications.messages.chat.ChatMessagesFragment;
import by.dramebex.notifications.messages.chat.shortanswer.QuickReply;
import by.dramebex.profile.AnotherProfileActivity;
import by.dramebex.realtime.Realtime;
import by.dramebex.reviews.create.ReviewCreateFragment;
import by.dramebex.ui.GroupViewHolder;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.ApiServer;

/** What the two sides do on the chat screen of a won lot. */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsJobTest {

    /**
     * Every call through service runs as the user whose token is stored here at that moment.
     */
    private final Settings settings = SharedPrefsKt.getSettings();
    private final Services.MainService service = Services.INSTANCE.getMainService();
    /**
     * Filled by openChatWithGiver; chatId is also reassigned by the chat list test to its second,
     * active chat.
     */
    private UserProfile giver;
    private String giverToken;
    private Lot lot;
    private long chatId;

    @Before
    public void setUp() throws Exception {
        JobTests.awaitStart();
    }

    /** A giver's lot won by the signed-in user; the giver has written "Hello". */
    private void openChatWithGiver() throws Exception {
        // giveLot supplies the owner and winner tokens, the lot id and its chat id.
        JobTests.Given given = JobTests.giveLot("A chair");
        giverToken = given.ownerToken;
        lot = Services.INSTANCE.getMainService().getLot(given.lotId).execute().body();
        chatId = given.chatId;
        // The test acts as the giver to read their profile and write "Hello", then signs back in
        // as the winner.
        settings.setAccessToken(giverToken);
        giver = service.getProfile().execute().body();
        service.addMessage(new AddMessageRequest(chatId, "Hello")).execute();
        settings.setAccessToken(given.winnerToken);
        // Sign-ins publish the profile by a post to the main looper; published here at once, it makes Realtime
        // listen to the signed-in user only (the users signed in before it never published theirs).
        settings.setUserProfile(settings.getUserProfile());
    }

    private GeneralFragmentActivity chatScreen() {
        // Opens ChatMessagesFragment for the current chatId inside GeneralFragmentActivity.
        return Robolectric.buildActivity(GeneralFragmentActivity.class,
                ChatMessagesFragment.Companion.createIntent(RuntimeEnvironment.getApplication(), chatId, false)).setup().get();
    }

    private static List<TaggedValue> items(RecyclerView list) {
        // Null until the list has an adapter, so callers check for null first.
        return list.getAdapter() == null ? null : ((ListAdapter) list.getAdapter()).getItems();
    }

    private static TaggedValue await(RecyclerView list, Predicate<TaggedValue> match) throws Exception {
        return JobTests.awaitItem(list, match);
    }

    /** The row of the item, laid out. */
    private static View row(RecyclerView list, TaggedValue item) {
        // A 1080 by 6000 layout makes the rows visible, because findViewHolderForAdapterPosition
        // finds no holder for rows that are not laid out. An item no longer in the list gives
        // index -1 and then a null holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(items(list).indexOf(item)).itemView;
    }

    /** The row of the first item of this kind, looked up afresh (the list is rebuilt as the chat changes). */
    private static View rowOf(RecyclerView list, int index) {
        List<TaggedValue> items = items(list);
        // Index is the kind of row; null is returned while the list has no adapter or no row of
        // that kind.
        if (items != null) for (TaggedValue item : items) if (item.getIndex() == index) return row(list, item);
        return null;
    }

    private static boolean isReply(TaggedValue item, String text) {
        // Only QuickReply rows whose text matches exactly count.
        return item.getValue() instanceof QuickReply && text.equals(((QuickReply) item.getValue()).getText());
    }

    /** Opens the chat menu and returns its content. */
    private static View menu(GeneralFragmentActivity activity) throws Exception {
        // Waits for the toolbar menu button to show, clicks it, and returns the newest popup
        // window's content.
        assertTrue(JobTests.idleUntil(() -> activity.findViewById(R.id.toolbarMenu).isShown()));
        activity.findViewById(R.id.toolbarMenu).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static boolean shown(View menu, int id) {
        // GONE and INVISIBLE both count as not shown.
        return menu.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void openingTheChatMarksItReadAndShowsTheGiversCard() throws Exception {
        openChatWithGiver();
        // The giver's "Hello" is the one unread message before the chat opens.
        assertEquals(1, service.getChat(chatId).execute().body().getUnreadMessages());
        GeneralFragmentActivity activity = chatScreen();
        RecyclerView messages = activity.findViewById(R.id.messages);
        // Index 3 rows are messages from the other side.
        await(messages, item -> item.getIndex() == 3);

        // Realtime's new-message flag turns false once the open chat has been read.
        assertTrue(JobTests.idleUntil(() -> Boolean.FALSE.equals(Realtime.INSTANCE.getNewMessageLiveData().getValue())));
        assertEquals(0, service.getChat(chatId).execute().body().getUnreadMessages());

        // The index 1 row is the giver's card; tapping its user area opens their profile by id.
        View header = row(messages, await(messages, item -> item.getIndex() == 1));
        assertEquals(giver.getUsername(), ((TextView) header.findViewById(R.id.name)).getText().toString());
        assertTrue(header.findViewById(R.id.info).isShown());
        header.findViewById(R.id.userContainer).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnotherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(giver.getId(), profile.getLongExtra("userId", 0));
    }

    @Test
    public void quickRepliesAreSentAddedAndDeleted() throws Exception {
        openChatWithGiver();
        GeneralFragmentActivity activity = chatScreen();
        RecyclerView messages = activity.findViewById(R.id.messages);
        RecyclerView answers = activity.findViewById(R.id.answersRecyclerView);
        String hello = activity.getString(R.string.hello);

        // A canned reply is sent, and is offered no more in this chat.
        row(answers, await(answers, item -> isReply(item, hello))).performClick();
        // Index 4 rows are the signed-in user's own messages, here the canned reply.
        await(messages, item -> item.getIndex() == 4 && hello.equals(((ChatMessage) item.getValue()).getData()));
        assertTrue(JobTests.idleUntil(() -> items(answers).stream().noneMatch(item -> isReply(item, hello))));

        // An own reply is added through the dialog, and kept without being sent.
        row(answers, await(answers, item -> item.getIndex() == 2)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditText)).setText("Ring twice");
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        row(answers, await(answers, item -> isReply(item, "Ring twice"))).performLongClick();

        // A long tap deletes it after the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogDeleteOkBtn).performClick();
        assertTrue(JobTests.idleUntil(() -> items(answers).stream().noneMatch(item -> isReply(item, "Ring twice"))));
        // The deleted reply must be gone from the stored answers too, which may be null when none
        // are left.
        assertTrue(settings.getAnswers() == null || Arrays.stream(settings.getAnswers()).noneMatch(a -> "Ring twice".equals(a.getText())));
    }

    @Test
    public void winnerMenuComplainsAndDeclinesTheLot() throws Exception {
        openChatWithGiver();
        // The complaint is sent by queued work, so WorkManager has to run.
        JobTests.startWorkManager();
        GeneralFragmentActivity activity = chatScreen();
        RecyclerView messages = activity.findViewById(R.id.messages);
        await(messages, item -> item.getIndex() == 3);

        View menu = menu(activity);
        // A winner sees "got it", "won't take" and "complain", but none of the giver's items.
        assertTrue(shown(menu, R.id.menu_i_got_lot) && shown(menu, R.id.menu_not_take) && shown(menu, R.id.menu_complain));
        assertFalse(shown(menu, R.id.menu_i_gave_lot) || shown(menu, R.id.menu_give_another));
        menu.findViewById(R.id.menu_complain).performClick();
        // The reasons the server takes; the picked one is sent by queued work.
        androidx.appcompat.app.AlertDialog reasons = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, reasons.getListView().getAdapter().getCount());
        // Position 1 is the second of the five reasons, which the server records with the word
        // "repeat".
        reasons.getListView().performItemClick(null, 1, 1);
        assertEquals(activity.getString(R.string.complaint_applied), ShadowToast.getTextOfLatestToast());
        // The server records a complaint as the complaining user id, "lot", the lot id and the
        // reason.
        String complaint = settings.getUserId() + " lot " + lot.getId() + " repeat";
        assertTrue(JobTests.idleUntil(() -> ApiServer.complaintsForTests().contains(complaint)));

        menu(activity).findViewById(R.id.menu_not_take).performClick();
        String cancelled = activity.getString(R.string.chat_finish_info_title_cancel);
        // Declining adds an index 5 info row with the cancelled title and no button, and the
        // server marks the chat "cancel".
        assertTrue(JobTests.idleUntil(() -> rowOf(messages, 5) != null && cancelled.equals(text(rowOf(messages, 5), R.id.infoTitle))));
        assertFalse(rowOf(messages, 5).findViewById(R.id.infoBtn).isShown());
        assertEquals("cancel", service.getChat(chatId).execute().body().getStatus());
    }

    @Test
    public void giverMarksTheLotGivenThenLeavesOrEditsAReview() throws Exception {
        openChatWithGiver();
        // Signing back in as the giver, with their profile, makes the screen show the giver's
        // side.
        settings.setAccessToken(giverToken);
        settings.setUserProfile(giver);
        GeneralFragmentActivity activity = chatScreen();
        RecyclerView messages = activity.findViewById(R.id.messages);
        // Seen by the giver, their own "Hello" is an index 4 row.
        await(messages, item -> item.getIndex() == 4);

        View menu = menu(activity);
        assertTrue(shown(menu, R.id.menu_i_gave_lot) && shown(menu, R.id.menu_give_another));
        assertFalse(shown(menu, R.id.menu_i_got_lot) || shown(menu, R.id.menu_not_take));
        menu.findViewById(R.id.menu_i_gave_lot).performClick();

        String leaveReview = activity.getString(R.string.leave_review_winner);
        // Once the lot is given, the index 5 info row offers a review of the winner.
        assertTrue(JobTests.idleUntil(() -> rowOf(messages, 5) != null && leaveReview.equals(text(rowOf(messages, 5), R.id.infoBtn))));
        rowOf(messages, 5).findViewById(R.id.infoBtn).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        // The review screen is a ReviewCreateFragment in a generic screen that gets the lot id in
        // its args bundle.
        assertEquals(ReviewCreateFragment.class.getName(), review.getStringExtra("fragment"));
        assertEquals(lot.getId(), review.getBundleExtra("args").getLong("lotId"));

        // The end text of the info row opens the FAQ page, and nothing else is started.
        rowOf(messages, 5).findViewById(R.id.infoTextEnd).performClick();
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(WebUrls.faqUrl, faq.getStringExtra("url"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once reviewed, the button edits the review.
        JobTests.run((scope, c) -> Repository.INSTANCE.updateCreateReview(lot.getId(), 0, 5, "Thanks", c));
        String editReview = activity.getString(R.string.edit_review);
        assertTrue(JobTests.idleUntil(() -> editReview.equals(text(rowOf(messages, 5), R.id.infoBtn))));
    }

    private static RecyclerView chatList(MainActivity activity) throws Exception {
        // A one-slot array lets the lambda store what it finds; idleUntil may give up, and then
        // the assertion reports the missing list.
        RecyclerView[] list = new RecyclerView[1];
        JobTests.idleUntil(() -> (list[0] = JobTests.findList(activity.getWindow().getDecorView(), ChatsAdapter.class)) != null);
        assertNotNull("the chat list is not shown", list[0]);
        return list[0];
    }

    private static boolean isChat(TaggedValue item, long id) {
        // Index 1 rows are chats.
        return item.getIndex() == 1 && ((Chat) item.getValue()).getId() == id;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chatListGroupsByStatusCountsUnreadAndFollowsNewMessagePushes() throws Exception {
        // A declined chat, then an active one whose giver has written "Hello".
        openChatWithGiver();
        // The winner declines the first lot, which cancels its chat.
        service.changeWinner(new LotConfirmRequest(lot.getId())).execute();
        long cancelled = chatId;
        String winnerToken = settings.getAccessToken();
        settings.setAccessToken(giverToken);
        Lot second = JobTests.createLot("A sofa", 53.9, 27.56);
        settings.setAccessToken(winnerToken);
        service.placeBet(new BetRequest(second.getId(), 1)).execute();
        settings.setAccessToken(giverToken);
        // As the giver, triggering the second lot returns its new chat, which becomes the active
        // one and gets "Hello".
        chatId = service.triggerLot(new LotConfirmRequest(second.getId())).execute().body().getChatId();
        service.addMessage(new AddMessageRequest(chatId, "Hello")).execute();
        settings.setAccessToken(winnerToken);
        settings.setLastPushId(1.0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 5)).setup().get();
        RecyclerView list = chatList(activity);
        View active = row(list, await(list, item -> isChat(item, chatId)));
        assertEquals("Hello", text(active, R.id.chatMessage));
        // The chat row shows the last message and one unread message.
        assertEquals("1", text(active, R.id.chatCount));

        // The cancelled group starts collapsed; its header opens and closes it.
        String cancelledTitle = activity.getString(R.string.group_last_canceled);
        // Index 2 rows are group headers; this one heads the cancelled chats.
        TaggedValue header = await(list, item -> item.getIndex() == 2
                && cancelledTitle.equals(((GroupViewHolder.GroupItem) item.getValue()).getTitle().toString()));
        assertTrue(items(list).stream().noneMatch(item -> isChat(item, cancelled)));
        row(list, header).performClick();
        await(list, item -> isChat(item, cancelled));
        row(list, header).performClick();
        assertTrue(JobTests.idleUntil(() -> items(list).stream().noneMatch(item -> isChat(item, cancelled))));

        // A new message's push reloads its chat.
        Thread.sleep(2);
        settings.setAccessToken(giverToken);
        service.addMessage(new AddMessageRequest(chatId, "On my way")).execute();
        settings.setAccessToken(winnerToken);
        // After the giver's second message, the active chat row must show it with two unread.
        assertTrue(JobTests.idleUntil(() -> items(list).stream().filter(item -> isChat(item, chatId)).anyMatch(item ->
                "On my way".equals(text(row(list, item), R.id.chatMessage)) && "2".equals(text(row(list, item), R.id.chatCount)))));
    }

    @Test
    public void aGroupLoadsItsNextPageWhenScrolledToItsEnd() throws Exception {
        // 21 chats won from one giver: one more than a page.
        JobTests.login();
        giverToken = settings.getAccessToken();
        JobTests.login();
        String winnerToken = settings.getAccessToken();
        // Each round creates a lot as the giver, bets on it as the winner and triggers it as the
        // giver, so the winner gets 21 chats.
        for (int i = 0; i < 21; i++) {
            settings.setAccessToken(giverToken);
            Lot lot = JobTests.createLot("Lot " + i, 53.9, 27.56);
            settings.setAccessToken(winnerToken);
            service.placeBet(new BetRequest(lot.getId(), 0)).execute();
            settings.setAccessToken(giverToken);
            service.triggerLot(new LotConfirmRequest(lot.getId())).execute();
        }
        settings.setAccessToken(winnerToken);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 5)).setup().get();
        RecyclerView list = chatList(activity);
        // A page holds 20; laying the group out binds its progress row, which asks for the next page.
        assertTrue(JobTests.idleUntil(() -> {
            if (items(list) == null || items(list).isEmpty()) return false;
            // Laying out from the first item binds the rows, the group's progress row among them.
            row(list, items(list).get(0));
            // 21 chat rows means the second page, holding one chat, was loaded after the first 20.
            return items(list).stream().filter(item -> item.getIndex() == 1).count() == 21;
        }));
    }
}
