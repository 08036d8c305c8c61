/*
 * Runs the screen for editing an accompaniment group. It loads the group's detail through the
 * model and copies its beat list into the shared AccompanyGroupSongTemporary buffer, which add,
 * remove and commit then work on. It also handles renaming, a new cover and previewing the
 * original track. onIViewCreated must run first: it registers this presenter as the model callback
 * and player listener, then requests the detail. onIViewStopped halts playback and lifts any room
 * mute, and onIViewDestroyed unregisters and resets the buffer. Every exit goes through
 * checkIsModifyWithFinish, which reads the isModify and needScroll flags to build the result.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupSongTemporary
import com.pelnoren.chunk.controller.activity.users.accompany.group.search.AccompanyGroupAddActivity
import com.pelnoren.chunk.media.v55.MediaPlayListener
import com.pelnoren.chunk.media.v55.MediaPlayerManager
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.user.UserAccompanyGroupDetailEntity
import com.pelnoren.party.R
import java.util.ArrayList
import kotlin.math.max
import kotlin.math.min

/**
 * Serves as presenter, model request listener and player listener at once. Any playback it starts
 * is tagged with its own hashCode() as the owner.
 */
class AccompanyGroupEditPresenter : AccompanyGroupEditContract.IPresenter(), AccompanyGroupEditContract.IModel.IRequestListener, MediaPlayListener {
    /**
     * Read from the "id" extra and passed to every model request and to the add screen. It stays
     * null if the intent did not carry it.
     */
    private var playlistId: String? = null
    private var mType = AccompanyGroupEnum.UPLOADED_ACCOMPANY
    private var mOperateEnum: AccompanyOperateEnum = AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC
    /**
     * Read from "key_1" and echoed back under the same key in the finish result.
     */
    private var needScroll = false
    /**
     * Holds either the server's beat list or the latest snapshot pulled from the shared buffer.
     */
    private var mDataLists: ArrayList<AccompanyInfo>? = null
    /**
     * Set only by a non-null detail response. Rename, cover and commit results patch it so it can
     * be handed back on finish.
     */
    private var detail: UserAccompanyGroupDetailEntity? = null
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, bundle: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, bundle)
        dealIntent(intent)
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        dealIntent(intent)
    }

    private fun dealIntent(intent: Intent?) {
        if (intent != null) {
            playlistId = intent.getStringExtra("id")
            mType = intent.getSerializableExtra("accompany_group_type") as AccompanyGroupEnum
            // A missing extra reaches check as 0.
            mOperateEnum = AccompanyOperateEnum.check(intent.getIntExtra("accompany_operate", 0))
            needScroll = intent.getBooleanExtra("key_1", false)
        }
    }

    override fun getType(): AccompanyGroupEnum = mType

    override fun requestAccompanyGroupDetail() {
        mView.onReceivedShowLoading()
        mModel.requestAccompanyGroupDetail(mView.onProvideViewInstance(), playlistId)
    }

    override fun openAddAccompany() {
        // The limit is checked before the add screen opens, so a full group never reaches it.
        if (AccompanyGroupSongTemporary.isMaxBeatBum()) {
            mView.onReceivedToastNotify(R.string.accompany_group_edit_max_limit)
            return
        }
        AccompanyGroupAddActivity.open(mView.onProvideViewInstance(), playlistId, mType, mOperateEnum, mView.startActivityLauncher())
    }

    override fun onShowPortraitDialog() {
        // hasData turns true on the first detail response, even a null one, so the dialog stays
        // blocked only until the server answers.
        if (!hasData) return
        mView.onReceivedPortraitDialog(playlistId)
    }

    /**
     * Set by a new cover, by a rename the view reports as different, or by a committed beat
     * change. It decides whether the owner gets the edited detail back.
     */
    private var isModify = false
    private var hasData = false
    override fun onHandleBackPressed() {
        // If the buffer holds uncommitted beat edits, the user must confirm before leaving.
        // Confirming finishes without sending the list.
        if (AccompanyGroupSongTemporary.isEditAccompany()) {
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.accompany_group_edit_return_hint, R.string.accompany_group_edit_return, R.string.cancel,
                    { checkIsModifyWithFinish() }
            ) { }
            return
        }
        checkIsModifyWithFinish()
    }

    override fun synchronousData() {
        // Re-reads the buffer so the adapter shows edits written into it outside this presenter.
        mDataLists = AccompanyGroupSongTemporary.getDatas()
        if (CollectionUtils.isEmpty(mDataLists)) mView.onReceivedShowEmpty() else {
            mView.onReceivedShowSuccess()
            mView.onReceivedAdapterData(mDataLists)
        }
    }

    override fun onChangeAccompanyGroup() {
        if (AccompanyGroupSongTemporary.isEditAccompany()) {
            mView.onReceivedDisplayLoadingInstructions()
            // Sends the buffer's beat ids. Success finishes the screen, while failure only hides
            // the loading indicator.
            mModel.requestChangeAccompany(mView.onProvideViewInstance(), playlistId, AccompanyGroupSongTemporary.getBeatIdsStr())
        } else {
            checkIsModifyWithFinish()
        }
    }

    override fun onChangeAccompanyGroupName(groupName: String?) {
        // Kotlin's nullable equals is true when both sides are null. An unchanged name closes the
        // dialog without a network call.
        if (detail?.name.equals(groupName)) {
            mView.onReceivedShowChangeNameAccompanyGroupCancelLoading()
            mView.onReceivedShowChangeNameAccompanyGroupDialogDismiss()
        } else mModel.requestAccompanyGroupReName(mView.onProvideViewInstance(), playlistId, groupName)
    }

    override fun showChangeNameAccompanyGroupDialog() {
        mView.onReceivedShowChangeNameAccompanyGroupDialog()
    }

    override fun removeAccompany(info: AccompanyInfo) {
        AccompanyGroupSongTemporary.removeData(info)
        mView.onReceivedAdapterRemoveData(info)

        // The empty state is judged from the buffer after the removal, not from mDataLists.
        if (CollectionUtils.isEmpty(AccompanyGroupSongTemporary.getDatas()))
            mView.onReceivedShowEmpty()
        else mView.onReceivedShowSuccess()

        // Toggling a playing track pauses it and lifts the room mute, so removing it never leaves
        // audio running.
        if (info.isPlaying) {
            playOrPauseOriginal(info)
        }
    }

    override fun playOrPauseOriginal(info: AccompanyInfo) {
        val activity = mView.onProvideViewInstance() as Activity
        if (activity.isFinishing || TextUtils.isEmpty(info.originalBeatUrl)) return

        val roomManager = RoomManager.currentNullableInstance()
        if (roomManager != null) {
            val membersAndMicSequenceManager = roomManager.membersAndMicSequenceManager
            // If the user holds the first mic slot, is its duet deputy or sits on a voice seat, a
            // dialog is shown. It returns before the mute is touched.
            if (membersAndMicSequenceManager.isMicSequenceFirstUser(BaseUserConfig.ins().userIdInt) || membersAndMicSequenceManager.isMicSequenceFirstDuetDeputyUser(BaseUserConfig.ins().userIdInt)) {
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.accompany_can_not_play_hint, R.string.confirm, null).show()
                return
            }

            val voiceSeatsManager = roomManager.voiceSeatsManager
            if (voiceSeatsManager.isSelfOnSeat) {
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.accompany_can_not_play_hint, R.string.confirm, null).show()
                return
            }

            // The isRoomMute guard means setPlayMuteIntercept is called once per preview session,
            // however many times play is tapped.
            if (!info.isPlaying()) {
                if (!isRoomMute) {
                    isRoomMute = true
                    roomManager.setPlayMuteIntercept()
                }
            } else {
                clearRoomMuteIntercept()
            }
        }
        // This check runs even after the room branch has set the mute intercept, so the early
        // return here clears it first.
        val appStatusConfig = BaseApplication.getAppStatusConfig()
        if (appStatusConfig != null && appStatusConfig.currentRoomType == RoomConfig.RoomTypeEnum.VoiceChat) {
            DialogHint.make(DialogConfig.Type.UnCancelable, 1, activity, R.string.accompany_can_not_play_hint, R.string.mood_plaza_more_option_delete_positive, null).show()
            clearRoomMuteIntercept()
            return
        }

        // Flips the track's own isPlaying flag, which the next call reads to choose pause or play.
        if (info.isPlaying()) {
            info.setPlaying(false)
            MediaPlayerManager.ins().pausePlayback()
            mView.onReceivePlayStartOrPause(info.beatId, false)
        } else {
            info.setPlaying(true)
            var deputy = info.deputy
            val half = info.half
            // Start a little before the prelude ends unless a deputy section is set
            var startPos = max(0, info.preludeTime - 3000)
            // Example: deputy 20000 and half 15000 give deputy 15000, so playback starts at 15000.
            // With deputy 0, preludeTime 10000 starts at 7000, and preludeTime 2000 is clamped to
            // 0.
            if (deputy > 0 && half > 0) deputy = min(deputy, half)
            if (deputy > 0) {
                startPos = deputy
            }

            // Example: startPos 7000 and half 60000 give endPos 60000. If half equals startPos or
            // is 0, endPos is 0. With startPos 27000 and half 20000, max makes endPos 27000.
            val endPos = if (half > 0 && half != startPos) max(startPos, half) else 0
            MediaPlayerManager.ins().playRange(info.originalBeatUrl, info.beatId.toString(), startPos, endPos, hashCode(), false)
            mView.onReceivePlayStartOrPause(info.beatId, true)
        }
    }

    override fun getOperateEnum(): AccompanyOperateEnum = mOperateEnum

    private var isRoomMute = false

    @Synchronized
    private fun clearRoomMuteIntercept() {
        if (isRoomMute) {
            isRoomMute = false
            val roomManager = RoomManager.currentNullableInstance()
            if (roomManager != null) {
                roomManager.clearPlayMuteIntercept()
            }
        }
    }

    override fun onIViewStopped() {
        super.onIViewStopped()
        // Stops playback whenever the view stops, so a preview cannot keep playing behind another
        // screen.
        MediaPlayerManager.ins().stopPlayback()
        clearRoomMuteIntercept()
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.setCallback(this)

        // playPageCreate and playPageDestroy are called as a pair around this presenter's life.
        MediaPlayerManager.ins().playPageCreate()
        MediaPlayerManager.ins().registerPlayListener(this)

        requestAccompanyGroupDetail()
    }

    override fun onIViewDestroyed() {
        MediaPlayerManager.ins().playPageDestroy()
        MediaPlayerManager.ins().unRegisterPlayListener(this)
        super.onIViewDestroyed()
        // Resetting after super clears the shared buffer, so the next edit screen starts from the
        // server's list.
        AccompanyGroupSongTemporary.reset()
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        // 1012: a new cover was picked
        if (requestCode == 1012 && data != null) {
            try {
                val stringExtra = data.getStringExtra("data")
                // Any returned cover counts as a modification, even if it matches the old one.
                isModify = true
                if (detail != null)
                    detail!!.cover = stringExtra
                mView.onReceivedReloadCover(stringExtra)
            } catch (e: Exception) {

            }
        }
    }

    override fun onRequestAccompanyGroupDetailSuccess(data: UserAccompanyGroupDetailEntity?) {
        hasData = true
        // hasData is set before the null check, so a later failure callback never replaces loaded
        // content with the fail state.
        if (data == null) {
            mView.onReceivedShowEmpty()
            return
        }
        detail = data
        mDataLists = data.beats
        if (CollectionUtils.isEmpty(mDataLists)) mView.onReceivedShowEmpty() else {
            // The buffer is seeded only when the list is non-empty, so an empty group starts with
            // an unseeded buffer.
            AccompanyGroupSongTemporary.setDefaultData(mDataLists)
            mView.onReceivedShowSuccess()
            mView.onReceivedAdapterData(mDataLists)
        }

        // The track count falls back to 0 when the list is null or empty.
        mView.onReceivedBindDetail(data.name, data.user, data.collectNum, if (CollectionUtils.isEmpty(mDataLists)) 0 else mDataLists!!.size)
        mView.onReceivedReloadCover(data.cover)

        AccompanyGroupSongTemporary.maxBeatNum = data.maxBeatNum
        // Applies the server's track limit that openAddAccompany checks, and clears any leftover
        // edit entity.
        AccompanyGroupSongTemporary.setDetailEditEntity(null)
    }

    override fun onRequestAccompanyGroupDetailFail(errno: Int, errmsg: String?) {
        // A failure is shown only when no response has arrived yet, so a retry after success
        // leaves the screen as it is.
        if (!hasData) mView.onReceivedShowFail()
    }

    override fun onRequestAccompanyGroupReNameSuccess(name: String?) {
        if (detail != null)
            detail!!.name = name
        // Whether the name differs is left to the view, which compares against what it shows.
        if (mView.onReceivedReNameIsDif(name)) isModify = true
        mView.onReceivedShowChangeNameAccompanyGroupCancelLoading()
        mView.onReceivedShowChangeNameAccompanyGroupDialogDismiss()
    }

    override fun onRequestAccompanyGroupReNameFail(errno: Int, errmsg: String?) {
        mView.onReceivedShowChangeNameAccompanyGroupCancelLoading()
    }

    override fun onRequestChangeAccompanyGroupSuccess() {
        mView.onReceivedDismissLoadingInstructions()
        // Keeps an earlier modification, or marks one if the committed buffer differs from the
        // loaded list.
        isModify = if (isModify) true else AccompanyGroupSongTemporary.isEditAccompany()
        // Copies the committed list into detail so the detail handed back on finish matches the
        // server.
        if (detail != null) detail!!.beats = AccompanyGroupSongTemporary.getDatas()

        checkIsModifyWithFinish()
    }

    override fun onRequestChangeAccompanyGroupFail(errno: Int, errmsg: String?) {
        mView.onReceivedDismissLoadingInstructions()
    }

    override fun onCurrentMediaInfoChange(newMediaId: String?, newUrl: String?) {}
    override fun onPlayStateChange(mediaId: String?, playUrl: String?, state: Int, ownerHashCode: Int, vararg params: Any?) {
        val activity = mView.onProvideViewInstance() as Activity
        if (activity.isFinishing) return
        // States -2 and -1 reset the play icon and show a toast. State 5 only stops playback,
        // states 6 and 7 reset the icon silently, and all other states are ignored.
        when (state) {
            // playback failed
            -2, -1 -> activity.runOnUiThread {
                var beatId: Int
                try {
                    // mediaId is the beat id string given to playRange. A non-numeric id falls
                    // back to beat 0.
                    beatId = mediaId!!.toInt()
                } catch (ignore: NumberFormatException) {
                    beatId = 0
                }
                clearRoomMuteIntercept()
                mView.onReceivePlayStartOrPause(beatId, false)
                mView.onReceivedToastNotify(R.string.accompany_play_original_failed)
            }
            // Stops playback without touching the mute or the play icon.
            5 -> MediaPlayerManager.ins().stopPlayback()
            6, 7 -> activity.runOnUiThread {
                var beatId: Int
                try {
                    beatId = mediaId!!.toInt()
                } catch (ignore: NumberFormatException) {
                    beatId = 0
                }
                clearRoomMuteIntercept()
                // Unlike the failure branch, no toast is shown here.
                mView.onReceivePlayStartOrPause(beatId, false)
            }
        }
    }

    override fun onCacheProgressChange(mediaId: String?, playUrl: String?, cacheProposition: Int) {}
    override fun onProgressChange(mediaId: String?, playUrl: String?, ownerHashCode: Int, duration: Int, time: Int, bufferedTime: Int) {}
    override fun onSeekResult(mediaId: String?, playUrl: String?, ownerHashCode: Int, isSuccess: Boolean) {}
    private fun checkIsModifyWithFinish() {
            // Only the group's owner returns the edited detail via the shared buffer with
            // RESULT_OK; others just close, still with RESULT_OK when needScroll was requested.
            // A null detail is treated like a non-owner.
            if (isModify) {
                val user = detail?.user
                if (user != null && BaseUserConfig.ins().userIdInt == user.userId) {
                    val intent = Intent()
                    AccompanyGroupSongTemporary.setDetailEntity(detail)
                    intent.putExtra("key_1", needScroll)
                    mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent)
                    return
                }
            }
            // needScroll alone earns RESULT_OK with "key_1" true. Otherwise the screen finishes
            // with the view's default result.
            if (needScroll) {
                val intent = Intent()
                intent.putExtra("key_1", true)
                mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent)
            } else mView.onReceivedFinishInstructions()

    }
}
