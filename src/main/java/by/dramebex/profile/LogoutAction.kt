/*
 * No-argument callback that logs the user out through the repository each time it is invoked.
 */
package by.dramebex.profile

import by.dramebex.Repository

internal class LogoutAction : Function0<Unit> {

    override fun invoke() {
        Repository.logout()
    }

    companion object {
        val instance = LogoutAction()
    }

}
