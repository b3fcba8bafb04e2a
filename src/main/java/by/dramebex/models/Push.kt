/*
 * Models a push notification; only source can change after construction, and the nested ids are
 * non-null.
 */
package by.dramebex.models

data class Push(
    val createdAt: Double,
    val type: String?,
    val title: String?,
    val message: String?,
    val data: Data?,
    var source: String?
) {
    data class Data(
        val image: String?,
        val lotId: Long,
        val userId: Long,
        val chatId: Long
    )
}
