/*
 * Empty no-argument callback, used as a dialog cancel handler that does nothing.
 */
package by.dramebex.profile

internal class NoOpAction : Function0<Unit> {

    override fun invoke() {
    }

    companion object {
        val instance = NoOpAction()
    }

}
