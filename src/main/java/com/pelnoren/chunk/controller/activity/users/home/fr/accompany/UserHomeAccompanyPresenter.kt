/*
 * Drives a user's home-page list of uploaded accompaniments: it pages the list through the model,
 * publishes the refreshing flag to the host activity, and turns item taps into copy, guide,
 * collect, delete, detail, record or room-singing actions. Room singing runs in a chain:
 * onRoomSong checks the room and the user's mic rights, roomSingAccompany picks the duet dialog or
 * execute(), execute() starts a MoodRecordDownloadManager download, and the download callbacks
 * call requestSongHandle to join the mic queue. mAccompanyInfo carries the chosen song across
 * these asynchronous steps. onIViewCreated must run before the first resume, because it registers
 * this presenter as the model callback and builds the download manager.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.accompany

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.utils.AccompanyUtils
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.SystemUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.mood.accompany.MoodAccompanyDetailActivity2
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitStatusManager
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanySingTypeSelectActivity
import com.pelnoren.chunk.controller.activity.users.home.adapter.AccompanyUploadGuideDialogFragment
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.chunk.controller.dialog.DownLoadDialog
import com.pelnoren.chunk.controller.dialog.room.DuetAccompanyDownloadDialog
import com.pelnoren.chunk.model.accompany.AccompanyBeatUploadEntity
import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity
import com.pelnoren.chunk.model.accompany.RecordController
import com.pelnoren.chunk.model.accompany.daguan.DGDataManager
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadCallBack
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadManager
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity
import com.pelnoren.chunk.model.room.MicQueueUserEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class UserHomeAccompanyPresenter : UserHomeAccompanyContract.IPresenter(), UserHomeAccompanyContract.IModel.IRequestListener, MoodRecordDownloadCallBack {
    /**
     * Read from the "userId" intent extra; it is sent with each list request and compared with the
     * logged-in user before delete is offered.
     */
    private var userId: String? = null
    /**
     * Adapter item count captured at the last list request; 0 marks a first page or refresh, which
     * makes the success handler replace the list rather than append.
     */
    private var offset: Long = 0
    /**
     * url and text are overwritten from each list response's AccompanyBeatUploadEntity and are
     * read by copyUrl and openAccompanyGuide.
     */
    private var url: String? = ""
    private var text: String? = ""
    /**
     * Makes sure the list is fetched automatically only on the first resume.
     */
    private var isInit = false

    private var mDownLoadDialog: DownLoadDialog? = null
    /**
     * Song last picked for room singing; the detail and download callbacks act on this field, not
     * on their own arguments.
     */
    private var mAccompanyInfo: AccompanyInfo? = null
    /**
     * Read once when the presenter is built; when null, the room actions return early and the
     * download manager is set to record-music mode.
     */
    private var mCurrentNullableInstance: RoomManager? = RoomManager.currentNullableInstance()
    private var mRecordController: WeakReference<RecordController>? = null // 作品操作管理器
    private var mLimitStatusManager: WeakReference<LimitStatusManager>? = null // 排麦限定状态管理类
    private var mDownloadManager: MoodRecordDownloadManager? = null

    /**
     * currentPagerResume and currentRefreshing together decide what notifyRefreshState publishes,
     * and whether it publishes at all.
     */
    private var currentPagerResume = false
    private var currentRefreshing = false

    override fun onIViewReceivedIntent(intent: Intent?, isLayoutArguments: Boolean, layoutHandle: Bundle?) {
        super.onIViewReceivedIntent(intent, isLayoutArguments, layoutHandle)
        intent?.let {
            userId = it.getStringExtra("userId")
        }
    }

    override fun requestAccompanyList() {
        // Paging by item count: with 20 rows shown, the next request asks for offset 20; an empty
        // adapter gives 0, which is treated as a refresh.
        offset = mView.onReceivedAdapterItemCount().toLong()
        mModel?.requestAccompanyList(mView.onProvideViewInstance()?.activity, offset, userId)
        // Only a first-page request marks refreshing; both list callbacks clear the flag again.
        if (offset == 0L) {
            currentRefreshing = true
            notifyRefreshState()
        }
    }

    override fun copyUrl() {
        val act = mView.onProvideViewInstance()?.activity
        if (act != null && !act.isFinishing) {
            CommonUtils.copyToClipboardPlainText(act, url)
            mView?.onReceivedToastNotify(R.string.copy_success)
        }
    }

    override fun openAccompanyGuide() {
        val act = mView.onProvideViewInstance()?.activity
        if (act != null && !act.isFinishing) {
            AccompanyUploadGuideDialogFragment.make(act, text, url).show()
        }
    }


    override fun onOpenAccompanySingTypeSelectActivity(accompanyInfo: AccompanyInfo) {
        // In grab or flash rooms checkIsInSingOrGuess shows a dialog and the panel is not opened.
        if (checkIsInSingOrGuess()) return
        onOpenAccompanySingTypeSelectPanel(accompanyInfo)
    }

    override fun onMoodRecord(accompanyInfo: AccompanyInfo) {
        if (checkIsInSingOrGuess())
            return
        val act = mView?.onProvideViewInstance()?.activity
        if (act != null && !act.isFinishing) {
            SongsMoodRecordActivity.openWithAllMode(act, accompanyInfo, null, false, null, null, true, 0)
        }
    }

    override fun onCollectAccompany(accompanyInfo: AccompanyInfo, position: Int) {
        // "userPage" is passed as the source tag; position goes along so onAccompanyCollectSuccess
        // can update that row.
        mModel?.requestCollectAccompany(mView?.onProvideViewInstance()?.context, accompanyInfo.beatId, "userPage", position)
    }

    override fun onRoomSong(accompany: AccompanyInfo) {
        // Room singing needs a current room; without one the tap does nothing.
        if (mCurrentNullableInstance == null) return
        val act = mView.onProvideViewInstance()?.activity

        if (act != null && !act.isFinishing) {
            val roomManager = mCurrentNullableInstance!!
            // Only Normal rooms accept songs from this page.
            if (roomManager.configurationManager.roomType != RoomConfig.RoomTypeEnum.Normal) return
            // checkBeforeUserMicQueue shows its own toast when it returns false.
            if (checkBeforeUserMicQueue(act, roomManager)) {
                // Stored before branching so later callbacks (restrict check, downloads) know
                // which song to queue.
                mAccompanyInfo = accompany
                when (roomManager.configurationManager.provideRestrictMode()) {
                    //无限定
                    RoomConfig.RoomRestrictMode.None -> {
                        // No restriction: go straight to singing with the on-wheat operate mode.
                        roomSingAccompany(accompany, AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT)
                    }
                    RoomConfig.RoomRestrictMode.Singers -> {
                        //Check with server about limitation
                        mModel?.limitedMicQueueRestrict(act, roomManager.configurationManager.roomId, accompany)
                    }
                    RoomConfig.RoomRestrictMode.Songs -> {
                        // Song-restricted rooms reject songs from here with a hint, without asking
                        // the server.
                        mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.import_accompany_room_allows_selected_songs)
                    }
                }
            }
        }
    }

    override fun toAccompanyDetail(songInfo: AccompanyInfo) {
        // needToast is false, so in grab or flash rooms the tap is ignored silently.
        if (checkIsInSingOrGuess(false))
            return
        val act = mView?.onProvideViewInstance()?.activity
        // Only positive beat ids open a detail page.
        if (act != null && !act.isFinishing && songInfo.beatId > 0) {
            mCurrentNullableInstance?.let {
                // Inside a Normal room the detail page is opened in on-wheat mode; in any other
                // case the plain variant is used.
                if (it.configurationManager.roomType == RoomConfig.RoomTypeEnum.Normal) {
                    MoodAccompanyDetailActivity2.openWithBeatInfo(act, songInfo.beatId, AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, null)
                    return
                }
            }
            MoodAccompanyDetailActivity2.openWithBeatInfo(act, songInfo.beatId)
        }
    }

    override fun deleteAccompany(info: AccompanyInfo, position: Int) {
        val activity = mView?.onProvideViewInstance()?.activity
        if (activity != null) {
            // Delete is offered only on the logged-in user's own page; on other pages the call
            // does nothing.
            if (TextUtils.equals(userId, BaseUserConfig.ins().getUserId())) {
                OperatorTable.make(OperatorConfig.Type.One, activity)
                    .addItems(
                        OperatorConfig.OneItem<OperatorConfig.OneItem<*>>(activity.getString(R.string.str_delete))
                            .setAction {
                                val message = activity.getString(R.string.accompany_upload_delete_hint)
                                // Confirming sends the delete request; the outcome arrives in
                                // deleteUploadAccompanySuccess or deleteUploadAccompanyFail.
                                DialogHint.make(DialogConfig.Type.Cancelable, activity, message,
                                    R.string.str_confirm, { mModel.requestDeleteAccompany(activity, info.beatId, position) },
                                    R.string.cancel, null
                                ).title(R.string.accompany_upload_delete_sure).show()
                            }.showSelected(false)
                    )
                    .show()
            }
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback has to be set here, before onIViewResumed sends the first request, or its
        // response would have nowhere to go.
        mModel.setCallback(this)
        initDownloadManager()
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        currentPagerResume = false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // Later resumes only redraw the adapter and do not refetch.
        if (!isInit) {
            isInit = true
            requestAccompanyList()
        }
        mView.notifyAdapter()
        // Set before notifyRefreshState so a refresh that began while paused is published now.
        currentPagerResume = true
        notifyRefreshState()
    }


    override fun onAccompanyListSuccess(dataList: List<AccompanyInfo>?, entity: AccompanyBeatUploadEntity?) {
        // Cleared before any view work, so the published state stops showing refreshing even when
        // the list is empty.
        currentRefreshing = false
        notifyRefreshState()
        entity?.let {
            url = it.url
            text = it.text
        }
        mView?.let {
            // Adapter count is read before the new data is applied below: rows already shown plus
            // an empty page means end of list; no rows plus an empty page means empty view;
            // anything else is a normal success.
            if (mView.onReceivedAdapterItemCount() > 0 && CollectionUtils.isEmpty(dataList)) {
                it.onAccompanyNoMoreData()
            } else if (mView.onReceivedAdapterItemCount() <= 0 && CollectionUtils.isEmpty(dataList)) {
                it.onAccompanyEmpty()
            } else {
                it.onAccompanyListSuccess()
            }
            if (!CollectionUtils.isEmpty(dataList)) {
                // Pages are taken as 20 long; a non-empty page of, say, 12 items also marks end of
                // list, while exactly 20 leaves loading more open.
                if (dataList!!.size < 20) {
                    mView.onAccompanyNoMoreData()
                }
            }
        }
        // Runs even for a null or empty list; offset 0 replaces the data, a larger offset appends.
        mView.onReceivedSetDataOrAddData(offset <= 0, dataList)
    }

    override fun onAccompanyListFailed(errorCode: Int, message: String?) {
        currentRefreshing = false
        notifyRefreshState()
        // The error view is shown only when nothing is listed; a failed later page keeps the rows
        // already shown.
        if (mView?.onReceivedAdapterItemCount() == 0) {
            mView.onAccompanyListFailed(errorCode, message)
        }
    }

    override fun onAccompanyCollectSuccess(position: Int) {
        mView.onReceivedToastNotify(R.string.accompany_collect_success)
        mView.notifyCollectState(position)
    }

    override fun onAccompanyCollectFailed(errCode: Int, errMSg: String?) {
        // Failure shows a toast only when the server sent a non-empty message.
        if (!TextUtils.isEmpty(errMSg)) {
            mView.onReceivedToastNotify(errMSg)
        }
    }

    override fun onLimitedMicQueueRestrictSuccess(accompanyInfo: AccompanyInfo) {
        // Server allowed this song in a singer-restricted room, so it is sung with the restrict
        // operate mode.
        roomSingAccompany(accompanyInfo, AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT)
    }

    override fun onLimitedMicQueueRestrictFailed(errNo: Int, desc: String?) {
        // The two restriction codes get specific hints; any other error shows the server
        // description, if there is one.
        when (errNo) {
            ErrorCodeConfig.ROOM_SING_LIMIT_SINGER_ERROR -> {
                mView?.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.import_accompany_room_allows_selected_artists)
            }
            ErrorCodeConfig.ROOM_SING_LIMIT_SONG_ERROR -> {
                mView?.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.import_accompany_room_allows_selected_songs)
            }
            else -> {
                desc?.let { mView?.onReceivedToastNotify(it) }
            }
        }
    }

    override fun deleteUploadAccompanySuccess(position: Int) {
        with(mView) {
            // Row removed first, so the count check sees the list after deletion and switches to
            // the empty view once the last row goes.
            deleteData(position)
            if (mView.onReceivedAdapterItemCount() < 1)
                mView.onAccompanyEmpty()
        }
    }

    override fun deleteUploadAccompanyFail(errno: Int, errMsg: String?) {
        if (!TextUtils.isEmpty(errMsg)) {
            mView.onReceivedToastNotify(errMsg)
        }
    }

    private fun onOpenAccompanySingTypeSelectPanel(songInfo: AccompanyInfo) {
        val act = mView?.onProvideViewInstance()?.activity
        if (act != null && !act.isFinishing) {
            val bundle = Bundle()
            bundle.putParcelable("song_bean", songInfo)
            val intent = Intent(act, AccompanySingTypeSelectActivity::class.java)
            intent.putExtras(bundle)
            act.startActivity(intent)
            // Zero animation ids start the panel without a transition animation.
            act.overridePendingTransition(0, 0)
        }
    }

    private fun initDownloadManager() {
        val act = mView?.onProvideViewInstance()?.activity
        if (act != null && !act.isFinishing) {
            // Both singletons are held weakly; if either is gone, the download checks that need it
            // are skipped.
            mRecordController = WeakReference(RecordController.getInstance())
            mLimitStatusManager = WeakReference(LimitStatusManager.instance())
            mDownloadManager = MoodRecordDownloadManager(act)
            // No room means downloads are tagged for recording music; in a room they are tagged
            // for on-wheat singing.
            if (mCurrentNullableInstance == null) {
                mDownloadManager?.changeOperateEnum(AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC)
            } else {
                mDownloadManager?.changeOperateEnum(AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT)
            }
            // Progress, success and failure of downloads come back to this presenter's
            // MoodRecordDownloadCallBack methods.
            mDownloadManager?.setCallBack(this)
        }
    }

    /**
     * Checks run in order: missing mic permission first, then an active mic ban, otherwise true.
     * For a ban with 5 minutes left, the plural hint is formatted with 5.
     */
    private fun checkBeforeUserMicQueue(context: Context, mRoomManager: RoomManager): Boolean {
        var bResult = false
        val configurationManager = mRoomManager.configurationManager
        val endTime = configurationManager.forbiddenMicTime
        val hasMicQueuePermission = configurationManager.hasMicQueuePermission()
        if (!hasMicQueuePermission) {
            ToastUtils.showText(R.string.text_format_sys_chat_room_ban_mic_no_permission)
        } else if (CommonUtils.isBan(endTime)) {
            val minute = TimeFormat.getTimeLeftInMinutes(endTime)
            val hint = context.resources.getQuantityString(R.plurals.ban_song_remind, minute, minute)
            ToastUtils.showText(hint)
        } else {
            bResult = true
        }
        return bResult
    }

    override fun onRequestAccompanyDetailSuccess(beatId: Int, beatName: String?, singerAvatar: String?, singerName: String?, uploadUserEntity: AccompanyUploadUserEntity?) {
        // Shows the download dialog for mAccompanyInfo; the detail values passed in are not used.
        showDownloadDialog(mAccompanyInfo)
    }

    override fun onRequestAccompanyDetailFail(beatId: Int, errNo: Int, errMsg: String?) {
    }

    /**
     * Dialog closed first, then the remembered song is queued; the accompanyInfo argument is not
     * used.
     */
    override fun onDownLoadAccompanySuccess(accompanyInfo: AccompanyInfo) {
        closeDownloadDialog()
        requestSongHandle(mAccompanyInfo, null)
    }

    override fun onDownLoadLyricSuccess(accompanyInfo: AccompanyInfo?) {
    }

    override fun onProgressUpdate(progress: Int) {
        // No-op when no dialog is showing.
        mDownLoadDialog?.updateDownloadIngView(progress)
    }

    override fun onDownLoadAccompanyFail() {
        val mAc = mAccompanyInfo
        if (mAc != null) {
            // A negative beat id gives a toast; otherwise the open dialog switches to its failure
            // view, from which onReDownLoad can retry.
            if (mAc.beatId < 0) {
                ToastUtils.showText(R.string.record_beat_exists)
            } else {
                mDownLoadDialog?.updateDownloadFailView(false)
            }
        }
    }

    /**
     * An already downloaded song takes the same path as a finished download.
     */
    override fun onReceiveDownloaded(beatInfo: AccompanyInfo) {
        closeDownloadDialog()
        requestSongHandle(mAccompanyInfo, null)
    }

    private fun execute(songInfo: AccompanyInfo) {
        // Status 0 or 5 downloads only when the record controller is alive and isAlreadyToDownload
        // allows it; status 4 downloads without that check; any other status does nothing.
        when (songInfo.status) {
            0, 5 -> {
                mRecordController?.get()?.let {
                    if (songInfo.status == 5 && songInfo.beatId < 0) {
                        ToastUtils.showText(R.string.record_beat_exists)
                        // Returns from execute itself, not only from the let block.
                        return
                    }
                    //歌曲信息可以下载，则下载
                    if (it.isAlreadyToDownload(songInfo)) {
                        //下载歌曲
                        mDownloadManager?.execute(songInfo, AccompanyUtils.getAccompanyAudioType())
                    }
                }
            }
            4 -> { //重新下载
                mDownloadManager?.execute(songInfo, AccompanyUtils.getAccompanyAudioType())
            }
        }
    }

    private fun requestSongHandle(songInfo: AccompanyInfo?, paramEntity: MicDuetParamEntity?) {
        val act = mView?.onProvideViewInstance()?.activity
        if (act != null && !act.isFinishing && songInfo != null) {
            // Download source updated before the mic request goes out.
            mRecordController?.get()?.updateAccompanyDownloadSource(songInfo.beatId)
            mCurrentNullableInstance?.requestMicSequence(act, songInfo, paramEntity, object : RoomManager.IMicSequenceListener {
                override fun onSuccess(firstOnMicSequence: Boolean, roomSingCountMode: RoomConfig.RoomSingCountMode) {
                    mView?.notifyItemChangedById(songInfo.beatId)
                    // After success the row is refreshed; the room screen opens only while the app
                    // is in the foreground and the user is first in the sequence or the room
                    // counts one song per turn, otherwise event 76 is sent instead.
                    if (!SystemUtils.isAppBroughtToBackground() &&
                            (firstOnMicSequence || roomSingCountMode == RoomConfig.RoomSingCountMode.ONE)
                    ) {
                        RoomActivity2.startActivityByAccompany(act)
                    } else {
                        EventProxy.notifyEvent(76)
                    }
                }

                override fun onFail(errNo: Int, desc: String?): Boolean {
                    // Returns whether this presenter handled the error itself, as decided by
                    // onRequestSongMicFail.
                    return onRequestSongMicFail(errNo)
                }
            })
            // Analytics are reported in both branches; recommended items also send the "rec_click"
            // tag.
            if (songInfo.isDgRecommend) {
                with(DGDataManager.ins()) {
                    reportData(songInfo, "view", "rec_click")
                }
            } else {
                with(DGDataManager.ins()) {
                    reportData(songInfo, "view")
                }
            }
        }
    }

    /**
     * Both restriction errors show the room-restrict warning and count as handled (true); any
     * other code returns false, leaving handling to the caller.
     */
    private fun onRequestSongMicFail(errNo: Int): Boolean {
        return when (errNo) {
            ErrorCodeConfig.ROOM_SING_LIMIT_SINGER_ERROR -> {
                mView.onReceivedShowRoomRestrictWarning()
                true
            }
            ErrorCodeConfig.ROOM_SING_LIMIT_SONG_ERROR -> {
                mView.onReceivedShowRoomRestrictWarning()
                true
            }
            else -> false
        }
    }

    private fun showDownloadDialog(songInfo: AccompanyInfo?) {
        val act = mView.onProvideViewInstance()?.activity as Context?
        if (act != null && songInfo != null) {
            // Built once and reused until closeDownloadDialog clears the field; its listener keeps
            // the songInfo from the call that built it.
            if (mDownLoadDialog == null) {
                mDownLoadDialog = DownLoadDialog(act, AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT).setDownLoadCompleteListener(object : DownLoadDialog.IDownLoadStateListener {
                    override fun onReDownLoad() {
                        mDownloadManager?.retryDownloadAccompany()
                    }

                    override fun onCloseDialog() {
                        mDownloadManager?.cancelDownloadAccompany()
                        closeDownloadDialog()
                        // Closing by the user cancels the download, drops the dialog and reports
                        // "close" for that song.
                        DGDataManager.ins().reportData(songInfo, "close")
                    }
                })
            }
            mDownLoadDialog!!.show()
        }
    }

    private fun closeDownloadDialog() {
        // Field cleared before closing, so a repeated call finds null and does nothing, and the
        // next showDownloadDialog builds a new dialog.
        val mDialog = mDownLoadDialog
        mDownLoadDialog = null
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.closeDialog()
        }
    }


    /**
     * 检测是否在抢麦、闪聊或闪歌房间
     *
     * @param needToast true时：检测到后弹出提示对话框；false时：直接返回结果
     */
    private fun checkIsInSingOrGuess(needToast: Boolean = true): Boolean {
        // Without an app status config the check reports false and nothing is blocked.
        BaseApplication.getAppStatusConfig()?.let {
            val roomType = it.currentRoomType
            when {
                roomType === RoomConfig.RoomTypeEnum.Grab -> { //抢麦
                    if (needToast)
                        mView?.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable
                                , 200, R.string.mood_detail_not_workable_in_grab_room, R.string.mood_plaza_more_option_delete_positive, null)
                    // true tells the caller to abort its action.
                    return true
                }
                roomType === RoomConfig.RoomTypeEnum.VoiceChat //闪聊
                        || roomType === RoomConfig.RoomTypeEnum.FlashCarousel  //闪歌轮唱
                        || roomType === RoomConfig.RoomTypeEnum.FlashDuet -> { //闪歌合唱
                    if (needToast)
                        mView?.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.user_home_page_accompany_can_not_guess_sing, R.string.mood_plaza_more_option_delete_positive, null)
                    return true
                }
            }
        }
        return false
    }

    /***
     * 唱伴奏
     * @param operateEnum 演唱原因
     */
    private fun roomSingAccompany(accompany: AccompanyInfo, operateEnum: AccompanyOperateEnum) {
        if (mCurrentNullableInstance == null) {
            return
        }
        val act = mView.onProvideViewInstance()?.activity
        if (act != null && !act.isFinishing) {
            val mRoomManager = mCurrentNullableInstance!!
            // Duet rooms: songs that are not duets are refused when the room disables solo
            // singing, accapella beats go straight to execute, and other songs go through the duet
            // dialog only when the record controller says a download is needed.
            val playMode = mRoomManager.configurationManager.providePlayMode()
            if (playMode == RoomConfig.RoomPlayMode.Duet) {//合唱房间
                if (!mRoomManager.configurationManager.isDuetRoomEnableSing && !accompany.isDuet) {
                    ToastUtils.showText(R.string.accompany_not_support_duet)
                    return
                } else if (AccompanyConfig.isAccapellaAccompany(accompany.beatId)) {
                    execute(accompany)
                    return
                }
                //合唱下载
                var needDownload = false
                // needDownload stays false when the weakly held controller has been collected.
                if (mRecordController != null && mRecordController?.get() != null) {
                    needDownload = mRecordController?.get()!!.isAlreadyToDownload(accompany)
                }
                if (needDownload) {
                    DuetAccompanyDownloadDialog.makeOrderMicInstance(
                        act as FragmentActivity, 0, accompany.beatId, accompany.name, accompany.isDuet, operateEnum,
                        mRoomManager.configurationManager.isDuetRoomEnableSing,
                        object : DuetAccompanyDownloadDialog.DuetAccompanyDownloadDialogListener {
                            override fun onDismissed(dialog: DuetAccompanyDownloadDialog) {

                            }


                            override fun onConfirmClicked(
                                beatInfo: AccompanyInfo, isDoubleTrack: Boolean, applySwitch: Boolean
                                , micQueueIndex: Int, duetHalfModeEndTimeMillis: Int
                            ) {
                                // The mic request is sent only when SDCardUtils reports free
                                // space.
                                if (SDCardUtils.hasSpace()) {
                                    // The dialog's track, switch, queue-index and half-mode
                                    // choices are passed on with the mic request.
                                    requestSongHandle(beatInfo, MicDuetParamEntity(isDoubleTrack, applySwitch, micQueueIndex, duetHalfModeEndTimeMillis))
                                }
                            }

                            override fun onUploadClicked(accompany: AccompanyInfo) {}

                            override fun onBuyVipClicked() {
                                val bundle = Bundle()
                                bundle.putInt("Origin", 21)
                                // Opens the VIP shop through the view, with the "Origin" extra
                                // set.
                                val intent = Intent((mView.onProvideViewInstance()?.activity) as Context, VipShopActivity::class.java)
                                intent.putExtras(bundle)
                                mView.onReceivedOpenActivityInstructions(intent, false)
                            }


                            override fun onDownLoadAccompanySuccess(accompanyInfo: AccompanyInfo) {

                            }

                            override fun onDuetAnchorLyricDownloadSucceed(anchor: MicQueueUserEntity, lyric: NewLyricInfo) {

                            }
                        }).show()
                }
            } else {
                // Non-duet rooms go straight to status-based downloading.
                execute(accompany)
            }
        }
    }

    private fun notifyRefreshState() {
        // Nothing is published while paused; onIViewResumed publishes the current state again.
        if (!currentPagerResume) return
        // Sends currentRefreshing as "result_key" under "request_key" to whatever listener the
        // host activity's fragment manager has registered.
        mView.provideFragmentAct()?.supportFragmentManager?.setFragmentResult(
            "request_key",
            bundleOf("result_key" to currentRefreshing)
        )
    }

}
