/*
 * Shows one song button and sets its text and colors from an accompaniment's status and the
 * current operate mode. A click on the view becomes a mode-specific action: a room-limit add, a
 * mic-queue order with duet checks, a mood recording, or a download through its
 * MoodRecordDownloadManager. The view is also its own download callback. A successful detail
 * request opens a progress dialog and progress updates it. Success or an already-downloaded reply
 * closes the dialog and passes the song to requestSongHandle, which calls the host's
 * IRoomSingSongListener and reports to DGDataManager. songInfo, mOperateEnum and mDownLoadDialog
 * are the state these paths share.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitStatusManager;
import com.pelnoren.chunk.controller.dialog.DownLoadDialog;
import com.pelnoren.chunk.controller.dialog.room.DuetAccompanyDownloadDialog;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.accompany.daguan.DGDataManager;
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadCallBack;
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadManager;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;

/**
 * <p>Function: 录唱按钮集合</p>
 */
public class RecordButtonsView extends FrameLayout implements MoodRecordDownloadCallBack {
    /**
     * The button that gets restyled; taps are caught by the listener on the whole view, not by a
     * listener on this button.
     */
    private final BaseTextView selectSongView; // 点歌按钮
    /**
     * Weak references to singletons: get() may return null, so each use checks for null and skips
     * the controller or limit step when it is gone.
     */
    private final WeakReference<RecordController> mRecordController;
    private final WeakReference<LimitStatusManager> mLimitStatusManager;
    private final MoodRecordDownloadManager mDownloadManager;
    /**
     * Current song, set by setData; refreshView overwrites its status with the status of whatever
     * AccompanyInfo it is given.
     */
    private AccompanyInfo songInfo; // 数据
    /**
     * Built lazily by showDownloadDialog and nulled by closeDownloadDialog, so a closed dialog is
     * never shown again.
     */
    private DownLoadDialog mDownLoadDialog; // 下载中弹框
    /**
     * Starts in the default mode, so until setAccompanyOperateEnum is called, clicks take the
     * default branch in onClick.
     */
    private AccompanyOperateEnum mOperateEnum = AccompanyOperateEnum.ACCOMPANY_DEFAULT;

    public RecordButtonsView(Context context) {
        this(context, null);
    }

    public RecordButtonsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButtonsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecordButtonsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View rootView = LayoutInflater.from(context).inflate(R.layout.record_buttons_view_layout, this, true);
        selectSongView = rootView.findViewById(R.id.selectSongView);
        // The listener is on the whole FrameLayout, so a tap anywhere in the view reaches onClick.
        setOnClickListener(mClickListener);
        mRecordController = new WeakReference<>(RecordController.getInstance());
        mLimitStatusManager = new WeakReference<>(LimitStatusManager.instance());
        // Each view owns its own download manager and registers itself as the callback, so the
        // download results below arrive on this instance.
        mDownloadManager = new MoodRecordDownloadManager(context);
        mDownloadManager.setCallBack(this);
    }

    public BaseTextView getSelectSongView() {
        return selectSongView;
    }

    @Nullable
    private RecordController getRecordController() {
        return mRecordController.get();
    }

    /**
     * 设置模式
     */
    public void setAccompanyOperateEnum(AccompanyOperateEnum operateEnum) {
        // Only stores the mode and forwards it to the download manager; the button is not restyled
        // until refreshView or setData runs.
        this.mOperateEnum = operateEnum;
        mDownloadManager.changeOperateEnum(operateEnum);
    }

    /**
     * 刷新ui
     */
    public void refreshView() {
        // Restyles from the stored song, for example after the mode has changed.
        refreshView(songInfo);
    }

    /**
     * Copies the given info's status into the stored songInfo, then styles the button. Status 4
     * gives the downloading style, 0 and 5 give the idle style, and any other status leaves the
     * button unchanged. A null argument does nothing.
     */
    private void refreshView(@Nullable AccompanyInfo songInfo) {
        if (songInfo != null) {
            int status = songInfo.getStatus();
            this.songInfo.setStatus(status);
            switch (status) {
                case 4: // 展示下载中的展示view
                    setTextViewStyle(true, mOperateEnum);
                    break;
                case 0:
                case 5:
                    setTextViewStyle(false, mOperateEnum);
                    break;
            }
        }
    }

    /**
     * 根据添加的状态，展现对应的状态的view
     *
     * @param downloading downlaoding
     * @param operateEnum 操作模式
     */
    private void setTextViewStyle(boolean downloading, AccompanyOperateEnum operateEnum) {
        // Without a mode there is no style to choose, so the button keeps its current look.
        if (selectSongView == null || operateEnum == null) {
            return;
        }
        switch (operateEnum) {
            case ACCOMPANY_ROOM_ON_WHEAT: // 进房上麦
                setSingStyle(selectSongView, true, R.string.record_order_song);
                break;
            case ACCOMPANY_HOST_MUSIC: // 主播推荐的伴奏
            case ACCOMPANY_CHAT_ROOM_BGM:// 聊天室背景音乐管理
                AccompanyInfo info = songInfo;
                if (info != null) {
                    boolean isAddedSong;
                    RecordController recordController = getRecordController();
                    // A positive beat id counts as added while it is downloading or when the
                    // controller says so. An id of zero or below uses the import query instead.
                    // Example: beatId 12 with downloading true shows the added text without asking
                    // the controller. beatId -3 always asks queryImportAccompanyIsAddToHost, and
                    // with no controller it shows the add style.
                    if (info.getBeatId() > 0) {
                        isAddedSong = downloading;
                        if (!isAddedSong && recordController != null) {
                            isAddedSong = recordController.queryAccompanyIsAddToHost(info.getBeatId());
                        }
                    } else {
                        isAddedSong = recordController != null && recordController.queryImportAccompanyIsAddToHost(info.getBeatId());
                    }
                    if (isAddedSong) {
                        setSingStyle(selectSongView, false, R.string.record_added);
                    } else {
                        setSingStyle(selectSongView, true, R.string.record_add_song);
                    }
                }
                break;
            case ACCOMPANY_ROOM_RESTRICT: {
                // 麦上限制
                LimitStatusManager limitStatusManager = mLimitStatusManager.get();
                // Only a collect status of exactly 1 means added; any other value, or a missing
                // limit manager, shows the add style.
                boolean isAlreadyAdd = limitStatusManager != null && limitStatusManager.querySongsCollectStatusSync(songInfo.getBeatId()) == 1;
                if (isAlreadyAdd) {
                    setSingStyle(selectSongView, false, R.string.record_added);
                } else {
                    setSingStyle(selectSongView, true, R.string.record_add_song);
                }
            }
            break;
            case ACCOMPANY_RECORD_MUSIC:
                setSingStyle(selectSongView, true, R.string.accompany_search_mood_play);
                break;
            default:
                // The default mode and any mode not listed above show the downloaded text in the
                // singOrder-false style while status is 4.
                if (downloading) {
                    setSingStyle(selectSongView, false, R.string.record_downloaded);
                } else {
                    setSingStyle(selectSongView, true, R.string.record_order_song);
                }
                break;
        }
    }

    /**
     * 根据添加的状态，展现对应的状态的view
     *
     * @param singOrder  是否可以点击
     * @param stringInt View显示的文案
     */
    protected void setSingStyle(BaseTextView view, boolean singOrder, int stringInt) {
        // singOrder only picks the color and background pair and the text; the view stays enabled,
        // and onClick decides whether a tap does anything.
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (singOrder) {
            view.setTextColor(ContextCompat.getColor(context, R.color.color_ff583c));
            view.setBackgroundResource(R.drawable.selector_accompany_order_able_btn_bg);
        } else {
            view.setTextColor(ContextCompat.getColor(context, R.color.yc_50b));
            view.setBackgroundResource(R.drawable.shape_solid_0b_a60_stroke_none_radius_12_5dp);
        }
        view.setText(stringInt);
    }

    /**
     * Stores the song and restyles at once; after null is passed, onClick ignores taps.
     */
    public void setData(@Nullable AccompanyInfo songInfo) {
        this.songInfo = songInfo;
        refreshView(songInfo);
    }

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            RecordButtonsView.this.onClick();
        }
    };

    protected void onClick() {
        final Context context = getContext();
        // The fields are read into locals once, so all branches below work on the same mode and
        // song.
        final AccompanyOperateEnum operateEnum = mOperateEnum;
        final AccompanyInfo accompanyInfo = songInfo;
        if (context == null || operateEnum == null || accompanyInfo == null) {
            return;
        }
        switch (operateEnum) {
            case ACCOMPANY_ROOM_RESTRICT:
                onRoomRestrictAddSong(accompanyInfo);
                break;
            case ACCOMPANY_ROOM_ON_WHEAT:
                // The operate time is written before the mic-queue checks, so it is updated even
                // when those checks stop the click.
                onUpdateOperateTime(accompanyInfo);
                if (!checkBeforeUserMicQueue()) {
                    return;
                }
                RoomManager manager = RoomManager.currentNullableInstance();
                // Duet rooms need a FragmentActivity to host dialogs; other play modes, or no room
                // at all, go straight to execute.
                if (manager != null && manager.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet) {
                    if (!(context instanceof FragmentActivity)) {
                        return;
                    }
                    // When the duet room does not allow singing, only duet songs pass; beat id 0
                    // with beat type 2 gets its own toast text.
                    if (!manager.getConfigurationManager().isDuetRoomEnableSing() && !accompanyInfo.isDuet()) {
                        if (accompanyInfo.getBeatId() == 0 && accompanyInfo.getBeatType() == 2) {
                            ToastUtils.showText(R.string.accompany_sing_duet_is_not_support_default);
                        } else {
                            ToastUtils.showText(R.string.accompany_not_support_duet);
                        }
                        return;
                    }

                    // A duet song from imported resources cannot be sung in such a room, so the
                    // dialog offers an upload through the listener instead.
                    if (!manager.getConfigurationManager().isDuetRoomEnableSing() && accompanyInfo.isDuet()
                            && AccompanyConfig.isImportResourcesAccompany(accompanyInfo.getBeatId())) {
                        DialogHint.make(DialogConfig.Type.Cancelable, 1, (FragmentActivity) context, R.string.accompany_import_duet_sing_hint
                                , R.string.accompany_import_upload, new HintAction() {
                                    @Override
                                    public void onAction() {
                                        if (mIRoomSingSongListener != null) {
                                            mIRoomSingSongListener.uploadAccompany(accompanyInfo);
                                        }
                                    }
                                }, R.string.cancel, null).show();
                        return;
                    }

                    // Songs that AccompanyConfig marks as a cappella skip the duet dialog and go
                    // straight to execute.
                    if (AccompanyConfig.isAccapellaAccompany(accompanyInfo.getBeatId())) {
                        execute(accompanyInfo);
                        return;
                    }
                    RecordController recordController = getRecordController();
                    // The duet dialog opens only when the controller reports isAlreadyToDownload
                    // as true; otherwise the click ends here.
                    if (recordController != null && recordController.isAlreadyToDownload(accompanyInfo)) {
                        FragmentActivity fragmentActivity = (FragmentActivity) context;
                        DialogHint duetAccompanyDownloadDialog = DuetAccompanyDownloadDialog.Companion.makeOrderMicInstance(fragmentActivity,
                                0, accompanyInfo.getBeatId(), accompanyInfo.getName(), accompanyInfo.isDuet(), mOperateEnum,
                                manager.getConfigurationManager().isDuetRoomEnableSing(), new DuetAccompanyDownloadDialog.DuetAccompanyDownloadDialogListener() {
                            @Override
                            public void onUploadClicked(@NotNull AccompanyInfo accompany) {
                                if (mIRoomSingSongListener != null) {
                                    mIRoomSingSongListener.uploadAccompany(accompanyInfo);
                                }
                            }

                            @Override
                            public void onBuyVipClicked() {
                                if (mIRoomSingSongListener != null) {
                                    mIRoomSingSongListener.onOpenVip(21);
                                }
                            }

                            @Override
                            public void onConfirmClicked(@NotNull AccompanyInfo accompany, boolean isMemberMic, boolean isMemberReserve, int personMicVolume, int otherMicVolume) {
                                // Confirm forwards the chosen mic options only when the SD card
                                // has space; otherwise nothing is forwarded.
                                if (SDCardUtils.hasSpace() && mIRoomSingSongListener != null) {
                                    mIRoomSingSongListener.onRoomAccompanyClick(accompany, new MicDuetParamEntity(isMemberMic, isMemberReserve, personMicVolume, otherMicVolume));
                                }
                            }

                            @Override
                            public void onDuetAnchorLyricDownloadSucceed(MicQueueUserEntity micQueueUserEntity, NewLyricInfo newLyricInfo) {

                            }

                            @Override
                            public void onDismissed(DuetAccompanyDownloadDialog dialog) {

                            }

                            @Override
                            public void onDownLoadAccompanySuccess(AccompanyInfo accompaniment) {
                                if (mIRoomSingSongListener != null) {
                                    mIRoomSingSongListener.onNotify(accompaniment);
                                }
                            }
                        });
                        duetAccompanyDownloadDialog.show();
                    }
                } else {
                    execute(accompanyInfo);
                }
                break;
            case ACCOMPANY_RECORD_MUSIC:
                onUpdateOperateTime(accompanyInfo);
                openMoodRecord(accompanyInfo);
                break;
            case ACCOMPANY_HOST_MUSIC:
            case ACCOMPANY_CHAT_ROOM_BGM:
                execute(accompanyInfo);
                break;
            default:
                // Status 4 means a download is running, so repeated taps in the default mode are
                // ignored until the status changes.
                if (accompanyInfo.getStatus() != 4) { // 当前未下载中
                    onUpdateOperateTime(accompanyInfo);
                    execute(accompanyInfo);
                }
                break;
        }
    }

    /**
     * Asks the listener to add the song only when its collect status is not 1; with no limit
     * manager, nothing happens.
     */
    private void onRoomRestrictAddSong(AccompanyInfo accompanyInfo) {
        LimitStatusManager limitStatusManager = mLimitStatusManager.get();
        if (limitStatusManager != null && limitStatusManager.querySongsCollectStatusSync(songInfo.getBeatId()) != 1) {
            if (mIRoomSingSongListener != null) {
                mIRoomSingSongListener.onRoomRestrictAddSong(accompanyInfo);
            }
        }
    }

    /**
     * Stamps the song with the time from TimeFormat.getServerTimeMillisByLocal, then lets the
     * controller store it under the current mode.
     */
    private void onUpdateOperateTime(AccompanyInfo accompanyInfo) {
        accompanyInfo.setOperateTime(TimeFormat.getServerTimeMillisByLocal());
        RecordController controller = getRecordController();
        if (controller != null) {
            controller.updateAccompanyOperateTime(accompanyInfo, mOperateEnum);
        }
    }

    private void openVipPanel(AccompanyInfo accompanyInfo) {
        if (mIRoomSingSongListener != null) {
            mIRoomSingSongListener.onOpenVip(1);
        }
    }

    /**
     * Songs that are not local imports and have feed types go to the sing-type chooser; local
     * imports and songs without feed types go straight to mood recording. Nothing happens without
     * a listener.
     */
    private void openMoodRecord(AccompanyInfo accompanyInfo) {
        if (mIRoomSingSongListener == null) {
            return;
        }
        if (!accompanyInfo.isLocalImport() && !TextUtils.isEmpty(accompanyInfo.getFeedTypes())) {
            mIRoomSingSongListener.onOpenAccompanySingTypeSelectActivity(accompanyInfo);
        } else {
            mIRoomSingSongListener.onMoodRecord(accompanyInfo);
        }
    }

    /**
     * 检查上麦用户队列
     */
    private boolean checkBeforeUserMicQueue() {
        // Returns false, which stops the click, when there is no room or configuration, when
        // mic-queue permission is missing, or while a mic ban is active. The ban toast uses a
        // plural string, with the minutes left as both the count and the argument.
        RoomManager manager = RoomManager.currentNullableInstance();
        Context context = getContext();
        if (manager == null || context == null) {
            return false;
        }
        ConfigurationManager configurationManager = manager.getConfigurationManager();
        if (configurationManager != null) {
            long configBanMicTime = configurationManager.getForbiddenMicTime();
            if (!configurationManager.hasMicQueuePermission()) {
                ToastUtils.showText(R.string.text_format_sys_chat_room_ban_mic_no_permission);
                return false;
            }
            if (CommonUtils.isBan(configBanMicTime)) {
                int min = TimeFormat.getTimeLeftInMinutes(configBanMicTime);
                ToastUtils.showText(context.getResources().getQuantityString(R.plurals.ban_song_remind, min, min));
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The song reaches the download manager, with the app's accompaniment audio type, only when
     * the controller reports isAlreadyToDownload as true; results come back through the callbacks
     * below.
     */
    private void execute(AccompanyInfo info) {
        // 增加伴奏下载限制，已添加和下载中的伴奏不做处理
        RecordController recordController = getRecordController();
        if (recordController != null && recordController.isAlreadyToDownload(info)) {
            MoodRecordDownloadManager downloadManager = mDownloadManager;
            if (downloadManager != null) {
                downloadManager.execute(info, AccompanyUtils.getAccompanyAudioType());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closing the dialog here keeps it from staying on screen after the view has left the
        // window.
        closeDownloadDialog();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The short form asks for details and does not treat the call as a finished lyric download.
     */
    private void requestSongHandle(AccompanyInfo accompanyInfo) {
        requestSongHandle(accompanyInfo, true, false);
    }

    /**
     * Runs when a download ends. It marks the download source, calls the listener for the current
     * mode and decides whether to report a view event. Trace: after onDownLoadAccompanySuccess,
     * which passes false and true, the default mode sets requirePush. After onReceiveDownloaded,
     * which passes true and false, the same mode reports nothing, but a song from the recommend
     * tab triggers onRequestAccompanyInfo.
     */
    private void requestSongHandle(AccompanyInfo accompanyInfo, boolean requestDetail, boolean downloadLoyric) {
        IRoomSingSongListener listener = mIRoomSingSongListener;
        AccompanyOperateEnum operateEnum = mOperateEnum;
        if (listener == null || accompanyInfo == null || operateEnum == null) {
            return;
        }
        boolean requirePush = false;
        RecordController recordController = getRecordController();
        if (recordController != null) {
            recordController.updateAccompanyDownloadSource(accompanyInfo.getBeatId());
        }
        switch (operateEnum) {
            case ACCOMPANY_ROOM_ON_WHEAT:
                // The SD space check applies only when details are requested; after a finished
                // download, the song is forwarded without it.
                if (!requestDetail || SDCardUtils.hasSpace()) {
                    listener.onRoomAccompanyClick(accompanyInfo, null);
                }
                requirePush = true;
                break;
            case ACCOMPANY_HOST_MUSIC:
            case ACCOMPANY_CHAT_ROOM_BGM:
                // downloadLoyric is true only on the path from onDownLoadAccompanySuccess;
                // otherwise only an imported song with a negative beat id that is not yet on the
                // host list gets added.
                if (downloadLoyric) {
                    listener.onAddHostMusic(accompanyInfo);
                    requirePush = true;
                } else {
                    if (accompanyInfo.getBeatId() < 0) {
                        if (recordController != null && !recordController.queryImportAccompanyIsAddToHost(accompanyInfo.getBeatId())) {
                            listener.onAddImportAccompanyToHostMusic(accompanyInfo);
                        }
                    }
                    requirePush = true;
                }
                break;
            case ACCOMPANY_RECORD_MUSIC:
                requirePush = true;
                break;
            case ACCOMPANY_DEFAULT:
                if (!requestDetail) {
                    requirePush = true;
                }
                break;
            default:
                break;
        }
        if (requestDetail && accompanyInfo.isFromRecommendTab()) {
            listener.onRequestAccompanyInfo(accompanyInfo);
        }
        if (requirePush) {
            // Recommended songs add an extra tag to their view report.
            if (accompanyInfo.isDgRecommend()) {
                DGDataManager.ins().reportData(accompanyInfo, "view", "rec_click");
            } else {
                DGDataManager.ins().reportData(accompanyInfo, "view");
            }
        }
    }

    public void setRoomSingSongListener(IRoomSingSongListener roomSingSongListener) {
        mIRoomSingSongListener = roomSingSongListener;
    }

    /**
     * Set by the host and may stay null; each call through it is guarded.
     */
    private IRoomSingSongListener mIRoomSingSongListener;

    @Override
    public void onRequestAccompanyDetailSuccess(int code, String msg, String ext, String extMsg, AccompanyUploadUserEntity accompanyUploadUserEntity) {
        // A successful detail request is the point where the progress dialog first appears.
        showDownloadDialog();
    }

    @Override
    public void onRequestAccompanyDetailFail(int code, int subCode, String errorMessage) {

    }

    @Override
    public void onDownLoadAccompanySuccess(AccompanyInfo accompaniment) {
        // The dialog closes before the beat id check, so a finished download for a different song
        // still closes it.
        closeDownloadDialog();
        AccompanyInfo info = songInfo;
        if (info != null && accompaniment.getBeatId() == info.getBeatId()) {
            // refreshView copies the downloaded item's status into songInfo and restyles the
            // button to match.
            refreshView(accompaniment);
            IRoomSingSongListener listener = mIRoomSingSongListener;
            if (listener != null) {
                listener.onNotify(accompaniment);
            }
            requestSongHandle(accompaniment, false, true);
        }
    }

    @Override
    public void onDownLoadLyricSuccess(AccompanyInfo accompaniment) {
    }

    @Override
    public void onProgressUpdate(int progress) {
        // Progress is dropped when no dialog is open.
        DownLoadDialog dialog = mDownLoadDialog;
        if (dialog != null) {
            dialog.updateDownloadIngView(progress);
        }
    }

    @Override
    public void onDownLoadAccompanyFail() {
        AccompanyInfo info = songInfo;
        if (info != null) {
            // Negative beat ids only get a toast; other songs switch the open dialog to its fail
            // view.
            if (info.getBeatId() < 0) {
                ToastUtils.showText(R.string.record_beat_exists);
            } else {
                DownLoadDialog dialog = mDownLoadDialog;
                if (dialog != null) {
                    dialog.updateDownloadFailView(false);
                }
            }
            // Restyles from songInfo's current status so the button matches the failed state.
            refreshView(info);
        }
    }

    @Override
    public void onReceiveDownloaded(AccompanyInfo info) {
        // An already-downloaded reply has no progress to show, so the dialog closes and the song
        // goes to requestSongHandle with details requested.
        closeDownloadDialog();
        requestSongHandle(info);
    }

    /**
     * 展示下载中弹框
     */
    private void showDownloadDialog() {
        Context context = getContext();
        final AccompanyInfo accompanyInfo = songInfo;
        if (context == null || accompanyInfo == null) {
            return;
        }
        // The listener keeps the song that was current when the dialog was built, so a retry
        // restyles with that song even if setData has changed it since.
        if (mDownLoadDialog == null) {
            mDownLoadDialog = new DownLoadDialog(context, mOperateEnum).setDownLoadCompleteListener(new DownLoadDialog.IDownLoadStateListener() {
                @Override
                public void onReDownLoad() {
                    if (mDownloadManager != null) {
                        // Retry restarts the download in the manager, then restyles from the kept
                        // song.
                        mDownloadManager.retryDownloadAccompany();
                    }
                    refreshView(accompanyInfo);
                }

                @Override
                public void onCloseDialog() {
                    // Closing cancels the download, drops the dialog and reports a close event for
                    // the kept song.
                    if (mDownloadManager != null) {
                        mDownloadManager.cancelDownloadAccompany();
                    }
                    closeDownloadDialog();
                    DGDataManager.ins().reportData(accompanyInfo, "close");
                }
            });
        }
        mDownLoadDialog.show();
    }

    /**
     * 关闭下载中弹框
     */
    private void closeDownloadDialog() {
        DownLoadDialog dialog = mDownLoadDialog;
        // The field is cleared first, so the next showDownloadDialog builds a new dialog; a dialog
        // that is not showing is only dropped.
        mDownLoadDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.closeDialog();
        }
    }

    /**
     * Callbacks into the screen that hosts the button; this view only calls them and uses no
     * return value.
     */
    public interface IRoomSingSongListener {
        void onOpenVip(int source);

        void onNotify(AccompanyInfo accompanyInfo);

        void onAddHostMusic(AccompanyInfo accompanyInfo);

        void onAddImportAccompanyToHostMusic(AccompanyInfo accompanyInfo);

        void onMoodRecord(AccompanyInfo accompanyInfo);

        void onRoomRestrictAddSong(AccompanyInfo accompanyInfo);

        void onOpenAccompanySingTypeSelectActivity(AccompanyInfo accompanyInfo);

        void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity paramEntity);

        void onRequestAccompanyInfo(AccompanyInfo accompanyInfo);

        void uploadAccompany(AccompanyInfo accompanyInfo);
    }

}
