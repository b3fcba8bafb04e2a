package by.dramebex.network

import by.dramebex.app.R
import by.dramebex.network.response.ServerErrorResponse
import bz.cyleria.libs.getString2
import retrofit2.Response
import java.io.IOException

/**
 * The message is resolved before super because an IOException's message cannot be changed after
 * construction. Without an explicit errorResponse it is parsed from the response, if any.
 */
class ServerException(
    message: String? = null,
    response: Response<*>? = null,
    serverResponse: ServerErrorResponse? = response?.let { ServerErrorParser.parseServerError(it) }
) : IOException(resolveMessage(message, serverResponse)) {

    val errorResponse: ServerErrorResponse? = serverResponse

    private companion object {
        // Prefers a non-blank explicit message, then the server's message, then a generic
        // connection error.
        fun resolveMessage(message: String?, errorResponse: ServerErrorResponse?): String =
            message?.takeIf { it.isNotBlank() }
                ?: errorResponse?.message?.takeIf { it.isNotBlank() }
                ?: getString2(R.string.connection_exception)
    }
}
