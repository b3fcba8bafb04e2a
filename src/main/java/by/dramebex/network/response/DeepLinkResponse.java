/*
 * Holds a single url string, which must be non-null at construction.
 */
package by.dramebex.network.response;

import java.util.Objects;

public final class DeepLinkResponse {

    private final String url;

    public String getUrl() {
        return url;
    }

    public DeepLinkResponse(String url) {
        Objects.requireNonNull(url, "url");
        this.url = url;
    }
}
