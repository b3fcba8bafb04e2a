/*
 * Robolectric tests of the my-lots tab, opened in MainActivity as page 2, whose ViewPager holds
 * the follow, take and give pages. Each test seeds lots, likes or bets on the backend, moves the
 * pager with myLotsOn and polls the RecyclerView shown on that page. Group headers are found among
 * the adapter items as TaggedValue entries with index 2 that carry a GroupViewHolder.GroupItem;
 * the tests assert its title and count, and tapGroup clicks the attached child whose tag is that
 * same item to collapse or expand it. The empty-state blocks are checked by the intent their tap
 * starts.
 */
package by.dramebex.feed;

import static by.dramebex.feed.FeedTabsJobTest.call;
import static by.dramebex.feed.FeedTabsJobTest.items;
import static by.dramebex.feed.FeedTabsJobTest.lists;
import static by.dramebex.feed.FeedTabsJobTest.lotBy;
import static by.dramebex.feed.FeedTabsJobTest.nextStarted;
import static by.dramebex.feed.FeedTabsJobTest.openMain;
import static by.dramebex.feed.FeedTabsJobTest.opensFragment;
import static by.dramebex.feed.FeedTabsJobTest.otherUser;
import static by.dramebex.feed.FeedTabsJobTest.shownList;
import static by.dramebex.feed.FeedTabsJobTest.shownPage;
import static by.dramebex.feed.FeedTabsJobTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.SharedPrefsKt;
import by.dramebex.WebUrls;
import by.dramebex.activity.MainActivity;
import by.dramebex.activity.PageIntentKt;
import by.dramebex.activity.WebActivity;
import by.dramebex.app.R;
import by.dramebex.lot.create.LotCreateFragment;
import by.dramebex.models.Lot;
import by.dramebex.ui.GroupViewHolder;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My lots: follow (liked lots), take (my bets, and outbid ones) and give (my lots) grouped by status, and their empty blocks. */
@RunWith(RobolectricTestRunner.class)
public class MyLotsJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.awaitStart();
    }

    /** The my-lots tab with its pager on the page given (0 follow, 1 take, 2 give). */
    private static Fragment myLotsOn(MainActivity main, int page) throws Exception {
        // setCurrentItem with smooth scrolling off switches the page at once. The wait for a shown
        // page is not asserted; later polls fail if it never comes.
        Fragment myLots = tab(main);
        ((ViewPager) myLots.getView().findViewById(R.id.viewPager)).setCurrentItem(page, false);
        JobTests.idleUntil(() -> shownPage(myLots) != null);
        return myLots;
    }

    /**
     * Index 2 marks header items. contentEquals compares the title's characters, so the title does
     * not have to be a String; null is returned when no header has the title.
     */
    private static TaggedValue group(RecyclerView list, String title) {
        for (TaggedValue item : items(list)) {
            if (item.getIndex() == 2 && title.contentEquals(((GroupViewHolder.GroupItem) item.getValue()).getTitle())) return item;
        }
        return null;
    }

    /**
     * A missing header gives -1, so a poll waiting for a real count, even 0, keeps waiting.
     */
    private static int count(RecyclerView list, String title) {
        TaggedValue group = group(list, title);
        return group == null ? -1 : ((GroupViewHolder.GroupItem) group.getValue()).getCount();
    }

    /**
     * Only children currently attached to the list are searched, matched by tag identity, so a
     * header scrolled out of view ends in the AssertionError below.
     */
    private static void tapGroup(RecyclerView list, String title) {
        TaggedValue group = group(list, title);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() == group) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no shown header " + title);
    }

    @Test
    public void followShowsLikedLotsAndReloadsWhenALikeChanges() throws Exception {
        long lot = lotBy(otherUser(), "Followed mug " + System.nanoTime(), 3, false);
        JobTests.login();
        MainActivity main = openMain(2);
        Fragment myLots = myLotsOn(main, 0);
        View page = shownPage(myLots).getView();
        // With nothing liked, the follow page shows the good_luck_finding block, whose tap must
        // start MainActivity on page 1.
        String empty = main.getString(R.string.good_luck_finding);
        assertTrue("nothing liked yet: the empty block", JobTests.idleUntil(() -> JobTests.findText(page, empty) != null));
        JobTests.findText(page, empty).performClick();
        Intent home = nextStarted(main);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("it leads to the home feed", 1, PageIntentKt.getPage(home));

        // The like is made through the repository while the page stays open, and the list must
        // then show the lot without a manual refresh.
        JobTests.run((scope, c) -> Repository.INSTANCE.likeLot(lot, true, c));
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertTrue("a like reloads the followed lots", JobTests.idleUntil(() -> lists(list, lot)));
    }

    @Test
    public void takeAndGiveGroupLotsByStatusWithCounts() throws Exception {
        // One lot is wanted from another user; two are created by the signed-in user, and that
        // user also bets 1 on the wanted lot.
        long wanted = lotBy(otherUser(), "Wanted lamp", 4, false);
        JobTests.login();
        Lot chair = JobTests.createLot("Given chair", 53.9, 27.56);
        Lot table = JobTests.createLot("Given table", 53.9, 27.56);
        JobTests.run((scope, c) -> Repository.INSTANCE.makeBet(wanted, 1, c));
        MainActivity main = openMain(2);

        RecyclerView give = shownList(myLotsOn(main, 2));
        String waiting = main.getString(R.string.group_waiting_winner);
        // Both own lots sit under group_waiting_winner, so its header counts 2 and both rows are
        // listed.
        assertTrue(JobTests.idleUntil(() -> count(give, waiting) == 2 && lists(give, chair.getId()) && lists(give, table.getId())));
        tapGroup(give, waiting);
        // Collapsing hides the rows, but the header still reports 2.
        assertTrue("a tap collapses the group", JobTests.idleUntil(() -> !lists(give, chair.getId())));
        assertEquals(2, count(give, waiting));
        tapGroup(give, waiting);
        assertTrue("and expands it again", JobTests.idleUntil(() -> lists(give, chair.getId()) && lists(give, table.getId())));

        RecyclerView take = shownList(myLotsOn(main, 1));
        String active = main.getString(R.string.group_active_bet);
        assertTrue(JobTests.idleUntil(() -> count(take, active) == 1 && lists(take, wanted)));
    }

    @Test
    public void takeShowsAnOutbidBetUnderRaiseYourBet() throws Exception {
        // The signed-in user bets 1 on the lot. A bet of 2 posted with an otherUser() token tops
        // it, so the lot must appear under group_bet_up.
        long lot = lotBy(otherUser(), "Outbid kettle", 4, false);
        JobTests.login();
        JobTests.run((scope, c) -> Repository.INSTANCE.makeBet(lot, 1, c));
        JsonObject bet = new JsonObject();
        bet.addProperty("lot_id", lot);
        bet.addProperty("amount", 2);
        call(otherUser(), "POST", "lot/bet", bet);
        MainActivity main = openMain(2);
        RecyclerView take = shownList(myLotsOn(main, 1));
        String raise = main.getString(R.string.group_bet_up);
        assertTrue(JobTests.idleUntil(() -> count(take, raise) == 1 && lists(take, lot)));
    }

    @Test
    public void groupLoadsMoreOnScrollAndPullToRefreshReloads() throws Exception {
        JobTests.login();
        // The signed-in user's token, so lotBy creates these lots as that user.
        String token = SharedPrefsKt.getSettings().getToken();
        long[] ids = new long[22];
        for (int i = 0; i < ids.length; i++) ids[i] = lotBy(token, "Mine " + i, 2, false);
        MainActivity main = openMain(2);
        Fragment myLots = myLotsOn(main, 2);
        RecyclerView give = shownList(myLots);
        String waiting = main.getString(R.string.group_waiting_winner);
        // With 22 lots the header counts all 22 while only the first page is loaded. Per the
        // assertion message that page holds 20, with ids[21] among them and ids[0] not.
        assertTrue(JobTests.idleUntil(() -> count(give, waiting) == 22 && lists(give, ids[21])));
        assertFalse("20 lots a page", lists(give, ids[0]));
        // Scrolling to the last adapter position must load the next page, which brings ids[0].
        give.scrollToPosition(give.getAdapter().getItemCount() - 1);
        assertTrue("the next page comes on scroll", JobTests.idleUntil(() -> lists(give, ids[0])));

        // Posted from another phone of the same user, so only a refresh brings it.
        long later = lotBy(token, "Mine later", 2, false);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, so the page's own reload runs as a pull would start it.
        SwipeRefreshLayout refresh = shownPage(myLots).getView().findViewById(R.id.refreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // After the reload the header must count 23 with the new lot listed, and the spinner must
        // stop.
        assertTrue(JobTests.idleUntil(() -> count(give, waiting) == 23 && lists(give, later)));
        assertTrue("and the spinner stops", JobTests.idleUntil(() -> !refresh.isRefreshing()));
    }

    @Test
    public void emptyBlocksLeadToLotCreationAndHowItWorks() throws Exception {
        JobTests.login();
        MainActivity main = openMain(2);

        // With no bets the take page shows how_it_work, which opens WebActivity on
        // WebUrls.howItWorksUrl.
        View take = shownPage(myLotsOn(main, 1)).getView();
        String howItWorks = main.getString(R.string.how_it_work);
        assertTrue(JobTests.idleUntil(() -> JobTests.findText(take, howItWorks) != null));
        JobTests.findText(take, howItWorks).performClick();
        Intent web = nextStarted(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(WebUrls.howItWorksUrl, web.getStringExtra("url"));

        // With no own lots the give page shows give_things, which opens LotCreateFragment.
        View give = shownPage(myLotsOn(main, 2)).getView();
        String giveThings = main.getString(R.string.give_things);
        assertTrue(JobTests.idleUntil(() -> JobTests.findText(give, giveThings) != null));
        JobTests.findText(give, giveThings).performClick();
        assertTrue(opensFragment(nextStarted(main), LotCreateFragment.class));
    }
}
