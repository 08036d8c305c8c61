/*
 * Drives the chorus list page of a user's home. On the first resume it loads the first page for
 * the user id taken from the launch intent and relays the model's results to the view. It reports
 * whether a pull-to-refresh is running through a fragment result on the host activity. Tapping
 * invite either starts the owner's invite flow, remembering the mood for the later sendInviteMsg
 * call, or, for other users, opens chorus recording unless the current room type forbids it. Mood
 * clicks open the detail screen after a room stream check.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.invite

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.MoodUtils
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type
import com.pelnoren.chunk.controller.activity.mood.record.chorus.ChorusMoodRecordActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class UserHomeChorusInvitePresenter: UserHomeChorusInviteContract.IPresenter(), UserHomeChorusInviteContract.IModel.IRequestMoodListListener{

    /**
     * Guards the first load, so only the first resume triggers a request for offset 0.
     */
    private var isInit = false

    private var mUserId: String? = null
    /**
     * True when the intent's user id equals the logged-in user's id; it switches sendInvite
     * between the owner's invite flow and chorus recording.
     */
    private var isSelf: Boolean = false

    /**
     * Set on resume and cleared on pause; refresh state is published only while this is true.
     */
    private var currentPagerResume = false
    /**
     * Set by a request for offset 0 and cleared by either the success or the failure callback.
     */
    private var currentRefreshing = false
    /**
     * The mood the owner chose in sendInvite; sendInviteMsg does nothing until this is set.
     */
    private var mMoodInfo: BaseMoodInfo? = null

    override fun onIViewCreated() {
        // Registering here routes the model's callbacks to this presenter; a result that arrives
        // before registration is dropped by the model.
        mModel.setCallback(this)
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        currentPagerResume = false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        if (!isInit) {
            isInit = true
            requestChorusList(0)
        }
        currentPagerResume = true
        // Republishing on every resume lets the host see the current refresh state after switching
        // back to this page.
        notifyRefreshState()
    }


    /**
     * 点击了心情item
     * @param moodInfo BaseMoodInfo
     */
    override fun onMoodClick(moodInfo: BaseMoodInfo) {
        // The stream check runs first and shows its own dialog on failure. Navigation is skipped
        // only when that check fails while the view also supplies a launcher.
        if (!checkRoomStreamStatus() && mView?.getStartActivityLauncher() != null) {
            return
        }
        mView?.onProvideViewInstance()?.activity?.let {
            MoodDetailV2Activity.startMoodDetailV2ActivityForResult(it, moodInfo, MoodDetailV2Type.FROM_USER_DETAIL, 0, mView?.getStartActivityLauncher())
        }
    }

    /**
     * 检查麦位流状态
     */
    private fun checkRoomStreamStatus(): Boolean {
        // MoodUtils returns a pass flag and a message. On failure the message is shown in an
        // uncancelable dialog and false is returned.
        val (checkStream, streamCheckMsg) = MoodUtils.checkRoomStreamStatus()
        if (!checkStream) {
            mView?.onProvideViewInstance()?.activity?.let {
                DialogHint.make(DialogConfig.Type.UnCancelable, 1, it, streamCheckMsg, R.string.mood_plaza_more_option_delete_positive, null).show()
            }
            return false
        }
        return true
    }

    /**
     * 接收到了外部传入的Intent
     * @param intent Intent?
     * @param isRestored Boolean
     * @param savedState Bundle?
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        intent?.let {
            if (it.hasExtra("userId")) {
                mUserId = it.getStringExtra("userId")
            }

            // Evaluated whenever an intent arrives, even without a userId extra. With mUserId
            // still null this is false unless the logged-in id is also null.
            isSelf = TextUtils.equals(mUserId, BaseUserConfig.ins().userId)
        }
    }

    /**
     * 翻唱列表请求成功
     * @param moodList MutableList<BaseMoodInfo>
     * @param offset Long
     */
    override fun onChorusListSuccess(moodList: MutableList<BaseMoodInfo>, offset: Long) {
        // The refresh flag is cleared for any offset before the view gets the data.
        currentRefreshing = false
        notifyRefreshState()
        mView.onChorusListDataSuccess(moodList, offset, isSelf)
    }

    /**
     * 翻唱列表请求失败
     * @param errCode Int
     * @param errMsg String?
     * @param offset Long
     */
    override fun onChorusListFailed(errCode: Int, errMsg: String?, offset: Long) {
        currentRefreshing = false
        notifyRefreshState()
        mView.onChorusListDataFailed(errCode, errMsg, offset)
    }

    /**
     * 获取翻唱列表
     * @param offsetTime Long
     */
    override fun requestChorusList(offsetTime: Long) {
        // Without a user id the view gets a failure with code -1, an empty message and offset 0,
        // and no request is made.
        mUserId?.let {
            mView?.onProvideViewInstance()?.activity?.let { it1 ->
                mModel.requestChorusList(it1, offsetTime, it)
            }

            //下拉刷新
            if (offsetTime == 0L) {
                currentRefreshing = true
                notifyRefreshState()
            }
        } ?: let {
            mView.onChorusListDataFailed(-1, "", 0)
        }
    }

    /**
     * 邀请合唱
     * @param moodInfo BaseMoodInfo
     */
    override fun sendInvite(moodInfo: BaseMoodInfo) {
        if (isSelf) {
            mMoodInfo = moodInfo
            mView.onInviteClick(moodInfo)
        } else {
            if(checkIsInSingOrGuess()){
                return
            }
            // Only localType 2 opens chorus recording, with the feed id passed in two positions;
            // any other type does nothing.
            when (moodInfo.localType) {
                //翻唱心情 邀请合唱
                2 -> {
                    mView?.onProvideViewInstance()?.activity?.let {
                        ChorusMoodRecordActivity.open(
                            it,
                            moodInfo.feedId,
                            moodInfo.feedId,
                            moodInfo.user,
                            null,
                            moodInfo.relatedAccompany,
                            moodInfo,
                            false,
                            1)
                    }
                }
            }
        }
    }

    /**
     * Returns true for Grab, VoiceChat, FlashCarousel or FlashDuet rooms, showing a cancelable
     * dialog when needToast is set; Grab rooms get their own message. With no app status config,
     * or with any other room type, it returns false.
     */
    private fun checkIsInSingOrGuess(
        needToast: Boolean = true
    ): Boolean{
        BaseApplication.getAppStatusConfig()?.let { appStatusConfig ->

            when(appStatusConfig.currentRoomType){
                RoomConfig.RoomTypeEnum.Grab -> {
                    if(needToast){
                        mView?.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.mood_detail_not_workable_in_grab_room, R.string.mood_plaza_more_option_delete_positive, null)
                    }

                    return true
                }
                RoomConfig.RoomTypeEnum.VoiceChat,
                RoomConfig.RoomTypeEnum.FlashCarousel,
                RoomConfig.RoomTypeEnum.FlashDuet-> {
                    if(needToast){
                        mView?.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.user_home_page_accompany_can_not_guess_sing, R.string.mood_plaza_more_option_delete_positive, null)
                    }

                    return true
                }
                else -> return false
            }
        }

        return false
    }

    /**
     * 发送邀请消息
     * @param result ArrayList<BaseUserEntity>
     */
    override fun sendInviteMsg(result: ArrayList<BaseUserEntity>) {
        // Works only after the owner picked a mood in sendInvite, and an empty selection sends
        // nothing. Otherwise every chosen user is spread into the vararg of one sendMood call,
        // along with the current user's entity.
        mMoodInfo?.let {
            if (!CollectionUtils.isEmpty(result)) {
                val inviteMember = result.toTypedArray()
                IMManagerParty.instance().extChat.messageSender.sendMood(it.feedId, it.cover, true, BaseUserConfig.ins().newUserEntity(), *inviteMember)
            }
        }
    }

    /**
     * 通知刷新状态
     */
    private fun notifyRefreshState() {
        // While the page is paused the state is not published; the next resume republishes it.
        if(!currentPagerResume){
            return
        }

        mView.provideFragmentAct()?.supportFragmentManager?.let {
            val result = Bundle()
            result.putBoolean("result_key", currentRefreshing)
            // A listener registered on the activity's fragment manager for "request_key" receives
            // the flag under "result_key". A newer result replaces one that has not been delivered
            // yet.
            it.setFragmentResult("request_key", result)
        }
    }
}
