/*
 * Holds a screen's loading state and runs the subclass's suspend loadData in a coroutine, then
 * publishes its result as the new state. reset, load and loadIfIdle post a loading state and start
 * a job. startJob cancels any earlier job first, so only the latest load publishes its result, and
 * a thrown exception becomes a failed state carrying its message. setLoading switches directly
 * between the content state and the blank state.
 */
package by.dramebex.ui.progress

import androidx.lifecycle.LiveData
import by.dramebex.analytics.getErrorMessage
import bz.cyleria.libs.runOnMainThread
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

abstract class LoadingLiveData protected constructor(
        private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main))
        : LiveData<LoadingLiveData.LoadingState>(LoadingLiveData.LoadingState()) {

    /**
     * The most recently launched load; it is cancelled before each new one starts.
     */
    private var job: Job? = null

    fun cancelJob() {
        job?.cancel()
    }

    //Показывает загрузку и сразу перезагружает данные
    fun reset() {
        runOnMainThread {
            // This is the only path that sets isReloading. The load starts with no delay.
            postValue(LoadingState(isLoading = true, isReloading = true))
            startJob(0)
        }
    }

    fun setLoading(loading: Boolean) {
        // Skips calls that would not change isShowContent; value is never null because the
        // constructor supplies an initial LoadingState.
        if (this.value!!.isShowContent == loading) return
        // Showing content cancels any running load, so a late result cannot overwrite the content
        // state.
        if (loading) {
            cancelJob()
            runOnMainThread {
                postValue(LoadingState(isShowContent = true))
            }
        } else {
            runOnMainThread {
                postValue(LoadingState())
            }
        }
    }

    //Загружает если состояние: нет данных, нет загрузки, нет ошибки
    fun loadIfIdle(delay: Long) {
        val s = this.value!!
        // After a failure, isFailed blocks this path until reset or load is called again.
        if (!s.isShowContent && !s.isLoading && !s.isFailed) {
            load(delay)
        }
    }

    //Вывод загрузки для показа
    fun load(delay: Long) {
        // There is no cancel here, because startJob cancels the previous job itself.
        postValue(LoadingState(isLoading = true, isRefreshing = true))
        startJob(delay)
    }

    private fun startJob(delay: Long) {
        cancelJob() //Отмена текущей загрузки
        job = coroutineScope.launch {
            val result = try {
                loadData(delay)
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled load is not turned into a failed state.
                throw e //Отменено преждевременно
            } catch (e: Exception) {
                LoadingState(message = e.getErrorMessage(), isFailed = true)
            }
            //Ставим результат
            updateState(result)
        }
    }

    /**
     * Subclasses may override this to change the state, or replace it, before it is set; value is
     * assigned directly, so it runs on the scope's dispatcher, Main by default.
     */
    protected open fun updateState(state: LoadingState) {
        value = state
    }

    /**
     * Gets the delay passed to load, or 0 from reset, and returns the state to publish; any other
     * exception it throws becomes a failed state.
     */
    abstract suspend fun loadData(delay: Long): LoadingState

    class LoadingState(
            val isLoading: Boolean = false,
            val isRefreshing: Boolean = false,
            val isReloading: Boolean = false,
            var message: String? = null, //ошибка или успех загрузки
            val isFailed: Boolean = false,
            val isShowEmpty: Boolean = false,
            val isShowContent: Boolean = false
    )
}
