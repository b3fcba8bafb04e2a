package by.dramebex.lot.detail

import android.view.View

// Runs the no-argument callback stored in the clicked view's tag, if there is one
internal object TagActionClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        // A tag that is not a no-argument function gives null, so nothing runs.
        val callback : (()->Unit)? = view.tag as? (() -> Unit)
        callback?.invoke()
    }
}
