package by.dramebex.ui.progress

import java.lang.ref.WeakReference

/**
 * State of the paging row of a list: onBind runs when the row is shown (load the next page), and
 * triggerReload redraws the row after loading, retryAction or itemId changed.
 */
class ReloadState(val onBind: () -> Unit) {
    /** Id of the item the next page starts after; null when there is nothing more to load. */
    var itemId: Long? = null
    var loading: Boolean = false
    var retryAction: (() -> Unit)? = null

    // Weak: the state lives in a view model, the row it is shown in dies with its screen.
    internal var holder: WeakReference<ProgressReloadHolder>? = null

    fun triggerReload() {
        holder?.get()?.render(this)
    }
}
