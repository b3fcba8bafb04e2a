/*
 * Turns the notifications stored in the local database for one set id into a date-grouped list for
 * a recycler. NotificationsLoadingLiveData fetches pages from the network and writes them to the
 * database. The observed query then re-emits, and the grouping job republishes
 * groupedNotifications.
 */
package by.dramebex.notifications

import android.os.Bundle
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import by.dramebex.analytics.DateFormatter
import by.dramebex.database.AppDatabase
import by.dramebex.database.entity.SetObjects
import by.dramebex.database.entity.toEntity
import by.dramebex.database.withAppDatabase
import by.dramebex.feed.update.getSetId
import by.dramebex.models.Notification
import by.dramebex.network.Services
import by.dramebex.network.await
import by.dramebex.realtime.Realtime
import by.dramebex.ui.progress.LoadingLiveData
import bz.cyleria.libs.launchInViewModel
import bz.cyleria.libs.ui.recycler.TaggedValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

class NotificationsViewModel(args: Bundle) : ViewModel() {

    private val feedId = args.getSetId()!!
    val groupedNotifications = MediatorLiveData<List<TaggedValue>>()

    init {
        // Only the newest database emission may publish, so each new emission cancels the grouping
        // job still running for the previous one.
        var prevJob: Job? = null
        groupedNotifications.addSource(
            AppDatabase.getInstance().dao().observeNotifications(feedId)
        ) { entities ->
            entities ?: return@addSource

            prevJob?.cancel()
            prevJob = launchInViewModel {
                val sorted = entities.map { it.notification }
                // groupBy keeps keys in order of first appearance, so headers follow the query
                // order, and equal dates that are not adjacent merge under the first header.
                val grouped = sorted.groupBy {
                    DateFormatter.formatDate(it.createdAt * 1000L)
                }

                // Date headers (type 1) followed by their notifications (type 2)
                val items = mutableListOf<TaggedValue>()
                grouped.keys.forEach { key ->
                    items.add(TaggedValue(1, key, -key.hashCode().toUInt().toLong()))
                    grouped.getValue(key).forEach {
                        items.add(TaggedValue(2, it, it.id.toLong()))
                    }
                }

                // Skips publishing when a newer emission cancelled this job.
                if (isActive) {
                    groupedNotifications.value = items
                }
            }
        }
    }

    val loadingData: LoadingLiveData = NotificationsLoadingLiveData(feedId, viewModelScope)
}

private class NotificationsLoadingLiveData(
    val setId: String,
    coroutineScope: CoroutineScope
) : LoadingLiveData(coroutineScope) {

    /**
     * An offset of 0 is a refresh, which replaces this set's membership rows; a later offset
     * appends to them.
     */
    override suspend fun loadData(offset: Long): LoadingState {
        val notifications: Array<Notification> = when(setId) {
            "NOTIFICATIONS_ALL" -> Services.INSTANCE.mainService.getNotifications(offset).await()
            "NOTIFICATIONS_KARMA" -> Services.INSTANCE.mainService.getKarmaNotifications(offset).await()
            else -> throw IllegalStateException("Unhandled setId: $setId")
        }

        withAppDatabase(true) {
            if (offset == 0L) {
                deleteSetObjects(setId)
            }

            putSetObjects(notifications.map {
                SetObjects.create(setId, it.id)
            })

            replaceNotification(*notifications.map {
                it.toEntity()
            }.toTypedArray())
        }

        // The new-notification flag is cleared only on the first page of the all-notifications
        // set.
        if (offset == 0L && setId == "NOTIFICATIONS_ALL") {
            Realtime.clearNewNotification()
        }

        val showingEmpty = notifications.isEmpty() && offset == 0L
        // A page shorter than 20 gives true: 12 items gives true, and exactly 20 gives false.
        val showingContent = notifications.size < 20

        return LoadingState(isShowEmpty = showingEmpty, isShowContent = showingContent)
    }
}
