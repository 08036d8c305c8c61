/*
 * Presenter for a voice-room home list page. It reads the page's tag type from the launching
 * intent, drops room-data callbacks for any other tag, and binds accepted results to the view at
 * once or holds the latest one until the view resumes. It also routes user actions through the
 * view's host activity: entering a room, creating a room behind a permission check, and opening
 * banner or recommend links. Card backgrounds come from a fixed drawable list, and two picks in a
 * row never return the same one.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.items

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Lifecycle

import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.controller.activity.guess.CreateGuessRoomActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.VoiceBannerChildEntity
import com.pelnoren.chunk.model.guess.BannerPlayItem
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity
import com.pelnoren.chunk.model.home.BannerClickedReport
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

import java.util.Random

/**
 * 语音群聊页面——直播间列表 Fragment Presenter
 */
class VoiceRoomHomeChatListPresenter : VoiceRoomHomeListContract.IPresenter() {

    /**
     * Shared generator for background picks; an unseeded `java.util.Random` gives a different
     * sequence on each run.
     */
    private val mRandom: Random = Random()
    private val resources: IntArray = intArrayOf(
        R.drawable.shape_gradient_bcd5fc_e9fffe_angle_f45_radius_15dp,
        R.drawable.shape_gradient_fec7db_fff7db_angle_f45_radius_15dp,
        R.drawable.shape_gradient_c4cafc_ffeff9_angle_f45_radius_15dp,
        R.drawable.shape_gradient_a0e8fe_efffe4_angle_f45_radius_15dp,
        R.drawable.shape_gradient_ffcff9_ffeee9_angle_f45_radius_15dp,
        R.drawable.shape_gradient_ffd6c4_fefcd7_angle_f45_radius_15dp
    )
    /**
     * Index of the background returned last. It starts at -1 so the first pick may land on any
     * slot.
     */
    private var mCurrentIndex: Int = -1

    /**
     * Returns a value in [0, maxSize) that differs from index whenever maxSize > 1. A collision
     * moves one step forward and wraps to 0: with maxSize 6 and index 5, a roll of 5 becomes 6 and
     * then 0. maxSize must be positive, or `nextInt` throws.
     */
    private fun getRandomNum(index: Int, maxSize: Int): Int {
        var rand = mRandom.nextInt(maxSize)
        if (rand == index) {
            rand++
            if (rand >= maxSize) {
                rand = 0
            }
        }
        return rand
    }

    /**
     * Stores the new index before returning, so the next call avoids this drawable.
     */
    override fun getCardBackgroundResourceId(): Int {
        val size = resources.size
        mCurrentIndex = getRandomNum(mCurrentIndex, size)
        return resources[mCurrentIndex]
    }

    // 通信业务↓↓↓↓↓↓↓↓↓↓↓

    private var voiceType = VoiceRoomTagsEntity.TAG_TYPE_HOT
    /**
     * The next three fields hold at most one deferred result, either a room list or a failure
     * flag. A newer callback overwrites them.
     */
    private var hasCacheData = false
    private var cacheRoomList: List<Any>? = null
    private var cacheIsFailure = false

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The view registers its activity-result launcher once the view exists.
        mView?.registerActivityResultLauncher()
    }

    /**
     * Replays a result that arrived while the view could not be refreshed, then clears the flag so
     * the replay happens only once.
     */
    override fun onIViewResumed() {
        super.onIViewResumed()
        // hasCacheData with cacheIsFailure set means the last held result was a failure.
        if (hasCacheData) {
            if (!cacheIsFailure) {
                mView?.onBindRoomDataSuccessUi(cacheRoomList, voiceType)
                // The list reference is dropped after binding so the presenter does not keep it.
                cacheRoomList = null
            } else mView?.onBindRoomDataFailUi()
            hasCacheData = false
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)

        if (intent != null) {
            // Without this extra the page stays on the hot tag, and
            // `onRoomDataSuccess`/`onRoomDataFailed` compare incoming tags against this value.
            voiceType = intent.getIntExtra("key_2", VoiceRoomTagsEntity.TAG_TYPE_HOT)
        }
    }

    override fun onEnterRoom(entity: VoiceChatCardEntity?) {
        entity?.let {
            enterRoom(it.getRoomId(), it.getRoomTypeEnum())
        }
    }

    /**
     * Does nothing when the view, its fragment or the host activity is missing, or when the
     * activity is finishing. Otherwise it enters the room with source "homeRecommend".
     */
    private fun enterRoom(roomId: String?, roomType: RoomConfig.RoomTypeEnum) {
        val fragment = mView?.onProvideViewInstance()
        val activity = fragment?.activity ?: return
        if (activity.isFinishing) {
            return
        }
        EnterRoomUtils(activity).enterRoom(EnterRoomConfig.Builder(roomId, roomType).source("homeRecommend").build(), null)
    }

    override fun createRoom() {
        val fragment = mView?.onProvideViewInstance()
        val activity = fragment?.activity ?: return
        // The create page opens only when the view runs the Runnable, so the view decides when the
        // permission check has passed.
        mView?.onReceivedPermissionCheck(Runnable { CreateGuessRoomActivity.open(activity, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) })
    }

    override fun onClickBanner(info: VoiceBannerChildEntity?) {
        if (info == null) {
            return
        }
        val fragment = mView?.onProvideViewInstance() ?: return
        val activity = fragment.activity ?: return
        // The link opens only when the model reports true. A missing model or a false result
        // leaves the click with no navigation.
        mModel?.requestBannerClicked(activity, info)?.takeIf { it }?.run {
            WebIntent.Builder(activity).setData(info.link).build().showOnlyTargetApp()
        }
    }

    /**
     * Unlike `onClickBanner`, the link opens without asking the model, and the click is reported
     * afterwards through `BannerClickedReport`.
     */
    override fun onRecommendClick(recommendInfo: BannerPlayItem) {
        val fragment = mView?.onProvideViewInstance()
        val activity = fragment?.activity ?: return
        WebIntent.Builder(activity).setData(recommendInfo.link).build().showOnlyTargetApp()
        BannerClickedReport().reportBannerClicked(activity, recommendInfo.bannerId)
    }

    override fun getCurPageTagType(): Int {
        return voiceType
    }

    /**
     * True only when the fragment's lifecycle is CREATED, STARTED or RESUMED. A missing view or
     * fragment, INITIALIZED or DESTROYED returns false.
     */
    private fun checkCanRefreshUi(): Boolean {
        val lifecycleState = mView?.onProvideViewInstance()?.lifecycle?.currentState
        return lifecycleState != null && (Lifecycle.State.CREATED == lifecycleState
                || Lifecycle.State.STARTED == lifecycleState
                || Lifecycle.State.RESUMED == lifecycleState)
    }

    override fun onRoomDataSuccess(roomList: List<Any>?, tageType: Int) {
        // Results for another tab's tag are ignored, so a late response cannot fill this page with
        // the wrong category.
        if (voiceType != tageType) {
            return
        }
        if (!checkCanRefreshUi()) {
            hasCacheData = true
            cacheIsFailure = false
            cacheRoomList = roomList
        } else {
            // Clearing the flag drops any older cached result, so a later resume cannot replace
            // this newer data.
            hasCacheData = false
            mView?.onBindRoomDataSuccessUi(roomList, tageType)
        }
    }

    override fun onRoomDataFailed(errno: Int, errMsg: String?, tageType: Int) {
        if (voiceType != tageType) {
            return
        }
        // A failure is cached the same way as a success, and the stale list is cleared with it.
        if (!checkCanRefreshUi()) {
            hasCacheData = true
            cacheIsFailure = true
            cacheRoomList = null
        } else {
            hasCacheData = false
            mView?.onBindRoomDataFailUi()
        }
    }
}
