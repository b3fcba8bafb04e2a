/*
 * Decodes a Retrofit response's error body into a ServerErrorResponse with the shared Gson, giving
 * null when there is no error body or when reading or parsing throws.
 */
package by.dramebex.network;

import by.dramebex.network.response.ServerErrorResponse;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class ServerErrorParser {

    public static final ServerErrorResponse parseServerError(Response<?> response) {
        return parseErrorBody(response);
    }

    private static final ServerErrorResponse parseErrorBody(Response<?> response) {
        try {
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                // string() consumes the body, so it can be read only once.
                return AppRetrofit.Companion.getGson().fromJson(errorBody.string(), ServerErrorResponse.class);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
