package by.dramebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import by.dramebex.models.Lot;
import by.dramebex.models.UserProfile;
import by.dramebex.network.Services;
import by.dramebex.network.request.CreateLotRequest;
import by.dramebex.network.request.LotConfirmRequest;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;
import bz.cyleria.sociallogin.LoginResult;
import bz.cyleria.sociallogin.SocialLogin;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.AppHost;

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

    /**
     * Signs a new user in through Google (the SocialLogin stand-in's identity) and returns its id. The role choice
     * that a new user's first login leads to counts as seen (LoginJobTest and RoleChoiceJobTest open it).
     */
    public static long login() throws Exception {
        LoginResult result = new LoginResult(true, SocialLogin.LoginType.GOOGLE, "user-" + (++identities) + "-" + System.nanoTime(),
                "token", null, null, null, "user@example.com", null);
        run((scope, c) -> Repository.INSTANCE.loginWithSocial(result, null).join(c));
        SharedPrefsKt.getSettings().setIntroDialogShown(true);
        return SharedPrefsKt.getSettings().getUserId();
    }

    /** A lot of the signed-in user, picked up at lat/lng. */
    public static Lot createLot(String text, Double lat, Double lng) throws Exception {
        CreateLotRequest request = new CreateLotRequest(null, text, 0, true, 1, Collections.emptyList(), lat, lng, 24, false,
                null, 0, "auction", null);
        return run((scope, c) -> Repository.INSTANCE.createLot(request, c));
    }

    /** A new owner's lot won by a new user and confirmed by the owner, which opens their chat; the winner stays signed in. */
    public static Given giveLot(String text) throws Exception {
        Given given = new Given();
        given.ownerId = login();
        given.ownerToken = SharedPrefsKt.getSettings().getAccessToken();
        given.lotId = createLot(text, 53.9, 27.56).getId();
        given.winnerId = login();
        given.winnerToken = SharedPrefsKt.getSettings().getAccessToken();
        run((scope, c) -> Repository.INSTANCE.makeBet(given.lotId, 1, c));
        SharedPrefsKt.getSettings().setAccessToken(given.ownerToken);
        given.chatId = Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(given.lotId)).execute().body().getChatId();
        SharedPrefsKt.getSettings().setAccessToken(given.winnerToken);
        return given;
    }

    public static final class Given {
        public long ownerId, winnerId, lotId, chatId;
        public String ownerToken, winnerToken;
    }

    /** giveLot, then the owner writes message to the winner, who stays signed in; returns the chat id. */
    public static long chatWithGiver(String message) throws Exception {
        Given given = giveLot("A chair");
        SharedPrefsKt.getSettings().setAccessToken(given.ownerToken);
        run((scope, c) -> Repository.INSTANCE.sendMessage(given.chatId, message, c));
        SharedPrefsKt.getSettings().setAccessToken(given.winnerToken);
        return given.chatId;
    }

    /**
     * Each sign-in of a test adds live profile listeners and keeps the earlier users' ones (the app
     * never switches users without signing out): a sign-out and in again leaves the signed-in user's only.
     */
    public static void listenToTheSignedInUserOnly() {
        shadowOf(Looper.getMainLooper()).idle();
        UserProfile profile = SharedPrefsKt.getSettings().getUserProfile();
        SharedPrefsKt.getSettings().setUserProfile(null);
        SharedPrefsKt.getSettings().setUserProfile(profile);
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen that {@link #closeScreens()} ends. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Called from @After: the screens a test opened end with it, so their observers do not run in later tests. */
    public static void closeScreens() {
        for (ActivityController<?> screen : opened) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
        }
        opened.clear();
    }

    /** Runs the main looper (and its delayed messages) until done holds or about six seconds pass. */
    public static boolean idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The query's answer, read on a worker thread (the app's database refuses the main one). */
    public static <T> T onWorker(Callable<T> query) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(query).get();
        } finally {
            worker.shutdown();
        }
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

    /** The RecyclerView under view whose adapter is of adapterClass, or null. */
    public static RecyclerView findList(View view, Class<?> adapterClass) {
        if (view instanceof RecyclerView && adapterClass.isInstance(((RecyclerView) view).getAdapter())) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i), adapterClass);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until the list's adapter holds an item that matches; the main looper's clock moves 100 ms a turn (debounces). */
    public static TaggedValue awaitItem(RecyclerView list, Predicate<TaggedValue> match) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<TaggedValue> items = list.getAdapter() == null ? null : ((ListAdapter) list.getAdapter()).getItems();
            if (items != null) for (TaggedValue item : items) if (match.test(item)) return item;
            Thread.sleep(20);
        }
        throw new AssertionError("no such item in " + (list.getAdapter() == null ? null : ((ListAdapter) list.getAdapter()).getItems()));
    }

    /**
     * A validated network and, in place of the App's WorkManager, one that runs enqueued work at once on the
     * calling thread, the main one included (clicks enqueue there), on a database that allows it.
     */
    public static void startWorkManager() {
        AppHost.validatedNetwork();
        // Robolectric's ApplicationInfo has no process name, which WorkManager would take for a secondary process.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run)
                .setDefaultProcessName(RuntimeEnvironment.getApplication().getPackageName()).build();
        // The constraint trackers are kept process-wide: made anew, they watch this App's network on this executor.
        Trackers.setInstance(null);
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }
}
