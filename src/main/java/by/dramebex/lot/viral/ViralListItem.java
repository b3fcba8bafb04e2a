/*
 * Immutable row model for the viral list. It holds an icon as a Drawable or a resource id, a title
 * as a resource id or text, two int values, body text, a background, an optional tint, padding and
 * an enabled flag. The second constructor fills in defaults for the arguments flagged in a bit
 * mask and then delegates to the first.
 */
package by.dramebex.lot.viral;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ViralListItem {
    private final Drawable background;
    /**
     * The only nullable number here. getTint returns null when no tint was given.
     */
    private final Integer tint;
    private final int padding;
    private final boolean enabled;
    private final Drawable icon;
    /**
     * -1 is the default the masked constructor uses when no icon resource is given.
     */
    private final int iconResId;
    private final int titleResId;
    private final CharSequence title;
    private final int primaryValue;
    private final int secondaryValue;
    private final CharSequence text;

    public ViralListItem(Drawable drawable, int iconResId, int titleResId, CharSequence title, int primaryValue, int secondaryValue, CharSequence text, Drawable background, Integer tint, int padding, boolean enabled) {
        this.icon = drawable;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.title = title;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.text = text;
        this.background = background;
        this.tint = tint;
        this.padding = padding;
        this.enabled = enabled;
    }

    /**
     * Mask bits: 1 gives icon null, 2 iconResId -1, 4 titleResId 0, 8 title null, 64 text "", 128
     * background null, 256 tint null, 512 padding 0, 1024 enabled false. primaryValue and
     * secondaryValue have no defaults and are always taken as passed. Example: mask 67 (1+2+64)
     * gives a null icon, iconResId -1 and empty text, and keeps everything else.
     */
    public ViralListItem(Drawable icon, int iconResId, int titleResId, CharSequence title, int primaryValue, int secondaryValue, CharSequence text, Drawable background, Integer tint, int padding, boolean enabled, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? null : icon, (mask & 2) != 0 ? -1 : iconResId, (mask & 4) != 0 ? 0 : titleResId,
                (mask & 8) != 0 ? null : title, primaryValue, secondaryValue, (mask & 64) != 0 ? "" : text,
                (mask & 128) != 0 ? null : background, (mask & 256) != 0 ? null : tint, (mask & 512) != 0 ? 0 : padding,
                (mask & 1024) != 0 ? false : enabled);
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final CharSequence getTitle() {
        return this.title;
    }

    public final int getTitleResId() {
        return this.titleResId;
    }

    public final int getIconResId() {
        return this.iconResId;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final Drawable getBackground() {
        return this.background;
    }

    public final Integer getTint() {
        return this.tint;
    }

    public final int getPadding() {
        return this.padding;
    }

    public final CharSequence getText() {
        return this.text;
    }

    public final int getSecondaryValue() {
        return this.secondaryValue;
    }

    public final int getPrimaryValue() {
        return this.primaryValue;
    }
}
