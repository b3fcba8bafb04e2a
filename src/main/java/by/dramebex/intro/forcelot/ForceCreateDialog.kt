package by.dramebex.intro.forcelot

import android.app.Activity
import android.app.Dialog
import bz.cyleria.libs.showDialog

/**
 * Shown over the force-create screen while the lot created from it waits for moderation. Its
 * button creates one more lot; what cancelling does is left to the caller.
 */
fun showForceCreateDialog(activity: Activity, onCreate: () -> Unit): Dialog =
    activity.showDialog(
        title = "Лот на модерации",
        message = "Как только лот пройдёт модерацию, откроется лента. А пока можно создать ещё один лот.",
        okText = "Создать ещё",
        okCallback = onCreate
    )
