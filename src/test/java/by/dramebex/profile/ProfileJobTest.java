package by.dramebex.profile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.ViewIds;
import by.dramebex.app.R;
import by.dramebex.models.User;
import by.dramebex.network.Services;
import bz.cyleria.sociallogin.LoginResult;
import bz.cyleria.sociallogin.SocialLogin;

import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ApiServer;

/** Another user's profile, from the app's own screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    private static ApiServer server;
    private static int identities;
    private final Settings settings = SharedPrefsKt.getSettings();

    @BeforeClass
    public static void startServer() throws Exception {
        String running = System.getProperty("api.base.url");
        if (running == null) {
            server = ApiServer.start(0);
            System.setProperty("api.base.url", server.baseUrl());
        }
    }

    @Before
    public void waitForStart() throws Exception {
        for (int i = 0; i < 200 && settings.getDeviceId() == null; i++) Thread.sleep(50);
    }

    @After
    public void releasePicasso() throws Exception {
        java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    private long login() throws Exception {
        LoginResult result = new LoginResult(true, SocialLogin.LoginType.GOOGLE, "profile-" + (++identities) + "-" + System.nanoTime(),
                "token", null, null, null, "user@example.com", null);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> Repository.INSTANCE.loginWithSocial(result, null).join(c));
        return settings.getUserId();
    }

    private static void await(BooleanSupplier condition, String what) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail(what);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anotherUsersProfileShowsTheirNameAndKarma() throws Exception {
        long other = login();
        User user = Services.INSTANCE.getMainService().getUser(other).execute().body();
        login();
        Activity activity = Robolectric.buildActivity(AnotherProfileActivity.class,
                AnotherProfileActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), other)).setup().get();
        await(() -> user.getUsername().equals(text(activity, R.id.userName))
                && text(activity, R.id.karmaCount).startsWith("5 "), "another profile not shown");
    }
}
