package androidx.work.impl.utils.j;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Holds two executors: one that posts commands to the main thread, and a single background thread
 * for everything else.
 */
public class b implements a {

    private final Handler a;

    /**
     * Posts to the main looper, so commands run one at a time in the order they were posted.
     */
    private final Executor b = new Executor() {
        @Override
        public void execute(Runnable command) {
            b.this.b(command);
        }
    };

    private final ExecutorService e;

    public b() {
        a = new Handler(Looper.getMainLooper());
        e =
                Executors.newSingleThreadExecutor(
                        new ThreadFactory() {
                            // Gives each created thread a distinct name. A thread killed by an
                            // exception is replaced, and the replacement gets the next number.
                            private int g = 0;
                            @Override
                            public Thread newThread(Runnable r) {
                                Thread thread = Executors.defaultThreadFactory().newThread(r);
                                thread.setName("WorkManager-WorkManagerTaskExecutor-thread-"
                                        + g);
                                g++;
                                c = thread;
                                return thread;
                            }
                        });
    }

    /**
     * @return A serial {@link java.util.concurrent.Executor} for work
     * triggering that runs on the
     * main thread.
     */
    @Override
    public Executor a() {
        return b;
    }

    /**
     * Posts a runnable to the main thread.
     *
     * @param runnable The runnable to run on the main thread.
     */
    public void b(Runnable runnable) {
        a.post(runnable);
    }

    /**
     * @return The serial {@link java.util.concurrent.Executor} for running tasks off of the main
     * thread.
     */
    @Override
    public Executor c() {
        return e;
    }

    /**
     * Executes the given runnable on the {@link #c()} executor for running tasks
     * off of the main thread.
     *
     * @param runnable The runnable to execute
     */
    @Override
    public void a(Runnable runnable) {
        e.execute(runnable);
    }

    /**
     * Volatile because the thread factory writes it on the submitting thread, while b() may read
     * it from any thread.
     */
    volatile Thread c;

    /**
     * @return The thread that runs the background tasks, or null before it has been created.
     */
    @Override
    public Thread b() {
        return c;
    }
}
