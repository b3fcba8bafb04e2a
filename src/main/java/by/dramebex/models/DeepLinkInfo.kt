/*
 * Reads deep-link query parameters into nullable fields; a null URI yields all nulls.
 */
package by.dramebex.models

import android.net.Uri

data class DeepLinkInfo(
    val source: String?,
    val referrer: String?,
    val lotId: Long?,
) {
    companion object {
        /**
         * A lot_id that is not a whole number, such as "abc", becomes null rather than throwing.
         */
        fun fromUri(uri: Uri?): DeepLinkInfo {
            return DeepLinkInfo(
                source = uri?.getQueryParameter("source"),
                referrer = uri?.getQueryParameter("referrer"),
                lotId = uri?.getQueryParameter("lot_id")?.toLongOrNull()
            )
        }
    }
}
