/*
 * Reads and writes the lot-creation state and its source under fixed keys in a Bundle.
 */
@file:JvmName("LotCreateBundleKt")

package by.dramebex.lot.create

import android.os.Bundle

var Bundle.state: LotCreateState?
    get() = getParcelable("state")
    set(value) = putParcelable("state", value)

fun Bundle.getSource(): String? = getString("source")

fun Bundle.setSource(source: String?) = putString("source", source)
