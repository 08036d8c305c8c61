/*
 * Presenter for a screen where the user picks a mood post to share with, or send as a chorus
 * invite to, a target user or group. The target is read from the launching intent, which also
 * registers the detail-page result launcher. After onIViewCreated registers this presenter as the
 * model's listener, list requests go to the model with the target and offset, and the model's
 * callbacks are passed on to the view. sendShare and sendInvite first check that the target may
 * receive the post. On success they finish the view with RESULT_OK and the chosen mood. Otherwise
 * they show a toast and finish with RESULT_CANCELED.
 */
package com.pelnoren.chunk.controller.activity.mood.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.MoodUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.party.R

class MoodSharePresenter : MoodShareContract.IPresenter(), MoodShareContract.IMode.IRequestMoodListListener {

    /**
     * Target user id from the "userId" extra. It is used for both list requests, the IM lookup
     * that gates share and invite, and the chorus invite payload.
     */
    var answerUserId: String? = null
    /**
     * Target group from the "family_target" extra. When it is non-null, share and invite skip the
     * per-user IM lookup.
     */
    var family: AbsChatGroupEntity? = null

    /**
     * Created in initActivityLauncher and handed to the detail activity, so that the detail page's
     * result comes back to the callback below.
     */
    private var mStartActivityLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * The extras are read only when an intent is present. The launcher is registered on every
     * call, including restored ones.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            answerUserId = it.getStringExtra("userId")
            family = it.getParcelableExtraCompat("family_target", AbsChatGroupEntity::class.java)
        }
        // AndroidX requires registerForActivityResult to be called before the activity reaches
        // STARTED, so it is registered here during intent handling rather than when a detail page
        // is opened.
        initActivityLauncher()
    }

    /**
     * The model reports list results through the listener methods at the end of this class, so
     * they only arrive after this call.
     */
    override fun onIViewCreated() {
        mModel.setRequestListener(this)
    }

    /**
     * 详情页返回间接回调
     */
    private fun initActivityLauncher() {
        mStartActivityLauncher = (mView!!.onProvideViewInstance() as FragmentActivity).registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A RESULT_OK with no data intent is ignored.
                val data = result.data ?: return@registerForActivityResult
                val info = data.getParcelableExtraCompat("data", BaseMoodInfo::class.java)
                val moodId = data.getStringExtra("mood_id")
                // Missing extras default to status -1, comment count 0 and gift price 0. The view
                // gets them unchanged to refresh the one matching row.
                val status = data.getIntExtra("mood_status", -1)
                val commentNum = data.getIntExtra("mood_comment_num", 0)
                val moodDetailGiftPrice = data.getLongExtra("mood_detail_gift_price", 0L)
                mView!!.refreshSingleMoodData(
                    info,
                    moodId,
                    status,
                    commentNum,
                    moodDetailGiftPrice
                )
            }
        }
    }

    /**
     * The offset is passed through unchanged and returns with the result in onChorusListSuccess or
     * onChorusListFailed, so the view can tell which page it belongs to.
     */
    override fun requestChorusList(offset: Long, loading: Boolean) {
        mModel.requestChorusList(
            mView!!.onProvideViewInstance() as Context,
            answerUserId ?: "",
            family,
            offset,
            loading
        )
    }

    /**
     * 他人动态列表请求
     */
    override fun requestOtherMoodList(offset: Long, loading: Boolean) {
        mModel.requestOtherMoodList(
            mView!!.onProvideViewInstance() as Context,
            answerUserId ?: "",
            family,
            offset,
            loading
        )
    }

    /**
     * 分享动态
     */
    override fun sendShare(moodInfo: BaseMoodInfo) {
        // Sharing is allowed at once for a group target. Otherwise it is allowed only when
        // answerUserId is set and the extChat lookup for that id and the current user's int id is
        // non-null. Example: family null, answerUserId "42", lookup null → toast and
        // RESULT_CANCELED.
        var transferState = family != null
        if (!transferState) {
            answerUserId?.let {
                transferState = IMManagerParty.instance().extChat[it, BaseUserConfig.ins().userIdInt] != null
            }
        }
        if (transferState) {
            // The model share request is fired before the view finishes, and its outcome is not
            // awaited here.
            mModel.shareMood(mView!!.onProvideViewInstance() as Context, moodInfo)
            val intent = Intent()
            intent.putExtra("moodInfo", moodInfo)
            // The caller tells share from invite by this flag: false here, true in executeInvite.
            intent.putExtra("is_invite ", false)
            mView?.onReceivedFinishInstructions(Activity.RESULT_OK, intent)
        } else {
            ToastUtils.showText(R.string.accompany_group_first_handle_data_hint)
            mView?.onReceivedFinishInstructions(Activity.RESULT_CANCELED, null)
        }
    }

    /**
     * 合唱邀请
     */
    override fun sendInvite(moodInfo: BaseMoodInfo) {
        // With a group target the view finishes as an invite without calling requestChorusInvite.
        if (family != null) {
            executeInvite(moodInfo)
        } else {
            // A null answerUserId counts as not allowed.
            val transferState = answerUserId?.let {
                IMManagerParty.instance().extChat[it, BaseUserConfig.ins().userIdInt] != null
            } ?: false
            if (transferState) {
                mModel.requestChorusInvite(
                    mView!!.onProvideViewInstance() as Context,
                    moodInfo.feedId,
                    "[" + answerUserId + "]",
                    moodInfo
                )
                // The view finishes right after the request and does not wait for
                // onChorusInviteSuccess or onChorusInviteFailed.
                executeInvite(moodInfo)
            } else {
                ToastUtils.showText(R.string.accompany_group_first_handle_data_hint)
                mView?.onReceivedFinishInstructions(Activity.RESULT_CANCELED, null)
            }
        }
    }

    override fun startMoodDetailAc(moodInfo: BaseMoodInfo) {
        // The first value of the pair decides whether the detail page may open. When it is false,
        // the second value is the dialog message, and the method returns without opening the page.
        val roomStatus = MoodUtils.checkRoomStreamStatus()
        if (!roomStatus.first) {
            DialogHint.make(
                DialogConfig.Type.UnCancelable,
                1,
                mView!!.onProvideViewInstance(),
                roomStatus.second,
                R.string.mood_plaza_more_option_delete_positive,
                null
            )
                .show()
            return
        }
        // The launcher routes the detail page's result into the callback set up in
        // initActivityLauncher.
        MoodDetailV2Activity.startMoodDetailV2ActivityForResult(
            mView!!.onProvideViewInstance() as Context,
            moodInfo,
            MoodDetailV2Type.FROM_USER_DETAIL,
            0,
            mStartActivityLauncher
        )
    }

    /**
     * 执行邀请
     */
    private fun executeInvite(moodInfo: BaseMoodInfo) {
        // Builds the result for an invite: RESULT_OK with the chosen mood, and the flag set to
        // true.
        val intent = Intent()
        intent.putExtra("moodInfo", moodInfo)
        intent.putExtra("is_invite ", true)
        mView?.onReceivedFinishInstructions(Activity.RESULT_OK, intent)
    }

    /**************************** model request callback ******************************************/
    override fun onChorusListSuccess(moodList: List<BaseMoodInfo>, offset: Long) {
        (mView!! as MoodShareContract.IView).onChorusListDataSuccess(moodList, offset)
    }

    /**
     * Failures carry the offset along with the error, so the view can handle a failed first page
     * differently from a failed later page.
     */
    override fun onChorusListFailed(errCode: Int, errMsg: String?, offset: Long) {
        mView!!.onChorusListDataFailed(errCode, errMsg, offset)
    }

    override fun onOtherMoodSuccess(moodList: List<BaseMoodInfo>, offset: Long) {
        (mView!! as MoodShareContract.IView).onOtherListDataSuccess(moodList, offset)
    }

    override fun onOtherMoodFailed(errCode: Int, errMsg: String?, offset: Long) {
        mView!!.onOtherListDataFailed(errCode, errMsg, offset)
    }

    override fun onChorusInviteSuccess(moodInfo: BaseMoodInfo) {
    }

    override fun onChorusInviteFailed(errCode: Int, errMsg: String?) {

    }
}
