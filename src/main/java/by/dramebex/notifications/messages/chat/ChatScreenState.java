/*
 * Mutable holder for a chat screen's state, lot, user and messages, all set after construction.
 * The constructor only null-checks the Chat it receives and stores nothing from it, so each value
 * stays null until its setter runs.
 */
package by.dramebex.notifications.messages.chat;

import by.dramebex.models.Chat;
import by.dramebex.models.ChatMessage;
import by.dramebex.models.ChatState;
import by.dramebex.models.Lot;
import by.dramebex.models.User;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ChatScreenState {

    @NotNull
    public ChatState state;

    @NotNull
    public Lot lot;

    @NotNull
    public User user;

    @NotNull
    public List<ChatMessage> messages;

    public ChatScreenState(@NotNull Chat chat) {
        Intrinsics.checkNotNullParameter(chat, "chat");
    }

    @NotNull
    public final ChatState getState() {
        // Reading a value before its setter has run throws UninitializedPropertyAccessException
        // naming the property; the lot, user and messages getters follow the same rule.
        ChatState chatState = this.state;
        if (chatState == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
        }
        return chatState;
    }

    public final void setState(@NotNull ChatState chatState) {
        // Setters reject null, so through them a value can only be replaced by another non-null
        // one; the public fields can still be assigned directly without this check.
        Intrinsics.checkNotNullParameter(chatState, "<set-?>");
        this.state = chatState;
    }

    @NotNull
    public final Lot getLot() {
        Lot lot = this.lot;
        if (lot == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lot");
        }
        return lot;
    }

    public final void setLot(@NotNull Lot lot) {
        Intrinsics.checkNotNullParameter(lot, "<set-?>");
        this.lot = lot;
    }

    @NotNull
    public final User getUser() {
        User user = this.user;
        if (user == null) {
            Intrinsics.throwUninitializedPropertyAccessException("user");
        }
        return user;
    }

    public final void setUser(@NotNull User user) {
        Intrinsics.checkNotNullParameter(user, "<set-?>");
        this.user = user;
    }

    @NotNull
    public final List<ChatMessage> getMessages() {
        List<ChatMessage> list = this.messages;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("messages");
        }
        return list;
    }

    public final void setMessages(@NotNull List<ChatMessage> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.messages = list;
    }
}
