/*
 * The recording page's data layer. It stores presenter-supplied state: the initial handoff holder
 * and the base, accompaniment and lyric parameter objects, each kept as a plain reference with a
 * setter and getter. It drives accompaniment downloads through a lazily created
 * MoodRecordDownloadManager and relays every manager callback to the one subscriber in
 * mAccompanyRequestSubscriber. Subscribing replaces any earlier subscriber, and the returned
 * Subscription clears the slot only while it is still the current one. Retry and cancel do nothing
 * until requestDownloadAccompany has created the manager.
 */
package com.pelnoren.chunk.controller.activity.mood.record.songs;

import android.content.Context;

import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordModel;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadCallBack;
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadManager;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsAccompanyBaseEntity;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordLyricParams;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 录音页的数据模块逻辑实现
 */
final class SongsMoodRecordModel extends AbsOthersMoodRecordModel implements SongsMoodRecordContract.IModel {

    /**
     * Stays null until saveInitialData is called, so provideInitialData returns null before that.
     */
    private SongsMoodRecordDataTransform.DataTransformHolder mInitialData;

    /**
     * 保存数据跳转对象
     *
     * @param transform 数据传输对象
     */
    @Override
    public void saveInitialData(SongsMoodRecordDataTransform.DataTransformHolder transform) {
        mInitialData = transform;
    }

    @Override
    public SongsMoodRecordDataTransform.DataTransformHolder provideInitialData() {
        return mInitialData;
    }

    /**
     * 订阅伴奏相关请求结果
     *
     * @param subscriber 订阅对象
     * @return 订阅对象的可取消订阅接口
     */
    @Override
    public Subscription subscribeAccompanyRequest(AccompanyRequestSubscriber subscriber) {
        // Only one subscriber is held; a new call silently replaces the previous one, whose
        // Subscription then reports itself unsubscribed.
        mAccompanyRequestSubscriber = subscriber;
        return new SongsMoodRecordModelAccompanyRequestSubscription(this, subscriber);
    }

    /**
     * Read by every download callback at the moment it fires, so clearing it stops forwarding even
     * for a download already in progress.
     */
    private AccompanyRequestSubscriber mAccompanyRequestSubscriber;

    private SongsAccompanyBaseEntity mBaseParams;

    /**
     * 保存基本模块的参数
     *
     * @param params 参数对象
     */
    @Override
    public void initBaseParams(SongsAccompanyBaseEntity params) {
        mBaseParams = params;
    }

    /**
     * 提供基本模块的参数
     *
     * @return 基本模块的参数对象
     */
    @Override
    public SongsAccompanyBaseEntity provideBaseParams() {
        return mBaseParams;
    }

    private SongsMoodRecordAccompanyInformationParams mAccompanyInformationParams;

    /**
     * 保存伴奏模块的参数
     *
     * @param params 参数对象
     */
    @Override
    public void initAccompanyParams(SongsMoodRecordAccompanyInformationParams params) {
        mAccompanyInformationParams = params;
    }

    /**
     * 提供伴奏模块的参数
     *
     * @return 伴奏模块的参数对象
     */
    @Override
    public SongsMoodRecordAccompanyInformationParams provideAccompanyParams() {
        return mAccompanyInformationParams;
    }

    private SongsMoodRecordLyricParams mLyricParams;

    /**
     * 保存歌词模块的参数
     *
     * @param params 参数对象
     */
    @Override
    public void initLyricParams(SongsMoodRecordLyricParams params) {
        mLyricParams = params;
    }

    /**
     * 提供歌词模块的参数
     *
     * @return 歌词模块的参数对象
     */
    @Override
    public SongsMoodRecordLyricParams provideLyricParams() {
        return mLyricParams;
    }

    private MoodRecordDownloadManager mDownloadHelper;

    /**
     * 发起下载伴奏资源
     *
     * @param context       上下文
     * @param beatRelated   伴奏对象(非选歌)
     * @param accompanyInfo 伴奏对象(选歌)
     */
    @Override
    public void requestDownloadAccompany(Context context, MoodRelatedAccompanyEntity beatRelated, AccompanyInfo accompanyInfo) {
        // Returns without a callback when no context is given or both accompaniment sources are
        // null, so a subscriber hears nothing in these cases.
        if (context == null || (beatRelated == null && accompanyInfo == null)) {
            // 信息不全
            return;
        }
        // When both sources are given, accompanyInfo wins. For example, with beatRelated id 5 and
        // accompanyInfo id 9, beatId is 9 and the download below also uses accompanyInfo.
        int beatId = accompanyInfo == null ? beatRelated.getBeatId() : accompanyInfo.getBeatId();
        // The manager is created once, with the first context, and reused for later calls, retry
        // and cancel.
        if (mDownloadHelper == null) {
            mDownloadHelper = new MoodRecordDownloadManager(context);
        }
        // Inside the callbacks a parameter named beatId shadows the outer variable, so this copy
        // is how the four resource callbacks report the requested id.
        final int beatIdRef = beatId;
        // Each call installs a fresh callback on the shared manager, replacing the one from any
        // earlier request.
        mDownloadHelper.setCallBack(new MoodRecordDownloadCallBack() {
            @Override
            public void onRequestAccompanyDetailSuccess(int beatId, String name, String tag, String ksc, AccompanyUploadUserEntity uploadPerson) {
                // Copying the field to a local keeps the null check and the call on the same
                // reference if unsubscribe clears the field in between.
                AccompanyRequestSubscriber subscriber = mAccompanyRequestSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestAccompanyInformationSucceed(beatId, name, tag, ksc, uploadPerson);
                }
            }

            @Override
            public void onRequestAccompanyDetailFail(int beatId, int code, String errorMsg) {
                AccompanyRequestSubscriber subscriber = mAccompanyRequestSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestAccompanyInformationFailed(beatId, code, errorMsg);
                }
            }

            @Override
            public void onDownLoadLyricSuccess(AccompanyInfo accompanyInfo) {
                AccompanyRequestSubscriber subscriber = mAccompanyRequestSubscriber;
                // getLocKsc gives the local lyric path; a file that does not exist on disk is
                // passed on as null rather than as a missing File.
                File lyric = new File(accompanyInfo.getLocKsc());
                if (subscriber != null) {
                    lyric = lyric.exists() ? lyric : null;
                    subscriber.onDownloadLyricSucceed(accompanyInfo, lyric);
                }
            }

            @Override
            public void onDownLoadAccompanySuccess(AccompanyInfo accompanyInfo) {
                AccompanyRequestSubscriber subscriber = mAccompanyRequestSubscriber;
                if (subscriber != null) {
                    // The id reported here is the one captured at request time, not a value
                    // supplied by the manager.
                    subscriber.onResourcesDownloadSucceed(beatIdRef, accompanyInfo);
                }
            }

            @Override
            public void onProgressUpdate(int progress) {
                AccompanyRequestSubscriber subscriber = mAccompanyRequestSubscriber;
                if (subscriber != null) {
                    subscriber.onResourcesProgressUpdated(beatIdRef, progress);
                }
            }

            @Override
            public void onDownLoadAccompanyFail() {
                AccompanyRequestSubscriber subscriber = mAccompanyRequestSubscriber;
                if (subscriber != null) {
                    subscriber.onResourcesDownloadFailed(beatIdRef);
                }
            }

            @Override
            public void onReceiveDownloaded(AccompanyInfo accompanyInfo) {
                AccompanyRequestSubscriber subscriber = mAccompanyRequestSubscriber;
                if (subscriber != null) {
                    // Reached when the manager reports the resources as already downloaded; the
                    // subscriber gets onNoNeedDownload instead of progress and success.
                    subscriber.onNoNeedDownload(beatIdRef, accompanyInfo);
                }
            }
        });
        // Same preference as the beatId choice above: a given accompanyInfo is downloaded
        // directly. Otherwise the id and sources are read from beatRelated, which the first guard
        // guarantees is non-null here.
        if (accompanyInfo != null) {
            mDownloadHelper.execute(accompanyInfo, null);
        } else {
            mDownloadHelper.execute(beatRelated.getBeatId(), beatRelated.getDownloadSource(), null, beatRelated.getAccompanySource());
        }
    }

    @Override
    public void requestRetryDownloadResources() {
        // A local copy keeps the check and the call on one reference.
        MoodRecordDownloadManager downloadHelper = mDownloadHelper;
        if (downloadHelper != null) {
            downloadHelper.retryDownloadAccompany();
        }
    }

    @Override
    public void requestCancelDownloadResources() {
        MoodRecordDownloadManager downloadHelper = mDownloadHelper;
        if (downloadHelper != null) {
            downloadHelper.cancelDownloadAccompany();
        }
    }

    @Override
    public void notifyServerScriptViewed(Context context, int scenarioId) {
        // A POST of the scenario id as a decimal string; IgnoreCallback discards the result, and
        // no loading indicator or toast is shown.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/v2/api/feed/scenario/view")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("scenarioId", Integer.toString(scenarioId))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * Holds the model only weakly, so a retained handle does not keep the model alive.
     */
    private static class SongsMoodRecordModelAccompanyRequestSubscription implements Subscription {

        private final AccompanyRequestSubscriber subscriber;
        private final WeakReference<SongsMoodRecordModel> mModelReference;

        private SongsMoodRecordModelAccompanyRequestSubscription(SongsMoodRecordModel model, AccompanyRequestSubscriber subscriber) {
            this.subscriber = subscriber;
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public boolean isUnsubscribed() {
            SongsMoodRecordModel model = mModelReference.get();
            // Compares by identity. The handle counts as unsubscribed once the model is gone, or
            // once any other subscriber, or null, occupies the slot.
            return model == null || model.mAccompanyRequestSubscriber != subscriber;
        }

        @Override
        public void unsubscribe() {
            SongsMoodRecordModel model = mModelReference.get();
            // Clears the slot only if it still holds this handle's subscriber, so releasing an old
            // handle cannot detach a newer subscriber.
            if (model != null && model.mAccompanyRequestSubscriber == subscriber) {
                model.mAccompanyRequestSubscriber = null;
            }
            // After clearing, mModelReference.get() returns null, so isUnsubscribed is true from
            // then on.
            mModelReference.clear();
        }
    }
}
