package com.pelnoren.chunk.model.guess

/**
 * @Description 抢唱触发,需要用户信息
 */
data class GuessSongGrabUserEntity(val userId: Int, var seatNo: Int, var isInSeat: Boolean)
