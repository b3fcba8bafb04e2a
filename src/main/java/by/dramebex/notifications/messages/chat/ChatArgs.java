package by.dramebex.notifications.messages.chat;

import android.os.Bundle;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

public final class ChatArgs {
    /**
     * Index 0 is chatId and index 1 is withNavigationPoint. Each bundle read or write must use the entry
     * for its own property, so reordering this array changes which property a bundle read or write
     * refers to.
     */
    static final KProperty[] PROPERTIES;

    static {
        KProperty[] properties = new KProperty[2];
        MutablePropertyReference1Impl chatIdProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinPackage(ChatArgs.class, "GiveAway-2.3.137_release"), "chatId", "getChatId(Landroid/os/Bundle;)J");
        Reflection.mutableProperty1(chatIdProperty);
        properties[0] = chatIdProperty;
        MutablePropertyReference1Impl withNavigationPointProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinPackage(ChatArgs.class, "GiveAway-2.3.137_release"), "withNavigationPoint",
                "getWithNavigationPoint(Landroid/os/Bundle;)Z");
        Reflection.mutableProperty1(withNavigationPointProperty);
        properties[1] = withNavigationPointProperty;
        PROPERTIES = properties;
    }

    /**
     * The public getters and setters only forward to private helpers. All bundle access for these
     * two values is keyed by the property names below.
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
        bundle.putLong(PROPERTIES[0].getName(), chatId);
    }

    private static final void putWithNavigationPoint(Bundle bundle, boolean withNavigationPoint) {
        bundle.putBoolean(PROPERTIES[1].getName(), withNavigationPoint);
    }

    private static final long readChatId(Bundle bundle) {
        return bundle.getLong(PROPERTIES[0].getName(), 0L);
    }

    private static final boolean readWithNavigationPoint(Bundle bundle) {
        return bundle.getBoolean(PROPERTIES[1].getName(), false);
    }
}
