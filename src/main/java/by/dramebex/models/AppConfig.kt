/*
 * Holds the app's remote configuration as immutable data. It carries feature flags, newVersion and
 * minVersion numbers, share URL settings and tab ids. It also holds an optional Popup, a list of
 * StarCity entries and A/B test values in Tests. Nullable fields may be absent, and the nested
 * types are plain data holders.
 */
package by.dramebex.models

import com.google.android.gms.maps.model.LatLng

data class AppConfig(
        val showSku4: Boolean,
        val showOnboarding: Boolean?,
        val analyticsFull: Boolean,
        val showSaleLabel: Boolean,
        val newVersion: Int,
        val minVersion: Int,
        val baseShareUrl: String?,
        val shareDomain: String?,
        val giverDefaultTabId: Long,
        val defaultTabId: Long,
        val startTabId: Long,
        val lowKarmaScreenVersion: Int,
        val popup: Popup?,
        val startCities: ArrayList<StarCity>?,
        val testAb: Tests?
) {

    data class Popup(
            val id: Long,
            val title: String?,
            val message: String?,
            val btnText: String?,
            val btnAction: String?,
            val lotId: Long,
            val link: String?
    )

    data class StarCity(
            val geo: LatLng,
            val title: String?,
            val message: String?,
            val description: String?,
            val startAt: Int
    )


    /**
     * forceCreateLot defaults to null, so Tests can be built with no arguments; the companion
     * holds cohort name strings.
     */
    data class Tests(
            val forceCreateLot: String? = null
    ) {
        companion object {
            const val COHORT_NONE = "none"
            const val COHORT_ALL = "all"
            const val COHORT_A = "a"
            const val COHORT_B = "b"
        }
    }

}
