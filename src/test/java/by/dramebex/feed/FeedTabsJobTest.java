/*
 * Robolectric tests of the feed's category tabs, paging, new-lots button, pull to refresh, empty
 * page, toolbar subtitle and moved-far-away dialog, run against the server and a Firestore config
 * document. setUp snapshots that document and the location type and resets several settings;
 * restoreConfig writes both back and idles the main looper. Server data comes from fresh users
 * made by otherUser and from lots posted by lotBy over plain HTTP. The screen is read through tab,
 * shownPage, shownList and items, which FeedSettingsJobTest also imports.
 */
package by.dramebex.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.ViewIds;
import by.dramebex.activity.MainActivity;
import by.dramebex.app.R;
import by.dramebex.feed.adapter.FeedAdapter;
import by.dramebex.location.Locator;
import by.dramebex.models.FeedUpdateInfo;
import by.dramebex.models.Location;
import by.dramebex.models.UserProfile;
import by.dramebex.network.Services;
import bz.cyleria.libs.ui.recycler.TaggedValue;
import cyleria.libs.ui.FragmentHostLayout;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * Feed jobs: category tabs and the start tab, paging with the re-tap to top, the "new lots" button and
 * pull to refresh, the empty block, the "city — N km" subtitle and the "you moved far away" dialog.
 * Its static helpers are shared by the other job tests of this package.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTabsJobTest {

    private final Settings settings = SharedPrefsKt.getSettings();
    /**
     * The config document that the start-tab test rewrites. setUp and restoreConfig keep its
     * values from reaching later tests.
     */
    private final DocumentReference appConfig = FirebaseFirestore.getInstance().document("dev/app_config");
    /**
     * The config snapshot taken in setUp. It is null when the document had no data, which
     * restoreConfig turns into an empty map.
     */
    private Map<String, Object> oldConfig;
    private String oldLocationType;

    @Before
    public void setUp() throws Exception {
        JobTests.awaitStart();
        oldConfig = appConfig.get().getResult().getData();
        oldLocationType = settings.getLocationType();
        // Start tab already set, not a giver, and no location type or GPS fix: each test starts
        // from these values unless it changes them itself.
        settings.setStartTabSet(true);
        settings.setGiver(false);
        settings.setLocationType(null);
        settings.setLocationGps(null);
    }

    @After
    public void restoreConfig() {
        settings.setLocationType(oldLocationType);
        // Restores the snapshot, writing an empty map when setUp found no data.
        appConfig.set(oldConfig == null ? new HashMap<String, Object>() : oldConfig);
        // Idling the main looper lets the pending write and its callbacks run before the next test
        // starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---- helpers shared by this package's job tests

    /** Calls the server replacement as another phone would, with that user's token (or none). */
    static JsonElement call(String token, String method, String path, JsonObject body) throws Exception {
        // The URL is the api.base.url system property followed by the path. No app code takes
        // part, so the server sees the request as coming from a separate client.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("api.base.url") + path).openConnection();
        connection.setRequestMethod(method);
        // Without a token the request carries no Authorization header, as for user/login.
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        // A body turns on output and is sent as UTF-8 JSON. The stream is closed before the
        // response is read.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection.getInputStream throws for error statuses, so a failed server call ends
        // the test with an exception, not a JSON error object.
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        }
    }

    /** Signs another user in on the server (not in the app) and returns its token. */
    static String otherUser() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("service", "google");
        // The nanoTime identity makes each call sign in a new user, so its lots come from a user
        // the app has not seen.
        body.addProperty("identity", "other-" + System.nanoTime());
        body.addProperty("service_token", "token");
        // Reads access_token from the login response; a response without it fails here.
        return call(null, "POST", "user/login", body).getAsJsonObject().get("access_token").getAsString();
    }

    /** A lot that the user of the token posts from another phone; returns its id. */
    static long lotBy(String token, String text, long category, boolean promo) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("description", text);
        body.addProperty("category_id", category);
        body.addProperty("lifetime", 24);
        body.addProperty("lat", 53.9);
        body.addProperty("lon", 27.56);
        // Every lot gets the same point, pickup flag, lifetime of 24 and auction type; only the
        // text, category and promo flag vary by caller.
        body.addProperty("is_pickup", true);
        body.addProperty("is_promo", promo);
        body.addProperty("type", "auction");
        // Returns the server's id so tests can look for the lot in a list with lists().
        return call(token, "POST", "lot/create", body).getAsJsonObject().get("id").getAsLong();
    }

    /**
     * Runs MainActivity through full setup with the page index that its intent factory takes;
     * every test here passes 0.
     */
    static MainActivity openMain(int page) {
        return Robolectric.buildActivity(MainActivity.class,
                MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), page)).setup().get();
    }

    /** The tab fragment shown by the main screen (feed or my lots). */
    static Fragment tab(MainActivity main) {
        return ((FragmentHostLayout) main.findViewById(ViewIds.fragmentHost)).getCurrentFragment();
    }

    /** The page of a tab's pager that the user sees. */
    static Fragment shownPage(Fragment tab) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // Every pager page is a child fragment. The shown page is taken to be the one with a
            // visible menu and a view, which the pager adapter sets for its current item; the
            // method returns null before any page is attached.
            if (f.isMenuVisible() && f.getView() != null) return f;
        }
        return null;
    }

    static RecyclerView shownList(Fragment tab) throws Exception {
        // Waits for a shown page first, since shownPage is null until the pager has attached one.
        JobTests.idleUntil(() -> shownPage(tab) != null);
        return shownPage(tab).getView().findViewById(R.id.recyclerView);
    }

    static List<TaggedValue> items(RecyclerView list) {
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        // A list with no adapter yet, or an adapter with no items, reads as empty, so polls on
        // lists() simply keep waiting.
        List<TaggedValue> items = adapter == null ? null : adapter.getItems();
        return items == null ? Collections.emptyList() : items;
    }

    /** Whether the list holds the lot as a row. */
    static boolean lists(RecyclerView list, long lotId) {
        // Only items whose index is 1 are compared by id; items with other indexes are skipped
        // even when their id matches.
        for (TaggedValue item : items(list)) if (item.getIndex() == 1 && item.getId() == lotId) return true;
        return false;
    }

    /** The list row holding the view. */
    static View rowOf(View view) {
        // Walks up until the parent is the RecyclerView, so the row itself is returned. The view
        // must sit inside a RecyclerView row, or the loop ends in an exception.
        ViewParent parent = view.getParent();
        while (!(parent instanceof RecyclerView)) {
            view = (View) parent;
            parent = view.getParent();
        }
        return view;
    }

    /** The activities started from the activity, oldest first, until none is left. */
    static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Whether the intent opens the fragment inside GeneralFragmentActivity. */
    static boolean opensFragment(Intent intent, Class<?> fragment) {
        // A null intent, as when nothing was started, counts as not opening the fragment. The
        // match is on the class name stored in the fragment extra.
        return intent != null && fragment.getName().equals(intent.getStringExtra("fragment"));
    }

    static Bundle args(Intent intent) {
        // The fragment's arguments bundle, carried in the intent's args extra.
        return intent.getBundleExtra("args");
    }

    static UserProfile serverProfile() throws Exception {
        // Fetches the app user's profile from the server, so checks see what was saved there
        // rather than the local settings.
        return Services.INSTANCE.getMainService().getProfile().execute().body();
    }

    private TabLayout tabs(MainActivity main) throws Exception {
        TabLayout tabs = tab(main).getView().findViewById(R.id.tabs);
        // Waits until the tab list is filled before returning, since it starts empty.
        JobTests.idleUntil(() -> tabs.getTabCount() > 0);
        return tabs;
    }

    private static String selectedTab(TabLayout tabs) {
        return tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
    }

    // ---- jobs

    @Test
    public void tabsFollowServerCategoriesAndStartTabComesFromConfig() throws Exception {
        // The config sets start tab 3, default tab 5 and giver tab 2. With startTabSet false, the
        // first open selects 3 (Home), the next open falls back to 5 (Books), and after
        // setGiver(true) the third open selects 2 (For children).
        JobTests.login();
        Map<String, Object> config = new HashMap<>();
        config.put("start_tab_id", 3L);
        config.put("default_tab_id", 5L);
        config.put("giver_default_tab_id", 2L);
        appConfig.set(config);
        settings.setStartTabSet(false);
        // Idling the main looper runs the pending config write before the main screen opens.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        TabLayout tabs = tabs(openMain(0));
        assertEquals(7, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText().toString());
        assertEquals("the config's start tab, the first time", "Home", selectedTab(tabs));
        // Each openMain builds a fresh MainActivity, so each check reads the tab chosen on a later
        // open.
        assertEquals("then the default tab", "Books", selectedTab(tabs(openMain(0))));
        settings.setGiver(true);
        assertEquals("and the giver's tab for givers", "For children", selectedTab(tabs(openMain(0))));
    }

    @Test
    public void scrollLoadsTheNextPageAndReTapScrollsToTop() throws Exception {
        String token = otherUser();
        // Twenty-five lots in category 2, five more than the 20 a page holds. The last one posted,
        // ids[24], is expected on the first page, and the first one posted, ids[0], only after
        // scrolling loads the next page.
        long[] ids = new long[25];
        for (int i = 0; i < ids.length; i++) ids[i] = lotBy(token, "Paged lot " + i, 2, false);
        JobTests.login();
        MainActivity main = openMain(0);
        RecyclerView list = shownList(tab(main));
        SwipeRefreshLayout refresh = shownPage(tab(main)).getView().findViewById(R.id.refreshLayout);
        // Also waits for the spinner to stop, so the first page is fully loaded before the
        // page-size check.
        assertTrue(JobTests.idleUntil(() -> lists(list, ids[24]) && !refresh.isRefreshing()));
        assertFalse("a page holds 20 lots", lists(list, ids[0]));

        // Scrolling to the last adapter position is what brings in the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue("the next page comes on scroll", JobTests.idleUntil(() -> lists(list, ids[0])));

        // Scrolls to the new end and waits until the first visible position passes 5, so a later
        // position of 0 can only come from the re-tap.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        JobTests.idleUntil(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 5);
        // Tapping the home navigation item while the feed is already shown is the re-tap.
        main.findViewById(R.id.navHome).performClick();
        assertTrue("tapping the shown tab again scrolls to the top",
                JobTests.idleUntil(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0));
    }

    @Test
    public void newLotsButtonAndPullToRefreshLoadOtherUsersNewLots() throws Exception {
        String token = otherUser();
        long first = lotBy(token, "Fresh lot a", 3, false);
        JobTests.login();
        // No check of the server recorded yet: the first comes three minutes after the feed opens.
        settings.setFeedUpdateInfo(new FeedUpdateInfo());
        // A controller is kept, unlike in openMain, so the test can pause and resume the same
        // activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 0)).setup();
        Fragment feed = tab(controller.get());
        RecyclerView list = shownList(feed);
        assertTrue(JobTests.idleUntil(() -> lists(list, first)));
        // The shown page and its neighbour have recorded their first lots.
        assertTrue(JobTests.idleUntil(() -> settings.getFeedUpdateInfo() != null
                && settings.getFeedUpdateInfo().getUpdatedFirstLotIdByCategoryId().keySet().containsAll(List.of(0L, 1L))));

        // Posted after the first lots were recorded, so the next check finds a lot newer than the
        // recorded ones.
        long second = lotBy(token, "Fresh lot b", 3, false);
        // The last check of the server was four minutes ago: the next one runs as the feed comes back.
        FeedUpdateInfo info = settings.getFeedUpdateInfo();
        // Backdating by 240,000 ms puts the last check beyond the three-minute interval. The info
        // is written back through setFeedUpdateInfo so that the stored value changes.
        info.setCheckUpdateTime(System.currentTimeMillis() - 240_000);
        settings.setFeedUpdateInfo(info);
        // Pausing and then resuming stands in for leaving the feed and coming back, which is when
        // the due check runs.
        controller.pause().resume();
        View button = shownPage(feed).getView().findViewById(R.id.newLotsButton);
        assertTrue("the new lots button shows", JobTests.idleUntil(button::isShown));
        // The button only announces new lots; the list does not hold the second lot until the
        // button is clicked.
        assertFalse(lists(list, second));
        button.performClick();
        assertTrue(JobTests.idleUntil(() -> lists(list, second)));
        assertTrue("and hides once they are loaded", JobTests.idleUntil(() -> !button.isShown()));

        long third = lotBy(token, "Fresh lot c", 3, false);
        SwipeRefreshLayout refresh = shownPage(feed).getView().findViewById(R.id.refreshLayout);
        // SwipeRefreshLayout cannot be dragged here, so its private mListener field is read by
        // reflection and called directly, as a finished pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The third lot is posted after the button's load, so only the refresh can bring it in.
        assertTrue("pull to refresh loads it", JobTests.idleUntil(() -> lists(list, third)));
        assertTrue("and the spinner stops", JobTests.idleUntil(() -> !refresh.isRefreshing()));
    }

    @Test
    public void emptyCategoryShowsTheBlockWithItsActions() throws Exception {
        JobTests.login();
        MainActivity main = openMain(0);
        Fragment feed = tab(main);
        TabLayout tabs = tabs(main);
        ViewPager pager = feed.getView().findViewById(R.id.viewPager);
        // Nothing posts in "Other" in these tests.
        pager.setCurrentItem(6, false);
        // Polls until the add-lot button on the shown page is visible, which marks the empty block
        // for Other.
        JobTests.idleUntil(() -> shownPage(feed) != null && shownPage(feed).getView().findViewById(R.id.addLotBtn) != null
                && shownPage(feed).getView().findViewById(R.id.addLotBtn).isShown());
        View page = shownPage(feed).getView();
        assertEquals("Other", selectedTab(tabs));

        page.findViewById(R.id.addLotBtn).performClick();
        // Each click is checked through the next started intent. Add-lot opens LotCreateFragment,
        // and the filter button opens the location picker in LOTS_FILTER mode.
        assertTrue(opensFragment(nextStarted(main), by.dramebex.lot.create.LotCreateFragment.class));
        page.findViewById(R.id.filterBtn).performClick();
        Intent filter = nextStarted(main);
        assertTrue(opensFragment(filter, by.dramebex.location.LocationFragment.class));
        assertEquals(by.dramebex.location.LocationFragment.Mode.LOTS_FILTER,
                by.dramebex.location.LocationArguments.INSTANCE.getMode(args(filter)));
    }

    /** The platform's geocoder, which answers every point with one city here. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Robolectric calls this in place of Geocoder.getFromLocation in tests that list this
         * shadow. It ignores the point and maxResults and returns one address whose locality is
         * the fixed city.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLocality("Minsk");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void subtitleShowsCityAndRadius() throws Exception {
        JobTests.login();
        // Saves the centre with a 35 km radius before opening, so the subtitle is expected to be
        // the shadow's city, a dash and 35 km.
        JobTests.run((scope, c) -> Repository.INSTANCE.setLocation(new Location(53.9, 27.56), 35, c));

        MainActivity main = openMain(0);
        Toolbar toolbar = tab(main).getView().findViewById(R.id.toolbar);
        // Waits for any subtitle to appear, then checks the whole string.
        JobTests.idleUntil(() -> toolbar.getSubtitle() != null);
        assertEquals("Minsk — 35 km", String.valueOf(toolbar.getSubtitle()));
    }

    @Test
    public void movedFarAwayDialogSavesTheNewPlace() throws Exception {
        JobTests.login();
        // A saved centre with a 20 km radius. The gps location type and a last-check time of 0 are
        // set before the screen opens, so a fix arriving afterwards can trigger the distance
        // check.
        JobTests.run((scope, c) -> Repository.INSTANCE.setLocation(new Location(53.9, 27.56), 20, c));
        settings.setLocationType("gps");
        settings.setLastCheckLocation(0);
        openMain(0);

        // The phone reports a fix about 250 km away.
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(52.43);
        fix.setLongitude(31.0);
        // The fix is passed to the Locator singleton's private locationCallback through
        // reflection, as if the location provider had delivered it.
        Field callback = Locator.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(Locator.Companion.getInstance())).onLocationResult(
                LocationResult.create(Collections.singletonList(fix)));
        // Waits for the dialog shown in response, then presses its positive button, the
        // show-nearby choice.
        JobTests.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue("show nearby saves the new place on the server", JobTests.idleUntil(() -> {
            try {
                // Compares within 0.01 degrees of the fix's latitude; an exception while fetching
                // counts as not saved yet.
                return Math.abs(serverProfile().getGeo().getLat() - 52.43) < 0.01;
            } catch (Exception e) {
                return false;
            }
        }));
        assertTrue("and the check is not repeated at once", !settings.isFeedStale());
    }
}
