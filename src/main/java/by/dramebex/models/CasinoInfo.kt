/*
 * Holds a casino win time and spent ids, defaulting to zero and an empty set.
 */
package by.dramebex.models

import java.util.HashSet

data class CasinoInfo(
    val casinoWinTime: Long = 0,
    val spentIds: HashSet<Long> = hashSetOf()
)
