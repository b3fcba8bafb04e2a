/*
 * Firestore-mapped chat state; PropertyName maps the snake_case fields, and the defaults give a
 * no-argument constructor.
 */
package by.dramebex.models

import com.google.firebase.firestore.PropertyName

data class ChatState(
    @JvmField
    val status: String = "finish",
    @JvmField
    @PropertyName("winner_writing")
    val winnerWriting: Boolean = false,
    @JvmField
    @PropertyName("owner_writing")
    val ownerWriting: Boolean = false
)
