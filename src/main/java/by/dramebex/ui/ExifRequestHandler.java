/*
 * Handles content-scheme images for Picasso by opening the stream twice. The first opening reads
 * the EXIF rotation; the second gives Picasso a fresh source reported as loaded from disk. When
 * the EXIF rotation differs from the request's rotationDegrees, that field is overwritten by
 * reflection so the new value is applied to the request.
 */
package by.dramebex.ui;

import android.net.Uri;

import com.squareup.picasso.Request;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestHandler;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Loads content:// images and applies the rotation read from the stream to the request.
 */
public final class ExifRequestHandler extends RequestHandler {
    @Override
    public boolean canHandleRequest(Request data) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(data, "data");
        Uri uri = data.uri;
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) uri, "data.uri");
        // areEqual accepts a null scheme, so URIs without a scheme are simply declined.
        return kotlin.jvm.internal.Intrinsics.areEqual((Object) "content", (Object) uri.getScheme());
    }

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(request, "request");
        try {
            InputStream inputStream = ContentStreamsKt.openContentStream(request);
            int rotation;
            try {
                rotation = new androidx.exifinterface.media.ExifInterface(inputStream).getRotationDegrees();
            } catch (Throwable th) {
                // closeFinally closes the stream; a failure while closing is attached to the
                // original error as suppressed rather than replacing it.
                kotlin.io.CloseableKt.closeFinally(inputStream, th);
                throw th;
            }
            kotlin.io.CloseableKt.closeFinally(inputStream, null);
            // Example: a photo tagged as turned 90 degrees, on a request with rotation 0, gets 90
            // written into the request.
            if (((float) rotation) != request.rotationDegrees) {
                Field declaredField = request.getClass().getDeclaredField("rotationDegrees");
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(declaredField, "request::class.java.getD\u2026dField(\"rotationDegrees\")");
                declaredField.setAccessible(true);
                declaredField.setFloat(request, (float) rotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh stream is needed because the first one was consumed by ExifInterface and closed;
        // if this open fails, the error reaches Picasso.
        return new RequestHandler.Result(okio.Okio.source(ContentStreamsKt.openContentStream(request)), Picasso.LoadedFrom.DISK);
    }
}
