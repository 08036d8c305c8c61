/*
 * Opens a FlashCarousel room from an intermediate screen and closes that screen once room entry
 * reports back. open builds the launch intent, initViews sets the status bar mode and layout, and
 * initData passes the entry config to EnterRoomUtils, whose success and failure callbacks both
 * call finish.
 */
package com.pelnoren.chunk.controller.activity.flashroom.back

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

/**
 * Describe:用于开启新房间，之后关闭上一个房间
 */
class FlashCarouselMiddleActivity : BaseActivity() {

    companion object {
        fun open(context: Context?) {
            if (context == null) return
            val intent = Intent(context, FlashCarouselMiddleActivity::class.java)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
            // because there is no existing task to launch into.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }


    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        setContentView(R.layout.activity_flash_carousel_middle_layout)
    }

    override fun initData() {
        // The room id is empty and only the room type and the "from" tag are set, so
        // EnterRoomUtils decides which room to enter.
        EnterRoomUtils(this).enterRoom(EnterRoomConfig.Builder("", RoomConfig.RoomTypeEnum.FlashCarousel).from("FlashCarouselMiddleActivity").build(), object : EnterRoomUtils.IEnterRoomListener {
            override fun onSuccess(roomId: String, roomType: RoomConfig.RoomTypeEnum) {
                finish()
            }

            override fun onFailed(errno: Int, errMsg: String, roomId: String?) {
                finish()
            }

        })
    }

    override fun receiveParam() {
    }

    /**
     * Back presses are ignored, so the user cannot leave before enterRoom calls one of its
     * listeners.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
    }
}
