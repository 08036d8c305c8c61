/*
 * Pairs a user id with a seat number, with data-class value equality.
 */
package com.pelnoren.chunk.model.guess

data class VoiceChatRoomResetSeatsEntity(
    val userId: Int,
    val seatNo: Int
)
