/*
 * Drives a home-page list of voice chat rooms. It asks the model for the room list, passes results
 * and failures to the view, and lets one visible card play a live preview of its room. Each
 * preview request is stamped with a room id and a time, so only the newest reply is applied. An
 * open, password-free room then initializes a shared VoiceChatRoomModel; once that succeeds, the
 * presenter subscribes to its member, message, treasure box, gift and game box streams and relays
 * each event to the view. Stopping the view, refreshing, a password being set or the room being
 * destroyed tears the preview down through unBindChatRoomMode.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.items

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage
import com.pelnoren.chunk.app.im.message.RoomEnterMessage
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.guess.CreateGuessRoomActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomDataTransform
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomModel
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.FloatGiftLaunchQueue
import com.pelnoren.chunk.controller.activity.wantplay.WantPlayManager
import com.pelnoren.chunk.controller.adapter.home.VoiceChatCardAdapter
import com.pelnoren.chunk.controller.dialog.novicetask.NoviceTaskDialog
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.VoiceBannerChildEntity
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.VoiceChatBaseSubscriber
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.model.guess.BannerPlayItem
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.guess.VoiceChatCardPreviewEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxPanelEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity
import com.pelnoren.chunk.model.guess.VoiceRoomResultEntity
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity
import com.pelnoren.chunk.model.home.BannerClickedReport
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo
import com.pelnoren.chunk.model.wantplay.WantPlayEnrollForSuccessInfo
import com.pelnoren.party.R

import java.util.Random

/**
 * Serves both as the list presenter and as the model's RoomGuessCallback. onIViewCreated registers
 * it with the model, so the onRequest methods below are the replies to the model requests made
 * here.
 */
class VoiceChatListPresenter : VoiceChatListContract.IPresenter(), VoiceChatListContract.IModel.RoomGuessCallback {
    /**
     * One room model is reused for every previewed card. It is initialized once, then pointed at
     * new rooms with previewRoom until unBindChatRoomMode releases it.
     */
    private val voiceChatRoomModel = VoiceChatRoomModel(true)

    /**
     * Set when a list request starts and cleared in onRequestSuccess or onRequestFailed. While it
     * is set, new list and preview requests are ignored.
     */
    private var isRequestDataList = false
    /**
     * Hold the handles returned by the model's subscribe calls; unBindChatRoomMode cancels each
     * one and sets it back to null.
     */
    private var mInitialSubscription: Subscription? = null
    private var mMembersSubscription: Subscription? = null
    private var mMessageSubscription: Subscription? = null
    private var mTreasureBoxSubscription: Subscription? = null
    private var mGiftSubscription: Subscription? = null
    private var mGameBoxSubscription: Subscription? = null
    /**
     * Together with isRoomModelInitIng this forms a small state. Neither set means init is needed,
     * Ing means init is pending, and Ed means previewRoom can be called directly.
     */
    private var isRoomModelInitEd = false
    private var isRoomModelInitIng = false
    /**
     * Identify the newest preview request; replies for another room or with another timestamp are
     * dropped. releaseRoom resets these to null and 0, so pending replies no longer match.
     */
    private var mCurrentRoomId: String? = null
    private var mRequestTimeMills: Long = 0L
    /**
     * Kept from the call that started init, so onInitialSucceed can preview that room with its
     * config once the model is ready.
     */
    private var mInitVoiceChatRoomEntity: VoiceChatRoomEntity? = null
    private var mInitVoiceChatRoomConfig: VoiceChatRoomConfigEntity? = null
    /**
     * Stays null when the intent carried no mode. It selects the enter-room source label and is
     * passed to the list, room and want-play requests; while it is null, requestWantPlay does
     * nothing.
     */
    private var mPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum? = null

    /**
     * 是否显示心愿单头部
     */
    private var listHasWantPlayHeader = false

    /**
     * 资源idList
     */
    private val resources = intArrayOf(
        R.drawable.shape_gradient_bcd5fc_e9fffe_angle_f45_radius_15dp,
        R.drawable.shape_gradient_fec7db_fff7db_angle_f45_radius_15dp,
        R.drawable.shape_gradient_c4cafc_ffeff9_angle_f45_radius_15dp,
        R.drawable.shape_gradient_a0e8fe_efffe4_angle_f45_radius_15dp,
        R.drawable.shape_gradient_ffcff9_ffeee9_angle_f45_radius_15dp,
        R.drawable.shape_gradient_ffd6c4_fefcd7_angle_f45_radius_15dp,
        R.drawable.shape_gradient_68c8f0_81ecd1_angle_f45_radius_15dp
    )

    /**
     * Last index handed out by getResourceId; -1 means none yet, so the first pick is
     * unrestricted.
     */
    private var mCurrentIndex = -1

    private val mRandom = Random()

    /**
     * Read from the intent. If false, the first onIViewResumed skips the reload; every later
     * resume reloads, because onIViewResumed sets it back to true.
     */
    private var loadResumeData = true

    /**
     * Chooses the list source in requestRoom: the hot tag loads the room list, and any other value
     * loads the family list.
     */
    private var voiceType = VoiceRoomTagsEntity.TAG_TYPE_HOT

    /**
     * Reads the list configuration from the launching intent; when the intent is null, the field
     * defaults above stay in place.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            listHasWantPlayHeader = it.getBooleanExtra("is", false)
            loadResumeData = it.getBooleanExtra("key_2", true)
            voiceType =
                it.getIntExtra("key_3", VoiceRoomTagsEntity.TAG_TYPE_HOT)
            // An absent extra passes -1 as the ordinal, with null as the fallback argument.
            mPlayMode = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.lookForOrdinal(
                it.getIntExtra(
                    "room_play_mode_ordinal",
                    -1
                ),
                null
            )
        }
    }

    /**
     * Because the callback is registered here, model replies reach this presenter only after the
     * view is created.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        mView?.registerActivityResultLauncher()
        mModel?.setCallback(this)
    }

    /**
     * Starts as true, so no preview can be requested before onIViewStarted runs.
     */
    private var isViewStopped = true
    override fun onIViewStarted() {
        super.onIViewStarted()
        isViewStopped = false
    }

    override fun onIViewResumed() {
        // 没有正在请求任何房间时，重新加载数据
        val appStatusConfig = BaseApplication.getAppStatusConfig()
        // Reload only when the app reports no room request in flight, or reports no status at all,
        // and resume loading is enabled.
        if ((appStatusConfig == null || appStatusConfig.isNotRequestingAnyRoom) && loadResumeData) {
            mView?.onReceivedShowLoading()
            requestRoom(false)
        }
        loadResumeData = true
    }

    /**
     * The stopped flag is set before the release, so preview requests arriving in between are
     * refused. Leaving the screen always drops the live preview.
     */
    override fun onIViewStopped() {
        isViewStopped = true
        super.onIViewStopped()
        releaseRoom()
    }

    /**
     * Returns a card background different from the one returned by the previous call, and
     * remembers the choice in mCurrentIndex.
     */
    override fun getResourceId(): Int {
        mCurrentIndex = getRandomNum(mCurrentIndex)
        return resources[mCurrentIndex]
    }

    /**
     * Draws from 0 up to resources.size minus 1; if the draw repeats index, it steps to the next
     * slot and wraps to 0. With 7 drawables: index 3 and draw 3 gives 4, index 6 and draw 6 gives
     * 0, and index 2 and draw 5 gives 5. Two consecutive results are therefore never equal.
     */
    private fun getRandomNum(index: Int): Int {
        val randomNum = mRandom.nextInt(resources.size)
        //如果生成的随机数是与 index 相等，那么再加1，如果大于resources.size-1，此时应该是数组的最后一位了，所以 重新赋值为0
        return if (randomNum == index) {
            val result = randomNum + 1
            if (result >= resources.size) {
                0
            } else {
                result
            }
        } else {
            randomNum
        }
    }

    /**
     * Ignored while a list request is pending or the activity is finishing; in those cases the
     * pending flag is left as it was. A refresh first releases the current preview, so old room
     * events stop before the new list arrives.
     */
    override fun requestRoom(isRefresh: Boolean) {
        mView?.onProvideViewInstance()?.let { fragment ->
            fragment.activity?.let {
                if (it.isFinishing || isRequestDataList) {
                    return
                }
                isRequestDataList = true
                if (isRefresh) {
                    releaseRoom()
                }
                if (VoiceRoomTagsEntity.TAG_TYPE_HOT == voiceType) {
                    mModel?.requestRoom(it, mPlayMode, listHasWantPlayHeader)
                } else {
                    mModel?.requestFamily(it, mPlayMode)
                }
            }
        }
    }

    /**
     * Picks the source label for entering a room. Cards whose isSelf() is true use "myHome";
     * otherwise the label follows mPlayMode, where null gives "homeRecommend" and unlisted modes
     * give an empty label. A null entity does nothing.
     */
    override fun onEnterRoom(entity: VoiceChatCardEntity?) {
        entity?.let {
            val roomId = it.getRoomId()
            val sourceFrom = if (it.isSelf()) {
                "myHome"
            } else {
                when (mPlayMode) {
                    null -> "homeRecommend"
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat -> "chatRecommend"
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong -> "songquizRecommend"
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw -> "drawguessRecommend"
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess -> "guessRecommend"
                    else -> ""
                }
            }
            enterRoom(roomId, sourceFrom)
        }
    }

    /**
     * Builds a voice chat enter config carrying this list's play mode and the given source. The
     * return@f leaves only the activity block, which skips entry when the activity is finishing.
     */
    override fun enterRoom(roomId: String?, @RoomConfig.EnterRoomSource source: String) {
        mView?.onProvideViewInstance()?.let { fragment ->
            fragment.activity?.let f@{
                if (it.isFinishing) {
                    return@f
                }
                EnterRoomUtils(it).enterRoom(
                    EnterRoomConfig
                        .Builder(roomId, RoomConfig.RoomTypeEnum.VoiceChat)
                        .chatPlayMode(mPlayMode)
                        .source(source)
                        .build(),
                    null
                )
            }
        }
    }

    /**
     * Records the room id and the current time before asking the model, and passes the same time
     * along so the reply can be matched. Refused while the activity is finishing, the view is
     * stopped, or the room list is still loading.
     */
    override fun onRequestPreviewRoom(
        holder: VoiceChatCardAdapter.RoomGuessViewHolder,
        roomId: String?
    ) {
        mView?.onProvideViewInstance()?.let { fragment ->
            fragment.activity?.let {
                if (it.isFinishing || isViewStopped || isRequestDataList) {
                    return
                }
                mCurrentRoomId = roomId
                mRequestTimeMills = System.currentTimeMillis()
                mModel?.requestPreviewRoom(it, holder, roomId, mRequestTimeMills)
            }
        }
    }

    /**
     * The room creation screen opens only from the permission-check callback, using Chat when no
     * play mode was given.
     */
    override fun createRoom() {
        mView?.onProvideViewInstance()?.let { fragment ->
            fragment.activity?.let { activity ->
                mView?.onReceivedPermissionCheck {
                    CreateGuessRoomActivity.open(activity, mPlayMode ?: VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat)
                }
            }
        }
    }

    /**
     * Table and fragment data are pushed before the room list. The pending flag is cleared last,
     * so a list request started from inside these view calls is still ignored.
     */
    override fun onRequestSuccess(
        entity: VoiceRoomResultEntity,
        playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
        tagType: Int
    ) {
        mView?.onReceiveTaleAndFragments(entity.getTables())

        mView?.onRequestSuccess(
            playMode, entity.getRoomList(),
            tagType,
            entity.getWantPlayList(),
            entity.getTaskInfo(),
            entity.getIntroImages(),
            entity.getFlashRoomConfig()
        )
        isRequestDataList = false
    }

    /**
     * Clears the pending flag so a later requestRoom can run again.
     */
    override fun onRequestFailed(errno: Int, errMsg: String?, tagType: Int) {
        mView?.onRequestFail(errno, errMsg, tagType)
        isRequestDataList = false
    }

    /**
     * Applies a preview reply only if the activity is alive, the reply's room is still the current
     * one, its holder is still active and its timestamp matches the latest request. Example: a
     * request for room A at time t1 is followed by another for A at t2. The first reply carries
     * t1, which no longer equals mRequestTimeMills, so it is dropped.
     */
    override fun onRequestPreviewRoomSuccess(
        roomId: String,
        holder: VoiceChatCardAdapter.RoomGuessViewHolder,
        roomInfo: VoiceChatCardPreviewEntity,
        config: VoiceChatRoomConfigEntity,
        requestTimeMills: Long
    ) {
        mView?.onProvideViewInstance()?.let { fragment ->
            fragment.activity?.let {
                if (it.isFinishing) {
                    return
                }
                if (!TextUtils.equals(mCurrentRoomId, roomId) || !holder.isActive) {
                    return
                }
                if (mRequestTimeMills != requestTimeMills) {
                    return
                }
                mView?.onRequestRoomInfoSuccess(holder, roomInfo)
                // Only rooms that are open and have no password are bound to the live room model;
                // other cards show the preview info alone.
                if (!roomInfo.isClosed() && !roomInfo.hasPassword()) {
                    bindChatRoomMode(it, roomInfo as VoiceChatRoomEntity, config)
                }
            }
        }
    }

    /**
     * Runs the same staleness checks as the success path before reporting the error code on the
     * card.
     */
    override fun onRequestPreviewRoomFailed(
        roomId: String,
        holder: VoiceChatCardAdapter.RoomGuessViewHolder,
        errno: Int,
        errMsg: String?,
        requestTimeMills: Long
    ) {
        mView?.onProvideViewInstance()?.let { fragment ->
            fragment.activity?.let {
                if (it.isFinishing) {
                    return
                }
                if (!TextUtils.equals(mCurrentRoomId, roomId) || !holder.isActive) {
                    return
                }
                if (mRequestTimeMills != requestTimeMills) {
                    return
                }
                mView?.onRequestRoomInfoFailed(holder, errno)
            }
        }
    }

    /**
     * If the model is ready, it switches straight to the new room. If init is already under way,
     * the call is dropped, so the room stored by the first call is the one previewed. Otherwise it
     * stores room and config and subscribes to init progress before calling init, so a result
     * delivered during init still reaches mInitialSubscriber. It then initializes with the current
     * user's id.
     */
    private fun bindChatRoomMode(
        mContext: Context,
        voiceChatRoomEntity: VoiceChatRoomEntity,
        config: VoiceChatRoomConfigEntity
    ) {
        if (isRoomModelInitEd) {
            voiceChatRoomModel.previewRoom(voiceChatRoomEntity, config)
        } else {
            if (isRoomModelInitIng) {
                return
            }
            isRoomModelInitIng = true
            mInitVoiceChatRoomEntity = voiceChatRoomEntity
            mInitVoiceChatRoomConfig = config
            mInitialSubscription = voiceChatRoomModel.subscribeInitial(mInitialSubscriber)
            voiceChatRoomModel.init(
                mContext,
                BaseUserConfig.ins().userIdInt,
                VoiceChatRoomDataTransform.provideDataTransform(voiceChatRoomEntity, config)
            )
        }
    }

    /**
     * 监听初始化进度
     */
    private val mInitialSubscriber: VoiceChatBaseSubscriber = object : VoiceChatBaseSubscriber() {
        // Marks the model as ready. If a room is still stored, it subscribes the five event
        // listeners and then previews that room with its stored config.
        override fun onInitialSucceed() {
            isRoomModelInitEd = true
            isRoomModelInitIng = false
            mInitVoiceChatRoomEntity?.let { roomEntity ->
                mMembersSubscription = voiceChatRoomModel.subscribeMembers(mMembersSubscriber)
                mMessageSubscription = voiceChatRoomModel.subscribeMessage(mMessageSubscriber)
                mTreasureBoxSubscription = voiceChatRoomModel.subscribeTreasureBox(mTreasureBoxSubscriber)
                mGiftSubscription = voiceChatRoomModel.subscribeGift(mGiftSubscriber)
                mGameBoxSubscription = voiceChatRoomModel.subscribeGameBox(mGameBoxSubscriber)
                voiceChatRoomModel.previewRoom(roomEntity, mInitVoiceChatRoomConfig)
            }
        }

        // Clears both flags, so the next bindChatRoomMode tries init again.
        override fun onInitialFailed() {
            isRoomModelInitIng = false
            isRoomModelInitEd = false
        }

        // Once the room group is joined, applies the helper app's current room mute setting to the
        // preview audio.
        override fun onJoinGroupSucceed() {
            setRoomMute(HelperUtils.getHelperAppInstance().hasRoomMute())
        }
    }

    /**
     * 监听房间内的成员变化
     */
    private val mMembersSubscriber: VoiceChatBaseSubscriber = object : VoiceChatBaseSubscriber() {
        // Passes on only the member array and the locked seats; the owner, prepared and leader
        // flags and the seat change reasons are not used.
        override fun onMemberListChanged(
            isSelfOwner: Boolean,
            isSelfPrepared: Boolean,
            isSelfLeader: Boolean,
            members: Array<VoiceChatRoomMemberEntity>?,
            lockSeats: List<Int>,
            seatChangeReason: IntArray?
        ) {
            mView?.onReceivedMemberListChanged(members, lockSeats)
        }

        override fun onExclusiveListChanged(
            exclusive: Array<VoiceChatRoomMemberEntity>?,
            reason: IntArray?
        ) {
            mView?.onReceivedExclusiveSeatChanged(exclusive)
        }

        override fun onMemberCountChanged(count: Int) {
            mView?.onMemberCountChanged(count)
        }
    }

    /**
     * 监听房间内消息
     */
    private val mMessageSubscriber: VoiceChatBaseSubscriber = object : VoiceChatBaseSubscriber() {

        // Only member text and image chat messages reach the view; other chat message types are
        // dropped.
        override fun onReceivedGroupChatMessage(message: AbsRoomChatMessage<*>) {
            if (message is MemberChatMessage || message is MemberImageChatMessage) {
                mView?.onReceivedGroupChatMessage(message as AbsRoomMessage)
            }
        }

        // Batched chat messages are not passed on.
        override fun onReceivedGroupChatMessages(messages: List<AbsRoomChatMessage<*>>) {}

        override fun onReceivedRoomEnter(message: RoomEnterMessage?) {
            mView?.onReceivedGroupChatMessage(message as AbsRoomMessage?)
        }

        override fun onReceivedRoomNameChanged(roomName: String?) {
            mView?.onReceivedRoomNameChanged(roomName)
        }

        // Turning a password on ends the preview, matching the rule that only password-free rooms
        // are bound; turning it off changes nothing here.
        override fun onReceivedRoomPasswordChanged(
            isPasswordOn: Boolean,
            password: String?
        ) {
            super.onReceivedRoomPasswordChanged(isPasswordOn, password)
            if (isPasswordOn) {
                unBindChatRoomMode()
                mView?.onReceivedRoomPasswordChanged(true)
            }
        }

        override fun onReceivedRoomPlayModeChanged(
            prePlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
            playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
            seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode,
            resource: VoiceChatRoomGameResourceConfigEntity?
        ) {
            mView?.onReceivedRoomPlayModeChanged(playMode, seatMode)
        }

        override fun onReceivedRoomSeatModeChanged(
            playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
            seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode,
            resource: VoiceChatRoomGameResourceConfigEntity?
        ) {
            mView?.onReceivedRoomSeatModeChanged(playMode, seatMode)
        }

        override fun onReceivedRoomOut(userId: Int?) {
            mView?.onReceivedRoomOut(userId)
        }

        // Room destruction tears down the model before the view is told.
        override fun onReceivedRoomDestroyed() {
            unBindChatRoomMode()
            mView?.onReceivedRoomDestroyed()
        }

        override fun onReceivedGuessSongStyleChanged(
            blueStyle: GuessSongStyleEntity?,
            redStyle: GuessSongStyleEntity?
        ) {
            mView?.onReceivedGuessSongStyleChanged(blueStyle, redStyle)
        }
    }

    /**
     * 监听房间内宝箱
     */
    private val mTreasureBoxSubscriber: VoiceChatBaseSubscriber = object : VoiceChatBaseSubscriber() {

        // An appearing box and a finished box both refresh the same treasure box view with the
        // current count and treasure.
        override fun onReceivedTreasureBoxAppearedInPreview(message: RoomTreasureBoxAppearMessage?) {
            message?.let {
                mView?.onRefreshTreasureBoxView(it.getTreasureNum(), message.getTreasure())
            }
        }

        override fun onReceivedTreasureBoxFinishedInPreview(message: RoomTreasureBoxFinishMessage?) {
            message?.let {
                mView?.onRefreshTreasureBoxView(it.getTreasureNum(), message.getTreasure())
            }
        }
    }

    /**
     * Created in the init block; the gift subscription feeds it, and unBindChatRoomMode clears it.
     */
    private var giftLaunchQueue: FloatGiftLaunchQueue<VoiceChatSendGiftEntity>? = null
    private val mGiftSubscriber: VoiceChatBaseSubscriber = object : VoiceChatBaseSubscriber() {

        override fun onReceivedRoomGiftMessageInsert(
                giftEntity: VoiceChatSendGiftEntity?, trackIndex: Int, finishRunnable: Runnable?) {
            loopGift(giftEntity, trackIndex, finishRunnable)
        }

        override fun onReceivedRoomGiftMessageReplace(
                giftEntity: VoiceChatSendGiftEntity?, trackIndex: Int, finishRunnable: Runnable?) {
            loopGift(giftEntity, trackIndex, finishRunnable)
        }

        // Only track indexes below 2 are queued; for any other track the gift is dropped and its
        // finish runnable is not run here.
        private fun loopGift(giftEntity: VoiceChatSendGiftEntity?, trackIndex: Int, finishRunnable: Runnable?) {
            if (trackIndex < 2) {
                giftLaunchQueue?.offer(giftEntity, trackIndex, finishRunnable)
            }
        }
    }
    /**
     * Closing the panel sends null; a change sends the panel's classify value, or null when the
     * panel is null.
     */
    private val mGameBoxSubscriber: VoiceChatBaseSubscriber = object : VoiceChatBaseSubscriber() {
        override fun onGameBoxPanelClose(notice: MultiLanguageString?) {
            mView?.onReceivedGameBoxChanged(null)
        }

        override fun onGameBoxPanelChange(
            gameBox: VoiceChatRoomGameBoxPanelEntity?
            , changeTag: Array<String>?
            , notice: MultiLanguageString?) {
            mView?.onReceivedGameBoxChanged(gameBox?.getClassify())
        }
    }

    /**
     * Resets the init flags, cancels every stream subscription, empties the queued gifts and
     * releases the room model, so the next preview goes through a full init again. It leaves
     * mCurrentRoomId and the timestamp alone; releaseRoom clears those.
     */
    private fun unBindChatRoomMode() {
        isRoomModelInitEd = false
        isRoomModelInitIng = false
        mInitialSubscription?.unsubscribe()
        mInitialSubscription = null
        mMembersSubscription?.unsubscribe()
        mMembersSubscription = null
        mMessageSubscription?.unsubscribe()
        mMessageSubscription = null
        mTreasureBoxSubscription?.unsubscribe()
        mTreasureBoxSubscription = null
        mGiftSubscription?.unsubscribe()
        mGiftSubscription = null
        giftLaunchQueue?.clear()
        voiceChatRoomModel.release()
        mGameBoxSubscription?.unsubscribe()
        mGameBoxSubscription = null
    }

    /**
     * Full reset used on stop and on refresh. Clearing the id and timestamp makes any pending
     * preview reply fail the match check. With the stored entity cleared, an init success would
     * not preview the old room.
     */
    override fun releaseRoom() {
        mCurrentRoomId = null
        mRequestTimeMills = 0L
        mInitVoiceChatRoomEntity = null
        unBindChatRoomMode()
        mView?.onReceivedReleaseRoom()
    }

    /**
     * The link opens only when the model's requestBannerClicked returns true; a null banner or a
     * missing model does nothing.
     */
    override fun onClickBanner(info: VoiceBannerChildEntity?) {
        if (info == null) {
            return
        }
        mView?.onProvideViewInstance()?.let { fragment ->
            fragment.activity?.let {
                if (mModel != null && mModel!!.requestBannerClicked(it, info)) {
                    WebIntent.Builder(it).setData(info.getLink()).build().showOnlyTargetApp()
                }
            }
        }
    }

    /**
     * Has no effect until the room model provides a console with audio.
     */
    override fun setRoomMute(mute: Boolean) {
        voiceChatRoomModel.provideConsole()?.audio()?.setPreviewCardMute(mute)
    }

    /**
     * Does nothing without a play mode. Enrollment and cancellation results go to the view, and
     * failures are not reported.
     */
    override fun requestWantPlay(wantPlayInfo: RoomListWantPlayInfo) {
        mPlayMode?.let {
            WantPlayManager()
                .requestWantPlay(
                    mView?.provideFragmentAct(),
                    wantPlayInfo,
                    it,
                    "chatroomList",
                    object : WantPlayManager.IWantPlayCallBack {
                        override fun onEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo) {
                            mView?.onReceiveEnrollForSuccess(successInfo)
                        }

                        override fun onCancelEnrollForSuccess(wantPlayInfo: WantPlayEnrollForSuccessInfo) {
                            mView?.onReceiveCancelEnrollForSuccess(wantPlayInfo)
                        }

                        override fun onEnrollForFailed(errno: Int, errMsg: String?) {}
                    }
                )
        }
    }

    /**
     * Opens the recommendation link first, then reports the click with its banner id.
     */
    override fun onRecommendClick(recommendInfo: BannerPlayItem) {
        mView?.onProvideViewInstance()?.let { fragment ->
            fragment.activity?.let { activity ->
                WebIntent.Builder(activity).setData(recommendInfo.getLink()).build()
                    .showOnlyTargetApp()

                BannerClickedReport().reportBannerClicked(activity, recommendInfo.getBannerId())
            }
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block must stay
     * below the giftLaunchQueue declaration; otherwise that declaration's null initializer would
     * overwrite the queue. The subscriber hands each launched gift to the view along with its
     * track.
     */
    init {
        val subscriber = FloatGiftLaunchQueue.GiftLaunchQueueSubscriber<VoiceChatSendGiftEntity> { element, trackIndex ->
            mView?.onReceivedRoomGift(element, trackIndex)
        }
        giftLaunchQueue = object : FloatGiftLaunchQueue<VoiceChatSendGiftEntity>(250, subscriber) {
            // Returns true while fewer than 20 have been inserted and fewer than the gift's count.
            // A count of 5 stops after 5 and a count of 100 stops at 20. A null element gives a
            // limit of 0, so the check fails from the start.
            override fun shouldGoOn(element: VoiceChatSendGiftEntity?, insertedCount: Int): Boolean {
                return insertedCount < 20 && insertedCount < (element?.getGiftCount() ?: 0L)
            }
        }
    }

    /**
     * After the novice task dialog calls back, the room list is requested again directly through
     * the model. It always uses the hot-list request, whatever voiceType is, and does not set
     * isRequestDataList.
     */
    override fun onNoviceTaskClick() {
        mView?.provideFragmentAct()?.let { activity ->
            if (activity.isFinishing) {
                return
            }
            NoviceTaskDialog.show(activity) { _ ->
                mModel?.requestRoom(activity, mPlayMode, listHasWantPlayHeader)
            }
        }
    }
}
