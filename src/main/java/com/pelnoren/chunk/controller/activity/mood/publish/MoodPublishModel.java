/*
 * Holds the state of the mood publish page: a MoodMaterials draft, the invited friends and the
 * template flags, with accessors that mostly return defaults or skip changes while no draft is
 * saved. It runs video generation on a background Task through a MoodVideoGenerator and tracks the
 * current generator, destination file and timestamp, so that a cancel or a newer run can suppress
 * a stale run's start message and progress updates. Generation events go through MessageSender as
 * what-codes to InnerHandler on the main looper, which unpacks them and calls the bound Binder, if
 * there is one. Three OwnRequest HTTP calls report their results to callbacks passed in by the
 * caller.
 */
package com.pelnoren.chunk.controller.activity.mood.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.export.MoodVideoGenerator;
import com.pelnoren.chunk.controller.activity.mood.publish.MoodPublishContract.IModel;
import com.pelnoren.chunk.controller.activity.mood.publish.MoodPublishContract.IModel.Binder;
import com.pelnoren.chunk.controller.activity.mood.publish.MoodPublishContract.IModel.ICheckBeenCallback;
import com.pelnoren.chunk.controller.activity.mood.publish.MoodPublishContract.IModel.IChorusNotifyCallback;
import com.pelnoren.chunk.controller.activity.mood.publish.MoodPublishContract.IModel.RequestApplyTemplateListener;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoodPublishModel implements IModel {

    /**
     * Each what-code has one case in InnerHandler. The payloads are: SUCCEED an Object[5] of
     * {MoodMaterials, File×4}, FAILED an Object[2] of {Integer, File}, PROGRESS an Integer, and
     * CANCELED and STARTED a File.
     */
    private static final int MSG_GENERATE_MOOD_SUCCEED = 1;
    private static final int MSG_GENERATE_MOOD_FAILED = 2;
    private static final int MSG_GENERATE_MOOD_PROGRESS_UPDATE = 3;
    private static final int MSG_GENERATE_MOOD_CANCELED = 4;
    private static final int MSG_GENERATE_MOOD_STARTED = 5;

    /**
     * The listener that receives generation events. InnerHandler reads it when each message is
     * handled, so while it is null those messages are dropped.
     */
    private Binder mBinder;
    private final MessageSender mMessageSender = new MessageSender();

    /**
     * The draft is stored by reference, so every change method here mutates the caller's
     * MoodMaterials object. A null draft makes the getters return 0, "", -1 or false, and makes
     * the setters do nothing.
     */
    private MoodMaterials mSource;
    private String mCoverStickerLayerPath;

    /**
     * Stored exactly as passed in, so it may be null, and the caller's list is shared rather than
     * copied.
     */
    private ArrayList<BaseUserEntity> invitedFriendsList;

    /**
     * isAbleToApplyTemplateBase is set only by initApplyTemplate and isAbleToApplyTemplate only by
     * changeIsAbleToApplyTemplate. resetPageFinishInstructions clears both of them, but not
     * isApplyTemplateLimitToday.
     */
    private boolean isAbleToApplyTemplateBase;
    private boolean isAbleToApplyTemplate;
    private boolean isApplyTemplateLimitToday;

    /**
     * Token of the current generation run, checked against each progress callback's token;
     * cancelDuringVideoGenerate sets it to 0. The two volatile fields below are written on the
     * caller's thread and read from the background task and the generator callbacks.
     */
    private long mGenerateTimestamp;
    private volatile File mDuringVideoGenerateFile;
    private volatile MoodVideoGenerator mDuringVideoGenerator;

    /**
     * Package-private, so only classes in this package can create the model.
     */
    MoodPublishModel() {
    }

    @Override
    public Subscription bind(Binder binder) {
        // Releasing first means that rebinding drops the previous binder and message sender before
        // the new handler is installed.
        unbind();
        if (binder != null) {
            mBinder = binder;
            // Each bind installs a fresh InnerHandler, which holds this model only weakly.
            mMessageSender.initial(new InnerHandler(this));
        }
        // Returned even for a null binder. In that case the model stays unbound and the
        // subscription reports itself unsubscribed at once, because its binder is null.
        return new MoodPublishModelSubscription(binder);
    }

    @Override
    public void unbind() {
        mBinder = null;
        mMessageSender.release();
    }

    @Override
    public void saveMoodMaterials(MoodMaterials source) {
        mSource = source;
    }

    @Override
    public MoodMaterials provideMoodMaterials() {
        return mSource;
    }

    @Override
    public void saveCoverStickerLayerPath(String coverStickerLayerPath) {
        mCoverStickerLayerPath = coverStickerLayerPath;
    }

    @Override
    public String provideCoverStickerLayerPath() {
        return mCoverStickerLayerPath;
    }

    @Override
    public int provideMoodPrivacyType() {
        // Returns 0 when no draft has been saved.
        return mSource == null ? 0 : mSource.getPrivacyType();
    }

    @Override
    public void changePrivacyType(int type) {
        if (mSource != null) {
            mSource.changePrivacyType(type);
        }
    }

    @Override
    public boolean provideSaveToLocal() {
        return mSource != null && mSource.isSaveToLocal();
    }

    @Override
    public boolean provideIsAccompanySupportChorus() {
        return mSource != null && mSource.canChorus;
    }

    @Override
    public boolean provideIsUserSwitchAllowToChorusOn() {
        return mSource != null && mSource.isAllowChorusOrNotifyChorused();
    }

    @Override
    public boolean provideShowScore() {
        return mSource != null && mSource.isShowScore();
    }


    @Override
    public void changeSaveToLocal(boolean on) {
        if (mSource != null) {
            mSource.changeSaveToLocal(on);
            // The app-wide preference is written only when a draft exists, so a toggle made
            // without a draft changes neither the draft nor the preference.
            HelperUtils.getHelperAppInstance().setMoodSave2Local(on);
        }
    }

    @Override
    public void changeIsAccompanySupportChorus(boolean on) {
        if (mSource != null) {
            mSource.canChorus = on;
        }
    }

    @Override
    public void changeIsUserSwitchAllowToChorus(boolean on) {
        if (mSource != null) {
            mSource.changeAllowChorusOrNotifyChorused(on);
        }
    }

    @Override
    public void changeAllowChorusNotify(Context context, String userId, final IChorusNotifyCallback callback) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject json) {
                if (callback != null) {
                    callback.onChorusNotifySuccess(json.optInt("relationShip"));
                }
            }

            @Override
            protected void onRequestFailed(int errorResult, String msg) {
                if (callback != null) {
                    callback.onChorusNotifyFail();
                }
            }
        }).interfaceName("/api/user/relationship")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("targetUserId", userId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();

    }

    @Override
    public void changeShowScore(boolean on) {
        if (mSource != null) {
            mSource.changeShowScore(on);
        }
    }

    @Override
    public String provideDescription() {
        return mSource == null ? "" : mSource.getDescription();
    }

    @Override
    public boolean changeDescription(String description) {
        return mSource != null && mSource.setDescription(description);
    }

    @Override
    public String provideCoverPath() {
        return mSource == null ? "" : mSource.getCoverFilePath();
    }

    @Override
    public String provideCoverSourcePath() {
        return mSource == null ? "" : mSource.getCustomCoverSourceFilePath();
    }

    @Override
    public int provideCoverSourceVideoFrameIndex() {
        // Returns -1 when no draft has been saved.
        return mSource == null ? -1 : mSource.getCustomCoverVideoFrameIndex();
    }

    @Override
    public void changeCoverPath(String coverFilePath, String sourceFilePath, int videoFrameIndex) {
        if (mSource != null) {
            mSource.setCoverFilePath(coverFilePath, sourceFilePath, videoFrameIndex);
        }
    }

    @Override
    public void generateMoodVideo(final Context context, final MoodResourcesFileGenerator fileGenerator, final int requestType, final File destFile) {
        // Cancelling first sends CANCELED for any run still in progress, with its file, before the
        // new run takes over the shared fields.
        cancelDuringVideoGenerate();
        // The draft is captured here, so a later saveMoodMaterials does not change what this run
        // renders or what the success message reports.
        final MoodMaterials source = mSource;
        // The same value is stored as the current token and given to the generator. For example,
        // run A starts at 1000 and run B at 2000; a progress callback from A carrying 1000 then
        // fails the check against 2000 and is dropped.
        final long timestamp = mGenerateTimestamp = System.currentTimeMillis();
        final MoodVideoGenerator videoGenerator = mDuringVideoGenerator = new MoodVideoGenerator(context, timestamp);
        mDuringVideoGenerateFile = destFile;
        // The background task checks that the generator created above is still the current one,
        // so a cancel or a newer generate that runs before the task starts makes the task return
        // without sending any start or result message.
        new Task(-1, (task, taskId, params) -> {
            final MoodVideoGenerator generator = videoGenerator;
            if (generator != mDuringVideoGenerator) {   // 生成限制 在退出生成之后不会执行结果回调
                return;
            }
            // Sent from the background thread; the binder receives it on the main thread through
            // InnerHandler.
            mMessageSender.sendMessage(MSG_GENERATE_MOOD_STARTED, destFile);

            generator.generateMoodVideo(fileGenerator, requestType, destFile, source, new MoodVideoGenerator.MoodVideoGeneratorListener() {
                @Override
                public void onGenerateSucceed(File moodVideo, File copyVideo, File coverCopy, File sourceFile) {
                    // The array order must match the indices that InnerHandler's SUCCEED case
                    // unpacks, and its length must stay 5.
                    mMessageSender.sendMessage(MSG_GENERATE_MOOD_SUCCEED, new Object[]{source, moodVideo, copyVideo, coverCopy, sourceFile});
                    // A cancelled run's result is still sent (the presenter starts the waiting
                    // file on it), but only the current run clears the fields.
                    if (generator == mDuringVideoGenerator) {
                        mDuringVideoGenerator = null;
                        mDuringVideoGenerateFile = null;
                    }
                }

                @Override
                public void onGenerateFailed(int errorCode, File sourceFile) {
                    // The error code is boxed as an Integer, which the FAILED case unboxes at
                    // index 0, with the file at index 1.
                    mMessageSender.sendMessage(MSG_GENERATE_MOOD_FAILED, new Object[]{errorCode, sourceFile});
                    if (generator == mDuringVideoGenerator) {
                        mDuringVideoGenerator = null;
                        mDuringVideoGenerateFile = null;
                    }
                }
            }, new MoodVideoGenerator.MoodVideoGeneratorProgressListener() {
                @Override
                public void onGenerateProgressChanged(long timestampToken, final int progress, int trackType) {
                    // This drops progress from a run that was cancelled or replaced, and after a
                    // cancel every token differs from 0, so no progress gets through until the
                    // next generate.
                    if (timestampToken == mGenerateTimestamp) {
                        mMessageSender.sendMessage(MSG_GENERATE_MOOD_PROGRESS_UPDATE, progress);
                    }
                }
            });
        }).postToBackground();
    }

    @Override
    public void cancelDuringVideoGenerate() {
        final MoodVideoGenerator generator = mDuringVideoGenerator;
        mDuringVideoGenerator = null;
        mGenerateTimestamp = 0;
        final File file = mDuringVideoGenerateFile;
        mDuringVideoGenerateFile = null;
        if (generator != null) {
            generator.cancelAudioMerge();
            mMessageSender.sendMessage(MSG_GENERATE_MOOD_CANCELED, file);
        }
    }

    @Override
    public boolean provideHQ() {
        return mSource != null && mSource.isHQ();
    }

    @Override
    public void changeHQ(boolean isHQ) {
        if (mSource != null) {
            mSource.setHQ(isHQ);
        }
    }

    /*邀请好友*/
    @Override
    public ArrayList<BaseUserEntity> provideInvitedFriends() {
        return invitedFriendsList;
    }

    @Override
    public void changeInvitedFriends(ArrayList<BaseUserEntity> friendsList) {
        this.invitedFriendsList = friendsList;
    }

    /**
     * A one-shot read: it returns the draft's same-topic entity and then clears it, so a second
     * call returns null.
     */
    @Override
    public MoodSameTopicEntity provideSourceBeanInfo() {
        MoodSameTopicEntity item = null;
        if (mSource != null) {
            item = mSource.getSameTopic();
            mSource.setSameTopic(null);
        }
        return item;
    }

    @Override
    public void changeUploadDescription(String str) {
        if (mSource != null) {
            mSource.setUploadDescription(str);
        }
    }

    @Override
    public void changeUploadBeenTopicIDArray(String beenTopicIDs) {
        if (mSource != null) {
            mSource.setUploadTopicIDArray(beenTopicIDs);
        }
    }

    @Override
    public void checkBeenTopic(Context context, String[] topicList, final ICheckBeenCallback checkCallback) {
        StringBuilder params = new StringBuilder();
        if (topicList != null) {
            boolean isFirst = true;
            for (String item : topicList) {
                if (isFirst) isFirst = false;
                else params.append(",");
                params.append(item);
            }
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject json) {
                if (checkCallback != null) {
                    int len;
                    String[] checked = null;
                    JSONArray data = json.optJSONArray("data");
                    if (data != null && (len = data.length()) > 0) {
                        checked = new String[len];
                        for (int index = 0; index < len; index++) {
                            checked[index] = data.optString(index);
                        }
                    }
                    // The callback is always called on success, even when checked is null.
                    checkCallback.onCheckBeenSuccess(checked);
                }
            }

            @Override
            protected void onRequestFailed(int errorResult, String msg) {
                if (checkCallback != null) {
                    checkCallback.onCheckBeenFail();
                }
            }
        }).interfaceName("/v2/api/topic/useble")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("topicIds", params.toString())
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void initApplyTemplate(boolean isAbleToApplyTemplate) {
        this.isAbleToApplyTemplateBase = isAbleToApplyTemplate;
    }

    @Override
    public boolean isAbleToApplyTemplateBase() {
        return isAbleToApplyTemplateBase;
    }

    @Override
    public void changeIsAbleToApplyTemplate(boolean isAbleToApplyTemplate) {
        this.isAbleToApplyTemplate = isAbleToApplyTemplate;
    }

    @Override
    public boolean isAbleToApplyTemplate() {
        return isAbleToApplyTemplate;
    }

    @Override
    public void changeIsApplyTemplate(boolean isApplyTemplate) {
        if (null != mSource) {
            mSource.setApplyTemplate(isApplyTemplate);
        }
    }

    @Override
    public boolean isApplyTemplate() {
        return null != mSource && mSource.isApplyTemplate();
    }

    @Override
    public void setIsApplyTemplateLimitToday(boolean isApplyTemplateLimitToday) {
        this.isApplyTemplateLimitToday = isApplyTemplateLimitToday;
    }

    @Override
    public boolean provideIsApplyTemplateLimitToday() {
        return isApplyTemplateLimitToday;
    }

    @Override
    public void requestApplyTemplate(Context context, final RequestApplyTemplateListener applyTemplateListener) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject json) {
                if (null != applyTemplateListener) {
                    applyTemplateListener.onRequestSuccess(1 == json.optInt("isAbleToApply", 0));
                }
            }

            @Override
            protected void onRequestFailed(int errorResult, String msg) {
                if (null != applyTemplateListener) {
                    applyTemplateListener.onRequestFail(errorResult, msg);
                }
            }
        }).interfaceName("/v2/api/feed/template")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .param("feedType", String.valueOf(MoodConfig.convertScriptType2ServerValue(2)))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();

    }

    @Override
    public void resetPageFinishInstructions() {
        changeIsApplyTemplate(false);
        isAbleToApplyTemplateBase = false;
        isAbleToApplyTemplate = false;
    }

    @Override
    public boolean isRank() {
        return null != mSource && mSource.isRank();
    }

    @Override
    public boolean isUserSetRank() {
        return null != mSource && mSource.isUserSetRank();
    }

    @Override
    public void changeUserSetRank(boolean isUserSetRank) {
        if (null != mSource) {
            mSource.setUserSetRank(isUserSetRank);
        }
    }

    @Override
    public void changeRankStatus(boolean isRank) {
        if (null != mSource) {
            mSource.setRank(isRank);
        }
    }

    @Override
    public void changeRankRegion(String region) {
        if (null != mSource) {
            mSource.setRankRegion(region);
        }
    }


    /**
     * Static and holding the model only weakly, so queued messages do not keep the model alive. It
     * is tied to the main looper, so every Binder callback runs on the UI thread whichever thread
     * sent the message.
     */
    private static class InnerHandler extends Handler {

        private final WeakReference<MoodPublishModel> mModelRef;

        private InnerHandler(MoodPublishModel model) {
            super(Looper.getMainLooper());
            mModelRef = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the model has been collected, queued events are discarded.
            final MoodPublishModel model = mModelRef.get();
            if (model == null) {
                return;
            }
            // The binder is read when the message is handled, not when it was sent, so events
            // queued before unbind are dropped, and events queued before a rebind go to the new
            // binder.
            final Binder binder = model.mBinder;
            switch (msg.what) {
                case MSG_GENERATE_MOOD_SUCCEED: {
                    if (binder != null) {
                        // A payload that is not an array of exactly five items is ignored without
                        // any callback.
                        if (msg.obj instanceof Object[]) {
                            Object[] outputs = (Object[]) msg.obj;
                            if (outputs.length == 5) {
                                MoodMaterials materials = (MoodMaterials) outputs[0];
                                File exportMood = (File) outputs[1];
                                File exportMoodCopy = (File) outputs[2];
                                File coverCopy = (File) outputs[3];
                                File recordFile = (File) outputs[4];
                                binder.onGenerateMoodSucceed(materials, exportMood, exportMoodCopy, coverCopy, recordFile);
                            }
                        }
                    }
                    break;
                }

                case MSG_GENERATE_MOOD_FAILED: {
                    if (binder != null) {
                        if (msg.obj instanceof Object[]) {
                            Object[] outputs = (Object[]) msg.obj;
                            if (outputs.length == 2) {
                                // Unboxes the Integer that onGenerateFailed boxed.
                                int errorCode = (int) outputs[0];
                                File recordFile = (File) outputs[1];
                                binder.onGenerateMoodFailed(errorCode, recordFile);
                            }
                        }
                    }
                    break;
                }

                case MSG_GENERATE_MOOD_PROGRESS_UPDATE: {
                    if (binder != null) {
                        // The payload is the Integer progress boxed at send time.
                        int progress = (int) msg.obj;
                        binder.onGenerateMoodProgressUpdate(progress);
                    }
                    break;
                }

                case MSG_GENERATE_MOOD_CANCELED: {
                    if (binder != null) {
                        File file = (File) msg.obj;
                        binder.onGenerateMoodCanceled(file);
                    }
                    break;
                }

                case MSG_GENERATE_MOOD_STARTED: {
                    if (binder != null) {
                        File file = (File) msg.obj;
                        binder.onGenerateMoodStarted(file);
                    }
                    break;
                }
            }
        }

    }

    /**
     * Non-static, so it compares its own binder with the model's current mBinder. A later bind
     * with another binder therefore makes older subscriptions report themselves unsubscribed.
     */
    private class MoodPublishModelSubscription implements Subscription {

        private Binder binder;

        private MoodPublishModelSubscription(Binder binder) {
            this.binder = binder;
        }

        @Override
        public boolean isUnsubscribed() {
            // This is true once the binder is cleared or replaced, whether by this subscription,
            // by unbind, or by a newer bind.
            return binder == null || binder != mBinder;
        }

        @Override
        public void unsubscribe() {
            // Only the subscription that is still current can detach the model, so an old
            // subscription cannot unbind a binder bound after it.
            if (binder == mBinder) {
                mBinder = null;
                // After mBinder is cleared, unbind also releases the message sender. The local
                // binder is then dropped so the subscription stays unsubscribed for good.
                unbind();
            }
            binder = null;
        }
    }

}
