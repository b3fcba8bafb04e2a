/*
 * Estimates server time by reading the Date header of each network response passed through this
 * OkHttp interceptor. It keeps a shared offset to SystemClock.elapsedRealtime, so server time is
 * elapsed time plus the offset. The offset is updated only from the fastest round trip seen so
 * far, and half of that latency is added to place the stamp mid-flight. Until a sync succeeds, the
 * initial offset makes server time equal the device wall clock.
 */
package by.dramebex.network;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.math.MathKt;

import okhttp3.Interceptor;
import okhttp3.Response;

import by.dramebex.analytics.Analytics;

public final class ServerTimeInterceptor implements Interceptor {

    public static final Companion Companion = new Companion(null);
    private static final SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, d MMM yyyy H:mm:ss Z", Locale.ENGLISH);
    /**
     * The smallest latency accepted so far. Starting at Long.MAX_VALUE lets the first parsable
     * date always be taken.
     */
    private static long minLatency = Long.MAX_VALUE;
    /**
     * Measured against elapsedRealtime, which ignores changes to the device clock, so the estimate
     * holds when the user resets the clock; volatile so readers on other threads see each update.
     */
    private static volatile long clockOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();

    /** The server's current time in milliseconds. */
    public static final long getServerDateMillis() {
        return Companion.currentServerTime();
    }

    public static final long getClockOffset() {
        return clockOffset;
    }

    public static final SimpleDateFormat getHttpDateFormat() {
        return httpDateFormat;
    }



    public static final void setClockOffset(long value) {
        clockOffset = value;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Response response = chain.proceed(chain.request());
        // Responses involving the cache are skipped, since their Date header may not belong to
        // this round trip.
        if (response.cacheResponse() == null) {
            Companion.syncClock(response.header("Date"), response.receivedResponseAtMillis() - response.sentRequestAtMillis());
        }
        return response;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static final void access$syncClock(Companion companion, String date, long latency) {
            companion.syncClock(date, latency);
        }

        private Companion() {
        }

        public final long currentServerTime() {
            return SystemClock.elapsedRealtime() + ServerTimeInterceptor.getClockOffset();
        }

        // Only a response with a smaller latency than any before updates the clock offset.
        private final synchronized void syncClock(String date, long latency) {
            // A latency equal to the current minimum is also ignored, so only strictly faster
            // responses replace the offset.
            if (date != null && latency < minLatency) {
                try {
                    Date parsedDate = ServerTimeInterceptor.getHttpDateFormat().parse(date);
                    if (parsedDate != null) {
                        // If the date parses to 1,000,000 ms with latency 200, serverTime is
                        // 1,000,100. With elapsed realtime at 50,000, the offset becomes 950,100.
                        long serverTime = parsedDate.getTime() + latency / 2;
                        // Set only after a successful parse, so an unreadable header does not
                        // block later, slower responses.
                        minLatency = latency;
                        ServerTimeInterceptor.setClockOffset(serverTime - SystemClock.elapsedRealtime());
                        // Reports device time minus server time in whole seconds, e.g. a device
                        // 3,400 ms ahead gives 3 and one 2,600 ms behind gives -3.
                        Analytics.INSTANCE.setIntProperty("server_seconds_diff", MathKt.roundToInt(((float) (System.currentTimeMillis() - currentServerTime())) / 1000.0f));
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
}
