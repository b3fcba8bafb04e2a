/*
 * Runs a bottom-sheet image picker over the device's MediaStore images, with an optional first
 * entry that launches a camera. onCreate checks the read-storage permission, then startPick builds
 * the sheet and setupRecyclerView loads image ids off the main thread before handing them to the
 * adapter. Checkbox taps reach onItemClick, which edits selectedPaths; ImageItemHolder.bind reads
 * that list to draw numbers, check marks and dimming. The result is either content URIs of the
 * picked images or, after a camera shot, the photo's absolute path in EXTRA_CAMERA_FILE.
 * Dismissing the sheet always finishes the activity.
 */
package by.dramebex.utils.pickimage.gallery

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import by.dramebex.activity.GalleryActivity
import by.dramebex.app.R

import camera.CameraHelper

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import images.isDarkThemeEnabled
import images.loadImage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

import listeners.onClick

import recycler.ItemsAdapter
import recycler.ListItem
import recycler.toListItem
import recycler.viewType

import utils.dp
import utils.highlight
import utils.isImageFilePath
import utils.isVisible
import utils.launch
import utils.screenHeight
import utils.screenWidth
import utils.setVisible
import utils.showToast

class PhotoGalleryActivity : AppCompatActivity() {

	// ==============================
	// MARK: Companion
	// ==============================

	companion object {

		const val EXTRA_CAMERA_FILE = "extra_camera_file"
		/**
		 * Largest number of images the caller accepts, read with a default of 1; with 1 a new tap
		 * replaces the previous choice instead of adding to it.
		 */
		const val EXTRA_COUNT = "extra_count"

		private const val REQUEST_CAMERA = 12
		private const val REQUEST_PERMISSION = 11
	}

	private lateinit var recyclerView: RecyclerView
	private lateinit var btnDone: TextView

	/**
	 * Its state is saved in onSaveInstanceState and restored in onCreate, so photoFile still
	 * points at the right file when the activity is recreated while the camera app is open.
	 */
	private val helper = CameraHelper(this)

	/**
	 * The factory builds only ImageItemHolder and returns null for every other view type,
	 * including the camera entry's type.
	 */
	private val adapter: ItemsAdapter by lazy {
		ItemsAdapter.create(
			::onItemClick,
			{ type, parent ->
				if (type == ImageItemHolder::class.java.viewType()) {
					ImageItemHolder(parent)
				} else {
					null
				}
			}
		)
	}

	private val extraCount: Int by lazy {
		intent.getIntExtra(EXTRA_COUNT, 1)
	}

	private val selectedPaths = arrayListOf<String>()

	/**
	 * Holds a column width, not a count. At 1081 px wide with 4.dp equal to 12 px it gives (1081 -
	 * 12) / 3 = 356 px.
	 */
	private val columnCount: Int by lazy {
		(screenWidth - 4.dp) / 3
	}

	private val spacing: Int by lazy {
		// The remainder that the integer division above drops, so it is 0 to 2 px; in the 1081 px
		// example it is 1081 - 12 - 1068 = 1. It becomes the list's end padding.
		screenWidth - 4.dp - columnCount * 3
	}

	private val thumbSize: Int by lazy {
		columnCount - 4.dp
	}

	// ==============================
	// MARK: Picking
	// ==============================

	private fun startPick() {
		val dialog = BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme_Gallery)

		dialog.window!!.setWindowAnimations(android.R.style.Animation)
		dialog.dismissWithAnimation = true

		val view = LayoutInflater.from(this).inflate(R.layout.dialog_gallery, null)

		recyclerView = view.findViewById<RecyclerView>(R.id.rv).also {
			it.itemAnimator = null
		}

		btnDone = view.findViewById<MaterialButton>(R.id.btnDone)

		dialog.setContentView(view)
		// Every way of closing the sheet ends the activity; if no result was set, the caller gets
		// Android's default cancelled result.
		dialog.setOnDismissListener { finish() }

		val behavior = dialog.behavior
		behavior.z0(screenHeight / 2)

		dialog.show()

		// The Material sheet container only exists once show() has run, so it is looked up here;
		// the !! throws if the layout lacks it.
		val contentContainer = dialog.findViewById<View>(R.id.design_bottom_sheet)!!
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (!contentContainer.context.isDarkThemeEnabled()) {
				// Only on API 26 and later and only in a light theme, so the navigation bar draws
				// dark icons over a light sheet.
				contentContainer.systemUiVisibility = contentContainer.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
			}
		}

		// The sheet starts invisible. After 100 ms the coroutine moves it down by half the screen
		// height and animates it back up while fading it in.
		contentContainer.alpha = 0f

		val rv = recyclerView
		launch {
			delay(100)
			contentContainer.translationY = screenHeight / 2f
			contentContainer.animate()
				.alpha(1f)
				.translationY(0f)

			// Insets are read inside the delayed coroutine. The bottom padding is replaced with a
			// value taken from them, and nothing changes when they are null.
			val insets = ViewCompat.getRootWindowInsets(rv)
			Log.i("rom", "insets=$insets")
			insets?.let {
				rv.setPadding(rv.paddingLeft, rv.paddingTop, rv.paddingRight, it.i())
			}
		}

		// Runs right after launch returns, so the list loads while the entry animation is still
		// waiting.
		setupRecyclerView(rv)
	}

	private fun setupRecyclerView(view: RecyclerView) {
		view.adapter = adapter
		view.setPaddingRelative(view.paddingStart, view.paddingTop, spacing, view.paddingBottom)
		view.setHasFixedSize(true)

		// The MediaStore query runs on Dispatchers.Default. Items are only handed to the adapter
		// on the main dispatcher.
		launch(Dispatchers.Default) {
			// build list of items
			val items = ArrayList<ListItem>()

			// add first item with camera
			helper.cameraIntent()?.let { cameraIntent ->
				if (cameraIntent.isImageFilePath()) {
					// The negative id marks the camera entry. onItemClick relies on this when it
					// adjusts the scroll.
					items.add(CameraItemHolder::class.java.toListItem(cameraIntent, -100L))
				}
			}

			// add all next items with images
			val uriExternal: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
			} else {
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI
			}

			// Skips zero-size rows and GIFs and sorts by newest modification first; isActive stops
			// the loop once the coroutine is cancelled.
			applicationContext.contentResolver.query(
				uriExternal,
				arrayOf(MediaStore.Images.Media._ID),
				"${MediaStore.Images.Media.SIZE} > 0 " +
						"AND ${MediaStore.Images.Media.MIME_TYPE} != 'image/gif'",
				null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC"
			)?.use { cursor ->
				while (isActive && cursor.moveToNext()) {
					val id = cursor.getLong(0)
					val contentUri = ContentUris.withAppendedId(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						id
					)

					// This URI string is both the item's data and its key in selectedPaths.
					val path = contentUri.toString()
					items.add(ImageItemHolder::class.java.toListItem(path, id))
				}
			}

			// show data
			withContext(Dispatchers.Main.immediate) {
				adapter.setItems(items)
			}
		}
	}

	private fun onItemClick(listItem: ListItem, view: View) {
		when (listItem.type) {
			CameraItemHolder::class.java.viewType() -> {
				val cameraIntent = listItem.data as Intent
				startActivityForResult(Intent.createChooser(cameraIntent, null), REQUEST_CAMERA)
			}

			ImageItemHolder::class.java.viewType() -> {
				// A dimmed checkbox, from bind once the limit is reached, means no more picks are
				// allowed. The tap warns and highlights the done button instead of selecting.
				if (view.alpha < 1f) {
					showToast(R.string.error_over_count_default)
					btnDone.highlight(true)
				} else {
					// remove or add image to selectedPaths
					val path = listItem.data as String
					// remove returns true when the path was already picked, which deselects it.
					// Otherwise single mode clears first, so picking B after A leaves only B.
					if (!selectedPaths.remove(path)) { // remove
						if (extraCount == 1) {
							selectedPaths.clear()
						}
						// Order of insertion sets the numbers shown and the order of URIs in the
						// result. With picks A, B, removing A makes B number 1.
						selectedPaths.add(path) // add
					}

					// A full refresh is needed because removing one pick renumbers every later
					// pick, and reaching the limit changes how every visible item is dimmed.
					adapter.notifyDataSetChanged()

					// smooth repaint
					val viewGroup = view.rootView as ViewGroup
					val transition = AutoTransition()
						.setOrdering(TransitionSet.ORDERING_TOGETHER)
						.setDuration(250)
					// Started before the button's visibility and text change so that those changes
					// animate together.
					TransitionManager.beginDelayedTransition(viewGroup, transition)

					btnDone.setVisible(selectedPaths.isNotEmpty())

					btnDone.text = if (extraCount == 1) {
						getString(R.string.done)
					} else {
						"${selectedPaths.size}/$extraCount"
					}

					// Re-registered on every tap; the lambda reads selectedPaths when the button
					// is pressed, not when it was set.
					btnDone.onClick {
						setResultAndFinish(selectedPaths.map { Uri.parse(it) })
					}

					// keep the list content in place after the top padding changes
					val paddingTop = (if (btnDone.isVisible) 48 else 20).dp
					// The old top padding minus the new one. When the button appears, 20 − 48
					// gives −28 dp.
					var scroll = recyclerView.paddingTop - paddingTop
					recyclerView.setPadding(recyclerView.paddingLeft, paddingTop, recyclerView.paddingRight, recyclerView.paddingBottom)

					val itemView = recyclerView[0]
					val firstItem = itemView.tag as ListItem
					// The first attached child's tag is read as its ListItem. When padding shrank
					// and that child is the camera entry still below the top, the scroll is set to
					// 48 dp minus its top.
					if (scroll > 0 && firstItem.id < 0 && itemView.top > 0) {
						scroll = 48.dp - itemView.top
					}

					recyclerView.scrollBy(0, scroll)
				}
			}
		}
	}

	private fun setResultAndFinish(uris: List<Uri>) {
		val data = Intent()
		// uris[0] throws on an empty list; the done button is only visible while something is
		// selected.
		data.data = uris[0]

		if (uris.size > 1) {
			val desc = ClipDescription("Images", arrayOf("image/*"))
			val items = uris.map { ClipData.Item(it) }

			val ccd = ClipData(desc, items[0])
			for (i in 1 until items.size) {
				ccd.addItem(items[i])
			}

			data.clipData = ccd
		}

		setResult(Activity.RESULT_OK, data)
		finish()
	}

	// ==============================
	// MARK: Callbacks
	// ==============================

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		helper.restoreState(savedInstanceState)

		// On recreation the method returns before the permission check, so neither startPick nor a
		// permission request runs again here.
		if (savedInstanceState != null) {
			return
		}

		// check permission STORAGE
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
			PackageManager.PERMISSION_GRANTED) {
			startPick()
		} else {
			ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_PERMISSION)
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		helper.saveState(outState)
		super.onSaveInstanceState(outState)
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		if (requestCode == REQUEST_PERMISSION) {
			// An empty grant array, as from a cancelled request, counts as a denial and finishes
			// the activity.
			if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
				startPick()
			} else {
				finish()
			}

			return
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (requestCode == REQUEST_CAMERA) {
			val photoFile = helper.photoFile()
			// The photo is accepted only if the camera reports OK and the file exists with
			// non-zero length. Otherwise no result is set and the sheet stays open.
			if (resultCode == Activity.RESULT_OK && photoFile.exists() && photoFile.length() > 0) {
				val intent = Intent()
				intent.putExtra(EXTRA_CAMERA_FILE, photoFile.absolutePath)
				setResult(Activity.RESULT_OK, intent)
				finish()
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data)
		}
	}

	// ==============================
	// MARK: Classes
	// ==============================

	class CameraItemHolder(parent: ViewGroup) : ItemsAdapter.Holder<Intent>(parent, R.layout.item_list_gallery_image) {

		/**
		 * Clicks on the card go to the adapter's shared item listener. The checkbox is hidden and
		 * an add-image icon is shown.
		 */
		init {
			itemView.findViewById<MaterialCardView>(R.id.card).setOnClickListener(ItemsAdapter.itemClickListener())
			itemView.findViewById<FrameLayout>(R.id.checkbox).setVisible(false)
			itemView.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_add_image)
		}

		override fun bind(listItem: ListItem) {
			// bind only stores the ListItem on the card; the icon set in init never changes.
			itemView.findViewById<MaterialCardView>(R.id.card).tag = listItem
		}
	}

	/**
	 * It is inner so that bind can read selectedPaths, extraCount and thumbSize. A card tap opens
	 * GalleryActivity for this one image, while a checkbox tap goes through the adapter listener
	 * to onItemClick.
	 */
	inner class ImageItemHolder(parent: ViewGroup)
			: ItemsAdapter.Holder<String>(parent, R.layout.item_list_gallery_image) {

		init {
			val imageContainer = itemView.findViewById<MaterialCardView>(R.id.card)
			imageContainer.onClick {
				Log.i("rom", "listItemObject=$item")
				GalleryActivity.start(it.context, listOf(item))
			}

			itemView.findViewById<FrameLayout>(R.id.checkbox).setOnClickListener(ItemsAdapter.itemClickListener())
		}

		override fun bind(listItem: ListItem) {
			itemView.findViewById<FrameLayout>(R.id.checkbox).tag = listItem
			val imageView = itemView.findViewById<ImageView>(R.id.image)
			// Appends "?tmb" to the URI string and loads the image at thumbSize pixels with no
			// placeholder.
			imageView.loadImage(item + "?tmb", thumbSize, placeholder = null)

			// Gives a 1-based position in selectedPaths, so 0 means not selected.
			val index = selectedPaths.indexOf(item) + 1
			val isActivated = index != 0
			val ivCount = itemView.findViewById<ImageView>(R.id.checkMark)
			ivCount.setVisible(isActivated)
			itemView.findViewById<MaterialCardView>(R.id.card).isActivated = isActivated

			// show number instead checked image
			val res = when {
				// no need to show number because will take only one image
				isActivated && extraCount == 1 -> R.drawable.ic_done_white

				// just cleanup
				else -> 0
			}

			// Resource 0 clears any earlier check mark left from reuse.
			ivCount.setImageResource(res)
			itemView.findViewById<TextView>(R.id.tvCount).text = when {
				// show number
				isActivated && extraCount > 1 -> "$index"

				// no need to show number because will take only one image
				else -> null
			}

			// dim unselected items when no more can be selected
			itemView.findViewById<FrameLayout>(R.id.checkbox).alpha = when {
				isActivated -> 1f
				extraCount <= 1 -> 1f
				// Dimming happens only in multi mode once the limit is hit. With extraCount 3 and
				// three picks, every unpicked checkbox drops to 0.5, which onItemClick treats as
				// over the limit.
				selectedPaths.size >= extraCount -> 0.5f
				else -> 1f
			}
		}
	}
}
