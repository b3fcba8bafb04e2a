/*
 * Immutable offer record that links a user and a lot with an integer price, an optional chat id
 * and a status string, all fixed at construction.
 */
package by.dramebex.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Offer {

    private final long id;
    private final User user;
    private final int price;
    private final Lot lot;
    private final Long chatId;
    private final String status;

    /**
     * These are the three named status values; the constructor accepts any non-null status and
     * does not compare it with them.
     */
    public static final String STATUS_ACCEPTED = "accepted";
    public static final String STATUS_DECLINED = "declined";
    public static final String STATUS_PENDING = "pending";
    /**
     * Companion declares no members; one instance is created when the Offer class is initialized.
     */
    public static final Companion Companion = new Companion(null);

    public Offer(long id, User user, int price, Lot lot, Long chatId, String status) {
        // User, lot and status throw when null, while chatId may be null.
        Intrinsics.checkNotNullParameter(user, "user");
        Intrinsics.checkNotNullParameter(lot, "lot");
        Intrinsics.checkNotNullParameter(status, "status");
        this.id = id;
        this.user = user;
        this.price = price;
        this.lot = lot;
        this.chatId = chatId;
        this.status = status;
    }

    public final Long getChatId() {
        return chatId;
    }

    public final long getId() {
        return id;
    }

    public final Lot getLot() {
        return lot;
    }

    public final int getPrice() {
        return price;
    }

    public final String getStatus() {
        return status;
    }

    public final User getUser() {
        return user;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this constructor only delegates to the private one.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
