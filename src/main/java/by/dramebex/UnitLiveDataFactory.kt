package by.dramebex

import androidx.lifecycle.h0

object UnitLiveDataFactory : () -> h0<Unit> {
    /**
     * Every call builds a fresh instance; nothing is shared across callers.
     */
    override fun invoke(): h0<Unit> = h0()
}
