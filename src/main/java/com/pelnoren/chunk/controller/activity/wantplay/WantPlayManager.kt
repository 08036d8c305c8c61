/*
 * Runs the "want to play" flow from room screens: it opens a panel dialog, sends a room click to
 * one of two room activities, and turns an option click into either a cancel-enrollment
 * confirmation or an enrollment sequence. Enrollment fetches the config through WantPlayData, may
 * show a time and style selection dialog, may check the chosen styles with the server, and then
 * submits the period and a style JSON array. The only shared state is the last EnrollForGameDialog
 * shown, which later steps dismiss or prune, and each network step creates a fresh WantPlayData.
 * Results go back to callers through IWantPlayCallBack.
 */
package com.pelnoren.chunk.controller.activity.wantplay

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.collection.SimpleArrayMap
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.dialog.room.EnrollForExplainDialog
import com.pelnoren.chunk.controller.dialog.room.EnrollForGameDialog
import com.pelnoren.chunk.controller.dialog.room.EnrollForGameSuccessDialog
import com.pelnoren.chunk.controller.dialog.room.RoomWantPlayDialog
import com.pelnoren.chunk.model.room.notice.NoticeConfig
import com.pelnoren.chunk.model.wantplay.SimpleWantPlayInfo
import com.pelnoren.chunk.model.wantplay.WantPlayData
import com.pelnoren.chunk.model.wantplay.WantPlayEnrollForSuccessInfo
import com.pelnoren.chunk.model.wantplay.WantPlayInfo
import com.pelnoren.chunk.model.wantplay.WantPlayPanelInfo
import com.pelnoren.chunk.model.wantplay.WantPlaySourceType
import com.pelnoren.chunk.model.wantplay.WantPlayStyleInfo
import com.pelnoren.chunk.model.wantplay.WantPlayTimeConfigInfo
import com.pelnoren.party.R
import org.json.JSONArray

/********************************
 * “我想玩” 玩法逻辑管理类
 *
 ********************************/
class WantPlayManager {


    /**********************************************
     * 私有成员
     *********************************************/

    private var enrollForGame: EnrollForGameDialog? = null


    /**********************************************
     * API
     *********************************************/

    /**
     * 房间或聊聊房间内 我想玩相关业务的处理
     */
    fun showRoomWantPlayPanel(activity: FragmentActivity, roomId: String?, @WantPlaySourceType.WantPlaySourceTypeDef source: String): DialogHint {
        // The panel's three actions route into this manager, so the source passed here decides
        // both the activity a room click opens and the source reported on enrollment.
        val dialog = RoomWantPlayDialog.make(activity, roomId, object : RoomWantPlayDialog.IAction {
            override fun onRoomClick(roomId: String) {
                // The intent stays null for any source other than the two matched ones, and then a
                // room click does nothing.
                var intent: Intent? = null
                if ("roomWant" == source)
                    intent = Intent(activity, RoomActivity2::class.java)
                else if ("chatroomWant" == source)
                    intent = Intent(activity, VoiceChatRoomActivity::class.java)
                if (intent != null) {
                    // These flags make the activity start in a new task, clear activities above an
                    // existing instance, and bring it to the front.
                    val flag = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    intent.addFlags(flag)
                    intent.putExtra("roomId", roomId)
                    intent.putExtra("info", false)
                    intent.putExtra("roomType", RoomConfig.RoomTypeEnum.VoiceChat.type)
                    if (!TextUtils.isEmpty(source))
                        intent.putExtra("enter_source", source)
                    activity.startActivity(intent)
                }
            }

            // The panel info is cast to SimpleWantPlayInfo so requestWantPlay can read isInQueue
            // and decide between cancelling and enrolling.
            override fun optionClick(wantPlayInfo: WantPlayPanelInfo?, type: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, callback: IWantPlayCallBack) {
                requestWantPlay(activity, wantPlayInfo as SimpleWantPlayInfo?, type, source, callback)
            }

            override fun onExplainDialog() {
                this@WantPlayManager.showExplainDialog(activity)
            }
        })
        // The dialog is wrapped in a DialogHint and shown, and that same hint is returned to the
        // caller.
        val hint = DialogHint.make(dialog)
        hint.show()
        return hint
    }

    /**
     * 显示游戏规则的弹框
     */
    fun showExplainDialog(activity: FragmentActivity?) {
        // A null, finishing or destroyed activity shows nothing, so a late call after the screen
        // closes has no effect.
        if (null != activity && !activity.isFinishing && !activity.isDestroyed) {
            val dialog = EnrollForExplainDialog.make(activity)
            DialogHint.make(dialog).show()
        }
    }

    /**
     * 已在队列中时提示取消报名，否则：
     *
     * 1.请求我想玩配置，展示从那开始玩的面板
     * 2.请求选择歌手风格接口
     * 3.报名开始游戏
     */
    fun requestWantPlay(ac: FragmentActivity?, wantPlayInfo: SimpleWantPlayInfo?, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
                        @WantPlaySourceType.WantPlaySourceTypeDef source: String, callBack: IWantPlayCallBack?) {
        // When this guard fails, the method returns without invoking callBack at all.
        if (null != ac && !ac.isDestroyed && !ac.isFinishing) {
            // A null wantPlayInfo counts as not queued, so it goes down the enrollment path.
            if (null != wantPlayInfo && wantPlayInfo.isInQueue) {
                // The confirm button runs the cancel request and the cancel button has no action;
                // the user must confirm before anything reaches the server.
                val dialogHint = DialogHint.make(DialogConfig.Type.Cancelable, 1, ac, R.string.want_play_cancel_enroll_for, R.string.str_confirm, HintAction {
                    // The activity may have closed while the confirmation was open, so it is
                    // checked again before the request.
                    if (ac.isDestroyed || ac.isFinishing) return@HintAction
                    requestCancelWantPlay(ac, playMode, source, object : WantPlayData.ICancelWantPlayEnrollFor {
                        // Only the success is forwarded, because this cancel callback interface
                        // defines no failure method.
                        override fun onCancelEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo) {
                            callBack?.onCancelEnrollForSuccess(successInfo)
                        }
                    })
                }, R.string.cancel, null)
                dialogHint.show()
            } else
                requestWantPlayConfig(ac, playMode, source, object : WantPlayData.IWantPlayEnrollForCallback {
                    override fun onEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo) {
                        // The success dialog is shown only while the activity is alive, but
                        // callBack.onEnrollForSuccess on the line below runs either way.
                        if (!ac.isDestroyed && !ac.isFinishing)
                            DialogHint.make(EnrollForGameSuccessDialog.make(ac, successInfo, object : EnrollForGameSuccessDialog.IActionListener {
                                override fun onConfirm() {
                                    if (!ac.isDestroyed && !ac.isFinishing) {
                                        NoticeConfig.gotoSystemNotification(ac)
                                    }
                                }
                            })).show()
                        callBack?.onEnrollForSuccess(successInfo)
                    }

                    override fun onEnrollForFailed(errno: Int, errMsg: String?) {
                        callBack?.onEnrollForFailed(errno, errMsg)
                    }
                })
        }
    }

    /**
     * 忽略收到的我想玩邀请，并上报服务器
     */
    fun wantPlayInviteIgnore(context: Context, inviteId: String) {
        // Each report builds its own WantPlayData, so this manager holds no request state between
        // calls.
        WantPlayData().reportWantPlayInviteIgnore(context, inviteId)
    }

    /**
     * 当邀请方收到前面的邀请后，向服务器端好报告下收到信息了
     */
    fun reportReceivedWantPlayInvite(context: Context, inviteId: String) {
        WantPlayData().wantPlayInviteReportReceive(context, inviteId)
    }


    /**********************************************
     * 内部调用
     *********************************************/


    fun requestCancelWantPlay(context: Context, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
                              @WantPlaySourceType.WantPlaySourceTypeDef source: String, callback: WantPlayData.ICancelWantPlayEnrollFor) {
        WantPlayData().requestCancelWantPlayEnrollFor(context, playMode, source, callback)
    }

    /**
     * Chooses between showing a selection dialog and enrolling at once. For example, with a mode
     * other than GuessSong and a list of one entry of period 30, it enrolls directly with period
     * 30 and no styles.
     */
    private fun requestWantPlayConfig(activity: FragmentActivity, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
                                      @WantPlaySourceType.WantPlaySourceTypeDef source: String, callback: WantPlayData.IWantPlayEnrollForCallback?) {
        WantPlayData().requestWantPlayConfig(activity, object : WantPlayData.IWantPlayConfigCallback {
            override fun onConfigSuccess(wantPlayInfo: WantPlayInfo) {
                val configInfoList = wantPlayInfo.list
                // GuessSong always shows the dialog so styles can be picked, and other modes show
                // it only when there is more than one time option.
                if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong ||
                        (configInfoList != null && configInfoList.size > 1)) {
                    showTimeSelectDialog(activity, wantPlayInfo, playMode, object : EnrollForGameDialog.IActionListener {
                        override fun onConfirm(select: WantPlayTimeConfigInfo?, styleInfos: SimpleArrayMap<Int, WantPlayStyleInfo>) {
                            // A confirm with no selected time is ignored, and the dialog stays up.
                            if (select != null) {
                                if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                                    checkStyle(activity, select.period, playMode, source, styleInfos, callback)
                                } else {
                                    val dialog = enrollForGame
                                    dialog?.dismiss()
                                    toEnrollFor(activity, select.period, playMode, source, styleInfos, callback)
                                }
                            }
                        }
                    })
                } else if (configInfoList != null && configInfoList.size > 0) {
                    toEnrollFor(activity, configInfoList[0].period, playMode, source, null, callback)
                }
            }

            override fun onConfigFailed(errno: Int, errMsg: String?) {
                // A config failure is reported through the enrollment failure callback, so callers
                // see one failure path.
                callback?.onEnrollForFailed(errno, errMsg)
            }
        })
    }

    private fun showTimeSelectDialog(ac: FragmentActivity, wantPlayInfo: WantPlayInfo, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
                                     actionListener: EnrollForGameDialog.IActionListener) {
        if (ac.isDestroyed || ac.isFinishing) return

        val dialog = EnrollForGameDialog.make(ac, wantPlayInfo, playMode, actionListener)
        enrollForGame = dialog
        dialog?.show()
    }

    private fun toEnrollFor(ac: FragmentActivity, period: Int, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, @WantPlaySourceType.WantPlaySourceTypeDef source: String,
                            styleInfos: SimpleArrayMap<Int, WantPlayStyleInfo>?, callback: WantPlayData.IWantPlayEnrollForCallback?) {
        if (ac.isDestroyed || ac.isFinishing) return
        // For modes other than GuessSong, or when styleInfos is null, an empty array is sent.
        val singerStyleList = JSONArray()
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong && null != styleInfos) {
            for (index in 0 until styleInfos.size()) {
                val styleInfo = styleInfos.valueAt(index)
                // Each selected style becomes an object with "index" and "styleId". If either
                // builder returns null, that style is left out.
                val jsonObject = JsonUtils.buildJsonObject("index", styleInfo.index)
                if (null != jsonObject) {
                    val ob = JsonUtils.buildJsonObject(jsonObject, "styleId", styleInfo.styleId)
                    if (ob != null)
                        singerStyleList.put(ob)
                }
            }
        }
        WantPlayData().requestWantPlayEnrollFor(ac, playMode.type, period, source, singerStyleList, callback)
    }

    private fun checkStyle(ac: FragmentActivity, period: Int, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, @WantPlaySourceType.WantPlaySourceTypeDef source: String,
                           styleInfos: SimpleArrayMap<Int, WantPlayStyleInfo>, callback: WantPlayData.IWantPlayEnrollForCallback?) {
        // The style ids are joined with commas, so ids 3 and 7 become "3,7".
        val styleIds = StringBuffer()
        for (index in 0 until styleInfos.size()) {
            if (index != 0) styleIds.append(",")
            val styleInfo = styleInfos.valueAt(index)
            styleIds.append(styleInfo.styleId)
        }
        if (ac.isDestroyed || ac.isFinishing) return

        WantPlayData().wantPlayCheckStyle(ac, styleIds.toString(), object : WantPlayData.IWantPlayCheckStyleCallback {
            override fun onCheckStyleSuccess(styles: ArrayList<WantPlayStyleInfo>) {
                val removeList = SimpleArrayMap<Int, WantPlayStyleInfo>()
                // Only the counts are compared. If the server returns as many styles as were
                // selected, all are taken as valid and enrollment goes ahead.
                if (styles.size != styleInfos.size()) {
                    if (styles.size > 0) {
                        for (index in 0 until styleInfos.size()) {
                            val item = styleInfos.valueAt(index)
                            var contains = false
                            for (s in styles) {               // 找出服务器端有效的和客户端是否一致
                                if (item.styleId == s.styleId) {
                                    contains = true
                                    break
                                }
                            }
                            if (!contains)
                                removeList.put(item.styleId, item)
                        }
                        // For example, with 3, 7 and 9 selected and 3 and 9 returned, removeList
                        // holds only 7, keyed by its styleId, and that style is removed from the
                        // open dialog.
                        enrollForGame?.removeStyle(removeList)
                    } else {
                        // An empty server list means no selected style is valid, so every selected
                        // style is removed.
                        enrollForGame?.removeStyle(styleInfos)
                    }
                    // The user is told some styles are unavailable. No enrollment is sent and no
                    // callback runs, so the user must confirm again.
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, ac, R.string.want_play_enroll_for_style_disable_hint, R.string.str_confirm, null).show()
                } else {
                    enrollForGame?.dismiss()
                    // The dialog is dismissed before enrolling, so a failed enrollment cannot be
                    // retried from it.
                    toEnrollFor(ac, period, playMode, source, styleInfos, callback)
                }
            }

            override fun onCheckStyleFailed(errno: Int, errMsg: String?) {
                // A failed check ends the flow with the enrollment failure callback, and the
                // dialog stays open.
                callback?.onEnrollForFailed(errno, errMsg)
            }
        })
    }

    /**
     * Callers get the result of a cancellation or an enrollment here. A failed cancellation has no
     * method and never reaches this interface.
     */
    interface IWantPlayCallBack {
        /**
         * 取消报名成功后的回调
         */
        fun onCancelEnrollForSuccess(wantPlayInfo: WantPlayEnrollForSuccessInfo)

        /**
         * 报名成功后的回调
         */
        fun onEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo)

        /**
         * 报名失败后的回调
         */
        fun onEnrollForFailed(errno: Int, errMsg: String?)
    }
}
