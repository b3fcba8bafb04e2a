/*
 * Immutable pair of two int values, karma and next, fixed at construction and read back through
 * getters.
 */
package by.dramebex.models;

public final class BetAutoUp {

    private final int karma;
    private final int next;

    public BetAutoUp(int karma, int next) {
        this.karma = karma;
        this.next = next;
    }

    public final int getKarma() {
        return karma;
    }

    public final int getNext() {
        return next;
    }
}
