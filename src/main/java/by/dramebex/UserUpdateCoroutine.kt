/*
 * Loads a user by id and stores it in the database; failures are printed, not thrown.
 */
package by.dramebex

import by.dramebex.database.entity.toEntity
import by.dramebex.database.withAppDatabase

suspend fun updateUser(userId: Long) {
    try {
        val user = Repository.loadUser(userId)
        withAppDatabase {
            insertUsers(
                user.toEntity()
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
