/*
 * Immutable record that pairs a feed item with the id of the set it belongs to and a type string.
 * All four values are fixed at construction and only read back.
 */
package by.dramebex.database.entity;

import by.dramebex.models.FeedItem;

public final class FeedItemEntity {

    /**
     * Conversion in FeedItemEntityKt always passes 0 here.
     */
    private final long id;

    private final String setId;

    private final String type;

    private final FeedItem item;

    public FeedItemEntity(long id, String setId, String type, FeedItem item) {
        this.id = id;
        this.setId = setId;
        this.type = type;
        this.item = item;
    }

    public long getId() {
        return id;
    }

    public String getSetId() {
        return setId;
    }

    public String getType() {
        return type;
    }

    public FeedItem getItem() {
        return item;
    }
}
