/*
 * Shows a list of image strings in a full-screen swipeable pager with a page counter and a close
 * button. The start function packs the images and the start position into intent extras through
 * delegated properties. onCreate reads them back and builds the adapter. It sets the start page
 * only on a fresh launch, so a recreated activity keeps the page it was on. Each page change
 * refreshes the counter.
 */
package by.dramebex.activity

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.prefs.extras.ImagesPrefs
import app.prefs.extras.StartPositionPrefs
import bz.cyleria.libs.applyWindowInsets
import bz.cyleria.libs.toDp
import by.dramebex.app.R
import kotlinx.android.synthetic.main.activity_gallery.*

class GalleryActivity : AppCompatActivity() {
    private fun setupInsets() {
        // Lays the content out behind the status and navigation bars, and the listener then pads
        // only the toolbar so that it stays clear of them.
        root.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        root.setOnApplyWindowInsetsListener { view, insets ->
            toolbar.applyWindowInsets(
                insets.systemWindowInsetLeft,
                insets.systemWindowInsetTop,
                insets.systemWindowInsetRight,
                insets.systemWindowInsetBottom
            )
            insets
        }
    }

    private fun updateImageCount() {
        // With fewer than two pages the counter text is cleared; on the third of five pages it
        // shows 3/5.
        val text = if (viewPager.adapter!!.count < 2) null
        else "${viewPager.currentItem + 1}/${viewPager.adapter!!.count}"
        imageCount.text = text
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        setupInsets()
        close.setOnClickListener { finishAfterTransition() }
        viewPager.pageMargin = 16.toDp()
        viewPager.adapter = GalleryPagerAdapter(intent.images!!)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateImageCount()
        })
        // On recreation this is skipped, because the pager restores its own page.
        if (savedInstanceState == null) {
            viewPager.currentItem = intent.startPosition
        }
        updateImageCount()
    }

    companion object {
        private val imagesExtra = ImagesPrefs()
        private val startPositionExtra = StartPositionPrefs()

        // Gallery arguments stored as intent extras
        private var Intent.images: ArrayList<String>? by imagesExtra
        private var Intent.startPosition: Int by startPositionExtra

        fun start(context: Context, images: Iterable<String>, startPosition: Int = 0) {
            val intent = Intent(context, GalleryActivity::class.java)
            intent.images = ArrayList(images.toList())
            intent.startPosition = startPosition
            // Only an Activity can supply a scene transition, so other contexts start the gallery
            // without the animation.
            if (context is Activity) {
                val options = ActivityOptions.makeSceneTransitionAnimation(context)
                context.startActivity(intent, options.toBundle())
            } else {
                context.startActivity(intent)
            }
        }
    }
}
