/*
 * Holds a single chat id, stored as given.
 */
package by.dramebex.network.request;

public final class ChatRequest {

    private final long chatId;

    public ChatRequest(long chatId) {
        this.chatId = chatId;
    }

    public long getChatId() {
        return chatId;
    }
}
