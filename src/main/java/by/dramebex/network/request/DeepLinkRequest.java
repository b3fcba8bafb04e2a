/*
 * Holds a link, a message and an image string. Link and message must be non-null. The image is
 * stored unchecked and may be null, so callers of getImage must allow for that.
 */
package by.dramebex.network.request;

import java.util.Objects;

public final class DeepLinkRequest {

    private final String link;
    private final String message;
    private final String image;

    public DeepLinkRequest(String link, String message, String image) {
        Objects.requireNonNull(link, "link");
        Objects.requireNonNull(message, "message");
        this.link = link;
        this.message = message;
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }
}
