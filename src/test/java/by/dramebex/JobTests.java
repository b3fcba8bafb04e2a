package by.dramebex;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import by.dramebex.models.Lot;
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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Set-up the job tests share. The server replacement and a fresh Picasso come from {@link NewProcess};
 * these sign users in through the app's own repository and wait for the app's work.
 */
public final class JobTests {
    private static int identities;

    private JobTests() {
    }

    public static <T> T run(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    /** Waits for the cache clearing of a fresh install, which ends by storing the device id. */
    public static void awaitStart() throws Exception {
        for (int i = 0; i < 200 && SharedPrefsKt.getSettings().getDeviceId() == null; i++) Thread.sleep(50);
    }

    /** Signs a new user in through Google (the SocialLogin stand-in's identity) and returns its id. */
    public static long login() throws Exception {
        LoginResult result = new LoginResult(true, SocialLogin.LoginType.GOOGLE, "user-" + (++identities) + "-" + System.nanoTime(),
                "token", null, null, null, "user@example.com", null);
        run((scope, c) -> Repository.INSTANCE.loginWithSocial(result, null).join(c));
        return SharedPrefsKt.getSettings().getUserId();
    }

    /** A lot of the signed-in user; lat/lng may be null. */
    public static Lot createLot(String text, Double lat, Double lng) throws Exception {
        CreateLotRequest request = new CreateLotRequest(null, text, 0, true, 1, Collections.emptyList(), lat, lng, 24, false,
                null, 0, "auction", null);
        return run((scope, c) -> Repository.INSTANCE.createLot(request, c));
    }

    /** Runs the main looper (and its delayed messages) until done holds or about six seconds pass. */
    public static boolean idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The shown TextView whose text is exactly text, or null. */
    public static TextView findText(View view, String text) {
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

    /**
     * A validated network and WorkManager on synchronous executors, so that work the app enqueues runs at once.
     * WorkManager then uses its database on the calling thread, which must not be the main one.
     */
    public static void startWorkManager() throws Exception {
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
    }
}
