/*
 * Draws a translucent filled circle centered in the view, whose pixel radius stands for a given
 * distance in kilometers at the map's current zoom. updateCircle skips the work when the zoom and
 * the distance are unchanged. Otherwise it projects the view's left and right edges, at its
 * vertical middle, onto the map to learn how many meters the view's width spans, and scales the
 * radius from that. If the view has no width yet, the update is retried after the next frame. A
 * pending retry is cancelled by a newer call or on detach.
 */
package by.dramebex.location

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.location.Location
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.google.android.gms.maps.GoogleMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.launch

class CircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val circlePaint = Paint()
    private var radius = 0f
    private val screenPoint = Point()
    /**
     * Reused output buffer for Location.distanceBetween.
     */
    private val result = FloatArray(1)
    private val locationOnScreen = IntArray(2)
    /**
     * Zoom and distance of the last computed update; a call repeating both does nothing.
     */
    private var lastZoom: Float = 0f
    private var radiusMeters = 0
    private var updateJob: Job? = null

    init {
        circlePaint.color = 0x1C000000
        circlePaint.style = Paint.Style.FILL

        // Gives the layout preview a visible circle.
        if (isInEditMode) {
            radius = 50f
        }
    }

    private fun setRadius(h: Float) {
        // Invalidates only on an actual change, which avoids needless redraws.
        if (radius != h) {
            radius = h
            invalidate()
        }
    }

    fun getRadius(): Float {
        return radius
    }

    fun updateCircle(googleMap: GoogleMap, distanceKm: Int) {
        updateJob?.cancel()
        val cameraPosition = googleMap.cameraPosition
        cameraPosition?.let {
            val newZoom = cameraPosition.zoom
            // For example, 5 km becomes 5000 m.
            val newRadiusMeters = distanceKm * 1000
            if (newZoom == lastZoom && newRadiusMeters == radiusMeters) {
                return@let
            }

            if (width == 0) {
                // Not laid out yet: retry on the next frame
                Log.w("rom", "width == 0 $this")
                updateJob = GlobalScope.launch(Dispatchers.Main) {
                    awaitFrame()
                    updateCircle(googleMap, distanceKm)
                }
                return
            }
            // The cache is stored only after the width check, so a deferred retry is not skipped
            // as unchanged.
            lastZoom = newZoom
            radiusMeters = newRadiusMeters
            googleMap.projection?.apply {
                // Measure how many meters the view's width spans at the current zoom
                getLocationOnScreen(locationOnScreen)
                screenPoint.set(locationOnScreen[0], locationOnScreen[1] + height / 2)
                val startPoint = fromScreenLocation(screenPoint)
                screenPoint.set(
                    locationOnScreen[0] + width,
                    locationOnScreen[1] + height / 2
                )
                val endPoint = fromScreenLocation(screenPoint)
                Location.distanceBetween(
                    startPoint.latitude,
                    startPoint.longitude,
                    endPoint.latitude,
                    endPoint.longitude,
                    result
                )

                val screenMeters = result[0]
                // For example, a view 1080 px wide that spans 20000 m with a 5000 m distance gives
                // 0.25, so the radius is 270 px.
                val currentValue: Float = radiusMeters / screenMeters
                setRadius(width * currentValue)
            }
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Nothing is drawn until a radius has been computed.
        if (radius <= 0) return

        canvas.drawCircle(width / 2f, height / 2f, radius, circlePaint)
    }

    override fun onDetachedFromWindow() {
        // Stops a pending retry that would otherwise run on the main thread after the view has
        // left the window.
        updateJob?.cancel()
        super.onDetachedFromWindow()
    }
}
