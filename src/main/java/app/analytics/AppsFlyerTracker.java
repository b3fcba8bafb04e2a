/*
 * Reports app events to the AppsFlyer SDK through one shared instance. init stores the Application
 * in a static field and starts the SDK. The tracking methods read that same field when they send
 * events, so init should run before them. A static disabled flag, set to false in the static
 * initializer, gates every call, so nothing reaches the SDK while it is true.
 */
package app.analytics;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AppsFlyerTracker {
    /**
     * Set only by init; both tracking methods pass it to the SDK as the context.
     */
    private static Application application;
    private static final boolean disabled;
    public static final AppsFlyerTracker INSTANCE;

    private AppsFlyerTracker() {
    }

    public final void init(Application application) {
        AppsFlyerTracker.application = application;
        if (!disabled) {
            AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
            Application app = AppsFlyerTracker.application;
            appsFlyer.init("YOUR_APPSFLYER_DEV_KEY", null, app);
            appsFlyer = AppsFlyerLib.getInstance();
            app = AppsFlyerTracker.application;
            appsFlyer.startTracking(app);
        }
    }

    /**
     * revenue goes out as a long with no scaling here, so 499 is reported as 499.
     */
    public final void trackPurchase(String sku, String currency, long revenue) {
        if (!disabled) {
            // LinkedHashMap keeps the four event parameters in insertion order.
            Map hashMap = new LinkedHashMap();
            hashMap.put("af_revenue", revenue);
            hashMap.put("af_currency", currency);
            hashMap.put("af_content_type", "android_inapp");
            hashMap.put("af_content_id", sku);
            AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
            Application app = application;
            appsFlyer.trackEvent(app, "af_purchase", hashMap);
        }
    }

    public final void trackTutorialCompletion() {
        if (!disabled) {
            AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
            Application app = application;
            appsFlyer.trackEvent(app, "af_tutorial_completion", null);
        }
    }

    static {
        disabled = false;
        INSTANCE = new AppsFlyerTracker();
    }
}
