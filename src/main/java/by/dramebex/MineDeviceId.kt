/*
 * Hashes the advertising ID, Android ID, build serial and MAC address into one semicolon-joined
 * device ID, saves it to settings, then refreshes the analytics device tag.
 */
package by.dramebex

import android.os.Build
import by.dramebex.analytics.Analytics

internal suspend fun mineDeviceId() {
    val sn: String? = try {
        Build.SERIAL
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }
    val mac = Repository.getMacAddress()

    val (ad, di) = loadDeviceIds()
    // Entries stay in a fixed order, and blank or "unknown" values become empty, so a missing
    // serial gives "h1;h2;;h4".
    settings.deviceId = arrayOf(ad, di, sn, mac)
        .map {
            when {
                it.isNullOrBlank() -> ""
                it.contains("unknown") -> ""
                else -> Repository.md5Hash(it)
            }
        }
        .joinToString(";", transform = PlaceholderIdFilter)
    Analytics.setDeviceTag()
}

/**
 * Replaces one fixed hash value with an empty entry.
 */
private object PlaceholderIdFilter : (String) -> String {
    override fun invoke(it: String) = when (it) {
        "e43df9b5a46b755ea8f1b4dd08265544" -> ""
        else -> it
    }
}
