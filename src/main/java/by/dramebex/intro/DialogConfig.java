/*
 * Holds the settings for a dialog: an icon resource, a title, subtitle, header, body and footer
 * text, a gravity value, and up to three buttons, each a text paired with a click action. All
 * fields are final and set once through the full constructor. The second constructor takes a bit
 * mask so callers can pass only some of the values and let the rest fall back to defaults. The
 * getters only return the stored values.
 */
package by.dramebex.intro;

import android.view.View;

import by.dramebex.app.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

final class DialogConfig {
    private final CharSequence body;
    private final Function1<View, Unit> bottomAction;
    private final CharSequence bottomText;
    private final CharSequence footer;
    private final CharSequence header;
    private final int iconRes;
    private final int gravity;
    private final Function1<View, Unit> middleAction;
    private final CharSequence middleText;
    private final CharSequence subtitle;
    private final CharSequence title;
    private final Function1<View, Unit> topAction;
    private final CharSequence topText;

    // Each set bit in the mask replaces the matching argument with its default value
    public DialogConfig(int iconRes, CharSequence title, CharSequence subtitle, CharSequence header, CharSequence body, CharSequence footer, int gravity, CharSequence topText, Function1 topAction, CharSequence middleText, Function1 middleAction, CharSequence bottomText, Function1 bottomAction, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? R.drawable.feedback_main : iconRes, (mask & 2) != 0 ? null : title, (mask & 4) != 0 ? null : subtitle, (mask & 8) != 0 ? null : header, (mask & 16) != 0 ? null : body, (mask & 32) != 0 ? null : footer, (mask & 64) != 0 ? 17 : gravity, (mask & 128) != 0 ? null : topText, (mask & 256) != 0 ? null : topAction, (mask & 512) != 0 ? null : middleText, (mask & 1024) != 0 ? null : middleAction, (mask & 2048) != 0 ? null : bottomText, (mask & 4096) != 0 ? null : bottomAction);
    }

    public final Function1<View, Unit> getBottomAction() {
        return this.bottomAction;
    }

    public final CharSequence getBottomText() {
        return this.bottomText;
    }

    public final CharSequence getBody() {
        return this.body;
    }

    public final CharSequence getFooter() {
        return this.footer;
    }

    public final CharSequence getHeader() {
        return this.header;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    public final int getGravity() {
        return this.gravity;
    }

    public final Function1<View, Unit> getMiddleAction() {
        return this.middleAction;
    }

    public final CharSequence getMiddleText() {
        return this.middleText;
    }

    public final CharSequence getSubtitle() {
        return this.subtitle;
    }

    public final CharSequence getTitle() {
        return this.title;
    }

    public final Function1<View, Unit> getTopAction() {
        return this.topAction;
    }

    public final CharSequence getTopText() {
        return this.topText;
    }

    /**
     * Every text and action may be null, and nothing here checks them. Callers decide whether a
     * missing button or line is shown at all.
     */
    public DialogConfig(int iconRes, CharSequence title, CharSequence subtitle, CharSequence header, CharSequence body, CharSequence footer, int gravity, CharSequence topText, Function1<? super View, Unit> topAction, CharSequence middleText, Function1<? super View, Unit> middleAction, CharSequence bottomText, Function1<? super View, Unit> bottomAction) {
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.header = header;
        this.body = body;
        this.footer = footer;
        this.gravity = gravity;
        this.topText = topText;
        // The casts narrow a Function1 that accepts any supertype of View to Function1 of View.
        // This is sound for any caller, because a function that takes a wider type also accepts a
        // View.
        this.topAction = (Function1<View, Unit>) topAction;
        this.middleText = middleText;
        this.middleAction = (Function1<View, Unit>) middleAction;
        this.bottomText = bottomText;
        this.bottomAction = (Function1<View, Unit>) bottomAction;
    }
}
