/*
 * Reuses the song-room gift detail screen but fetches pages through requestGoldenGiftDetailData,
 * passing the inherited singing id, offset time and gift type. Results go to the inherited success
 * and failure handlers, and the failure message is dropped.
 */
package com.pelnoren.chunk.controller.activity.users.gift

import com.pelnoren.chunk.model.user.gift.GiftListData
import com.pelnoren.chunk.model.user.gift.SongRoomGiftDetailInfo

class GoldenGiftDetailActivity : SongRoomGiftDetailActivity() {
    override fun requestData(offSetTime: Long) {
        giftListData.requestGoldenGiftDetailData(singingId,offSetTime,mGiftType,object: GiftListData.IRequestGoldenGiftDetailListener{
            override fun onSuccess(offset: Long, list: List<SongRoomGiftDetailInfo>) {
                onRequestDataSuccess(offset, list)
            }

            override fun onFail(errNo: Int, errMsg: String, offset: Long) {
                onRequestDataFail(errNo, offset)
            }
        })
    }
}
