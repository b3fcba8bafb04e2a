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
import com.amplitude.api.c
import com.amplitude.api.k_2
import com.android.billingclient.api.i_2
import com.crashlytics.android.Crashlytics
import com.facebook.x.g_2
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

    /**
     * Any exception thrown inside a launched block ends up here and is reported to Crashlytics
     * instead of crashing the app.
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

    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(AppAccessor.getApplication())
    }

    /**
     * The user id is read from settings only once, on first use of this lazy value.
     */
    private val facebookLogger: g_2 by lazy {
        g_2.c(getSettings().userId.toString())

        g_2.b(AppAccessor.getApplication())
    }

    private val amplitudeClient: c
        get() = com.amplitude.api.a.a()!!

    private lateinit var sp: SharedPreferences

    // Runs analytics work in the background; failures are reported to Crashlytics
    private fun launch(block: suspend CoroutineScope.() -> Unit) {
        // Each call starts its own coroutine on the default dispatcher, so calls made in sequence
        // are not guaranteed to run in that order.
        GlobalScope.launch(exceptionHandler) { block() }
    }

    fun init(app: Application) {
        launch {
            // sp is assigned only inside this background block, so getLastId and setLastId throw
            // if they run before it finishes.
            sp = app.getSharedPreferences("analytics", Context.MODE_PRIVATE)

            amplitudeClient.a(app, "YOUR_AMPLITUDE_API_KEY")
            amplitudeClient.a(app)

            amplitudeClient.a(true)

            // The flag is stored before the event is logged, so "Launch first time" is logged at
            // most once per preferences file.
            if (!sp.firstLaunchLogged) {
                sp.firstLaunchLogged = true
                logEvent("Launch first time")
            }
        }
    }

    fun setUserProperty(values: Array<Pair<String, String>>, isUserProperty: Boolean = true) {

        launch {
            amplitudeClient.identify {
                values.forEach { pair ->

                    if (isUserProperty) {
                        b(pair.first, pair.second)
                    } else {
                        a(pair.first, pair.second)
                    }
                }
            }
        }
    }

    fun set(property: String, value: Int) {
        launch {
            amplitudeClient.identify {
                b(property, value)
            }
        }
    }

    fun setDeviceTag() {
        launch {
            amplitudeClient.identify {
                a("device_tag", getSettings().deviceTag)
            }
        }
    }

    fun set(property: String, value: String, isUserProperty: Boolean = false) {
        launch {
            amplitudeClient.identify {
                if (isUserProperty) {
                    b(property, value)
                } else {
                    a(property, value)
                }
            }
        }
    }

    fun increment(property: String) {
        launch {
            amplitudeClient.identify {
                a(property, 1)
            }
        }
    }

    fun updateUserLocationState() {
        launch {
            Locator.instance.state.value?.let { value ->

                amplitudeClient.identify {
                    a("location_permission_allowed", value.hasPermissions)
                    a("location_enabled", value.locationEnabled)
                }
            }
        }
    }

    fun logEvent(eventType: String, map: Map<String, Any>? = null) {
        launch {
            if (Realtime.isAnalyticsDisabled() && trackedEvents.contains(eventType)) {
                return@launch
            }

            // A null map sends the event without properties.
            val json = if (map != null) JSONObject(gson.toJson(map)) else null

            amplitudeClient.a(eventType, json)

            if (eventType == "Lot created") {
                // Only a Boolean true matches here; a string "true" does not.
                if (map?.get("success") == true) {
                    facebookLogger.a("fb_mobile_tutorial_completion")
                    AppsFlyerTracker.instance.trackTutorialCompletion()
                }
            }
        }
    }

    fun logRevenue(skuDetails: i_2) {
        launch {
            // For example, 2490000 becomes 2.49.
            val value = skuDetails.b() / 1000000.0

            val currency = skuDetails.c()

            // If there is no rate, the amount is sent unconverted.
            val rate = Realtime.getCurrencyRate(currency) ?: 1.0

            val revenue = k_2()
            revenue.a(value / rate)
            revenue.a(skuDetails.d())
            revenue.b(currency)
            revenue.a(1)

            amplitudeClient.a(revenue)

            // toLong() truncates, so 2.49 is sent as 2.
            AppsFlyerTracker.instance.trackPurchase(skuDetails.d(), skuDetails.c(), value.toLong())

            val bundle = Bundle()
            bundle.putString("fb_content_id", skuDetails.d())

            // Currency.getInstance throws for an unknown code, and the calls above have already
            // run by then.
            facebookLogger.a(BigDecimal.valueOf(value), Currency.getInstance(currency), bundle)
        }
    }

    fun onLogin(loginType: String, referrer: String?) {
        launch {
            amplitudeClient.b(getSettings().userId.toString())

            val currentTime = GregorianCalendar()

            amplitudeClient.identify {
                b("referrer", referrer)
                // viral is true only for a non-null referrer of exactly 8 characters.
                b("viral", referrer != null && referrer.length == 8)

                c("cohort_day", currentTime.get(Calendar.DAY_OF_YEAR))
                c("cohort_week", currentTime.get(Calendar.WEEK_OF_YEAR))
                // Calendar.MONTH starts at 0, so this gives 1 to 12.
                c("cohort_month", currentTime.get(Calendar.MONTH) + 1)

                a("social", getSettings().social)
                a("email", getSettings().email)

                a("login_type", loginType)

                // -1 stands in when there is no profile.
                b("karma", getSettings().profile?.karma ?: -1)

                a("device_tag", getSettings().deviceTag)
            }

            // This starts a separate coroutine, so it may run before the identify above.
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
        // Each category has its own key, and 0 is returned when nothing is stored.
        return sp.getLong("lastId_$categoryId", 0)
    }

    fun setLastId(categoryId: String, lastId: Long) {
        sp.edit().putLong("lastId_$categoryId", lastId).apply()
    }
}
