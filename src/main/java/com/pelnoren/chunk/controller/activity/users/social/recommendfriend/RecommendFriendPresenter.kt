/*
 * Acts as the presenter between the recommend-friend view and its model. It registers itself as
 * the model's callback when the view is created, passes data and follow requests to the model
 * together with the host activity, and hands each success or failure back to the view. Clicks on
 * users, on interests and on location lead to other screens or to a permission dialog. A
 * permission launcher is registered on the first start, and its results are sent through
 * EventProxy. The view must be attached before any request, because the host activity is read from
 * it.
 */
package com.pelnoren.chunk.controller.activity.users.social.recommendfriend

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.controller.activity.chat.ChatActivity
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Activity
import com.pelnoren.chunk.controller.activity.users.me.InterestSettingForFriendRecommendActivity
import com.pelnoren.chunk.model.home.FriendRecommendInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import java.util.ArrayList

class RecommendFriendPresenter : RecommendFriendConsole.IPresenter(), RecommendFriendConsole.IModel.RecommendFriendCallback {
    //进入兴趣推荐界面的请求码
    private val REQUEST_INTEREST_SET_CODE = 1

    /**
     * Read from the view on first use and kept after that; if mView is null at that moment, this
     * throws.
     */
    private val mActivity: FragmentActivity by lazy { mView!!.onProvideViewInstance() }
    /**
     * Stays null until the first onIViewStarted; until then the location permission dialog is
     * skipped without notice.
     */
    private var mPermissionNoticeUtils: PermissionNoticeUtils? = null

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel!!.setCallback(this)
    }

    override fun onIViewStarted() {
        // Registration runs before super.onIViewStarted(), on the first start only, so the
        // event key stays the same.
        if (mPermissionNoticeUtils == null) registerForActivityResult()
        super.onIViewStarted()
    }

    private fun registerForActivityResult() {
        // The result map is sent under the hash code of the utils object created below. That hash
        // is read when a result arrives, so it is the hash of the instance built here, not of
        // null.
        val launcher = mView?.onProvideViewInstance()?.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result)
        }
        mPermissionNoticeUtils = PermissionNoticeUtils(launcher)
    }

    override fun getRecommendData() {
        mModel!!.requestRecommendData(mActivity)
    }

    private var clickEntity: BaseUserEntity? = null

    override fun addAttention(entity: BaseUserEntity?, followed: Int?, reason: Int?) {
        // If any argument is null, the call does nothing.
        if (entity != null && followed != null && reason != null) {
            if (mActivity != null && !mActivity.isFinishing)
                // A followed value of 1 or 3 opens chat with the user; any other value, 0
                // included, sends a follow request.
                when (followed) {
                    1, 3 -> {//已关注或互相关注
                        //进入私信界面 chat_from
                        val bundle = Bundle()
                        val intent = Intent(mActivity, ChatActivity::class.java)
                        bundle.putParcelable("base_user_entity", entity)
                        bundle.putInt("chat_from", 11)
                        bundle.putBoolean("show_unread_tip", false)
                        intent.putExtras(bundle)
                        mActivity.startActivity(intent)
                    }
                    else -> {
                        // Only the latest click is remembered; each reply carries its own user.
                        clickEntity = entity
                        // The reply comes back later through requestAddAttentionSuccess or
                        // requestAddAttentionFailed.
                        mModel!!.requestAddAttentionData(clickEntity!!, FollowConfig.FollowSource.RECOMMEND_FOLLOW.source, reason.toString(), mActivity)
                    }
                }
        }
    }

    override fun userPortrait(baseUserEntity: BaseUserEntity, reason: Int) {
        if (mActivity != null && !mActivity.isFinishing) {
            val bundle = Bundle()
            val intent = Intent(mActivity, UserHomePagerV2Activity::class.java)
            // The user's home page is opened using only the string user id.
            bundle.putString("userId", baseUserEntity.userIdString)
            intent.putExtras(bundle)
            mActivity.startActivity(intent)
        }
    }

    override fun interest() {
        if (mActivity != null && !mActivity.isFinishing){
            val intent = Intent(mActivity, InterestSettingForFriendRecommendActivity::class.java)
            // The result comes back in handleActivityResult under this request code, and the view
            // refreshes there.
            mActivity.startActivityForResult(intent,REQUEST_INTEREST_SET_CODE)
        }
    }

    override fun location(isService: Boolean) {
        // True opens the system location settings; false asks for the location permission instead.
        if (isService) {
            //开启位置服务
            mActivity.startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
        } else {
            if (mActivity != null && !mActivity.isFinishing) {
                mPermissionNoticeUtils?.showDialogOfLogoLocation(mActivity, PermissionsTypeV2.LOCATION, object : SimpleIonDialogClickListener() {
                    override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                        // Only a denial leads anywhere, to this app's details page in system
                        // settings; a grant needs nothing more here.
                        if (!hasPermissions) {
                            CommonUtils.jumpAppDetailSettingIntent(mActivity)
                        }
                    }

                    override fun onDismiss() {
                    }
                })
            }
        }
    }

    override fun requestRecommendDataSuccess(array: ArrayList<FriendRecommendInfo>) {
        mView!!.onRecommendDataSuccess(array)
    }

    override fun requestRecommendDataFailed(errno: Int, errMsg: String?) {
        mView!!.onRecommendDataFailed(errno, errMsg)
    }

    override fun requestAddAttentionFailed(errno: Int, errMsg: String?) {
        mView!!.onAddAttentionFailed(errno, errMsg)
    }

    override fun requestAddAttentionSuccess(followResponseOfPostEntity: FollowResponseOfPostEntity?, user: BaseUserEntity) {
        // The user is the one this follow request was sent for, not the latest click.
        mView!!.onAddAttentionSuccess(followResponseOfPostEntity, user)
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        //设置兴趣
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_INTEREST_SET_CODE && data!!.getBooleanExtra("is_interest_set",false)){
            mView!!.onRefreshData()
        }
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // The view hears of the resume only after the base presenter has handled it.
        mView!!.onReceivedResumed()
    }

}
