/*
 * Wraps a User in a UserEntity keyed by the user's own id.
 */
package by.dramebex.database.entity;

import by.dramebex.models.User;

public final class UserEntityKt {
    public static final UserEntity toEntity(User user) {
        return new UserEntity(user.getId(), user);
    }
}
