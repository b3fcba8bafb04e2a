/*
 * Robolectric tests of the feed settings screen, which is reached from the feed toolbar's filter
 * item. The tests change settings there or through the Repository, then check the server profile,
 * the feed's tabs and list, and the location picker's arguments. They reuse FeedTabsJobTest's
 * static helpers to open the main screen, find the shown tab and page, catch started intents and
 * call the server as another user. openSettings builds the settings screen from the intent the
 * feed starts, because Robolectric only records started activities.
 */
package by.dramebex.feed;

import static by.dramebex.feed.FeedTabsJobTest.args;
import static by.dramebex.feed.FeedTabsJobTest.call;
import static by.dramebex.feed.FeedTabsJobTest.otherUser;
import static by.dramebex.feed.FeedTabsJobTest.nextStarted;
import static by.dramebex.feed.FeedTabsJobTest.openMain;
import static by.dramebex.feed.FeedTabsJobTest.opensFragment;
import static by.dramebex.feed.FeedTabsJobTest.rowOf;
import static by.dramebex.feed.FeedTabsJobTest.serverProfile;
import static by.dramebex.feed.FeedTabsJobTest.shownPage;
import static by.dramebex.feed.FeedTabsJobTest.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.SharedPrefsKt;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.MainActivity;
import by.dramebex.app.R;
import by.dramebex.feed.settings.FeedSettingsFragment;
import by.dramebex.location.LocationArguments;
import by.dramebex.location.LocationFragment;
import by.dramebex.models.Location;

import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Feed settings: category chips saved to the server and the feed's tabs, the geo button's picker in filter mode. */
@RunWith(RobolectricTestRunner.class)
public class FeedSettingsJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.awaitStart();
        // Marks the start tab as already chosen, so the main screen opens as it does after the
        // first run.
        SharedPrefsKt.getSettings().setStartTabSet(true);
    }

    /**
     * Waits until the feed's tabs exist before triggering the toolbar's filter item. It then takes
     * the intent that was started, checks that it targets FeedSettingsFragment, and builds
     * GeneralFragmentActivity from it to get the settings screen as its own activity.
     */
    private static Activity openSettings(MainActivity main) throws Exception {
        View feed = tab(main).getView();
        JobTests.idleUntil(() -> ((TabLayout) feed.findViewById(R.id.tabs)).getTabCount() > 0);
        ((Toolbar) feed.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_filter, 0);
        Intent intent = nextStarted(main);
        assertTrue(opensFragment(intent, FeedSettingsFragment.class));
        return Robolectric.buildActivity(GeneralFragmentActivity.class, intent).setup().get();
    }

    /**
     * Compares by the tab's text as a string, so a tab with no text reads as "null". The loop
     * bounds keep getTabAt inside the tab count.
     */
    private static boolean hasTab(TabLayout tabs, String title) {
        for (int i = 0; i < tabs.getTabCount(); i++) if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) return true;
        return false;
    }

    @Test
    public void switchedOffCategoryIsSavedAndLeavesTheFeed() throws Exception {
        JobTests.login();
        MainActivity main = openMain(0);
        View feed = tab(main).getView();
        // The pager is moved only after the tabs have loaded, so position 5 exists when
        // setCurrentItem is called.
        JobTests.idleUntil(() -> ((TabLayout) feed.findViewById(R.id.tabs)).getTabCount() > 0);
        ((ViewPager) feed.findViewById(R.id.viewPager)).setCurrentItem(5, false);
        Activity settings = openSettings(main);
        View root = settings.getWindow().getDecorView();
        assertTrue(JobTests.idleUntil(() -> JobTests.findText(root, "Books") != null));
        assertTrue("not selectable categories have no chip", JobTests.findText(root, "All") == null);

        // Clicking the row that holds the Books text switches that chip off. The test then presses
        // Done and waits for the screen to finish before reading the saved profile from the
        // server.
        rowOf(JobTests.findText(root, "Books")).performClick();
        settings.findViewById(R.id.done).performClick();
        assertTrue(JobTests.idleUntil(settings::isFinishing));
        assertArrayEquals(new long[] {5}, serverProfile().getParams().getExcludeCategories());
        TabLayout tabs = tab(main).getView().findViewById(R.id.tabs);
        // The count check keeps an empty tab list from passing as a list without Books.
        assertTrue("the feed drops its tab", JobTests.idleUntil(() -> tabs.getTabCount() > 0 && !hasTab(tabs, "Books")));
        assertTrue(hasTab(tabs, "Home"));
        // Books was category 5, since the exclude list reads {5}. With Books gone, position 5
        // holds Other, and the shown page's categoryId argument of 6 shows that the pager kept its
        // position while the page under it changed.
        assertEquals("the tab taking its place shows its own lots", "Other", String.valueOf(tabs.getTabAt(5).getText()));
        assertEquals(6L, shownPage(tab(main)).getArguments().getLong("categoryId"));
    }

    /**
     * Posts a category 3 lot with a lifetime of 24 at a chosen point as the token's user. It uses
     * the same raw server call as FeedTabsJobTest.lotBy but leaves out the pickup, promo and type
     * fields.
     */
    private static void lotAt(String token, String text, double lat, double lon) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("description", text);
        body.addProperty("category_id", 3);
        body.addProperty("lifetime", 24);
        body.addProperty("lat", lat);
        body.addProperty("lon", lon);
        call(token, "POST", "lot/create", body);
    }

    @Test
    public void savedCentreAndRadiusChangeTheFeedAndGeoButtonOpensThePicker() throws Exception {
        String token = otherUser();
        String near = "Near sofa " + System.nanoTime();
        String far = "Far sofa " + System.nanoTime();
        // The near lot is about 6 km from the saved centre at 53.9, 27.56: 0.05 degrees of
        // latitude is about 5.6 km and 0.04 of longitude is about 2.6 km. The far lot is hundreds
        // of km away, so only the near lot fits the 35 km radius.
        lotAt(token, near, 53.95, 27.6);
        lotAt(token, far, 55.75, 37.61);
        JobTests.login();
        SharedPrefsKt.getSettings().setLocationGps(null);
        // setLocation runs through JobTests.run before the main screen opens, so the feed's first
        // load can already use the 35 km radius.
        JobTests.run((scope, c) -> Repository.INSTANCE.setLocation(new Location(53.9, 27.56), 35, c));
        MainActivity main = openMain(0);
        View root = main.getWindow().getDecorView();
        assertTrue(JobTests.idleUntil(() -> JobTests.findText(root, near) != null));
        // This is checked only after the near lot has appeared, so the absence of the far lot is
        // read from a loaded list, not an empty one.
        assertNull("a lot outside the radius stays out", JobTests.findText(root, far));

        Activity settings = openSettings(main);
        TextView geoInfo = settings.findViewById(R.id.geoInfo);
        // The geo summary is polled until it ends with the saved radius, which ties the settings
        // screen to the same 35 km value.
        assertTrue(JobTests.idleUntil(() -> String.valueOf(geoInfo.getText()).endsWith("35 km")));

        settings.findViewById(R.id.geoBtn).performClick();
        Intent picker = nextStarted(settings);
        assertTrue(opensFragment(picker, LocationFragment.class));
        // The picker must open in LOTS_FILTER mode, which is read from the args bundle the intent
        // carries.
        assertEquals(LocationFragment.Mode.LOTS_FILTER, LocationArguments.INSTANCE.getMode(args(picker)));
    }

    @Test
    public void geoPickerDrawsASavedRadiusBeyondItsSliderAsTheDefault() throws Exception {
        JobTests.login();
        // The saved radius is 300 km, which the test name places beyond the slider's range.
        JobTests.run((scope, c) -> Repository.INSTANCE.setLocation(new Location(53.9, 27.56), 300, c));
        Activity picker = Robolectric.buildActivity(GeneralFragmentActivity.class, LocationFragment.Companion.createIntent(
                RuntimeEnvironment.getApplication(), LocationFragment.Mode.LOTS_FILTER)).setup().get();
        View root = picker.getWindow().getDecorView();
        // Draws the whole window once into an off-screen bitmap of its own size, so drawing runs
        // before the slider is read.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // The slider is expected at 20, not at the saved 300.
        assertEquals(20f, ((Slider) picker.findViewById(R.id.distance)).getValue(), 0f);
    }
}
