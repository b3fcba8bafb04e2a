/*
 * Drives the review create screen and the review list screen for a lot the owner has given away;
 * each test sets up its own lot through giveLot. One test writes a low review through the create
 * screen and checks it on the server. The other writes a review through the repository and checks
 * how the taker's list shows it.
 */
package by.dramebex.reviews;

import static org.junit.Assert.assertTrue;
import static by.dramebex.JobTests.run;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.app.R;
import by.dramebex.models.Review;
import by.dramebex.network.Services;
import by.dramebex.network.request.LotConfirmRequest;
import by.dramebex.reviews.create.ReviewCreateFragment;
import by.dramebex.reviews.list.ReviewsFragment;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reviews: leaving a review on a given lot from the review screen. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsJobTest {

    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void waitForStart() throws Exception {
        JobTests.awaitStart();
    }

    /**
     * Fails with the given message when the condition is not met within JobTests.idleUntil's wait.
     */
    private static void await(BooleanSupplier condition, String what) throws Exception {
        assertTrue(what, JobTests.idleUntil(condition));
    }

    /** A lot the signed-in owner gave to a second user; returns the taker's id. */
    private long giveLot(long[] lotId) throws Exception {
        // JobTests.giveLot yields the owner's token, the lot and the winner. The owner's token is
        // installed so that triggerLot is called as the owner.
        JobTests.Given given = JobTests.giveLot("A chair");
        settings.setAccessToken(given.ownerToken);
        Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(given.lotId)).execute();
        // The lot id goes out through the one-slot array, since the method returns only the
        // taker's id.
        lotId[0] = given.lotId;
        return given.winnerId;
    }

    @Test
    public void ownerLeavesALowReviewWithWarningOnAGivenLot() throws Exception {
        long[] lotId = new long[1];
        long taker = giveLot(lotId);
        Activity activity = Robolectric.buildActivity(GeneralFragmentActivity.class,
                ReviewCreateFragment.launcher.createIntent(RuntimeEnvironment.getApplication(), lotId[0], 0, "lot_details"))
                .setup().get();
        RatingBar rating = activity.findViewById(R.id.rating);
        // A rating of 5 is taken as the sign that the screen has loaded the lot; only then are the
        // inputs changed.
        await(() -> rating.getProgress() == 5, "the lot did not load");
        rating.setRating(3);
        ((EditText) activity.findViewById(R.id.message)).setText("Kind and on time");
        // At a rating of 3 the warning is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.warn).getVisibility());
        activity.findViewById(R.id.btnSend).performClick();
        await(activity::isFinishing, "the review screen did not close");
        // The review is looked up under the taker, because the owner's review is about them.
        Review[] reviews = Services.INSTANCE.getMainService().getUserReviews(taker, 0).execute().body();
        assertEquals(1, reviews.length);
        assertEquals(3, reviews[0].getRating());
        assertEquals("Kind and on time", reviews[0].getMessage());
    }

    @Test
    public void usersReviewsShowTheCountAndTheReviewWithItsAuthorsRole() throws Exception {
        long[] lotId = new long[1];
        long taker = giveLot(lotId);
        // The signed-in owner writes the review with rating 4 through the repository, without the
        // create screen.
        run((scope, c) -> Repository.INSTANCE.updateCreateReview(lotId[0], 0, 4, "Thanks", c));
        Activity activity = Robolectric.buildActivity(GeneralFragmentActivity.class,
                ReviewsFragment.Companion.newIntent(RuntimeEnvironment.getApplication(), taker)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits until the first child has a message view reading "Thanks".
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.message) != null
                && "Thanks".equals(((TextView) list.getChildAt(0).findViewById(R.id.message)).getText().toString()), "the review is not listed");
        // The subtitle gives the author's role; when the lot's owner wrote the review it is the
        // from_the_giver text.
        assertEquals("the owner wrote it", activity.getString(R.string.from_the_giver),
                ((TextView) list.getChildAt(0).findViewById(R.id.subtitle)).getText().toString());
        await(() -> activity.getResources().getQuantityString(R.plurals.review_count, 1, 1)
                .equals(((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString()), "no review count");
    }
}
