/*
 * Image view clipped to a circle. One static outline provider, shared by all instances, describes
 * the largest centered circle that fits the view. Clipping to that outline crops the image. In the
 * editor preview, draw adds its own circular clip and a gray fill before normal drawing.
 */
package cyleria.libs.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * View that draws circular image
 */
public final class CircleImageView extends AppCompatImageView {
    private static final ViewOutlineProvider circleOutline = new ViewOutlineProvider() {

        // Reused by every getOutline call on every instance, so its value is meaningful only
        // within a single call.
        private final Rect outlineRect = new Rect();

        @Override
        public void getOutline(View view, Outline outline) {
            // For a 200x100 view, size is 100 and the oval spans x 50..150, y 0..100.
            int size = Math.min(view.getWidth(), view.getHeight());

            outlineRect.set(0, 0, size, size);
            outlineRect.offsetTo((view.getWidth() - size) / 2, (view.getHeight() - size) / 2);
            outline.setOval(outlineRect);
        }
    };

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(circleOutline);
        setClipToOutline(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Only in the editor preview: clips to the same centered circle as the outline and fills
        // it gray beneath the image.
        if (isInEditMode()) {
            Path p = new Path();
            int size = Math.min(getWidth(), getHeight());
            Rect rect = new Rect();
            rect.set(0, 0, size, size);
            rect.offsetTo((getWidth() - size) / 2, (getHeight() - size) / 2);
            p.addCircle(rect.centerX(), rect.centerY(), size / 2, Path.Direction.CW);
            canvas.clipPath(p);
            canvas.drawColor(Color.GRAY);
        }
        super.draw(canvas);
    }

    public static final class Companion {
    }
}
