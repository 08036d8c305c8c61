/*
 * Drives the guess-song home screen by reacting to view lifecycle callbacks, loading home data
 * through mModel, and turning user taps into dialogs, activity launches or room entry. Each resume
 * starts the view animation and reloads data. The last successful GuessSongHomeInfo, kept in
 * mHomeInfo, serves as the fallback for failed reloads and as the source of the style selection,
 * medal walls and selection limits. A chosen style set is written into mHomeInfo.selectStyle and
 * sent as a quick-match request, whose returned room id is used to enter a guess-song voice chat
 * room. Most actions first check that the view still provides a non-finishing activity.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.home

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.util.SparseIntArray
import androidx.core.os.bundleOf
import androidx.core.util.putAll
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.users.medal.show.MedalWallShowActivity
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.introduction.IntroductionPagePanel
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.introduction.TeachingStartHintDialog
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.StylePagePanelCallback
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.v2.GuessSongStylePanelDialog
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.novicetask.NoviceTaskDialog
import com.pelnoren.chunk.model.guess.home.GuessSongHomeInfo
import com.pelnoren.chunk.model.guess.style.GuessSongStyleV2Entity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

class GuessSongHomePresenter : GuessSongHomeContract.IPresenter() {
    /**
     * Last successful home payload; stays null until the first request succeeds, and later reads
     * treat null as "no data yet".
     */
    internal var mHomeInfo: GuessSongHomeInfo? = null

    private var mSource: String? = null
    /**
     * Set while a home request is in flight so that repeated resumes don't start overlapping
     * requests; cleared in both result callbacks.
     */
    private var isLoading = false

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // Kept for the life of the presenter and forwarded as the source argument of every home
        // request.
        mSource = intent?.getStringExtra("source")
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        mView.loadAnim()
        // Runs on every resume, not just the first, so returning to the screen refreshes the data
        // unless a request is still pending.
        loadData()
    }

    override fun onIViewStarted() {
        super.onIViewStarted()
        mView.onAnimStart()
    }

    override fun onIViewStopped() {
        super.onIViewStopped()
        mView.onAnimStop()
    }

    override fun loadData() {
        val act: FragmentActivity? = mView.provideFragmentAct()
        // Skips the request when the host is gone or one is already running; the pending request's
        // result then updates the view.
        if (act == null || act.isFinishing || isLoading) {
            return
        }
        // Captured before the request so the failure path can redraw whatever was shown when this
        // load began.
        val bakHomeInfo: GuessSongHomeInfo? = mHomeInfo
        // The loading state appears only when nothing has loaded yet; later reloads keep the
        // current content on screen.
        mHomeInfo ?: mView.onLoading()
        isLoading = true
        mModel.requestData(
            context = act,
            source = mSource,
            callback = object : GuessSongHomeContract.IModel.IGuessSongHomeCallback {
                override fun onGuessSongHomeSuccess(homeInfo: GuessSongHomeInfo) {
                    isLoading = false
                    mHomeInfo = homeInfo
                    mView.onLoadingSuccess(homeInfo)
                    if (homeInfo.isNoviceTeaching) {
                        val showNoviceTaskTodayCount =
                            HelperUtils.getHelperAppInstance().showNoviceTaskTodayCount
                        val newbieInfo = homeInfo.newbieInfo
                        // Both counters must be below their server limits. For example, with
                        // dayNoviceTeachingLimit 2, today's count 1, perClientNoviceTeachingLimit
                        // 3 and a total count of 3, the second test fails and no teaching dialog
                        // opens.
                        if (showNoviceTaskTodayCount < newbieInfo.dayNoviceTeachingLimit
                            && HelperUtils.getHelperAppInstance().showNoviceTaskCount < newbieInfo.perClientNoviceTeachingLimit
                        ) {
                            // onTeachClick opens the dialog with recordShowCount = false, so the
                            // showing is counted here instead, after the dialog is requested.
                            onTeachClick()
                            HelperUtils.getHelperAppInstance().addNoviceTaskShowCount()
                        }
                    }
                }

                override fun onGuessSongHomeFailed(error: Int, errMsg: String?) {
                    isLoading = false
                    // fall back to the data shown before the request, if any
                    bakHomeInfo?.let {
                        // Redraws the view with the cached info only; the novice-teaching check
                        // does not run again.
                        mView.onLoadingSuccess(it)
                    } ?: mView.onLoadingFailed()
                }
            })
    }

    /**
     * 新手任务
     */
    override fun onNewbieTask() {
        mView?.provideFragmentAct()?.let { act ->
            if (!act.isFinishing) {
                // The dialog's boolean result decides whether the home data is reloaded; false
                // leaves the screen as is.
                NoviceTaskDialog.show(act) {
                    if (it) {
                        loadData()
                    }
                }
            }
        }
    }

    /**
     * 达人榜
     */
    override fun toExploits() {
        val act: FragmentActivity? = mView.provideFragmentAct()
        if (act != null && !act.isFinishing) {
            // Navigation goes through the parent fragment manager: whatever listener is registered
            // there for the "to_score" key receives an empty bundle.
            mView.onProvideViewInstance().parentFragmentManager.setFragmentResult(
                "to_score",
                bundleOf()
            )
        }
    }

    /**
     * 教学模式入口
     */
    override fun onTeachClick() {
        val act: FragmentActivity? = mView.provideFragmentAct()
        if (act != null && !act.isFinishing) {
            TeachingStartHintDialog.make(
                activity = act,
                recordShowCount = false
            )?.show()
        }
    }

    override fun onTeamUp() {
        val act = mView?.provideFragmentAct()
        if (act != null && !act.isFinishing) {
            // Enters a guess-song voice chat room with an empty room id and the "joinRoomFriend"
            // source, without a prior match request.
            EnterRoomUtils(act).enterRoom(
                EnterRoomConfig.Builder("", RoomConfig.RoomTypeEnum.VoiceChat)
                    .chatPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong)
                    .source("joinRoomFriend").build(), null
            )
        }
    }

    override fun onQuickMatch() {
        // Sends the stored style ids. selectStyle stores each id as both key and value, so the
        // values are the ids. A selection of 3 and 7 becomes "[3,7]", and a missing or empty
        // selection sends "[]".
        val array = org.json.JSONArray()
        mHomeInfo?.selectStyle?.let {
            for (i in 0 until it.size()) {
                val key = it.keyAt(i)
                val style = it.valueAt(i)
                array.put(style)
            }
        }
        quickMatch(array.toString())
    }

    override fun selectStyle() {
        var act: FragmentActivity? = mView?.provideFragmentAct()
        val safeAct = act
        if (safeAct != null) {
            // Without home data the panel opens with no preselection, a minimum level of 0 and a
            // cap of 10 selections.
            GuessSongStylePanelDialog.instance(
                activity = safeAct,
                selectStyle = mHomeInfo?.selectStyle,
                minLevel = mHomeInfo?.userSelectStyleMinLevel ?: 0,
                multiple = true,
                maxSelectCount = mHomeInfo?.quickJoinMaxCount ?: 10
            )?.let { selectDialog ->

                selectDialog.setCallback(object : StylePagePanelCallback {
                    override fun onSelected(selectStyle: SparseArray<GuessSongStyleV2Entity>) {
                        val array = org.json.JSONArray()
                        // Mirrors the chosen ids as key-to-same-key pairs, the shape that
                        // mHomeInfo.selectStyle keeps and that onQuickMatch reads back as values.
                        val bakArray = SparseIntArray()
                        for (i in 0 until selectStyle.size()) {
                            val key = selectStyle.keyAt(i)
                            val style = selectStyle.valueAt(i)
                            array.put(key)
                            bakArray.put(key, key)
                        }
                        // Replaces the stored selection in place rather than swapping the object,
                        // so anything holding the same collection sees the new ids; with no home
                        // data the selection is not saved.
                        mHomeInfo?.selectStyle?.let {
                            it.clear()
                            it.putAll(bakArray)
                        }
                        mView.refreshSelectStyle(selectStyle)
                        // Confirming in the panel starts matching at once with the new ids, after
                        // the selection has been stored so the failure path can clear it.
                        quickMatch(array.toString())
                    }
                })
                selectDialog.show()
            }

        }
    }

    private fun quickMatch(styleIds: String) {
        val activity = mView.provideFragmentAct()
        val safeAct = activity
        if (safeAct != null && !safeAct.isFinishing) {
            mModel.requestQuickMatch(
                context = safeAct,
                styleIds = styleIds,
                callback = object : GuessSongHomeContract.IModel.IQuickMatchCallback {
                    override fun onQuickMatchSuccess(roomId: String) {
                        // The match result arrives later, so the activity is checked again before
                        // entering the room returned by the server, tagged with the "quickJoin"
                        // source.
                        if (!safeAct.isFinishing) {
                            EnterRoomUtils(safeAct).enterRoom(
                                EnterRoomConfig.Builder(
                                    roomId,
                                    RoomConfig.RoomTypeEnum.VoiceChat
                                ).chatPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong)
                                    .source("quickJoin").build(), null
                            )
                        }
                    }

                    override fun onQuickMatchFailed(error: Int, errMsg: String?) {
                        // the selected styles are no longer available: reset the selection
                        if (error == 443157) {
                            mHomeInfo?.selectStyle?.clear()
                            // An empty array makes the view show no styles selected, matching the
                            // cleared stored selection.
                            mView.refreshSelectStyle(SparseArray(0))
                            DialogHint.make(
                                DialogConfig.Type.Cancelable,
                                1,
                                safeAct,
                                R.string.guess_song_home_select_disable,
                                R.string.str_confirm,
                                null
                            )?.show()
                        }
                    }
                })
        }
    }

    /**
     * 勋牌墙
     */
    override fun medalsDetail() {
        val activity: FragmentActivity? = mView.provideFragmentAct()
        val safeAct = activity
        val walls = mHomeInfo?.medalInfoList
        val safeWalls = walls
        // Needs at least one medal wall in the loaded data; with no data or an empty list, the tap
        // does nothing.
        if (safeAct != null && !safeAct.isFinishing && !safeWalls.isNullOrEmpty()) {
            val firstWall = safeWalls[0]
            // Only the first wall is opened. When the home data has no user entity, one from
            // BaseUserConfig.newUserEntity() is passed instead.
            val userInfo = mHomeInfo?.userInfo ?: BaseUserConfig.ins().newUserEntity()
            MedalWallShowActivity.openActivity(firstWall, false, userInfo, safeAct)
        }
    }

    /**
     * 用户点击,弹出信息面板
     */
    override fun onUserClick(userInfo: BaseUserEntity) {
        mView?.provideFragmentAct()?.let { act ->
            if (!act.isFinishing) {
                // Opens the shared user panel with this screen's fixed source tags ("guess_room",
                // "songquizHome") and the guess-follow source, so follows made here are attributed
                // to the guess-song screen.
                UserPanelDialog.showForVoiceChatWithPart2Source(
                    act,
                    "guess_room",
                    userInfo.id,
                    userInfo,
                    false,
                    FollowConfig.FollowSource.GUESS_FOLLOW,
                    null,
                    false,
                    "songquizHome"
                )
            }
        }
    }

    override fun onShowHelpDialog() {
        val activity: FragmentActivity? = mView.provideFragmentAct()
        val safeAct = activity
        if (safeAct != null && !safeAct.isFinishing) {
            // The introduction panel is tied to the host activity before DialogHint wraps and
            // shows it; if make returns null, nothing is shown.
            IntroductionPagePanel().apply {
                setDependentActivity(safeAct)
            }?.let {
                DialogHint.make(it)?.show()
            }
        }
    }

}
