/*
 * Holds a User with its id. Equality and hash depend on the id alone, so two entities with the
 * same id but different user data count as equal.
 */
package by.dramebex.database.entity;

import by.dramebex.models.User;

import java.util.Objects;

/**
 * Entity representing a User
 */
public final class UserEntity {
    private final long id;
    private final User user;

    public UserEntity(long id, User user) {
        this.id = id;
        this.user = user;
    }

    public final long getId() {
        return id;
    }

    public final User getUser() {
        return user;
    }

    @Override
    public int hashCode() {
        // Boxing and Objects.hashCode give Long.hashCode, i.e. (int)(id ^ (id >>> 32)); id 7
        // hashes to 7.
        return Objects.hashCode(Long.valueOf(id));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UserEntity && ((UserEntity) other).id == id;
    }
}
