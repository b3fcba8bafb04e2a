/*
 * Picasso request transformer, installed on the app-wide Picasso instance, that caps remote image
 * sizes.
 */
package by.dramebex;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import kotlin.text.StringsKt;

final class ImageResizeTransformer implements Picasso.RequestTransformer {

    public static final ImageResizeTransformer instance = new ImageResizeTransformer();

    @Override
    public final Request transformRequest(Request request) {
        // Remote images without an explicit target size are limited to 1024x1024
        if (request.targetWidth == 0 && request.uri != null && request.uri.getScheme() != null
                && StringsKt.startsWith(request.uri.getScheme(), "http", false)) {
            // startsWith is case-sensitive, so http and https pass but HTTP does not; a 4000x3000
            // image then decodes to 1024x768, while 800x600 stays as is because of onlyScaleDown.
            Request.Builder builder = request.buildUpon();
            builder.resize(1024, 1024);
            builder.centerInside();
            builder.onlyScaleDown();
            request = builder.build();
        }
        return request;
    }

}
