package by.dramebex.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import by.dramebex.analytics.getAttrColor
import by.dramebex.app.R
import bz.cyleria.libs.toDpF

/**
 * One dot per page of a ViewPager, the current page's dot in the accent colour.
 */
class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val dotSize = 8.toDpF()
    private val spacing = 8.toDpF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val selectedColor = context.getAttrColor(R.attr.colorAccent)
    private val color = ContextCompat.getColor(context, R.color.image_placeholder)
    private var count = 0
    private var selected = 0

    fun setViewPager(pager: ViewPager) {
        count = pager.adapter?.count ?: 0
        selected = pager.currentItem
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selected = position
                invalidate()
            }
        })
        requestLayout()
        invalidate()
    }

    private val dotsWidth get() = count * dotSize + maxOf(count - 1, 0) * spacing

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(dotsWidth.toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(dotSize.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        var x = (width - dotsWidth + dotSize) / 2
        val y = height / 2f
        for (i in 0 until count) {
            paint.color = if (i == selected) selectedColor else color
            canvas.drawCircle(x, y, dotSize / 2, paint)
            x += dotSize + spacing
        }
    }
}
