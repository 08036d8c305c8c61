package com.pelnoren.chunk.controller.activity.voicechat.singerduel.match

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity
import com.pelnoren.party.R

/**
 * Transparent host of the 1v1 singer duel match dialog: the chosen style starts a 1v1 match, and
 * closing the dialog closes this screen.
 */
class SingerDuel1v1MatchDialogTranActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun open(context: Context?) {
            if (context == null) return
            val intent = Intent(context, SingerDuel1v1MatchDialogTranActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun receiveParam() {
        StatusBarUtil.setStatusBarMode(this, R.color.transparent)
        // a match already running has its own screen
        if (ActivityStack.isExist(SingerDuelMatchingActivity::class.java) && BaseUserConfig.ins().isSingerDuelMatching()) {
            finish()
        }
    }

    override fun initViews() {
    }

    override fun initData() {
        if (isFinishing) return
        DialogHint.make(SingerDuel1v1MatchDialogFragment.makeMatch(this, object : SingerDuel1v1MatchDialogFragment.ISingerDuelSelectStyle {
            override fun onSelectStyle(entity: SingerDuelStyleEntity) {
                SingerDuelMatchingActivity.open(this@SingerDuel1v1MatchDialogTranActivity, entity.styleId, null, 0, null,
                        VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1.serverName)
            }
        }, Runnable { finish() })).show()
    }
}
