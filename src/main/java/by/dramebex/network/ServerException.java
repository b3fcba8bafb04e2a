/*
 * Signals a failed server call as an IOException that carries the decoded ServerErrorResponse and
 * a message chosen by resolveMessage. The mask constructor can fill the error response by parsing
 * the Retrofit response with ServerErrorParser. The no-argument constructor sends nulls down that
 * path, so it ends at the generic connection message.
 */
package by.dramebex.network;

import by.dramebex.app.R;
import by.dramebex.network.response.ServerErrorResponse;

import java.io.IOException;

import kotlin.x.d.g_2;

import retrofit2.q;

import bz.cyleria.libs.AppUtilsKt;

public final class ServerException extends IOException {

    private final ServerErrorResponse errorResponse;

    public ServerException(String message, q<?> response, ServerErrorResponse errorResponse) {
        super(resolveMessage(message, errorResponse));
        this.errorResponse = errorResponse;
    }

    // Prefers a non-blank explicit message, then the server's message, then a generic connection error.
    private static final String resolveMessage(String message, ServerErrorResponse errorResponse) {
        String resolved = null;
        boolean notBlank = true;
        if (message != null) {
            if (kotlin.d0.g_2.a((CharSequence) message)) {
                notBlank = false;
            }
            if (notBlank) {
                resolved = message;
            }
        }
        boolean serverMessageNotBlank = true;
        // The server message is consulted only when no explicit message was kept, so an accepted
        // explicit message always wins.
        if (resolved == null) {
            if (errorResponse != null) {
                String serverMessage = errorResponse.getMessage();
                if (serverMessage != null) {
                    if (kotlin.d0.g_2.a((CharSequence) serverMessage)) {
                        serverMessageNotBlank = false;
                    }
                    if (serverMessageNotBlank) {
                        resolved = serverMessage;
                    }
                }
            }
        }
        if (resolved != null) {
            return resolved;
        }
        // Reached when neither candidate was kept, e.g. a null message together with a null
        // errorResponse.
        return AppUtilsKt.getString2(R.string.connection_exception);
    }

    public final ServerErrorResponse getErrorResponse() {
        return this.errorResponse;
    }

    public ServerException(String message, q response, ServerErrorResponse errorResponse, int mask, g_2 marker) {
        // Bit 1 nulls message, bit 2 nulls response, and bit 4 replaces errorResponse with a parse
        // of the response's error body. Mask 4 with a response parses it; mask 6 nulls the
        // response first, so errorResponse ends up null.
        this((mask & 1) != 0 ? null : message, (mask & 2) != 0 ? null : response, (mask & 4) != 0 ? ((mask & 2) != 0 ? null : response) != null ? ServerErrorParser.parseServerError((mask & 2) != 0 ? null : response) : null : errorResponse);
    }

    public ServerException() {
        this(null, null, null, 7, null);
    }
}
