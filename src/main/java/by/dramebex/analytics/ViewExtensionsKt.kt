/*
 * Extension and top-level helpers that tie Android views, resources and system services to small
 * app-wide behaviours: action-bar titles, theme colour lookup, screen and memory queries, an
 * animated toggle click, top-bar states linked to scrolling, Picasso image loading, annotation
 * spans, list refreshes, shadows, a Task-to-coroutine bridge and error text. Module-level
 * `attrBuffer` and `displaySize` objects are reused and overwritten on every call that reads them.
 * The lazy colour lists are resolved from `app` on first access and then cached. Most helpers are
 * independent, but `getAnnotatedText` feeds `applyAnnotations`, and a dialog showing such text
 * needs `enableLinkMovementMethod` before its click spans respond to taps.
 */
@file:JvmName("ViewExtensionsKt")

package by.dramebex.analytics

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.Formatter
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.app.R
import by.dramebex.network.ServerException
import bz.cyleria.libs.app
import bz.cyleria.libs.getString
import bz.cyleria.libs.parentViewGroup
import bz.cyleria.libs.toDp
import bz.cyleria.libs.toDpF
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue
import com.google.android.gms.tasks.Task
import com.google.android.material.shape.MaterialShapeDrawable
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Shows the activity title in the custom `appbar_title` view of the action bar and returns that view.
 */
fun AppCompatActivity.enableAutoSizeTitle(): TextView {
    // `supportActionBar!!` throws when the activity has no action bar. The custom layout is
    // inflated only when the current custom view is not `customTitle`, so repeated calls reuse one
    // view. The cast to TextView fails unless that custom view is a TextView.
    return (supportActionBar!!.apply {
        setDisplayShowTitleEnabled(false)
        setDisplayShowCustomEnabled(true)
        if (customView?.id != R.id.customTitle) {
            setCustomView(R.layout.appbar_title)
        }
    }.customView as TextView).apply {
        // Inside this block `title` resolves to the activity's title, because TextView has no such
        // property.
        text = title
    }
}

/**
 * The colour is read once on first access and the same ColorStateList is returned afterwards, so
 * later resource or configuration changes are not picked up.
 */
val promoColorStateList by lazy { ColorStateList.valueOf(ContextCompat.getColor(app, R.color.promo)) }
fun getPromoColorStateList2(): ColorStateList = promoColorStateList
val accentColorStateList by lazy { ColorStateList.valueOf(ContextCompat.getColor(app, R.color.colorAccent)) }

/**
 * A one-element array is passed to obtainStyledAttributes, so the requested attribute sits at
 * index 0 of the returned TypedArray.
 */
private val attrBuffer = IntArray(1)

/**
 * Returns the color state list of the given theme attribute.
 */
fun Context.getAttrColorList(@AttrRes attr: Int): ColorStateList {
    attrBuffer[0] = attr
    val typedArray = obtainStyledAttributes(attrBuffer)
    try {
        // A null ColorStateList falls back to a single colour, with magenta as the default when
        // the attribute has no colour value.
        return typedArray.getColorStateList(0)
            ?: ColorStateList.valueOf(typedArray.getColor(0, Color.MAGENTA))
    } finally {
        // Recycling in `finally` returns the TypedArray even when reading the colour throws.
        typedArray.recycle()
    }
}

fun Context.getAttrColor(@AttrRes attrId: Int): Int {
    attrBuffer[0] = attrId
    val typedArray = obtainStyledAttributes(attrBuffer)
    try {
        return typedArray.getColor(0, Color.MAGENTA)
    } finally {
        typedArray.recycle()
    }
}


/**
 * One Point is shared, and each width query overwrites it.
 */
private val displaySize = Point()

/** Returns screen width in pixels. */
@Suppress("DEPRECATION")
fun getScreenWidth(): Int {
    (app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(displaySize)
    return displaySize.x
}

fun screenWidth(): Int = getScreenWidth()

fun getMemoryInfo(): ActivityManager.MemoryInfo {
    @Suppress("DEPRECATION")
    val memoryInfo = (app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).let {
        // A fresh MemoryInfo is created and filled through the method reference, so every call
        // returns a new snapshot.
        ActivityManager.MemoryInfo().also(it::getMemoryInfo)
    }
    return memoryInfo
}

/**
 * Click listener with a shrink/grow animation: toggles the activated state and calls [body]
 * when the animation ends. Touches are consumed for [animDuration] ms after a click.
 */
fun View.onLikeClick(animDuration: Long = 1000, body: (view: View) -> Unit) {
    // Both listeners capture `isClick`. While it is true, the touch listener returns true and
    // consumes touches, so a second tap cannot restart the animation. With the default 1000 ms and
    // 150 + 200 ms of animation, touches stay blocked about 650 ms after `body` runs.
    var isClick = false
    background = null
    setOnTouchListener { _, _ -> isClick }
    setOnClickListener { v ->
        isClick = true
        v.postDelayed({ isClick = false }, animDuration)
        // Cancelling first makes a new click start from the current scale instead of racing a
        // running animation.
        v.animate().cancel()
        v.animate()
            .setInterpolator(AccelerateInterpolator())
            .setDuration(150)
            .scaleX(0.1f)
            .scaleY(0.1f)
            .withEndAction {
                // The activated state flips at the smallest scale, between shrinking and growing.
                isActivated = !isActivated
                v.animate()
                    .setInterpolator(OvershootInterpolator())
                    .setDuration(200)
                    .scaleX(1f)
                    .scaleY(1f)
                    .withEndAction {
                        // `body` runs only when the grow animation ends normally. A cancelled
                        // animation skips its end action, so the callback is then never called.
                        body(v)
                    }
            }
    }
}

/**
 * Walks up the ancestors and returns the nearest RecyclerView, or null if none encloses this view.
 */
fun View.parentRecyclerView(): RecyclerView? {
    var parent: ViewGroup? = parentViewGroup()
    while (parent != null) {
        if (parent is RecyclerView) {
            return parent
        }
        parent = parent.parentViewGroup()
    }
    return null
}

fun RecyclerView.bindRecyclerScroll(topBar: View) = bindScroll(topBar)

fun NestedScrollView.bindNestedScroll(topBar: View) = bindScroll(topBar)

/**
 * The JVM name keeps this function apart from the extension above, since both would otherwise
 * compile to the same static signature.
 */
@JvmName("bindNestedScrollOf")
fun bindNestedScroll(scrollView: NestedScrollView, topBar: View) = scrollView.bindScroll(topBar)

fun RecyclerView.bindScroll(topBar: View) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
            // `canScrollVertically(-1)` is true once content has scrolled away from the top, so
            // the top bar stays activated until the list returns to the top.
            topBar.isActivated = rv.canScrollVertically(-1)
        }
    })
}

fun NestedScrollView.bindScroll(topBar: View) {
    // Re-checks when the first child's layout changes, so the bar updates when content grows or
    // shrinks without scrolling. An empty scroll view gets no layout listener.
    getChildAt(0)?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        topBar.isActivated = canScrollVertically(-1)
    }
    setOnScrollChangeListener { v: NestedScrollView, _: Int, _: Int, _: Int, _: Int ->
        topBar.isActivated = v.canScrollVertically(-1)
    }
}

fun ImageView.loadImage(
    url: String?,
    cropSize: Int? = null,
    fitSize: Int? = null,
    @DrawableRes placeholderRes: Int? = R.color.image_placeholder,
    placeholder: Drawable? = null,
    @DrawableRes errorRes: Int? = null,
    onLoaded: ((success: Boolean) -> Unit)? = null
) {
    // Null or blank URLs both become null. Picasso shows only the placeholder for a null path but
    // rejects a blank string.
    val fixedUrl = url?.takeIf(String::isNotBlank)
    Picasso.get()
        .load(fixedUrl)
        .apply {
            // A placeholder Drawable takes precedence over the resource. Passing null for both
            // shows no placeholder.
            if (placeholder != null) {
                this.placeholder(placeholder)
            } else if (placeholderRes != null) {
                this.placeholder(placeholderRes)
            }
            // Cropping wins over fitting. For example, 200 fills a 200×200 box and trims the
            // overflow, while a fitSize of 200 scales the image to lie inside 200×200 at its
            // aspect ratio.
            if (cropSize != null) {
                resize(cropSize, cropSize)
                centerCrop()
            } else if (fitSize != null) {
                resize(fitSize, fitSize)
                centerInside()
            }
            if (errorRes != null) {
                error(errorRes)
            }
            if (onLoaded == null) {
                into(this@loadImage)
            } else {
                into(this@loadImage, object : Callback {
                    override fun onSuccess() {
                        onLoaded(true)
                    }

                    override fun onError(e: Exception?) {
                        onLoaded(false)
                    }
                })
            }
        }
}

/**
 * `getText` keeps the resource's styling spans, including Annotation spans, which
 * `applyAnnotations` then converts.
 */
fun getAnnotatedText(@StringRes resId: Int, body: ((View, String) -> Unit)? = null): CharSequence {
    return app.resources.getText(resId).applyAnnotations(body)
}
fun formatLinks(@StringRes resId: Int, body: ((View, String) -> Unit)?): CharSequence = getAnnotatedText(resId, body)

/**
 * Turns the `font`, `click` and `color` annotations of this text into spans.
 */
fun CharSequence.applyAnnotations(body: ((View, String) -> Unit)?): CharSequence {
    // A SpannableStringBuilder receiver is edited in place, so the caller's builder also gains the
    // spans. Any other text is copied first.
    val spannable = this as? SpannableStringBuilder ?: SpannableStringBuilder(this)
    val annotations = spannable.getSpans(0, length, Annotation::class.java)
    for (annotation in annotations) {
        val spanStart = spannable.getSpanStart(annotation)
        val spanEnd = spannable.getSpanEnd(annotation)
        var isApply = true
        when (annotation.key) {
            "font" -> spannable.setSpan(TypefaceSpan(annotation.value), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            "click" -> spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    body!!.invoke(widget, annotation.value)
                }
            }, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            "color" -> {
                // `parseColor` accepts forms such as `#RRGGBB`, `#AARRGGBB` or a colour name and
                // throws IllegalArgumentException for anything else.
                val color = Color.parseColor(annotation.value)
                spannable.setSpan(ForegroundColorSpan(color), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            else -> isApply = false
        }
        // Any annotation key other than `font`, `click` or `color` throws IllegalStateException
        // naming the key and value.
        check(isApply) { "Unknown annotation: ${annotation.key}-${annotation.value}" }
    }
    return spannable
}

fun AlertDialog.enableLinkMovementMethod() {
    // Requires the dialog's message TextView to be present. LinkMovementMethod makes
    // ClickableSpans in that text respond to taps.
    findViewById<TextView>(android.R.id.message)!!.movementMethod = LinkMovementMethod.getInstance()
}

/**
 * If the current items are not an ArrayList, a copy of the new list is assigned through the
 * setter. Otherwise the list is replaced in place and `cb` is dispatched, so `cb` must describe
 * the change from the old contents to `listItems`. A null `cb` refreshes everything.
 */
fun ListAdapter.setDiffItems(listItems: List<TaggedValue>, cb: DiffUtil.DiffResult?) {
    @Suppress("UNCHECKED_CAST")
    val items = this.items as? ArrayList<TaggedValue>
    if (items == null) {
        this.items = ArrayList<TaggedValue>(listItems)
    } else {
        items.clear()
        items.addAll(listItems)
        if (cb != null) {
            cb.dispatchUpdatesTo(this)
        } else {
            notifyDataSetChanged()
        }
    }
}

/**
 * The parameter values go straight to the drawable. The defaults are 16 passed through `toDpF` and
 * `toDp`. Compat mode ALWAYS makes the drawable render its own shadow on every API level.
 */
fun View.setMaterialShadow(elevationDp: Float = 16.toDpF(), paddingDp: Int = 16.toDp(), @ColorInt shadowColor: Int = Color.LTGRAY) {
    val bg = MaterialShapeDrawable.createWithElevationOverlay(context)
    bg.elevation = elevationDp
    bg.shadowCompatibilityMode = MaterialShapeDrawable.SHADOW_COMPAT_MODE_ALWAYS
    bg.setShadowColor(shadowColor)
    bg.setShadowRadius(paddingDp)
    background = bg
}

/** Suspends until this task completes and returns its result or throws its exception. */
suspend fun <T> Task<T>.awaitTask(activity: Activity? = null): T {
    // The continuation resumes once, with the result or the task's exception. A failed task with a
    // null exception becomes a generic Exception. With an activity, the listener runs on that
    // context's main executor.
    return suspendCancellableCoroutine { cont ->
        val listener = { task: Task<T> ->
            if (task.isSuccessful) {
                cont.resume(task.result)
            } else {
                cont.resumeWithException(task.exception ?: Exception("Error getTaskResult"))
            }
        }
        if (activity == null) {
            addOnCompleteListener(listener)
        } else {
            addOnCompleteListener(ContextCompat.getMainExecutor(activity), listener)
        }
    }
}

fun buildBundle(body: Bundle.() -> Unit): Bundle {
    return Bundle().apply(body)
}

fun describeMemoryInfo(memoryInfo: ActivityManager.MemoryInfo): String = memoryInfo.getInfo()

fun ActivityManager.MemoryInfo.getInfo(): String {
    // Each local shadows a property, but its initializer still reads the MemoryInfo property
    // because the local is not yet in scope there.
    val availMem = Formatter.formatFileSize(app, availMem)
    val threshold = Formatter.formatFileSize(app, threshold)
    val totalMem = Formatter.formatFileSize(app, totalMem)
    return "MemoryInfo[availMem: ${availMem}, threshold: $threshold, low: ${lowMemory}, totalMem: $totalMem]"
}

fun Throwable.getErrorMessage(): String? = appMessage()

/**
 * Kotlin coroutine cancellation uses this same CancellationException type, so cancelled work maps
 * to null. A timeout also logs an analytics event on every call.
 */
fun Throwable.appMessage(): String? {
    val fx: String? = when (this) {
        is CancellationException -> null
        is ServerException -> message ?: getString(R.string.unknown_error)
        is UnknownHostException -> getString(R.string.message_no_internet_connection)
        is SocketTimeoutException -> {
            Analytics.logEvent("SocketTimeoutException")
            getString(R.string.timeout_connection)
        }
        else -> getString(R.string.error)
    }
    return fx
}

/**
 * Observes this LiveData and passes only non-null values to [onChanged].
 */
fun <T> LiveData<out T>.observeNotNull(owner: LifecycleOwner, onChanged: (t: T
) -> Unit): Observer<out T> {
    // Null emissions are skipped, so the last non-null value stays shown. The returned observer
    // can be passed to `removeObserver`.
    return object : Observer<T> {
        override fun onChanged(t: T) {
            if (t != null) {
                onChanged.invoke(t)
            }
        }
    }.apply {
        observe(owner, this)
    }
}
