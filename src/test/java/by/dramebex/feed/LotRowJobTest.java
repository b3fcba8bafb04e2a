/*
 * Robolectric tests drive the actions on a feed lot row against the backend the helpers reach.
 * Each test creates a lot under another user's token through the shared FeedTabsJobTest helpers,
 * signs in, opens MainActivity on a tab and finds the row by the lot's unique text. The helpers
 * feedRow, started and sharedText poll with JobTests.idleUntil and then assert, so a timeout fails
 * with a named message instead of passing null on. Launched screens and share choosers are read
 * from the intents that nextStarted returns one by one, and the test matches them by component,
 * the "fragment" extra or the chooser action.
 */
package by.dramebex.feed;

import static by.dramebex.feed.FeedTabsJobTest.args;
import static by.dramebex.feed.FeedTabsJobTest.call;
import static by.dramebex.feed.FeedTabsJobTest.lists;
import static by.dramebex.feed.FeedTabsJobTest.lotBy;
import static by.dramebex.feed.FeedTabsJobTest.nextStarted;
import static by.dramebex.feed.FeedTabsJobTest.openMain;
import static by.dramebex.feed.FeedTabsJobTest.otherUser;
import static by.dramebex.feed.FeedTabsJobTest.rowOf;
import static by.dramebex.feed.FeedTabsJobTest.shownList;
import static by.dramebex.feed.FeedTabsJobTest.shownPage;
import static by.dramebex.feed.FeedTabsJobTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.activity.MainActivity;
import by.dramebex.app.R;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.notifications.messages.chat.ChatMessagesFragment;
import by.dramebex.reviews.list.ReviewsFragment;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Lot row actions: open the lot, the karma chip, share, chat with the giver, the owner's rating, a promotion code, a promo lot seen once. */
@RunWith(RobolectricTestRunner.class)
public class LotRowJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.awaitStart();
    }

    /**
     * Waits until a view with this text exists anywhere in the window, then returns the row that
     * holds it; the assertTrue turns a timeout into a failure rather than a null row.
     */
    private static View feedRow(MainActivity main, String text) throws Exception {
        View root = main.getWindow().getDecorView();
        assertTrue(JobTests.idleUntil(() -> JobTests.findText(root, text) != null));
        return rowOf(JobTests.findText(root, text));
    }

    /** An intent among those started next, naming the class as component or hosted fragment. */
    private static Intent started(MainActivity main, Class<?> target) throws Exception {
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        JobTests.idleUntil(() -> {
            // Reads started intents until one matches or none is left; each intent that does not
            // match is passed over and not seen again by later checks.
            for (Intent i = nextStarted(main); i != null && found[0] == null; i = nextStarted(main)) {
                // && binds tighter than ||, so an intent matches either by its component class or
                // by its "fragment" extra naming the class, which covers screens hosted in a
                // generic activity.
                if (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())
                        || target.getName().equals(i.getStringExtra("fragment"))) found[0] = i;
            }
            return found[0] != null;
        });
        assertNotNull("opens " + target.getSimpleName(), found[0]);
        return found[0];
    }

    /** The text that the next share chooser carries. */
    private static String sharedText(MainActivity main) throws Exception {
        String[] text = new String[1];
        JobTests.idleUntil(() -> {
            Intent i = nextStarted(main);
            // A share goes through ACTION_CHOOSER, which wraps the actual send intent in
            // EXTRA_INTENT, so the text is read from that inner intent; other started intents are
            // skipped.
            if (i != null && Intent.ACTION_CHOOSER.equals(i.getAction())) {
                text[0] = ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            }
            return text[0] != null;
        });
        assertNotNull("a share chooser opens", text[0]);
        return text[0];
    }

    @Test
    public void rowOpensTheLotAndKarmaChipShowsBetInfo() throws Exception {
        // The nanoTime suffix keeps the text unique, so a row left from an earlier test cannot
        // match.
        String text = "Row vase " + System.nanoTime();
        long lot = lotBy(otherUser(), text, 1, false);
        JobTests.login();
        MainActivity main = openMain(0);
        View row = feedRow(main, text);

        // A tap on the row body must open LotDetailActivity for exactly this lot id.
        row.performClick();
        Intent detail = started(main, LotDetailActivity.class);
        assertEquals(lot, by.dramebex.feed.update.ExtKt.getLotId(detail));

        // The karma chip inside the same row opens a dialog instead of the lot, checked through
        // the latest shadow dialog.
        row.findViewById(R.id.karma).performClick();
        assertTrue("the karma chip tells about bets", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareCreatesTheLinkOnceAndReusesIt() throws Exception {
        String text = "Shared kettle " + System.nanoTime();
        long lot = lotBy(otherUser(), text, 1, false);
        JobTests.login();
        // Gives the shadow package manager one activity that handles plain-text ACTION_SEND
        // intents.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "com.example.sharer";
        sharer.activityInfo.name = "Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        MainActivity main = openMain(0);
        View share = feedRow(main, text).findViewById(R.id.share);

        share.performClick();
        String first = sharedText(main);
        // After the first share the repository must know a link for the lot, and the shared text
        // must end with it.
        String link = Repository.INSTANCE.getLotLink(lot);
        assertNotNull("the link is created on the server", link);
        assertTrue(first.endsWith(link));
        // A second tap must produce the same text, so the link from the first share is used again.
        share.performClick();
        assertEquals("the second share reuses it", first, sharedText(main));
    }

    @Test
    public void meetingRowWritesToTheGiver() throws Exception {
        String owner = otherUser();
        String text = "Met bike " + System.nanoTime();
        long lot = lotBy(owner, text, 1, false);
        JobTests.login();
        // The signed-in user bets 1 on the lot. The owner then posts lot/trigger for it, and the
        // chat_id in the response is the chat the row must open.
        JobTests.run((scope, c) -> Repository.INSTANCE.makeBet(lot, 1, c));
        JsonObject trigger = new JsonObject();
        trigger.addProperty("lot_id", lot);
        long chat = call(owner, "POST", "lot/trigger", trigger).getAsJsonObject().get("chat_id").getAsLong();

        // Page 2 of MainActivity is the my-lots tab, and pager page 1 of that tab is the take
        // list, where the lot the user bet on is shown.
        MainActivity main = openMain(2);
        Fragment myLots = tab(main);
        ((ViewPager) myLots.getView().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        RecyclerView take = shownList(myLots);
        assertTrue(JobTests.idleUntil(() -> lists(take, lot) && JobTests.findText(take, text) != null));
        // On this row the timerText view is the action button, and its label must read
        // write_to_owner.
        TextView write = rowOf(JobTests.findText(take, text)).findViewById(R.id.timerText);
        assertEquals(main.getString(R.string.write_to_owner), write.getText().toString());
        write.performClick();
        Intent chatIntent = started(main, ChatMessagesFragment.class);
        // The chat id travels in the "args" bundle of the intent that hosts ChatMessagesFragment.
        assertEquals(chat, by.dramebex.notifications.messages.chat.ChatArgs.getChatId(chatIntent.getBundleExtra("args")));
    }

    @Test
    public void ratingOpensTheOwnersReviews() throws Exception {
        String owner = otherUser();
        String text = "Rated lamp " + System.nanoTime();
        lotBy(owner, text, 1, false);
        // The owner's numeric id, read from their own profile, is the user the reviews screen must
        // be opened for.
        long ownerId = call(owner, "GET", "user/profile", null).getAsJsonObject().get("id").getAsLong();
        JobTests.login();
        MainActivity main = openMain(0);

        ((View) feedRow(main, text).findViewById(R.id.rating).getParent()).performClick();
        // The click goes to the parent of the rating view, and the started ReviewsFragment must
        // carry the owner's id in its args.
        Intent reviews = started(main, ReviewsFragment.class);
        assertEquals(ownerId, by.dramebex.feed.update.ExtKt.getUserId(args(reviews)));
    }

    @Test
    public void takenPromotionRowShowsItsCode() throws Exception {
        String text = "Promo cinema " + System.nanoTime();
        // A unique code, so the final check can only pass on this lot's own code.
        String code = "CODE" + System.nanoTime();
        JsonObject promo = new JsonObject();
        promo.addProperty("promotion_code", code);
        promo.addProperty("instruction", "Show it at the desk");
        // The lot is created through lot/create directly, with type "promotion" and promo_params
        // carrying the code and an instruction.
        JsonObject body = new JsonObject();
        body.addProperty("description", text);
        body.addProperty("category_id", 1);
        body.addProperty("lifetime", 24);
        body.addProperty("lat", 53.9);
        body.addProperty("lon", 27.56);
        body.addProperty("is_promo", true);
        body.addProperty("type", "promotion");
        body.add("promo_params", promo);
        long lot = call(otherUser(), "POST", "lot/create", body).getAsJsonObject().get("id").getAsLong();
        JobTests.login();
        // A bet of 0 by the signed-in user is enough to take the promotion lot.
        JobTests.run((scope, c) -> Repository.INSTANCE.makeBet(lot, 0, c));
        MainActivity main = openMain(0);

        // For a taken promotion the timerText view reads use, and tapping it shows a dialog whose
        // title ends with the code.
        TextView use = feedRow(main, text).findViewById(R.id.timerText);
        assertEquals(main.getString(R.string.use), use.getText().toString());
        use.performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialogSimpleTitle);
        assertTrue("the taker's code is shown", title.getText().toString().endsWith(code));
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp") // a screen where a whole row fits
    public void promoLotIsCountedSeenOnce() throws Exception {
        String text = "Promo blender " + System.nanoTime();
        // The last lotBy argument is true here, unlike in the other tests, and this lot's view
        // count is kept in Firestore.
        long lot = lotBy(otherUser(), text, 1, true);
        JobTests.login();
        DocumentReference state = FirebaseFirestore.getInstance().document("dev/promo_lot/" + lot + "/state");
        // Opening the feed until the row is found is all the test does; the row being fully shown
        // must raise views from 0 to 1.
        feedRow(openMain(0), text);
        assertTrue("a fully shown promo lot counts as seen", JobTests.idleUntil(() -> views(state) == 1));

        // The feed is opened a second time with the same row, and the test waits for the count to
        // go above 1. The wait's result is ignored, so it only gives a second count time to land
        // before asserting it is still 1.
        feedRow(openMain(0), text);
        JobTests.idleUntil(() -> views(state) > 1);
        assertEquals("once", 1, views(state));
    }

    /**
     * Reads the state document's "views" field from the finished get task; a missing field counts
     * as 0.
     */
    private static long views(DocumentReference state) {
        Long views = state.get().getResult().getLong("views");
        return views == null ? 0 : views;
    }
}
