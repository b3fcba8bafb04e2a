/*
 * Hosts a dimmed activity whose behaviour lives in an IResultHandler named by the launching
 * intent. handleCreate runs only on first creation, and every activity result goes to the same
 * lazily built handler instance.
 */
package by.dramebex.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import extras.handlerClassName

class ResultActivity : AppCompatActivity() {

    companion object

    interface IResultHandler {
        fun handleCreate(activity: Activity)
        fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
    }

    // The handler class is named by the launching intent and instantiated reflectively
    private val handler by lazy {
        // The named class needs a public no-argument constructor. A missing class name throws here
        // on first use.
        Class.forName(intent.handlerClassName!!).newInstance() as IResultHandler
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        handler.handleActivityResult(this, requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Dims the underlying screen to 30 percent behind this window.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes.dimAmount = 0.3f
        super.onCreate(savedInstanceState)
        // Skipped when state is restored, so recreation does not run handleCreate a second time.
        if (savedInstanceState == null) {
            handler.handleCreate(this)
        }
    }

}
