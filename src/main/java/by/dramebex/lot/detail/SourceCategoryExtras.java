/*
 * Adds a "sourceCategory" string extra to Intents and provides a shared outline provider that
 * rounds only a view's top corners. The extra's key is the name stored in the static property
 * reference, so the getter and setter always use the same key.
 */
package by.dramebex.lot.detail;

import android.content.Intent;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import bz.cyleria.libs.AppAccessor;

import by.dramebex.app.R;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SourceCategoryExtras {
    /**
     * Entry 0 names the sourceCategory property. Its name is the Intent extra key for both reading
     * and writing.
     */
    static final KProperty[] properties;
    private static final ViewOutlineProvider outlineProvider;

    public static final ViewOutlineProvider getOutlineProvider() {
        return outlineProvider;
    }

    public static final String getSourceCategory(Intent $this$sourceCategory) {
        return readSourceCategory($this$sourceCategory);
    }

    public static final void setSourceCategory(Intent $this$sourceCategory, String value) {
        writeSourceCategory($this$sourceCategory, value);
    }

    private static final String readSourceCategory(Intent $receiver) {
        // getStringExtra returns null when the extra was never set.
        return $receiver.getStringExtra(properties[0].getName());
    }

    private static final void writeSourceCategory(Intent $receiver, String value) {
        $receiver.putExtra(properties[0].getName(), value);
    }

    static {
        KProperty[] kPropertyArr = new KProperty[1];
        MutablePropertyReference1Impl mutablePropertyReference1Impl = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinPackage(SourceCategoryExtras.class, "GiveAway-2.3.137_release"), "sourceCategory", "getSourceCategory(Landroid/content/Intent;)Ljava/lang/String;");
        Reflection.mutableProperty1(mutablePropertyReference1Impl);
        kPropertyArr[0] = mutablePropertyReference1Impl;
        properties = kPropertyArr;
        outlineProvider = new ViewOutlineProvider() {
            // The radius is read once from the application's resources, when the static
            // initializer builds the provider. The application must therefore be reachable the
            // first time this class is loaded.
            private final float radius = AppAccessor.getApplication().getResources().getDimension(R.dimen.corners_big);

            @Override
            public void getOutline(View view, Outline outline) {
                int width = view.getWidth();
                int height = view.getHeight();
                // Example: a 200×100 view with radius 16 gets the rectangle (0, 0, 200, 116), so
                // both rounded bottom corners fall outside the view.
                float radius = this.radius;
                // extended below the bottom edge so only the top corners are rounded
                outline.setRoundRect(0, 0, width, height + (int) radius, radius);
            }
        };
    }
}
