/*
 * Converts the given user profile to its database entity and inserts it through the supplied DAO.
 */
package by.dramebex

import by.dramebex.database.AppDao
import by.dramebex.database.entity.toEntity
import by.dramebex.models.UserProfile

class ProfileSaveCoroutine(private val profile: UserProfile) {
    suspend fun invokeSuspend(database: AppDao) {
        database.insertUsers(profile.toEntity())
    }
}
