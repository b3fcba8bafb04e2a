/*
 * Reads the install referrer once per view model and writes what it derives to persisted settings
 * and a LiveData. A lazily started async job connects to the referrer client and waits up to 15
 * seconds for its callback. It yields the raw string, or an empty string on timeout, failure or
 * exception. updateReferrer awaits that shared job twice: once to derive a source when settings
 * holds none, and once to store the pattern-filtered referrer unless one is already saved.
 */
package by.dramebex.login

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import by.dramebex.analytics.Analytics
import by.dramebex.settings
import bz.cyleria.libs.AppAccessor
import bz.cyleria.libs.launchInViewModel
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.crashlytics.android.Crashlytics
import java.net.URLDecoder
import java.util.regex.Pattern
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

class LoginViewModel : ViewModel() {
    // Only referrers matching this pattern are stored
    private val referrerPattern = Pattern.compile("")
    val referrer = MutableLiveData<String>()

    private val referrerClient by lazy { InstallReferrerClient.newBuilder(AppAccessor.getApplication()).build() }
    /**
     * Started by the first await, and later awaits reuse the same result. Exceptions are logged,
     * and both null and failure become an empty string, so awaiters never get null.
     */
    private val referrerDeferred = viewModelScope.async(start = CoroutineStart.LAZY) {
        try {
            requestInstallReferrer()
        } catch (e: Exception) {
            Crashlytics.logException(e)
            null
        } ?: ""
    }

    init {
        updateReferrer()
    }

    fun updateReferrer() {
        launchInViewModel {
            // This runs as its own child coroutine, so the source lookup does not hold up the
            // referrer branch below, though both await the same deferred.
            if (settings.source == null) launchInViewModel {
                val referrerString = referrerDeferred.await()
                val params = parseQueryString(referrerString)
                val source = params["utm_source"] ?: params[""].orEmpty()
                settings.source = source
                if (source.isNotBlank()) Analytics.instance.setUserProperties(arrayOf())
            }

            val previousReferrer = settings.referrer
            // A stored referrer is used as is, even an empty one, so the client is not asked
            // again.
            if (previousReferrer != null) {
                referrer.value = previousReferrer
                return@launchInViewModel
            }

            // A non-matching referrer is saved as an empty string, so later calls stop at the
            // stored value above.
            val newReferrer = referrerDeferred.await()
                .takeIf { referrerPattern.matcher(it).matches() }
                .orEmpty()

            settings.referrer = newReferrer
            referrer.value = newReferrer
        }
    }

    private suspend fun requestInstallReferrer(): String? {
        // Turns the callback API into a suspend call, and the listener completes this deferred.
        val await = CompletableDeferred<String?>()
        val responseCallback = object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                Log.i("", "onInstallReferrerSetupFinished: $responseCode")
                val referrer = when {
                    responseCode == 0 -> try {
                        referrerClient.installReferrer.installReferrer
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    else -> null
                }
                // Completed before endConnection, so an exception there cannot keep the caller
                // waiting.
                await.complete(referrer)
                try {
                    referrerClient.endConnection()
                } catch (e: Exception) {
                    Crashlytics.logException(e)
                }
            }

            override fun onInstallReferrerServiceDisconnected() {}
        }
        referrerClient.startConnection(responseCallback)
        return withTimeoutOrNull(15_000L) { await.await() }
    }

    /**
     * The whole string is decoded before splitting, so encoded separators split too. For example,
     * a=1&b=2=3&c gives a to 1 and b to 2, and c is dropped because it has no value. A repeated
     * key keeps its last value, and if decoding throws, the map stays empty.
     */
    private fun parseQueryString(queryString: String): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            try {
                URLDecoder.decode(queryString, "UTF-8").split("&")
                    .forEach {
                        val keyVal = it.split("=")
                        val key = keyVal.getOrNull(0)
                        val value = keyVal.getOrNull(1)
                        if (key != null && value != null) this[key] = value
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
