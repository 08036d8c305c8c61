/*
 * Holds the working state of a script-based mood editor: the current script, a saved lyric, the
 * music category list and the selected music. It also sends the editor's network requests. Each
 * request callback first updates the cached state and then notifies whichever background-music or
 * script subscriber is registered at that moment; with none registered, the result is only cached
 * or dropped. At most one subscriber of each kind is held, and registering a new one replaces the
 * old. The returned Subscription handles keep the model only weakly and clear the field only while
 * it still holds their own subscriber.
 */
package com.pelnoren.chunk.controller.activity.mood.record.abs.others.script;

import android.content.Context;

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordModel;
import com.pelnoren.chunk.model.mood.MoodResources;
import com.pelnoren.chunk.model.mood.edit.AbsMoodResourceEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicCategoriesResponseEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicsResponseEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityWithScriptType;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * 文案心情编辑器的model实现
 */
public class AbsScriptMoodRecordModel extends AbsOthersMoodRecordModel implements AbsScriptMoodRecordContract.IModel {

    /**
     * Non-null only when LangManager reports traditional Chinese; every response parser below
     * receives this same instance, or null otherwise.
     */
    private final SimplifiedConvertUtils mConverter =
            LangManager.instance().isTraditionalCh() ? SimplifiedConvertUtils.instance() : null;
    /**
     * 文案缓存
     */
    private MoodScriptDetailEntity mScript;
    /**
     * 心情存储的歌词缓存
     */
    private NewLyricInfo mSavedLyric;
    /**
     * 心情存储的音乐列表缓存
     */
    private List<MoodMusicCategoryEntity> mMoodMusics;
    /**
     * 心情存储的当前选中音乐
     */
    private MoodMusicEntity mMusic;
    /**
     * 背景音乐请求的订阅器
     */
    private BackgroundMusicRequestSubscriber mBackgroundMusicRequestSubscriber;
    /**
     * 文案请求的订阅器
     */
    private ScriptRequestSubscriber mScriptRequestSubscriber;

    /**
     * Seeds the script and selected music. Categories may be cached before or after this call, so
     * the exclusive-music step also appears in requestMusicCategories.
     */
    @Override
    public final void init(MoodScriptDetailEntity script, MoodMusicEntity selectedMusic) {
        mScript = script;
        // Only acts when categories are already cached; unlike the request callback, it applies
        // the selected music without checking isScriptMusic. If no categories are cached yet, the
        // selected music is applied to the first category once requestMusicCategories succeeds.
        if (mMoodMusics != null && mMoodMusics.size() > 0) {
            mMoodMusics.get(0).buildItemsWithScriptExclusiveMusic(selectedMusic);
        }
        mMusic = selectedMusic;
    }

    @Override
    public final MoodScriptDetailEntity provideScript() {
        return mScript;
    }

    @Override
    public final void saveLyric(NewLyricInfo lyricInfo) {
        mSavedLyric = lyricInfo;
    }

    @Override
    public final NewLyricInfo provideSavedLyric() {
        return mSavedLyric;
    }

    /**
     * Returns the live cached list, which is null until requestMusicCategories succeeds; callers
     * that modify it modify the model's state.
     */
    @Override
    public final List<MoodMusicCategoryEntity> provideMusics() {
        return mMoodMusics;
    }

    @Override
    public final void saveSelectedMusic(MoodMusicEntity selectedMusic) {
        mMusic = selectedMusic;
    }

    @Override
    public final MoodMusicEntity provideSelectedMusic() {
        return mMusic;
    }

    /**
     * Replaces any earlier background-music subscriber, so an older handle's isUnsubscribed then
     * returns true and its unsubscribe leaves the new subscriber in place.
     */
    @Override
    public final Subscription subscribeBackgroundMusicRequest(BackgroundMusicRequestSubscriber subscriber) {
        mBackgroundMusicRequestSubscriber = subscriber;
        return new AbsOtherMoodRecordModelBackgroundMusicRequestSubscription(this, subscriber);
    }

    /**
     * Same single-slot replacement as for background music, applied to the script subscriber.
     */
    @Override
    public final Subscription subscribeScriptRequest(ScriptRequestSubscriber subscriber) {
        mScriptRequestSubscriber = subscriber;
        return new AbsOtherMoodRecordModelScriptRequestSubscription(this, subscriber);
    }

    /**
     * Creates a fresh MoodResources for each call and hands the caller's listener straight
     * through, so no model subscriber sees these events.
     */
    @Override
    public final <T extends AbsMoodResourceEntity> void loadMoodResource(T entity,
                                                                         MoodResourcesFileGenerator resourcesFileGenerator,
                                                                         MoodResources.ResourceLoadListener<T> listener) {
        (new MoodResources()).loadMoodResource(entity, resourcesFileGenerator, listener);
    }

    @Override
    public final void loadMoodScriptResource(MoodScriptDetailEntity entity,
                                             MoodResourcesFileGenerator resourcesFileGenerator) {
        // Each stage reads mScriptRequestSubscriber when the event fires, not when loading starts,
        // so unsubscribing mid-download silences the remaining events.
        new MoodResources().loadMoodScriptResource(entity, resourcesFileGenerator, new MoodResources.ResourceLoadListener<MoodScriptDetailEntity>() {
            @Override
            public void onNeedNetworkLoading(MoodScriptDetailEntity model) {
                if (mScriptRequestSubscriber != null) {
                    mScriptRequestSubscriber.onRequestLoadScriptResourceNeedNetworkLoading(model);
                }
            }

            @Override
            public void onDownloadStarted(MoodScriptDetailEntity model) {
                if (mScriptRequestSubscriber != null) {
                    mScriptRequestSubscriber.onRequestLoadScriptResourceDownloadStarted(model);
                }
            }

            @Override
            public void onDownloadProgressChanged(MoodScriptDetailEntity model, long downloaded, long max) {
                // Forwards the downloaded and max byte counts unchanged; no percentage is computed
                // here.
                if (mScriptRequestSubscriber != null) {
                    mScriptRequestSubscriber.onRequestLoadScriptResourceDownloadProgressChanged(model, downloaded, max);
                }
            }

            @Override
            public void onDownloadSucceed(MoodScriptDetailEntity model, boolean isInstantReturn) {
                if (mScriptRequestSubscriber != null) {
                    mScriptRequestSubscriber.onRequestLoadScriptResourceDownloadSucceed(model, isInstantReturn);
                }
            }

            @Override
            public void onDownloadFailed(MoodScriptDetailEntity model) {
                if (mScriptRequestSubscriber != null) {
                    mScriptRequestSubscriber.onRequestLoadScriptResourceDownloadFailed(model);
                }
            }
        });
    }

    @Override
    public void requestScriptDetail(Context context, final int scriptId) {
        // A null context returns without any callback, so the subscriber never learns the request
        // was skipped.
        if (context == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodScriptDetailEntityWithScriptType>() {
            @Override
            protected void onRequestSuccess(MoodScriptDetailEntityWithScriptType response) {
                if (mScriptRequestSubscriber != null) {
                    // Hands over both the parsed entity and the script type mapped from the
                    // server's scenario type to the local value, so subscribers need not convert
                    // it.
                    mScriptRequestSubscriber.onRequestScriptDetailSucceed(response,
                            MoodConfig.convertServerScriptType2LocalValue(response.getScenarioType()));
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mScriptRequestSubscriber != null) {
                    // Reports the requested scriptId, because a failed request has no response
                    // entity to identify the script.
                    mScriptRequestSubscriber.onRequestScriptDetailFailed(scriptId, errorCode, errorMsg);
                }
            }

            @Override
            protected MoodScriptDetailEntityWithScriptType onParseData(JSONObject data) {
                // A null data object yields a null entity instead of a constructor call with null.
                if (data == null) {
                    return null;
                }
                return new MoodScriptDetailEntityWithScriptType(data, mConverter);
            }
        }).interfaceName("/v2/api/feed/scenario").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("scenarioId", String.valueOf(scriptId))
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    /**
     * Replaces the whole cached category list on success; errors are shown as toasts, unlike the
     * script detail request.
     */
    @Override
    public final void requestMusicCategories(Context context,
                                             final MoodResourcesFileGenerator resourcesFileGenerator) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodMusicCategoriesResponseEntity>() {
            @Override
            protected void onRequestSuccess(MoodMusicCategoriesResponseEntity response) {
                // Any list from an earlier call is discarded, along with items appended to its
                // categories through paging.
                mMoodMusics = response.getCategories();
                // The exclusive music is inserted only when the selected music is marked as script
                // music and at least one category exists. For example, with three categories it is
                // added to index 0 only.
                if (mMusic != null && mMusic.isScriptMusic
                        && mMoodMusics != null && mMoodMusics.size() > 0) {
                    mMoodMusics.get(0).buildItemsWithScriptExclusiveMusic(mMusic);
                }
                if (mBackgroundMusicRequestSubscriber != null) {
                    mBackgroundMusicRequestSubscriber.onRequestMusicCategoriesSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mBackgroundMusicRequestSubscriber != null) {
                    mBackgroundMusicRequestSubscriber.onRequestMusicCategoriesFailed(errorCode, errorMsg);
                }
            }

            @Override
            protected MoodMusicCategoriesResponseEntity onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                return new MoodMusicCategoriesResponseEntity(data, resourcesFileGenerator, mConverter);
            }
        }).interfaceName("/v2/api/feed/resource/classify/lists").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("resourceType", "audio")
                .isShowToast(true).buildOwn().enqueue();
    }

    /**
     * Loads the first page of one category: the offset is fixed at "0", and success replaces the
     * category's items through refreshItems instead of appending.
     */
    @Override
    public final void requestMusicCategoryMusics(Context context, final MoodMusicCategoryEntity category, final int position,
                                                 final MoodResourcesFileGenerator resourcesFileGenerator) {
        if (context == null || category == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodMusicsResponseEntity>() {
            @Override
            protected void onRequestSuccess(MoodMusicsResponseEntity response) {
                // Mutates the category object the caller passed in, so the same instance reported
                // to the subscriber already holds the new items.
                category.refreshItems(response.getResources());
                if (mBackgroundMusicRequestSubscriber != null) {
                    mBackgroundMusicRequestSubscriber.onRequestMusicCategoryMusicsSucceed(position, category);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mBackgroundMusicRequestSubscriber != null) {
                    mBackgroundMusicRequestSubscriber.onRequestMusicCategoryMusicsFailed(position, category, errorCode, errorMsg);
                }
            }

            @Override
            protected MoodMusicsResponseEntity onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                return new MoodMusicsResponseEntity(data, resourcesFileGenerator, mConverter);
            }
        }).interfaceName("/v2/api/feed/resource/classify").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("classifyId", Integer.toString(category.getId()))
                .param("offset", "0")
                .isShowToast(true).buildOwn().enqueue();
    }

    /**
     * Loads the next page, using the number of items already held as the offset.
     */
    @Override
    public final void requestMusicCategoryMoreMusics(Context context, final MoodMusicCategoryEntity category, final int position,
                                                     final MoodResourcesFileGenerator resourcesFileGenerator) {
        if (context == null || category == null) {
            return;
        }
        final List<MoodMusicEntity> items = category.getItems();
        // Counted before the request is sent. For example, a category holding 20 items requests
        // offset "20", and one whose items are null requests offset "0".
        int alreadyCount = items == null ? 0 : items.size();
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodMusicsResponseEntity>() {
            @Override
            protected void onRequestSuccess(MoodMusicsResponseEntity response) {
                // This local list shadows the outer items and holds only the newly returned page.
                List<MoodMusicEntity> items = response.getResources();
                // A null or empty page means the end was reached: nothing is appended and
                // hasMoreItems=false tells the subscriber to stop paging.
                boolean hasMoreItems = items != null && items.size() > 0;
                if (hasMoreItems) {
                    category.appendItems(items);
                }
                if (mBackgroundMusicRequestSubscriber != null) {
                    mBackgroundMusicRequestSubscriber.onRequestMusicCategoryMoreMusicsSucceed(position, category, hasMoreItems);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mBackgroundMusicRequestSubscriber != null) {
                    mBackgroundMusicRequestSubscriber.onRequestMusicCategoryMoreMusicsFailed(position, category, errorCode, errorMsg);
                }
            }

            @Override
            protected MoodMusicsResponseEntity onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                return new MoodMusicsResponseEntity(data, resourcesFileGenerator,
                        mConverter);
            }
        }).interfaceName("/v2/api/feed/resource/classify").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("classifyId", Integer.toString(category.getId()))
                .param("offset", Integer.toString(alreadyCount))
                .isShowToast(true).buildOwn().enqueue();
    }

    /**
     * Sends a POST whose result is ignored: no subscriber is notified and no toast is shown.
     */
    @Override
    public void notifyServerScriptViewed(Context context, int scriptId) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/v2/api/feed/scenario/view").httpMethodEnum(HttpMethodEnum.POST)
                .param("scenarioId", Integer.toString(scriptId))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false).buildOwn().enqueue();
    }

    /**
     * Handle for the background-music slot. The weak reference means a retained handle does not
     * keep the model alive.
     */
    private static class AbsOtherMoodRecordModelBackgroundMusicRequestSubscription implements Subscription {

        private final WeakReference<AbsScriptMoodRecordModel> mModelReference;
        private final BackgroundMusicRequestSubscriber mSubscriber;

        private AbsOtherMoodRecordModelBackgroundMusicRequestSubscription(final AbsScriptMoodRecordModel model,
                                                                          final BackgroundMusicRequestSubscriber subscriber) {
            mSubscriber = subscriber;
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public boolean isUnsubscribed() {
            AbsScriptMoodRecordModel model = mModelReference.get();
            // Compares by identity: true once the model is collected or the slot holds any other
            // subscriber, including null.
            return model == null || model.mBackgroundMusicRequestSubscriber != mSubscriber;
        }

        @Override
        public void unsubscribe() {
            // Clears the slot only if it still holds this handle's subscriber, so an outdated
            // handle cannot remove a newer one.
            AbsScriptMoodRecordModel model = mModelReference.get();
            if (model != null
                    && model.mBackgroundMusicRequestSubscriber == mSubscriber) {
                model.mBackgroundMusicRequestSubscriber = null;
            }
            // Always drops the reference, so later isUnsubscribed calls return true even if the
            // model is still alive.
            mModelReference.clear();
        }
    }

    /**
     * Same weak-reference handle as above, applied to the script subscriber slot.
     */
    private static class AbsOtherMoodRecordModelScriptRequestSubscription implements Subscription {

        private final WeakReference<AbsScriptMoodRecordModel> mModelReference;
        private final ScriptRequestSubscriber mSubscriber;

        private AbsOtherMoodRecordModelScriptRequestSubscription(final AbsScriptMoodRecordModel model,
                                                                 final ScriptRequestSubscriber subscriber) {
            mSubscriber = subscriber;
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public boolean isUnsubscribed() {
            AbsScriptMoodRecordModel model = mModelReference.get();
            // True after the model is collected or once another subscriber, or null, occupies the
            // script slot.
            return model == null || model.mScriptRequestSubscriber != mSubscriber;
        }

        @Override
        public void unsubscribe() {
            AbsScriptMoodRecordModel model = mModelReference.get();
            if (model != null
                    && model.mScriptRequestSubscriber == mSubscriber) {
                model.mScriptRequestSubscriber = null;
            }
            // Dropping the reference makes repeated unsubscribe calls no-ops and keeps
            // isUnsubscribed true afterwards.
            mModelReference.clear();
        }
    }
}
