/*
 * Robolectric tests of AnotherProfileActivity showing a user other than the one signed in. Each
 * test builds the viewed user's state through JobTests and the services, signs in again as someone
 * else, and waits until the screen shows that user's name and karma or lot sections. section reads
 * the lot descriptions from the feed list beside a titled header, so lots that are still offered
 * and lots already given can be checked apart.
 */
package by.dramebex.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static by.dramebex.JobTests.login;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.app.R;
import by.dramebex.feed.adapter.FeedAdapter;
import by.dramebex.models.Lot;
import by.dramebex.models.User;
import by.dramebex.network.Services;
import by.dramebex.network.request.LotConfirmRequest;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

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

    /**
     * Swapping the access token stored here makes the service calls act as the owner or the
     * winner.
     */
    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void waitForStart() throws Exception {
        JobTests.awaitStart();
    }

    /**
     * Turns a timed-out idleUntil into a failure that carries the given message.
     */
    private static void await(BooleanSupplier condition, String what) throws Exception {
        assertTrue(what, JobTests.idleUntil(condition));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anotherUsersProfileShowsTheirNameAndKarma() throws Exception {
        // The user to view signs in first, and the later login makes the viewer a different
        // account.
        long other = login();
        User user = Services.INSTANCE.getMainService().getUser(other).execute().body();
        login();
        Activity activity = Robolectric.buildActivity(AnotherProfileActivity.class,
                AnotherProfileActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), other)).setup().get();
        // A fresh user's karma is expected to start with "5 ".
        await(() -> user.getUsername().equals(text(activity, R.id.userName))
                && text(activity, R.id.karmaCount).startsWith("5 "), "another profile not shown");
    }

    /** The lot descriptions of the section titled title. */
    private static String section(Activity activity, String title) {
        // Returns an empty string while the title is not shown, so await keeps polling. Otherwise
        // it reads the FeedAdapter list inside the title's parent and joins the descriptions with
        // ';', for example "A lamp;A chair;".
        TextView titleView = JobTests.findText(activity.findViewById(android.R.id.content), title);
        if (titleView == null) return "";
        RecyclerView list = JobTests.findList((View) titleView.getParent(), FeedAdapter.class);
        StringBuilder lots = new StringBuilder();
        for (TaggedValue item : ((ListAdapter) list.getAdapter()).getItems()) {
            if (item.getValue() instanceof Lot) lots.append(((Lot) item.getValue()).getDescription()).append(';');
        }
        return lots.toString();
    }

    @Test
    public void anotherUsersProfileListsTheirActiveAndGivenLotsApart() throws Exception {
        // giveLot leaves the vase won, and it is triggered once more as its owner.
        JobTests.Given vase = JobTests.giveLot("A vase");
        settings.setAccessToken(vase.ownerToken);
        Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(vase.lotId)).execute();
        // The lamp gets no bet; the desk gets a bet from the vase's winner and one trigger from
        // its owner.
        JobTests.createLot("A lamp", 53.9, 27.56);
        long desk = JobTests.createLot("A desk", 53.9, 27.56).getId();
        settings.setAccessToken(vase.winnerToken);
        JobTests.run((scope, c) -> Repository.INSTANCE.makeBet(desk, 1, c));
        settings.setAccessToken(vase.ownerToken);
        Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(desk)).execute();
        // The viewer is a third, new user.
        login();
        Activity activity = Robolectric.buildActivity(AnotherProfileActivity.class,
                AnotherProfileActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), vase.ownerId)).setup().get();
        String gifts = activity.getString(R.string.user_gifts), given = activity.getString(R.string.gave);
        await(() -> section(activity, gifts).contains("A lamp") && section(activity, given).contains("A vase"), "sections not shown");
        // The given vase must stay out of the gifts, and the desk, after one bet and one trigger,
        // must show in neither section.
        assertFalse(section(activity, gifts).contains("A vase") || section(activity, gifts).contains("A desk"));
        assertFalse(section(activity, given).contains("A lamp") || section(activity, given).contains("A desk"));
    }
}
