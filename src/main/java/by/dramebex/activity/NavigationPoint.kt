/*
 * Helpers that put the invisible NavigatePointActivity under a screen and later start it again.
 * Each Context extension gets a JVM name ending in Of, and a plain function taking the context is
 * added for Java callers.
 */
@file:JvmName("NavigationPointKt")

package by.dramebex.activity

import android.content.Context
import android.content.Intent

@JvmName("popToNavigationPointOf")
fun Context.popToNavigationPoint() {
    startActivity(navigationPointIntent())
}

fun popToNavigationPoint(context: Context) = context.popToNavigationPoint()

@JvmName("navigationPointIntentOf")
fun Context.navigationPointIntent(): Intent = Intent(this, NavigatePointActivity::class.java)

fun navigationPointIntent(context: Context): Intent = context.navigationPointIntent()

@JvmName("startWithNavigationPointOf")
fun Context.startWithNavigationPoint(intent: Intent) {
    // The anchor comes first in the array, so the target screen opens on top of it.
    startActivities(arrayOf(navigationPointIntent(), intent))
}

fun startWithNavigationPoint(context: Context, intent: Intent) = context.startWithNavigationPoint(intent)
