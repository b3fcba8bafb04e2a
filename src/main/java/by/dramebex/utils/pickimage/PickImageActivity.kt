/*
 * Lets the user pick or photograph images, then downscales them to JPEG files in the cache and
 * returns their file URIs as this activity's result. The companion builds the launch intent with
 * size, count and an optional picker intent; onCreate either starts that intent or builds a
 * chooser of camera, in-app and gallery targets. Every picker is started with request code 23, and
 * onActivityResult routes a non-empty camera file to beginResize and returned URIs to
 * beginMultiResize. Both resize methods run on Dispatchers.IO, set the result and finish when
 * their job completes.
 */
package by.dramebex.utils.pickimage

import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import bz.cyleria.imagepicker.ImagePickerMediatorActivity
import bz.cyleria.libs.getString2
import bz.cyleria.libs.launchInActivity
import bz.cyleria.libs.noAppsMessage
import bz.cyleria.libs.showToast
import bz.cyleria.libs.showToastRes
import cyleria.libs.ui.ProgressDialogFragment
import by.dramebex.app.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.MemoryPolicy
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class PickImageActivity : AppCompatActivity() {
    /**
     * Longest allowed side in pixels for the output images, read from the launch intent on every
     * onCreate, including after recreation.
     */
    private var maxSize: Int =0
    companion object {
        /**
         * Stored as the "maxSize" extra and read back with 0 as the default when it is absent.
         */
        private var Intent.maxSize: Int
            get() = getIntExtra("maxSize", 0)
            set(value) {
                putExtra("maxSize", value)
            }

        /**
         * With requestIntent null, onCreate builds a chooser with launchPicker; otherwise that
         * intent is started directly with the count attached.
         */
        fun createIntent (
            context: Context,
            maxSize: Int = 0,
            maxCount: Int =1,
            requestIntent: Intent? =null
        ): Intent = Intent(context, PickImageActivity::class.java).apply {
            this.maxSize = maxSize
            this.maxCount = maxCount
            this.requestIntent = requestIntent
        }
    }

    /**
     * Lazy because the cache directories can only be read once the activity has a context; it
     * falls back to cacheDir when no external cache is available.
     */
    private val tempCameraFileLazy = lazy { File(externalCacheDir ?: cacheDir, "image.jpg")}

    private var pickerIntent: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        maxSize = intent.maxSize
        // After recreation the picker was already started, so only maxSize is restored and the
        // pending result arrives in onActivityResult.
        if (savedInstanceState != null) return

        // Removing any earlier photo matters because onActivityResult treats an existing,
        // non-empty file as a camera result.
        tempCameraFile.parentFile.mkdirs()
        tempCameraFile.delete()
        pickerIntent = intent.requestIntent

        when(pickerIntent) {
            null -> launchPicker()
            else -> {
                pickerIntent!!.putExtra("extra_count", intent.maxCount)
                startActivityForResult(pickerIntent!!, 23)
            }
        }
    }

    /**
     * Each copy keeps the original action, data, extras and flags but is made explicit, so every
     * app that resolves appears as its own entry.
     */
    private fun addResolvedActivities(
        list: ArrayList<Intent>,
        intent: Intent
    ) {
        packageManager.queryIntentActivities(intent, 0).forEach {
            val newIntent = Intent(intent)
            newIntent.component = ComponentName(
                it.activityInfo.packageName,
                it.activityInfo.name
            )
            list.add(newIntent)
        }
    }

    // 54 carries the chosen picker intent in data; 55 is passed on as this activity's result.
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        when(resultCode) {
            55 -> {
                setResult(55)
                finish()
            }
            54 -> {
                // A null data yields a null picker intent here.
                pickerIntent = adaptPickerIntent(data)
                startActivityForResult(pickerIntent, 23)
            }
            else -> super.onActivityReenter(resultCode, data)
        }
    }

    private fun adaptPickerIntent(intent: Intent?): Intent? {
        if (intent == null) return null

        when(intent.component?.className) {
            // Google Photos' external picker is replaced by GET_CONTENT on the same component to allow multiple selection.
            "com.google.android.apps.photos.picker.external.ExternalPickerActivity" -> {
                // The original extras are dropped; only the type, the multiple-selection flag and
                // the component are carried over.
                val newIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
                    type = "image/*"
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    component = intent.component
                }
                return newIntent
            }
            ImagePickerMediatorActivity::class.java.name -> {
                intent.putExtra("extra_count", this.intent.maxCount)
            }
        }
        return intent
    }
    private fun beginResize(uri: Uri? = null, file: File? = null) {
        ProgressDialogFragment.showProgress(this)

        val e = ResizeErrorHandler()
        launchInActivity(Dispatchers.IO + e) {
            // A content URI is first copied into a cache file named "copy", so Picasso always
            // decodes from a local file.
            val localFile = file ?: File(cacheDir, "copy").also { target ->
                contentResolver.openInputStream(uri!!)!!.use { input ->
                    input.copyTo(target.outputStream())
                }
            }

            // centerInside with resize keeps the aspect ratio inside a maxSize square, e.g.
            // 4000x3000 with maxSize 1000 gives 1000x750; the memory cache is neither read nor
            // written.
            val bitmap = Picasso.get()
                .load(localFile)
                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                .centerInside()
                .resize(maxSize, maxSize)
                .get()


            // Deletes the source, which is either the camera file or the copy.
            localFile.delete()
            // A null suffix makes Java name the file with ".tmp", even though it holds JPEG data.
            val outputFile = File.createTempFile("pickImage", null, cacheDir)
            outputFile.outputStream().use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                val intent = Intent()
                intent.data = Uri.fromFile(outputFile)
                intent.requestIntent = pickerIntent
                // Tells the caller whether the image came from the camera file.
                intent.putExtra("camera", file != null)
                setResult(Activity.RESULT_OK, intent)
            }
        }.invokeOnCompletion { finish() }
    }
    private fun beginMultiResize(uris: List<Uri>){
        ProgressDialogFragment.showProgress(this)
        val e = ResizeErrorHandler()
        launchInActivity(Dispatchers.IO + e){
            val outputUris = arrayListOf<Uri>()
            var failure: Exception? = null
            try {
                // The first failing URI stops the loop, so with three URIs and the second failing,
                // only the first image is returned.
                uris.forEach { uri ->
                    val bitmap = Picasso.get()
                        .load(uri)
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                        .centerInside()
                        .rotate(0f)
                        .resize(maxSize, maxSize)
                        .get()

                    val outputFile = File.createTempFile("pickImage", null, cacheDir)
                    outputFile.outputStream().use {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                    }
                    outputUris.add(Uri.fromFile(outputFile))
                }
            } catch (e: Exception){
                failure = e
                e.printStackTrace()
            }
            // Fails only when nothing could be converted; otherwise the converted images are returned.
            if (outputUris.isEmpty() && failure != null)
                error(failure.message ?: getString2(R.string.error))

            val intent = Intent()
            // The first image is always in data; the full list is attached only when there is more
            // than one.
            intent.data = outputUris[0]
            intent.requestIntent = pickerIntent

            if (outputUris.size >1){
                intent.setImages(outputUris)
            }
            setResult(Activity.RESULT_OK, intent)

        }.invokeOnCompletion { finish() }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any cancelled or failed picker ends this activity without setting a result.
        if (resultCode != RESULT_OK) {
            finish()
            return
        }

        when(requestCode) {
            23 ->
                if (tempCameraFile.exists() && tempCameraFile.length() > 0) {
                    beginResize(file = tempCameraFile)
                } else {
                    val uris = arrayListOf<Uri>()

                    // Multiple selections arrive in clipData; single ones only in data.
                    val itemCount = data?.clipData?.itemCount ?: 0
                    if (itemCount > 0) {
                        (0 until itemCount).forEach {
                            Log.i("rom", "itemCount: ${data?.clipData?.getItemAt(it)?.uri}")
                            uris.add(data?.clipData?.getItemAt(it)?.uri!!)
                        }

                    }else {
                        val uri = data?.data
                        if (uri != null) {
                            Log.i("rom", "uri: ${uri}")
                            uris.add(uri)
                        }
                    }
                    if (uris.isNotEmpty()){
                        // Extra selections beyond maxCount are dropped before resizing.
                        beginMultiResize(uris.take(intent.maxCount))

                    }else{
                        showToastRes(R.string.unknown_error)
                        finish()
                    }
                }

            else -> finish()
        }
    }

    private fun createCameraIntent(): Intent? {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(packageManager) == null) {
            return null
        }

        // From Android N on, file URIs handed to other apps throw, so a FileProvider content URI
        // is used; its authority must match a provider declared for the app.
        val cameraFileUri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri.fromFile(tempCameraFile)
        } else {
            FileProvider.getUriForFile(this, "$packageName.fileprovider", tempCameraFile)
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The grant flags cover URIs in data and clipData, not in extras, so the output URI is
        // repeated here for the camera app to be allowed to write it.
        intent.clipData = ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, cameraFileUri)

        return intent
    }

    private fun launchPicker() {
        val intents = arrayListOf<Intent>()

        // Camera targets come first, then the in-app picker, then gallery apps answering
        // ACTION_PICK.
        createCameraIntent()?.let {
            addResolvedActivities(intents, it)
        }

        val appPickerIntent = Intent(this, ImagePickerMediatorActivity::class.java)
        addResolvedActivities(intents, appPickerIntent)

        val googlePickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        addResolvedActivities(intents, googlePickerIntent)

        if (!intents.isEmpty()) IntentChooserFragment.show(this, intents)
        else {
            showToast(noAppsMessage)
            finish()
        }
    }

    private val tempCameraFile :File
        get() = tempCameraFileLazy.value

    /**
     * The class is both the context element and its CoroutineExceptionHandler key, so adding it to
     * the context installs it as the handler for the resize jobs.
     */
    private class ResizeErrorHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Exceptions from the resize jobs, including the error raised when no image converted,
            // end up here as a toast with their message.
            exception.printStackTrace()
            showToast(exception.message)
        }
    }

}
