/*
 * Provides a numeric stepper: an edit field between minus and plus buttons, where each tap moves
 * the value by a step that grows with its size and holding a button keeps tapping. The value lives
 * only in the field's text; count parses it and writes it back, and both typing and stepping
 * report the new value through listener. Setting money, percent or usd changes the limits, step
 * table, digit limit and the suffix drawn beside the number. Repeating stops on release, when the
 * button is detached, or as soon as a step reaches min or max.
 */
package by.dramebex.lot.create.promo

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.forEach
import androidx.fragment.app.FragmentActivity
import by.dramebex.app.R
import kotlinx.android.synthetic.main.view_lot_create_count_picker.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.max
import kotlin.math.min
import utils.addTextListener
import utils.dp
import utils.findActivity
import utils.isVisible
import utils.launch
import utils.maxNumberDecimalDigits
import utils.setCompoundDrawables

class CountPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    
    init {
        // Stops a second finger from pressing the other button while one is held.
        isMotionEventSplittingEnabled = false
        View.inflate(context, R.layout.view_lot_create_count_picker, this)
    
        btnPlus.isActivated = true
    
        listOf(btnMinus, btnPlus).forEach {
            it.setOnClickListener { onStepClick(it) }
            // Returns false so normal click and long-click handling still run; it only ends the
            // repeat on release or cancel.
            it.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP)
                    repeatJob?.cancel()
                false
            }
            // Keeps stepping while the button is held
            it.setOnLongClickListener {
                repeatJob?.cancel()
                // Runs in the host activity's scope, so findActivity must resolve to a
                // FragmentActivity. The first click fires at once, then after 500 ms one fires
                // every 50 ms.
                repeatJob = (findActivity() as FragmentActivity).launch {
                    it.performClick()
                    delay(500)
                    while (isActive && it.isAttachedToWindow) {
                        it.performClick()
                        delay(50)
                    }
                }
                // Consuming the long click keeps the release from adding one more click.
                true
            }
        }
    
        pickerEditText.addTextListener { text ->
            if (count > max) {
                // Writing max back changes the text, which runs this listener again with a valid
                // value, so the early return still ends in a listener call.
                count = max
                pickerEditText.setSelection(pickerEditText.length())
                return@addTextListener
            }
            
            if (percent) {
                // Shifts the suffix by half the text's width, or by half the hint's width when the
                // field is empty; it moves right for percent and left for usd.
                pickerEditSfx.translationX = pickerEditText.paint!!.measureText(text.ifEmpty { pickerEditText.hint.toString() }) / 2
            }
            else if (usd) {
                pickerEditSfx.translationX = -pickerEditText.paint!!.measureText(text.ifEmpty { pickerEditText.hint.toString() }) / 2
            }
            listener?.invoke(count)
        }
    }
    
    var listener: ((Int) -> Unit)? = null
    
    var min: Int = 1
    var max: Int = 9999
    
    var usd: Boolean = false
        set(value) {
            field = value
            pickerEditSfx.setText("$")
            pickerEditSfx.isVisible(value)
            pickerEditText.setCompoundDrawables(if (value) 28.dp else 16.dp)
        }
    
    var percent: Boolean = false
        set(value) {
            field = value
            pickerEditSfx.isVisible(value)
            pickerEditText.setCompoundDrawables(right = if (value) 28.dp else 16.dp)
            if (value) {
                pickerEditText.maxNumberDecimalDigits(3)
            }
        }
    
    var money: Boolean = false
        set(value) {
            field = value
            // Only setting true changes the limits; setting false leaves them as they are.
            if (value) {
                min = 0
                max = 99999999
                pickerEditText.maxNumberDecimalDigits(8)
                pickerEditText.hint = "-"
            }
        }
    
    var count: Int
        get() = pickerEditText.text.toString()
            .filter { it.isDigit() }
            .toIntOrNull() ?: if (money) min else 0
        set(value) {
            // In money mode, a value at or below min clears the field so the '-' hint shows
            // instead of a number.
            pickerEditText.setText(if (money && value <= min) null else value.toString())
            pickerEditText.setSelection(pickerEditText.length())
        }
    
    private var repeatJob: Job? = null
    
    private fun onStepClick(view: View) {
        val count = this.count
        // Minus picks its step from count - 1, so going down across a boundary uses the smaller
        // step. For example, money at 1000 goes up by 500 to 1500 but down by 100 to 900.
        val current = if (view === btnMinus) count - 1 else count
        val delta = if (percent) {
            if (current < 10) 1 else if (current < 100) 5 else 50
        } else if (money) {
            if (current < 10) 1 else if (current < 30) 5 else if (current < 100) 10 else if (current < 200) 50 else if (current < 1000) 100 else if (current < 5000) 500 else if (current < 10000) 1000 else if (current < 100000) 5000 else if (current < 500000) 10000 else 50000
        } else {
            if (current < 10) 1 else if (current < 30) 5 else if (current < 100) 10 else if (current < 200) 20 else 50
        }
        val newCount = if (view === btnPlus) count + delta else count - delta
        // Clamps to the range min to max. If that leaves the value unchanged, the button is at its
        // limit, so any repeat is cancelled.
        val finalCount = max(min, min(max, newCount))
        if (finalCount != count) {
            this.count = finalCount
            listener?.invoke(finalCount)
        }
        else repeatJob?.cancel()
    }
    
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Passes the state to the direct children so the buttons and the field are enabled or
        // disabled together.
        forEach { it.isEnabled = enabled }
    }
    
}
