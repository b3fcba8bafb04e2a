/*
 * The server is started in @BeforeClass, so its address is published before run builds any
 * activity. For user loggedin, run seeds two lots over HTTP and calls logIn before startProcess
 * and the splash screen, so the app starts signed in. Each followed screen is passed through
 * settle and show, which feed every line through say into the shared listing that run writes out
 * last.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.activity.SplashActivity;
import by.dramebex.models.Location;
import bz.cyleria.sociallogin.LoginResult;
import bz.cyleria.sociallogin.SocialLogin;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stub.server.ApiServer;

/**
 * The host's part of starting the app here: the server stand-in on loopback, then the app from its
 * launcher under Robolectric, following each activity it starts; each screen is printed and drawn to
 * target/screens (the printed listing also to target/screens/screens.txt). Run: mvn -B -o test -Dtest=AppHost -Dhost.user=new|loggedin
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppHost {
    /**
     * Used both for the seeded lots and for the location logIn sets, so the lots lie at the
     * signed-in user's chosen spot.
     */
    private static final Location HOME = new Location(53.9, 27.56);
    /**
     * Collects every line passed to say over the whole run.
     */
    private static final StringBuilder listing = new StringBuilder();
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
    }

    @Test
    public void run() throws Exception {
        // Any value other than loggedin runs as a new user, with no lots seeded and no sign-in.
        String user = System.getProperty("host.user", "new");
        say("host: server " + server.baseUrl() + ", user " + user);
        if (user.equals("loggedin")) {
            // The seller signs in over plain HTTP as an account separate from the one logIn signs
            // the app into. Its access_token authorises the lot creation.
            String seller = post("user/login", null, "{\"service\":\"google\",\"identity\":\"host-seller\"}");
            String token = JsonParser.parseString(seller).getAsJsonObject().get("access_token").getAsString();
            for (String what : new String[]{"A bicycle", "A bookshelf"}) {
                // The JSON is built by string concatenation and the descriptions go in unescaped,
                // so they must not contain quotes.
                post("lot/create", token, "{\"description\":\"" + what + "\",\"category_id\":1,\"is_pickup\":true,\"lifetime\":24,"
                        + "\"lat\":" + HOME.getLat() + ",\"lon\":" + HOME.getLon() + ",\"type\":\"auction\",\"media\":[]}");
            }
            logIn();
        }
        startProcess();
        File dir = new File("target/screens");
        dir.mkdirs();
        for (File old : dir.listFiles()) old.delete();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At most ten screens; the loop also stops when a screen starts no further activity.
        for (int n = 1; activity != null && n <= 10; n++) {
            settle();
            show(n, activity, dir);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Each followed intent must name an explicit component. Its class is loaded by name
            // and taken through create, start and resume by setup.
            activity = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        Files.writeString(new File(dir, "screens.txt").toPath(), listing);
    }

    /**
     * What Android does when the app's process starts, before any activity: it creates each content
     * provider of the manifest (WorkManager and the process lifecycle start there), on a device with a
     * validated internet network.
     */
    public static void startProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android names the process after the package when the manifest names none; Robolectric leaves it out.
        app.getApplicationInfo().processName = app.getPackageName();
        validatedNetwork();
        // GET_PROVIDERS fills info.providers from the manifest. Each provider is then created with
        // its own ProviderInfo, as the system does at process start.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** The device's active network reaches the internet, as a phone online does. */
    public static void validatedNetwork() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Attached to whichever network is active now, so code that asks for that network's
        // capabilities sees INTERNET and VALIDATED.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private static void say(String line) {
        System.out.println(line);
        listing.append(line).append('\n');
    }

    /** As the app does: intro seen, social login (tokens, profile), a location chosen on the map. */
    private static void logIn() throws Exception {
        Settings settings = SharedPrefsKt.getSettings();
        settings.setIntroShown(true);
        LoginResult google = new LoginResult(true, SocialLogin.LoginType.GOOGLE, "host-user", "token", null, null, null,
                "user@example.com", null);
        // runBlocking lets the suspend calls be made from Java. The login's Job is joined, so the
        // login has finished before the location is set.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> Repository.INSTANCE.loginWithSocial(google, null).join(c));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> Repository.INSTANCE.setLocation(HOME, 20, c));
        settings.setLocationType("map");
    }

    private static String post(String path, String token, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.baseUrl() + path))
                .POST(HttpRequest.BodyPublishers.ofString(body)).header("Content-Type", "application/json");
        if (token != null) request.header("Authorization", "Bearer " + token);
        // Returns the response body whatever the status code, so a failed call shows up only as an
        // unexpected body.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Lets the app's background work answer and the main looper run it (three seconds). */
    private static void settle() throws InterruptedException {
        // In PAUSED looper mode the main looper runs only when idled. Each of the 60 rounds
        // advances it by 50 ms and then sleeps 50 ms of real time for background threads, 3 s of
        // each in all.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void show(int n, Activity activity, File dir) {
        String name = activity.getClass().getSimpleName();
        say("== screen " + n + ": " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        if (activity instanceof FragmentActivity) fragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), "  ");
        View root = activity.getWindow().getDecorView();
        texts(root);
        // A decor view that was never laid out has no size, and Bitmap.createBitmap rejects a zero
        // size, so only its texts are listed.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        File png = new File(dir, n + "-" + name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            say("  png: " + png);
        } catch (Throwable e) {
            say("  no png (native graphics can't draw here): " + e);
        }
    }

    private static void fragments(List<Fragment> list, String indent) {
        for (Fragment f : list) {
            say(indent + "fragment " + f.getClass().getName() + (f.isVisible() ? "" : " (hidden)"));
            // Only added fragments are walked into, since asking an unattached fragment for its
            // child manager throws.
            if (f.isAdded()) fragments(f.getChildFragmentManager().getFragments(), indent + "  ");
        }
    }

    private static void texts(View view) {
        // A view that is not shown hides its whole subtree, so nothing below it is listed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Button extends TextView, so buttons are caught here and only tagged. A text whose
            // view has no visible rect is marked off screen.
            say("  " + (view instanceof Button ? "[button] " : "") + ((TextView) view).getText()
                    + (view.getGlobalVisibleRect(new Rect()) ? "" : "  (off screen)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
