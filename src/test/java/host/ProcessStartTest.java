/*
 * Runs AppHost.startProcess and checks what it brings up. A like queued as work must reach the
 * server, and opening a screen must move the process lifecycle to at least STARTED.
 */
package host;

import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import by.dramebex.JobTests;
import by.dramebex.intro.IntroActivity;
import by.dramebex.models.Lot;
import by.dramebex.network.Services;
import by.dramebex.network.work.LotLikeWork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest's providers, created as at a process start, start WorkManager, which runs the app's queued work, and the process lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class ProcessStartTest {

    @After
    public void close() {
        JobTests.closeScreens();
    }

    @Test
    public void providersStartWorkManagerAndTheProcessLifecycle() throws Exception {
        JobTests.awaitStart();
        AppHost.startProcess();
        // The first user creates the lot, and the second login makes someone other than its owner
        // the one who likes it.
        JobTests.login();
        Lot lot = JobTests.createLot("A lamp", 53.9, 27.56);
        JobTests.login();
        LotLikeWork.Companion.enqueue(lot.getId(), true);
        assertTrue(JobTests.idleUntil(() -> {
            // Any failure while polling counts as not yet liked, so the wait goes on.
            try {
                return Services.INSTANCE.getMainService().getLot(lot.getId()).execute().body().getLiked();
            } catch (Exception e) {
                return false;
            }
        }));
        JobTests.open(IntroActivity.class, null);
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
    }
}
