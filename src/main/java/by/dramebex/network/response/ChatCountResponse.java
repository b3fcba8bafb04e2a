/*
 * Holds counts of chats in three states (active, cancel and finish). Each is an int stored exactly
 * as given, with no checks.
 */
package by.dramebex.network.response;

public final class ChatCountResponse {

    private final int active;
    private final int cancel;
    private final int finish;

    public int getActive() {
        return active;
    }

    public int getCancel() {
        return cancel;
    }

    public int getFinish() {
        return finish;
    }

    public ChatCountResponse(int active, int cancel, int finish) {
        this.active = active;
        this.cancel = cancel;
        this.finish = finish;
    }
}
