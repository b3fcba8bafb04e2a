/*
 * Holds a chat message to send: the target chat id plus a nested Data value of body text and a
 * type. Null text or type is rejected with NullPointerException.
 */
package by.dramebex.network.request;

import java.util.Objects;

public final class AddMessageRequest {

    private final long chatId;
    private final Data data;

    public long getChatId() {
        return chatId;
    }

    public AddMessageRequest(long chatId, String text) {
        Objects.requireNonNull(text, "text");
        this.chatId = chatId;
        // The text goes through the one-argument Data constructor, so every outer instance carries
        // type "text". The two-argument form applies only when Data is built directly.
        this.data = new Data(text);
    }

    public static final class Data {

        private final String body;
        private final String type;

        public Data(String body) {
            this(body, "text");
        }

        public Data(String body, String type) {
            Objects.requireNonNull(body, "body");
            Objects.requireNonNull(type, "type");
            this.body = body;
            this.type = type;
        }

        public String getBody() {
            return body;
        }

        public String getType() {
            return type;
        }
    }
}
