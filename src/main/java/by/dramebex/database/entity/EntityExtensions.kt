/*
 * Turns each model into its database entity by handing the receiver to the matching static
 * converter. The JvmName annotation compiles these extensions into a class named EntityExtensions.
 */
@file:JvmName("EntityExtensions")

package by.dramebex.database.entity

import by.dramebex.models.Chat
import by.dramebex.models.Lot
import by.dramebex.models.LotBet
import by.dramebex.models.Notification
import by.dramebex.models.Review
import by.dramebex.models.User

/**
 * Kotlin forms of the static *EntityKt converters, as callers write them: lot.toEntity().
 */
fun Chat.toEntity(): ChatEntity = ChatEntityKt.toEntity(this)

fun Lot.toEntity(): LotEntity = LotEntityKt.toEntity(this)

/**
 * Only the bet conversion needs extra input: the id of the lot that owns the bet, passed straight
 * to the converter.
 */
fun LotBet.toEntity(lotId: Long): LotBetEntity = LotBetEntityKt.toEntity(this, lotId)

fun Notification.toEntity(): NotificationEntity = NotificationEntityKt.toEntity(this)

fun Review.toEntity(): ReviewEntity = ReviewEntityKt.toEntity(this)

fun User.toEntity(): UserEntity = UserEntityKt.toEntity(this)
