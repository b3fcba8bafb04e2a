@file:JvmName("FragmentCoroutinesKt")

package bz.cyleria.libs

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

// Callers pass a CoroutineExceptionHandler either as the context or by the name exceptionHandler;
// both end up in the context of the launch.

/**
 * Запуск корутина в жизненном цикле вью Fragment'а
 */
fun Fragment.launchInFragment(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    exceptionHandler: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
): Job = viewLifecycleOwner.lifecycleScope.launch(context + exceptionHandler, start, block)

/*
* Запуск корутина в жизненном цикле активити
*/
fun FragmentActivity.launchInActivity(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    exceptionHandler: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
): Job = lifecycleScope.launch(context + exceptionHandler, start, block)

/*
* Запуск корутина в жизненном цикле viewModel
*/
// The default runs on the main thread: the blocks set LiveData values directly.
fun ViewModel.launchInViewModel(
    context: CoroutineContext = Dispatchers.Main,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    exceptionHandler: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
): Job = viewModelScope.launch(context + exceptionHandler, start, block)

val Fragment.viewLifecycleScope: LifecycleCoroutineScope
    get() = viewLifecycleOwner.lifecycleScope

@JvmName("viewLifecycleScopeOf")
fun Fragment.getViewLifecycleScope(): LifecycleCoroutineScope = viewLifecycleScope
