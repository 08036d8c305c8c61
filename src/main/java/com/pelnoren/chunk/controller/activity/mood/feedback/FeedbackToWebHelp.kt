/*
 * Sends the user from a feedback entry point to a web feedback page, unless the room is currently
 * pushing a stream. In that case it only shows a blocking hint dialog. Before opening the page it
 * pauses media playback. It also exposes two pass-throughs that drop or restore the current room's
 * play mute intercept.
 */
package com.pelnoren.chunk.controller.activity.mood.feedback

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.core.app.ComponentActivity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.room.StreamConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat
import com.pelnoren.chunk.controller.manage.stream.StreamManager
import com.pelnoren.chunk.media.v55.MediaPlayerManager
import com.pelnoren.party.R

object FeedbackToWebHelp {

    // 推流模式下只弹提示，否则暂停播放并打开反馈网页
    fun startFeedbackToWeb(mContext: Context?, mSourceKey: String? = null) {
        // Contexts that are not a ComponentActivity, including null, make this call do nothing.
        if (mContext is ComponentActivity) {
            // While pushing a stream, the page is not opened. An uncancelable dialog with a single
            // confirm button is shown instead.
            if (StreamConfig.StreamMode.isPushMode(StreamManager.ins().currentStreamStatus)) {
                DialogHint
                    .make(DialogConfig.Type.UnCancelable, 1, mContext as Activity?, R.string.record_feedback_can_not_divided_tip, R.string.confirm, null)
                    .show()
                return
            }
            // When no MediaPlayerManager instance is available, this step is skipped and the page
            // still opens.
            MediaPlayerManager.ins()?.let {
                if (it.isPlaying())
                    it.pausePlayback()
            }
            // TextUtils.isEmpty is true for both null and an empty key, so either gives the plain
            // entrance URL. Any other key gives the URL built with that key as a parameter.
            WebViewActivityCompat.openPageWithMutePullStream(mContext, if (TextUtils.isEmpty(mSourceKey)) HelperUtils.getHelperAppInstance().beatNotFoundEntranceUrl else HelperUtils.getHelperAppInstance().getBeatNotFoundEntranceUrlWithParameter(mSourceKey), mContext.getString(R.string.record_feedback_can_not_find_song))
        }
    }

    // 放开拉流的限制
    fun clearPlayMuteIntercept() {
        // With no current room instance, both pass-throughs do nothing.
        RoomManager.currentNullableInstance()?.clearPlayMuteIntercept()
    }

    // 恢复拉流的限制
    fun setPlayMuteIntercept() {
        RoomManager.currentNullableInstance()?.setPlayMuteIntercept()
    }
}
