/*
 * Logs a new user in, opens MainActivity and clicks each bottom nav item in turn, checking the
 * FragmentHostLayout's current page and the type of its fragment. items, tabs and positions are
 * parallel arrays read by the same index.
 */
package by.dramebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import by.dramebex.activity.MainActivity;
import by.dramebex.app.R;
import by.dramebex.feed.FeedMainFragment;
import by.dramebex.feed.my.MyLotsFragment;
import by.dramebex.notifications.NotificationsMainFragment;
import by.dramebex.profile.ProfileMyFragment;

import cyleria.libs.ui.FragmentHostLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Main screen: the nav items open the four tabs at the positions MainActivity maps them to. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    @Before
    public void signIn() throws Exception {
        JobTests.awaitStart();
        JobTests.login();
    }

    @Test
    public void navItemsOpenTheFourTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.Companion.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), 0)).setup().get();
        FragmentHostLayout host = main.findViewById(ViewIds.fragmentHost);
        // The idle lets the host attach its first fragment before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getCurrentFragment() instanceof FeedMainFragment);
        // Home comes last, so its return to page 0 is checked after the other tabs.
        int[] items = {R.id.navFav, R.id.navNotif, R.id.navProfile, R.id.navHome};
        Class<?>[] tabs = {MyLotsFragment.class, NotificationsMainFragment.class, ProfileMyFragment.class, FeedMainFragment.class};
        int[] positions = {1, 2, 3, 0};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            // Each click's fragment switch runs on the main looper, so it must be idled before the
            // page is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(positions[i], host.getCurrentPage());
            assertTrue(tabs[i].isInstance(host.getCurrentFragment()));
        }
    }
}
