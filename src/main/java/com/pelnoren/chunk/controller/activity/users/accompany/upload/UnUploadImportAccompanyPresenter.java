/*
 * Presents the list of imported accompaniments that have not been uploaded yet. It reloads that
 * list from the model on every resume and turns user actions into sorting, uploading, lyric
 * editing, deleting and copying into host music. An upload first passes checks in uploadAccompany,
 * then either asks for confirmation at once or stores the item in mUploadInfo and opens a
 * disclaimer page, after which reUploadAccompany confirms and uploads that stored item. Adding to
 * host music copies the audio on a background task, writes a database row, then raises event 35 on
 * the UI thread, which this presenter listens for to refresh the row.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.upload;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.database.beat.HostMusicDao;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.users.accompany.EditLocalAccompanyLyricActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.edit.AccompanyEditActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.UploadAccompanyWebActivity;
import com.pelnoren.chunk.controller.dialog.accompany.AccompanyUploadConfirmDialog;
import com.pelnoren.chunk.controller.dialog.accompany.AccompanyUploadDialog;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.HostMusicInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.accompany.upload.AccompanyUploadManager;
import com.pelnoren.party.R;

import java.io.File;
import java.util.List;

/**
 * Acts as the model's import callback and as an event observer, so the model and EventProxy both
 * call back into it while the view is alive.
 */
public class UnUploadImportAccompanyPresenter extends UnUploadImportAccompanyContract.IPresenter implements UnUploadImportAccompanyContract.IModel.IModelCallback, EventObserver {
    /**
     * Only one progress dialog exists at a time; it is null whenever no upload dialog is showing.
     */
    private AccompanyUploadDialog mAccompanyUploadDialog;
    /**
     * Holds the item waiting on the disclaimer page until reUploadAccompany uploads it.
     */
    private AccompanyInfo mUploadInfo;
    private AccompanyUploadManager mAccompanyUploadManager;
    /**
     * Starts as "operate_time", is handed to the adapter when the view is created, and is changed
     * only through sortLocalAccompany.
     */
    private String mLocalSortType = "operate_time";

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Registers for event 35, which onAddImportAccompanyToHostMusic raises; onIViewDestroyed
        // removes the listener so no callbacks reach a presenter whose view is gone.
        EventProxy.addEventListener(this, 35);
        mView.initAccompanyAdapter(getOperateEnum(), mLocalSortType);
        // Without this callback, the list fetched by requestImportData on resume would never reach
        // requestImportDataSuccess.
        mModel.setImportCallback(this);
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        // Records "import" as the current source: the room setting when the operate mode is a room
        // mode, otherwise the mood setting, including when the mode is null.
        if (appStatusConfig != null) {
            AccompanyOperateEnum operateEnum = getOperateEnum();
            if (operateEnum != null && operateEnum.isRoom()) {
                appStatusConfig.setCurrentRoomAccompanySource("import");
            } else {
                appStatusConfig.setCurrentMoodAccompanySource("import");
            }
        }
        // The list is fetched again each time the view returns to the foreground.
        mModel.requestImportData();
    }

    @Override
    public void onNotify(Object sender, int id, Object... args) {
        if (id == 35) {
            if (args != null && args.length > 0) {
                // The first argument is cast directly, matching what
                // onAddImportAccompanyToHostMusic passes with event 35.
                final AccompanyInfo mAccompanyInfo = (AccompanyInfo) args[0];
                // Only local imports are handled here; other accompaniments sent with the same
                // event are ignored.
                if (!mAccompanyInfo.isLocalImport()) {
                    return;
                }
                // The event can arrive on any thread, and the view must only be touched on the
                // main thread, so work from another thread is posted to the activity, and dropped
                // if it is finishing.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    // The host relation id is the beat id of the import the copy was made from, so
                    // the original row in this list is refreshed.
                    addHostMusicSuccess(mAccompanyInfo.getHostRelationImportBeatId());
                } else {
                    FragmentActivity activity = mView.onProvideViewInstance();
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addHostMusicSuccess(mAccompanyInfo.getHostRelationImportBeatId());
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onIViewDestroyed() {
        super.onIViewDestroyed();
        EventProxy.removeEventListener(this);
    }

    @Override
    public void editAccompany() {
        AccompanyEditActivity.open(mView.onProvideViewInstance(), 4);
    }

    @Override
    public void showSortDialog() {
        FragmentActivity activity = mView.onProvideViewInstance();
        // Builds no menu while the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        // Both sort options show a selection mark, and only the one equal to mLocalSortType is
        // marked selected; picking one calls sortLocalAccompany.
        OperatorConfig.FourItem[] items = {
                (OperatorConfig.FourItem) ((OperatorConfig.FourItem) ((OperatorConfig.FourItem) new OperatorConfig.FourItem<>(activity.getString(R.string.accompany_local_sort_by_time), R.drawable.library_sort_time)
                        .setAction(v -> sortLocalAccompany("operate_time")))
                        .showSelected(true))
                        .setSelected(TextUtils.equals(mLocalSortType, "operate_time")),
                (OperatorConfig.FourItem) ((OperatorConfig.FourItem) ((OperatorConfig.FourItem) new OperatorConfig.FourItem<>(activity.getString(R.string.accompany_local_sort_by_sing_times), R.drawable.library_sort_number)
                        .setAction(v -> sortLocalAccompany("sing_times")))
                        .showSelected(true))
                        .setSelected(TextUtils.equals(mLocalSortType, "sing_times"))
        };
        OperatorTable.make(OperatorConfig.Type.LightFour, activity)
                .addItems(items)
                .show();
    }

    @Override
    public void uploadAccompany(AccompanyInfo accompanyInfo) {
        // The count is compared with the limit of 1000 further down.
        int uploadCount = HelperUtils.getHelperAppInstance().getUploadAccompanyCount();
        FragmentActivity activity = mView.onProvideViewInstance();
        RoomManager roomManager = RoomManager.currentNullableInstance();
        // A beat queued in the current room's mic sequence is refused; outside a room the manager
        // is null and the check is skipped.
        if (roomManager != null && roomManager.getMembersAndMicSequenceManager().isBeatInMicSequence(accompanyInfo.getBeatId())) {
            mView.onReceivedToastNotify(R.string.accompany_import_upload_order_hint);
            return;
        }
        long duration;
        // The metadata duration is in milliseconds. Any failure, such as an unreadable file or
        // missing metadata that makes parseInt throw, yields 0, which then fails the minimum
        // length check.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(accompanyInfo.getLocAudio());
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            duration = 0;
        } finally {
            // Closing the retriever in finally releases it on success and on error alike.
            SDCardUtils.closeSafely(retriever);
        }
        // Accompaniments shorter than 15 seconds cannot be uploaded
        if (duration < 15000) {
            mView.onReceivedToastNotify(R.string.accompany_upload_limit_min_tip);
        } else if (uploadCount >= 1000) {
            showMaxUploadHint();
        } else if (AccompanyConfig.isUserUploadedAccompany(BaseUserConfig.ins().getUserId())) {
            AccompanyUploadConfirmDialog.makeDialog(activity, true, () -> upload(accompanyInfo)).show();
        } else {
            // Kept for reUploadAccompany, which the disclaimer flow calls to upload this item.
            mUploadInfo = accompanyInfo;
            String uploadDisclaimerUrl = HelperUtils.getHelperAppInstance().getUploadDisclaimerUrl();
            if (!TextUtils.isEmpty(uploadDisclaimerUrl)) {
                // The page opens with the view's launcher when a disclaimer URL is set; an empty
                // URL opens the empty page instead.
                UploadAccompanyWebActivity.openPage(activity, uploadDisclaimerUrl, ((UnUploadImportAccompanyContract.IView) mView).provideLauncher());
            } else {
                UploadAccompanyWebActivity.openEmptyPage(activity);
            }
        }
    }

    @Override
    public void reUploadAccompany(boolean firstUpload) {
        FragmentActivity activity = mView.onProvideViewInstance();
        // Uploads whatever uploadAccompany last stored in mUploadInfo.
        AccompanyUploadConfirmDialog.makeDialog(activity, firstUpload, () -> upload(mUploadInfo)).show();
    }

    private void upload(AccompanyInfo accompanyInfo) {
        // The manager and its callback are created on the first upload and reused for every later
        // one.
        if (mAccompanyUploadManager == null) {
            FragmentActivity activity = mView.onProvideViewInstance();
            mAccompanyUploadManager = new AccompanyUploadManager(activity, false);
            mAccompanyUploadManager.setCallback(new AccompanyUploadManager.AccompanyUploadCallBack() {
                @Override
                public void onUploadStart(AccompanyInfo info) {
                    showUploadDialog();
                }

                @Override
                public void onUploadAPiSuccess(AccompanyInfo info) {
                    // On success the dialog closes, the status is set to 0 and the import record
                    // is deleted, so the item drops out of this list.
                    closeUploadDialog();
                    mView.onReceivedToastNotify(R.string.accompany_import_upload_success_hint);
                    info.setStatus(0);
                    RecordController.getInstance().deleteImportBeatInfo(info);
                    mView.onReceivedDeleteAccompany(info);
                }

                @Override
                public void onUploadAPiFail(AccompanyInfo info, int code, String msg) {
                    //直接走上传失败逻辑
                    showFailStyle();
                }

                @Override
                public void onUploadFail(AccompanyInfo info) {
                    showFailStyle();
                }

                @Override
                public void onUploadProgress(AccompanyInfo info, float percent) {
                    if (mAccompanyUploadDialog != null) {
                        // The percentage is truncated, so 42.7 shows as 42; progress after the
                        // dialog has closed is ignored.
                        mAccompanyUploadDialog.updateDownloadIngView((int) percent);
                    }
                }

                @Override
                public void onUploadError(AccompanyInfo info, int code, String msg) {
                    showFailStyle();
                }

                @Override
                public void onUploadAllComplete(int resultCode) {
                    // Only the maximum-count result is handled: the progress dialog closes and the
                    // limit hint replaces it. Other result codes do nothing here.
                    if (resultCode == ErrorCodeConfig.UPLOAD_ACCOMPANY_LIMIT_MAX) {
                        closeUploadDialog();
                        showMaxUploadHint();
                    }
                }

                @Override
                public boolean onUploadCheck(AccompanyInfo info) {
                    // Every item passes the manager's pre-upload check.
                    return true;
                }
            });
        }
        mAccompanyUploadManager.uploadAccompany(accompanyInfo);
    }

    private void showMaxUploadHint() {
        FragmentActivity activity = mView.onProvideViewInstance();
        // The limit 1000 is formatted into the text, matching the count check in uploadAccompany.
        String hintStr = activity.getString(R.string.accompany_import_upload_max_hint, 1000);
        DialogHint.make(DialogConfig.Type.Cancelable,
                1,
                mView.onProvideViewInstance(),
                hintStr,
                R.string.confirm,
                null)
                .show();
    }

    private void showUploadDialog() {
        // Built lazily; because closeUploadDialog sets the field to null, the next upload gets a
        // new dialog.
        if (mAccompanyUploadDialog == null) {
            mAccompanyUploadDialog = new AccompanyUploadDialog(mView.onProvideViewInstance());
            mAccompanyUploadDialog.setDownLoadCompleteListener(new AccompanyUploadDialog.IDownLoadStateListener() {
                @Override
                public void onReUpload() {
                    if (mAccompanyUploadManager != null) {
                        // Retries through the same manager, so progress keeps flowing into this
                        // dialog.
                        mAccompanyUploadManager.reUpload();
                    }
                }

                @Override
                public void onCloseDialog() {
                    if (mAccompanyUploadManager != null) {
                        // The upload is cancelled before the dialog closes, so the user's close
                        // stops the transfer too.
                        mAccompanyUploadManager.cancelUpload();
                    }
                    closeUploadDialog();
                }
            });
        }
        mAccompanyUploadDialog.show();
    }

    private void closeUploadDialog() {
        // The field is cleared before closing, so callbacks arriving later, like progress or
        // failure, find no dialog and do nothing.
        AccompanyUploadDialog accompanyUploadDialog = mAccompanyUploadDialog;
        mAccompanyUploadDialog = null;
        if (accompanyUploadDialog != null && accompanyUploadDialog.isShowing()) {
            accompanyUploadDialog.closeDialog();
        }
    }

    private void showFailStyle() {
        // Does nothing when no dialog is showing.
        if (mAccompanyUploadDialog != null) {
            mAccompanyUploadDialog.updateDownloadFailView();
        }
    }

    @Override
    public void showPortraitDialog(final AccompanyInfo accompanyInfo, final int position) {
        FragmentActivity activity = mView.onProvideViewInstance();
        // A null item or an item of beat type 2 gets no menu.
        if (accompanyInfo == null || accompanyInfo.getBeatType() == 2) {
            return;
        }
        // Offers two actions, lyric editing and deletion, with no selection marks.
        OperatorConfig.OneItem[] items = {
                (OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<>(activity.getString(R.string.import_accompany_lyric_modify))
                        .setAction(v -> toModifyLyric(accompanyInfo))).showSelected(false),
                (OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<>(activity.getString(R.string.accompany_operator_action_delete))
                        .setAction(v -> deleteAccompany(accompanyInfo, position))).showSelected(false)
        };
        OperatorTable.make(OperatorConfig.Type.One, activity)
                .addItems(items)
                .show();
    }

    private void toModifyLyric(AccompanyInfo accompanyInfo) {
        if (accompanyInfo != null) {
            FragmentActivity activity = mView.onProvideViewInstance();
            // Party imports cannot have their lyrics changed and only get a toast.
            if (!accompanyInfo.isPartyImport()) {
                Intent intent = new Intent(activity, EditLocalAccompanyLyricActivity.class);
                // The mode is passed by ordinal, and the lyric path, name and beat id let the
                // editor load and save the local lyric.
                intent.putExtra("accompany_operate", getOperateEnum().ordinal());
                intent.putExtra("lyric_path", accompanyInfo.getLocKsc());
                intent.putExtra("song_name", accompanyInfo.getName());
                intent.putExtra("song_id", accompanyInfo.getBeatId());
                mView.onReceivedOpenActivityInstructions(intent, false);
            } else {
                mView.onReceivedToastNotify(R.string.accompany_import_not_support_change);
            }
        }
    }

    private void deleteAccompany(final AccompanyInfo accompanyInfo, final int position) {
        // Repeats the menu guard because this method runs later from the menu action.
        if (accompanyInfo == null || accompanyInfo.getBeatType() == 2) {
            return;
        }
        // The mic sequence check applies only in ACCOMPANY_ROOM_ON_WHEAT mode; in other modes a
        // queued beat can still be deleted.
        if (getOperateEnum() == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT) {
            RoomManager roomManager = RoomManager.currentNullableInstance();
            if (roomManager != null && roomManager.getMembersAndMicSequenceManager().isBeatInMicSequence(accompanyInfo.getBeatId())) {
                mView.onReceivedToastNotify(R.string.already_accompany);
                return;
            }
        }

        FragmentActivity activity = mView.onProvideViewInstance();
        String text = activity.getString(R.string.whether_remove_accompany);
        DialogHint.make(DialogConfig.Type.Cancelable,
                activity,
                text,
                R.string.confirm,
                new HintAction() {

                    @Override
                    public void onAction() {
                        // These steps run only after the user confirms; they are the same as the
                        // post-upload cleanup: status 0, record removed, row removed.
                        accompanyInfo.setStatus(0);
                        RecordController.getInstance().deleteImportBeatInfo(accompanyInfo);
                        mView.onReceivedDeleteAccompany(accompanyInfo);
                    }
                })
                .show();
    }

    @Override
    public void onAddImportAccompanyToHostMusic(final AccompanyInfo accompanyInfo) {
        if (accompanyInfo == null) {
            return;
        }
        // A missing path or missing file ends the call silently, before any background work
        // starts.
        String localAudio = RecordController.getInstance().findCompereBGMLocalAudioPath(accompanyInfo);
        File audioFile = null;
        if (!TextUtils.isEmpty(localAudio)) {
            audioFile = new File(localAudio);
        }
        if (audioFile == null || !audioFile.exists()) {
            return;
        }
        // The source file is the task's single parameter, and the handler runs on a background
        // thread because it copies a file and writes to the database.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int successOrFail, Object[] parameters) {
                if (parameters == null || parameters.length != 1) {
                    return;
                }
                File sourceFile = (File) parameters[0];
                long createTime = TimeFormat.getServerTimeMillisByLocal();
                String userId = BaseUserConfig.ins().getUserId();
                String songName = accompanyInfo.getName();
                String singerName = accompanyInfo.getSingerName();
                HashUtils hashUtils = new HashUtils();
                // The file name hashes user, song, singer and the current time, so adding the same
                // song twice at different times gives two separate files.
                String localPath = hashUtils.md5String(userId + songName + singerName + createTime);
                File targetFile = new File(SDCardConfig.ACCOMPANY_HOST, localPath + ".m4a");
                File parentDir = targetFile.getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }
                // Any file already at the target path is deleted first; a failed copy ends the
                // task before anything is written to the database.
                SDCardUtils.delete(targetFile);
                if (!SDCardUtils.copyFile(sourceFile, targetFile)) {
                    return;
                }

                AccompanyInfo mInfo = new AccompanyInfo();
                mInfo.setName(songName);
                mInfo.setSingerName(singerName);
                mInfo.setLocalImport(true);
                mInfo.setHostRelationImportBeatId(accompanyInfo.getBeatId());
                mInfo.setPartyRelationImportBeatId(accompanyInfo.getPartyRelationImportBeatId());
                // The source size is cast to int, since the setter takes an int.
                mInfo.setBeatFileSize((int) sourceFile.length());
                mInfo.setLocAudio(targetFile.getAbsolutePath());
                mInfo.setCreateTime(createTime);
                mInfo.setUserId(userId);
                // The hash is taken from the copied file, not the source.
                mInfo.setFileMd5(new HashUtils().md5File(targetFile));
                // Temporary beat id, replaced by the negated database id after insertion
                mInfo.setBeatId(10);
                mInfo.setStatus(4);
                mInfo.setBeatType(1);
                mInfo.setOperateTime(createTime);
                // The new song goes after the last one: if the highest sequence is 7 it gets 8,
                // and with no host music it gets 1.
                AccompanyInfo maxSequenceInfo = RecordController.getInstance().getHostMaxSequence();
                if (maxSequenceInfo != null) {
                    mInfo.setMusicSequence(maxSequenceInfo.getMusicSequence() + 1);
                } else {
                    mInfo.setMusicSequence(1);
                }
                HostMusicDao dao = new HostMusicDao();
                HostMusicInfo hostMusicInfo = new HostMusicInfo(mInfo);
                long dbId = dao.insert(HostMusicInfo.class, hostMusicInfo);
                // An insert result of -1 means the row was not written. In that case no id rewrite
                // or event follows. The insert fills in the generated id, so the new row is taken
                // as it is rather than looked up by the placeholder, which other rows may hold.
                if (dbId != -1) {
                    // A generated id of 12 becomes beat id -12, which is written back to the same
                    // row.
                    hostMusicInfo.setBeatId(-hostMusicInfo.getId());
                    dao.updateInfo(hostMusicInfo);
                    // The memory update and events are posted to the UI thread with the new
                    // HostMusicInfo as the only parameter, which the handler reads back as an
                    // AccompanyInfo.
                    new Task(-2, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int successOrFail, Object[] parameters) {
                            if (parameters == null || parameters.length != 1) {
                                return;
                            }
                            AccompanyInfo accompanyInfo = (AccompanyInfo) parameters[0];
                            RecordController.getInstance().addAccompanyMemoryData(accompanyInfo, null, AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC);
                            // Event 35 carries the new item to onNotify here; event 37 is raised
                            // with no arguments.
                            EventProxy.notifyEvent(35, accompanyInfo);
                            EventProxy.notifyEvent(37);
                        }
                    }, hostMusicInfo).postToUI();
                }
            }
        }, audioFile).postToBackground();
    }

    @Override
    public void batchUploadAccompany() {
        Bundle bundle = new Bundle();
        // The mode goes by ordinal, so the batch screen keeps the same room or mood context.
        bundle.putInt("accompany_operate", getOperateEnum().ordinal());
        mView.onReceivedOpenActivityInstructions(BatchSelectAccompanyActivity.class, bundle, false);
    }

    private void sortLocalAccompany(String operatorType) {
        // Choosing the current sort again does nothing, so the list is not sorted a second time.
        if (TextUtils.equals(mLocalSortType, operatorType)) {
            return;
        }
        mLocalSortType = operatorType;
        mView.onReceivedSortLocalAccompany(mLocalSortType);
    }

    @Override
    public void requestImportDataSuccess(List<AccompanyInfo> accompanyInfos) {
        // The model's result goes to the view unchanged.
        mView.onReceivedImportData(accompanyInfos);
    }

    private void addHostMusicSuccess(int beatId) {
        // The row is found by beat id, so the id passed must be the import's own beat id.
        mView.notifyItemChangedById(beatId);
        mView.onReceivedToastNotify(R.string.host_music_add_success);
    }
}
