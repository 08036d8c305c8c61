/*
 * Downloads an accompaniment imported by link. execute records the audio type and asks the server
 * for the beat's details. If the reply carries a server audio file, the name, singer and
 * import-source fields are restored from a clone taken before the request, and a
 * LinkImportDownloadTask is started in the link-import folder. The task reports back through
 * onSuccess, which marks the record as status 4, uploads the download time and posts a background
 * save to the local song table. The save then posts a UI-thread step that tells the callback
 * whether it succeeded. mCallBack, mAccompanyInfo and mDownloadTask are the state these steps
 * share.
 */
package com.pelnoren.chunk.model.accompany.link;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.database.beat.RecordSelectedSongDao;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.accompany.AccompanyData;
import com.pelnoren.chunk.model.accompany.AccompanyDownloadInfo;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadCallBack;
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadManager;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImportAccompanyDownloadManager extends MoodRecordDownloadManager {

    /**
     * Handed to each LinkImportDownloadTask so the caller receives the planned LinkFileEntity list
     * before any file is fetched.
     */
    private final LinkImportDownloadTask.IOnDownloadResultPrepareListener mOnDownloadResultPrepareListener;

    public ImportAccompanyDownloadManager(Context context, LinkImportDownloadTask.IOnDownloadResultPrepareListener onDownloadResultPrepareListener) {
        super(context);
        mOnDownloadResultPrepareListener = onDownloadResultPrepareListener;
    }

    @Override
    public void execute(AccompanyInfo accompanyInfo, AccompanyUtils.AccompanyAudioType audioType) {
        // A null audio type falls back to the AccompanyUtils default, so the downloading type is
        // always set before the request is sent.
        if(null==audioType){
            audioType = AccompanyUtils.getAccompanyAudioType();
        }
        accompanyInfo.setDownloadingAudioType(audioType);

        // Kept so that onSuccess can drop results whose beat id differs from the current
        // accompaniment.
        mAccompanyInfo = accompanyInfo;
        mAccompanyInfo.setDownloadingAudioType(accompanyInfo.getDownloadingAudioType());
        requestAccompanyInfo(mContext,mAccompanyInfo);
    }

    private void requestAccompanyInfo(Context context, AccompanyInfo tempAccompany) {
        // The clone holds the name, singers and import source as they were before the request; on
        // success they are copied back onto tempAccompany, so those values are kept.
        final AccompanyInfo tempAccompanyInfo = tempAccompany.clone();

        AccompanyData data = new AccompanyData();
        data.requestData(context, (result, msg, accompanyData) -> {
            // Reads the callback once into a local, so the null check and the calls below use the
            // same reference.
            MoodRecordDownloadCallBack callBack = mCallBack;
            if(null != callBack){
                // A result of 0 means the request succeeded; any other code is passed unchanged to
                // onRequestAccompanyDetailFail together with the message.
                if(result == 0){

                    boolean checkServerAudioFile = tempAccompany.checkServerAudioFile();
                    // Even after a successful request, a beat without a usable server audio file
                    // is reported as a failure with the fixed code 350001, and nothing is
                    // downloaded.
                    if(checkServerAudioFile){
                        tempAccompany.setName(tempAccompanyInfo.getName());
                        tempAccompany.setSingerName(tempAccompanyInfo.getSingerName());
                        tempAccompany.setSingerId(tempAccompanyInfo.getSingerId());
                        tempAccompany.setSingerNameOne(tempAccompanyInfo.getSingerNameOne());
                        tempAccompany.setSingerIdOne(tempAccompanyInfo.getSingerIdOne());

                        tempAccompany.setBeatImportSource(tempAccompanyInfo.getBeatImportSource());

                        // Detail success is reported before the download starts, so the caller can
                        // show the beat before files arrive.
                        callBack.onRequestAccompanyDetailSuccess(tempAccompany.getBeatId(), tempAccompany.convertAccompanyName(),
                                tempAccompany.getSingerAvatar(), tempAccompany.convertSingerName(), tempAccompany.getUploadUserEntity());

                        downloadAccompany(tempAccompany);
                    }else{
                        callBack.onRequestAccompanyDetailFail(tempAccompany.getBeatId(),
                                350001, msg);
                    }
                }else{
                    callBack.onRequestAccompanyDetailFail(tempAccompany.getBeatId(), result, msg);
                }
            }
        }, AccompanyOperateEnum.ACCOMPANY_LINK_IMPORT.getSource(), tempAccompany);
    }

    @Override
    public void onSuccess(AccompanyInfo dataInfo) {
        // Ignores a null result, a result that arrives when no accompaniment is current, and a
        // result for a different beat id.
        if(null == dataInfo || null==mAccompanyInfo || dataInfo.getBeatId() != mAccompanyInfo.getBeatId()){
            return;
        }
        dataInfo.setStatus(4);

        // Drops the finished task so the manager no longer holds it.
        mDownloadTask = null;

        accompanyDownloadData.uploadAccompanyDownloadData(mContext, dataInfo.getBeatId(), dataInfo.getDownloadDuringTime(), "import");

        syncAccompanyData(dataInfo);
    }

    private void syncAccompanyData(AccompanyInfo downloadInfo){
        // The database write runs on a background thread; the handler holds the callback only
        // weakly, so a pending save does not keep it alive.
        new Task(AccompanyLinkTaskHandler.MSG_SAVE_DB, new AccompanyLinkTaskHandler(mCallBack), downloadInfo).postToBackground();
    }

    @Override
    protected void downloadAccompany(AccompanyInfo accompanyInfo) {
        // A cancelled manager starts no download, and beforeDownloadCheck can also stop it.
        if(isCancel) {
            return;
        }

        if(!beforeDownloadCheck(accompanyInfo)){
            return;
        }

        // The folder is prepared and a fresh task is built for every download. The prepare
        // listener has to be set before downloadResOfWork, because the task hands over the file
        // list while building it.
        String downLoadParentPath = checkDownLoadParentPath();
        mDownloadTask = new LinkImportDownloadTask(downLoadParentPath);
        ((LinkImportDownloadTask)mDownloadTask).setPrepareListener(mOnDownloadResultPrepareListener);

        mDownloadTask.setCallback(this);
        mDownloadTask.downloadResOfWork(AccompanyOperateEnum.ACCOMPANY_LINK_IMPORT, accompanyInfo);
    }

    @Override
    protected String checkDownLoadParentPath() {
        // If a plain file occupies the configured path, it is deleted so the directory can be
        // created, and a no-media marker is added. An empty path is returned as it is without
        // touching the disk. The path is returned whether or not mkdirs worked.
        String localLinkMoodRecordTempPath = SDCardConfig.ACCOMPANY_LINK_IMPORT;
        if(!TextUtils.isEmpty(localLinkMoodRecordTempPath)){
            File file = new File(localLinkMoodRecordTempPath);
            if(file.exists() && !file.isDirectory()){
                file.delete();
            }

            if(!file.exists()){
                file.mkdirs();
            }
            SDCardUtils.createNoMedia(file);
        }

        return localLinkMoodRecordTempPath;
    }

    /**
     * Runs two steps in turn: MSG_SAVE_DB on the background thread it was posted to, then
     * MSG_SUCCESS, which it posts to the UI thread itself. If the callback has been collected by
     * then, nothing is reported.
     */
    private static class AccompanyLinkTaskHandler implements ITaskHandler {
        static final int MSG_SAVE_DB = 200;
        static final int MSG_SUCCESS = 201;

        private final WeakReference<MoodRecordDownloadCallBack> mCallback;
        AccompanyLinkTaskHandler(MoodRecordDownloadCallBack callBack){
            mCallback = new WeakReference<MoodRecordDownloadCallBack>(callBack);
        }

        @Override
        public void handler(Task task, int msgWhat, Object[] objs) {
            // Expects exactly one argument, the downloaded AccompanyInfo; any other shape is
            // dropped silently.
            if(MSG_SAVE_DB == msgWhat){
                if(null == objs || objs.length != 1){
                    return;
                }

                AccompanyInfo downloadInfo = (AccompanyInfo)objs[0];
                // Saves the server beat id before it is overwritten, so the row keeps it as the
                // party-relation import id.
                int partyRelationImportBeatId = downloadInfo.getBeatId();
                RecordSelectedSongDao recordSelectedSongDao = new RecordSelectedSongDao();
                // Marks the record as a local import owned by the current user, with creation and
                // operate times taken from the server-adjusted clock.
                downloadInfo.setLocalImport(true);
                long currentServerTimeTemp = TimeFormat.getServerTimeMillisByLocal();
                downloadInfo.setCreateTime(currentServerTimeTemp);
                downloadInfo.setUserId(BaseUserConfig.ins().getUserId());

                // temporary placeholder beat id, replaced by the negated row id after insert
                downloadInfo.setBeatId(10);
                downloadInfo.setPartyRelationImportBeatId(partyRelationImportBeatId);
                downloadInfo.setStatus(4);
                downloadInfo.setBeatType(downloadInfo.getBeatType());
                downloadInfo.setOperateTime(currentServerTimeTemp);
                AccompanyDownloadInfo accompanyDownloadInfo = new AccompanyDownloadInfo(downloadInfo);
                // A return of -1 means the insert failed; result then stays false and no lookup is
                // made.
                int insert = recordSelectedSongDao.insert(AccompanyDownloadInfo.class, accompanyDownloadInfo);

                AccompanyDownloadInfo savedInfo = null;
                boolean result = false;
                if(insert != -1){
                    AccompanyDownloadInfo accompanyDownloadInfoAfter = recordSelectedSongDao.queryByLocalBeatId(10);
                    if(null != accompanyDownloadInfoAfter){
                        // The row is looked up by the placeholder id, and its beat id becomes the
                        // negated row id; for example, row id 37 gives beat id -37.
                        accompanyDownloadInfoAfter.setBeatId(- accompanyDownloadInfoAfter.getId());

                        recordSelectedSongDao.updateAccompanyDownloadInfo(accompanyDownloadInfoAfter);

                        savedInfo = accompanyDownloadInfoAfter;
                        result = true;
                    }
                }

                // savedInfo stays null when the insert or lookup fails; the UI step then sends the
                // failure callback.
                new Task(MSG_SUCCESS, this, savedInfo, result).postToUI();
            }else if(MSG_SUCCESS == msgWhat){
                // Expects two arguments, the saved record and the success flag, as posted by the
                // MSG_SAVE_DB step.
                if(null == objs || objs.length != 2){
                    return;
                }

                AccompanyInfo accompanyInfo = (AccompanyInfo)objs[0];
                // The result flag decides between success and failure; it is only true when a
                // saved record exists.
                boolean result = (Boolean)objs[1];
                if(null != mCallback){
                    MoodRecordDownloadCallBack callBack = mCallback.get();
                    // The weak reference may already be cleared; in that case neither success nor
                    // failure is delivered.
                    if(null != callBack){
                        if(result){
                            callBack.onDownLoadAccompanySuccess(accompanyInfo);
                        }else{
                            callBack.onDownLoadAccompanyFail();
                        }
                    }
                }
            }
        }
    }
}
