package com.pelnoren.chunk.controller.dialog.room

/**
 * 领取红包对话框，结果接收者
 */
interface ReceiveRedPacketDialogResultReceiver {

    /**
     * 抢到红包
     * @param kdNum 抢到的数量
     * @param isPromoRedPacket 是否是推广红包
     */
    fun refreshReceiveSucceed(kdNum: Long, isPromoRedPacket: Boolean)

    /**
     * 没抢到红包
     * @param reason 扩展选项
     * @param isPromoRedPacket 是否是推广红包
     */
    fun refreshReceiveFailedWithHint(reason: Int, isPromoRedPacket: Boolean)

    /**
     * 结束抢红包请求
     */
    fun receiveRequestFinished()

}
