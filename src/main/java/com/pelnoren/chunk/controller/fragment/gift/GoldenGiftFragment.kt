/*
 * Golden-gift variant of the song room gift list. Listing and deleting go through giftListData for
 * mGiftType, and results are handed to the parent's success and failure handlers. Tapping a row
 * opens the golden gift detail screen for that task.
 */
package com.pelnoren.chunk.controller.fragment.gift

import android.content.Intent
import com.pelnoren.chunk.controller.activity.users.gift.GoldenGiftDetailActivity
import com.pelnoren.chunk.model.user.gift.GiftListData
import com.pelnoren.chunk.model.user.gift.SongRoomGiftInfo

class GoldenGiftFragment : SongRoomGiftFragment() {
    override fun requestDataImp(offset: Long) {
        // Only a first page switches the state layout, so rows already shown stay visible while
        // further pages load.
        if (offset == 0L) {
            // loading
            stateFrameLayout.state = 1
        }
        giftListData?.requestGoldenGiftList(
            offset, mGiftType,
            object : GiftListData.IRequestGoldenGiftListener {
                override fun onSuccess(offset: Long, list: List<SongRoomGiftInfo>) {
                    this@GoldenGiftFragment.onRequestDataImpSuccess(offset, list)
                }

                override fun onFail(errNo: Int, errMsg: String) {
                    // Only the error number is passed on, and the message is dropped.
                    this@GoldenGiftFragment.onRequestDataImpFail(errNo)
                }
            })
    }

    override fun requestDataDelete(position: Int, taskId: String?) {
        giftListData.requestGoldenGiftDelete(mGiftType, position, taskId, object :
            GiftListData.IRequestDeleteListener {
            override fun onSuccess(position: Int, taskId: String?) {
                this@GoldenGiftFragment.onRequestDataDeleteSuccess(position, taskId)
            }

            // A failed delete leaves the list unchanged.
            override fun onFail(errNo: Int, errMsg: String?) {}
        })
    }


    override fun onItemClick(songRoomGiftInfo: SongRoomGiftInfo) {
        val intent = Intent(activity, GoldenGiftDetailActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The detail screen reads the task id, song name and gift type under these keys.
            putExtra("singingId", songRoomGiftInfo.taskId)
            putExtra("song_name", songRoomGiftInfo.accompanyName)
            putExtra("gift_type", mGiftType)
        }
        startActivity(intent)
    }
}
