/*
 * Sits in a flow of ChatMessageBatch values. For each batch it stores the batch's completion flag
 * in the view model's complete value, then emits just the message list to the wrapped collector,
 * so a flow of batches becomes a flow of lists.
 */
package by.dramebex.notifications.messages.chat;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.FlowCollector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChatMessagesCollector implements FlowCollector<ChatMessageBatch> {
    final FlowCollector<? super java.util.List<by.dramebex.models.ChatMessage>> $this_collect;
    final ChatMessagesViewModel screen;

    public ChatMessagesCollector(FlowCollector<? super java.util.List<by.dramebex.models.ChatMessage>> collector, ChatMessagesViewModel screen) {
        this.$this_collect = collector;
        this.screen = screen;
    }

    @Nullable
    @Override
    public Object emit(ChatMessageBatch value, @NotNull Continuation<? super Unit> continuation) {
        FlowCollector<? super java.util.List<by.dramebex.models.ChatMessage>> collector = this.$this_collect;
        ChatMessageBatch chatMessageBatch = value;
        // The flag is written before the messages are passed on, so the downstream emit never runs
        // ahead of this update.
        this.screen.getComplete().setValue(chatMessageBatch.isComplete());
        Object result = collector.emit(chatMessageBatch.getMessages(), continuation);
        // The downstream result is returned unchanged only when it is the same object that
        // COROUTINE_SUSPENDED gives. Any other result becomes Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
