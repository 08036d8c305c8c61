/*
 * Holds the state behind chorus recording screens and downloads their resources. It keeps the
 * initial data, the accompaniment and lyric parameters, and one listener for each request kind. A
 * single accompaniment-based or script-based download module is kept at a time: starting one
 * request clears the other, so retry and cancel act only on the live one. Download events reach
 * the listener only while that module field is set and a listener is registered. Subscription
 * objects let the caller detach its listener without keeping the model alive. It also checks the
 * MV config against a local copy and downloads it when needed.
 */
package com.pelnoren.chunk.controller.activity.mood.record.chorus;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.abs.chorus.AbsChorusMoodRecordModel;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodMvDownManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.mv.MvConfigResDataEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.chorus.AccompanyChorusResourcesDownloadModule;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordLyricParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingSourceOriginalVideoEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ScriptChorusResourcesDownloadModule;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Keeps only the latest request, listener and parameter objects; each setter overwrites the
 * earlier value.
 */
final class ChorusMoodRecordModel extends AbsChorusMoodRecordModel implements ChorusMoodRecordContract.IModel {
    /**
     * Live accompaniment download module, or null. At most one of this and the script module is
     * non-null, because each request method clears the other field and cancel clears both.
     */
    private AccompanyChorusResourcesDownloadModule accompanyDownloadModule;
    private ScriptChorusResourcesDownloadModule scriptDownloadModule;

    /**
     * Receives accompaniment download events. This is only a single slot, so a new subscribe call
     * replaces the earlier listener.
     */
    private AccompanyRequestSubscriber mAccompanyRequestSubscriber;
    private ScriptRequestSubscriber mScriptRequestSubscriber;

    private ChorusMoodRecordDataTransform.DataTransformHolder mInitialData;

    private ChorusMoodRecordAccompanyInformationParams mAccompanyInformationParams;
    private ChorusMoodRecordLyricParams mLyricParams;

    /**
     * Passed only to the script download module; left null unless the current language is
     * traditional Chinese.
     */
    private final SimplifiedConvertUtils mConverter;

    public ChorusMoodRecordModel() {
        mConverter = LangManager.instance().isTraditionalCh() ? SimplifiedConvertUtils.instance() : null;
    }

    @Override
    public void saveInitialData(ChorusMoodRecordDataTransform.DataTransformHolder holder) {
        mInitialData = holder;
    }

    @Override
    public ChorusMoodRecordDataTransform.DataTransformHolder provideInitialData() {
        return mInitialData;
    }

    /**
     * Registers the listener and returns a handle that detaches it. The handle detaches only if
     * this listener is still the current one.
     */
    @Override
    public Subscription subscribeAccompanyRequest(AccompanyRequestSubscriber subscriber) {
        mAccompanyRequestSubscriber = subscriber;
        return new ChorusMoodRecordModelAccompanyRequestSubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeScriptRequest(ScriptRequestSubscriber subscriber) {
        mScriptRequestSubscriber = subscriber;
        return new ChorusMoodRecordModelScriptRequestSubscription(this, subscriber);
    }

    @Override
    public void initAccompanyParams(ChorusMoodRecordAccompanyInformationParams params) {
        mAccompanyInformationParams = params;
    }

    @Override
    public ChorusMoodRecordAccompanyInformationParams provideAccompanyParams() {
        return mAccompanyInformationParams;
    }

    @Override
    public void initLyricParams(ChorusMoodRecordLyricParams params) {
        mLyricParams = params;
    }

    @Override
    public ChorusMoodRecordLyricParams provideLyricParams() {
        return mLyricParams;
    }

    /**
     * Clears the script module and cancels any running accompaniment module, then starts a new
     * one. Each callback below forwards an event only while accompanyDownloadModule is non-null
     * and a listener is set. Events that arrive after a cancel, or after a switch to a script
     * request, are therefore dropped.
     */
    @Override
    public void requestAccompany(Context context, MoodResourcesFileGenerator generator, ChorusSingEntity chorusSingEntity, String demoAccompanyId, String demoAccompanyName, BaseUserEntity extraAccompanyOwnerEntity, MoodRelatedAccompanyEntity extraAccompanyEntity, AccompanyInfo demoAccompanyInfo) {
        scriptDownloadModule = null;
        // The field is copied to a local and nulled before cancel() runs. Any callback fired
        // during the cancel then sees a null field and is not forwarded.
        final AccompanyChorusResourcesDownloadModule previousModule = accompanyDownloadModule;
        accompanyDownloadModule = null;
        if (previousModule != null) {
            previousModule.cancel();
        }
        // The callbacks read the field, not the module passed to them. They depend on the field
        // being assigned here before request() starts the work.
        accompanyDownloadModule = new AccompanyChorusResourcesDownloadModule(context, generator, chorusSingEntity, demoAccompanyId,
                demoAccompanyName, extraAccompanyOwnerEntity, extraAccompanyEntity, demoAccompanyInfo,
                new AccompanyChorusResourcesDownloadModule.Callback() {
                    @Override
                    public void onRequestAccompanyInformationSucceed(int requestCallbackType, ChorusSingEntity chorusSingEntity, String demoAccompanyId, String demoAccompanyName, String lyricUrl, AccompanyUploadUserEntity userEntity) {
                        // The listener is copied into a local first, so an unsubscribe between the
                        // check and the call cannot make it null.
                        final AccompanyRequestSubscriber subscriber = mAccompanyRequestSubscriber;
                        if (accompanyDownloadModule != null && subscriber != null) {
                            subscriber.onRequestInformationSucceed(requestCallbackType, demoAccompanyId, demoAccompanyName, lyricUrl, userEntity, chorusSingEntity);
                        }
                    }

                    @Override
                    public void onRequestAccompanyInformationFailed(int requestCallbackType, int requestType, String requestMessage) {
                        // Failure is forwarded with both codes unchanged; the listener decides
                        // what they mean.
                        final AccompanyRequestSubscriber subscriber = mAccompanyRequestSubscriber;
                        if (accompanyDownloadModule != null && subscriber != null) {
                            subscriber.onRequestInformationFailed(requestCallbackType, requestType, requestMessage);
                        }
                    }

                    @Override
                    public void onDownloadLyricSucceed(int requestCallbackType, ChorusSingEntity chorusSingEntity, File lyricFile) {
                        final AccompanyRequestSubscriber subscriber = mAccompanyRequestSubscriber;
                        if (accompanyDownloadModule != null && subscriber != null) {
                            subscriber.onLyricDownloaded(requestCallbackType, chorusSingEntity, lyricFile);
                        }
                    }

                    // Progress values are passed through unchanged, with no scaling or clamping.
                    @Override
                    public void onResourcesProgressUpdated(int requestCallbackType, int progress) {
                        final AccompanyRequestSubscriber subscriber = mAccompanyRequestSubscriber;
                        if (accompanyDownloadModule != null && subscriber != null) {
                            subscriber.onDownloadUpdated(requestCallbackType, progress);
                        }

                    }

                    // Unlike the other callbacks, this one carries no request callback type. Only
                    // the video entity reaches the listener.
                    @Override
                    public void onChorusVideoDownloadSucceed(ChorusSingSourceOriginalVideoEntity videoEntity) {
                        final AccompanyRequestSubscriber subscriber = mAccompanyRequestSubscriber;
                        if (accompanyDownloadModule != null && subscriber != null) {
                            subscriber.onChorusVideoDownloadSucceed(videoEntity);
                        }
                    }

                    @Override
                    public void onResourcesDownloadSucceed(int requestCallbackType, ChorusSingEntity chorusSingEntity, AccompanyInfo demoAccompanyInfo) {
                        final AccompanyRequestSubscriber subscriber = mAccompanyRequestSubscriber;
                        if (accompanyDownloadModule != null && subscriber != null) {
                            subscriber.onDownloadSucceed(requestCallbackType, chorusSingEntity, demoAccompanyInfo);
                        }
                    }

                    @Override
                    public void onResourcesDownloadFailed(int requestCallbackType) {
                        final AccompanyRequestSubscriber subscriber = mAccompanyRequestSubscriber;
                        if (accompanyDownloadModule != null && subscriber != null) {
                            subscriber.onDownloadFailed(requestCallbackType);
                        }
                    }
                });
        accompanyDownloadModule.request();
    }

    /**
     * Retries whichever module is live. Because at most one is non-null, the accompaniment-first
     * order matters only as a precaution. With neither module set, this does nothing.
     */
    @Override
    public void retryDownloadResources() {
        if (accompanyDownloadModule != null) {
            accompanyDownloadModule.retry();
        }
        else if (scriptDownloadModule != null) {
            scriptDownloadModule.retry();
        }
    }

    /**
     * Cancels the accompaniment module through a local copy, with the field already nulled, so its
     * callbacks are suppressed. The script module is only dropped from the field, not cancelled.
     * Its callbacks are still blocked by the null check on scriptDownloadModule.
     */
    @Override
    public void cancelDownloadResources() {
        final AccompanyChorusResourcesDownloadModule accompanyDownloadModule = this.accompanyDownloadModule;
        this.accompanyDownloadModule = null;
        if (accompanyDownloadModule != null) {
            accompanyDownloadModule.cancel();
        }
        scriptDownloadModule = null;
    }

    /**
     * Decides how to get the MV config. If a download is already running, it retries that download
     * and stops. Otherwise it looks for a local file named after the stored MD5 in moodMvFolder.
     * With no local copy, it requires enough free space before reporting the start. It then asks
     * the server for the config in either case.
     */
    @Override
    public void checkMvRes(final FragmentActivity activity, final File moodMvFolder, final AbsOthersMoodRecordContract.IModel.MvConfigCheckCallback callback, MoodMvDownManager.OnDownloadCallBack downCallBack) {
        // A running download takes priority. No free-space check or server request is made on this
        // path.
        if (MoodMvDownManager.getIns().checkIsDowning()) {
            callback.onCheckStart(0.05f);
            MoodMvDownManager.getIns().retryDown(moodMvFolder, downCallBack);
            return;
        }
        String md5 = HelperUtils.getHelperAppInstance().getMvConfigFileMd5();
        File localEntityZipFile = null;
        // An empty stored MD5 means there is no local candidate. A stored MD5 whose file is
        // missing is treated the same way.
        if (!TextUtils.isEmpty(md5)) {
            localEntityZipFile = new File(moodMvFolder, md5);
            if (!SDCardUtils.isFileExist(localEntityZipFile)) {
                localEntityZipFile = null;
            }
        }
        if (null == localEntityZipFile) {
            // 300 MB free space is required to download the MV config
            if (SDCardUtils.getAvailableInternalMemorySize() < 314572800L) {
                callback.onDiskSizeFullHint();
                return;
            }
            // Reaching this point means there is no local copy and there is enough space; when a
            // local copy exists, onCheckStart is not called here.
            callback.onCheckStart(0.01f);
        }
        // Passes localEntityZipFile, which may be null; getMvFileUrl compares it against the
        // server's MD5.
        getMvFileUrl(activity, moodMvFolder, localEntityZipFile, callback, downCallBack);
    }

    /**
     * Fetches the MV config description from the server. onParseData compares any local file with
     * it before onRequestSuccess decides between using the local copy and starting a download.
     */
    private void getMvFileUrl(final Context context, final File SubFolder, final File localFile, final AbsOthersMoodRecordContract.IModel.MvConfigCheckCallback callback, MoodMvDownManager.OnDownloadCallBack downCallBack) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MvConfigResDataEntity>() {
            @Override
            protected void onRequestSuccess(final MvConfigResDataEntity mvConfigResDataEntity) {
                // A local file is only set by onParseData after a matching MD5, so a non-null
                // value means the cached copy is current.
                if (mvConfigResDataEntity.getLocalFile() != null) {
                    callback.onCheckSucceed(mvConfigResDataEntity);
                } else {
                    File subFolder = SubFolder;
                    // Free space is checked again before the download, because this path is also
                    // reached when a local file existed but failed verification.
                    if (SDCardUtils.getAvailableInternalMemorySize() >= 314572800L) {
                        callback.onCheckStart(0.05f);
                        // Downloads using the URL and MD5 from the server response into the same
                        // folder whose contents onParseData may have deleted.
                        MoodMvDownManager.getIns().downloadMvConfigFile(mvConfigResDataEntity.getUrl(), mvConfigResDataEntity.getMd5(), subFolder, downCallBack);
                    } else {
                        callback.onDiskSizeFullHint();
                    }
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                // Error code and message are not passed on; the callback only learns that the
                // check failed.
                callback.onCheckFailed();
            }

            @Override
            protected MvConfigResDataEntity onParseData(JSONObject resultData) {
                // onParseData builds the entity from the response and, when needed, removes stale
                // files. The callbacks above then only read its result.
                MvConfigResDataEntity entity = new MvConfigResDataEntity(resultData);
                File localFile1 = localFile;
                // A local file is kept only if the response passes assertSelfNonNull and its MD5
                // equals the file's computed hash.
                if (entity.assertSelfNonNull() && localFile1 != null) {
                    HashUtils utils = new HashUtils();
                    String md5 = utils.md5File(localFile1);
                    boolean md5Match = TextUtils.equals(md5, entity.getMd5());
                    if (md5Match) {
                        entity.setLocalFile(localFile1);
                    } else {
                        // A mismatch deletes the whole folder, not just the file, so the next
                        // download starts from an empty directory.
                        SDCardUtils.deleteDirectory(SubFolder);
                    }
                } else {
                    // Also reached when there is no local file. The folder is then cleared even if
                    // it holds unrelated leftovers.
                    SDCardUtils.deleteDirectory(SubFolder);
                }
                return entity;
            }
        }).
                interfaceName("/v2/api/user/performance/face")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(localFile == null ? HttpRequestLoadingEnum.HTTP_LOADING_NONE : HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    /**
     * Cancels any accompaniment module, then replaces the script module and starts it. Events are
     * forwarded only while scriptDownloadModule is non-null and a listener is registered. The
     * converter passed in is null unless traditional Chinese is active.
     */
    @Override
    public void requestScript(Context context, MoodResourcesFileGenerator generator, ChorusSingEntity chorusSingEntity, String songId, String songName, BaseUserEntity baseUserEntity, int chorusRole, MoodScriptDetailEntity script) {
        final AccompanyChorusResourcesDownloadModule accompanyDownloadModule = this.accompanyDownloadModule;
        this.accompanyDownloadModule = null;
        if (accompanyDownloadModule != null) {
            accompanyDownloadModule.cancel();
        }
        // The earlier script module is overwritten here without a cancel call. Its callbacks still
        // pass the non-null check because they read the field.
        scriptDownloadModule = new ScriptChorusResourcesDownloadModule(context, generator, mConverter, chorusSingEntity, songId, songName,
                baseUserEntity, chorusRole, script, new ScriptChorusResourcesDownloadModule.Callback() {
            @Override
            public void onRequestScriptInformationSucceed(int requestCallbackType, ChorusSingEntity chorusSingEntity, MoodScriptDetailEntity script) {
                // The callback type is not forwarded on success. The listener receives only the
                // script and the chorus entity.
                final ScriptRequestSubscriber subscriber = mScriptRequestSubscriber;
                if (scriptDownloadModule != null && subscriber != null) {
                    subscriber.onRequestInformationSucceed(script, chorusSingEntity);
                }
            }

            @Override
            public void onRequestScriptInformationFailed(int requestCallbackType, int requestType, String requestMessage) {
                final ScriptRequestSubscriber subscriber = mScriptRequestSubscriber;
                if (scriptDownloadModule != null && subscriber != null) {
                    subscriber.onRequestInformationFailed(requestCallbackType, requestType, requestMessage);
                }
            }

            @Override
            public void onDownloadLyricSucceed(MoodScriptDetailEntity script, ChorusSingEntity chorusSingEntity, File lyricFile) {
                final ScriptRequestSubscriber subscriber = mScriptRequestSubscriber;
                if (scriptDownloadModule != null && subscriber != null) {
                    subscriber.onLyricDownloaded(script, chorusSingEntity, lyricFile);
                }
            }

            // Script progress is keyed by the script entity rather than by a callback type.
            @Override
            public void onResourcesProgressUpdated(MoodScriptDetailEntity script, int progress) {
                final ScriptRequestSubscriber subscriber = mScriptRequestSubscriber;
                if (scriptDownloadModule != null && subscriber != null) {
                    subscriber.onDownloadUpdated(script, progress);
                }
            }

            @Override
            public void onResourcesDownloadSucceed(MoodScriptDetailEntity script, ChorusSingEntity chorusSingEntity) {
                final ScriptRequestSubscriber subscriber = mScriptRequestSubscriber;
                if (scriptDownloadModule != null && subscriber != null) {
                    subscriber.onDownloadSucceed(script, chorusSingEntity);
                }
            }

            @Override
            public void onResourcesDownloadFailed(MoodScriptDetailEntity script) {
                final ScriptRequestSubscriber subscriber = mScriptRequestSubscriber;
                if (scriptDownloadModule != null && subscriber != null) {
                    subscriber.onDownloadFailed(script);
                }
            }
        });
        scriptDownloadModule.request();
    }

    /**
     * Detach handle for the accompaniment listener. It holds the model weakly, so an outstanding
     * handle does not keep the model in memory.
     */
    private static class ChorusMoodRecordModelAccompanyRequestSubscription implements Subscription {
        private final WeakReference<ChorusMoodRecordModel> mModelReference;
        private final AccompanyRequestSubscriber subscriber;

        private ChorusMoodRecordModelAccompanyRequestSubscription(ChorusMoodRecordModel model, AccompanyRequestSubscriber subscriber) {
            this.subscriber = subscriber;
            mModelReference = new WeakReference<>(model);
        }

        /**
         * Counts as unsubscribed once the model is collected or another listener has replaced this
         * one.
         */
        @Override
        public boolean isUnsubscribed() {
            final ChorusMoodRecordModel model = mModelReference.get();
            return model == null || model.mAccompanyRequestSubscriber != subscriber;
        }

        @Override
        public void unsubscribe() {
            final ChorusMoodRecordModel model = mModelReference.get();
            if (model != null && model.mAccompanyRequestSubscriber == subscriber) {
                model.mAccompanyRequestSubscriber = null;
            }
            mModelReference.clear();
        }
    }

    /**
     * Same detach logic as the accompaniment handle, applied to the script listener slot.
     */
    private static class ChorusMoodRecordModelScriptRequestSubscription implements Subscription {
        private final WeakReference<ChorusMoodRecordModel> mModelReference;
        private final ScriptRequestSubscriber subscriber;

        private ChorusMoodRecordModelScriptRequestSubscription(ChorusMoodRecordModel model, ScriptRequestSubscriber subscriber) {
            this.subscriber = subscriber;
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public boolean isUnsubscribed() {
            final ChorusMoodRecordModel model = mModelReference.get();
            return model == null || model.mScriptRequestSubscriber != subscriber;
        }

        /**
         * Calling this twice is harmless: the second call finds the reference cleared and changes
         * nothing.
         */
        @Override
        public void unsubscribe() {
            final ChorusMoodRecordModel model = mModelReference.get();
            if (model != null && model.mScriptRequestSubscriber == subscriber) {
                model.mScriptRequestSubscriber = null;
            }
            mModelReference.clear();
        }
    }
}
