/*
 * Immutable snapshot of a user id with two subscription counts, whose identity rests on the id
 * alone.
 */
package by.dramebex.database.entity;

import java.util.Objects;

public final class UserInfoEntity {

    private final long id;

    private final int subscribedCount;

    private final int subscribersCount;

    public UserInfoEntity(long id, int subscribedCount, int subscribersCount) {
        this.id = id;
        this.subscribedCount = subscribedCount;
        this.subscribersCount = subscribersCount;
    }

    public long getId() {
        return id;
    }

    public int getSubscribedCount() {
        return subscribedCount;
    }

    public int getSubscribersCount() {
        return subscribersCount;
    }

    @Override
    public boolean equals(Object obj) {
        // Counts are ignored, so two snapshots of the same user with different counts compare
        // equal.
        return obj instanceof UserInfoEntity && ((UserInfoEntity) obj).getId() == id;
    }

    @Override
    public int hashCode() {
        // Hashes only the boxed id, which keeps equal objects hashing alike.
        return Objects.hashCode(id);
    }
}
