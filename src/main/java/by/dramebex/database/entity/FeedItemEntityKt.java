/*
 * Converts a feed item into an entity for the given set, replacing an embedded Lot with a
 * data-less copy that keeps only the lot id.
 */
package by.dramebex.database.entity;

import by.dramebex.models.FeedItem;
import by.dramebex.models.Lot;

public final class FeedItemEntityKt {

    public static final FeedItemEntity toEntity(FeedItem it, String setId) {
        FeedItem item = it;
        // lots are stored by id only
        if (item.getData() instanceof Lot) {
            item = new FeedItem(item.getType(), null);
            item.setLotId(((Lot) it.getData()).getId());
        }
        // The type is read from the original item, which the copy shares.
        return new FeedItemEntity(0, setId, it.getType(), item);
    }

}
