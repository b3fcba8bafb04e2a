/*
 * Holds a lot id and a type string. The TYPE_ constants supply predefined type values, but the
 * constructor rejects only null, so any other string is kept too.
 */
package by.dramebex.network.request;

import java.util.Objects;

public final class RequireAdditionalRequest {

    /**
     * These are the predefined values for the type argument.
     */
    public static final String TYPE_FAKE = "fake";
    public static final String TYPE_TIME = "time";
    public static final String TYPE_STATE = "state";
    public static final String TYPE_SIZE = "size";

    public static final Companion Companion = new Companion();

    private final long lotId;
    private final String type;

    public long getLotId() {
        return lotId;
    }

    public String getType() {
        return type;
    }

    public RequireAdditionalRequest(long lotId, String type) {
        Objects.requireNonNull(type, "type");
        this.lotId = lotId;
        this.type = type;
    }

    public static final class Companion {
        private Companion() {}
    }
}
