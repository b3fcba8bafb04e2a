package by.dramebex.profile;

import static org.junit.Assert.assertTrue;
import static by.dramebex.JobTests.login;

import android.app.Activity;
import android.widget.TextView;

import by.dramebex.JobTests;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.app.R;
import by.dramebex.models.User;
import by.dramebex.network.Services;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another user's profile, from the app's own screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void waitForStart() throws Exception {
        JobTests.awaitStart();
    }

    private static void await(BooleanSupplier condition, String what) throws Exception {
        assertTrue(what, JobTests.idleUntil(condition));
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
