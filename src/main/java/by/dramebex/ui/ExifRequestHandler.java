package by.dramebex.ui;

import android.net.Uri;

import com.squareup.picasso.Request;
import com.squareup.picasso.z;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Loads content:// images and applies the rotation read from the stream to the request.
 */
public final class ExifRequestHandler extends z {
    @Override
    public boolean a(Request data) {
        kotlin.x.d.j_2.b(data, "data");
        Uri uri = data.uri;
        kotlin.x.d.j_2.a((Object) uri, "data.uri");
        return kotlin.x.d.j_2.a((Object) "content", (Object) uri.getScheme());
    }

    @Override
    public z.a a(Request request, int networkPolicy) {
        kotlin.x.d.j_2.b(request, "request");
        try {
            // The stream is read here only for the rotation and closed; the image itself comes
            // from a second, fresh stream below.
            InputStream inputStream = ContentStreamsKt.openContentStream(request);
            int rotation;
            try {
                rotation = new f.k.a.a(inputStream).a();
            } catch (Throwable th) {
                kotlin.io.b.a(inputStream, th);
                throw th;
            }
            kotlin.io.b.a(inputStream, null);
            // The field is overwritten through reflection, and only when the value read differs.
            if (((float) rotation) != request.rotationDegrees) {
                Field declaredField = request.getClass().getDeclaredField("rotationDegrees");
                kotlin.x.d.j_2.a(declaredField, "request::class.java.getD\u2026dField(\"rotationDegrees\")");
                declaredField.setAccessible(true);
                declaredField.setFloat(request, (float) rotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new z.a(p.p_2.a(ContentStreamsKt.openContentStream(request)), com.squareup.picasso.v.e_2.DISK);
    }
}
