package by.dramebex.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.app.R;
import by.dramebex.models.ImageData;
import by.dramebex.models.Lot;
import by.dramebex.models.Review;
import by.dramebex.network.Services;
import by.dramebex.network.request.CreateLotRequest;
import by.dramebex.network.request.LotConfirmRequest;
import by.dramebex.reviews.create.ReviewCreateFragment;
import by.dramebex.reviews.list.ReviewsFragment;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;
import bz.cyleria.sociallogin.LoginResult;
import bz.cyleria.sociallogin.SocialLogin;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ApiServer;

/** Reviews: leaving a review on a given lot from the review screen. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsJobTest {

    private static int identities;
    private final Settings settings = SharedPrefsKt.getSettings();

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("api.base.url") == null) {
            System.setProperty("api.base.url", ApiServer.start(0).baseUrl());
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

    private static <T> T run(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    private long login() throws Exception {
        LoginResult result = new LoginResult(true, SocialLogin.LoginType.GOOGLE, "reviews-" + (++identities) + "-" + System.nanoTime(),
                "token", null, null, null, "user@example.com", null);
        run((scope, c) -> Repository.INSTANCE.loginWithSocial(result, null).join(c));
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

    /** A lot the signed-in owner gave to a second user; returns the taker's id. */
    private long giveLot(long[] lotId) throws Exception {
        login();
        String owner = settings.getAccessToken();
        CreateLotRequest request = new CreateLotRequest(null, "A chair", 0, true, 1, Collections.<ImageData>emptyList(),
                null, null, 24, false, null, 0, "auction", null);
        Lot lot = run((scope, c) -> Repository.INSTANCE.createLot(request, c));
        long taker = login();
        run((scope, c) -> Repository.INSTANCE.makeBet(lot.getId(), 1, c));
        settings.setAccessToken(owner);
        Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(lot.getId())).execute();
        Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(lot.getId())).execute();
        lotId[0] = lot.getId();
        return taker;
    }

    @Test
    public void ownerLeavesALowReviewWithWarningOnAGivenLot() throws Exception {
        long[] lotId = new long[1];
        long taker = giveLot(lotId);
        Activity activity = Robolectric.buildActivity(GeneralFragmentActivity.class,
                ReviewCreateFragment.launcher.createIntent(RuntimeEnvironment.getApplication(), lotId[0], 0, "lot_details"))
                .setup().get();
        RatingBar rating = activity.findViewById(R.id.rating);
        await(() -> rating.getProgress() == 5, "the lot did not load");
        rating.setRating(3);
        ((EditText) activity.findViewById(R.id.message)).setText("Kind and on time");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.warn).getVisibility());
        activity.findViewById(R.id.btnSend).performClick();
        await(activity::isFinishing, "the review screen did not close");
        Review[] reviews = Services.INSTANCE.getMainService().getUserReviews(taker, 0).execute().body();
        assertEquals(1, reviews.length);
        assertEquals(3, reviews[0].getRating());
        assertEquals("Kind and on time", reviews[0].getMessage());
    }

    @Test
    public void usersReviewsShowTheCountAndTheReview() throws Exception {
        long[] lotId = new long[1];
        long taker = giveLot(lotId);
        run((scope, c) -> Repository.INSTANCE.updateCreateReview(lotId[0], 0, 4, "Thanks", c));
        Activity activity = Robolectric.buildActivity(GeneralFragmentActivity.class,
                ReviewsFragment.Companion.newIntent(RuntimeEnvironment.getApplication(), taker)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.message) != null
                && "Thanks".equals(((TextView) list.getChildAt(0).findViewById(R.id.message)).getText().toString()), "the review is not listed");
        await(() -> activity.getResources().getQuantityString(R.plurals.review_count, 1, 1)
                .equals(((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString()), "no review count");
    }
}
