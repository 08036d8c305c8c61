/*
 * Hosts the want-play dialog fragment in an activity with no open animation and no views of its
 * own. receiveParam makes the status bar transparent, connects the dialog's listener and shows the
 * dialog. Closing the dialog finishes the activity. Enroll and cancel clicks are filtered by play
 * mode, sent through WantPlayManager, and each successful reply is written back into the dialog.
 */
package com.pelnoren.chunk.controller.activity.users.task

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.wantplay.WantPlayManager
import com.pelnoren.chunk.controller.activity.wantplay.WantPlayManager.IWantPlayCallBack
import com.pelnoren.chunk.controller.dialog.voicechat.home.VoiceChatHomeWantPlayDialogFragment
import com.pelnoren.chunk.controller.dialog.voicechat.home.VoiceChatHomeWantPlayDialogFragment.IWantPlayDialogListener
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo
import com.pelnoren.chunk.model.wantplay.WantPlayEnrollForSuccessInfo

class VoiceChatHomeWantPlayDialogActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun buildIntent(context: Context?): Intent? {
            // A null context gives a null intent instead of an exception.
            context ?: return null
            return Intent(context, VoiceChatHomeWantPlayDialogActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super so the activity opens with no transition animation.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
    }

    override fun receiveParam() {
        // The flags let content draw behind a transparent status bar, and the version check limits
        // this to Lollipop and later.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status bar：透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        mWantPlayDialog.setDependentActivity(this)
        mWantPlayDialog.setFrom(1)
        mWantPlayDialog.setListener(object : IWantPlayDialogListener {
            override fun wantPlayExplainClick() {
                onWantPlayExplainClick()
            }

            override fun wantPlayEnrollFor(info: RoomListWantPlayInfo) {
                onWantPlayEnrollFor(info)
            }

            // The activity exists only to host this dialog, so leaving the dialog closes the
            // activity as well.
            override fun wantPlayExit() {
                finish()
            }
        })
        mWantPlayDialog.show()
    }

    override fun initData() {
    }

    /**
     * Created when the activity object is built, so it already exists when receiveParam uses it,
     * even though it is declared further down.
     */
    private val mWantPlayDialog = VoiceChatHomeWantPlayDialogFragment()

    /**
     * 想玩说明
     */
    private fun onWantPlayExplainClick() {
        if (!isFinishing) {
            // A new manager is made for each click, and the dialog is skipped once the activity is
            // finishing.
            WantPlayManager().showExplainDialog(this)
        }
    }

    /**
     * 想玩列表 - 刷新数据 - 添加想玩，取消想玩点击
     */
    private fun onWantPlayEnrollFor(info: RoomListWantPlayInfo) {
        // Maps the item's raw play mode to the enum, and the result decides whether the click is
        // handled at all.
        val vrpme = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(info.playMode)
        // Only Guess, GuessSong, GuessDraw, SingerDuel and SharkBite go on. A mode that maps to
        // any other value, or a finishing activity, returns with no request.
        if (isFinishing || (VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess != vrpme && VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong != vrpme && VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw != vrpme && VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel != vrpme && VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite != vrpme)) {
            return
        }
        WantPlayManager().requestWantPlay(this, info, vrpme, "chatroomList", object : IWantPlayCallBack {
            override fun onEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo) {
                // The reply's play mode is set to the enum's type before the dialog entry is
                // updated; true marks it enrolled, and false in the cancel case below marks it
                // cancelled.
                successInfo.playMode = vrpme.type
                mWantPlayDialog?.updateWantPlaya(successInfo, true)
            }

            override fun onCancelEnrollForSuccess(wantPlayInfo: WantPlayEnrollForSuccessInfo) {
                wantPlayInfo.playMode = vrpme.type
                mWantPlayDialog?.updateWantPlaya(wantPlayInfo, false)
            }

            override fun onEnrollForFailed(errno: Int, errMsg: String?) {
            }
        })
    }
}
