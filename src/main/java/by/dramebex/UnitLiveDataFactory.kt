/*
 * Supplies a new, empty MutableLiveData<Unit> on each call, for use as a factory function.
 */
package by.dramebex

import androidx.lifecycle.MutableLiveData

object UnitLiveDataFactory : () -> MutableLiveData<Unit> {
    override fun invoke(): MutableLiveData<Unit> = MutableLiveData()
}
