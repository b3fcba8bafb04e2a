package by.dramebex.analytics

import by.dramebex.getSettings
import by.dramebex.models.AppConfig
import by.dramebex.realtime.Realtime

/**
 * The force-create-lot test of the app config: on for "all", or for the user's "ab_cohort" (user
 * id parity: even "b", odd "a"); off for "none" or while no test is set.
 */
object ExperimentGate {
    fun isEnabled(): Boolean = when (val cohort = Realtime.appConfigLiveData.value?.testAb?.forceCreateLot) {
        AppConfig.Tests.COHORT_ALL -> true
        AppConfig.Tests.COHORT_A, AppConfig.Tests.COHORT_B ->
            cohort == if (getSettings().userId % 2 == 0L) AppConfig.Tests.COHORT_B else AppConfig.Tests.COHORT_A
        else -> false
    }
}
