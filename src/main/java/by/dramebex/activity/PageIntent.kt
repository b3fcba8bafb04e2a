@file:JvmName("PageIntentKt")

package by.dramebex.activity

import android.content.Intent

/*
 * The page int of an Intent, kept in the "page" extra. A missing extra reads as 0.
 */

fun Intent.setPage(page: Int) {
    putExtra("page", page)
}

fun Intent.getPage(): Int = getIntExtra("page", 0)
