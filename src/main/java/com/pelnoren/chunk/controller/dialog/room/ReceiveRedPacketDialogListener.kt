package com.pelnoren.chunk.controller.dialog.room

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.model.room.RedPacketEntity

/**
 * 领取红包对话框，事件监听
 */
interface ReceiveRedPacketDialogListener {

    /**
     * 点击关闭
     */
    fun onDismissClicked(dialog: DialogHint?)

    /**
     * 点击抢
     * @param resultReceiver 结果接收者
     * @param dialog 对话框
     * @param redPacket 红包信息
     */
    fun onReceiveClicked(resultReceiver: ReceiveRedPacketDialogResultReceiver, dialog: DialogHint?, redPacket: RedPacketEntity)

    /**
     * 点击跳过
     * @param dialog 对话框
     * @param redPacket 红包信息
     */
    fun onSkipClicked(dialog: DialogHint?, redPacket: RedPacketEntity)

    /**
     * 点击已领清单
     * @param dialog 对话框
     * @param redPacket 红包信息
     */
    fun onReceivedHistoriesClicked(dialog: DialogHint?, redPacket: RedPacketEntity)

}
