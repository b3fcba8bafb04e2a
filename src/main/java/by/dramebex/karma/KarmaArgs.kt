package by.dramebex.karma

import android.os.Bundle

// Arguments of the karma screens, written by KarmaGetFragment.launch.

fun Bundle.putMode(mode: KarmaGetFragment.Mode) = putString("mode", mode.name)

fun Bundle.getMode(): KarmaGetFragment.Mode = KarmaGetFragment.Mode.valueOf(getString("mode")!!)

/** The karma the lot asks for. */
fun Bundle.putKarmaAmount(amount: Int) = putInt("karmaAmount", amount)

fun Bundle.getKarmaAmount(): Int = getInt("karmaAmount")

/** The karma the user already holds on the lot. */
fun Bundle.putLotProduceCount(count: Int) = putInt("lotProduceCount", count)

fun Bundle.getLotProduceCount(): Int = getInt("lotProduceCount")
