package by.dramebex;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import by.dramebex.database.AppDatabase;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import stub.server.ApiServer;

/**
 * Runs before Robolectric creates the App of each test. Within one JVM the App is created again for
 * each test, where App.onCreate would find the previous test's Picasso singleton: it is dropped, as a
 * new process would. The app's network reads "api.base.url" once, whichever test loads it first, so a
 * loopback server stands behind it unless a test set its own first. Settings outlives the test too: a
 * value it posted to its LiveData that the test's end dropped from the main looper would block every
 * later post, so the pending post is dropped with it. WorkManager is started anew by the manifest's
 * providers where a test creates them, and the database is opened anew, as in a new process: screens that an earlier test left
 * open keep observing the old one.
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {
    private static boolean appCreated;

    @Override
    public void onSetupApplicationState() {
        try {
            if (System.getProperty("api.base.url") == null) {
                System.setProperty("api.base.url", ApiServer.start(0).baseUrl());
            }
            for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                Field workManager = WorkManagerImpl.class.getDeclaredField(name);
                workManager.setAccessible(true);
                workManager.set(null, null);
            }
            // androidx.startup remembers the components it started: a test that creates the manifest's providers starts them anew.
            Field startup = AppInitializer.class.getDeclaredField("sInstance");
            startup.setAccessible(true);
            startup.set(null, null);
            // Picasso's class needs the main looper, so it is touched only once an App has created it.
            if (!appCreated) {
                appCreated = true;
                return;
            }
            // The process lifecycle counts the process's started activities, and a second start of its
            // provider moves it back to CREATED: a new process counts from none.
            for (String name : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
                field.setAccessible(true);
                if (field.getType() == int.class) field.setInt(ProcessLifecycleOwner.get(), 0);
                else field.setBoolean(ProcessLifecycleOwner.get(), true);
            }
            Field database = AppDatabase.class.getDeclaredField("instance$delegate");
            database.setAccessible(true);
            Object lazy = database.get(null);
            Field value = lazy.getClass().getDeclaredField("_value");
            Field initializer = lazy.getClass().getDeclaredField("initializer");
            Field factory = Class.forName("by.dramebex.database.DatabaseFactory").getDeclaredField("INSTANCE");
            value.setAccessible(true);
            initializer.setAccessible(true);
            factory.setAccessible(true);
            initializer.set(lazy, factory.get(null));
            value.set(lazy, kotlin.UNINITIALIZED_VALUE.INSTANCE);
            Field instance = Settings.class.getDeclaredField("instanceLazy");
            instance.setAccessible(true);
            kotlin.Lazy<?> settings = (kotlin.Lazy<?>) instance.get(null);
            if (settings.isInitialized()) {
                Field pending = LiveData.class.getDeclaredField("mPendingData");
                Field notSet = LiveData.class.getDeclaredField("NOT_SET");
                pending.setAccessible(true);
                notSet.setAccessible(true);
                for (Field field : Settings.class.getDeclaredFields()) {
                    if (!LiveData.class.isAssignableFrom(field.getType())) continue;
                    field.setAccessible(true);
                    pending.set(field.get(settings.getValue()), notSet.get(null));
                }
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
