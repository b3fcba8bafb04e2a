/*
 * Records that an object id belongs to a named set, with an optional position for ordering inside
 * that set. Set names come from the constants below: those ending in _PREFIX end with an
 * underscore, and the others are complete names. Equality and hashing use only setId and objectId.
 * For example, create("SEARCH", 5) with position 1 equals the same pair with position 2, so a hash
 * set keeps just one of them. create fills setId and objectId and leaves position null.
 */
package by.dramebex.database.entity;

import java.util.Objects;

/**
 * Links an object id to a named set, with an optional position.
 */
public final class SetObjects {

    /**
     * Prefix constants end with an underscore; the non-prefix names such as SEARCH or
     * NOTIFICATIONS_ALL carry none.
     */
    public static final String FEED_TOOK_FROM_PREFIX = "FEED_TOOK_FROM_";
    public static final String FEED_GIVEN_TO_PREFIX = "FEED_GIVEN_TO_";
    public static final String FEED_MY_PREFIX = "FEED_MY_";
    public static final String FEED_WANT_PREFIX = "FEED_WANT_";
    public static final String FEED_CATEGORY_PREFIX = "FEED_CATEGORY_";
    public static final String SIMILAR_LOTS_PREFIX = "SIMILAR_LOTS_";
    public static final String REVIEWS_USER_PREFIX = "REVIEWS_USER_";
    public static final String NOTIFICATIONS_ALL = "NOTIFICATIONS_ALL";
    public static final String NOTIFICATIONS_KARMA = "NOTIFICATIONS_KARMA";
    public static final String SHORT_ANSWERS_DEFAULT = "SHORT_ANSWERS_DEFAULT";
    public static final String SHORT_ANSWERS_PREFIX = "SHORT_ANSWERS_";
    public static final String CHATS_PREFIX = "CHATS_";
    public static final String FEED_USER_PREFIX = "FEED_USER_";
    public static final String FEED_USER_PREVIEW_PREFIX = "FEED_USER_PREVIEW_";
    public static final String FEED_USER_ACTIVE_PREFIX = "FEED_USER_ACTIVE_";
    public static final String FEED_USER_GIVEN_PREFIX = "FEED_USER_GIVEN_";
    public static final String FEED_FAVORITES = "FEED_FAVORITES";
    public static final String SEARCH = "SEARCH";
    public static final String PROMO_LOT_SEEN = "PROMO_LOT_SEEN";
    public static final String PROMO_LOT_CLICK = "PROMO_LOT_CLICK";

    public static final Companion Companion = new Companion();

    /**
     * Static shortcut to Companion.create; position stays null until setPosition is called.
     */
    public static SetObjects create(String setId, long objectId) {
        return Companion.create(setId, objectId);
    }

    /**
     * Public as well as exposed through accessors, so it can be changed without going through
     * setSetId.
     */
    public String setId;
    private long objectId;
    /**
     * Boxed Long so that "no position" is null, which is different from position 0.
     */
    private Long position;

    public final String getSetId() {
        return setId;
    }

    public final void setSetId(String setId) {
        this.setId = setId;
    }

    public final long getObjectId() {
        return objectId;
    }

    public final void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public final Long getPosition() {
        return position;
    }

    public final void setPosition(Long position) {
        this.position = position;
    }

    /**
     * Hashes the same two fields that equals compares, keeping the two consistent; position is
     * left out of both.
     */
    @Override
    public int hashCode() {
        return Objects.hash(setId, objectId);
    }

    /**
     * Equality compares setId and objectId, so two items are equal when both of them match.
     * position takes no part.
     */
    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof SetObjects)) {
            return false;
        }
        SetObjects that = (SetObjects) other;
        return objectId == that.objectId && Objects.equals(setId, that.setId);
    }

    public static final class Companion {

        private Companion() { }

        public final SetObjects create(String setId, long objectId) {
            SetObjects item = new SetObjects();
            item.setSetId(setId);
            item.setObjectId(objectId);
            return item;
        }
    }

}
