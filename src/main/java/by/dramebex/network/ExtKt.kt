/*
 * Runs Retrofit calls on the IO dispatcher and turns failures into exceptions the app can show.
 * awaitResponse logs the request path and throws a ServerException when there is no connection. It
 * executes the call synchronously and throws HttpException for any non-2xx status. Every caught
 * exception passes through convertException, which maps HTTP errors to ServerException where it
 * can. await returns the body, and a shared handler prints and toasts uncaught coroutine errors.
 */
package by.dramebex.network

import by.dramebex.analytics.Analytics
import by.dramebex.analytics.getErrorMessage
import by.dramebex.app.R
import by.dramebex.network.response.ServerErrorResponse
import bz.cyleria.libs.getString2
import bz.cyleria.libs.isNetworkConnected
import bz.cyleria.libs.showToast
import com.crashlytics.android.Crashlytics
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response

/**
 * Registered under the CoroutineExceptionHandler key, so a coroutine context holding it uses it
 * for uncaught failures.
 */
private class LoggingExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        showToast(exception.getErrorMessage())
    }
}

/**
 * Single shared instance, which getExceptionHandler also returns.
 */
val exceptionHandler: CoroutineExceptionHandler = LoggingExceptionHandler()

@JvmName("exceptionHandlerOf")
fun getExceptionHandler(): CoroutineExceptionHandler = exceptionHandler

/** Where calls to the server run. */
val networkDispatcher: CoroutineDispatcher = Dispatchers.IO

fun unwrapException(e: Throwable): Throwable = convertException(e)

suspend fun <T : Any> awaitResponse(call: Call<T>): Response<T> = withContext(Dispatchers.IO) {
    try {
        val request = call.request()
        // Log the request path for crash reports
        Crashlytics.log("${request.method}: ${request.url.toString().substringAfter(AppRetrofit.baseUrl)}")
        // The no-connection exception is thrown inside the try block, so it also reaches
        // unwrapException, which returns it unchanged.
        if (!isNetworkConnected())
            throw ServerException(message = getString2(R.string.message_no_internet_connection))
        val response = call.execute()
        // Wrapping the response lets convertException read its status code and error body.
        if (!response.isSuccessful)
            throw HttpException(response)
        response
    } catch (e: Exception) {
        e.printStackTrace()
        throw unwrapException(e)
    }
}

private fun convertException(e: Throwable): Throwable {
    return when (e) {
        is HttpException -> {
            // A 503 gets a fixed message and an analytics event instead of a parsed body.
            if (e.code() == 503) {
                Analytics.logEvent("ServerUnavailableException")
                ServerException(message = getString2(R.string.server_unavailable))
            } else {
                try {
                    // If reading or parsing the error body throws, the original HttpException is
                    // kept.
                    ServerException(serverResponse = AppRetrofit.gson.fromJson(e.response()?.errorBody()?.string() ?: "", ServerErrorResponse::class.java))
                } catch (ex: Exception) {
                    e
                }
            }
        }
        else -> e
    }
}

/**
 * The body is non-null-asserted, so a successful response with an empty body throws here.
 */
suspend fun <T : Any> Call<T>.await(): T = awaitResponse(this).body()!!

/**
 * Null when the header is missing or not an integer.
 */
fun Response<*>.getHeaderInt(key: String): Int? = headers()[key]?.toIntOrNull()
