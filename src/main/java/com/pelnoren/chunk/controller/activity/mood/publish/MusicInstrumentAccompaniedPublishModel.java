/*
 * Holds the state of the publish page: the creation materials, template flags, and the generation
 * run in progress. It also performs the page's background and network work. generateMoodVideo runs
 * a video generator on a background task and posts each outcome as a message code. InnerHandler
 * then dispatches that code on the main looper to whichever Binder is bound at that moment.
 * Generation runs are told apart by their generator instance and a start timestamp, so results
 * from a cancelled or replaced run are dropped or ignored. bind must come before generation for
 * any outcome to reach a listener, because the message sender only gets its handler in bind.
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
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentResourceFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.export.MusicInstrumentAccompaniedVideoGenerator;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicInstrumentAccompaniedPublishModel implements MusicInstrumentAccompaniedPublishContract.IModel {
    /**
     * Gets an InnerHandler in bind and is released in unbind. Generation messages are sent through
     * it by their code with a payload.
     */
    private final MessageSender mMessageSender = new MessageSender();

    /**
     * Null until saveMoodMaterials is called. Almost every getter and setter below guards against
     * this, falling back to 0, false, an empty string or doing nothing.
     */
    private MusicInstrumentAccompaniedMaterials mSource;
    private Binder mBinder;
    /**
     * Start time of the current run, passed to its generator. Progress reports whose timestamp
     * differs are dropped, and cancel resets it to 0.
     */
    private long mGenerateTimestamp;
    /**
     * Volatile because the background task and the generator callbacks read and clear it while the
     * main thread may replace it.
     */
    private volatile File mDuringVideoGenerateFile;
    private volatile MusicInstrumentAccompaniedVideoGenerator mDuringVideoGenerator;
    private boolean isAbleToApplyTemplateBase;
    private boolean isAbleToApplyTemplate;
    private boolean isApplyTemplateLimitToday;

    MusicInstrumentAccompaniedPublishModel(){

    }

    /**
     * Unbinds first, so at most one binder is held. A null binder leaves the model unbound, yet a
     * subscription is still returned, and that subscription already reports itself unsubscribed.
     */
    @Override
    public Subscription bind(Binder binder) {
        unbind();
        if(binder!=null){
            mBinder = binder;
            mMessageSender.initial(new InnerHandler(this));
        }
        return new MoodPublishModelSubscription(binder);
    }

    @Override
    public void unbind() {
        mBinder = null;
        mMessageSender.release();
    }

    @Override
    public void saveMoodMaterials(MusicInstrumentAccompaniedMaterials materials) {
        mSource = materials;
    }

    @Override
    public MusicInstrumentAccompaniedMaterials provideMoodMaterials() {
        return mSource;
    }

    @Override
    public int provideMoodPrivacyType() {
        return mSource==null? 0 :mSource.getPrivacyType();
    }

    @Override
    public void changePrivacyType(int type) {
        if(mSource!=null) mSource.changePrivacyType(type);
    }

    @Override
    public boolean provideSaveToLocal() {
        return mSource!=null&&mSource.isSaveToLocal();
    }

    @Override
    public void changeSaveToLocal(boolean isSave2Local) {
        if(mSource!=null){
            mSource.changeSaveToLocal(isSave2Local);
            //同时记录到全局设置
            HelperUtils.getHelperAppInstance().setMoodSave2Local(isSave2Local);
        }
    }

    @Override
    public String provideCoverPath() {
        return mSource==null?"":mSource.getCoverFilePath();
    }

    @Override
    public String provideDescription() {
        return mSource==null?"":mSource.getDescription();
    }

    @Override
    public boolean changeDescription(String description) {
        return mSource!=null&&mSource.setDescription(description);
    }


    /**
     * Cancels any earlier run first, which posts a canceled message for that run's file. It then
     * records a new generator, timestamp and target file before queuing the work, and captures the
     * materials now so later changes to mSource do not affect this run.
     */
    @Override
    public void generateMoodVideo(Context context, MusicInstrumentResourceFileGenerator fileGenerator, int previewWidth, File targetFile) {
        cancelDuringVideoGenerate();
        final MusicInstrumentAccompaniedMaterials source = mSource;
        mGenerateTimestamp = System.currentTimeMillis();
        final MusicInstrumentAccompaniedVideoGenerator runGenerator = new MusicInstrumentAccompaniedVideoGenerator(context, mGenerateTimestamp);
        mDuringVideoGenerator = runGenerator;
        mDuringVideoGenerateFile = targetFile;
        new Task(-1, (task, code, result) -> {
            // If cancel or a newer call replaced the generator before the task ran, this run does
            // nothing and posts no started message.
            MusicInstrumentAccompaniedVideoGenerator generator = mDuringVideoGenerator==runGenerator ? runGenerator : null;
            if(generator!=null){
                mMessageSender.s(MSG_GENERATE_MOOD_STARTED,targetFile);
                generator.generate(fileGenerator, previewWidth, targetFile, source, new MusicInstrumentAccompaniedVideoGenerator.MusicInstrumentAccompaniedVideoGeneratorListener() {
                    @Override
                    public void onGenerateSucceed(File moodFile, File targetGifFile, File targetCoverFile) {
                        mMessageSender.s(MSG_GENERATE_MOOD_SUCCEED,new Object[]{source,moodFile,targetGifFile,targetCoverFile});
                        // The success and failure callbacks clear the shared fields only while
                        // this run is still the current one, so a newer run keeps its fields.
                        if(mDuringVideoGenerator==generator){
                            mDuringVideoGenerator = null;
                            mDuringVideoGenerateFile = null;
                        }
                    }
                    @Override
                    public void onGenerateFailed(int errorCode, File targetFile) {
                        mMessageSender.s(MSG_GENERATE_MOOD_FAILED, new Object[]{errorCode,targetFile});
                        if(mDuringVideoGenerator==generator){
                            mDuringVideoGenerator = null;
                            mDuringVideoGenerateFile = null;
                        }
                    }
                }, new MusicInstrumentAccompaniedVideoGenerator.MusicInstrumentAccompaniedVideoGeneratorProgressListener() {
                    @Override
                    public void onGenerateProgressChanged(long timestamp, int progress, int max) {
                        // For example, run A starts at 1000, then a new call cancels it and starts
                        // run B at 2000. A late progress report from A still carries 1000, does
                        // not match, and is not posted.
                        if(timestamp==mGenerateTimestamp){
                            mMessageSender.s(MSG_GENERATE_MOOD_PROGRESS_UPDATE,progress);
                        }
                    }
                });
            }
        }).postToBackground();
    }

    /**
     * Clears the shared fields before cancelling, so the cancelled run's own callbacks fail their
     * identity check and leave a newer run's fields alone. When no run is active, nothing is
     * posted.
     */
    @Override
    public void cancelDuringVideoGenerate() {
        MusicInstrumentAccompaniedVideoGenerator generator = mDuringVideoGenerator;
        mDuringVideoGenerator = null;
        mGenerateTimestamp = 0L;
        File file = mDuringVideoGenerateFile;
        mDuringVideoGenerateFile = null;
        if(generator!=null){
            generator.cancel();
            mMessageSender.s(MSG_GENERATE_MOOD_CANCELED,file);
        }
    }

    /**
     * Take-once: the entity is cleared from the materials, so a second call returns null.
     */
    @Override
    public MoodSameTopicEntity provideSourceBeanInfo() {
        MoodSameTopicEntity sameTopic = null;
        if(mSource!=null){
            sameTopic = mSource.getSameTopic();
            mSource.setSameTopic(null);
        }
        return sameTopic;
    }

    @Override
    public void changeUploadDescription(String description) {
        if(mSource!=null) mSource.setUploadDescription(description);
    }

    @Override
    public void changeUploadBeenTopicIDArray(String beenTopicIDArray) {
        if(mSource!=null) mSource.setUploadTopicIDArray(beenTopicIDArray);
    }

    @Override
    public void checkBeenTopic(Context context, String[] beenTopics, ICheckBeenCallback checkCallback) {
        // Joins ids with commas and no trailing separator, so {"3","7"} becomes "3,7". A null or
        // empty array sends an empty string.
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        if(beenTopics!=null){
            for (String value : beenTopics) {
                if (isFirst) isFirst = false;
                else builder.append(",");
                builder.append(value);
            }
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<String[]>() {
            @Override
            protected void onRequestSuccess(String[] result) {
                if(checkCallback !=null) checkCallback.onCheckBeenSuccess(result);
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if(checkCallback !=null) checkCallback.onCheckBeenFail();
            }

            @Override
            protected String[] onParseData(JSONObject resultObj) {
                // A null response parses to null, while a response without a data array parses to
                // an empty array. Missing entries inside the array become empty strings, as
                // optString returns.
                if(resultObj==null) return null;
                JSONArray jsonArray = resultObj.optJSONArray("data");
                String[] values = null;
                if(jsonArray!=null){
                    values = new String[jsonArray.length()];
                    for(int i=0;i<values.length;i++){
                        values[i] = jsonArray.optString(i);
                    }
                }
                return values==null?new String[0]:values;
            }
        }).interfaceName("/v2/api/topic/useble").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("topicIds",builder.toString()).isShowToast(false).buildOwn().enqueue();
    }

    @Override
    public void initApplyTemplate(boolean templateBase) {
        this.isAbleToApplyTemplateBase = templateBase;
    }

    @Override
    public boolean isAbleToApplyTemplateBase() {
        return isAbleToApplyTemplateBase;
    }

    @Override
    public void changeIsAbleToApplyTemplate(boolean able) {
        this.isAbleToApplyTemplate = able;
    }

    @Override
    public boolean isAbleToApplyTemplate() {
        return isAbleToApplyTemplate;
    }

    @Override
    public void changeIsApplyTemplate(boolean applyTemplate) {
        if(mSource!=null) mSource.setApplyTemplate(applyTemplate);
    }

    @Override
    public boolean isApplyTemplate() {
        return mSource!=null&&mSource.isApplyTemplate();
    }

    @Override
    public void setIsApplyTemplateLimitToday(boolean apply) {
        this.isApplyTemplateLimitToday = apply;
    }

    @Override
    public boolean provideIsApplyTemplateLimitToday() {
        return isApplyTemplateLimitToday;
    }

    @Override
    public void requestApplyTemplate(Context context, MoodPublishContract.IModel.RequestApplyTemplateListener applyTemplateListener) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Boolean>() {
            @Override
            protected void onRequestSuccess(Boolean result) {
                if(applyTemplateListener!=null) applyTemplateListener.onRequestSuccess(result);
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if(applyTemplateListener!=null) applyTemplateListener.onRequestFail(errCode, errMsg);
            }

            @Override
            protected Boolean onParseData(JSONObject resultObj) {
                if(resultObj==null) return null;
                // A missing field defaults to 0, so the result is false unless the server sends
                // exactly 1.
                return resultObj.optInt("isAbleToApply", 0)==1;
            }
        }).interfaceName("/v2/api/feed/template").httpMethodEnum(HttpMethodEnum.PUT)
                .param("feedType",String.valueOf(MoodConfig.convertScriptType2ServerValue(4)))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).buildOwn().enqueue();
    }

    /**
     * Leaves isApplyTemplateLimitToday as it was.
     */
    @Override
    public void resetPageFinishInstructions(){
        changeIsApplyTemplate(false);
        isAbleToApplyTemplateBase = false;
        isAbleToApplyTemplate = false;
    }

    @Override
    public boolean isRank() {
        return mSource!=null&&mSource.isRank();
    }

    @Override
    public boolean isDraftRank() {
        return mSource!=null&&mSource.isDraftRank();
    }

    @Override
    public void changeRankStatus(boolean rank) {
        if (mSource != null) mSource.setRank(rank);
    }

    @Override
    public void changeRankRegion(String regin) {
        if(mSource != null) mSource.setRankRegion(regin);
    }

    /**
     * Message codes shared by the generation callbacks and InnerHandler; each one selects a Binder
     * method.
     */
    private static final int MSG_GENERATE_MOOD_SUCCEED = 0x1;
    private static final int MSG_GENERATE_MOOD_FAILED = 0x2;
    private static final int MSG_GENERATE_MOOD_PROGRESS_UPDATE = 0x3;
    private static final int MSG_GENERATE_MOOD_CANCELED = 0x4;
    private static final int MSG_GENERATE_MOOD_STARTED = 0x5;

    /**
     * Bound to the main looper, so Binder calls happen on the main thread. The weak reference
     * keeps queued messages from holding the model alive; once the model is gone, the messages are
     * dropped.
     */
    private static class InnerHandler extends Handler{
        private final WeakReference<MusicInstrumentAccompaniedPublishModel> mModelRef;
        private InnerHandler(MusicInstrumentAccompaniedPublishModel model){
            super(Looper.getMainLooper());
            mModelRef = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            MusicInstrumentAccompaniedPublishModel model = mModelRef.get();
            if(model==null) return;
            // Read at dispatch time, so a message handled after unbind has no binder and is
            // skipped.
            Binder binder = model.mBinder;
            switch (msg.what){
                case MSG_GENERATE_MOOD_PROGRESS_UPDATE:
                    if(binder!=null){
                        binder.onGenerateMoodProgressUpdate((int)msg.obj);
                    }
                    break;
                case MSG_GENERATE_MOOD_STARTED:
                    if(binder!=null){
                        binder.onGenerateMoodStarted((File)msg.obj);
                    }
                    break;
                case MSG_GENERATE_MOOD_SUCCEED:
                    // The payload must be the four-element array built in the success callback, in
                    // the order materials, movie, gif, cover; any other shape is skipped.
                    if(binder!=null&&msg.obj instanceof Object[]){
                        Object[] objs = (Object[])msg.obj;
                        if(objs.length==4){
                            binder.onGenerateMoodSucceed((MusicInstrumentAccompaniedMaterials)objs[0], (File)objs[1], (File)objs[2], (File)objs[3]);
                        }
                    }
                    break;
                case MSG_GENERATE_MOOD_FAILED:
                    // Expects the two-element array of error code and file from the failure
                    // callback.
                    if(binder!=null&&msg.obj instanceof Object[]){
                        Object[] objs = (Object[])msg.obj;
                        if(objs.length==2){
                            binder.onGenerateMoodFailed((int)objs[0],(File)objs[1]);
                        }
                    }
                    break;
                case MSG_GENERATE_MOOD_CANCELED:
                    if(binder!=null){
                        binder.onGenerateMoodCanceled((File) msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * Tied to the binder given to bind, so an older subscription can tell that it has been
     * replaced.
     */
    private class MoodPublishModelSubscription implements Subscription{

        private MusicInstrumentAccompaniedPublishContract.IModel.Binder binder;

        private MoodPublishModelSubscription(MusicInstrumentAccompaniedPublishContract.IModel.Binder binder){
            this.binder = binder;
        }

        @Override
        public boolean isUnsubscribed() {
            // True when bind got null or when a later bind has installed another binder.
            return binder==null ||binder!=mBinder;
        }

        @Override
        public void unsubscribe() {
            MusicInstrumentAccompaniedPublishContract.IModel.Binder binder = this.binder;
            // Only the current binder detaches the model, so unsubscribing an old subscription
            // leaves a newer binder in place. Either way this subscription forgets its binder.
            if(binder ==mBinder){
                mBinder =null;
                unbind();
            }
            this.binder = null;
        }
    }
}
