/*
 * Extensions that hand the FragmentActivity to ProgressDialogFragment's showProgress or
 * hideProgress.
 */
@file:JvmName("FragmentProgressKt")

package cyleria.libs.ui

import androidx.fragment.app.FragmentActivity


fun FragmentActivity.showProgress() = ProgressDialogFragment.showProgress(this)

fun FragmentActivity.hideProgress() = ProgressDialogFragment.hideProgress(this)
