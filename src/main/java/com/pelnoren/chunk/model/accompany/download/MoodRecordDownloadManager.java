/*
 * Starts and tracks accompaniment downloads for one beat at a time, reporting each stage to a
 * MoodRecordDownloadCallBack. execute picks a path by beat id: zero or negative ids are answered
 * locally, while positive ids may trigger a server detail request. When a detail request shows the
 * files are missing, it starts a MoodRecordDownloadTask, which reports back through the ICallback
 * methods. onSuccess then saves the record on a background Task and posts the final result to the
 * UI thread. mAccompanyInfo, mDownloadTask and isCancel hold the state of the current download,
 * and callbacks for any other beat id are ignored.
 */
package com.pelnoren.chunk.model.accompany.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.database.beat.HostMusicDao;
import com.pelnoren.chunk.app.database.beat.RecordSelectedSongDao;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyData;
import com.pelnoren.chunk.model.accompany.AccompanyDownLoadStatisticHelper;
import com.pelnoren.chunk.model.accompany.AccompanyDownloadInfo;
import com.pelnoren.chunk.model.accompany.AccompanyDownloadStatusEnum;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.HostMusicInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.accompany.daguan.DGDataManager;

import java.io.File;

/**
 * 伴奏下载管理器
 */
public class MoodRecordDownloadManager implements MoodRecordDownloadTask.ICallback {

    protected final Context mContext;
    /**
     * Chooses the download directory, the DAO used when saving, and whether the record-music (song
     * picker) rules apply; changeOperateEnum swaps it for later calls.
     */
    private AccompanyOperateEnum mOperateEnum;

    /**
     * Set only while a task is running; onSuccess, onFailure and cancelDownloadAccompany clear it.
     */
    protected MoodRecordDownloadTask mDownloadTask;
    protected MoodRecordDownloadCallBack mCallBack;

    protected AccompanyInfo mAccompanyInfo; // 当前伴奏信息,包含着歌词、伴奏、原唱、录制的beatId和路径

    /**
     * Volatile so that a cancel from one thread is seen when downloadAccompany checks it,
     * including from the request callback.
     */
    protected volatile boolean isCancel;

    protected final AccompanyDownloadData accompanyDownloadData;

    /**
     * Optional gate; when null, conditionCheckAfterAccompanyDetail lets every step through.
     */
    private MoodRecordDownloadConditionChecker mConditionChecker;

    private boolean showToastHint; // 是否显示Toast提示

    public MoodRecordDownloadManager(Context context) {
        this(context, AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC);
    }

    /**
     * Toast hints start enabled; they still apply only to operations that are not record-music
     * (see requestAccompanyInfo).
     */
    public MoodRecordDownloadManager(Context context, AccompanyOperateEnum operateEnum) {
        this.mContext = context;
        mOperateEnum = operateEnum;
        accompanyDownloadData = new AccompanyDownloadData();

        showToastHint = true;
    }

    public void setShowToastHint(boolean showHint) {
        this.showToastHint = showHint;
    }

    public void setCallBack(MoodRecordDownloadCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void setConditionChecker(MoodRecordDownloadConditionChecker conditionChecker) {
        this.mConditionChecker = conditionChecker;
    }


    /**
     * Takes effect on the next execute or download; a task already started keeps the enum it was
     * given.
     */
    public void changeOperateEnum(AccompanyOperateEnum operateEnum) {
        this.mOperateEnum = operateEnum;
    }

    public void execute(int beatId, int downloadSource, AccompanyUtils.AccompanyAudioType audioType, String source) {
        execute(beatId, downloadSource, audioType, true, source);
    }

    /**
     * Builds a fresh AccompanyInfo with status 0; a null or empty source is stored as "other", so
     * later statistics always have a source value.
     */
    public void execute(int beatId, int downloadSource, AccompanyUtils.AccompanyAudioType audioType, boolean shouldShowLoading, String source) {
        AccompanyInfo accompanyInfo = new AccompanyInfo();
        accompanyInfo.setBeatId(beatId);
        accompanyInfo.setStatus(0);
        if(TextUtils.isEmpty(source))
            source = "other";
        accompanyInfo.setSource(source);
        accompanyInfo.setDownloadSource(downloadSource);

        execute(accompanyInfo, audioType, shouldShowLoading);
    }

    public void execute(AccompanyInfo accompanyInfo, AccompanyUtils.AccompanyAudioType audioType) {
        execute(accompanyInfo, audioType, true);
    }

    // 1.beatId = 0，直接回调
    // 2.beatId > 0，本地已存在主持人音乐时直接回调，否则请求伴奏信息
    // 3.beatId < 0，不请求伴奏信息，只检测本地文件
    public void execute(AccompanyInfo accompanyInfo, AccompanyUtils.AccompanyAudioType audioType, boolean shouldShowLoading) {
        isCancel = false; // 每次下载都设置为false

        /**
         * 检测伴奏信息是否存在于本地
         * 1.不存在，则新建一个
         * 2.存在，则更新一下
         */
        AccompanyInfo accompanyInfoFromLocal = RecordController.getInstance().getBeatInfo(accompanyInfo.getBeatId(), true, mOperateEnum);
        // A locally known beat is cloned and used as the working copy, taking only the caller's
        // source and batch number; otherwise the caller's own object becomes mAccompanyInfo,
        // tagged with the current user id.
        if (accompanyInfoFromLocal != null) {
            mAccompanyInfo = accompanyInfoFromLocal.clone();
            mAccompanyInfo.setSource(accompanyInfo.getSource());
            mAccompanyInfo.setBatchNo(accompanyInfo.getBatchNo());
        } else {
            mAccompanyInfo = accompanyInfo;
            mAccompanyInfo.setUserId(BaseUserConfig.ins().getUserId());
        }
        // A null audio type falls back to the app-wide default from AccompanyUtils.
        mAccompanyInfo.setDownloadingAudioType(audioType == null ? AccompanyUtils.getAccompanyAudioType() : audioType);
        boolean isRecordMusic = mOperateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC; // 检测是否是点歌台操作
        int beatId = mAccompanyInfo.getBeatId();
        // The callback is read once into a local, so a setCallBack during this call cannot switch
        // listeners halfway.
        MoodRecordDownloadCallBack callBack = this.mCallBack;
        // Beat id 0 never touches files or the network; it reports downloaded as soon as the
        // condition checker allows it.
        if (beatId == 0) {
            if (conditionCheckAfterAccompanyDetail(mAccompanyInfo)) {
                if(callBack != null)
                    callBack.onReceiveDownloaded(mAccompanyInfo);
            }
        } else if (beatId < 0) {
            // With no callback, a negative id does nothing at all. Example: beatId -5 with both
            // files present gives onReceiveDownloaded; with a file missing it gives
            // onDownLoadAccompanyFail.
            if (callBack != null) {
                if (conditionCheckAfterAccompanyDetail(mAccompanyInfo)) {
                    // 伴奏信息不需要从服务端获取，只需要做文件数据检测即可
                    if (AccompanyConfig.checkBeatFilesExist(mAccompanyInfo, isRecordMusic)) {
                        callBack.onReceiveDownloaded(mAccompanyInfo);
                    } else {
                        callBack.onDownLoadAccompanyFail();
                    }
                }
            }
        } else {
            // 主持人音乐或聊天室背景音乐已存在于本地时，不需要从服务端获取伴奏信息
            if((mOperateEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC
                        || mOperateEnum == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM)
                        && isHostNotNeedRequestAccompany(mAccompanyInfo)) { // 判断本地是否已经存在
                // For host or chat-room music whose audio file is already on disk, no request is
                // sent. When the checker rejects the beat, or no callback is set, the method
                // returns without notifying anyone.
                if (conditionCheckAfterAccompanyDetail(mAccompanyInfo) && callBack != null)
                    callBack.onReceiveDownloaded(mAccompanyInfo);
                return;
            }

            // Non-record operations clear the download source. Record-music operations restore the
            // caller's value, because the local clone may hold an older one.
            if(!isRecordMusic)
                mAccompanyInfo.resetDownloadSource();
            else
                mAccompanyInfo.setDownloadSource(accompanyInfo.getDownloadSource());

            // The request runs asynchronously, so execute returns before any callback fires.
            requestAccompanyInfo(mContext, mAccompanyInfo, shouldShowLoading); // 伴奏信息请求
        }
    }

    /**
     * 请求伴奏详情
     */
    private void requestAccompanyInfo(Context context, AccompanyInfo accompanyInfo, boolean shouldShowLoading) {
        // When the context is not an Activity, or the Activity is finishing, nothing is requested
        // and no callback is made.
        if (context instanceof Activity && !((Activity) context).isFinishing()) { // Activity作为上下文才能显示对话框
            Activity activity = (Activity) context;
            boolean isRecordMusic = mOperateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC;
            // The loading dialog uses priority -1 and cannot be cancelled, so it stays up until
            // the response handler hides dialogs below that priority.
            if(!isRecordMusic && shouldShowLoading) { // 点歌台不需要提示框
                DialogHint.makeLoadingDialog(activity).priority(-1)
                        .redefineCancelable(false).redefineCancelableOutsideTouch(false).show();
            }

            // Toasts need both a non-record operation and the showToastHint flag.
            boolean showToast = !isRecordMusic && showToastHint;
            // The response handler fills in the same accompanyInfo object passed as the last
            // argument, so the checks below read the server's values from it.
            new AccompanyData(showToast).requestData(context, (code, desc, data) -> {
                if(!isRecordMusic)
                    DialogHint.hideBelowPriority(-1);

                MoodRecordDownloadCallBack callBack = this.mCallBack;
                RecordController recordController = RecordController.getInstance();
                int beatId = accompanyInfo.getBeatId();

                // With no callback set, the response is dropped entirely; no stale files are
                // deleted and no download starts.
                if(callBack != null) {
                    if(code == 0) {
                        // A success code still counts as failure when the server audio check
                        // fails, and that case is reported with the fixed code 350001 on the else
                        // branch below.
                        if(accompanyInfo.checkServerAudioFile()) {
                            // 伴奏信息发生变化时，删除相关的本地文件，从而重新进行下载
                            if(data != null) {
                                // Each changed URL removes its cached local file, so
                                // checkBeatFilesExist below sees that file as missing and a new
                                // download fetches it.
                                boolean hasInfoChanged = false;
                                if(data.isLyricUrlChanged()) {
                                    SDCardUtils.delete(accompanyInfo.getLocKsc());
                                    hasInfoChanged = true;
                                }

                                if(data.isOriginalUrlChanged()) {
                                    SDCardUtils.delete(accompanyInfo.getLocOriginalAudio());
                                    hasInfoChanged = true;
                                }

                                if(data.isMidiChanged()) {
                                    SDCardUtils.delete(accompanyInfo.getLocMidi());
                                    hasInfoChanged = true;
                                }

                                if(data.isBeatUrlChanged()) {
                                    // A changed beat URL removes all three audio quality variants,
                                    // because any of them may be cached from an earlier download.
                                    SDCardUtils.delete(accompanyInfo.getLocAudio(AccompanyUtils.AccompanyAudioType.Old));
                                    SDCardUtils.delete(accompanyInfo.getLocAudio(AccompanyUtils.AccompanyAudioType.Normal));
                                    SDCardUtils.delete(accompanyInfo.getLocAudio(AccompanyUtils.AccompanyAudioType.High));
                                    hasInfoChanged = true;
                                }
                                // Cache sizes are reset only when something was actually deleted.
                                if(hasInfoChanged) // 有文件被删除时重置缓存大小
                                    accompanyInfo.restoreAllCacheSize();
                            }

                            // This check runs after the deletions, so changed files always land in
                            // the download branch.
                            if (AccompanyConfig.checkBeatFilesExist(accompanyInfo, isRecordMusic)) { // 检测伴奏文件是否存在于本地
                                if(isRecordMusic) { // 当操作对象是点歌台时
                                    // 更新权利类型和下载来源
                                    recordController.updateAccompanyFeedType(beatId, accompanyInfo.getFeedTypes(), accompanyInfo.getMidi());
                                    recordController.updateAccompanyDownloadSource(beatId, accompanyInfo.getDownloadSource());
                                }

                                // 保证内存中的伴奏信息与请求结果统一
                                recordController.updateAccompanyMemoryData(beatId, accompanyInfo);

                                if(conditionCheckAfterAccompanyDetail(accompanyInfo)) {
                                    callBack.onReceiveDownloaded(accompanyInfo);
                                }
                            } else {
                                // If the checker rejects the beat, any running download is
                                // cancelled and isCancel is set, so later downloadAccompany calls
                                // return early until execute or retryDownloadAccompany resets it.
                                if(conditionCheckAfterAccompanyDetail(accompanyInfo)) {
                                    callBack.onRequestAccompanyDetailSuccess(beatId, accompanyInfo.getName(), accompanyInfo.getSingerAvatar(),
                                            accompanyInfo.convertSingerName(), accompanyInfo.getUploadUserEntity()); // 回调可以显示下载进度
                                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                                    if(appStatusConfig != null)
                                        accompanyDownloadData.uploadAccompanyStartDownload(context, beatId, "download", mOperateEnum.getSource(),
                                                mOperateEnum.isRoom() ? appStatusConfig.getCurrentRoomAccompanySource() : appStatusConfig.getCurrentMoodAccompanySource());
                                    downloadAccompany(accompanyInfo); // 本地文件不存在，触发下载操作
                                } else
                                    cancelDownloadAccompany();
                            }
                        } else {
                            callBack.onRequestAccompanyDetailFail(beatId, 350001, desc);
                        }
                    } else {
                        // Besides the failure callback, this code marks the user's VIP as expired.
                        if(code == 130021) { // vip服务到期
                            BaseUserConfig.ins().setVipExpires();
                        }
                        callBack.onRequestAccompanyDetailFail(beatId, code, desc);
                    }
                }
            }, mOperateEnum.getSource(), accompanyInfo);
        }
    }

    /**
     * 下载任务开始执行
     */
    protected void downloadAccompany(AccompanyInfo accompanyInfo) {
        // Stops a download that was cancelled while the detail request was still in flight.
        if (isCancel) // 已取消
            return;

        // The checks stop at the first problem, so onFailure fires at most once, with type 4 or
        // 5.
        if (!beforeDownloadCheck(accompanyInfo)) // SD卡与网络状态检测
            return;

        // Makes sure the directory exists before the task writes to it.
        String parentPath = checkDownLoadParentPath();
        mDownloadTask = new MoodRecordDownloadTask(parentPath);
        mDownloadTask.setCallback(this);
        mDownloadTask.downloadResOfWork(mOperateEnum, accompanyInfo);
    }

    /**
     * 下载之前，检测环境是否正常
     */
    protected boolean beforeDownloadCheck(AccompanyInfo accompanyInfo) {
        boolean result = true;
        // 检测SD卡是否可用
        if (!SDCardUtils.isAvailable()) {
            onFailure(accompanyInfo.getBeatId(), AccompanyDownloadStatusEnum.ACCOMPANY_DEFAULT, 4, "SD卡错误");
            return false;
        }

        if (NetworkUtils.getNetWorkState() == 0) {
            onFailure(accompanyInfo.getBeatId(), AccompanyDownloadStatusEnum.ACCOMPANY_DEFAULT, 5, "网络错误");
            result = false;
        }
        return result;
    }

    private String getDownLoadParentPath() {
        // Host and chat-room music share the host directory; every other operation uses the
        // general accompaniment directory.
        boolean isBGMParentPath = mOperateEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC
                || mOperateEnum == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM; // 主持人音乐与聊天室背景音乐使用主持人目录
        return isBGMParentPath ? SDCardConfig.ACCOMPANY_HOST : SDCardConfig.ACCOMPANY;
    }

    /**
     * 根据操作方式的不同，控制磁盘目录数据
     */
    protected String checkDownLoadParentPath() {
        String path = getDownLoadParentPath();
        // An empty path skips all directory work and is passed to the task as it is.
        if(!TextUtils.isEmpty(path)) {
            File parentDir = new File(path);
            if (parentDir.exists()) {
                // A plain file sitting on the directory path is removed first, because mkdirs
                // cannot create a directory over it.
                if (!parentDir.isDirectory()) { // parentDir 不是一个目录的话直接删除，然后重新创建
                    parentDir.delete();
                    parentDir.mkdirs();
                }
            } else {
                parentDir.mkdirs();
            }

            // Runs whether or not the directory was just created, so existing directories also get
            // the no-media marker.
            SDCardUtils.createNoMedia(parentDir);
        }
        return path;
    }

    @Override
    public void onDownloading(int beatId, int progress) {
        // Progress from a task for any other beat id is dropped, for example from a cancelled
        // earlier download.
        if (mAccompanyInfo != null && mAccompanyInfo.getBeatId() == beatId) {
            MoodRecordDownloadCallBack callBack = this.mCallBack;
            if(callBack != null) {
                callBack.onProgressUpdate(progress);
            }
        }
    }

    @Override
    public void onLyricSuccess(int beatId) {
        if(mAccompanyInfo != null && mAccompanyInfo.getBeatId() == beatId) {
            MoodRecordDownloadCallBack callBack = this.mCallBack;
            if(callBack != null) {
                callBack.onDownLoadLyricSuccess(mAccompanyInfo);
            }
        }
    }

    @Override
    public void onSuccess(AccompanyInfo accompanyInfo) {
        // 下载成功后需要同步保存到数据库中
        if (accompanyInfo != null && mAccompanyInfo != null && accompanyInfo.getBeatId() == mAccompanyInfo.getBeatId()) { // 有效性检测
            accompanyInfo.setStatus(4);
            // The download callback does not fire here; syncAccompanyData fires
            // onDownLoadAccompanySuccess or onDownLoadAccompanyFail later on the UI thread, after
            // the database write.
            syncAccompanyData(accompanyInfo, mOperateEnum, mCallBack); // 线程跳转
            DGDataManager.ins().reportData(accompanyInfo, "view"); // 大观上报
            // Cleared after syncAccompanyData is scheduled, so a later cancel has no task to
            // cancel for this completed download.
            mDownloadTask = null;

            RecordController.getInstance().appendHistoryAccompany(accompanyInfo); // 插入到历史播放

            accompanyDownloadData.uploadAccompanyDownloadData(mContext, accompanyInfo.getBeatId(), accompanyInfo.getDownloadDuringTime());
        }
    }

    /**
     * 在后台线程将伴奏信息保存到数据库并更新内存数据，再回到UI线程回调结果
     */
    private void syncAccompanyData(AccompanyInfo accompanyInfo, AccompanyOperateEnum operateEnum, MoodRecordDownloadCallBack callBack) {
        // Values reach the background lambda through the Task varargs, in the order info, operate
        // enum, callback; any other count ends the task without saving or calling back.
        Task task = new Task(-100, (task1, taskId, objs) -> {
            if(objs == null || objs.length != 3)
                return;

            AccompanyInfo accompanyInfo1 = (AccompanyInfo) objs[0];
            AccompanyOperateEnum callOperate = (AccompanyOperateEnum) objs[1];
            MoodRecordDownloadCallBack callBack1 = (MoodRecordDownloadCallBack) objs[2];

            boolean result = false;
            // Host and chat-room music are stored through HostMusicDao, and all other operations
            // through RecordSelectedSongDao.
            if (callOperate == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC // 主持人音乐或聊天室背景音乐
                    || callOperate == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM) {
                HostMusicDao dao = new HostMusicDao();
                HostMusicInfo hostInfo = dao.queryByBeatId(accompanyInfo1.getBeatId());
                HostMusicInfo newHostInfo = new HostMusicInfo(accompanyInfo1);

                // An existing row keeps its id, so update replaces the stored record instead of
                // adding a duplicate.
                if (hostInfo != null) {
                    newHostInfo.setId(hostInfo.getId());
                    dao.update(HostMusicInfo.class, newHostInfo);

                    RecordController.getInstance().addAccompanyMemoryData(newHostInfo, accompanyInfo1, callOperate);

                    result = true;
                } else {
                    // An insert result of -1 is treated as failure. On success the row is read
                    // back so the memory data holds the stored record.
                    long resultId = dao.insert(HostMusicInfo.class, newHostInfo);
                    if (resultId != -1) {
                        hostInfo = dao.queryByBeatId(accompanyInfo1.getBeatId());
                        if (hostInfo != null) {
                            // The re-read row gets the downloading audio type and toast flag from
                            // the downloaded info before it is placed in memory.
                            hostInfo.setDownloadingAudioType(accompanyInfo1.getDownloadingAudioType());
                            hostInfo.setShowToast(accompanyInfo1.getShowToast());
                            RecordController.getInstance().addAccompanyMemoryData(hostInfo, accompanyInfo1, callOperate);

                            result = true;
                        }
                    }
                }
            } else {
                RecordSelectedSongDao dao = new RecordSelectedSongDao();
                AccompanyDownloadInfo downLoadInfo = dao.queryByBeatId(accompanyInfo1.getBeatId());
                AccompanyDownloadInfo accompanyDownLoadInfo = new AccompanyDownloadInfo(accompanyInfo1);

                if (downLoadInfo != null) {
                    accompanyDownLoadInfo.setId(downLoadInfo.getId());
                    dao.update(AccompanyDownloadInfo.class, accompanyDownLoadInfo);

                    // Memory is updated only after the database write has run, keeping the two in
                    // step.
                    RecordController.getInstance().addAccompanyMemoryData(accompanyDownLoadInfo, accompanyInfo1, callOperate);

                    result = true;
                } else {
                    long resultId = dao.insert(AccompanyDownloadInfo.class, accompanyDownLoadInfo);
                    if (resultId != -1) {
                        accompanyDownLoadInfo = dao.queryByBeatId(accompanyInfo1.getBeatId());
                        if (accompanyDownLoadInfo != null) {
                            RecordController.getInstance().addAccompanyMemoryData(accompanyDownLoadInfo, accompanyInfo1, callOperate);

                            result = true;
                        }
                    }
                }
            }

            final boolean result1 = result;
            // The result goes back on a second Task posted to the UI thread, carrying success
            // flag, info and callback in that order. A failed save reaches the callback as
            // onDownLoadAccompanyFail.
            new Task(-101, (innerTask, innerTaskId, objs1) -> {
                if (objs1 == null || objs1.length != 3)
                    return;
                boolean isSuccess = (Boolean) objs1[0];
                AccompanyInfo info = (AccompanyInfo) objs1[1];
                MoodRecordDownloadCallBack resultCallBack = (MoodRecordDownloadCallBack) objs1[2];
                if (resultCallBack != null) {
                    if (isSuccess)
                        resultCallBack.onDownLoadAccompanySuccess(info);
                    else
                        resultCallBack.onDownLoadAccompanyFail();
                }
            }, result1, accompanyInfo1, callBack1).postToUI();
        }, accompanyInfo, operateEnum, callBack);
        task.postToBackground();
    }

    /**
     * Resets the cancel flag and restarts the download from mAccompanyInfo without a new detail
     * request; it does nothing if execute has never run.
     */
    public void retryDownloadAccompany() {
        isCancel = false;
        if (mAccompanyInfo != null)
            downloadAccompany(mAccompanyInfo);
    }

    @Override
    public void onFailure(int beatId, final AccompanyDownloadStatusEnum status, final int type, final String message) {
        // Failures for any other beat are ignored. For the current beat its status goes back to 0
        // and the task reference is cleared.
        if (mAccompanyInfo != null && mAccompanyInfo.getBeatId() == beatId) {
            mAccompanyInfo.setStatus(0);

            MoodRecordDownloadCallBack callBack = this.mCallBack;
            // Type 1 failures neither notify the callback nor reach the statistics below.
            if(type != 1) {
                if (callBack != null)
                    callBack.onDownLoadAccompanyFail();
            }

            mDownloadTask = null;

            // 上报下载失败统计
            if(type != 1
                    && status != AccompanyDownloadStatusEnum.ACCOMPANY_REQUEST_FAIL
                    && status != AccompanyDownloadStatusEnum.ACCOMPANY_DEFAULT
            ) {
                if(AccompanyDownLoadStatisticHelper.ins().isStatisticAccompanyDownLoad()) // 验证统计条件
                    accompanyDownloadData.uploadAccompanyTrackData(mContext, mAccompanyInfo.getBeatId(), status.getType(), message);
            }
        }
    }

    /**
     * cancel the current downloading.
     */
    public void cancelDownloadAccompany() {
        // The flag is set before the task is cancelled, so a response arriving afterwards cannot
        // start a new download. The field is cleared first, so the task is cancelled only once.
        isCancel = true;
        MoodRecordDownloadTask downloadTask = this.mDownloadTask;
        this.mDownloadTask = null;
        if (downloadTask != null)
            downloadTask.cancel(mAccompanyInfo);
    }

    private boolean isHostNotNeedRequestAccompany(AccompanyInfo accompanyInfo) {
        // The host music is treated as present only when a path is found and the file exists at
        // that path.
        String path = RecordController.getInstance().findCompereBGMLocalAudioPath(accompanyInfo);
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 附加的录制条件检测
     */
    private boolean conditionCheckAfterAccompanyDetail(AccompanyInfo info) {
        if(mConditionChecker == null)
            return true;
        else {
            // Only the lyric URL is passed to the checker, and its answer decides whether the
            // success and detail callbacks fire.
            return mConditionChecker.onRequestAccompanyDetailSuccess(info.getKscUrl());
        }
    }
}
