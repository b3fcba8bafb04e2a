/*
 * Builds the dialogs used while a lot is being created: bottom-sheet pickers for lifetime and lot
 * type, a numeric prompt for a custom promo lifetime, an exit confirmation, and the dialog shown
 * after creation. The option tables are top-level arrays built once and also exposed through
 * getter functions. The pickers map a tapped position back into those arrays and pass hours or a
 * type string to the caller's callback. The LotCreateState extensions turn the coupon fields into
 * PromoParams, or null when those fields are incomplete.
 */
package by.dramebex.lot.create

import android.app.Activity
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import bz.cyleria.libs.app
import bz.cyleria.libs.getString2
import bz.cyleria.libs.onTextChanged2
import bz.cyleria.libs.showDialog
import bz.cyleria.libs.showKeyboard
import by.dramebex.app.R
import by.dramebex.ViewIds
import by.dramebex.feed.update.shareLot
import by.dramebex.location.findStartCity
import by.dramebex.location.toLocation
import by.dramebex.models.Lot
import by.dramebex.models.PromoParams
import by.dramebex.realtime.Realtime
import by.dramebex.ui.BottomSheetHelper
import by.dramebex.ui.BottomSheetItem
import com.google.android.material.button.MaterialButton
import cyleria.libs.ui.addFilter

/**
 * Codes are lifetimes in hours. The strings are resolved once, when this file's top-level
 * properties are initialized, so they keep the locale in effect at that moment.
 */
private val lifetimes = arrayOf(
    LotHeader(
        1,
        getString2(R.string.lot_lifetime1_title),
        getString2(R.string.lot_lifetime1_desc)
    ),
    LotHeader(
        8,
        getString2(R.string.lot_lifetime8_title),
        getString2(R.string.lot_lifetime8_desc)
    ),
    LotHeader(
        24,
        getString2(R.string.lot_lifetime24_title),
        getString2(R.string.lot_lifetime24_desc)
    ),
    LotHeader(
        96,
        getString2(R.string.lot_lifetime96_title),
        getString2(R.string.lot_lifetime96_desc)
    )
)

/**
 * Codes are hours: 4×24=96, 14×24=336, 21×24=504, 30×24=720. The -1 entry opens the custom prompt
 * instead of returning a code.
 */
private val promoLifetimes = arrayOf(
    LotHeader(96, formatDays(4)),
    LotHeader(336, formatDays(14)),
    LotHeader(504, formatDays(21)),
    LotHeader(720, formatDays(30)),
    LotHeader(-1, getString2(R.string.input_other))
)

/**
 * The second value is the string compared with LotCreateState.type, and "promotion" is the value
 * isPromotion checks.
 */
private val lotTypes = arrayOf(
    LotTitleType(getString2(R.string.lot_type_auction), "auction"),
    LotTitleType(getString2(R.string.lot_type_viral), "viral"),
    LotTitleType(getString2(R.string.lot_type_promotion), "promotion")
)

fun Context.showSelectLotLifetimeDialog(
    isPromo: Boolean,
    selectedIndex: Int = -1,
    body: (Int) -> Unit
) {
  // The tapped position indexes straight into this array, so the sheet rows must keep the array's
  // order.
  val items = if (isPromo) promoLifetimes else lifetimes

  val title = when (isPromo) {
    true -> getString(R.string.select_lot_lifetime_promo_title)
    else -> getString(R.string.select_lot_lifetime_title)
  }

  BottomSheetHelper.show(this, title,
      items.map { BottomSheetItem(it.title, it.subtitle) },
      selectedIndex) { dialog, pos ->

    val header = items[pos]
    val code = header.code
    // For -1 the callback is not called here; the custom dialog calls it later with hours, or
    // never if that dialog is cancelled. The sheet is dismissed right after the prompt opens.
    if (code == -1) {
      // кастомный
      showCustomLifetimeDialog(body)
    } else {
      // стандартные варианты
      body(code)
    }
    dialog.dismiss()

  }
}

private fun Context.showCustomLifetimeDialog(
    body: (Int) -> Unit
) {
  val dialog = showDialog(
          R.string.promo_lifetime_bounds,
          cancelCallback = {},
          okCallback = {},
          titleView = R.layout.dialog_custom_answer,
          okText = R.string.done
      )
  val edit: EditText = dialog.findViewById<EditText>(ViewIds.dialogEditText)!!
  edit.hint = "0"
  edit.addFilter(InputFilter.LengthFilter(3))
  edit.inputType = InputType.TYPE_CLASS_NUMBER
  edit.showKeyboard()
  val okBtn = dialog.findViewById<View>(android.R.id.button1)!!
  // OK stays disabled until the text parses to 1..366. The number input type and the 3-character
  // filter cap entry at 999. For example, "14" enables OK and returns 14×24=336 hours, the same
  // value as the 14-day preset.
  okBtn.isEnabled = false
  // entered days are returned as hours
  okBtn.setOnClickListener {
    val days = edit.text.toString().toIntOrNull() ?: 0
    body(days * 24)
    dialog.dismiss()
  }
  // only 1..366 days are accepted
  edit.onTextChanged2 {
    val n = edit.text.toString().toIntOrNull() ?: 0
    okBtn.isEnabled = n in 1..366
  }
}

/**
 * n is both the plural quantity and the format argument. The string comes from the application
 * resources rather than the calling context.
 */
private fun formatDays(n: Int): String {
  val days = app.resources
      .getQuantityString(R.plurals.duration_days, n, n)
  return days
}

fun Context.showSelectLotTypeDialog(current: String, body: (String) -> Unit) {
  // An unknown current type gives -1, the same value the lifetime picker uses as its default
  // selectedIndex.
  val selectedIndex = lotTypes.indexOfFirst { it.type == current }
  BottomSheetHelper.show(this,
      getString2(R.string.lot_type),
      lotTypes.map { BottomSheetItem(it.title, null) }, selectedIndex) { dialog, i ->
    val lotTypes = getLotTypes()
    body(lotTypes[i].type)
    dialog.dismiss()
  }
}

fun getLifetimes(): Array<LotHeader> {
  return lifetimes
}

fun getPromoLifetimes(): Array<LotHeader> {
  return promoLifetimes
}

fun getLotTypes(): Array<LotTitleType> {
  return lotTypes
}

/**
 * @return промо-параметры, если они введены и корректны
 */
fun LotCreateState.toPromoParams(): PromoParams? {
  if (!isWithCoupon) {
    return null
  }
  val promoCode = this.promoLink.trim().ifBlank { null } ?: return null
  val promoUrl = if (!promoCode.startsWith("http")) "https://$promoCode" else promoCode
  val promoLinkText = this.promoLinkText.trim().ifBlank { null } ?: return null

  return PromoParams(
      promoUrl,
      promoLinkText,
      null,
      if (isPromotion()) minCount else 0,
      0,
      if (isPromotion()) instruction else null,
      null
  )
}

fun LotCreateState.isPromotion(): Boolean {
  return isWithCoupon && this.type == "promotion"
}

fun Activity.showConfirmExitDialog() {
  val dialog = BottomSheetHelper.createBottomSheet(this, R.layout.dialog_confirm_exit)
  // Close finishes the activity with the sheet still open; Stay only dismisses the sheet.
  dialog.findViewById<MaterialButton>(ViewIds.dialogCloseBtn)!!
      .setOnClickListener { finish() }
  dialog.findViewById<MaterialButton>(ViewIds.dialogStayBtn)!!
      .setOnClickListener { dialog.dismiss() }
  dialog.show()
}

fun FragmentActivity.showLotCreatedDialog(
    lot: Lot,
    onCancel: (Boolean) -> Unit
) {

  // стартовый город
  if (lot.status == 11) {
    val config = Realtime.appConfigLiveData.value
    // A null config skips the start-city dialog. Status-11 lots without a start city fall through
    // to the dialogs below.
    if (config?.findStartCity(lot.toLocation()) != null) {
      // Cancelling reports false. The add button reports true but does not dismiss the dialog
      // itself.
      val alertDialog = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
      alertDialog.setView(R.layout.dialog_start_city_created_lot)
      alertDialog.setOnCancelListener {
        onCancel(false)
      }
      val dialog = alertDialog.show()
      dialog.findViewById<MaterialButton>(ViewIds.dialogStartCityAddLotBtn)!!
          .setOnClickListener { onCancel(true) }
      return
    }
  }

  // промо-кампания
  if (lot.isPromo) {
    // The trailing lambda reports false; OK gets an empty callback and reports nothing.
    showDialog(
        R.string.promo_lot_created_title,
        R.string.promo_lot_created_message,
        okCallback = {}
    ) {
      onCancel(false)
    }
    return
  }

  // обычное объявление
  val alertDialog = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
  alertDialog.setView(R.layout.dialog_created_lot)
  alertDialog.setOnCancelListener {
    onCancel(false)
  }
  val dialog = alertDialog.show()
  dialog.findViewById<MaterialButton>(ViewIds.dialogAddLotBtn)!!
      .setOnClickListener { onCancel(true) }
  // Sharing tags the call with "own_popup" and leaves the dialog open without calling onCancel.
  dialog.findViewById<MaterialButton>(ViewIds.dialogShareBtn)!!
      .setOnClickListener { this.shareLot(lot, "own_popup") }
}
