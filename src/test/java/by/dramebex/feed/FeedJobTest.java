package by.dramebex.feed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.SearchView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import by.dramebex.app.R;
import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.MainActivity;
import by.dramebex.feed.search.FeedSearchFragment;
import by.dramebex.models.Lot;
import by.dramebex.network.Services;
import by.dramebex.network.request.CreateLotRequest;
import bz.cyleria.sociallogin.LoginResult;
import bz.cyleria.sociallogin.SocialLogin;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stub.server.ApiServer;

/** Feed jobs from the app's start: the home feed shows the server's lots, a row's like reaches the server, search finds lots. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobTest {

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

    private void login() throws Exception {
        LoginResult result = new LoginResult(true, SocialLogin.LoginType.GOOGLE, "feed-" + (++identities) + "-" + System.nanoTime(),
                "token", null, null, null, "user@example.com", null);
        run((scope, c) -> Repository.INSTANCE.loginWithSocial(result, null).join(c));
    }

    /** Another user's lot with a unique text, then a fresh viewer signs in. */
    private Lot otherUsersLot(String text) throws Exception {
        login();
        CreateLotRequest request = new CreateLotRequest(null, text, 0, true, 1, Collections.emptyList(), null, null, 24, false,
                null, 0, "auction", null);
        Lot lot = run((scope, c) -> Repository.INSTANCE.createLot(request, c));
        login();
        return lot;
    }

    private static void idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row holding the view. */
    private static View rowOf(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private TextView openHomeFeedAndFind(String text) throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> findText(root, text) != null);
        TextView row = findText(root, text);
        assertNotNull("the server's lot shows in the home feed", row);
        return row;
    }

    @Test
    public void homeFeedShowsServerLots() throws Exception {
        String text = "Feed lamp " + System.nanoTime();
        otherUsersLot(text);
        openHomeFeedAndFind(text);
    }

    @Test
    public void likeFromRowReachesServer() throws Exception {
        String text = "Feed kettle " + System.nanoTime();
        Lot lot = otherUsersLot(text);
        View row = rowOf(openHomeFeedAndFind(text));
        // The like is sent by WorkManager once a validated network is up; with direct executors
        // it uses its database on the calling thread, which must not be the main one.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        Thread init = new Thread(() -> {
            try {
                WorkManager.initialize(RuntimeEnvironment.getApplication(),
                        new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build());
            } catch (IllegalStateException alreadyInitialised) {
            }
        });
        init.start();
        init.join();
        row.findViewById(R.id.like).performClick();
        idleUntil(() -> {
            try {
                return Services.INSTANCE.getMainService().getLot(lot.getId()).execute().body().getLiked();
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(Services.INSTANCE.getMainService().getLot(lot.getId()).execute().body().getLiked());
    }

    @Test
    public void searchFindsLotsByText() throws Exception {
        String word = "Zq" + System.nanoTime();
        otherUsersLot("A sofa " + word);
        Intent intent = FeedSearchFragment.Launcher.createIntent(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(GeneralFragmentActivity.class, intent).setup().get();
        SearchView search = activity.findViewById(R.id.searchView);
        search.setQuery(word, false);
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> findText(root, "A sofa " + word) != null);
        assertNotNull(findText(root, "A sofa " + word));
    }
}
