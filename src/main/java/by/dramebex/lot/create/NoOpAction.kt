/*
 * Does nothing when invoked; passed as the message action when a send fails.
 */
package by.dramebex.lot.create

internal object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
