/*
 * Sends app events, user properties and purchases to Amplitude, and copies some of them to
 * Facebook, AppsFlyer and Firebase. Most public methods run their work through launch, so they
 * return at once and any exception goes to Crashlytics. init must run first because it assigns sp,
 * which getLastId, setLastId and the first-launch check read. The Firebase and Facebook loggers
 * are only built the first time a method uses them.
 */
package by.dramebex.analytics

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import app.analytics.AppsFlyerTracker
import bz.cyleria.libs.AppAccessor
import by.dramebex.getSettings
import by.dramebex.location.Locator
import by.dramebex.realtime.Realtime
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.amplitude.api.Identify
import com.amplitude.api.Revenue
import com.android.billingclient.api.SkuDetails
import com.crashlytics.android.Crashlytics
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.math.BigDecimal
import java.util.Calendar
import java.util.Currency
import java.util.GregorianCalendar

object Analytics {

    /** Kotlin callers reach the object through this name. */
    val instance: Analytics get() = this

    /**
     * Every launch passes this handler, so an exception thrown inside a block is logged here and
     * does not reach the thread's default handler.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, ex ->
        Crashlytics.logException(ex)
    }

    // Frequent events that are not sent while Realtime.isAnalyticsDisabled() is true
    private val trackedEvents = arrayOf(
            "Show Lot Detail Pressed",
            "Category Lots List shown",
            "Chat messages screen shown",
            "Chats List shown",
            "Favorite lots screen shown",
            "Notifications List shown",
            "Chat message received",
            "Hot Message Send",
            "Chat message sent"
    )

    private val gson = Gson()

    /**
     * Built lazily, so it is only created on the first eventBlockWord call.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(AppAccessor.getApplication())
    }

    /**
     * The lazy block runs once, so the Facebook user ID is the settings userId at first use, and
     * later changes to it are not picked up here.
     */
    private val facebookLogger: AppEventsLogger by lazy {
        AppEventsLogger.setUserID(getSettings().userId.toString())

        AppEventsLogger.newLogger(AppAccessor.getApplication())
    }

    /**
     * A getter, so each access fetches Amplitude's default instance again.
     */
    private val amplitudeClient: AmplitudeClient
        get() = Amplitude.getInstance()

    /**
     * Volatile so a background coroutine sees the assignment made in init on the calling thread.
     */
    @Volatile
    private lateinit var sp: SharedPreferences

    // Runs analytics work in the background; failures are reported to Crashlytics
    private fun launch(block: suspend CoroutineScope.() -> Unit) {
        GlobalScope.launch(exceptionHandler) { block() }
    }

    fun init(app: Application) {
        // sp is assigned before the background block starts, so getLastId and setLastId can use
        // it as soon as init returns.
        sp = app.getSharedPreferences("analytics", Context.MODE_PRIVATE)

        launch {
            amplitudeClient.initialize(app, "YOUR_AMPLITUDE_API_KEY")
            amplitudeClient.enableForegroundTracking(app)

            amplitudeClient.trackSessionEvents(true)

            // The flag is kept in the preferences file, so "Launch first time" is logged once per
            // install. logEvent starts its own coroutine.
            if (!sp.firstLaunchLogged) {
                sp.firstLaunchLogged = true
                logEvent("Launch first time")
            }
        }
    }

    /**
     * With isUserProperty true, set overwrites each value. With false, setOnce keeps whichever
     * value Amplitude stored first.
     */
    fun setUserProperties(values: Array<Pair<String, String>>, isUserProperty: Boolean = true) {

        launch {
            amplitudeClient.identify {
                values.forEach { pair ->

                    if (isUserProperty) {
                        set(pair.first, pair.second)
                    } else {
                        setOnce(pair.first, pair.second)
                    }
                }
            }
        }
    }

    fun setIntProperty(property: String, value: Int) {
        launch {
            amplitudeClient.identify {
                set(property, value)
            }
        }
    }

    fun setDeviceTag() {
        launch {
            amplitudeClient.identify {
                setOnce("device_tag", getSettings().deviceTag)
            }
        }
    }

    /**
     * Here the default is false, so setOnce is used unless the caller asks for set, which is the
     * opposite of setUserProperties.
     */
    fun setStringProperty(property: String, value: String, isUserProperty: Boolean = false) {
        launch {
            amplitudeClient.identify {
                if (isUserProperty) {
                    set(property, value)
                } else {
                    setOnce(property, value)
                }
            }
        }
    }

    fun increment(property: String) {
        launch {
            amplitudeClient.identify {
                // add sends an increment of 1 to the stored number, so the count is kept by
                // Amplitude rather than by the app.
                add(property, 1)
            }
        }
    }

    fun updateUserLocationState() {
        launch {
            // If the locator has no result yet, nothing is sent.
            Locator.instance.result.value?.let { value ->

                amplitudeClient.identify {
                    setOnce("location_permission_allowed", value.hasPermissions)
                    setOnce("location_enabled", value.locationEnabled)
                }
            }
        }
    }

    fun logEvent(eventType: String, map: Map<String, Any?>? = null) {
        launch {
            // Only the listed frequent events are dropped while the flag is on. All other events
            // are always sent.
            if (Realtime.isAnalyticsDisabled && trackedEvents.contains(eventType)) {
                return@launch
            }

            // Gson first turns the map into a JSON string, which JSONObject then parses. A null
            // map logs the event with no properties.
            val json = if (map != null) JSONObject(gson.toJson(map)) else null

            amplitudeClient.logEvent(eventType, json)

            if (eventType == "Lot created") {
                // The value is compared with Boolean true, so a String "true" does not count as
                // success.
                if (map?.get("success") == true) {
                    facebookLogger.logEvent("fb_mobile_tutorial_completion")
                    AppsFlyerTracker.INSTANCE.trackTutorialCompletion()
                }
            }
        }
    }

    fun logRevenue(skuDetails: SkuDetails) {
        launch {
            // Converts micros to units, for example 4990000 becomes 4.99.
            val value = skuDetails.priceAmountMicros / 1000000.0

            val currency = skuDetails.priceCurrencyCode

            // If there is no rate for the currency, 1.0 is used and the price is unchanged. For
            // example, 4.99 with a rate of 2.0 gives 2.495.
            val rate = Realtime.getCurrencyRate(currency) ?: 1.0

            val revenue = Revenue()
            revenue.setPrice(value / rate)
            revenue.setProductId(skuDetails.sku)
            revenue.setRevenueType(currency)
            revenue.setQuantity(1)

            amplitudeClient.logRevenueV2(revenue)

            // toLong drops the fraction, so 4.99 is sent as 4.
            AppsFlyerTracker.INSTANCE.trackPurchase(skuDetails.sku, skuDetails.priceCurrencyCode, value.toLong())

            val bundle = Bundle()
            bundle.putString("fb_content_id", skuDetails.sku)

            // Facebook gets the unconverted amount in the original currency.
            facebookLogger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency), bundle)
        }
    }

    fun onLogin(loginType: String, referrer: String?) {
        launch {
            amplitudeClient.setUserId(getSettings().userId.toString())

            val currentTime = GregorianCalendar()

            amplitudeClient.identify {
                set("referrer", referrer)
                set("viral", referrer != null && referrer.length == 8)

                // Uses the device's local calendar at login time. Because setOnce keeps the first
                // values, later logins do not change the cohort.
                setOnce("cohort_day", currentTime.get(Calendar.DAY_OF_YEAR))
                setOnce("cohort_week", currentTime.get(Calendar.WEEK_OF_YEAR))
                // Calendar.MONTH counts from zero, so adding 1 gives values from 1 to 12.
                setOnce("cohort_month", currentTime.get(Calendar.MONTH) + 1)

                setOnce("social", getSettings().social)
                setOnce("email", getSettings().email)

                setOnce("login_type", loginType)

                set("karma", getSettings().profile?.karma ?: -1)

                setOnce("device_tag", getSettings().deviceTag)
            }

            // Starts another coroutine that adds 1 to session_num on each onLogin.
            increment("session_num")
        }
    }

    fun eventBlockWord(fullText: String, word: String) {
        launch {
            val bundle = Bundle()

            bundle.putString("word", word)
            bundle.putString("full_text", fullText)

            firebaseAnalytics.logEvent("block_word", bundle)
        }
    }

    fun getLastId(categoryId: String): Long {
        // One key per category. It returns 0 if nothing has been stored, and it fails if init has
        // not run yet.
        return sp.getLong("lastId_$categoryId", 0)
    }

    fun setLastId(categoryId: String, lastId: Long) {
        // apply writes to disk in the background, but a getLastId call made right after already
        // sees the new value.
        sp.edit().putLong("lastId_$categoryId", lastId).apply()
    }
}

/** Sends one Identify with the operations the block adds. */
private inline fun AmplitudeClient.identify(block: Identify.() -> Unit) = identify(Identify().apply(block))

/** Set once "Launch first time" has been logged from this preferences file. */
private var SharedPreferences.firstLaunchLogged: Boolean
    get() = getBoolean("firstLaunchLogged", false)
    set(value) = edit().putBoolean("firstLaunchLogged", value).apply()
