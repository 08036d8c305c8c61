/*
 * Runs the background-sound editor. When the view is created, it subscribes to the model, tells
 * the view its source and requests the sound list. After that it forwards save, click, category
 * and volume actions. A click is accepted at most once per 500 ms; it loads the sound's resource
 * and, when the load finishes, plays the sound through the current room's mixer or, in some cases,
 * through a MediaPlayer this presenter owns. Download flags are set and cleared together on every
 * sound that shares the clicked sound's effect id. onIViewDestroyed sets isDestroyed, drops the
 * subscription and releases the player, and downloads that finish after that point do not start
 * playback.
 */
package com.pelnoren.chunk.controller.activity.roomsub.compere

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.controller.dialog.guess.room.VoiceChatRoomBGSVolumeDialog
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity
import com.pelnoren.chunk.model.room.compere.CompereBGSResponseEntity
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSResources
import com.pelnoren.party.R

class EditRoomCompereBGSPresenter : EditRoomCompereBGSContract.IPresenter() {

    /**
     * Created lazily by getMediaPlayer and reused across clicks; it is null again after
     * releaseMediaPlayer.
     */
    private var mMediaPlayer: MediaPlayer? = null
    @EditBgsFrom
    private var mFrom = EditBgsFrom.FROM_NORMAL_ROOM
    private var subscription: Subscription? = null

    /**
     * Holds the most recently accepted click. A download that finishes for any other sound updates
     * the flags but does not play.
     */
    private var lastClickedBGS: CompereBGSEntity? = null
    /**
     * Time of the last accepted click, compared against the next click to drop repeats within 500
     * ms.
     */
    private var lastClickedBGSTimeMillis = 0L
    /**
     * Checked before playback, because a download started by a click can finish after the view is
     * gone.
     */
    var isDestroyed = false
    //是否成功
    private var isSucceed = false

    /**数据监听接口实现*/
    private val _subscriber = object : EditRoomCompereBGSContract.IModel.Subscriber {
        override fun onRequestBGSSucceed(response: CompereBGSResponseEntity) {
            // Recorded so that a failure reported afterwards does not close a screen that already
            // shows data.
            isSucceed = true
            mView.onReceivedConfigureResultInstructions(-1, null)
            mView.onReceivedBGS(response.effectCategories,
                    response.effectsIdMap,
                    response.maxEffectCount)
        }

        override fun onRequestBGSFailed() {
            // Closes the screen only if no sound list has ever arrived.
            if (!isSucceed)
                mView.onReceivedFinishInstructions()

        }

        override fun onSaveCollectBGSSucceed() {
            mView.onReceivedCloseEditStatus()
        }

        override fun onSaveCollectBGSFailed(errno: Int, errMsg: String) {

        }
    }

    /**根据跳转来源信息调整功能*/
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        // A missing intent and a missing extra both fall back to FROM_NORMAL_ROOM.
        mFrom = intent?.getIntExtra("from", EditBgsFrom.FROM_NORMAL_ROOM)
                ?: EditBgsFrom.FROM_NORMAL_ROOM
    }

    /**绑定关系*/
    override fun onIViewCreated() {
        // The subscription must exist before requestBGS, or the model has no subscriber to deliver
        // the result to.
        subscription = mModel.subscribe(_subscriber)
        mView.onReceivedFromFlavor(mFrom)
        mModel.requestBGS(mView.onProvideViewInstance(), BaseUserConfig.ins().userIdInt)
    }

    /**解绑绑定关系*/
    override fun onIViewDestroyed() {
        isDestroyed = true
        // This stops model results from reaching the view. Resource loads started by clicks still
        // call their listeners, which is why playback also checks isDestroyed.
        subscription?.unsubscribe()
        subscription = null
        releaseMediaPlayer()
    }

    /**处理返回键功能*/
    override fun handleBackPressed() {
        mView.onReceivedFinishInstructions()
    }

    /**保存收藏数据*/
    override fun saveCollectBGS(bgs: ArrayList<CompereBGSEntity>) {
        // The view instance serves as the Context for the request; a successful save tells the
        // view to close edit status.
        mModel.requestSaveCollectBGS(mView.onProvideViewInstance(), BaseUserConfig.ins().userIdInt, bgs)
    }

    /**点击了具体背景音*/
    override fun processBGSClicked(bgs: CompereBGSEntity, sameEffectIdBGSList: List<CompereBGSEntity>?) {
        val now = System.currentTimeMillis()
        // Example: clicks at 1000 ms and 1400 ms, and the second is ignored because 400 is not
        // above 500; a click at 1501 ms is accepted.
        if (now - lastClickedBGSTimeMillis > 500) {
            lastClickedBGSTimeMillis = now
            // This is recorded before the downloading check. If the same sound is already loading,
            // the earlier load still plays it when it finishes.
            lastClickedBGS = bgs
            if (bgs.isDownloading)
                return

            mModel.requestLoadCompereBGSResource(bgs, object : RoomCompereBGSResources.ResourceLoadListenerAdapter() {
                // Every sound with the same effect id is marked, so clicks on any of them return
                // early until the fetch ends.
                override fun onNeedNetworkLoading(bgs: CompereBGSEntity) {
                    bgs.isDownloading = true
                    sameEffectIdBGSList?.forEach {
                        if (it != bgs) {
                            it.isDownloading = true
                        }
                    }
                }

                override fun onDownloadSucceed(bgs: CompereBGSEntity, isUseLocalCache: Boolean) {
                    // Flags are reset only when they are set, for example after
                    // onNeedNetworkLoading, and then for every sound in the same list.
                    if (bgs.isDownloading) {
                        bgs.isDownloading = false
                        sameEffectIdBGSList?.forEach {
                            if (it != bgs) {
                                it.isDownloading = false
                            }
                        }
                    }
                    // Only the latest clicked sound plays, and only while the presenter is alive.
                    if (lastClickedBGS == bgs && !isDestroyed) {
                        var playByLocal = false
                        val roomManager = RoomManager.currentNullableInstance()
                        val voiceChatRoomManager = VoiceChatRoomManager.currentNullableInstance()
                        // In a normal room with a first mic, the sound is mixed only when that mic
                        // is the compere and isLogin accepts its user id; otherwise nothing plays.
                        // With no first mic, local playback is used only when both voice seats are
                        // empty.
                        if (roomManager != null) {
                            val mic1 = roomManager.membersAndMicSequenceManager.firstMicSequence
                            if (mic1 != null) {
                                if (mic1.isCompere
                                        && BaseUserConfig.ins().isLogin(mic1.userId)) {
                                    roomManager.playMixMusic(bgs)
                                }
                            } else {
                                val tribeMic1 = roomManager.voiceSeatsManager.currentSeat1User
                                val tribeMic2 = roomManager.voiceSeatsManager.currentSeat2User
                                if (tribeMic1 == null && tribeMic2 == null) {
                                    playByLocal = true
                                }
                            }
                        } else {
                            // With no normal room, a voice chat room mixes the sound and local
                            // playback is used only if singMixMusic returns false. With neither
                            // room manager present, nothing plays.
                            if (voiceChatRoomManager != null && !voiceChatRoomManager.singMixMusic(bgs)) {
                                playByLocal = true
                            }
                        }
                        // getMediaPlayer returns an idle player, so setDataSource is valid here.
                        // Playback starts from the prepared listener once prepareAsync completes.
                        if (playByLocal) {
                            getMediaPlayer().apply {
                                setDataSource((bgs.localFile.absolutePath))
                                prepareAsync()
                            }
                        }
                    }
                }

                override fun onDownloadFailed(bgs: CompereBGSEntity) {
                    if (bgs.isDownloading) {
                        bgs.isDownloading = false
                        sameEffectIdBGSList?.forEach {
                            if (it != bgs) {
                                it.isDownloading = false
                            }
                        }
                    }
                    // The toast is shown for any failed load, including one for a sound that is no
                    // longer the last clicked.
                    mView.onReceivedToastNotify(R.string.room_compere_bgs_download_failed)
                }
            })
        }
    }

    /**点击了背景音分类*/
    override fun processBGSCategoryClicked(position: Int, category: CompereBGSCategoryEntity) {
        // Each room manager present is told on its own, so if both exist, both record the click.
        val roomManager = RoomManager.currentNullableInstance()
        if (roomManager != null) {
            roomManager.recordCompereBGSTabClicked(position, category)
        }
        val voiceChatRoomManager = VoiceChatRoomManager.currentNullableInstance()
        if (voiceChatRoomManager != null) {
            voiceChatRoomManager.recordRoomCompereBGSCategoryClicked(category)
        }
    }

    /**背景音音量控制，仅语音聊天房可用*/
    override fun controlBGSVolume() {
        // Does nothing for a normal room, or when there is no voice chat room or it provides no
        // console.
        if (mFrom == EditBgsFrom.FROM_VOICE_CHAT_ROOM) {
            val roomManager = VoiceChatRoomManager.currentNullableInstance()
            if (roomManager != null) {
                val console = roomManager.provideConsole()
                if (console != null) {
                    DialogHint.make(VoiceChatRoomBGSVolumeDialog.make(mView.onProvideViewInstance(), console.audio())).show()
                }
            }
        }

    }

    /**
     * On first use, creates the player with a prepared listener that starts it. On later calls,
     * stops any playback and resets the player to idle so a new data source can be set.
     */
    internal fun getMediaPlayer(): MediaPlayer {
        val mPlayer = mMediaPlayer
        return if (mPlayer == null) {
            MediaPlayer().also {
                it.setOnPreparedListener {
                    it.start()
                }
                mMediaPlayer = it
            }
        } else {
            if (mPlayer.isPlaying) {
                mPlayer.stop()
            }
            mPlayer.reset()
            mPlayer
        }
    }

    private fun releaseMediaPlayer() {
        // The field is cleared before release, so a later getMediaPlayer builds a fresh player
        // instead of reusing a released one.
        val mMediaPlayer = this.mMediaPlayer
        this@EditRoomCompereBGSPresenter.mMediaPlayer = null
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying) {
                mMediaPlayer.stop()
            }
            mMediaPlayer.release()
        }
    }

}
