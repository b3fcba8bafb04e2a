/*
 * Holds a search result made of a category array and a lot array. Both must be non-null, though
 * empty arrays are allowed. The arrays are kept and returned by reference, so changing elements
 * through a getter alters this object.
 */
package by.dramebex.network.response;

import by.dramebex.models.FeedCategory;
import by.dramebex.models.Lot;

import java.util.Objects;

public final class SearchResponse {

    private final FeedCategory[] categories;
    private final Lot[] items;

    public FeedCategory[] getCategories() {
        return categories;
    }

    public Lot[] getItems() {
        return items;
    }

    public SearchResponse(FeedCategory[] categories, Lot[] lots) {
        Objects.requireNonNull(categories, "categories");
        // The error message names the field items, not the parameter lots.
        Objects.requireNonNull(lots, "items");
        this.categories = categories;
        this.items = lots;
    }
}
