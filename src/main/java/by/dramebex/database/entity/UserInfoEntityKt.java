/*
 * Builds a user info entity from a User, using 0 for either subscription count that is null.
 */
package by.dramebex.database.entity;

import by.dramebex.models.User;

import java.util.Optional;

public final class UserInfoEntityKt {

    public static final UserInfoEntity toInfoEntity(User it) {
        return new UserInfoEntity(
                it.getId(),
                Optional.ofNullable(it.getSubscribedCount()).orElse(0),
                Optional.ofNullable(it.getSubscribersCount()).orElse(0)
        );
    }
}
