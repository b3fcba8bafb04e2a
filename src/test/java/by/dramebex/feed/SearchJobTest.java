/*
 * Robolectric tests of the feed search screen, a FeedSearchFragment hosted in
 * GeneralFragmentActivity and built directly from an intent with Robolectric.buildActivity.
 * Queries are typed by setting the SearchView text without submitting, and the outcomes are read
 * from the search activity's started intents, its result code and its dialogs. One test hands the
 * search result back to MainActivity through receiveResult, because Robolectric does not deliver
 * it by itself, and checks which feed tab gets selected.
 */
package by.dramebex.feed;

import static by.dramebex.feed.FeedTabsJobTest.lists;
import static by.dramebex.feed.FeedTabsJobTest.lotBy;
import static by.dramebex.feed.FeedTabsJobTest.nextStarted;
import static by.dramebex.feed.FeedTabsJobTest.openMain;
import static by.dramebex.feed.FeedTabsJobTest.otherUser;
import static by.dramebex.feed.FeedTabsJobTest.rowOf;
import static by.dramebex.feed.FeedTabsJobTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.JobTests;
import by.dramebex.SharedPrefsKt;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.MainActivity;
import by.dramebex.app.R;
import by.dramebex.feed.search.FeedSearchFragment;
import by.dramebex.feed.update.ExtKt;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.profile.AnotherProfileActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Search: a tapped category selects its feed tab, more results on scroll, the hidden "$...;" commands. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.awaitStart();
        SharedPrefsKt.getSettings().setStartTabSet(true);
    }

    private static Activity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // use.
        return Robolectric.buildActivity(GeneralFragmentActivity.class, intent).setup().get();
    }

    /** The started activity whose component is the class, skipping others. */
    private static Intent startedOf(Activity from, Class<?> target) {
        // Takes started intents until one names the class; the skipped ones are not seen again,
        // and null is returned when none matches.
        for (Intent i = nextStarted(from); i != null; i = nextStarted(from)) {
            if (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void tappedCategoryReturnsToTheFeedOnItsTab() throws Exception {
        JobTests.login();
        MainActivity main = openMain(0);
        View feed = tab(main).getView();
        TabLayout tabs = feed.findViewById(R.id.tabs);
        // The feed tabs must be filled before searching; the wait's result is not asserted.
        JobTests.idleUntil(() -> tabs.getTabCount() > 0);
        ((Toolbar) feed.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_search, 0);
        // The search menu action starts the search screen; its intent is kept as the request so
        // the result can be handed back to main later.
        Intent request = nextStarted(main);
        Activity search = open(request);

        ((SearchView) search.findViewById(R.id.searchView)).setQuery("Book", false);
        View root = search.getWindow().getDecorView();
        // The query "Book" must list a "Books" category, and tapping its row finishes the search
        // with RESULT_OK.
        assertTrue(JobTests.idleUntil(() -> JobTests.findText(root, "Books") != null));
        rowOf(JobTests.findText(root, "Books")).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        // The result intent is delivered to MainActivity as the answer to the original request.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The test expects the Books tab at position 5 and checks the label of the selected tab.
        JobTests.idleUntil(() -> tabs.getSelectedTabPosition() == 5);
        assertEquals("Books", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void moreResultsComeOnScroll() throws Exception {
        String word = "Qx" + System.nanoTime();
        String token = otherUser();
        long[] ids = new long[22];
        // 22 lots share a unique word, so the search returns exactly these and needs more than one
        // page.
        for (int i = 0; i < ids.length; i++) ids[i] = lotBy(token, "Found " + word + " " + i, 5, false);
        JobTests.login();
        Activity search = open(FeedSearchFragment.Launcher.createIntent(RuntimeEnvironment.getApplication()));
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(word, false);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // The first results show ids[21] but not ids[0], so ids[0] can only come with a later
        // page.
        assertTrue(JobTests.idleUntil(() -> lists(list, ids[21])));
        assertFalse(lists(list, ids[0]));

        // The user scrolls to the end (and back up, and down again) until more results come.
        int[] scrolls = {0};
        assertTrue(JobTests.idleUntil(() -> {
            // Even counts scroll to the last item and odd ones back to the top: poll 0 goes to the
            // end, poll 1 to the start, poll 2 to the end again, so each second poll reaches the
            // end anew.
            list.scrollToPosition(scrolls[0]++ % 2 == 0 ? list.getAdapter().getItemCount() - 1 : 0);
            return lists(list, ids[0]);
        }));
    }

    @Test
    public void hiddenCommandsOpenLotsUsersAndTheHelpMenu() throws Exception {
        JobTests.login();
        Activity search = open(FeedSearchFragment.Launcher.createIntent(RuntimeEnvironment.getApplication()));
        SearchView field = search.findViewById(R.id.searchView);

        // "$ lot 123;" must start LotDetailActivity for lot 123, and "$ user 77;"
        // AnotherProfileActivity.
        field.setQuery("$ lot 123;", false);
        Intent lot = startedOf(search, LotDetailActivity.class);
        assertNotNull(lot);
        assertEquals(123L, ExtKt.getLotId(lot));
        field.setQuery("$ user 77;", false);
        assertNotNull(startedOf(search, AnotherProfileActivity.class));

        // The flag is set first, so the reset done by the help item can be seen.
        SharedPrefsKt.getSettings().setShareHintShown(true);
        field.setQuery("$ help;", false);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        // The help dialog lists 7 items, and position 6, the last one, must clear the share-hint
        // flag.
        assertEquals(7, help.getListView().getCount());
        help.getListView().performItemClick(null, 6, 6);
        assertFalse("the first share hint shows again", SharedPrefsKt.getSettings().getShareHintShown());
    }
}
