/*
 * Runs a lot search and shows the results from the local database. Each new query resets the paged
 * loader. Every page is fetched from the network and written to the database as rows grouped under
 * the key "SEARCH". The items LiveData watches those rows and puts the most recent categories in
 * front of the lots. A separate handler reads "$ ...;" strings to open lots or users, or to show a
 * help dialog of setting resets.
 */
package by.dramebex.feed.search

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import bz.cyleria.libs.launchInViewModel
import bz.cyleria.libs.ui.recycler.TaggedValue
import by.dramebex.activity.startWithNavigationPoint
import by.dramebex.database.AppDatabase
import by.dramebex.database.entity.SetObjects
import by.dramebex.database.entity.toEntity
import by.dramebex.database.withAppDatabase
import by.dramebex.getSettings
import by.dramebex.intro.IntroFeedbackFragment
import by.dramebex.location.LocationModeFragment
import by.dramebex.lot.detail.LotDetailActivity
import by.dramebex.models.FeedCategory
import by.dramebex.network.Services
import by.dramebex.network.await
import by.dramebex.profile.AnotherProfileActivity
import by.dramebex.ui.progress.LoadingLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

class FeedSearchViewModel : ViewModel() {

    /**
     * Each database emission rebuilds the whole list: categories first (tag 7, keyed by negated
     * id), then lots (tag 1). Categories are read at emission time, so changing feedCategories
     * alone does not emit a new list.
     */
    val items = liveData {
        AppDatabase.getInstance().dao().observeLotEntities("SEARCH").asFlow().collect { entities ->
            emit(
                ArrayList<TaggedValue>().apply {
                    feedCategories?.run {
                        this@apply.addAll(map { TaggedValue(7, it, it.id * -1) })
                    }
                    this@apply.addAll(entities.map{ TaggedValue(1, it.lot, it.id) })
                }
            )
        }
    }

    /**
     * Stays null until the first page response arrives, and each later page replaces it.
     */
    var feedCategories: Array<FeedCategory>? = null

    private var currentQuery: String = ""
    private var queryLiveData: MutableLiveData<String>? = null

    private inner class SearchLoadingLiveData : LoadingLiveData(this@FeedSearchViewModel.viewModelScope) {

        /**
         * Page 0 deletes the old "SEARCH" rows in the same database block before inserting, so a
         * new query replaces the old results while later pages append. Example: a first page of 0
         * items sets isShowEmpty, and any page of 12 items sets isShowContent because 12 is under
         * 20.
         */
        override suspend fun loadData(page: Long): LoadingState {
            val response = Services.INSTANCE.mainService.searchLots(page, currentQuery).await()
            feedCategories = response.categories
            val items = response.items

            withAppDatabase(true) {
                if (page == 0L) {
                    deleteSetObjects("SEARCH")
                }
                putUsers(items.map { it.user.toEntity() }.toSet())
                putLots(items.map { it.toEntity() })
                putSetObjects(items.map { SetObjects.create("SEARCH", it.id) })
            }

            return LoadingState(
                isShowEmpty = page == 0L && items.size == 0,
                isShowContent = items.size < 20
            )
        }
    }

    val loading: LoadingLiveData = SearchLoadingLiveData()

    /**
     * Builds the LiveData and its collector only on the first call, so one collector serves every
     * later call. Typing "ca" then "cat" within 500 ms yields only "cat", and text equal to the
     * current query is dropped.
     */
    fun updateQuery(newText: String) {
        (queryLiveData ?: MutableLiveData<String>().also {
            queryLiveData = it
            it.asFlow()
                .debounce(500L)
                .distinctUntilChanged()
                .filter { it != currentQuery }
                .onCreate()
        }).value = newText.trim()
    }

    private fun Flow<String>.onCreate() =
        launchInViewModel(Dispatchers.Main) {
            collect {
                // loadData reads currentQuery, so it is assigned before the loader is reset.
                currentQuery = it
                loading.reset()
            }
        }


    override fun onCleared() {
        super.onCleared()
        // viewModelScope is already cancelled by the time onCleared runs, so the cleanup is
        // launched in GlobalScope.
        GlobalScope.launch {
            withAppDatabase {
                deleteSetObjects("SEARCH")
            }
        }
    }

    fun handleCommand(activity: Activity, command: String) {
        // Input must look like "$ lot 123;", which is trimmed to "lot 123". The checks below use
        // substring containment in the order help, lot, user, so the first match wins.
        if (!command.startsWith("$") || !command.endsWith(";")) return
        val commandText = command.substringAfter("$").substringBefore(";").trim()
        //include help command
        if("help" in commandText) {
            val commands = mapOf<String, (()->Unit)?>(
                "$ lot 123; -> show details by lot id" to null,
                "$ user 123; -> show user by id" to null,
                "Show Onboardind" to { activity.startActivity(IntroFeedbackFragment.createIntent(activity)) },
                "Show LocationMode" to { LocationModeFragment.launch(activity) },
                "Reset hints shown" to {
                    getSettings().hintsShown = false
                    getSettings().hintsLastShown = 0L
                    getSettings().hintsVisible = false
                },
                "Reset first bet dialog shown" to { getSettings().firstBetDialogShown = false },
                "Reset firstShare dialog shown" to { getSettings().shareHintShown = false }
            )
            AlertDialog.Builder(activity)
                .setTitle("Commands Help")
                .setItems(commands.keys.toTypedArray()) { _, which ->
                    commands.values.elementAt(which)?.invoke()
                }.show()
            return
        }
        if("lot" in commandText) {
            // Strips every "lot" from the text; anything that is not a number after trimming ends
            // the command silently.
            val id = commandText.replace("lot", "").trim().toLongOrNull()?:return
            activity.startWithNavigationPoint(
                LotDetailActivity.Starter.createIntent(
                    activity,
                    id
                )
            )
            return
        }
        if("user" in commandText) {
            val id = commandText.replace("user", "").trim().toLongOrNull()?:return
            activity.startWithNavigationPoint(
                AnotherProfileActivity.createIntent(
                    activity,
                    id
                )
            )
            return
        }
    }

}
