/*
 * Holds an id and a code string. A null code fails construction with NullPointerException, while
 * the id is stored unchecked.
 */
package by.dramebex.network.request;

import java.util.Objects;

public final class SaveInviteRequest {

    private final long id;
    private final String code;

    public SaveInviteRequest(long id, String code) {
        Objects.requireNonNull(code, "code");
        this.id = id;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public long getId() {
        return id;
    }
}
