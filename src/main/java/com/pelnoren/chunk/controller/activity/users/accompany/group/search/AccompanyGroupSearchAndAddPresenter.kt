/*
 * Drives a screen that searches accompaniments and adds them to a playlist group, using either the
 * user's uploaded list or their collected list, as chosen by intent extras. Intent extras fill
 * playlistId, mType and mOperateEnum. onIViewCreated then wires the model callback and the player
 * listener, picks a tip and queries search history. Search and add calls are routed by category to
 * model requests, whose callbacks push results back to the view. Previewing an original track uses
 * MediaPlayerManager, sets a room mute intercept while playing, and clears it again on pause,
 * failure, stop or when the view stops.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group.search

import android.app.Activity
import android.content.Context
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
import com.pelnoren.chunk.controller.activity.users.accompany.group.search.AccompanyGroupSearchAndAddContract.IModel.IRequestListener
import com.pelnoren.chunk.controller.activity.users.accompany.group.search.AccompanyGroupSearchAndAddContract.IPresenter
import com.pelnoren.chunk.controller.activity.users.accompany.group.search.AccompanyGroupSearchAndAddContract.IView
import com.pelnoren.chunk.media.v55.MediaPlayListener
import com.pelnoren.chunk.media.v55.MediaPlayerManager
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.accompany.AccompanySearchEntity
import com.pelnoren.party.R

class AccompanyGroupSearchAndAddPresenter : IPresenter(), IRequestListener, MediaPlayListener {

    /**
     * Read from the "id" extra and only forwarded when the search activity is opened; it stays
     * null if no intent was delivered.
     */
    private var playlistId: String? = null
    /**
     * Defaults to the uploaded list; every branch below treats any value other than
     * UPLOADED_ACCOMPANY as the collected list.
     */
    private var mType: AccompanyGroupEnum = AccompanyGroupEnum.UPLOADED_ACCOMPANY
    /**
     * Last keyword passed to searchAccompany, even an empty one; it is reset only by
     * clearSearchKeyword.
     */
    private var searchKeyword: String? = null
    private var mOperateEnum: AccompanyOperateEnum = AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        dealIntent(intent)
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        dealIntent(intent)
    }

    private fun dealIntent(intent: Intent?) {
        intent?.let {
            playlistId = it.getStringExtra("id")
            mType = it.getSerializableExtra("accompany_group_type") as AccompanyGroupEnum
            // A missing int extra yields 0, and that 0 is what AccompanyOperateEnum.check
            // receives.
            mOperateEnum = AccompanyOperateEnum.check(intent.getIntExtra("accompany_operate", 0))
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Must come before querySearchHistory below, or the history result would have no listener
        // to reach.
        mModel.setCallback(this)
        // Paired with playPageDestroy in onIViewDestroyed, just as registerPlayListener is paired
        // with unRegisterPlayListener there.
        MediaPlayerManager.ins().playPageCreate()
        //注册播放监听接口
        MediaPlayerManager.ins().registerPlayListener(this)

        //设置添加伴奏的提示
        if (mType == AccompanyGroupEnum.UPLOADED_ACCOMPANY) {
            // The tip reads mType, so it matches the intent only if dealIntent ran first;
            // otherwise the uploaded tip is shown.
            mView.onReceivedAddAccompanyTip(R.string.accompany_group_add_accompany_by_uploaded)
        } else {
            mView.onReceivedAddAccompanyTip(R.string.accompany_group_add_accompany_by_collect)
        }
        mModel.querySearchHistory()
    }

    override fun onIViewStopped() {
        super.onIViewStopped()
        // Playback stops whenever the screen is hidden, and the room mute set for previewing is
        // undone so room audio does not stay muted.
        MediaPlayerManager.ins().stopPlayback()
        clearRoomMuteIntercept()
    }

    override fun onIViewDestroyed() {
        MediaPlayerManager.ins().playPageDestroy()
        //反注册播放监听
        MediaPlayerManager.ins().unRegisterPlayListener(this)
        super.onIViewDestroyed()
    }

    override fun getType(): AccompanyGroupEnum {
        return mType
    }

    /**
     * Maps the list type to its singer search category, e.g. UPLOADED_ACCOMPANY gives
     * SEARCH_UPLOADED_ACCOMPANY_SINGER and any other type gives SEARCH_COLLECT_ACCOMPANY_SINGER.
     */
    override fun getSingerType(): AccompanyGroupEnum {
        return if (mType == AccompanyGroupEnum.UPLOADED_ACCOMPANY) {
            AccompanyGroupEnum.SEARCH_UPLOADED_ACCOMPANY_SINGER
        } else {
            AccompanyGroupEnum.SEARCH_COLLECT_ACCOMPANY_SINGER
        }
    }

    override fun getSongType(): AccompanyGroupEnum {
        return if (mType == AccompanyGroupEnum.UPLOADED_ACCOMPANY) {
            AccompanyGroupEnum.SEARCH_UPLOADED_ACCOMPANY_SONG
        } else {
            AccompanyGroupEnum.SEARCH_COLLECT_ACCOMPANY_SONG
        }
    }

    /**
     * Opens the search screen with the same playlist, list type and operation, so results found
     * there apply to this group.
     */
    override fun openSearchAccompany() {
        AccompanyGroupSearchActivity.open(
                mView.onProvideViewInstance() as Context,
                playlistId,
                mType,
                mOperateEnum,
                (mView as IView).startActivityLauncher()
        )
    }

    override fun clearSearchHistory() {
        // Nothing is cleared unless the user confirms; the view list is emptied first and then the
        // stored history.
        DialogHint.make(
                DialogConfig.Type.Cancelable,
                1,
                mView.onProvideViewInstance(),
                R.string.accompany_search_recently_search_clear_hint,
                R.string.confirm,
                {
                    mView.clearAccompanySearchHistory()
                    mModel.clearSearchHistory()
                },
                R.string.cancel,
                null
        ).show()
    }

    /**
     * searchType and keyword are ignored here; only offset pages the list, and the uploaded list
     * also needs the current user id.
     */
    override fun addAccompany(searchType: String?, keyword: String?, offset: Long) {
        if (mType == AccompanyGroupEnum.UPLOADED_ACCOMPANY) {
            mModel.requestAddUploadedAccompanyList(
                    category = AccompanyGroupEnum.UPLOADED_ACCOMPANY,
                    context = mView.onProvideViewInstance() as Context,
                    userId = BaseUserConfig.ins().userId,
                    offset = offset
            )
        } else {
            mModel.requestAddCollectAccompanyList(
                    category = AccompanyGroupEnum.COLLECT_ACCOMPANY,
                    context = mView.onProvideViewInstance() as Context,
                    offset = offset
            )
        }
    }

    override fun searchUploadedAccompany(category: AccompanyGroupEnum, searchType: String?, keyword: String?, offset: Long) {
        mModel.requestSearchUploadedAccompanyList(
                category = category,
                context = mView.onProvideViewInstance() as Context,
                searchType = searchType,
                keyword = keyword,
                offset = offset
        )
    }

    override fun searchCollectAccompany(category: AccompanyGroupEnum, searchType: String?, keyword: String?, offset: Long) {
        mModel.requestSearchCollectAccompanyList(
                category = category,
                context = mView.onProvideViewInstance() as Context,
                searchType = searchType,
                keyword = keyword,
                offset = offset
        )
    }

    override fun searchAccompany(category: AccompanyGroupEnum?, keyword: String?, offset: Long) {
        // Stored before dispatch, so getSearchKeyword returns it even when the category matches no
        // branch.
        this.searchKeyword = keyword
        // Null or non-search categories fall to the empty else and send no request, but a
        // non-empty keyword is still saved. For example, SEARCH_COLLECT_ACCOMPANY_SONG with
        // keyword "abc" and offset 20 calls searchCollectAccompany with category.type and then
        // saves "abc".
        when (category) {
            AccompanyGroupEnum.SEARCH_UPLOADED_ACCOMPANY_SINGER -> searchUploadedAccompany(
                    category = category,
                    searchType = category.type,
                    keyword = keyword,
                    offset = offset
            )
            AccompanyGroupEnum.SEARCH_UPLOADED_ACCOMPANY_SONG -> searchUploadedAccompany(
                    category = category,
                    searchType = category.type,
                    keyword = keyword,
                    offset = offset
            )
            AccompanyGroupEnum.SEARCH_COLLECT_ACCOMPANY_SINGER -> searchCollectAccompany(
                    category = category,
                    searchType = category.type,
                    keyword = keyword,
                    offset = offset
            )
            AccompanyGroupEnum.SEARCH_COLLECT_ACCOMPANY_SONG -> searchCollectAccompany(
                    category = category,
                    searchType = category.type,
                    keyword = keyword,
                    offset = offset
            )
            else -> {
            }
        }
        // History is saved on every call with a non-empty keyword, paging calls included; the
        // saved entity comes back through onSaveSearchHistoryResult.
        if (!TextUtils.isEmpty(keyword)) {
            mModel.saveSearchHistory(keyword!!)
        }
    }

    override fun getSearchKeyword(): String? = searchKeyword

    override fun clearSearchKeyword() {
        // Re-querying history lets the view switch from results back to the history list.
        searchKeyword = null
        mModel.querySearchHistory()
    }

    /**
     * Toggles preview of the original track and flips info.isPlaying to match. An empty
     * originalBeatUrl does nothing at all.
     */
    override fun playOrPauseOriginal(info: AccompanyInfo) {
        val activity = mView.onProvideViewInstance() as Activity
        if (activity.isFinishing) {
            return
        }
        if (!TextUtils.isEmpty(info.originalBeatUrl)) {
            //分房间播放不同
            RoomManager.currentNullableInstance()?.let {
                val membersAndMicSequenceManager = it.membersAndMicSequenceManager
                // The current user at the head of the mic queue, either as singer or as duet
                // deputy, may not preview, so a hint is shown instead.
                if (membersAndMicSequenceManager.isMicSequenceFirstUser(BaseUserConfig.ins().userIdInt) || membersAndMicSequenceManager.isMicSequenceFirstDuetDeputyUser(BaseUserConfig.ins().userIdInt)) {
                    DialogHint.make(
                            DialogConfig.Type.Cancelable,
                            1,
                            activity,
                            R.string.accompany_can_not_play_hint,
                            R.string.confirm,
                            null
                    ).show()
                    return@playOrPauseOriginal
                }
                val voiceSeatsManager = it.voiceSeatsManager
                if (voiceSeatsManager.isSelfOnSeat) {
                    DialogHint.make(
                            DialogConfig.Type.Cancelable,
                            1,
                            activity,
                            R.string.accompany_can_not_play_hint,
                            R.string.confirm,
                            null
                    ).show()
                    return@playOrPauseOriginal
                }
                // Starting playback sets the room mute intercept only once; the isRoomMute flag
                // stops a second call from setting it again. Pausing clears it.
                if (!info.isPlaying) {
                    if (!isRoomMute) {
                        isRoomMute = true
                        it.setPlayMuteIntercept()
                    }
                } else {
                    clearRoomMuteIntercept()
                }
            }

            // This check runs after the room block above. In a voice-chat room the mute intercept
            // may already be set even though playback is refused here; it is cleared before
            // returning.
            BaseApplication.getAppStatusConfig()?.let {
                if (it.currentRoomType == RoomConfig.RoomTypeEnum.VoiceChat) {
                    clearRoomMuteIntercept()
                    DialogHint.make(
                            DialogConfig.Type.UnCancelable,
                            1,
                            activity,
                            R.string.accompany_can_not_play_hint,
                            R.string.mood_plaza_more_option_delete_positive,
                            null
                    ).show()
                    return@playOrPauseOriginal
                }
            }
            // Pausing relies on the flag stored in info, not on the player state, so the flag must
            // stay in sync with what the view shows.
            if (info.isPlaying) {
                info.isPlaying = false
                //如果歌在播放，马上暂停
                MediaPlayerManager.ins().pausePlayback()
                //UI回调，改变按钮状态
                mView.onReceivePlayStartOrPause(info.beatId, false)
            } else {
                info.isPlaying = true
                //播放区间：有deputy时从deputy开始，否则从前奏结束前3秒开始；有half时播放到half
                var deputy = info.deputy
                val half = info.half
                // Times are in milliseconds. With preludeTime 12000, deputy 0 and half 60000,
                // startTime is 9000 and endTime is 60000. With preludeTime 2000, startTime is
                // clamped to 0.
                var startTime = 0.coerceAtLeast(info.preludeTime - 3000)
                if (deputy > 0 && half > 0) {
                    // A deputy past half is pulled back to half. For example, deputy 45000 and
                    // half 30000 give startTime 30000, and endTime then becomes 0 because half
                    // equals startTime.
                    deputy = deputy.coerceAtMost(half)
                }
                if (deputy > 0) {
                    startTime = deputy
                }
                // When half is unset or equals startTime, 0 is passed as the end.
                val endTime = if (half > 0 && half != startTime) startTime.coerceAtLeast(half) else 0
                MediaPlayerManager.ins().playRange(
                        info.originalBeatUrl,
                        info.beatId.toString(),
                        startTime,
                        endTime,
                        this.hashCode(),
                        false)
                //UI回调，改变按钮状态
                mView.onReceivePlayStartOrPause(info.beatId, true)
            }
        }
    }

    override fun getOperateEnum(): AccompanyOperateEnum {
        return mOperateEnum
    }

    /**
     * True only while this presenter holds the room mute intercept, so clearRoomMuteIntercept
     * undoes only a mute it set itself.
     */
    private var isRoomMute = false

    /**
     * Synchronized because it is called both from view lifecycle calls and from player state
     * callbacks posted to the UI thread.
     */
    @Synchronized
    private fun clearRoomMuteIntercept() {
        //在清除全局静音状态前，判断启动时是否时进入过全局静音状态
        if (isRoomMute) {
            //清除全局静音状态，播放原唱需要恢复静音在播放歌曲的状态
            isRoomMute = false
            val instance = RoomManager.currentNullableInstance()
            instance?.clearPlayMuteIntercept()
        }
    }

    /**1.Load Model Callback 刷新历史搜索栏****************************************************************/
    override fun onQueryLocalHistoryResult(list: List<AccompanySearchEntity>?) {
        mView.showAccompanySearchHistory(list)
    }

    override fun onSaveSearchHistoryResult(entity: AccompanySearchEntity?) {
        mView.addAccompanySearchHistory(entity)
    }
    /**1.Load Model Callback End**************************************************************************/

    override fun onRequestAccompanyListSuccess(list: List<AccompanyInfo>?, total: Int, offset: Long, category: AccompanyGroupEnum) {
        // An empty or null list shows the empty state for that category instead of the results.
        if (CollectionUtils.isEmpty(list)) {
            mView.onReceivedShowEmpty(category)
        } else {
            list?.let {
                for (item in it) {
                    // Checked state comes from AccompanyGroupSongTemporary, so items picked
                    // earlier stay checked across pages and searches.
                    item.isChecked = AccompanyGroupSongTemporary.isCheck(item)
                }
            }
            mView.onReceivedShowSuccess(list, total, offset, category)
        }
    }

    override fun onRequestAccompanyListFail(errno: Int, errMsg: String?, category: AccompanyGroupEnum) {
        // The error number and message are dropped; the view only learns which category failed.
        mView.onReceivedShowFail(category)
    }

    override fun onProgressChange(mediaId: String?, url: String?, mediaOwner: Int, duration: Int, currentTime: Int, cacheTime: Int) {
        //预留功能
    }

    override fun onSeekResult(mediaId: String?, url: String?, mediaOwner: Int, seekResult: Boolean) {
        //预留功能
    }

    override fun onCacheProgressChange(mediaId: String?, url: String?, cacheProgress: Int) {
        //预留功能
    }

    /**
     * States -2 and -1 reset the button, clear the mute and show a failure toast. State 5 stops
     * playback. States 6 and 7 reset the button and clear the mute without a toast. Other states
     * are ignored.
     */
    override fun onPlayStateChange(mediaId: String?, url: String?, state: Int, mediaOwner: Int, vararg param: Any?) {
        val activity = mView.onProvideViewInstance() as Activity
        if (activity.isFinishing) {
            return
        }
        //根据播放状态恢复按钮，播放失败时提示
        when (state) {
            -2, -1 -> activity.runOnUiThread {
                var mMediaId = 0
                try {
                    // A mediaId that is not numeric leaves 0, so the view is told to reset button
                    // 0.
                    mMediaId = mediaId!!.toInt()
                } catch (e: NumberFormatException) {
                }

                clearRoomMuteIntercept()
                mView.onReceivePlayStartOrPause(mMediaId, false)
                mView.onReceivedToastNotify(R.string.accompany_play_original_failed)
            }
            5 -> MediaPlayerManager.ins().stopPlayback()//完全停止播放
            6, 7 -> activity.runOnUiThread {
                var mMediaId = 0
                try {
                    mMediaId = mediaId!!.toInt()
                } catch (e: NumberFormatException) {
                }

                // Clearing here as well as in onIViewStopped means a track that ends on its own
                // also restores room audio.
                clearRoomMuteIntercept()
                mView.onReceivePlayStartOrPause(mMediaId, false)
            }
        }
    }

    /**
     * Left empty, so a change of the current media does not touch the button state.
     */
    override fun onCurrentMediaInfoChange(newMediaId: String?, newUrl: String?) {
    }
}
