/*
 * Stores Repository.isLocationEnabled(), converted to text, in the analytics string property named
 * emulator.
 */
package by.dramebex

import by.dramebex.analytics.Analytics

class EmulatorDetectCoroutine {
    suspend fun invokeSuspend() {
        Analytics.instance.setStringProperty("emulator", Repository.isLocationEnabled().toString())
    }
}
