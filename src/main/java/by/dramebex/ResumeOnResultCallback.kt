package by.dramebex

import i.c.a.a.a.b
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Marks the detection as done and resumes the waiting coroutine with the detector's result. */
class ResumeOnResultCallback(private val continuation: CancellableContinuation<Boolean>) : b {
    /**
     * The flag is set before resuming. A second call would resume the continuation twice, and
     * kotlinx.coroutines throws on that.
     */
    override fun a(result: Boolean) {
        getSettings().isEmulatorDetected = true
        continuation.resume(result)
    }
}
