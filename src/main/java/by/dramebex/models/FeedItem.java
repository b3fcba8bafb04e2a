/*
 * Pairs a required type string with an untyped data payload; lotId is the only field that can
 * change, and it changes only through setLotId.
 */
package by.dramebex.models;

import kotlin.jvm.internal.Intrinsics;

public final class FeedItem {

    private final String type;
    private final Object data;
    /**
     * The constructor does not set this field, so getLotId returns null until setLotId is called.
     */
    private Long lotId;

    public FeedItem(String type, Object data) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
        this.data = data;
    }

    public final Object getData() {
        return data;
    }

    public final Long getLotId() {
        return lotId;
    }

    public final String getType() {
        return type;
    }

    public final void setLotId(Long lotId) {
        this.lotId = lotId;
    }
}
