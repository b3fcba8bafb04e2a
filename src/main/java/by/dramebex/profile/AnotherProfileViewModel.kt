/*
 * Loads another user's profile data and exposes it as LiveData: the user record, lot counts per
 * status, active and given lots, and karma when it is enabled. setUserId starts one parent job.
 * That job runs each loader as a child coroutine inside a shared coroutineScope, so cancelling
 * loadJob stops all of them together. Each loader clears its LiveData first, then fills it from a
 * repository call, a paged loader flow, a realtime channel or a database observation.
 */
package by.dramebex.profile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import by.dramebex.Repository
import by.dramebex.WebUrls
import by.dramebex.database.AppDatabase
import by.dramebex.database.withAppDatabase
import by.dramebex.database.entity.toEntity
import by.dramebex.lot.detail.OtherLotsLoader
import by.dramebex.models.User
import by.dramebex.models.UserKarma
import by.dramebex.network.exceptionHandler
import by.dramebex.realtime.Realtime
import bz.cyleria.libs.launchInViewModel
import bz.cyleria.libs.ui.recycler.TaggedValue
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

class AnotherProfileViewModel : ViewModel() {

    /**
     * карма
     */
    val karma = MutableLiveData<UserKarma>()

    /**
     * активные лоты этого пользователя
     */
    val activeLots = MutableLiveData<List<TaggedValue>>()

    /**
     * отданные лоты этого пользователя
     */
    val givenLots = MutableLiveData<List<TaggedValue>>()

    /**
     * количество лотов разных статусов
     */
    val counts = MutableLiveData<Map<String, Int>>()

    /**
     * информция о пользователе
     */
    val user = MutableLiveData<User>()

    private var loadJob: Job? = null

    /**
     * Starts at 0, so a first call of setUserId(0) returns early and never starts loading.
     */
    private var userId: Long = 0

    fun setUserId(userId: Long) {
        // A repeated call with the same id keeps the running loaders instead of restarting them.
        if (this.userId == userId) return
        this.userId = userId
        startLoadUserLots()
    }

    /**
     * запускаем загрузку лотов пользователя
     */
    private fun startLoadUserLots() {
        // Cancelling the previous job stops the old user's loaders before they can overwrite the
        // new user's values.
        loadJob?.cancel()
        loadJob = launchInViewModel {
            try {
                // coroutineScope waits for every child. A failing child cancels its siblings and
                // rethrows here, where the error is printed and rethrown to the job.
                coroutineScope {
                    launch { startLoadUser(userId) }
                    launch { startLoadCount() }
                    launch { startLoadActiveLots() }
                    launch { startLoadGivenLots() }
                    if (WebUrls.karmaEnabled) {
                        launch { startLoadKarma() }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }

        }
    }

    /**
     * Загрузить количество лотов
     */
    private suspend fun startLoadCount() {
        counts.value = null
        // A failed request leaves counts null instead of cancelling the sibling loaders.
        val count = runCatching {
            Repository.loadLotCounts(userId)
        }.getOrNull()
        count?.let { counts.value = count }
    }

    /**
     * передаём отданные лоты
     */
    private suspend fun startLoadGivenLots() {
        if (!givenLots.value.isNullOrEmpty()) {
            givenLots.postValue(listOf())
        }
        // Captures the id so that the page lambda keeps requesting lots for this user.
        val currentUser = userId
        OtherLotsLoader(viewModelScope, "FEED_USER_GIVEN_$currentUser", 8, false) { lastId ->
            Repository.loadLotsCreated(currentUser, lastId)
        }.run {
            lots.asFlow().collect { givenLots.value = it }
        }
    }

    /**
     * кармы
     */
    private suspend fun startLoadKarma() {
        karma.value = null
        Realtime.observeUserKarma(userId).consumeAsFlow().collect { karma.value = it }
    }

    /**
     * подгружаем пользователя в базу, если его там нет, и наблюдаем за ним
     */
    private suspend fun startLoadUser(userId: Long) {
        user.value = null
        // This coroutine runs in the ViewModel scope, not as a child of loadJob, so cancelling
        // loadJob does not stop it. It fetches and stores the user only when the database has no
        // row for that id.
        launchInViewModel(exceptionHandler = exceptionHandler) {
            var dbUser = withAppDatabase { getUser(userId) }
            if (dbUser != null) return@launchInViewModel
            dbUser = Repository.loadUser(userId)
            withAppDatabase { insertUsers(dbUser.toEntity()) }
        }

        // filterNotNull skips emissions while the row is missing, so user stays null until the
        // insert above lands.
        AppDatabase.getInstance().dao().observeUser(userId).asFlow().filterNotNull().collect {
            user.value = it
        }

    }

    /**
     * активные лоты
     */
    private suspend fun startLoadActiveLots() {
        if (!activeLots.value.isNullOrEmpty()) {
            activeLots.postValue(listOf())
        }
        // Captured for the same reason as in startLoadGivenLots.
        val currentUser = userId
        OtherLotsLoader(viewModelScope, "FEED_USER_ACTIVE_$currentUser", 8) { lastId -> Repository.loadLotsCreatedByType(currentUser, lastId) }.run {
            lots.asFlow().collect { activeLots.value = it }
        }
    }

}
