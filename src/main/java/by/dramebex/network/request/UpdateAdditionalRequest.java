/*
 * Holds an id and additional description text. A null description fails construction, and the
 * error names additionalDescription rather than the parameter.
 */
package by.dramebex.network.request;

import java.util.Objects;

public final class UpdateAdditionalRequest {

    private final long id;
    private final String additionalDescription;

    public UpdateAdditionalRequest(long id, String additional) {
        Objects.requireNonNull(additional, "additionalDescription");
        this.id = id;
        this.additionalDescription = additional;
    }

    public String getAdditionalDescription() {
        return additionalDescription;
    }

    public long getId() {
        return id;
    }
}
