/*
 * Collects top-level Android helpers that reach the Application through `app` for system services,
 * resources, toasts and intents, and extends View, TextView, Context, Activity and ViewPager with
 * shortcuts for visibility, keyboard, animation, dialogs, padding, insets and listeners. Toasts
 * are routed through runOnMainThread, so they can be requested from any thread. sendEmail and
 * shareText first check canHandleIntent and otherwise show noAppsMessage, which reads a string by
 * name through getResourceString. The last block maps other names and receiver forms onto these
 * same helpers, so the behavior lives in one place.
 */
package bz.cyleria.libs

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.CycleInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager

import com.google.android.material.textfield.TextInputLayout

import java.io.InputStream

import kotlinx.coroutines.CompletableDeferred

/**
 * Reads the whole stream into memory before encoding, and `use` closes it even if reading throws;
 * Base64.DEFAULT inserts line breaks into long output.
 */
val InputStream.asBase64String: String get() = use { input ->
    val bytes = input.readBytes()
    val encoded = Base64.encodeToString(bytes, Base64.DEFAULT)
    encoded
}

fun isNetworkConnected(): Boolean {
    val connectivityManager = app
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val netInfo = connectivityManager.activeNetworkInfo
    // No active network gives false, as does one that exists but is not connected.
    return netInfo != null && netInfo.isConnected
}

fun getLaunchIntent(): Intent? {
    val packageManager = app.packageManager ?: return null
    val packageName = app.packageName

    // Returns null when the package has no launcher activity.
    var intent = packageManager.getLaunchIntentForPackage(packageName) ?: return null
    intent.setPackage(null)
    // setFlags replaces any flags the launcher intent already had rather than adding to them.
    intent = intent.setFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
    )

    return intent
}

fun View.showKeyboard() {
    // Focus and the show request run 200 ms later on the view's message queue, not at call time.
    postDelayed({
        requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, 0)
    }, 200)
}

/**
 * Scales by screen density: at density 2.0 the number 4 becomes 8.0F, and at 1.5 it becomes 6.0F.
 */
fun Number.toDpF(): Float {
    val d = app.resources.displayMetrics.density
    val dpValue = this.toFloat() * d
    return dpValue
}

fun Number.toDp(): Int {
    // Truncates toward zero, so 3 at density 1.5 gives 4.5F and then 4.
    val i = this.toDpF().toInt()
    return i
}

fun showToastRes(messageId: Int) {
    showToast(app.getText(messageId))
}

fun View.setVisibleBy(visible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view gives up its layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

val View.parentViewGroup: ViewGroup? get() {
    return parent as? ViewGroup
}

fun View.hideKeyboard() {
    activity?.hideKeyboard(this)
}

fun TextView.setVisibleText(text: CharSequence?) {
    this.text = text
    // Visibility follows the length after assignment, so null or empty text hides the view.
    this.visibility = if (this.length() > 0) View.VISIBLE else View.GONE
}

fun View.shakeAnimate(useVibrate: Boolean = false) {
    if (useVibrate) {
        ((context.getSystemService(Context.VIBRATOR_SERVICE)) as Vibrator?)?.vibrate(100)
    }

    // Cancelling the running animation and resetting translationX makes repeated calls restart
    // from rest instead of stacking offsets.
    animate().cancel()
    translationX = 0F
    // With CycleInterpolator(2F), the view swings around 0 twice within 200 ms, peaks at 4.toDpF()
    // pixels and ends back at 0.
    animate().translationX(4.toDpF()).setDuration(200).setInterpolator(shakeInterpolator).start()
}

/**
 * One shared instance serves every shake.
 */
private val shakeInterpolator = CycleInterpolator(2F)

fun getString2(resIs: Int): String = app.getString(resIs)

fun getStringFormatted(resIs: Int, vararg formatArgs: Any?): String =
        app.getString(resIs, *formatArgs)

fun showToast(message: CharSequence?) {
    // A null message is dropped without a toast. The toast uses the application context, so no
    // activity is needed.
    if (message != null) {
        runOnMainThread {
            Toast.makeText(app, message, Toast.LENGTH_SHORT).show()
        }
    }
}

fun runOnMainThread(block: () -> Unit) {
    // On the main thread the block runs at once, in the caller's order. From any other thread it
    // is posted and runs later.
    if (Thread.currentThread() == Looper.getMainLooper().thread) {
        block()
    } else {
        Handler(Looper.getMainLooper()).post(block)
    }
}

/**
 * Each text argument may be a string resource id or a CharSequence, resolved by toCharSequence. A
 * button appears only when its callback is given, and the neutral button also needs text.
 */
fun Context.showDialog(
    title: Any? =null,
    message: Any?=null,
    cancelCallback: (()->Unit)?=null,
    cancelText: Any=android.R.string.cancel,
    okCallback: (()->Unit)?=null,
    okText: Any =android.R.string.ok,
    neutralCallback: (()->Unit)?= null,
    neutralText: Any?=null,
    cancelable: Boolean?=null,
    titleView: Any?=null,
    onCancel: (()->Unit)?=null,
    onDismiss:(()->Unit)?=null
): AlertDialog {
    val builder = AlertDialog.Builder(this)


    builder.setTitle(title.toCharSequence())

    builder.setMessage(message.toCharSequence())

    if (cancelCallback != null) {
        builder.setNegativeButton(
            cancelText.toCharSequence(),
            DialogInterface.OnClickListener { dialog, id -> cancelCallback() })
    }
    if (okCallback != null) {
        builder.setPositiveButton(
            okText.toCharSequence(),
            DialogInterface.OnClickListener { dialog, id -> okCallback() })
    }

    if (neutralCallback != null && neutralText != null) {
        builder.setNeutralButton(
            neutralText.toCharSequence(),
            DialogInterface.OnClickListener { dialog, id -> neutralCallback() })
    }
    // titleView goes to setView as the dialog's content, either a View or a layout id; any other
    // type is ignored.
    when (titleView) {
        is View -> builder.setView(titleView)
        is Int -> builder.setView(titleView)
    }
    // A null leaves the builder's default cancelable setting.
    if (cancelable != null) {
        builder.setCancelable(cancelable)
    }
    if (onCancel != null) {
        builder.setOnCancelListener { onCancel() }
    }
    if (onDismiss != null) {
        builder.setOnDismissListener { onDismiss() }
    }

    // show() builds and displays the dialog before it is returned.
    val alert = builder.show()

    return alert
}

/**
 * An Int such as android.R.string.ok becomes its text and a String passes through, but any other
 * type, such as a Long, fails the cast with ClassCastException.
 */
private fun Any?.toCharSequence(): CharSequence? = when (this) {
    null -> null
    is Int->getString2(this)
    else -> this as CharSequence
}

fun View.updatePadding(
    start: Int ?=null,
    top: Int ?=null,
    end: Int ?=null,
    bottom: Int ?=null
) {
    // A null side keeps its current padding, and start and end are written to left and right.
    setPadding(
        start ?: paddingLeft,
        top ?: paddingTop,
        end ?: paddingRight,
        bottom ?: paddingBottom
    )
}

/**
 * Replaces any dismiss listener already set on the dialog. The coroutine resumes only when that
 * listener fires.
 */
suspend fun AlertDialog.awaitDismiss() {
    val dismissed = CompletableDeferred<Unit>()
    setOnDismissListener {
        dismissed.complete(Unit)
    }
    dismissed.await()
}

fun ViewGroup.applyWindowInsets(body: ((WindowInsets)->WindowInsets)?) {
    // Asks for the layout to extend behind the system bars, so the listener below receives the
    // insets to handle.
    systemUiVisibility = systemUiVisibility or
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

    setOnApplyWindowInsetsListener { v, insets ->
        // body's result is ignored; the original insets are applied and returned
        body?.invoke(insets)
        // Applies the insets to this ViewGroup itself, not to `v`.
        onApplyWindowInsets(insets)
        insets
    }
}

val View.activity: Activity? get() {
    var context: Context? = getContext()
    // Unwraps ContextWrappers one layer at a time, so a themed wrapper around an Activity still
    // yields it. A chain that ends at a non-wrapper without meeting an Activity yields null.
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

fun ViewPager.onPageSelected(body: ((Int)->Unit)) {
    // Each call adds another listener, and nothing here removes it.
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            body(position)
        }
    })
}

fun TextView.onTextChanged(body: ((String)->Unit)) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {}
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            body(text.toString())
        }
    })
}

/**
 * A null intent gives false. Otherwise the result is true only when some activity resolves it.
 */
fun canHandleIntent(intent: Intent?) = intent?.resolveActivity(app.packageManager) != null

fun Activity.hideKeyboard(view: View?=null) {
    // Without an explicit view the current focus is used, and with no focus nothing happens.
    val focus = view ?: this.currentFocus
    if (focus != null) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm?.hideSoftInputFromWindow(focus.windowToken, 0)
    }
}

/**
 * Vibration is on by default here, unlike shakeAnimate.
 */
fun TextInputLayout.errorWithShake(text: CharSequence?, vibrate: Boolean = true) {
    this.error = text
    this.shakeAnimate(vibrate)
}

fun View.onSize(body: ((View)->Unit)) {
    // Runs body at once if either size is positive. Otherwise it waits for the first layout giving
    // a positive size, then removes its listener so body runs only once.
    if (this.height <= 0 && this.width <= 0) {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (this@onSize.height > 0 || this@onSize.width > 0) {
                    this@onSize.removeOnLayoutChangeListener(this)
                    body(this@onSize)
                }
            }
        })
    } else {
        body(this)
    }
}

fun sendEmail(context: Context, email: String, subject: String, message: CharSequence?=null) {
    val intent = Intent(Intent.ACTION_SENDTO)

    // The subject goes into both the mailto query and EXTRA_SUBJECT, and the body likewise into
    // both, so apps reading either form get it.
    var data = Uri.Builder().scheme("mailto").path(email)
    data.appendQueryParameter("subject", subject)
    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    if (message != null) {
        intent.putExtra(Intent.EXTRA_TEXT, message)
        data = data.appendQueryParameter("body", message.toString())
    }

    intent.data = data.build()
    // Shows a toast instead of throwing when no app resolves the intent.
    if (canHandleIntent(intent)) {
        context.startActivity(intent)
    } else {
        showToast(noAppsMessage)
    }
}

/**
 * A getter, so the lookup repeats on each read. It asks the "android" package for "noApplications"
 * and falls back to the English text.
 */
val noAppsMessage get() = getResourceString("noApplications", "No apps can perform this action.")

fun shareText(context: Context, text: String) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_TEXT, text)
    if (canHandleIntent(intent)) {
        // A null chooser title leaves the title to the system.
        context.startActivity(Intent.createChooser(intent, null))
    } else {
        showToast(noAppsMessage)
    }
}

fun getResourceString(resName: String, defaultValue: String ?=null, defPackage: String = "android", vararg args: Any): String? {
    // getIdentifier returns 0 for an unknown name, which skips straight to defaultValue. A
    // formatting failure is printed and also returns defaultValue.
    val id = app.resources.getIdentifier(resName, "string", defPackage)
    if (id != 0) {
        try {
            return app.getString(id, *args)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return defaultValue
}

inline fun ComponentActivity.addOnBackPressedCallback(lifecycleOwner: LifecycleOwner?, enabled: Boolean, crossinline body: () -> Unit): OnBackPressedCallback {
    val callback = object : OnBackPressedCallback(enabled) {
        override fun handleOnBackPressed() {
            body()
        }
    }

    // Without an owner the callback stays registered until removed. With one, its registration is
    // tied to that owner's lifecycle. The returned callback lets the caller toggle isEnabled or
    // remove it.
    if (lifecycleOwner == null) {
        onBackPressedDispatcher.addCallback(callback)
    } else {
        onBackPressedDispatcher.addCallback(lifecycleOwner, callback)
    }

    return callback
}

/**
 * The Application stored by AppHolder at start.
 */
val app: Application get() = AppHolder.INSTANCE.application

// Other names and forms under which callers use the helpers above. A @JvmName keeps apart two
// forms that would otherwise compile to the same Java method.

val application: Application get() = app

@JvmName("applicationOf")
fun getApplication(): Application = app

fun getString(resId: Int): String = getString2(resId)

fun getAppString(resId: Int): String = getString2(resId)

@JvmName("getString2Of")
fun Int.getString2(): String = getString2(this)

@JvmName("getStringFormattedOf")
fun Int.getStringFormatted(vararg formatArgs: Any?): String = app.getString(this, *formatArgs)

@JvmName("showToastResOf")
fun Int.showToastRes() = showToastRes(this)

/**
 * Same value as toDp(), exposed as a property.
 */
val Number.toDp: Int get() = toDp()

val Number.dp: Int get() = toDp()

fun View.setVisible(visible: Boolean) = setVisibleBy(visible)

infix fun View.visibleBy(visible: Boolean) = setVisibleBy(visible)

var View.visibleBy: Boolean
    get() = visibility == View.VISIBLE
    @JvmName("visibleBySetter") set(value) = setVisibleBy(value)

infix fun TextView.visibleText(text: CharSequence?) = setVisibleText(text)

var TextView.visibleText: CharSequence?
    get() = text
    /**
     * The setter also hides the view when the text is null or empty.
     */
    @JvmName("visibleTextSetter") set(value) = setVisibleText(value)

fun View.parentViewGroup(): ViewGroup? = parentViewGroup

@JvmName("activityOf")
fun View.getActivity(): Activity? = activity

fun TextView.onTextChanged2(body: ((String) -> Unit)) = onTextChanged(body)

fun TextView.onTextChange(body: ((String) -> Unit)) = onTextChanged(body)

@JvmName("sendEmailFrom")
fun Context.sendEmail(email: String, subject: String, message: CharSequence? = null) =
    sendEmail(this, email, subject, message)
