/*
 * Ties a list of Story objects to a user id plus an optional image and title, with all fields
 * fixed at construction.
 */
package by.dramebex.models;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class UserStories {

    private final long userId;
    private final String image;
    private final String title;
    private final List<Story> stories;

    public UserStories(long userId, String image, String title, List<Story> stories) {
        // stories throws when null but may be empty; image and title may be null, and the list is
        // kept by reference.
        Intrinsics.checkNotNullParameter(stories, "stories");
        this.userId = userId;
        this.image = image;
        this.title = title;
        this.stories = stories;
    }

    public final String getImage() {
        return image;
    }

    public final List<Story> getStories() {
        return stories;
    }

    public final String getTitle() {
        return title;
    }

    public final long getUserId() {
        return userId;
    }
}
