package by.dramebex.lot.create

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import by.dramebex.Repository
import by.dramebex.app.R
import by.dramebex.database.withAppDatabase
import by.dramebex.feed.update.getLotId
import by.dramebex.location.toLatLng
import by.dramebex.models.ImageData
import by.dramebex.models.Lot
import by.dramebex.network.request.CreateLotRequest
import by.dramebex.settings
import by.dramebex.utils.pickimage.getImages
import by.dramebex.utils.pickimage.requestIntent
import bz.cyleria.libs.asBase64String
import bz.cyleria.libs.getString2
import com.google.android.gms.maps.model.LatLng
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Form of LotCreateFragment and its promo section, for a new lot (id 0) or an edited one. The
 * lifetime is kept in hours, in photoMin for a plain lot and in photoMax for a promo lot.
 */
class LotCreateViewModel(args: Bundle) : ViewModel() {

    private val lotId = args.getLotId()

    /** A new lot starts with the category picker followed by the photo picker. */
    var state = LotCreateState().apply { isEnabled = lotId == 0L }
        private set

    private val promoEnabledLiveData = MutableLiveData<Boolean>()

    private val loadJob by lazy {
        viewModelScope.async {
            val lot = withAppDatabase { getLot(lotId) } ?: Repository.updateLot(lotId)
            fillFrom(lot)
        }
    }

    fun restoreState(saved: LotCreateState?) {
        if (saved != null) {
            state = saved
        }
    }

    /** Loads the edited lot into the form once, whoever asks first. */
    fun loadAsync(): Deferred<Unit> = loadJob

    private fun fillFrom(lot: Lot) {
        state.description = lot.description
        state.images.clear()
        lot.media.mapTo(state.images) { it.url }
        state.location = LatLng(lot.lat, lot.lon)
        state.deadline = lot.categoryId
        state.isWithCoupon = lot.isPromo
        if (lot.isPromo) state.photoMax = lot.lifetime else state.photoMin = lot.lifetime
        state.type = lot.type
        state.isFeatured = lot.isPromo && lot.distance == 0
        if (lot.distance != 0) state.timeLimit = lot.distance
        lot.karma?.let { state.quantity = it }
        lot.promoParams?.let { params ->
            state.promoLink = params.link ?: ""
            state.promoLinkText = params.description ?: ""
            state.minCount = params.count
            state.instruction = params.instruction ?: ""
        }
    }

    fun lifetimes(): Array<LotHeader> = if (state.isWithCoupon) getPromoLifetimes() else getLifetimes()

    fun lifetimeHours(): Int = if (state.isWithCoupon) state.photoMax else state.photoMin

    fun selectLifetime(hours: Int) {
        if (state.isWithCoupon) state.photoMax = hours else state.photoMin = hours
    }

    /** Follows the promo switch; the lifetime row shows the promo or the plain lifetime. */
    fun saveEnabledLiveData(): LiveData<Boolean> = promoEnabledLiveData

    fun setPromoEnabled(enabled: Boolean) {
        state.isWithCoupon = enabled
        promoEnabledLiveData.value = enabled
    }

    /**
     * Adds the photos PickImageActivity returned and remembers the picker that was used. Any
     * answer ends the category-then-photos start.
     */
    fun onImagePicked(resultCode: Int, data: Intent?) {
        state.isEnabled = false
        if (resultCode != Activity.RESULT_OK || data == null) return
        state.intent = data.requestIntent
        val uris = data.getImages() ?: listOfNotNull(data.data)
        uris.mapTo(state.images) { it.toString() }
    }

    /** The reason the form cannot be sent, or null. */
    fun errorText(): CharSequence? {
        val description = state.description.trim()
        if (description.isEmpty()) {
            return getString2(R.string.warn_empty_lot_description)
        }
        if (!settings.isTrusted) {
            return Repository.validateMessage(description)
        }
        return null
    }

    suspend fun submit(): Lot {
        val media = withContext(Dispatchers.IO) { state.images.map { it.toImageData() } }
        val request = CreateLotRequest(
            id = lotId.takeIf { it != 0L },
            description = state.description.trim(),
            meetingTime = 0,
            isPickup = true,
            categoryId = state.deadline,
            media = media,
            lat = state.location?.latitude,
            lon = state.location?.longitude,
            lifetime = lifetimeHours(),
            isPromo = state.isWithCoupon,
            promoParams = state.toPromoParams(),
            distance = if (state.isWithCoupon && !state.isFeatured) state.timeLimit else 0,
            type = if (state.isWithCoupon) state.type else "auction",
            start = if (state.isPromotion()) state.quantity else null
        )
        return if (lotId == 0L) Repository.createLot(request) else Repository.updateLot(request)
    }

    /** Debug builds: a description, the first category, the known location and a grey photo. */
    suspend fun debugFill(activity: Activity) {
        state.description = "Debug lot ${System.currentTimeMillis()}"
        state.deadline = Repository.getCategories().first { it.isSelectable }.id
        state.location = (settings.location ?: settings.profileGeo)?.toLatLng()
        if (state.images.isEmpty()) {
            val file = withContext(Dispatchers.IO) {
                File.createTempFile("pickImage", null, activity.cacheDir).also { file ->
                    val bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)
                    bitmap.eraseColor(Color.GRAY)
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                }
            }
            state.images.add(Uri.fromFile(file).toString())
        }
    }

    /** Photos already on the server go by url, new ones as JPEG bodies. */
    private fun String.toImageData(): ImageData =
        if (startsWith("http")) {
            ImageData("", null, this, "image")
        } else {
            ImageData(File(Uri.parse(this).path!!).inputStream().asBase64String, "jpg", null, "image")
        }
}
