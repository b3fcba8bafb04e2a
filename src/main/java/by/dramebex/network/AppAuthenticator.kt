/*
 * Handles HTTP auth challenges by refreshing the stored tokens and retrying the failed request.
 * authenticate blocks the OkHttp thread on authenticateRetry, which holds a mutex shared by every
 * instance. Concurrent challenges therefore refresh one at a time, and later ones reuse the new
 * token. Missing tokens, or a challenge on a refresh-token URL, log out and return null, so OkHttp
 * stops retrying.
 */
package by.dramebex.network

import by.dramebex.Repository
import by.dramebex.getSettings
import by.dramebex.network.request.RefreshTokenRequest
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class AppAuthenticator : Authenticator {
    companion object {
        private val mutex = Mutex()
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.request.url.toString().contains("refresh-token")) {
            Repository.logout()
            return null
        }
        // Strips the scheme word, so "Bearer abc" gives "abc"; a missing header gives null.
        val authToken = response.request.header("Authorization")?.substringAfter(' ')
        return runBlocking { authenticateRetry(accessToken = authToken, response = response) }
    }

    private suspend fun authenticateRetry(accessToken: String?, response: Response): Request? {
        return mutex.withLock {
            val authToken = getSettings().accessToken ?: run {
                Repository.logout()
                return null
            }
            val refreshToken = getSettings().refreshToken ?: run {
                Repository.logout()
                return null
            }
            // E.g. the request sent "abc" but storage holds "xyz": another call already refreshed,
            // so no second refresh runs; a null sent token also lands here.
            if (accessToken != authToken) {
                // Token already refreshed
                return response.request.newBuilder()
                    .header("Authorization", "Bearer $authToken").build() // Retry with new token
            }

            val tokenResponse =
                Services.INSTANCE.mainService.refreshToken(
                    RefreshTokenRequest(
                        refreshToken
                    )
                ).await()
            // Stored while the lock is held, so calls waiting on the mutex find the new token and
            // skip their own refresh.
            getSettings().accessToken = tokenResponse.accessToken
            getSettings().refreshToken = tokenResponse.refreshToken
            getSettings().user = tokenResponse.user
            return response.request.newBuilder()
                .header("Authorization", "Bearer ${tokenResponse.accessToken}")
                .build() // Retry with new token
        }
    }
}
