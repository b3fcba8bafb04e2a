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

import bz.cyleria.sociallogin.LoginResult;
import bz.cyleria.sociallogin.SocialLogin;

import cyleria.libs.ui.FragmentHostLayout;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.ApiServer;

/** Main screen: the nav items open the four tabs at the positions MainActivity maps them to. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    private static ApiServer server;

    private final Settings settings = SharedPrefsKt.getSettings();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("api.base.url", server.baseUrl());
        }
    }

    @Before
    public void signIn() throws Exception {
        for (int i = 0; i < 200 && settings.getDeviceId() == null; i++) Thread.sleep(50);
        LoginResult result = new LoginResult(true, SocialLogin.LoginType.GOOGLE, "main-" + System.nanoTime(),
                "token", null, null, null, "user@example.com", null);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> Repository.INSTANCE.loginWithSocial(result, null).join(c));
    }

    @After
    public void releasePicasso() throws Exception {
        java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    @Test
    public void navItemsOpenTheFourTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.Companion.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), 0)).setup().get();
        FragmentHostLayout host = main.findViewById(ViewIds.fragmentHost);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getCurrentFragment() instanceof FeedMainFragment);
        int[] items = {R.id.navFav, R.id.navNotif, R.id.navProfile, R.id.navHome};
        Class<?>[] tabs = {MyLotsFragment.class, NotificationsMainFragment.class, ProfileMyFragment.class, FeedMainFragment.class};
        int[] positions = {1, 2, 3, 0};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(positions[i], host.getCurrentPage());
            assertTrue(tabs[i].isInstance(host.getCurrentFragment()));
        }
    }
}
