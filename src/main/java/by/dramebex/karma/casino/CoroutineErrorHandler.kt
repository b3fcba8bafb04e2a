/*
 * Handles uncaught coroutine errors of a Casino screen: prints the stack trace, shows the error
 * message, then closes that screen.
 */
package by.dramebex.karma.casino

import analytics.errorMessage
import kotlinx.coroutines.CoroutineExceptionHandler
import utils.showMessage
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Being its own context element, it can be passed wherever a coroutine context is expected.
 */
class CoroutineErrorHandler(private val casino: Casino) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        showMessage(exception.errorMessage())
        casino.finish()
    }
}
