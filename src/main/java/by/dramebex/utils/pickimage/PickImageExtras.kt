/*
 * Typed accessors for the extras of an image-picking intent: the intent to hand back, the picked
 * image URIs and the count limit.
 */
@file:JvmName("PickImageExtras")

package by.dramebex.utils.pickimage

import android.content.Intent
import android.net.Uri

var Intent.requestIntent: Intent?
	get() = getParcelableExtra("requestIntent")
	set(value) {
		putExtra("requestIntent", value)
	}

fun Intent.setImages(value: ArrayList<Uri>) {
	putParcelableArrayListExtra("images", value)
}

fun Intent.getImages(): ArrayList<Uri>? = getParcelableArrayListExtra("images")

/**
 * Reads 0 when the extra was never set.
 */
var Intent.maxCount: Int
	get() = getIntExtra("maxCount", 0)
	set(value) {
		putExtra("maxCount", value)
	}
