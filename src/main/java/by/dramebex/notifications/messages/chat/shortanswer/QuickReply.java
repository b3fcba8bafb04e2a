/*
 * Immutable quick-reply entry: an id, display text, an integer type, optional placeholder and
 * action strings, and a delay. A shared DEFAULT entry is reachable through getDefault or
 * Companion.getDefaultReply.
 */
package by.dramebex.notifications.messages.chat.shortanswer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QuickReply {
    public static final Companion Companion = new Companion(null);
    /**
     * Mask 56 clears placeholder, action and delay but keeps type 2, so the default has id 0, text
     * "+" and type 2.
     */
    private static final QuickReply DEFAULT = new QuickReply(0, "+", 2, null, null, 0, 56, null);
    private final String action;
    private final long delay;
    private final long id;
    private final String placeholder;
    private final String text;
    private final int type;

    public QuickReply(long id, @NotNull String text, int type, @Nullable String placeholder, @Nullable String action, long delay) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.id = id;
        this.text = text;
        this.type = type;
        this.placeholder = placeholder;
        this.action = action;
        this.delay = delay;
    }

    public static final QuickReply getDefault() {
        return DEFAULT;
    }

    public final long getId() {
        return this.id;
    }

    @NotNull
    public final String getText() {
        return this.text;
    }

    public final int getType() {
        return this.type;
    }

    @Nullable
    public final String getPlaceholder() {
        return this.placeholder;
    }

    @Nullable
    public final String getAction() {
        return this.action;
    }

    public final long getDelay() {
        return this.delay;
    }

    /**
     * Bits of mask pick defaults: 4 sets type 0, 8 sets placeholder null, 16 sets action null, 32
     * sets delay 0; id and text are always taken as passed. Example: mask 48 keeps type and
     * placeholder but clears action and delay. The marker is ignored.
     */
    public QuickReply(long id, String text, int type, String placeholder, String action, long delay, int mask, DefaultConstructorMarker marker) {
        this(id, text, (mask & 4) != 0 ? 0 : type, (mask & 8) != 0 ? null : placeholder, (mask & 16) != 0 ? null : action, (mask & 32) != 0 ? 0 : delay);
    }

    public static final class Companion {
        private Companion() {}

        public final QuickReply getDefaultReply() {
            return QuickReply.getDefault();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
