/*
 * A clickable frame inflates the messages button layout and opens MessagesFragment on a single
 * click. Once observe is called, it keeps its badge in step with MessagesBadgeState, where
 * visibility follows isShown and the text follows count.
 */
package by.dramebex.notifications.messages

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import badges.MessagesBadgeState
import by.dramebex.app.R
import clicks.setOnSingleClickListener
import common.ViewIds
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import utils.setVisible

class MessagesActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.view_messages_button, this)

        setOnSingleClickListener {
            MessagesFragment.start(context)
        }
    }

    fun observe(lifecycleOwner: LifecycleOwner) {
        // combine emits only after both LiveData flows have produced a value, and then on every
        // change of either one.
        val messages = MessagesBadgeState.isShown.asFlow()
            .combine(MessagesBadgeState.count.asFlow()) { active, pending -> active to pending }
        val badge = findViewById<TextView>(ViewIds.badgeMessage)

        // Collection lives in the owner's lifecycleScope, so it ends when that owner is destroyed.
        // Each call to observe starts another collector.
        lifecycleOwner.lifecycleScope.launch {
            messages.collect { (active, pending) ->
                badge.setVisible(active)

                // A count of zero or less clears the text instead of showing it. For example, 3
                // shows "3" and 0 shows nothing.
                val unseenCount = pending.takeIf { it > 0 }

                badge.text = unseenCount?.toString()
            }
        }
    }
}
