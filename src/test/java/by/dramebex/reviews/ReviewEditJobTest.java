/*
 * Drives the reviews screens under Robolectric against the app's network service and repository.
 * giveLots builds the state each test starts from: lots owned by one user, bet on by a second user
 * and confirmed with triggerLot, with the owner signed back in. One test edits and then deletes
 * one of the owner's two reviews through the row's popup, checking the screen and the server after
 * each step. The other shows a third user a warning dialog, while the owner is led to pick the
 * shared lot.
 */
package by.dramebex.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.ViewIds;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.app.R;
import by.dramebex.models.Review;
import by.dramebex.models.UserProfile;
import by.dramebex.network.Services;
import by.dramebex.network.request.LotConfirmRequest;
import by.dramebex.reviews.create.ReviewCreateFragment;
import by.dramebex.reviews.list.ReviewsFragment;
import by.dramebex.reviews.select.ReviewLotsFragment;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Reviews: editing and deleting one's own review from its popup; "leave review" on another's reviews. */
@RunWith(RobolectricTestRunner.class)
public class ReviewEditJobTest {

    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void setUp() throws Exception {
        JobTests.awaitStart();
    }

    /** A new owner gives count lots to a new user; returns their ids, then the taker's, the owner signed in again. */
    private long[] giveLots(int count) throws Exception {
        // The first login makes the owner, whose token and profile are kept so they can be put
        // back after the taker signs in.
        JobTests.login();
        String owner = settings.getAccessToken();
        UserProfile ownerProfile = settings.getUserProfile();
        // Lot ids go in slots 0 to count-1 and the taker's user id in the last slot, so
        // giveLots(2) gives {lot A, lot B, taker}.
        long[] given = new long[count + 1];
        for (int i = 0; i < count; i++) given[i] = JobTests.createLot("A chair", 53.9, 27.56).getId();
        given[count] = JobTests.login();
        for (int i = 0; i < count; i++) {
            // Copied into an effectively final local, because the lambda cannot capture the loop
            // variable i.
            long lotId = given[i];
            JobTests.run((scope, c) -> Repository.INSTANCE.makeBet(lotId, 1, c));
        }
        // The owner's credentials must be back before triggerLot, so those calls are made as the
        // owner and not as the taker.
        settings.setAccessToken(owner);
        settings.setUserProfile(ownerProfile);
        for (int i = 0; i < count; i++) {
            // Each lot gets two triggerLot calls, run synchronously with execute, so both have
            // returned before giveLots does.
            Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(given[i])).execute();
            Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(given[i])).execute();
        }
        return given;
    }

    private Activity reviewsOf(long userId) {
        return JobTests.open(GeneralFragmentActivity.class, ReviewsFragment.Companion.newIntent(RuntimeEnvironment.getApplication(), userId));
    }

    private static Review[] reviews(long userId) throws Exception {
        return Services.INSTANCE.getMainService().getUserReviews(userId, 0).execute().body();
    }

    /** The last window added: the open popup. */
    @SuppressWarnings("unchecked")
    private static View popupView() throws Exception {
        // Popups are separate windows that the activity's views cannot reach, so the hidden mViews
        // list of WindowManagerGlobal is read by reflection. The last entry is taken as the popup,
        // so call this right after the popup is shown and the main looper idled.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> list = (List<View>) views.get(global);
        return list.get(list.size() - 1);
    }

    private static View firstRow(Activity activity, int listId) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        assertTrue("a row shown", JobTests.idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.more) != null));
        return list.getChildAt(0);
    }

    private static void awaitNoReviews(Activity activity) throws Exception {
        TextView title = activity.findViewById(R.id.toolbarTitle);
        assertTrue(JobTests.idleUntil(() -> activity.getString(R.string.reviews_empty).equals(title.getText().toString())));
    }

    @After
    public void closeScreens() {
        JobTests.closeScreens();
    }

    /**
     * True only when both the number of rows with a more button and the toolbar's plural title
     * match reviews. For 2 it expects two such rows and the title getQuantityString(review_count,
     * 2, 2).
     */
    private static boolean shows(Activity activity, int reviews) {
        String count = activity.getResources().getQuantityString(R.plurals.review_count, reviews, reviews);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.more) != null) rows++;
        return rows == reviews && count.equals(((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
    }

    @Test
    public void ownReviewIsEditedAndDeletedFromItsPopup() throws Exception {
        long[] given = giveLots(2);
        // The owner reviews the taker on both lots. "Great" is written second, and the checks
        // below expect it as the first row and as element 0 of the server's list.
        JobTests.run((scope, c) -> Repository.INSTANCE.updateCreateReview(given[1], 0, 4, "Kind", c));
        JobTests.run((scope, c) -> Repository.INSTANCE.updateCreateReview(given[0], 0, 5, "Great", c));
        Activity list = reviewsOf(given[2]);
        assertTrue("two reviews listed", JobTests.idleUntil(() -> shows(list, 2)));
        View row = firstRow(list, R.id.recyclerView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.more).getVisibility());

        row.findViewById(R.id.more).performClick();
        // Idling lets the popup window be added before popupView reads the window list.
        shadowOf(Looper.getMainLooper()).idle();
        popupView().findViewById(ViewIds.edit).performClick();
        // Robolectric only records started activities, so the edit screen is opened by hand from
        // the recorded intent.
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        Activity edit = JobTests.open(GeneralFragmentActivity.class, editIntent);
        RatingBar rating = edit.findViewById(R.id.rating);
        EditText message = edit.findViewById(R.id.message);
        assertTrue(JobTests.idleUntil(() -> "Great".equals(message.getText().toString())));
        assertEquals(5, rating.getProgress());
        assertEquals(View.GONE, edit.findViewById(R.id.warn).getVisibility());
        rating.setRating(2);
        message.setText("Came late");
        // Lowering the rating from 5 to 2 brings up the warning that was hidden at 5.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.warn).getVisibility());
        edit.findViewById(R.id.btnSend).performClick();
        assertTrue("edit screen closes", JobTests.idleUntil(edit::isFinishing));
        Review edited = reviews(given[2])[0];
        assertEquals(2, edited.getRating());
        assertEquals("Came late", edited.getMessage());

        // The same row view is tapped again; the final check that "Kind" remains shows the deleted
        // review was the edited one.
        row.findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        popupView().findViewById(ViewIds.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogDeleteOkBtn).performClick();
        assertTrue("one review left on screen, and its count", JobTests.idleUntil(() -> shows(list, 1)));
        Review[] left = reviews(given[2]);
        assertEquals(1, left.length);
        assertEquals("Kind", left[0].getMessage());
    }

    /** Taps "leave review" until the screen has learnt whether the user may review (until then a tap only shows a toast). */
    private static void tapLeaveReview(Activity activity, BooleanSupplier done) throws Exception {
        // Each poll taps once, and only while done is false, so no extra tap follows once the
        // dialog or the next screen has appeared.
        assertTrue(JobTests.idleUntil(() -> {
            if (!done.getAsBoolean()) activity.findViewById(R.id.button).performClick();
            return done.getAsBoolean();
        }));
    }

    @Test
    public void leaveReviewPicksALotSharedWithTheUserOrTellsOnlyParticipantsMay() throws Exception {
        // One shared lot: given[0] is its id and given[1] the taker's id. giveLots leaves the
        // owner signed in, and that owner's credentials are saved here.
        long[] given = giveLots(1);
        String owner = settings.getAccessToken();
        UserProfile ownerProfile = settings.getUserProfile();
        // A third user, who shares no lot with the taker, signs in.
        JobTests.login();
        Activity stranger = reviewsOf(given[1]);
        awaitNoReviews(stranger);
        tapLeaveReview(stranger, () -> ShadowDialog.getLatestDialog() != null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogSimpleTitle);
        assertEquals(stranger.getString(R.string.leave_review_warn_title), title.getText().toString());

        // Back as the owner, the same tap starts an activity instead. peekNextStartedActivity
        // checks for it without consuming it, so getNextStartedActivity below still gets the
        // intent.
        settings.setAccessToken(owner);
        settings.setUserProfile(ownerProfile);
        Activity reviews = reviewsOf(given[1]);
        awaitNoReviews(reviews);
        tapLeaveReview(reviews, () -> shadowOf(reviews).peekNextStartedActivity() != null);
        Intent pickIntent = shadowOf(reviews).getNextStartedActivity();
        assertEquals(ReviewLotsFragment.class.getName(), pickIntent.getStringExtra("fragment"));
        Activity pick = JobTests.open(GeneralFragmentActivity.class, pickIntent);
        RecyclerView lots = pick.findViewById(R.id.sectionList);
        assertTrue("the given lot is offered", JobTests.idleUntil(() -> lots.getChildCount() > 0));
        lots.getChildAt(0).performClick();
        Intent create = shadowOf(pick).getNextStartedActivity();
        assertEquals(ReviewCreateFragment.class.getName(), create.getStringExtra("fragment"));
        assertEquals(given[0], create.getBundleExtra("args").getLong("lotId"));
    }
}
