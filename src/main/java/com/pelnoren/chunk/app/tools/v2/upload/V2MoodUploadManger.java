/*
 * Runs one mood (feed) publish at a time: it saves the materials as JSON in user config,
 * optionally starts a background job that watermarks the video and saves it to the gallery, and
 * uploads the media through Upload. A successful upload is confirmed with a PUT to /v2/api/feed.
 * Every outcome then resets the shared upload state, sends an EventProxy event and shows a
 * five-second immersive hint. mTaskCount counts the jobs still running (upload, and local save if
 * enabled), and only the last job to finish deletes the temporary media. If a saved record
 * survives a run, checkUpload later reports it as a failed upload, and interrupt() cancels an
 * upload that is in progress.
 */
package com.pelnoren.chunk.app.tools.v2.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.analysis.Party3020Logger;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity;
import com.pelnoren.chunk.app.tools.v2.upload.info.V2MoodMaterials;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.HorizontalListView;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;
import com.pelnoren.chunk.controller.activity.mood.edit.export.MoodVideoWaterMarkProcessor;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Activity;
import com.pelnoren.chunk.controller.activity.users.work.LocalWorkActivity;
import com.pelnoren.chunk.controller.activity.users.work.WorkInfoModel;
import com.pelnoren.chunk.controller.fragment.homepage.mood.HomeFollowShareTypeAdapter;
import com.pelnoren.chunk.model.mood.V2MoodUploadCompleteEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state of the current upload in fields shared by UI and background threads, so one
 * instance serves the whole app.
 */
public final class V2MoodUploadManger {

    /**
     * Set only inside ins(), under the class lock.
     */
    private static V2MoodUploadManger mSingleton;

    /**
     * Creates the instance on first use; the second null check inside the lock stops two racing
     * callers from each making one.
     */
    public static V2MoodUploadManger ins() {
        if (mSingleton == null) {
            synchronized (V2MoodUploadManger.class) {
                if (mSingleton == null) {
                    mSingleton = new V2MoodUploadManger();
                }
            }
        }
        return mSingleton;
    }

    /**
     * Does nothing when info is null or when isUpload() is true, so a new publish is refused while
     * an earlier upload or local save is still running.
     */
    public void requestUploadMoodTransactionId(final V2MoodMaterials info) {
        if (info == null) {
            return;
        }
        if (isUpload()) {
            return;
        }

        // Resets the failure guard so the first failure of this upload is never suppressed as a
        // duplicate of an earlier one.
        lastNotifyInfoHash = 0;
        needInterrupt = false;
        mCurrentlyUploaded = true;

        //持久化数据
        save(info);

        // -1 means no progress has been received yet; refreshProgress sends the delete event, not
        // a progress event, while it stays -1.
        mCurrentProgress = -1;

        // With local save enabled, two jobs must each call deleteFiles before the temp media go:
        // count 2, upload ends → 1 (nothing deleted), synthesis ends → 0 (files deleted). Without
        // it the count is 1 and the upload's end alone deletes them.
        if (info.isSaveToLocal() && BaseUserConfig.ins().getFeedSaveToLocalSwitch()) {
            mTaskCount.set(2);
            mCurrentlySaveLocal = true;
            // Synthesis runs on a background task alongside the upload; its listener always calls
            // deleteFiles when it finishes.
            new Task(-1, (task, code, extras) -> onSynthesisMoodVideo(info)).postToBackground();
        } else {
            mTaskCount.set(1);
            mCurrentlySaveLocal = false;
        }

        // Passes false for this draft timestamp; failedNotifyEvent passes true for the same draft,
        // and successNotifyEvent deletes the work info instead.
        WorkInfoModel.instance().modifyWorkInfo(info.getDraftTimestamp(), false);

        final Upload upload = Upload.moodMaterialsUpload(info.getParams());
        final Context context = BaseApplication.getContext();

        if (context != null) {
            // Placeholder until the server gives a transaction id; interrupt() reports whichever
            // value is current, so a cancel before that point reports "requesting".
            mCurrentUploadingTransactionId = "requesting";

            // The handle is kept so interrupt() can cancel the upload; every terminal callback
            // below sets it back to null.
            cancelTask = upload.start(context, V2AppLogs.LogsModule.feedUpload, new FileUploadCallback() {
                @Override
                public void onRequestTransactionSuccess(String transactionId) {
                    mCurrentUploadingTransactionId = transactionId;
                    // Start time in server-clock milliseconds, used by interrupt() to work out how
                    // long the upload ran before it was cancelled.
                    mCurrentUploadingStartedTimeStamp = TimeFormat.getServerTimeMillisByLocal();
                    mCurrentUploadingProgress = 0;
                }

                @Override
                public void onComplete(UploadResultParamEntity entity) {
                    cancelTask = null;

                    // The upload finished after interrupt() was called, so the result is logged
                    // and handled as a failure with code -1 rather than confirmed with the server.
                    if (needInterrupt) {
                        V2AppLogs.report(context, V2AppLogs.LogsModule.feedUpload, FileUpLoadManger.buildV2AppLogResult(entity, true, "onComplete"));
                        // Failure handling always runs off the main thread: if this callback
                        // arrives on the main looper the work is posted to a background task,
                        // otherwise it runs inline. The same pattern repeats in each failure
                        // callback.
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            new Task(-1, (task1, code, extras) -> {
                                failedNotifyEvent(info, -1);
                                deleteFiles(info);
                            }).postToBackground();
                        } else {
                            failedNotifyEvent(info, -1);
                            deleteFiles(info);
                        }
                    } else {
                        onUploadComplete(context, entity, info);
                    }
                }

                @Override
                public void onCancel() {
                    cancelTask = null;

                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        new Task(-1, (task, code, extras) -> {
                            // A cancel is reported as code -2, unlike the -1 used for a plain
                            // failure.
                            failedNotifyEvent(info, -2);
                            deleteFiles(info);
                        }).postToBackground();
                    } else {
                        failedNotifyEvent(info, -2);
                        deleteFiles(info);
                    }
                }

                @Override
                public void onFailed() {
                    cancelTask = null;

                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        new Task(-1, (task, code, extras) -> {
                            failedNotifyEvent(info, -1);
                            deleteFiles(info);
                        }).postToBackground();
                    } else {
                        failedNotifyEvent(info, -1);
                        deleteFiles(info);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    cancelTask = null;

                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        new Task(-1, (task, code, extras) -> {
                            failedNotifyEvent(info, errorCode);
                            deleteFiles(info);
                        }).postToBackground();
                    } else {
                        failedNotifyEvent(info, errorCode);
                        deleteFiles(info);
                    }
                }

                @Override
                public void onProgress(float progress) {
                    // The float is kept for the cancel report, and the truncated int is what gets
                    // shown, e.g. 45.7 is stored and shown as 45.
                    mCurrentUploadingProgress = progress;
                    mCurrentProgress = (int) progress;
                    // After an interrupt the progress is still recorded but no longer sent to the
                    // UI.
                    if (needInterrupt) {
                        return;
                    }
                    notifyCurrentProgress(info.getCoverFilePath(), mCurrentProgress);
                }

                @Override
                public void onQiniuTimeout(String targetUrl, long timeCost, JSONArray cdnResponseArray, JSONObject compareResult, JSONArray allIpArray) {
                    // A timeout is only logged here; it does not end the upload or change any
                    // state.
                    V2AppLogs.report(context, V2AppLogs.LogsModule.feedUpload, FileUpLoadManger.buildQiniuTimeoutLogResult(targetUrl, timeCost, cdnResponseArray, compareResult, allIpArray));
                }
            });
        }
    }

    /**
     * Confirms the finished upload with a PUT carrying the transaction id, size and time, plus the
     * CDN response array only when one exists. Success publishes the notifications and decrements
     * the job count; a failed request follows the same path as a failed upload.
     */
    private void onUploadComplete(final Context context, final UploadResultParamEntity entity, final V2MoodMaterials info) {
        HashMap<String, String> params = new HashMap<>();
        params.put("transactionId", entity.getTransactionId());
        params.put("upSize", String.valueOf(entity.getUpSize()));
        params.put("upTime", String.valueOf(entity.getUpTime()));
        JSONArray cdnResponseArray = entity.getCdnResponseArray();
        if (cdnResponseArray != null) {
            params.put("cdn", cdnResponseArray.toString());
        }
        OwnRequest.OwnRequestCallback<V2MoodUploadCompleteEntity> callback = new OwnRequest.OwnRequestCallback<V2MoodUploadCompleteEntity>() {
            @Override
            protected void onRequestSuccess(final V2MoodUploadCompleteEntity data) {
                // Announces success before the side requests, so the UI state is reset even if the
                // IM or stat calls fail.
                successNotifyEvent(data.getFeedId(), data.getCover(), info);

                // The notation stat is sent only for moods that have a notation id; the classify
                // id is optional inside that call.
                if (!TextUtils.isEmpty(info.getNotationId())) {
                    countNotationStat(context, info.getClassifyId(), info.getNotationId());
                }

                // The chorus message needs both the local notify flag and the server's send flag;
                // the server's notice and invited flags are passed through unchanged.
                if (info.isNotifyUser() && data.isSendChorusMessage()) {
                    IMManagerParty.instance().getExtChat().getMessageSender().sendFeedChorus(info.getChorusUser().getUserId(), info.getChorusFeedId(),
                            data.getFeedId(), info.getScriptName(), data.getCover(), data.isSendChorusNotice(), TimeFormat.getServerTimeMillisByLocal(), data.isInvited());
                }
                //合唱者通知
                List<BaseUserEntity> chooseChorusList = info.getInviteChorusList();
                // Users picked as chorus invitees each get the new mood as one message send with
                // an array of receivers; an empty or null list sends nothing.
                if (!CollectionUtils.isEmpty(chooseChorusList)) {
                    BaseUserEntity[] userArray = chooseChorusList.toArray(new BaseUserEntity[chooseChorusList.size()]);
                    IMManagerParty.instance().getExtChat().getMessageSender().sendMood(data.getFeedId(), data.getCover(), true, BaseUserConfig.ins().newUserEntity(), userArray);
                }

                //branch
                branchEvent(info, "releaseComplete");

                // Counts as the upload job finishing; the temp files are removed only if no local
                // save is still running.
                deleteFiles(info);
            }

            @Override
            protected void onRequestFailed(int errorCode, final String message) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    new Task(-1, (task, code, extras) -> {
                        failedNotifyEvent(info, errorCode);
                        deleteFiles(info);
                    }).postToBackground();
                } else {
                    failedNotifyEvent(info, errorCode);
                    deleteFiles(info);
                }
            }

            @Override
            protected V2MoodUploadCompleteEntity onParseData(JSONObject data) {
                if (null != data) {
                    V2MoodUploadCompleteEntity entity = new V2MoodUploadCompleteEntity(data);
                    if (entity.assertSelfNonNull()) {
                        return entity;
                    }
                }
                return null;
            }
        };
        new OwnRequest.OwnRequestBuilder(context, callback)
                .interfaceName("/v2/api/feed")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .param(params)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    /**
     * Skips reporting when the mood has no root id; instrument moods report the fixed values
     * "play", an empty chorus type and "audio" in place of their own fields.
     */
    private void branchEvent(V2MoodMaterials info, String result) {
        String rootId = info.getRootId();
        if (TextUtils.isEmpty(rootId)) {
            return;
        }
        Context context = BaseApplication.getContext();
        if (info.isInstrument()) {
            new BranchAnalysis().eventFeedCustom(context, rootId, BaseUserConfig.ins().getUserId(), result, "play", "", "audio");
        } else {
            new BranchAnalysis().eventFeedCustom(context, rootId, BaseUserConfig.ins().getUserId(), result, info.getFeedType(), info.getChorusType(), info.getMediaType());
        }
    }

    /**
     * Hash of the last info object reported as failed, so several failure callbacks for the same
     * upload produce one notification; reset to 0 at the start of each upload.
     */
    int lastNotifyInfoHash = 0;

    /**
     * Resets the upload fields first so isUpload() can turn false even on the early returns;
     * mCurrentlySaveLocal is not touched, so a running local save keeps the manager busy.
     */
    private void successNotifyEvent(String moodId, String SingFileUrl, V2MoodMaterials info) {
        mCurrentlyUploaded = false;

        mCurrentUploadingTransactionId = "finished";
        mCurrentUploadingStartedTimeStamp = 0;
        mCurrentUploadingProgress = 0;

        if (info == null) {
            return;
        }

        // After an interrupt the progress item is removed and the saved record cleared, and no
        // success hint is shown.
        if (needInterrupt) {
            onFailed();
            return;
        }

        // The saved record is cleared so checkUpload on a later run does not report this mood as
        // failed.
        clearCurrent();

        WorkInfoModel.instance().deleteWorkInfo(info.getDraftTimestamp());

        // Posted to the UI thread because it sends the success event and builds views.
        new Task(0, new ITaskHandler() {
            @Override
            public void handler(Task task, int code, Object[] extras) {
                notifyCurrentSuccess(info.getPrivacyType());

                Activity activity = getActivity();
                // With no usable activity no hint is shown, so the cover is deleted here;
                // otherwise the hint's destroy or intercept callback deletes it.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    deleteCoverFile(info.getCoverFilePath());
                    return;
                }

                new Party3020Logger().publishMoodSucceed(activity);

                // The hint stays up for 5000 ms; both of its teardown callbacks delete the local
                // cover file, since the hint itself loads the server cover URL.
                ImmersiveHint.make(ImmersiveConfig.Type.MoodUpload, activity, new ImmersiveHint.ImmersiveHintLayoutHolder() {

                    private View llPushSuccess;
                    private View moodShareView;

                    @Override
                    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
                        View view = inflater.inflate(R.layout.mood_share_tip_layout, parent, false);

                        ImageView userAvatarImg = view.findViewById(R.id.userAvatarImg);
                        DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.personalpage_mood_default).displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(10))).setDuplicateLoadUriToDisplay(false).build();
                        ImageLoader.ins().displayImage(SingFileUrl, userAvatarImg, options);

                        llPushSuccess = view.findViewById(R.id.llPushSuccess);
                        moodShareView = view.findViewById(R.id.moodShareView);

                        // Privacy type 2 shows the row that opens the user's own home page instead
                        // of the share list.
                        if (info.getPrivacyType() == 2) {
                            //设置私密
                            llPushSuccess.setVisibility(View.VISIBLE);
                            moodShareView.setVisibility(View.GONE);

                            view.findViewById(R.id.moodCheck).setOnClickListener((v) -> {
                                if (info.getPrivacyType() == 2) {
                                    Activity activity1 = getActivity();
                                    // The top activity is looked up again at click time because
                                    // the one used to build the hint may have finished by then.
                                    if (activity1 == null || activity1.isFinishing()) {
                                        return;
                                    }

                                    Intent intent = new Intent(activity1, UserHomePagerV2Activity.class);
                                    intent.putExtra("userId", BaseUserConfig.ins().getUserId());
                                    activity1.startActivity(intent);
                                }
                            });
                        } else {
                            llPushSuccess.setVisibility(View.GONE);
                            moodShareView.setVisibility(View.VISIBLE);

                            HorizontalListView listView = view.findViewById(R.id.listView);
                            HomeFollowShareTypeAdapter adapter = new HomeFollowShareTypeAdapter(activity);
                            adapter.setList(getShareList());
                            listView.setAdapter(adapter);
                            // Only items whose view tag is a ShareType react; the enum ordinal is
                            // sent as share_type, so reordering ShareType changes the numbers the
                            // share screen receives.
                            listView.setOnItemClickListener((parent1, view1, position, id) -> {
                                Object tag = view1.getTag();
                                if (tag instanceof OtherConfig.ShareType) {
                                    OtherConfig.ShareType shareType = (OtherConfig.ShareType) tag;
                                    int type = shareType.ordinal();

                                    Intent intent = new Intent();
                                    intent.putExtra("url", SingFileUrl);
                                    intent.putExtra("mood_id", moodId);
                                    intent.putExtra("duration", info.getDuration());
                                    intent.putExtra("SCRIPT_TYPE", info.getScriptType());
                                    intent.putExtra("mood_cover", info.getCoverFilePath());
                                    intent.putExtra("base_user_entity", BaseUserConfig.ins().newUserEntity());
                                    intent.putExtra("share_type", type);
                                    intent.putExtra("share_index", 10);
                                    intent.putExtra("mood_is_hq", info.isHQ);

                                    Activity activity1 = getActivity();
                                    if (activity1 == null || activity1.isFinishing()) {
                                        return;
                                    }
                                    intent.setClass(activity1, NewShareActivity.class);
                                    activity1.startActivity(intent);
                                }
                            });
                        }
                        return view;
                    }

                    // Gives 8 targets in a fixed order, or 6 on the abroad channel, where the two
                    // QQ entries are left out.
                    private ArrayList<OtherConfig.ShareType> getShareList() {
                        ArrayList<OtherConfig.ShareType> list = new ArrayList<>();
                        list.add(OtherConfig.ShareType.LINE);
                        list.add(OtherConfig.ShareType.MESSENGER);
                        list.add(OtherConfig.ShareType.FACEBOOK);
                        list.add(OtherConfig.ShareType.WE_CHAT);
                        list.add(OtherConfig.ShareType.WE_CHAT_CIRCLE);
                        if (!AppConfig.isAbroadChannel()) {
                            list.add(OtherConfig.ShareType.QQ);
                            list.add(OtherConfig.ShareType.QQ_CIRCLE);
                        }
                        list.add(OtherConfig.ShareType.WEI_BO);

                        return list;
                    }

                    @Override
                    public void onDestroyView() {
                        deleteCoverFile(info.getCoverFilePath());
                    }

                    @Override
                    public void onIntercepted() {
                        deleteCoverFile(info.getCoverFilePath());
                    }

                    @Override
                    public boolean isTouchInUpglideArea(View view, MotionEvent event) {
                        // Every touch counts as inside the area, whatever its position.
                        return true;
                    }

                    @Override
                    public int provideBackgroundRes() {
                        return R.drawable.shape_solid_0b_stroke_none_radius_5dp;
                    }
                }).show(5000);
            }
        }).postToUI();
    }

    /**
     * Runs once per info object: a second call with the same hash only resets the upload fields
     * and returns. The first call reports "saveDraft", marks the draft with true, then either
     * clears everything after an interrupt or clears the record, sends the fail event and shows
     * the failure hint.
     */
    private void failedNotifyEvent(V2MoodMaterials info, int errorCode) {
        mCurrentlyUploaded = false;

        mCurrentUploadingTransactionId = "finished";
        mCurrentUploadingStartedTimeStamp = 0;
        mCurrentUploadingProgress = 0;

        if (info == null) {
            return;
        }

        // Uses the object's hashCode, so the check only holds while V2MoodMaterials gives equal
        // hashes for the same upload.
        int code = info.hashCode();
        if (lastNotifyInfoHash == code) {
            return;
        }
        lastNotifyInfoHash = code;

        //branch
        branchEvent(info, "saveDraft");

        // Happens before the interrupt check, so the draft is marked even when the upload was
        // cancelled.
        WorkInfoModel.instance().modifyWorkInfo(info.getDraftTimestamp(), true);

        if (needInterrupt) {
            onFailed();
            return;
        }
        // The saved record is cleared here as well, so the same failure is not reported again by
        // checkUpload.
        clearCurrent();

        notifyCurrentFail();

        // Posted to the UI thread because it shows toasts and the hint.
        new Task(0, (task, code1, extras) -> {
            //发布失败
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                deleteCoverFile(info.getCoverFilePath());
                return;
            }

            //将错误提示炫的浮浮的显示
            if (errorCode == 480001) {
                ToastUtils.showText(activity, R.string.mood_publish_original_chorus_lost);
            } else if (errorCode == 480003) {
                ToastUtils.showText(activity, R.string.mood_publish_original_delete_mood);
            } else if (errorCode == 480040) {
                ToastUtils.showText(activity, R.string.mood_publish_allow_guide_song_no_condition);
            }

            ImmersiveHint.make(ImmersiveConfig.Type.MoodUpload, activity, new ImmersiveHint.ImmersiveHintLayoutHolder() {
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
                    View view = inflater.inflate(R.layout.mood_failed_tip_layout, parent, false);

                    ImageView userAvatarImg = view.findViewById(R.id.userAvatarImg);
                    DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.personalpage_mood_default).displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(10))).setDuplicateLoadUriToDisplay(false).build();
                    ImageLoader.ins().displayImage("file://" + info.getCoverFilePath(), userAvatarImg, options);

                    view.findViewById(R.id.moodCheck).setOnClickListener((v) -> {
                        // While any room screen is open, a toast replaces the jump to the local
                        // works list.
                        if (RoomManager.isAnyRoomActExists()) {
                            ToastUtils.showText(R.string.mood_error_tips);
                        } else {
                            Activity activity1 = getActivity();
                            if (activity1 == null || activity1.isFinishing()) {
                                return;
                            }
                            activity1.startActivity(new Intent(activity1, LocalWorkActivity.class));
                        }
                    });

                    return view;
                }

                @Override
                public void onDestroyView() {
                    deleteCoverFile(info.getCoverFilePath());
                }

                @Override
                public void onIntercepted() {
                    deleteCoverFile(info.getCoverFilePath());
                }

                @Override
                public boolean isTouchInUpglideArea(View view, MotionEvent event) {
                    return true;
                }

                @Override
                public int provideBackgroundRes() {
                    return R.drawable.shape_solid_0b_stroke_none_radius_5dp;
                }
            }).show(5000);
        }).postToUI();
    }

    /**
     * Runs on a background task. If there is no top activity the local save is dropped and its job
     * is counted as done; otherwise each listener outcome clears mCurrentlySaveLocal and calls
     * deleteFiles exactly once.
     */
    private void onSynthesisMoodVideo(final V2MoodMaterials info) {
        Activity activity = getActivity();
        if (activity == null) {
            mCurrentlySaveLocal = false;
            deleteFiles(info);
            return;
        }
        BaseUserEntity userEntity = BaseUserConfig.ins().newUserEntity();
        MoodVideoWaterMarkProcessor.Listener listener = new MoodVideoWaterMarkProcessor.Listener() {
            @Override
            public void onProgressChanged(float progress) {
                //没必要显示
            }

            @Override
            public void onCompleted(File file) {
                Activity activity = getActivity();
                // A null file means no output, so nothing is written to the gallery, but the job
                // still counts as finished.
                if (file != null) {
                    SDCardUtils.saveVideoToDCIM(file, activity);
                }

                mCurrentlySaveLocal = false;
                deleteFiles(info);
            }

            @Override
            public void onFailed() {
                mCurrentlySaveLocal = false;
                deleteFiles(info);
            }
        };
        // script type 4: instrument
        if (info.getScriptType() == 4) {
            // Instrument works get a watermark built from the video and duration only, with no
            // cover, chorus user or score.
            new MoodVideoWaterMarkProcessor().generateMusicInstrumentWaterMark(activity, new File(info.getVideoFilePath()), info.getDuration(), userEntity, info.saveToLocalEndingTitle, listener);
        } else {
            // Other works also use the HQ flag, cover, chorus user and sing score in the
            // watermark.
            new MoodVideoWaterMarkProcessor().generateMoodWaterMark(activity, info.isHQ, new File(info.getVideoFilePath()), new File(info.getCoverFilePath()), info.getDuration(), userEntity, info.getChorusUser(), info.getSingScore(), info.saveToLocalEndingTitle, listener);
        }
    }

    /**
     * Deletes only the cover, on a background task; it is not tied to mTaskCount because the cover
     * must outlive the upload for the hint thumbnail.
     */
    public void deleteCoverFile(final String coverFilePath) {
        if (TextUtils.isEmpty(coverFilePath)) {
            return;
        }

        new Task(0, (task, code, extras) -> SDCardUtils.delete(coverFilePath)).postToBackground();
    }

    /**
     * Number of jobs (upload, local save) that have not yet called deleteFiles for the current
     * upload.
     */
    private final AtomicInteger mTaskCount = new AtomicInteger();

    /**
     * Each finished job calls this once; only the call that brings the count to exactly 0 deletes
     * the video, instrument audio, original voice and chorus video. Extra calls take the count
     * below zero and delete nothing until it is set again.
     */
    public void deleteFiles(final V2MoodMaterials info) {
        if (mTaskCount.decrementAndGet() == 0) {
            new Task(0, (task, code, extras) -> {
                SDCardUtils.delete(info.getVideoFilePath());
                SDCardUtils.delete(info.getMusicInstrumentAudioFilePath());
                SDCardUtils.delete(info.getOriginalVoice());
                SDCardUtils.delete(info.getChorusVideoPath());

            }).postToBackground();
        }
    }

    /**
     * Returns the top activity that passes the not-finishing check and is not a chat or text-input
     * screen, or null when none qualifies, so hints never show over those two screens.
     */
    public Activity getActivity() {
        return ActivityStack.getTop(new ActivityStack.ConditionWithoutFinish() {
            @Override
            public boolean onCompare(Activity activity) {
                boolean compare = super.onCompare(activity);
                if (!compare) {
                    return false;
                }
                return !(activity instanceof ChatActivity || activity instanceof TextInputActivity);
            }
        });
    }

    /**
     * Volatile because upload callbacks, background tasks and UI calls read and write these flags
     * from different threads.
     */
    private volatile boolean mCurrentlyUploaded = false;
    private volatile boolean mCurrentlySaveLocal = false;

    /**
     * True while either job runs, e.g. the upload is done but the watermark save is still going,
     * which blocks a new publish.
     */
    public boolean isUpload() {
        return mCurrentlyUploaded || mCurrentlySaveLocal;
    }

    /**
     * Reads the saved record on a background task, away from the main thread.
     */
    public void checkUpload() {
        new Task(0, (task, code, extras) -> onCheckUpload()).postToBackground();
    }

    /**
     * A saved record exists only if an upload never reached the success or failure path, such as
     * when the process died mid-upload. It is reported as failed on the UI thread, and the job
     * count is forced to 1 so deleteFiles drops it to 0 and removes the temp media. All flags are
     * reset afterwards.
     */
    private void onCheckUpload() {
        V2MoodMaterials info = get();
        if (info != null) {
            new Task(0, (task, code, extras) -> {
                failedNotifyEvent(info, -1);
                mTaskCount.set(1);
                deleteFiles(info);
                EventProxy.notifyEvent(63);
            }).postToUI();
        }
        mCurrentlyUploaded = false;
        needInterrupt = false;
        mCurrentlySaveLocal = false;
        mCurrentProgress = -1;
    }

    /**
     * Last whole-number progress (0 to 100), or -1 when nothing is being shown.
     */
    private volatile int mCurrentProgress = -1;

    /**
     * Re-sends the current state to a UI that is attaching: the delete event when idle, when no
     * progress has arrived or when the saved record is gone; otherwise the progress event, e.g. 37
     * with the cover path. An interrupted upload has its record cleared first, so it ends in the
     * delete event.
     */
    public void refreshProgress() {
        if (needInterrupt) {
            clearCurrent();
        }
        if (isUpload()) {
            if (mCurrentProgress == -1) {
                notifyCurrentDelete();
            } else {
                V2MoodMaterials info = get();
                if (info != null) {
                    notifyCurrentProgress(info.getCoverFilePath(), mCurrentProgress);
                } else {
                    notifyCurrentDelete();
                }
            }
        } else {
            notifyCurrentDelete();
        }
    }

    /**
     * This and the three notifiers below always send their event on the main thread, re-posting
     * themselves through a UI task when called from elsewhere.
     */
    private void notifyCurrentProgress(final String coverFilePath, final int progress) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            EventProxy.notifyEvent(60, progress, coverFilePath);
        } else {
            new Task(0, (task, code, extras) -> notifyCurrentProgress(coverFilePath, progress)).postToUI();
        }
    }

    private void notifyCurrentFail() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            EventProxy.notifyEvent(62);
        } else {
            new Task(0, (task, code, extras) -> notifyCurrentFail()).postToUI();
        }
    }

    private void notifyCurrentDelete() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            EventProxy.notifyEvent(63);
        } else {
            new Task(0, (task, code, extras) -> notifyCurrentDelete()).postToUI();
        }
    }

    private void notifyCurrentSuccess(int privacyType) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            EventProxy.notifyEvent(61, privacyType);
        } else {
            new Task(0, (task, code, extras) -> notifyCurrentSuccess(privacyType)).postToUI();
        }
    }

    /**
     * Set by interrupt() and cleared only when a new upload starts or checkUpload runs; every
     * callback and notifier checks it before announcing anything.
     */
    private volatile boolean needInterrupt = false;

    /**
     * Same as interrupt(false), so the cancellation is reported to BehaviorManager.
     */
    public void interrupt() {
        interrupt(false);
    }

    /**
     * Reports the cancel unless called from the publish page, with elapsed time = now − start,
     * e.g. started at 1000 and interrupted at 6000 gives 5000 ms, and progress truncated to an
     * int. The flag is then set and the upload cancelled.
     */
    public void interrupt(boolean isMoodPublishPage) {
        if (!isMoodPublishPage) {
            BehaviorManager.ins().cancelMoodUpload(mCurrentUploadingTransactionId, mCurrentUploadingStartedTimeStamp,
                    TimeFormat.getServerTimeMillisByLocal() - mCurrentUploadingStartedTimeStamp, (int) mCurrentUploadingProgress);
        }
        // Set before cancel() so the onCancel → failedNotifyEvent path that the cancel may trigger
        // sees it and clears state instead of showing the failure hint.
        needInterrupt = true;
        CancelTask cancelTask = this.cancelTask;
        if (cancelTask != null && !cancelTask.isCancel()) {
            cancelTask.cancel();
        }
        // Only the upload flag is cleared; a running local save keeps isUpload() true until it
        // finishes.
        mCurrentlyUploaded = false;
        // From the publish page the progress item and saved record are cleared right away instead
        // of waiting for a callback.
        if (isMoodPublishPage) {
            onFailed();
        }
    }

    /**
     * Clean-up used for interrupted uploads: removes the progress item and the saved record
     * without any hint; unrelated to the upload callback of the same name.
     */
    private void onFailed() {
        notifyCurrentDelete();
        clearCurrent();
    }

    /**
     * Rebuilds materials from the saved JSON record, or returns null when none is saved or the
     * JSON cannot be parsed. Missing keys fall back to org.json's opt defaults rather than
     * throwing, and fields not written by save() are not restored.
     */
    public V2MoodMaterials get() {
        String result = BaseUserConfig.ins().getCheckUploadSign();
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);

                return new V2MoodMaterials(
                        json.optString("cover"),
                        json.optString("video"),
                        json.optString("audio"),
                        json.optBoolean("saveToLocal"),
                        json.optLong("createTime"),
                        json.optInt("duration"),
                        json.optInt("privacyType"),
                        json.optInt("styleId"),
                        json.optInt("scriptType"),
                        json.optString("classifyId"),
                        json.optString("notationId"),
                        json.optString("rootId"),
                        json.optString("chorusType"),
                        json.optString("mediaType"),
                        json.optString("feedType"),
                        json.optBoolean("isInstrument")
                );
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Saves the subset of fields that get() reads back; if building the JSON throws, the record is
     * cleared with the same no-argument call clearCurrent uses.
     */
    private void save(V2MoodMaterials info) {
        BaseUserConfig config = BaseUserConfig.ins();
        try {
            JSONObject json = new JSONObject();
            json.put("cover", info.getCoverFilePath());
            json.put("video", info.getVideoFilePath());
            json.put("audio", info.getMusicInstrumentAudioFilePath());
            json.put("saveToLocal", info.isSaveToLocal());
            json.put("createTime", info.getCreateTime());
            json.put("duration", info.getDuration());
            json.put("privacyType", info.getPrivacyType());
            json.put("styleId", info.getStyleId());
            json.put("scriptType", info.getScriptType());
            json.put("classifyId", info.getClassifyId());
            json.put("notationId", info.getNotationId());
            json.put("rootId", info.getRootId());
            json.put("chorusType", info.getChorusType());
            json.put("mediaType", info.getMediaType());
            json.put("feedType", info.getFeedType());
            json.put("isInstrument", info.isInstrument());

            config.setCheckUploadSign(json.toString());
        } catch (Exception e) {
            config.setCheckUploadSign();
        }
    }

    /**
     * Marks that nothing is being shown and removes the saved record, so checkUpload and
     * refreshProgress treat the upload as gone.
     */
    private void clearCurrent() {
        mCurrentProgress = -1;
        BaseUserConfig.ins().setCheckUploadSign();
    }

    /**
     * Handle of the upload in progress, or null once any terminal callback has run.
     */
    private CancelTask cancelTask;
    private long mCurrentUploadingStartedTimeStamp;
    /**
     * Holds "not initial" before the first upload, "requesting" until the server replies, then the
     * real id, and "finished" after success or failure.
     */
    private String mCurrentUploadingTransactionId = "not initial";
    /**
     * Raw float progress from the upload, truncated to an int only in the cancel report.
     */
    private float mCurrentUploadingProgress;// 0~100

    /**
     * Sends a PATCH recording a publish against the notation; the classify id is added only when
     * non-empty, and the response is ignored through IgnoreCallback.
     */
    private void countNotationStat(Context context, String classifyId, String notationId) {
        if (context == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>(6);
        params.put("notationId", notationId);
        params.put("action", "publish");
        if (!TextUtils.isEmpty(classifyId)) {
            params.put("classifyId", classifyId);
        }
        OwnRequest.OwnRequestCallback callback = new OwnRequest.IgnoreCallback();
        new OwnRequest.OwnRequestBuilder(context, callback)
                .interfaceName("/v2/api/feed/notation/stat")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .buildOwn()
                .enqueue();
    }

}
