package by.dramebex.network;

import by.dramebex.network.response.ServerErrorResponse;

import o.g0;

import retrofit2.q;

public final class ServerErrorParser {

    public static final ServerErrorResponse parseServerError(q<?> response) {
        return parseErrorBody(response);
    }

    private static final ServerErrorResponse parseErrorBody(q<?> response) {
        // Any failure while reading or parsing is printed and turned into null. Callers therefore
        // get null for both a missing body and a malformed one.
        try {
            g0 errorBody = response.c();
            if (errorBody != null) {
                // The error body is parsed with the Gson shared through AppRetrofit.
                return AppRetrofit.Companion.getGson().a(errorBody.f(), ServerErrorResponse.class);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
