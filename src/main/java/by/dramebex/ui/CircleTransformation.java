/*
 * Picasso transformation that turns a bitmap into a circle. It center-crops a square as wide as
 * the shorter edge and draws that square through a shader onto a new ARGB_8888 bitmap, but only
 * inside the inscribed circle, so the corners stay transparent.
 */
package by.dramebex.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ThumbnailUtils;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(source, size, size);
        // Picasso expects transform to recycle the source whenever it returns a different bitmap.
        // When extractThumbnail hands back the source itself, the source is kept until it has been
        // drawn.
        if (thumbnail != source) source.recycle();

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(thumbnail, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        // For a 300x200 source, size is 200, so the circle is centered at (100, 100) with radius
        // 100 and touches all four edges.
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        thumbnail.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso puts this string in its cache key, so it must stay distinct from the keys of
        // other transformations.
        return "by.dramebex.ui.PicassoCircleTransformation";
    }

}
