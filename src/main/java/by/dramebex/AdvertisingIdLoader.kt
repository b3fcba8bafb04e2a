/*
 * Reads the advertising ID and Android ID in parallel and returns both as a pair, with null where
 * a read fails.
 */
package by.dramebex

import android.provider.Settings
import bz.cyleria.libs.AppAccessor
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend inline fun loadDeviceIds(): Pair<String?, String?> {
    var ad: String? = null
    var di: String? = null

    // coroutineScope returns only after both child launches finish, so both vars are final when
    // the pair is built.
    coroutineScope {
        launch {
            ad = try {
                AdvertisingIdClient.getAdvertisingIdInfo(AppAccessor.getApplication())?.id
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }

        launch {
            di = try {
                Settings.Secure.getString(AppAccessor.getApplication().contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }
    }

    // First is the advertising ID, second the Android ID.
    return Pair(ad, di)
}
