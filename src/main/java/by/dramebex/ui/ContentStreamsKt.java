/*
 * Opens the stream behind a Picasso request's uri through the application's ContentResolver. A
 * null stream becomes a NullPointerException, and every error, checked ones included, passes
 * through undeclared.
 */
package by.dramebex.ui;

import bz.cyleria.libs.AppAccessor;

import com.squareup.picasso.Request;

import java.io.InputStream;

public final class ContentStreamsKt {
    private static final InputStream resolveStream(Request request) {
        try {
            InputStream openInputStream = AppAccessor.getApplication().getContentResolver().openInputStream(request.uri);
            if (openInputStream != null) {
                return openInputStream;
            }
            kotlin.jvm.internal.Intrinsics.throwNpe();
            throw null;
        } catch (Throwable thrown) {
            // rethrow never returns; the throw only satisfies the compiler, while a checked error
            // such as FileNotFoundException leaves unchanged. The caller owns closing the returned
            // stream.
            throw ContentStreamsKt.<RuntimeException>rethrow(thrown);
        }
    }

    public static final InputStream openContentStream(Request request) {
        return resolveStream(request);
    }

    // Rethrows any exception, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
