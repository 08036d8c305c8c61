/*
 * Keeps the state for mood recording: the chosen related accompany, its collect status and one
 * accompany-collect subscriber. It also starts network and resource requests and sends their
 * results back through callbacks. Collect, uncollect and status requests report to whichever
 * subscriber is current when the reply arrives, so replacing or unsubscribing it quietly drops
 * late results. Delayed tasks go through one MessageSender, so they can be cancelled one by one or
 * all at once. Downloading a same-style effect chains two steps: first fetch the effect entity by
 * id if needed, then load its resource files.
 */
package com.pelnoren.chunk.controller.activity.mood.record.abs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordContract;
import com.pelnoren.chunk.model.accompany.AccompanyCollectData;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.MoodResources;
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * AbsMoodRecordModel <br/>
 * Description: abstract mood record model. The relevant biz logic class on data's changing and biz logic on data's accessing will be realized here.
 *
 */
public class AbsMoodRecordModel implements AbsMoodRecordContract.IModel {

    /**
     * Only one subscriber slot exists. Each subscribe call overwrites it, and every request
     * callback reads it at reply time rather than at request time.
     */
    private AccompanyCollectRequestSubscriber mAccompanyCollectRequestSubscriber;
    /**
     * Holds whatever the presenter saved. The default 0 matches the "no accompany" code sent by
     * requestAccompanyCollectStatus.
     */
    private int mCollectStatus = 0;
    private MoodRelatedAccompanyEntity relatedAccompany;

    private final MessageSender mMessageSender = new MessageSender();

    public AbsMoodRecordModel(){
        // The sender is given a Handler bound to the main Looper, so delayed tasks posted from
        // here target the main thread.
        mMessageSender.initial(new Handler(Looper.getMainLooper()));
    }

    @Override
    public final void saveRelatedAccompany(MoodRelatedAccompanyEntity relatedAccompany) {
        this.relatedAccompany = relatedAccompany;
    }

    @Override
    public final MoodRelatedAccompanyEntity provideRelatedAccompany() {
        return relatedAccompany;
    }

    @Override
    public final Subscription subscribeAccompanyCollectRequest(AccompanyCollectRequestSubscriber subscriber) {
        // Subscribing again replaces the earlier subscriber. The earlier Subscription then reports
        // isUnsubscribed true, because it compares by identity against this field.
        mAccompanyCollectRequestSubscriber = subscriber;
        return new AbsMoodRecordModelAccompanyCollectRequestSubscription(this, subscriber);
    }

    @Override
    public final void saveCollectStatus(int status) {
        mCollectStatus = status;
    }

    @Override
    public final int provideCollectStatus() {
        return mCollectStatus;
    }

    @Override
    public final void requestRunDelayedTask(Runnable task, long delayMillis) {
        mMessageSender.postDelayed(task, delayMillis);
    }

    @Override
    public final void requestCancelDelayedTask(Runnable task) {
        mMessageSender.removeCallback(task);
    }

    @Override
    public final void requestCancelAllDelayTasks() {
        mMessageSender.clear();
    }

    @Override
    public final void requestAccompanyCollectStatus(Context context, int accompanyId) {
        // Only a positive id triggers a network fetch. For example, an id of 0 or -3 goes straight
        // to the else branch and reports 0 synchronously.
        if(accompanyId > 0){
            // The collected ids are refreshed first, then the lookup is made against
            // AccompanyCollectManager. This means the 2/1 answer reflects the fetched list.
            new AccompanyCollectData().requestCollectedAccompanyIds(context, () -> {
                if(mAccompanyCollectRequestSubscriber != null) {
                    // 2 = collected, 1 = not collected
                    mAccompanyCollectRequestSubscriber.onRequestCollectStatusSucceed(AccompanyCollectManager.ins().isAccompanyCollected(accompanyId) ?
                            2 : 1);
                }
            });
        }else{
            if(mAccompanyCollectRequestSubscriber != null){
                // 0 = no accompany
                mAccompanyCollectRequestSubscriber.onRequestCollectStatusSucceed(0);
            }
        }
    }

    @Override
    public final void requestCollectAccompany(Context context, int accompanyId) {
        // Uses the default loading indicator and the fixed source tag "orderSing". Both success
        // and failure are forwarded to the current subscriber, if any.
        new AccompanyCollectData().requestCollectAccompany(context, HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT, accompanyId, "orderSing", null, new AccompanyCollectData.IRequestCollectAccompanyListener() {
            @Override
            public void onSuccess() {
                if(mAccompanyCollectRequestSubscriber != null){
                    mAccompanyCollectRequestSubscriber.onRequestCollectAccompanySucceed();
                }
            }

            @Override
            public void onFail(int errorCode, String reason) {
                if(mAccompanyCollectRequestSubscriber != null){
                    mAccompanyCollectRequestSubscriber.onRequestCollectAccompanyFailed(errorCode, reason);
                }
            }
        });
    }

    @Override
    public final void requestUncollectAccompany(Context context, int accompanyId) {
        // Only the success lambda is passed here, so the subscriber is told only about a
        // successful uncollect.
        new AccompanyCollectData().cancelCollectedAccompany(context, accompanyId, () -> {
            if(mAccompanyCollectRequestSubscriber != null){
                mAccompanyCollectRequestSubscriber.onRequestUncollectAccompanySucceed();
            }
        });
    }

    @Override
    public final void loadMoodVideoPreassemblingEffectResource(MoodVideoPreassemblingEffectResourceEntity preassemblingEffect, MoodResourcesFileGenerator moodResourcesFileGenerator, MoodResources.ResourceLoadListener<MoodVideoPreassemblingEffectResourceEntity> loadListener) {
        new MoodResources().loadMoodVideoPreassemblingEffectResource(preassemblingEffect, moodResourcesFileGenerator, loadListener);
    }

    @Override
    public final void requestPreassemblingEffect(Context context, MoodResourcesFileGenerator moodResourcesFileGenerator, int preassemblingEffectId, AbsOthersMoodRecordContract.IModel.PreassemblingEffectRequestCallback callback) {
        // This is the final local the parser callback below captures when it builds each entity.
        final MoodResourcesFileGenerator generator = moodResourcesFileGenerator;
        // Sends a GET to /v2/api/magic with magicId set to the decimal id, with no toast and no
        // loading indicator. The reply is parsed by onParseData before it reaches
        // onRequestSuccess.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodVideoPreassemblingEffectResourceEntity>() {
            @Override
            protected void onRequestSuccess(MoodVideoPreassemblingEffectResourceEntity data) {
                if(callback != null){
                    callback.onSucceed(data);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if(callback != null){
                    callback.onFailed(errorCode, reason);
                }
            }

            @Override
            protected MoodVideoPreassemblingEffectResourceEntity onParseData(JSONObject jsonObject) {
                // A null response body parses to a null entity instead of throwing.
                if(jsonObject == null){
                    return null;
                }
                // optJSONObject returns null when "magic" is absent or not an object, so the
                // entity constructor can receive null here.
                JSONObject fObj = jsonObject.optJSONObject("magic");
                return new MoodVideoPreassemblingEffectResourceEntity(fObj, generator);
            }
        }).interfaceName("/v2/api/magic").httpMethodEnum(HttpMethodEnum.GET).param("magicId", String.valueOf(preassemblingEffectId)).isShowToast(false).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
    }

    @Override
    public final void requestDownloadSameStylePreassemblingEffect(Context context, MoodResourcesFileGenerator moodResourcesFileGenerator, VideoSameStyleEntity videoSameStyle, AbsOthersMoodRecordContract.IModel.SameStylePreassemblingEffectDownloadCallback callback) {
        // Missing input is reported as a success, not a failure, and the same possibly null
        // same-style object is handed back.
        if(context == null || videoSameStyle == null){
            if(callback != null){
                callback.onDownloadSucceed(videoSameStyle);
            }
            return;
        }
        // Maps the resource-load outcome onto the download callback. It always returns
        // videoSameStyle rather than the loaded entity, and treats files that already exist
        // locally the same as a fresh download.
        final MoodResources.ResourceLoadListener<MoodVideoPreassemblingEffectResourceEntity> loadListener = new MoodResources.ResourceLoadListenerAdapter<MoodVideoPreassemblingEffectResourceEntity>() {
            @Override
            public void onDownloadSucceed(MoodVideoPreassemblingEffectResourceEntity resourceEntity, boolean isLocalExist) {
                if(callback != null){
                    callback.onDownloadSucceed(videoSameStyle);
                }
            }

            @Override
            public void onDownloadFailed(MoodVideoPreassemblingEffectResourceEntity resourceEntity) {
                if(callback != null){
                    callback.onDownloadFailed(videoSameStyle);
                }
            }
        };

        MoodVideoPreassemblingEffectResourceEntity preassemblingEffect = videoSameStyle.preassemblingEffect;
        // Without a cached entity, the id is resolved through requestPreassemblingEffect first and
        // then loaded. With a cached entity, the load starts at once.
        if(preassemblingEffect == null){
            final int preassemblingEffectId = videoSameStyle.preassemblingEffectIdOrFaceStickerId;
            AbsOthersMoodRecordContract.IModel.PreassemblingEffectRequestCallback requestListener = new AbsOthersMoodRecordContract.IModel.PreassemblingEffectRequestCallback() {
                @Override
                public void onSucceed(MoodVideoPreassemblingEffectResourceEntity resourceEntity) {
                    // Storing the fetched entity on the same-style object means a later call for
                    // it takes the else branch and skips the request.
                    videoSameStyle.preassemblingEffect = resourceEntity;
                    loadMoodVideoPreassemblingEffectResource(resourceEntity, moodResourcesFileGenerator, loadListener);
                }

                @Override
                public void onFailed(int errorCode, String reason) {
                    // error code 480024 is reported as a successful download
                    if(errorCode == 480024){
                        if(callback != null){
                            callback.onDownloadSucceed(videoSameStyle);
                        }
                    }else{
                        if(callback != null){
                            callback.onDownloadFailed(videoSameStyle);
                        }
                    }
                }
            };

            // The id field is named for either an effect or a face sticker. It is sent as magicId
            // whichever it holds.
            requestPreassemblingEffect(context, moodResourcesFileGenerator, preassemblingEffectId, requestListener);
        }else{
            loadMoodVideoPreassemblingEffectResource(preassemblingEffect, moodResourcesFileGenerator, loadListener);
        }
    }

    /**
     * Sends a report only when the audio input reads zero and the app config asks for these
     * statistics. It posts the device name and numeric input mode with no loading indicator or
     * toast, and ignores the result. For example, a null or empty device name is sent as
     * "unknown", and a mode of 2 is sent as "2".
     */
    protected final void checkAudioDeviceInputMode(Context context){
        final boolean isAudioInputZero = AudioDevice.isAudioInputZero();
        if(isAudioInputZero){
            AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
            if(appStatusConfig != null && appStatusConfig.needDoAudioInputModeStatistics()){
                final int mode = AudioDevice.getAudioInputMode();
                final String deviceName = AudioDevice.getDeviceName();
                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                        .interfaceName("/v2/api/feed/unable/collect")
                        .httpMethodEnum(HttpMethodEnum.POST).param("device", deviceName == null || deviceName.length() <= 0 ? "unknown" : deviceName)
                        .param("mode", String.valueOf(mode))
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                        .isShowToast(false)
                        .buildOwn()
                        .enqueue();
            }
        }
    }

    /**
     * Holds the model only weakly, so an outstanding Subscription does not keep the model
     * reachable. The subscriber reference stays strong for the identity checks.
     */
    private static class AbsMoodRecordModelAccompanyCollectRequestSubscription implements Subscription {

        private final AccompanyCollectRequestSubscriber subscriber;
        private final WeakReference<AbsMoodRecordModel> mModelReference;

        private AbsMoodRecordModelAccompanyCollectRequestSubscription(AbsMoodRecordModel model, AccompanyCollectRequestSubscriber subscriber){
            this.subscriber = subscriber;
            this.mModelReference = new WeakReference<>(model);
        }

        @Override
        public boolean isUnsubscribed() {
            final AbsMoodRecordModel model = mModelReference.get();
            // Counts as unsubscribed once the model has been collected or the model's slot holds a
            // different subscriber.
            return model == null || model.mAccompanyCollectRequestSubscriber != subscriber;
        }

        @Override
        public void unsubscribe() {
            final AbsMoodRecordModel model = mModelReference.get();
            // Clears the slot only if it still holds this subscriber. Unsubscribing a stale
            // Subscription therefore leaves a newer subscriber in place.
            if(model != null && model.mAccompanyCollectRequestSubscriber == subscriber){
                model.mAccompanyCollectRequestSubscriber = null;
            }
            // After this, get() returns null, so isUnsubscribed reports true from now on and a
            // repeated unsubscribe does nothing.
            mModelReference.clear();
        }
    }

}
