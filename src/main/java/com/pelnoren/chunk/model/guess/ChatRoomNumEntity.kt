/*
 * Plain holder of four room counters, with no parsing or validation.
 */
package com.pelnoren.chunk.model.guess

class ChatRoomNumEntity(var memberCount: Int, var watchCount: Int, var watchPosition: Int, var pageCount: Int)
