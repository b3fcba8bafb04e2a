/*
 * Converts the app's models (User, Chat, Lot, LotBet, Notification, Review) to and from JSON text.
 * Each static method forwards to the single Companion instance, which does the work with the
 * shared Gson from GsonHelper. Every direction maps null input to null output. Non-null strings go
 * through Gson.fromJson with the model class, and non-null objects go through GsonHelper.toJson.
 * Because the static methods only forward, any change in behaviour belongs in Companion.
 */
package by.dramebex.database;

import by.dramebex.models.Chat;
import by.dramebex.models.Lot;
import by.dramebex.models.LotBet;
import by.dramebex.models.Notification;
import by.dramebex.models.Review;
import by.dramebex.models.User;

public final class Converters {

    /**
     * The only Companion instance, since its constructor is private; all static converters below
     * delegate to it.
     */
    public static final Companion companion = new Companion();

    /**
     * Null in gives null out; a malformed string makes Gson throw instead of returning null.
     */
    public static final Chat chatFromJson(String chat) {
        return companion.chatFromJson(chat);
    }

    public static final String chatToJson(Chat chat) {
        return companion.chatToJson(chat);
    }

    public static final String lotToJson(Lot lot) {
        return companion.lotToJson(lot);
    }

    public static final String lotBetToJson(LotBet lotBet) {
        return companion.lotBetToJson(lotBet);
    }

    public static final String notificationToJson(Notification notification) {
        return companion.notificationToJson(notification);
    }

    public static final String reviewToJson(Review review) {
        return companion.reviewToJson(review);
    }

    public static final String userToJson(User user) {
        return companion.userToJson(user);
    }

    public static final Lot lotFromJson(String lot) {
        return companion.lotFromJson(lot);
    }

    public static final LotBet lotBetFromJson(String lotBet) {
        return companion.lotBetFromJson(lotBet);
    }

    public static final Notification notificationFromJson(String notification) {
        return companion.notificationFromJson(notification);
    }

    public static final Review reviewFromJson(String review) {
        return companion.reviewFromJson(review);
    }

    public static final User userFromJson(String user) {
        return companion.userFromJson(user);
    }

    /**
     * Holds the real conversion logic, one fromJson/toJson pair per model, all built on the same
     * shared Gson instance.
     */
    public static final class Companion {

        private Companion() { }

        /**
         * Gson maps JSON fields onto User fields by name, so keys missing from the text leave
         * those fields at their defaults.
         */
        public final User userFromJson(String user) {
            return user != null ? GsonHelper.getGson().fromJson(user, User.class) : null;
        }

        /**
         * The null check matters because Gson serializes a null reference as the four-letter text
         * "null"; here a null user stays a null string instead.
         */
        public final String userToJson(User user) {
            return user != null ? GsonHelper.toJson(user) : null;
        }

        public final Chat chatFromJson(String chat) {
            return chat != null ? GsonHelper.getGson().fromJson(chat, Chat.class) : null;
        }

        public final String chatToJson(Chat chat) {
            return chat != null ? GsonHelper.toJson(chat) : null;
        }

        public final Lot lotFromJson(String lot) {
            return lot != null ? GsonHelper.getGson().fromJson(lot, Lot.class) : null;
        }

        public final String lotToJson(Lot lot) {
            return lot != null ? GsonHelper.toJson(lot) : null;
        }

        public final LotBet lotBetFromJson(String lotBet) {
            return lotBet != null ? GsonHelper.getGson().fromJson(lotBet, LotBet.class) : null;
        }

        public final String lotBetToJson(LotBet lotBet) {
            return lotBet != null ? GsonHelper.toJson(lotBet) : null;
        }

        public final Notification notificationFromJson(String notification) {
            return notification != null ? GsonHelper.getGson().fromJson(notification, Notification.class) : null;
        }

        public final String notificationToJson(Notification notification) {
            return notification != null ? GsonHelper.toJson(notification) : null;
        }

        public final Review reviewFromJson(String review) {
            return review != null ? GsonHelper.getGson().fromJson(review, Review.class) : null;
        }

        public final String reviewToJson(Review review) {
            return review != null ? GsonHelper.toJson(review) : null;
        }

    }

}
