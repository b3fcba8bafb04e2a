/*
 * Pairs a message list with a completion flag in final fields, keeping the list reference it is
 * given; ChatMessagesCollector splits each batch, publishing the flag and passing the list
 * downstream.
 */
package by.dramebex.notifications.messages.chat;

import by.dramebex.models.ChatMessage;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ChatMessageBatch {
    private final boolean complete;
    @NotNull
    private final List<ChatMessage> messages;

    public ChatMessageBatch(@NotNull List<ChatMessage> list, boolean complete) {
        Intrinsics.checkNotNullParameter(list, "messages");
        this.messages = list;
        this.complete = complete;
    }

    @NotNull
    public final List<ChatMessage> getMessages() {
        return this.messages;
    }

    public final boolean isComplete() {
        return this.complete;
    }
}
