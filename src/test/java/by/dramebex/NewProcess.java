package by.dramebex;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import stub.server.ApiServer;

/**
 * Runs before Robolectric creates the App of each test. Within one JVM the App is created again for
 * each test, where App.onCreate would find the previous test's Picasso singleton: it is dropped, as a
 * new process would. The app's network reads "api.base.url" once, whichever test loads it first, so a
 * loopback server stands behind it unless a test set its own first.
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {
    private static boolean appCreated;

    @Override
    public void onSetupApplicationState() {
        try {
            if (System.getProperty("api.base.url") == null) {
                System.setProperty("api.base.url", ApiServer.start(0).baseUrl());
            }
            // Picasso's class needs the main looper, so it is touched only once an App has created it.
            if (!appCreated) {
                appCreated = true;
                return;
            }
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            Picasso old = (Picasso) singleton.get(null);
            singleton.set(null, null);
            if (old != null) old.shutdown();
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
