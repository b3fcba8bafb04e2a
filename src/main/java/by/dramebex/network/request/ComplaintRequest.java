/*
 * Holds a complaint: a target kind, the id of the item complained about and a complaint type. The
 * constructor accepts any non-null target and type string, so it does not enforce the constants
 * below.
 */
package by.dramebex.network.request;

import java.util.Objects;

public final class ComplaintRequest {

    /**
     * This is the only target value defined here, and it belongs in the target argument.
     */
    public static final String TARGET_LOT = "lot";

    /**
     * These are predefined values for the type argument. Callers must choose one themselves,
     * because nothing checks the value against this list.
     */
    public static final String TYPE_FORBIDDEN = "forbidden";
    public static final String TYPE_REPEAT = "repeat";
    public static final String TYPE_DUPLICATE = "duplicate";
    public static final String TYPE_WRONG = "wrong";
    public static final String TYPE_OTHER = "other";

    public static final Companion Companion = new Companion();

    private final String target;
    private final long id;
    private final String type;

    public long getId() {
        return id;
    }

    public String getTarget() {
        return target;
    }

    public String getType() {
        return type;
    }

    public ComplaintRequest(String target, long id, String type) {
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(type, "type");
        this.target = target;
        this.id = id;
        this.type = type;
    }

    public static final class Companion {
        private Companion() {}
    }
}
