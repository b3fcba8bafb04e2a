/*
 * A horizontal stepper that inflates minus and plus buttons around an edit text and keeps its
 * value only as that text. A click on either button runs onStepClick, which steps the count,
 * clamps it to MIN..MAX, writes it back and passes both the clamped and the raw value to listiner.
 * A long click starts a coroutine in the host activity that repeats the step every 200 ms. It
 * stops when the finger lifts, the gesture is cancelled or clamping changes the value. Child views
 * are looked up once and then cached by id.
 */
package by.dramebex.ui

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentActivity
import by.dramebex.app.R
import by.dramebex.ViewIds
import bz.cyleria.libs.activity
import bz.cyleria.libs.launchInActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min

class CountPickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val views: MutableMap<Int, View> = mutableMapOf()

    private var pickerJob: Job? = null
    var listiner: ((Int, Int) -> Unit)? = null

    /**
     * The backing field starts at 99999 without running the setter. Only values above 99999 change
     * the input filter, to a length of their digit count: 123456 gives log10 ≈ 5.09, so 5 + 1 = 6
     * digits.
     */
    var MAX = 99999
        set(value) {
            field = value
            if (value > 99999) {
                val digits = log10(1f * value).toInt() + 1
                findView<AppCompatEditText>(ViewIds.pickerEditText).filters = arrayOf(InputFilter.LengthFilter(digits))
            }
        }

    var MIN = 0
        set(value) {
            field = value
        }

    /**
     * Empty or non-numeric text reads as 0. The setter does not clamp, and it moves the cursor to
     * the end of the new text.
     */
    var count: Int
        get() = findView<AppCompatEditText>(ViewIds.pickerEditText).text.toString().toIntOrNull() ?: 0
        set(value) {
            findView<AppCompatEditText>(ViewIds.pickerEditText).apply {
                setText(value.toString())
                setSelection(length())
            }
        }

    init {
        orientation = HORIZONTAL
        // Without splitting, a multi-finger touch is not spread across both buttons.
        isMotionEventSplittingEnabled = false

        inflate(context, R.layout.view_count_picker, this)

        findView<AppCompatButton>(ViewIds.pickerPlus).isActivated = true
        arrayOf(
            findView<AppCompatButton>(ViewIds.pickerMinus),
            findView<AppCompatButton>(ViewIds.pickerPlus)
        ).forEach { button ->
            button.setOnClickListener { onStepClick(it) }
            // Returning false lets the normal click and long-click handling run. This listener
            // only cancels the repeat job when the finger lifts or the gesture is cancelled.
            button.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                    pickerJob?.cancel()
                }
                false
            }
            button.setOnLongClickListener {
                // repeats the step while the button is held down
                pickerJob = (activity as FragmentActivity).launchInActivity {
                    while (isActive) {
                        onStepClick(it)
                        delay(200)
                    }
                }
                true
            }
        }
    }

    /**
     * Plus adds 10. Minus subtracts 10 unless that would drop below MIN, and then it subtracts 1.
     * With MIN 0: 25 → 15, 7 → 6, and 0 → -1, which clamps back to 0.
     */
    private fun onStepClick(view: View) {
        val oldCount = count
        val newCount = when (view) {
            findView<AppCompatButton>(ViewIds.pickerPlus) -> oldCount + 10
            else -> (oldCount - 10).takeIf { it >= MIN } ?: (oldCount - 1)
        }
        val clampedCount = max(MIN, min(MAX, newCount))

        count = clampedCount

        // Reaching a bound stops the repeat. For example, 99995 + 10 = 100005 clamps to 99999 when
        // MAX is 99999.
        if (clampedCount != newCount) {
            pickerJob?.cancel()
        }

        // Callers can compare the two arguments to tell that a limit was hit.
        listiner?.invoke(clampedCount, newCount)
    }

    /**
     * Found views are cached by id. A failed lookup is not cached, so it is tried again on the
     * next call.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findView(id: Int): T {
        var view = views[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                views[id] = view
            }
        }
        return view as T
    }
}
