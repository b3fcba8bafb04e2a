/*
 * Immutable review on a lot: its id, the lot id, two users, a message, an integer rating, a
 * creation time, an optional image and a type string. TYPE_GET and TYPE_GIVE are named type
 * values, but the constructor stores type unchecked, so it may be null. The companion object
 * carries no state.
 */
package by.dramebex.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Review {
    public static final Companion Companion;
    public static final String TYPE_GET = "get";
    public static final String TYPE_GIVE = "give";
    private final long id;
    private final long lotId;
    private final User user;
    /**
     * A second required user; nothing here checks that it differs from user.
     */
    private final User subject;
    private final String message;
    /**
     * Stored as given, with no range check.
     */
    private final int rating;
    private final int createdAt;
    private final String image;
    private final String type;

    public Review(long id, long lotId, User user, User subject, String message, int rating, int createdAt,
            String image, String type) {
        // User, subject and message throw on null; image and type may be null.
        Intrinsics.checkParameterIsNotNull(user, "user");
        Intrinsics.checkParameterIsNotNull(subject, "subject");
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.id = id;
        this.lotId = lotId;
        this.user = user;
        this.subject = subject;
        this.message = message;
        this.rating = rating;
        this.createdAt = createdAt;
        this.image = image;
        this.type = type;
    }

    public final int getCreatedAt() {
        return this.createdAt;
    }

    public final long getId() {
        return this.id;
    }

    public final String getImage() {
        return this.image;
    }

    public final long getLotId() {
        return this.lotId;
    }

    public final String getMessage() {
        return this.message;
    }

    public final int getRating() {
        return this.rating;
    }

    public final User getSubject() {
        return this.subject;
    }

    public final String getType() {
        return this.type;
    }

    public final User getUser() {
        return this.user;
    }

    static {
        // Builds the single stateless companion when the class loads.
        Companion = new Companion((DefaultConstructorMarker) null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
