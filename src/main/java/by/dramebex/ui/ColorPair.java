/*
 * Immutable pair of ARGB colors, one for a background and one for text. Subclasses fix both values
 * by calling the public constructor.
 */
package by.dramebex.ui;

public abstract class ColorPair {

    private final int backgroundColor;
    private final int textColor;

    private ColorPair(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    /**
     * The marker is never read, so subclasses pass null; this constructor only forwards to the
     * private one.
     */
    public ColorPair(int backgroundColor, int textColor, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(backgroundColor, textColor);
    }

}
