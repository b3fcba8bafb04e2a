package by.dramebex.analytics

import by.dramebex.models.AppConfig
import by.dramebex.realtime.Realtime

/**
 * The force-create-lot experiment: on unless the app config puts every user in the "none" cohort.
 */
object ExperimentGate {
    fun isEnabled(): Boolean =
        Realtime.appConfigLiveData.value?.testAb?.forceCreateLot != AppConfig.Tests.COHORT_NONE
}
