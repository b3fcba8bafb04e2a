/*
 * View whose measured height is the top system window inset, normally the status bar. The
 * constructor asks to be laid out behind the status bar and records the top inset in a listener,
 * relaying out when it changes. onMeasure then forces that height. In the editor preview it uses
 * 24dp and a translucent gray background.
 */
package cyleria.libs.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * View that matches status bar height.
 */
public final class TopInsetView extends FrameLayout {
    private int topInset;

    public TopInsetView(Context context) {
        this(context, null);
    }

    public TopInsetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopInsetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setSystemUiVisibility(getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {

            @Override
            public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {

                // Relays out only when the value changes, because onMeasure reads topInset.
                if (getTopInset() != insets.getSystemWindowInsetTop()) {
                    topInset = insets.getSystemWindowInsetTop();
                    requestLayout();
                }

                // Setting a listener replaces the view's own inset handling, so the default is
                // called explicitly. The original insets are returned, not the result of that
                // call.
                TopInsetView.this.onApplyWindowInsets(insets);
                return insets;
            }
        });

        if (isInEditMode() && (getBackground() == null)) {
            setBackgroundColor(0x88888888);
        }
    }

    public final int getTopInset() {
        return topInset;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a fresh inset dispatch once attached, since topInset is set only when insets
        // arrive.
        requestApplyInsets();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (isInEditMode()) {
            Resources resources = this.getResources();
            // Converts 24dp to pixels, truncated; at density 2.75 that is 66.
            this.topInset = (int) (24 * resources.getDisplayMetrics().density);
        }

        // The width spec passes through unchanged; the height is exactly topInset, which stays 0
        // until insets arrive.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                this.topInset, MeasureSpec.EXACTLY));
    }

}
