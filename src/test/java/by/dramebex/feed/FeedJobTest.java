/*
 * Robolectric tests that drive the real app screens against the server. Each test has one user
 * post a lot whose text is made unique with System.nanoTime(), signs a viewer in, then opens a
 * screen and polls with idleUntil until that text appears in the window's view tree.
 * openHomeFeedAndFind and rowOf lead the like test to the row's like button. The like test checks
 * what the server returns, and the feed and search tests check what is on screen.
 */
package by.dramebex.feed;

import static by.dramebex.JobTests.findText;
import static by.dramebex.JobTests.idleUntil;
import static by.dramebex.JobTests.login;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.appcompat.widget.SearchView;
import android.widget.TextView;

import by.dramebex.JobTests;
import by.dramebex.app.R;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.MainActivity;
import by.dramebex.feed.search.FeedSearchFragment;
import by.dramebex.models.Lot;
import by.dramebex.network.Services;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Feed jobs from the app's start: the home feed shows the server's lots, a row's like reaches the server, search finds lots. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobTest {

    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void waitForStart() throws Exception {
        // Every test first waits in awaitStart, so no test logs in or opens a screen before the
        // app's start work returns.
        JobTests.awaitStart();
    }

    /** Another user's lot with a unique text, then a fresh viewer signs in. */
    private Lot otherUsersLot(String text) throws Exception {
        login();
        // createLot runs between the two logins, so the lot belongs to the first signed-in user,
        // and the screens opened afterwards see it as someone else's.
        Lot lot = JobTests.createLot(text, 53.9, 27.56);
        login();
        return lot;
    }

    /** The list row holding the view. */
    private static View rowOf(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        // The loop stops at the child whose parent is the RecyclerView, so the row itself is
        // returned; a view with no RecyclerView ancestor ends in a failed cast or a null parent.
        return view;
    }

    /**
     * Runs MainActivity through full setup and polls until a TextView with the text is in the
     * window. The view is then looked up once more, because idleUntil only reports whether the
     * condition came true, and the assertion turns a timeout into a failure with a message.
     */
    private TextView openHomeFeedAndFind(String text) throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> findText(root, text) != null);
        TextView row = findText(root, text);
        assertNotNull("the server's lot shows in the home feed", row);
        return row;
    }

    @Test
    public void homeFeedShowsServerLots() throws Exception {
        // The nanoTime suffix keeps the text unique across runs, so finding it shows this lot
        // reached the feed, not an older one.
        String text = "Feed lamp " + System.nanoTime();
        otherUsersLot(text);
        openHomeFeedAndFind(text);
    }

    @Test
    public void likeFromRowReachesServer() throws Exception {
        String text = "Feed kettle " + System.nanoTime();
        Lot lot = otherUsersLot(text);
        View row = rowOf(openHomeFeedAndFind(text));
        // WorkManager is started before the click so that any work the like enqueues can run under
        // Robolectric.
        JobTests.startWorkManager();
        row.findViewById(R.id.like).performClick();
        // Polls the server, not the row. An exception or a missing body while fetching counts as
        // not liked yet, so a slow request only prolongs the loop.
        idleUntil(() -> {
            try {
                return Services.INSTANCE.getMainService().getLot(lot.getId()).execute().body().getLiked();
            } catch (Exception e) {
                return false;
            }
        });
        // idleUntil's result is ignored here, so this fresh fetch is the check that fails the
        // test.
        assertTrue(Services.INSTANCE.getMainService().getLot(lot.getId()).execute().body().getLiked());
    }

    @Test
    public void searchFindsLotsByText() throws Exception {
        // The random word matches only this lot's description, so a hit cannot come from lots
        // posted by other tests.
        String word = "Zq" + System.nanoTime();
        otherUsersLot("A sofa " + word);
        // Robolectric does not launch activities, so the search screen is built directly from the
        // intent its launcher returns.
        Intent intent = FeedSearchFragment.Launcher.createIntent(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(GeneralFragmentActivity.class, intent).setup().get();
        SearchView search = activity.findViewById(R.id.searchView);
        // The query is set without submitting, so the test expects results to follow from the
        // typed text alone.
        search.setQuery(word, false);
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> findText(root, "A sofa " + word) != null);
        assertNotNull(findText(root, "A sofa " + word));
    }
}
