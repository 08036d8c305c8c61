package com.pelnoren.chunk.model.room.gift

/**
 * <pre>
 *     desc   : 包含礼物接受者
 * </pre>
 */
interface NormalRoomPresentReceiveUser {

    /**
     * Identifies one receiver of a present; name may be null.
     */
    val id: Int
    val name: String?

}
