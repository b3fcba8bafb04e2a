package by.dramebex.notifications.messages.chat;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits each incoming ChatMessageBatch in two: its complete flag goes to the screen, and its
 * message list goes to the wrapped collector.
 */
public final class ChatMessagesCollector implements kotlinx.coroutines.z2.c {
    final kotlinx.coroutines.z2.c $this_collect;
    final MessagesFlow this$0;

    public ChatMessagesCollector(kotlinx.coroutines.z2.c collector, MessagesFlow messagesFlow) {
        this.$this_collect = collector;
        this.this$0 = messagesFlow;
    }

    @Nullable
    @Override
    public Object a(@NotNull Object value, @NotNull kotlin.v.c continuation) {
        kotlinx.coroutines.z2.c collector = this.$this_collect;
        ChatMessageBatch chatMessageBatch = (ChatMessageBatch) value;
        // The complete flag is pushed before the messages are forwarded, so anything observing it
        // sees the new value before the matching list arrives.
        this.this$0.screen.getComplete().a(kotlin.v.j.a.b.a(chatMessageBatch.isComplete()));
        Object result = collector.a(chatMessageBatch.getMessages(), continuation);
        // The downstream result is returned unchanged only when it is the same object that
        // kotlin.v.i.b.a() gives. Any other result becomes Unit.
        if (result == kotlin.v.i.b.a()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
