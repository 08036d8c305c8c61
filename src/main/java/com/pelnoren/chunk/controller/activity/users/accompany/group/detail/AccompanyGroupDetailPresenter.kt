/*
 * Drives a playlist detail screen: it reads the playlist id and group kind from the launching
 * intent, asks the model for the detail and relays the results to the view. Model callbacks for
 * detail, collect and delete update the cached detail and the flags isModify, isDelete, isNoExist
 * and isCollect. onHandleBackPressed reads those flags to choose the result intent the screen
 * finishes with. onIViewReceivedIntent must run before onIViewCreated, because the latter
 * registers this presenter as the model callback and sends the first request using playlistId.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupSongTemporary
import com.pelnoren.chunk.controller.activity.users.accompany.group.edit.AccompanyGroupEditActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.accompany.AccompanyCollectedHintDialog
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.user.UserAccompanyGroupDetailEntity
import com.pelnoren.party.R

import java.io.Serializable

class AccompanyGroupDetailPresenter : AccompanyGroupDetailContract.IPresenter(), AccompanyGroupDetailContract.IModel.IRequestListener {

    /**
     * Kept as COLLECT_ACCOMPANY when the intent carries no group type.
     */
    private var groupEnum = AccompanyGroupEnum.COLLECT_ACCOMPANY
    private var playlistId: String? = null
    /**
     * Set only by a successful delete; back press then returns the deleted id to the caller.
     */
    private var isDelete = false
    /**
     * Becomes true after a collect change, a pushed detail or a back refresh, and no shown code
     * sets it back to false.
     */
    private var isModify = false
    /**
     * Set only when the detail request fails with the no-exist code, and read only when no detail
     * was ever loaded.
     */
    private var isNoExist = false
    /**
     * Starts from detail.isCollect == 1 and is overwritten by collect success; it is also the
     * state sent with the next collect request.
     */
    private var isCollect = false
    private var detail: UserAccompanyGroupDetailEntity? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent != null) {
            // May be null; the detail request and collect then return without doing anything.
            playlistId = intent.getStringExtra("id")
            val operateType = intent.getSerializableExtra("accompany_group_type") as AccompanyGroupEnum?
            if (operateType != null) {
                groupEnum = operateType
            }
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Registered before the first request so its callbacks reach this presenter.
        mModel.setGroupCallback(this)
        mView.onReceivedInitAdapter(operateEnum)
        // Clears the shared temporary detail before loading; onHandleBackPressed may store this
        // screen's detail there later.
        AccompanyGroupSongTemporary.resetDetail()
        // Called without an argument, so isBackRefresh takes the contract's default value.
        requestAccompanyGroupDetail()
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        mView.notifyDataChange()
        val status = BaseApplication.getAppStatusConfig()
        if (status != null) {
            // A null operateEnum counts as not a room. For example, COLLECT_OTHER_ACCOMPANY
            // outside a room sets currentMoodAccompanySource to "playlistCollect".
            if (operateEnum?.isRoom == true) {
                if (groupEnum == AccompanyGroupEnum.COLLECT_OTHER_ACCOMPANY) {
                    status.currentRoomAccompanySource = "playlistCollect"
                } else {
                    status.currentRoomAccompanySource = "playlist"
                }
            } else {
                if (groupEnum == AccompanyGroupEnum.COLLECT_OTHER_ACCOMPANY) {
                    status.currentMoodAccompanySource = "playlistCollect"
                } else {
                    status.currentMoodAccompanySource = "playlist"
                }
            }
        }
    }

    override fun onRequestAccompanyGroupDetailSuccess(detail: UserAccompanyGroupDetailEntity) {
        this.detail = detail
        // The intent id is copied onto the entity because onHandleBackPressed reads it back as
        // playListId when it builds the result.
        this.detail?.playListId = playlistId
        isCollect = this.detail?.isCollect == 1
        mView.showLoading(false)
        // Only the COLLECT_ACCOMPANY kind asks the view to refresh playback.
        val isPlaybackNeedRefresh = groupEnum == AccompanyGroupEnum.COLLECT_ACCOMPANY
        mView.onReceivedGroupDetailSuccess(detail, isPlaybackNeedRefresh)
    }

    override fun onRequestAccompanyGroupDetailFail(errno: Int, errMsg: String?) {
        mView.showLoading(false)
        mView.onReceivedGroupDetailFail(errno, errMsg)
        // Recorded after the view is notified, so back press can report the missing id to the
        // caller.
        if (errno == ErrorCodeConfig.ACCOMPANY_GROUP_IS_NO_EXIST) {
            isNoExist = true
        }
    }

    override fun onRequestCollectAccompanyGroupSuccess(collect: Boolean, collectNum: Int) {
        // Any collect change marks the screen as modified, so back press returns a result.
        isModify = true
        isCollect = collect
        if (collect) {
            // The hint dialog appears once, on the first collect ever, guarded by a persisted
            // helper flag; later collects only show a toast.
            if (!HelperUtils.getHelperAppInstance().isAccompanyGroupFirstCollectedAccompany) {
                HelperUtils.getHelperAppInstance().setAccompanyGroupFirstCollectedAccompany()
                AccompanyCollectedHintDialog.makeDialog(this.mView.onProvideViewInstance()).show()
            } else {
                this.mView.onReceivedToastNotify(R.string.user_works_collection_success)
            }
        }
        this.mView.onReceivedRefreshAccompanyCollectStatus(false, isCollect)
        // The collectNum argument is ignored; the cached count is adjusted locally and clamped at
        // zero. For example, 3 becomes 4 on collect, and 0 on uncollect gives -1, which is clamped
        // to 0.
        detail?.let { details ->
            var num = details.collectNum
            details.collectNum = if (collect) num + 1 else (num - 1).let { if (it >= 0) it else 0 }
        }
    }

    override fun onRequestCollectAccompanyGroupFail(errno: Int, errMsg: String?) {
        // Error codes not listed here produce no feedback.
        when (errno) {
            ErrorCodeConfig.ACCOMPANY_GROUP_IS_NO_EXIST -> {
                mView.onReceivedToastNotify(R.string.accompany_group_collect_is_no_exist)
                mView.onReceivedAccompanyGroupIsDeleted()
            }

            431003 -> mView.onReceivedToastNotify(R.string.accompany_group_collect_is_max_limit)
        }
    }

    override fun onDeleteAccompanyGroupFail(errno: Int, errMsg: String?) {

    }

    override fun onDeleteAccompanyGroupSuccess() {
        isDelete = true
        mView.onReceivedAccompanyGroupIsDeleted()
    }

    override fun requestAccompanyGroupDetail(isBackRefresh: Boolean) {
        // Sticky: once isModify is true, a later call with false does not clear it.
        if (!isModify) {
            isModify = isBackRefresh
        }
        // Returns before showing the loading indicator when the id is null or empty.
        if (TextUtils.isEmpty(playlistId)) {
            return
        }
        mView.showLoading(true)
        this.mModel.requestAccompanyGroupDetail(this.mView.onProvideViewInstance(), playlistId)
    }

    override fun accompanyGroupShare() {
        // Sharing needs the loaded detail for its name, cover and counts.
        if (detail == null) {
            mView.onReceivedToastNotify(R.string.accompany_group_first_handle_data_hint)
            return
        }
        detail?.let { details ->
            val intent = Intent(mView.onProvideViewInstance(), NewShareActivity::class.java)
            intent.putExtra("share_index", 21)
            intent.putExtra("type", groupEnum.type)
            intent.putExtra("id", playlistId)
            intent.putExtra("name", details.name)
            intent.putExtra("cover", details.cover)
            // The beat count is sent as a boxed Int; with no beats list the extra is null.
            intent.putExtra("beat_num", details.beats?.size as Serializable?)
            intent.putExtra("collect_beat_num", details.collectNum)
            details.user?.let { user ->
                intent.putExtra("user_nickname", user.nickname)
                intent.putExtra("user_avatar", user.portrait)
            }
            mView.onReceivedOpenActivityInstructions(intent, false)
        }
    }

    override fun accompanyGroupCollect() {
        if (TextUtils.isEmpty(playlistId)) {
            return
        }
        if (detail == null) {
            mView.onReceivedToastNotify(R.string.accompany_group_first_handle_data_hint)
            return
        }
        // The ownership check applies only when collecting; a user may not collect their own
        // playlist but may still uncollect one.
        if (!isCollect) {
            if (detail?.user?.userId == BaseUserConfig.ins().userIdInt) {
                mView.onReceivedToastNotify(R.string.accompany_group_collect_is_not_collect_self)
                return
            }
        }
        // Sends the current state; the success callback reports the resulting state and count.
        mModel!!.requestCollectAccompanyGroup(mView.onProvideViewInstance(), isCollect, playlistId)
    }

    override fun showMore() {
        mView.onProvideViewInstance().apply {
            val activity: FragmentActivity = this
            // Skips the menu when the activity is already finishing.
            if (activity.isFinishing) {
                return@apply
            }
            OperatorTable.make(OperatorConfig.Type.LightSix, activity)
                .addItems(
                    OperatorConfig.SixItem<Any>(activity.getString(R.string.accompany_group_delete_group))
                        .setAction {
                            deleteGroup()
                        })
                .setStyle(2)
                .show()
        }
    }

    override fun onHandleBackPressed() {
        detail?.let { details ->
            val user = details.user
            // Owner branch: a deleted playlist returns its id, a modified one is handed back
            // through the temporary holder with an empty intent, and otherwise the screen closes
            // with no result. The collect manager refresh flag is set only for COLLECT_ACCOMPANY
            // outside the record-music mode.
            if (user != null && BaseUserConfig.ins().getUserIdInt() == user.userId) {
                if (isDelete) {
                    val intent = Intent()
                    intent.putExtra("accompany_group_detele", detail!!.playListId)
                    mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent)
                    if (operateEnum != AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {
                        if (groupEnum == AccompanyGroupEnum.COLLECT_ACCOMPANY) {
                            AccompanyCollectManager.ins().setNeedRequestCollectGroupData(true)
                        }
                    }
                } else if (isModify) {
                    val intent = Intent()
                    AccompanyGroupSongTemporary.setDetailEntity(detail)
                    mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent)
                    if (operateEnum != AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {
                        if (groupEnum == AccompanyGroupEnum.COLLECT_ACCOMPANY) {
                            AccompanyCollectManager.ins().setNeedRequestCollectGroupData(true)
                        }
                    }
                } else {
                    mView.onReceivedFinishInstructions()
                }
            } else {
                // Non-owner branch: any modification asks the manager to reload other users'
                // collected groups.
                if (isModify) {
                    AccompanyCollectManager.ins().setNeedRequestCollectGroupOtherData(true)
                    val intent = Intent()
                    if (groupEnum == AccompanyGroupEnum.COLLECT_ACCOMPANY
                        || groupEnum == AccompanyGroupEnum.COLLECT_OTHER_ACCOMPANY) {
                        // If the playlist is still collected, the updated detail is shared. If it
                        // was uncollected, its id goes back under "accompany_group_detele" so the
                        // caller can drop it.
                        if (isCollect) {
                            AccompanyGroupSongTemporary.setDetailEntity(detail)
                        } else {
                            intent.putExtra("accompany_group_detele", detail!!.playListId)
                        }
                    } else {
                        AccompanyGroupSongTemporary.setDetailEntity(detail)
                    }
                    mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent)
                } else {
                    mView.onReceivedFinishInstructions()
                }
            }
        } ?: run {
            // No detail was ever loaded. A no-exist failure returns the id under a key chosen by
            // group kind, and every other case closes with no result.
            when {
                isNoExist && groupEnum == AccompanyGroupEnum.COLLECT_OTHER_ACCOMPANY -> {
                    val intent = Intent()
                    intent.putExtra("accompany_group_no_exist", playlistId)
                    mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent)
                }
                isNoExist && (groupEnum == AccompanyGroupEnum.UPLOADED_ACCOMPANY || groupEnum == AccompanyGroupEnum.COLLECT_ACCOMPANY) -> {
                    val intent = Intent()
                    intent.putExtra("accompany_group_detele", playlistId)
                    mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent)
                }
                else -> mView.onReceivedFinishInstructions()
            }
        }
    }

    override fun onClickUser() {
        mView.onProvideViewInstance().apply {
            val activity: FragmentActivity = this
            if (activity.isFinishing){
                return@apply
            }
            // Opens the user panel only once the detail and its user are known.
            if (detail != null) detail?.user?.let { user ->
                UserPanelDialog.show(
                    activity,
                    "accompany_group_detail",
                    user.userId, user, false, null
                )
            }
        }
    }

    override fun onNotifyAccompanyGroupDetail(detail: UserAccompanyGroupDetailEntity) {
        // A pushed detail counts as a modification and reuses the success path, which also copies
        // playlistId and recomputes isCollect.
        isModify = true
        onRequestAccompanyGroupDetailSuccess(detail)
    }

    override fun editGroup() {
        AccompanyGroupEditActivity.open(mView.onProvideViewInstance(), playlistId, groupEnum, operateEnum, detail, mView.provideActivityLauncher())
    }

    /**
     * Returns true for the Grab, VoiceChat, FlashCarousel and FlashDuet room types, and shows a
     * dialog only when needToast is set. A null status or any other room type gives false.
     */
    override fun checkIsInSingOrGuess(needToast: Boolean): Boolean {
        val status = BaseApplication.getAppStatusConfig()
        if (status != null)
            when (status.currentRoomType) {
            RoomConfig.RoomTypeEnum.Grab -> {
                if (needToast)
                    mView?.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.mood_detail_not_workable_in_grab_room, R.string.mood_plaza_more_option_delete_positive, null)
                return true
            }
            RoomConfig.RoomTypeEnum.VoiceChat,
            RoomConfig.RoomTypeEnum.FlashCarousel,
            RoomConfig.RoomTypeEnum.FlashDuet -> {
                if (needToast)
                    mView?.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.user_home_page_accompany_can_not_guess_sing, R.string.mood_plaza_more_option_delete_positive, null)
                return true
            }
            else -> {}
        }
        return false
    }

    private fun deleteGroup() {
        // Asks for confirmation first. On confirm, playback stops before the delete request, and
        // success arrives in onDeleteAccompanyGroupSuccess.
        DialogHint.make(DialogConfig.Type.Cancelable, 1, this.mView.onProvideViewInstance(), R.string.accompany_group_delete_hint, R.string.delete, {
            stopPlayBack()
            this.mModel.deleteAccompanyGroup(this.mView.onProvideViewInstance(), playlistId)
        }, R.string.cancel, null).show()
    }
}
