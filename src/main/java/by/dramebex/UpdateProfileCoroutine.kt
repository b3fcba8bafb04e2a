/*
 * Starts profile-related refresh jobs on the given scope: an invite-link fix when needed, a
 * categories reload, a profile fetch and a messaging topic update. invoke only launches them and
 * returns without waiting for them. Each job runs on its own and prints and swallows its own
 * exceptions. The jobs share state through getSettings(). FixInviteLinkCoroutine reads the stored
 * user profile that ProfileUpdateCoroutine writes, but the launches set no order between them.
 */
package by.dramebex

import android.util.Log
import by.dramebex.analytics.Analytics
import by.dramebex.database.AppDao
import by.dramebex.database.entity.toEntity
import by.dramebex.database.withAppDatabase
import by.dramebex.models.UserProfile
import by.dramebex.network.Services
import by.dramebex.network.await
import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UpdateProfileCoroutine(private val scope: CoroutineScope) {
    suspend operator fun invoke() {
        val inviteLink = getSettings().inviteLink
        // A missing link, or one that still carries a referrer= parameter, triggers regeneration.
        if (inviteLink == null || inviteLink.contains("referrer=")) {
            // invite referrer not yet fixed
            scope.launch {
                FixInviteLinkCoroutine().run()
            }
        }
        scope.launch {
            ProfileSyncCoroutine().run()
        }
        scope.launch {
            ProfileUpdateCoroutine(scope).run()
        }
        scope.launch {
            TopicSubscriptionCoroutine().run()
        }
    }

    class TopicSubscriptionCoroutine {
        suspend fun run() {
            try {
                val newGroup = Repository.getGroupName(getSettings().userId)
                val oldGroup = getSettings().groupTopic
                // Only a changed group touches subscriptions. The new topic is subscribed before
                // the old one is dropped, and a null or blank old value, as on a first run, skips
                // the unsubscribe.
                if (oldGroup != newGroup) {
                    getSettings().groupTopic = newGroup
                    Log.i("rom", "subscribeToTopic: $newGroup")
                    FirebaseMessaging.getInstance()
                            .subscribeToTopic(newGroup)
                    if (!oldGroup.isNullOrBlank())
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(oldGroup)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    class ProfileUpdateCoroutine(private val scope: CoroutineScope) {
        class SaveUserEntityCoroutine(private val profile: UserProfile) {
            suspend operator fun invoke(dao: AppDao) {
                dao.insertUsers(profile.toEntity())
            }
        }

        suspend fun run() {
            try {
                val profile = Services.INSTANCE.mainService.getProfile().await()
                getSettings().userProfile = profile
                Analytics.setIntProperty("reviews_received_count", profile.reviewsCount)
                // The parity of the user id picks the A/B cohort: id 42 gives b, and id 7 gives a.
                val cohort = if (getSettings().userId % 2 == 0L) "b" else "a"
                Analytics.setUserProperties(arrayOf("ab_cohort" to cohort), true)
                withAppDatabase {
                    // The block's receiver is the DAO, which is passed on so the nested class can
                    // insert the user row.
                    SaveUserEntityCoroutine(profile)(this)
                }
                Crashlytics.setUserIdentifier("user_${getSettings().userId}")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    class ProfileSyncCoroutine {
        suspend fun run() {
            try {
                Repository.loadCategories()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    class FixInviteLinkCoroutine {
        suspend fun run() {
            try {
                // With no stored profile, the !! throws, the catch below prints it and the link
                // stays unchanged; a null referral code becomes unknown.
                getSettings().inviteLink = Repository.createInviteLink(
                        getSettings().userProfile!!.referralCode ?: "unknown"
                )
                Analytics.logEvent("Fixed Invite Link")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
