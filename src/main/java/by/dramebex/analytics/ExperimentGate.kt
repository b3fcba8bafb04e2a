package by.dramebex.analytics

import by.dramebex.models.AppConfig
import by.dramebex.realtime.Realtime
import by.dramebex.settings

/** The force-create-lot test of the app config, for this user's cohort ("a" odd ids, "b" even). */
object ExperimentGate {

    fun isEnabled(): Boolean = when (Realtime.appConfigLiveData.value?.testAb?.forceCreateLot) {
        AppConfig.Tests.COHORT_ALL -> true
        AppConfig.Tests.COHORT_A -> settings.userId % 2 != 0L
        AppConfig.Tests.COHORT_B -> settings.userId % 2 == 0L
        else -> false
    }
}
