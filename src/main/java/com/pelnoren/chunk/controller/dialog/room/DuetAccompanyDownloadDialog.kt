/*
 * Runs a bottom-sheet dialog that downloads an accompaniment, parses its lyric for duet sections
 * and lets the user confirm solo or duet singing, with an optional non-VIP half-song limit. A
 * companion factory sets the configuration fields. onViewCreated then binds the views, builds a
 * MoodRecordDownloadManager with this class's callback and condition checker, and calls
 * startDownload. The lyric callbacks call parseLyric, which parses on a background Task and posts
 * refreshLyric to the UI; refreshLyric picks either refreshDuetLyric or refreshSoloLyric. The
 * accompaniment callbacks call refreshDownloadSucceed, which makes the button clickable so confirm
 * can report the choice to the listener. The three nullable flags isDuetMode, isDuetAvailable and
 * isDisplayingVipDuetHalfMode cache the shown state, so each refresh method touches views only
 * when its argument changes.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.constants.RecordConstant
import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus
import com.pelnoren.chunk.app.lyric.view.SimpleItemDecoration
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.SimpleRoundLineProgressBar
import com.pelnoren.chunk.app.widget.SwitchView
import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadCallBack
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadConditionChecker
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadManager
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity
import com.pelnoren.chunk.model.room.MicQueueUserEntity
import com.pelnoren.party.R
import java.io.File
import kotlin.math.roundToInt

/**
 * 对唱歌曲下载Dialog
 */
class DuetAccompanyDownloadDialog : BaseDialogFragmentBizarreTypeDialog(),
    DialogHint.AutoPriorityProvider {
    /**
     * Passed unchanged as the second argument of the download manager's execute call; only the
     * companion factories set it.
     */
    private var mDownloadSource = 0
    /**
     * Beat id given to execute. It is also checked with isOfflineResourcesAccompany, which blocks
     * duet singing for offline resources and picks the upload hint.
     */
    private var mInitialAccompanyId = 0
    /**
     * Handed to the MoodRecordDownloadManager constructor in onViewCreated.
     */
    private var operateEnum: AccompanyOperateEnum? = null
    /**
     * Name shown while the download runs, until a detail callback replaces it with the converted
     * name.
     */
    private var mInitialAccompanyName: CharSequence? = null
    /**
     * Only the value true counts as a duet song; null (never set) is treated the same as false.
     */
    private var mInitialAccompanyIsDuet: Boolean? = null

    /**
     * 歌曲来源，申请对唱时为'duet'
     */
    private var mAccompanySource: String? = null
    /**
     * When false, any outcome without usable duet sections ends in the not-supported hint, and the
     * solo/duet toggle stays hidden even for duet songs.
     */
    private var isSupportSoloSing = false
    /**
     * Optional receiver of the dialog's results; every call on it is null-guarded.
     */
    private var mListener: DuetAccompanyDownloadDialogListener? = null
    /**
     * Created in onViewCreated, so calling startDownload, stopDownload or retryDownload before
     * that does nothing.
     */
    private var mAccompanyDownloadManager: MoodRecordDownloadManager? = null
    /**
     * Set only in refreshDownloadSucceed. While it is null, confirm does nothing, the upload hint
     * click does nothing and refreshDuetAvailable leaves the button's progress text alone.
     */
    private var mDownloadedAccompany: AccompanyInfo? = null
    /**
     * Non-null only from makeApplyDuetInstance, for joining someone else's duet. It selects the
     * anchor lyric-view setup, requires duet sections, hides the need-apply option and turns on
     * the lyric URL check.
     */
    private var mDuetAnchor: MicQueueUserEntity? = null
    /**
     * Lyric supplied by the caller in the apply path. When it is present, it is parsed directly
     * and the downloaded lyric file is skipped. When it is absent, the parsed download is reported
     * back through onDuetAnchorLyricDownloadSucceed.
     */
    private var mDuetAnchorLyric: NewLyricInfo? = null
    /**
     * Lyric currently shown in either mode; it may be null in solo mode when no lyric file exists.
     */
    private var mLyric: NewLyricInfo? = null

    /**
     * 歌词中对唱片段信息
     */
    private var mLyricDuetSection: Array<LyricDuetSection>? = null

    /**
     * 对唱用户半首用户为非vip的终止时间点
     */
    private var mLyricDuetHalfModeEndTimeMillis: Int? = null

    /**
     * 对唱用户半首用户为非vip的终止演唱第几行歌词
     */
    private var mLyricDuetHalfModeLockedStartRowIndex = -1
    /**
     * View references bound in onViewCreated. Every later access uses ?., so a layout without one
     * of these ids just skips that update.
     */
    private var duetAccompanyDownloadDialog_cl_root: ConstraintLayout? = null
    private var duetAccompanyDownloadDialog_tv_accompanyName: TextView? = null
    private var duetAccompanyDownloadDialog_ll_halfSongMode: LinearLayout? = null
    private var duetAccompanyDownloadDialog_ll_halfSongModePlaceholder: LinearLayout? = null
    private var duetAccompanyDownloadDialog_ll_halfSongModeVipHint: LinearLayout? = null
    private var duetAccompanyDownloadDialog_ll_buyVip: LinearLayout? = null
    private var duetAccompanyDownloadDialog_fl_button: FrameLayout? = null
    private var duetAccompanyDownloadDialog_slpb_downloadProgress: SimpleRoundLineProgressBar? = null
    private var duetAccompanyDownloadDialog_tv_button: TextView? = null
    private var duetAccompanyDownloadDialog_ll_needApply: LinearLayout? = null
    private var duetAccompanyDownloadDialog_v_needApply: View? = null
    private var duetAccompanyDownloadDialog_sw_mode: SwitchView? = null
    private var duetAccompanyDownloadDialog_tv_solo: TextView? = null
    private var duetAccompanyDownloadDialog_tv_duet: TextView? = null
    private var duetAccompanyDownloadDialog_tv_soloHint: TextView? = null

    /**
     * 底部“请其他人上传伴奏后再来尝试对唱”
     */
    private var duetAccompanyDownloadDialog_tv_uploadHint: TextView? = null
    private var duetAccompanyDownloadDialog_nsfl_lyricState: NestedStateFrameLayout? = null
    private var duetAccompanyDownloadDialog_lv_lyric: LyricView3ExtendChorus? = null
    /**
     * Outer state layout driven by the detail callbacks; its failed page restarts the download
     * when tapped.
     */
    private var duetAccompanyDownloadDialog_nsfl_state: NestedStateFrameLayout? = null
    /**
     * Loaded from the saved preference in onViewCreated, toggled and saved on click, and passed to
     * onConfirmClicked.
     */
    private var needApplySwitch = false
    /**
     * Null until the first refreshSingMode call. Because null differs from false, that first call
     * always applies the solo or duet UI.
     */
    private var isDuetMode: Boolean? = null
    /**
     * Tri-state like isDuetMode; onViewCreated seeds it from the caller's flag and refreshLyric
     * settles it once the lyric is parsed.
     */
    private var isDuetAvailable: Boolean? = null

    /**
     * 是否显示了 “演唱整首歌对方需要开通VIP” 状态的半首模式按钮，非vip用户的对唱尝试做了演唱半首限制才有。
     */
    private var isDisplayingVipDuetHalfMode: Boolean? = null

    /**
     * 当前歌曲是否为非VIP半首模式
     */
    private var isNotVipDuetHalfMode = false

    /**
     * 非VIP半首模式下，点击“半首演唱”时歌词拖动到的进度（毫秒）
     */
    private var progressPosi = 0

    /**
     * 用户是否主动操作了演唱模式按钮；未操作时按歌词解析结果更新演唱模式，
     * 操作后遵循用户的选择。
     */
    private var hasUserOperatedDuetMode = false
    override fun providePriority(): Int {
        return 150
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_duet_accompany_download, container, false)
    }

    /**
     * Branches on mDuetAnchor to set up the lyric view and the need-apply row. It then restores
     * the need-apply preference and configures the download manager. Next it seeds the mode UI
     * from the caller's duet flag, which a later refreshLyric can override. Starting the download
     * comes last, after the callback and checker are attached.
     */
    override fun onViewCreated(
        contentView: View,
        savedInstanceState: Bundle?
    ) {
        duetAccompanyDownloadDialog_cl_root = contentView.findViewById(R.id.duetAccompanyDownloadDialog_cl_root)
        duetAccompanyDownloadDialog_tv_accompanyName = contentView.findViewById(R.id.duetAccompanyDownloadDialog_tv_accompanyName)
        duetAccompanyDownloadDialog_ll_halfSongMode = contentView.findViewById(R.id.duetAccompanyDownloadDialog_ll_halfSongMode)
        duetAccompanyDownloadDialog_ll_halfSongModePlaceholder = contentView.findViewById(R.id.duetAccompanyDownloadDialog_ll_halfSongModePlaceholder)
        duetAccompanyDownloadDialog_ll_halfSongModeVipHint = contentView.findViewById(R.id.duetAccompanyDownloadDialog_ll_halfSongModeVipHint)
        duetAccompanyDownloadDialog_ll_buyVip = contentView.findViewById(R.id.duetAccompanyDownloadDialog_ll_buyVip)
        duetAccompanyDownloadDialog_fl_button = contentView.findViewById(R.id.duetAccompanyDownloadDialog_fl_button)
        duetAccompanyDownloadDialog_slpb_downloadProgress = contentView.findViewById(R.id.duetAccompanyDownloadDialog_slpb_downloadProgress)
        duetAccompanyDownloadDialog_tv_button = contentView.findViewById(R.id.duetAccompanyDownloadDialog_tv_button)
        duetAccompanyDownloadDialog_ll_needApply = contentView.findViewById(R.id.duetAccompanyDownloadDialog_ll_needApply)
        duetAccompanyDownloadDialog_v_needApply = contentView.findViewById(R.id.duetAccompanyDownloadDialog_v_needApply)
        duetAccompanyDownloadDialog_sw_mode = contentView.findViewById(R.id.duetAccompanyDownloadDialog_sw_mode)
        duetAccompanyDownloadDialog_tv_solo = contentView.findViewById(R.id.duetAccompanyDownloadDialog_tv_solo)
        duetAccompanyDownloadDialog_tv_duet = contentView.findViewById(R.id.duetAccompanyDownloadDialog_tv_duet)
        duetAccompanyDownloadDialog_tv_soloHint = contentView.findViewById(R.id.duetAccompanyDownloadDialog_tv_soloHint)
        // The upload hint is drawn underlined like a link; its click listener is attached only in
        // refreshDuetAvailable.
        duetAccompanyDownloadDialog_tv_uploadHint = contentView.findViewById<TextView>(R.id.duetAccompanyDownloadDialog_tv_uploadHint)?.apply {
            paint.isUnderlineText = true
        }
        duetAccompanyDownloadDialog_nsfl_lyricState = contentView.findViewById(R.id.duetAccompanyDownloadDialog_nsfl_lyricState)
        duetAccompanyDownloadDialog_lv_lyric = contentView.findViewById(R.id.duetAccompanyDownloadDialog_lv_lyric)
        duetAccompanyDownloadDialog_nsfl_state = contentView.findViewById(R.id.duetAccompanyDownloadDialog_nsfl_state)
        if (mDuetAnchor != null) {
            //申请别人的对唱的时候不支持“申请对唱需他人同意”
            duetAccompanyDownloadDialog_ll_needApply?.visibility = View.GONE
            duetAccompanyDownloadDialog_lv_lyric?.apply {
                // Mode 0 is also what refreshSingMode sets for solo, and mode 3 what it sets for
                // duet.
                mode = 0
                // Avatars are ordered anchor first and current user second; the other branch puts
                // the current user first and the default avatar second.
                configCharacterAvatar(mDuetAnchor!!.portrait, BaseUserConfig.ins().userPortrait)
                itemDecoration = SimpleItemDecoration(DipPxConversion.dip2px(context, 50f))
            }
            // Follows the anchor's singing progress through event 28; onViewDestroyed removes the
            // listener.
            EventProxy.addEventListener(mAnchorProgressListener, 28)
            // Parses the supplied anchor lyric at once; a null lyric is skipped here and the
            // downloaded one is parsed instead.
            parseAnchorLyric(mDuetAnchorLyric)
        } else {
            //麦序点歌，加伴奏，或涂鸦点歌
            duetAccompanyDownloadDialog_ll_needApply?.apply {
                visibility = View.VISIBLE
                setOnClickListener(mClickListener)
            }
            duetAccompanyDownloadDialog_lv_lyric?.apply {
                mode = 3
                configCharacterAvatar(BaseUserConfig.ins().userPortrait, noneUserAvatarUri)
                itemDecoration = SimpleItemDecoration(DipPxConversion.dip2px(context, 50f))
            }
        }
        //为下载过程中显示暂写，这个名字从外部取
        refreshAccompanyName(mInitialAccompanyName)
        // Restores the saved "need other's approval" choice before the icon is drawn.
        needApplySwitch = HelperUtils.getHelperAppInstance().isDuetNeedApply
        refreshNeedApplyStatus()
        // A fresh manager is built each time the view is created; stopDownload in onViewDestroyed
        // cancels it.
        mAccompanyDownloadManager = MoodRecordDownloadManager(provideActivity(), operateEnum)
        mAccompanyDownloadManager!!.setCallBack(mAccompanyDownloadCallback)
        mAccompanyDownloadManager!!.setConditionChecker(mAccompanyDownloadConditionChecker)
        mAccompanyDownloadManager!!.setShowToastHint(false) //取消默认Toast提示，使用本Dialog自带的提示
        // Example: the caller says duet but the id is an offline resource. The value is then
        // false, so the dialog opens in solo with the upload hint.
        val isDuetAccompany = mInitialAccompanyIsDuet == true && !AccompanyConfig.isOfflineResourcesAccompany(mInitialAccompanyId) //是否是对唱歌曲且不是本地歌曲
        refreshDuetAvailable(isDuetAccompany)
        refreshSingMode(isDuetAccompany)
        // With the cache still null, false differs from it, so the half-mode views start hidden.
        refreshDisplayNotVipHalfMode(false)
        startDownload()
    }

    /**
     * Cancels any running download and unregisters the progress listener before telling the
     * listener the dialog is gone.
     */
    override fun onViewDestroyed() {
        stopDownload()
        EventProxy.removeEventListener(28, mAnchorProgressListener)
        if (mListener != null) {
            mListener!!.onDismissed(this)
        }
    }

    /**
     * Sizes the window as a full-width sheet at 80% of device height, pinned to the bottom.
     * Example: a device height of 2000 px gives 1600 px.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Without a window or its attributes the sizing is skipped and the dialog keeps its
        // default layout.
        val window = dialog.window ?: return
        val params = window.attributes ?: return
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = (DeviceConfig.deviceHeightPixels() * .8f).roundToInt()
        params.gravity = Gravity.BOTTOM
        params.horizontalMargin = 0f
        params.verticalMargin = 0f
        window.attributes = params
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideTag(): String {
        return "DuetAccompanyDownloadDialog"
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    /**
     * Also called by the failed-page retry. mAccompanySource is "duet" only when the dialog was
     * built by makeApplyDuetInstance, and null otherwise.
     */
    internal fun startDownload() {
        mAccompanyDownloadManager?.execute(mInitialAccompanyId, mDownloadSource, null, false, mAccompanySource)
    }

    /**
     * One listener serves every clickable view and dispatches on view identity. Each view gets it
     * only when its state allows, such as the button after a successful download, so every branch
     * assumes that state.
     */
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            if (v == duetAccompanyDownloadDialog_ll_needApply) {
                // The flip is saved at once, so the choice carries over to later dialogs through
                // the preference read in onViewCreated.
                needApplySwitch = !needApplySwitch
                HelperUtils.getHelperAppInstance().saveDuetNeedApply(needApplySwitch)
                refreshNeedApplyStatus()
            } else if (v == duetAccompanyDownloadDialog_fl_button) {
                confirm()
            } else if (v == duetAccompanyDownloadDialog_ll_buyVip) {
                if (mListener != null) {
                    mListener!!.onBuyVipClicked()
                }
                // The dialog closes after handing the VIP purchase to the listener.
                dismiss()
            } else if (v == duetAccompanyDownloadDialog_ll_halfSongMode) {
                // A progressPosi of 0 means no half-mode end point was found, so tapping does not
                // move the lyric.
                if (progressPosi > 0) {
                    duetAccompanyDownloadDialog_lv_lyric?.fakeDragToProgress(progressPosi)
                }
            } else if (v == duetAccompanyDownloadDialog_tv_solo) {
                // Marks the choice as the user's own, so a later refreshDuetLyric will not switch
                // the mode back to duet.
                hasUserOperatedDuetMode = true
                refreshSingMode(false)
                refreshDisplayNotVipHalfMode(false)
            } else if (v == duetAccompanyDownloadDialog_tv_duet) {
                hasUserOperatedDuetMode = true
                refreshSingMode(true)
                // Returning to duet shows the half-mode views again only if the song is in non-VIP
                // half mode.
                refreshDisplayNotVipHalfMode(isNotVipDuetHalfMode)
            } else if (v == duetAccompanyDownloadDialog_tv_uploadHint) {
                // Nothing happens before the accompaniment is downloaded; otherwise the listener
                // receives it and the dialog closes.
                mDownloadedAccompany?.let {
                    mListener?.onUploadClicked(it)
                    dismiss()
                }
            }
        }
    }


    private fun stopDownload() {
        mAccompanyDownloadManager?.cancelDownloadAccompany()
    }

    /**
     * Triggered from the "redownload" button of the download-failed hint.
     */
    private fun retryDownload() {
        mAccompanyDownloadManager?.retryDownloadAccompany()
    }

    private fun refreshAccompanyName(songName: CharSequence?) {
        // A null name clears the text instead of showing "null".
        duetAccompanyDownloadDialog_tv_accompanyName?.text = songName ?: ""
    }

    private fun refreshDownloadProgress(progress: Int) {
        duetAccompanyDownloadDialog_slpb_downloadProgress?.setProgress(progress)
        duetAccompanyDownloadDialog_tv_button?.apply {
            // The progress number is formatted into the button text through a string resource.
            text = this.context.resources.getString(R.string.duet_accompany_download_progress, progress)
        }
    }

    /**
     * 解析伴奏歌词及其对唱分段信息
     */
    private fun parseLyric(accompanyInfo: AccompanyInfo) {
        // locKsc is the local lyric path; if that file does not exist, no parse runs.
        val file = File(accompanyInfo.locKsc)
        if (file.exists()) {
            // Locals start empty or -1 so that a parse that throws partway still posts whatever it
            // has reached. Example: the lyric parses but parseDuetSection throws; refreshLyric
            // then gets sections == null and treats the lyric as invalid.
            var parsedLyric: NewLyricInfo? = null
            var parsedDuetSectionArray: Array<LyricDuetSection>? = null
            var halfModeEndTimeMillis = -1 //半首模式-非Vip-可以演唱到的结束时间
            var halfModeLockedStartRowIndex = -1
            // Parsing runs in a Task posted to the background. The refresh is posted to the UI
            // from finally, so the dialog leaves its loading state even after an exception.
            Task(-1, { _, _, _ ->
                try {
                    parsedLyric = NewLyricParse.getInstance().parse(file.absolutePath)
                    parsedDuetSectionArray = NewLyricParse.getInstance().parseDuetSection(parsedLyric)
                    halfModeEndTimeMillis = NewLyricParse.getInstance().findDuetSectionHalfModeEndTimeMillis(parsedLyric)
                    halfModeLockedStartRowIndex = NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(parsedLyric)
                } catch (e: Exception) {
                    //解析失败时仍按已得到的结果刷新
                } finally {
                    Task(-1, { _, _, _ -> refreshLyric(parsedLyric, parsedDuetSectionArray, halfModeEndTimeMillis, halfModeLockedStartRowIndex) })
                            .postToUI()
                }
            }).postToBackground()
        } else if (isSupportSoloSing) {
            // With no lyric file, a solo-capable entry still proceeds as solo with an empty lyric
            // view.
            refreshSoloLyric(null)
        } else  //不支持单人，提示
            showAccompanyNotSupportHint()
    }

    /**
     * Same flow as parseLyric but starts from an already parsed lyric, so only the duet sections
     * and half-mode points are computed; a null lyric does nothing.
     */
    private fun parseAnchorLyric(lyric: NewLyricInfo?) {
        if (lyric != null) {
            var parsedDuetSectionArray: Array<LyricDuetSection>? = null
            var halfModeEndTimeMillis = -1 //半首模式-非Vip-可以演唱到的结束时间
            var halfModeLockedStartRowIndex = -1
            Task(-1, { _, _, _ ->
                try {
                    parsedDuetSectionArray = NewLyricParse.getInstance().parseDuetSection(lyric)
                    halfModeEndTimeMillis = NewLyricParse.getInstance().findDuetSectionHalfModeEndTimeMillis(lyric)
                    halfModeLockedStartRowIndex = NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(lyric)
                } catch (e: Exception) {
                    //解析失败时仍按已得到的结果刷新
                } finally {
                    Task(-1, { _, _, _ -> refreshLyric(lyric, parsedDuetSectionArray, halfModeEndTimeMillis, halfModeLockedStartRowIndex) })
                            .postToUI()
                }
            }).postToBackground()
        }
    }

    /**
     *
     * 如果是创建房间的时候选择点歌，下载本对唱歌曲，要求存在分段标记，逻辑分支：
     * 1、如果不存在对唱分段标记-仅显示...
     * 2、如果存在对唱分段标记-对唱歌词界面显示设计稿对应状态，确定可为单人也可为对唱
     *
     * 而如果是房间麦序对唱，则要求必须存在对唱分段标记
     */
    private fun refreshLyric(lyric: NewLyricInfo?, parsedDuetSectionArray: Array<LyricDuetSection>?, duetSectionHalfModeEndTimeMillis: Int, duetSectionHalfModeLockedStartRowIndex: Int) {
        // A lyric is invalid when it is missing, text-only, has no duet sections, or belongs to an
        // offline resource.
        var invalidLyric = false
        if (lyric == null) {
            invalidLyric = true
        } else if (lyric.isTextLyric || parsedDuetSectionArray == null || parsedDuetSectionArray.isEmpty() || AccompanyConfig.isOfflineResourcesAccompany(mInitialAccompanyId)) { //1）不存在分段标记，2）本地标签
            invalidLyric = true
        }
        // Example: in the anchor path, a lyric with an empty section array goes to the
        // not-supported hint. With no anchor and solo support, a text-only lyric goes to solo
        // display.
        if (!invalidLyric) {
            refreshDuetLyric(lyric!!, parsedDuetSectionArray!!, duetSectionHalfModeEndTimeMillis, duetSectionHalfModeLockedStartRowIndex)
        } else if (mDuetAnchor != null || !isSupportSoloSing) {
            showAccompanyNotSupportHint()
        } else if (isSupportSoloSing) //房间麦序点歌，加伴奏，或者涂鸦点歌，只能单人
            refreshSoloLyric(lyric)
    }

    /**
     * Forces solo: duet unavailable, solo mode and no half mode, then shows the lyric (possibly
     * null) and sets the lyric state to 3.
     */
    private fun refreshSoloLyric(lyric: NewLyricInfo?) {
        mLyric = lyric
        refreshDuetAvailable(false)
        refreshSingMode(false)
        refreshDisplayNotVipHalfMode(false)
        duetAccompanyDownloadDialog_lv_lyric?.config(lyric, 0, false)
        duetAccompanyDownloadDialog_nsfl_lyricState?.setState(3)
    }

    /**
     * 根据对唱分段，刷新歌词UI显示
     */
    private fun refreshDuetLyric(parsedLyric: NewLyricInfo, parsedDuetSectionArray: Array<LyricDuetSection>, duetSectionHalfModeEndTimeMillis: Int, duetSectionHalfModeLockedStartRowIndex: Int) {
        // Stores the sections and half-mode points that confirm later reads.
        mLyric = parsedLyric
        mLyricDuetSection = parsedDuetSectionArray
        mLyricDuetHalfModeEndTimeMillis = duetSectionHalfModeEndTimeMillis
        mLyricDuetHalfModeLockedStartRowIndex = duetSectionHalfModeLockedStartRowIndex
        duetAccompanyDownloadDialog_lv_lyric?.apply {
            config(parsedLyric, 0, false)
            // Splits the lyric lines between the two singers according to the parsed sections.
            allocateCharacters(parsedDuetSectionArray, false)
        }
        if (mDuetAnchor != null) {
            // Only when the caller had no anchor lyric does the listener get the freshly parsed
            // one.
            if (mDuetAnchorLyric == null) {
                mListener?.onDuetAnchorLyricDownloadSucceed(mDuetAnchor!!, parsedLyric)
            }
            // In the apply path, half mode comes from the anchor's own flag combined with the
            // local user's VIP status.
            isNotVipDuetHalfMode = mDuetAnchor!!.isDuetHalfSongMode && !BaseUserConfig.ins().isVipAvailable
        } else {
            // For a user's own song, half mode needs a found locked row (not -1), the global
            // half-mode switch and a non-VIP user.
            isNotVipDuetHalfMode = mLyricDuetHalfModeLockedStartRowIndex != -1 && RecordConstant.DUET_HALF_MODE_SWITCH && !BaseUserConfig.ins().isVipAvailable
        }
        //普通用户或翻唱半首歌
        if (isNotVipDuetHalfMode) {
            if (mDuetAnchor == null) {
                // Example: a locked start row of 5 reads sentence 4. If its endTime is 62000,
                // progressPosi becomes 62000, the point the lyric is dragged to by the half-song
                // button. If no sentence is returned, progressPosi keeps its old value.
                val halfModeLockedLyricBean = parsedLyric.getSentenceByIndex(mLyricDuetHalfModeLockedStartRowIndex - 1)
                halfModeLockedLyricBean?.let { progressPosi = it.endTime } //锁定行前一句歌词的结束时间
            } else {
                progressPosi = mDuetAnchor!!.duetHalfDuration
            }
        }
        // Duet becomes available here. The mode switches to duet only if the user has not picked
        // one, and the half-mode views show only while in duet.
        refreshDuetAvailable(true)
        if (!hasUserOperatedDuetMode) {
            refreshSingMode(true)
        }
        refreshDisplayNotVipHalfMode(isDuetMode == true && isNotVipDuetHalfMode)
        duetAccompanyDownloadDialog_nsfl_lyricState?.setState(3)
    }

    /**
     * 刷新UI以显示下载完成，如果下载过程中歌词解析已完成，则会立刻切换到下载完后的UI效果
     */
    private fun refreshDownloadSucceed(accompanyInfo: AccompanyInfo) {
        // The bar is filled to its maximum whatever the last reported progress was.
        duetAccompanyDownloadDialog_slpb_downloadProgress?.let {
            it.setProgress(it.max)
        }
        // The label depends on duet availability at this moment; if the lyric parse finishes
        // later, refreshDuetAvailable rewrites it.
        if (isDuetAvailable == true) {
            duetAccompanyDownloadDialog_tv_button?.setText(R.string.confirm_two)
        } else {
            duetAccompanyDownloadDialog_tv_button?.setText(R.string.normal_room_sing_solo)
        }
        // Must be set before refreshDuetAvailable can update the label and before confirm or the
        // upload hint can act.
        mDownloadedAccompany = accompanyInfo
        duetAccompanyDownloadDialog_nsfl_state?.setState(3)
        // The confirm button becomes clickable only from this point.
        duetAccompanyDownloadDialog_fl_button?.setOnClickListener(mClickListener)
        if (mListener != null) {
            // Fired as soon as the accompaniment is ready, whether or not the lyric has been
            // parsed.
            mListener!!.onDownLoadAccompanySuccess(accompanyInfo) //在此刷新，无需等待歌词刷新完毕。
        }
    }

    /**
     * 刷新“申请对唱需他人同意”
     */
    private fun refreshNeedApplyStatus() {
        // The checked or unchecked icon mirrors needApplySwitch.
        duetAccompanyDownloadDialog_v_needApply?.setBackgroundResource(if (needApplySwitch) R.drawable.public_icn_checked_main_48 else R.drawable.public_icn_check_20b_48)
    }

    /**
     * 房间麦序对唱操作（主要是演唱->申请对唱，给人添加伴奏，给麦序成员减伴奏），歌曲的资源出现问题，提示弹窗。
     */
    private fun showAccompanyResourcesVersionMismatchHint() {
        // The blocking hint is shown only when checkRun(activity) passes; its confirm button
        // closes this dialog.
        activity?.let { activity ->
            if (checkRun(activity)) {
                DialogHint.make(DialogConfig.Type.UnCancelable, 1, activity, R.string.duet_accompany_resources_version_mismatch, R.string.confirm) { dismiss() }.show()
            }
        }
    }

    /**
     * 更新演唱模式
     *
     * @param isDuetMode true：对唱，false：单人
     */
    private fun refreshSingMode(isDuetMode: Boolean?) {
        // A null argument takes the solo branch; calls with the current value change nothing.
        if (this.isDuetMode != isDuetMode) {
            this.isDuetMode = isDuetMode
            if (isDuetMode != true) {
                //单人模式
                duetAccompanyDownloadDialog_sw_mode?.setSwitchOn(false)
                duetAccompanyDownloadDialog_tv_solo?.isEnabled = false
                duetAccompanyDownloadDialog_tv_duet?.isEnabled = true
                // The need-apply option is kept in layout but invisible while singing solo.
                duetAccompanyDownloadDialog_ll_needApply?.visibility = View.INVISIBLE
                duetAccompanyDownloadDialog_lv_lyric?.mode = 0
            } else {
                duetAccompanyDownloadDialog_sw_mode?.setSwitchOn(true)
                duetAccompanyDownloadDialog_tv_solo?.isEnabled = true
                duetAccompanyDownloadDialog_tv_duet?.isEnabled = false
                if (mDuetAnchor != null) {
                    //申请别人对唱
                    duetAccompanyDownloadDialog_ll_needApply?.visibility = View.INVISIBLE
                } else {
                    //麦序点歌、加伴奏、房间外点歌会出现
                    duetAccompanyDownloadDialog_ll_needApply?.visibility = View.VISIBLE
                }
                duetAccompanyDownloadDialog_lv_lyric?.mode = 3
            }
        }
    }

    /**
     * 刷新信息，当下载完成，歌词解析出的是否是对唱歌曲。
     *
     * @param isDuetAvailable 是否可对唱
     */
    private fun refreshDuetAvailable(isDuetAvailable: Boolean?) {
        // Change-only, like refreshSingMode. It also rewrites the button label, but only once the
        // accompaniment is downloaded, so progress text is not overwritten.
        if (this.isDuetAvailable != isDuetAvailable) {
            this.isDuetAvailable = isDuetAvailable
            if (isDuetAvailable == true) {
                // When the user is joining an anchor or solo is not allowed, the toggle and both
                // labels are hidden and unclickable, leaving duet as the only mode.
                if (mDuetAnchor != null || !isSupportSoloSing) {
                    //房间申请别人的对唱或不支持单人时，只能对唱
                    duetAccompanyDownloadDialog_sw_mode?.visibility = View.INVISIBLE
                    duetAccompanyDownloadDialog_tv_solo?.visibility = View.GONE
                    duetAccompanyDownloadDialog_tv_duet?.visibility = View.GONE
                    duetAccompanyDownloadDialog_tv_solo?.setOnClickListener(null)
                    duetAccompanyDownloadDialog_tv_duet?.setOnClickListener(null)
                } else {
                    duetAccompanyDownloadDialog_sw_mode?.visibility = View.VISIBLE
                    duetAccompanyDownloadDialog_tv_solo?.visibility = View.VISIBLE
                    duetAccompanyDownloadDialog_tv_duet?.visibility = View.VISIBLE
                    duetAccompanyDownloadDialog_tv_solo?.setOnClickListener(mClickListener)
                    duetAccompanyDownloadDialog_tv_duet?.setOnClickListener(mClickListener)
                }
                duetAccompanyDownloadDialog_tv_soloHint?.visibility = View.GONE
                duetAccompanyDownloadDialog_tv_uploadHint?.visibility = View.GONE
                if (mDownloadedAccompany != null) {
                    duetAccompanyDownloadDialog_tv_button?.setText(R.string.confirm_two)
                }
            } else {
                duetAccompanyDownloadDialog_sw_mode?.visibility = View.INVISIBLE
                duetAccompanyDownloadDialog_tv_solo?.visibility = View.GONE
                duetAccompanyDownloadDialog_tv_duet?.visibility = View.GONE
                duetAccompanyDownloadDialog_tv_soloHint?.visibility = View.VISIBLE
                // A duet song blocked only because it is an offline resource gets the clickable
                // upload hint and the import-specific message.
                if (mInitialAccompanyIsDuet == true && AccompanyConfig.isOfflineResourcesAccompany(mInitialAccompanyId)) {
                    duetAccompanyDownloadDialog_tv_uploadHint?.apply {
                        visibility = View.VISIBLE
                        setOnClickListener(mClickListener)
                    }
                    duetAccompanyDownloadDialog_tv_soloHint?.setText(R.string.accompany_import_duet_sing_hint)
                } else {
                    duetAccompanyDownloadDialog_tv_uploadHint?.apply {
                        visibility = View.GONE
                        setOnClickListener(null)
                    }
                    duetAccompanyDownloadDialog_tv_soloHint?.setText(R.string.normal_room_not_support_duet_hint)
                }
                duetAccompanyDownloadDialog_tv_solo?.setOnClickListener(null)
                duetAccompanyDownloadDialog_tv_duet?.setOnClickListener(null)
                if (mDownloadedAccompany != null) {
                    duetAccompanyDownloadDialog_tv_button?.setText(R.string.normal_room_sing_solo)
                }
            }
        }
    }

    /**
     * 刷新非VIP半首模式相关控件的显示及歌词锁定行
     */
    private fun refreshDisplayNotVipHalfMode(displayVipDuetHalfMode: Boolean) {
        // The cache starts null, so the first call always applies its views, whether true or
        // false.
        if (isDisplayingVipDuetHalfMode != displayVipDuetHalfMode) {
            isDisplayingVipDuetHalfMode = displayVipDuetHalfMode
            if (displayVipDuetHalfMode) {
                duetAccompanyDownloadDialog_ll_halfSongMode?.apply {
                    visibility = View.VISIBLE
                }
                duetAccompanyDownloadDialog_ll_halfSongModePlaceholder?.apply {
                    // While half mode is shown, the placeholder stays invisible but keeps its
                    // space; when hidden, both the button and the placeholder are GONE.
                    visibility = View.INVISIBLE
                }
                duetAccompanyDownloadDialog_ll_halfSongModeVipHint?.apply {
                    visibility = View.VISIBLE
                }
                duetAccompanyDownloadDialog_ll_buyVip?.apply {
                    setOnClickListener(mClickListener)
                }
                duetAccompanyDownloadDialog_ll_halfSongMode?.apply {
                    setOnClickListener(mClickListener)
                }
                duetAccompanyDownloadDialog_lv_lyric?.apply {
                    // Locks lyric rows from the half-mode start row; the else branch calls
                    // setLockedStartRowIndex with no argument.
                    setLockedStartRowIndex(mLyricDuetHalfModeLockedStartRowIndex)
                }
            } else {
                duetAccompanyDownloadDialog_ll_halfSongMode?.apply {
                    visibility = View.GONE
                }
                duetAccompanyDownloadDialog_ll_halfSongModePlaceholder?.apply {
                    visibility = View.GONE
                }
                duetAccompanyDownloadDialog_ll_halfSongModeVipHint?.apply {
                    visibility = View.INVISIBLE
                }
                duetAccompanyDownloadDialog_ll_buyVip?.apply {
                    setOnClickListener(null)
                }
                duetAccompanyDownloadDialog_ll_halfSongMode?.apply {
                    setOnClickListener(null)
                }
                duetAccompanyDownloadDialog_lv_lyric?.apply {
                    setLockedStartRowIndex()
                }
            }
        }
    }

    /**
     * 用户必须操作按钮才能继续或重新下载。
     */
    private fun showDownloadFailedHint() {
        // An uncancelable hint offering redownload through retryDownload or quitting, which closes
        // the dialog.
        activity?.let { activity ->
            if (checkRun(activity)) {
                DialogHint.make(
                    DialogConfig.Type.UnCancelable, 1, activity,
                    R.string.mood_record_resource_download_failed,
                    R.string.mood_record_redownload, { retryDownload() },
                    R.string.mood_record_quit, { dismiss() }
                ).show()
            }
        }
    }

    /**
     * Does nothing until the accompaniment is downloaded. Example: 3 sections and an end time of
     * 95000 in duet mode report (info, true, needApplySwitch, 3, 95000). With no sections, 0 is
     * reported, and with no end time, -1.
     */
    private fun confirm() {
        if (mDownloadedAccompany != null) {
            if (mListener != null) {
                val duet = isDuetMode == true
                val lyricPartCount = if (mLyricDuetSection != null) mLyricDuetSection!!.size else 0
                val durationCELositionMS = if (mLyricDuetHalfModeEndTimeMillis != null) mLyricDuetHalfModeEndTimeMillis!! else -1
                mListener!!.onConfirmClicked(mDownloadedAccompany!!, duet, needApplySwitch, lyricPartCount, durationCELositionMS)
            }
            dismiss()
        }
    }

    /**
     * 歌曲无法支持对唱。
     */
    private fun showAccompanyNotSupportHint() {
        // The download is cancelled before the blocking hint, since the song cannot be used here.
        stopDownload() //同时我们也停止下载
        activity?.let { activity ->
            if (checkRun(activity)) {
                DialogHint.make(DialogConfig.Type.UnCancelable, 1, activity, R.string.accompany_not_support_duet, R.string.confirm) { dismiss() }.show()
            }
        }
    }

    /**
     * Receives the download manager's events and turns them into UI updates or hand-offs to
     * parseLyric and refreshDownloadSucceed.
     */
    private val mAccompanyDownloadCallback: MoodRecordDownloadCallBack = object : MoodRecordDownloadCallBack {
        override fun onRequestAccompanyDetailSuccess(beatId: Int, songName: String?, singerAvatar: String?, singerName: String?, uploadUserEntity: AccompanyUploadUserEntity?) {
            duetAccompanyDownloadDialog_nsfl_state?.setState(3)
            refreshAccompanyName(AccompanyConfig.getConvertAccompanyOrSingerName(beatId, songName))
            refreshDownloadProgress(0)
        }

        override fun onRequestAccompanyDetailFail(beatId: Int, errNo: Int, errMsg: String?) {
            // For error 350001 the dialog shows a blocking hint and returns. The text depends on
            // whether the beat is an uploaded accompaniment, and confirming dismisses.
            if (errNo == 350001) {
                duetAccompanyDownloadDialog_nsfl_state?.setState(4)
                activity?.let { activity ->
                    if (checkRun(activity)) {
                        DialogHint.make(DialogConfig.Type.UnCancelable, 1, activity, if (AccompanyConfig.isUploadAccompany(beatId)) R.string.accompany_delete_hint else R.string.mood_record_accompany_disable, R.string.confirm) { dismiss() }.show()
                    }
                }
                return
            }
            //其他错误提示，显示临时错误状态
            duetAccompanyDownloadDialog_nsfl_state?.run {
                setState(2)
                setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                    override fun onClicked() {
                        startDownload()
                        setState(1)
                    }
                })
            }
        }

        // The downloaded lyric is parsed unless an anchor lyric was supplied, which onViewCreated
        // has already parsed.
        override fun onDownLoadLyricSuccess(accompanyInfo: AccompanyInfo) {
            if (mDuetAnchor == null) {
                parseLyric(accompanyInfo)
            } else {
                if (mDuetAnchorLyric == null) {
                    parseLyric(accompanyInfo)
                }
            }
        }

        override fun onDownLoadAccompanySuccess(accompanyInfo: AccompanyInfo) {
            refreshDownloadSucceed(accompanyInfo)
        }

        override fun onProgressUpdate(progress: Int) {
            refreshDownloadProgress(progress)
        }

        // Resets the progress text before asking the user to retry or quit.
        override fun onDownLoadAccompanyFail() {
            refreshDownloadProgress(0)
            showDownloadFailedHint()
        }

        // For an accompaniment already on disk, the lyric parse, the name update and the success
        // UI all run in this single callback.
        override fun onReceiveDownloaded(accompanyInfo: AccompanyInfo) { //必已下载过
            if (mDuetAnchor == null) {
                parseLyric(accompanyInfo)
            } else {
                if (mDuetAnchorLyric == null) {
                    parseLyric(accompanyInfo)
                }
            }
            refreshAccompanyName(AccompanyConfig.getConvertAccompanyOrSingerName(accompanyInfo.beatId, accompanyInfo.name))
            refreshDownloadSucceed(accompanyInfo)
        }
    }

    /**
     * In the apply path, returns false when the fetched lyric URL differs from the anchor's
     * accompaniment lyric URL, or when the anchor has no accompaniment; the mismatch hint is shown
     * first. Without an anchor it always returns true.
     */
    private val mAccompanyDownloadConditionChecker: MoodRecordDownloadConditionChecker = object : MoodRecordDownloadConditionChecker {
        override fun onRequestAccompanyDetailSuccess(lyricUrl: String?): Boolean {
            val anchor = mDuetAnchor
            if (anchor != null && anchor.accompany?.lyricUrl?.equals(lyricUrl) != true) {
                showAccompanyResourcesVersionMismatchHint()
                return false
            }
            return true
        }
    }

    /**
     * Callbacks through which the dialog reports results; all are invoked on the listener set by a
     * factory.
     */
    interface DuetAccompanyDownloadDialogListener {
        /**
         * 伴奏下载成功回调，无需等待歌词解析完成。
         *
         * @param accompany
         */
        fun onDownLoadAccompanySuccess(accompany: AccompanyInfo)

        /**
         * @param accompanyInfo
         * @param isDuet
         * @param needApplySwitch   true房间对唱申请等待对方同意，而false不会等对方直接开始演唱
         * @param lyricPartCount
         * @param duetHalfModeEndTimeMillis 非VIP半首模式可演唱到的结束时间，单位毫秒，无则为-1
         */
        fun onConfirmClicked(accompanyInfo: AccompanyInfo, isDuet: Boolean, needApplySwitch: Boolean, lyricPartCount: Int, duetHalfModeEndTimeMillis: Int)
        fun onBuyVipClicked()
        fun onUploadClicked(accompany: AccompanyInfo)
        /**
         * Called only in the apply path when no anchor lyric was supplied, after the downloaded
         * lyric has been parsed into duet sections.
         */
        fun onDuetAnchorLyricDownloadSucceed(anchor: MicQueueUserEntity, lyric: NewLyricInfo)
        /**
         * Sent from onViewDestroyed after the download is cancelled.
         */
        fun onDismissed(dialog: DuetAccompanyDownloadDialog)
    }

    //28：对唱主唱演唱进度事件，args[1]为进度毫秒数
    private val mAnchorProgressListener = EventObserver { _, eventId, args ->
        if (eventId == 28 && args != null && args.size == 2 && args[0] is Int && args[1] is Int) {
            // Only events with exactly two Int arguments are used; the second one moves the lyric
            // view to that millisecond.
            val msec = args[1] as Int
            duetAccompanyDownloadDialog_lv_lyric?.updateProgress(msec)
        }
    }

    /**
     * 无头像则显示默认icon
     */
    private val noneUserAvatarUri = ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.public_room_library_icn_defavatar.toString())

    /**
     * The two factories are the only code that sets the configuration fields, so the dialog must
     * be built through one of them.
     */
    companion object {
        /**
         * 麦序点歌，加伴奏，或者涂鸦点歌，方法内给Dialog赋值
         */
        fun makeOrderMicInstance(
            fragmentActivity: FragmentActivity?,
            downloadSource: Int,
            accompanyId: Int,
            accompanyName: CharSequence?,
            isDuetAccompany: Boolean,
            operateEnum: AccompanyOperateEnum,
            isSupportSoloSing: Boolean,
            listener: DuetAccompanyDownloadDialogListener?
        ): DialogHint {
            // Builds the dialog for the user's own song with no anchor and returns it wrapped in a
            // DialogHint.
            val duetAccompanyDownloadDialog = DuetAccompanyDownloadDialog()
            duetAccompanyDownloadDialog.setDependentActivity(fragmentActivity)
            duetAccompanyDownloadDialog.mDownloadSource = downloadSource
            duetAccompanyDownloadDialog.mInitialAccompanyId = accompanyId
            duetAccompanyDownloadDialog.mInitialAccompanyName = accompanyName
            duetAccompanyDownloadDialog.operateEnum = operateEnum
            duetAccompanyDownloadDialog.mInitialAccompanyIsDuet = isDuetAccompany
            duetAccompanyDownloadDialog.isSupportSoloSing = isSupportSoloSing
            duetAccompanyDownloadDialog.mListener = listener
            return DialogHint.make(duetAccompanyDownloadDialog as DialogHint.BizarreTypeDialog)
        }

        /**
         * 房间麦序申请对唱
         */
        fun makeApplyDuetInstance(
            fragmentActivity: FragmentActivity?,
            downloadSource: Int,
            accompanyId: Int,
            accompanyName: CharSequence?,
            duetAnchor: MicQueueUserEntity,
            duetAnchorLyric: NewLyricInfo?,
            operateEnum: AccompanyOperateEnum,
            isSupportSoloSing: Boolean,
            listener: DuetAccompanyDownloadDialogListener?
        ): DuetAccompanyDownloadDialog {
            // Builds the dialog for joining an anchor's duet and returns the dialog itself rather
            // than a DialogHint wrapper.
            val downloadDialog = DuetAccompanyDownloadDialog()
            downloadDialog.setDependentActivity(fragmentActivity)
            downloadDialog.mDownloadSource = downloadSource
            downloadDialog.mInitialAccompanyId = accompanyId
            downloadDialog.mInitialAccompanyName = accompanyName
            downloadDialog.mDuetAnchor = duetAnchor
            downloadDialog.mDuetAnchorLyric = duetAnchorLyric
            downloadDialog.mInitialAccompanyIsDuet = true //此处已肯定是对唱歌曲，否则不会进到此
            downloadDialog.isSupportSoloSing = isSupportSoloSing //此处可能不支持单人
            downloadDialog.operateEnum = operateEnum
            downloadDialog.mListener = listener
            downloadDialog.mAccompanySource = "duet" //表示申请对唱
            return downloadDialog
        }
    }
}
