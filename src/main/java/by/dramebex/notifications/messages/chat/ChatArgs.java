package by.dramebex.notifications.messages.chat;

import android.os.Bundle;

import kotlin.b0.k_2;
import kotlin.x.d.b0;
import kotlin.x.d.n_2;

import org.jetbrains.annotations.NotNull;

public final class ChatArgs {
    /**
     * Index 0 is chatId and index 1 is withNavigationPoint. Each delegate call must use the entry
     * for its own property, so reordering this array changes which property a bundle read or write
     * refers to.
     */
    static final k_2[] PROPERTIES;
    private static final g.a.a.d chatIdDelegate;
    private static final g.a.a.a withNavigationPointDelegate;

    static {
        k_2[] properties = new k_2[2];
        n_2 chatIdProperty = new n_2(b0.a(ChatArgs.class, "GiveAway-2.3.137_release"), "chatId", "getChatId(Landroid/os/Bundle;)J");
        b0.a(chatIdProperty);
        properties[0] = chatIdProperty;
        n_2 withNavigationPointProperty = new n_2(b0.a(ChatArgs.class, "GiveAway-2.3.137_release"), "withNavigationPoint",
                "getWithNavigationPoint(Landroid/os/Bundle;)Z");
        b0.a(withNavigationPointProperty);
        properties[1] = withNavigationPointProperty;
        PROPERTIES = properties;
        // The delegates are built with 0L and false, matching the long and boolean types of the
        // two properties.
        chatIdDelegate = new g.a.a.d(0L, 1, null);
        withNavigationPointDelegate = new g.a.a.a(false, 1, null);
    }

    /**
     * The public getters and setters only forward to private helpers. All bundle access for these
     * two values goes through the two delegates below.
     */
    public static final long getChatId(@NotNull Bundle bundle) {
        return readChatId(bundle);
    }

    public static final boolean getWithNavigationPoint(@NotNull Bundle bundle) {
        return readWithNavigationPoint(bundle);
    }

    public static final void setChatId(@NotNull Bundle bundle, long chatId) {
        putChatId(bundle, chatId);
    }

    public static final void setWithNavigationPoint(@NotNull Bundle bundle, boolean withNavigationPoint) {
        putWithNavigationPoint(bundle, withNavigationPoint);
    }

    private static final void putChatId(Bundle bundle, long chatId) {
        chatIdDelegate.a(bundle, PROPERTIES[0], chatId);
    }

    private static final void putWithNavigationPoint(Bundle bundle, boolean withNavigationPoint) {
        withNavigationPointDelegate.a(bundle, PROPERTIES[1], withNavigationPoint);
    }

    private static final long readChatId(Bundle bundle) {
        return chatIdDelegate.a(bundle, PROPERTIES[0]);
    }

    private static final boolean readWithNavigationPoint(Bundle bundle) {
        return withNavigationPointDelegate.a(bundle, PROPERTIES[1]);
    }
}
