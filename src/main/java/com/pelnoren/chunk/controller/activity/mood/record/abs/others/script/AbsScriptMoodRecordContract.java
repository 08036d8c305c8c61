/*
 * Defines the model, view and presenter roles for recording against a script with background
 * music. The model holds the script, the selected music and a saved lyric, and it issues network
 * and resource requests. It reports results asynchronously to two subscriber interfaces, which
 * callers register through subscribe methods that return a Subscription. The view side receives
 * events for the music-selection dialog and for example-audio playback. The presenter is an empty
 * abstract class that binds these view and model types into AbsOthersMoodRecordPresenter's
 * generics.
 */
package com.pelnoren.chunk.controller.activity.mood.record.abs.others.script;

import android.content.Context;

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordPresenter;
import com.pelnoren.chunk.controller.dialog.mood.MoodRecordMusicComponentDialog;
import com.pelnoren.chunk.model.mood.MoodResources;
import com.pelnoren.chunk.model.mood.edit.AbsMoodResourceEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;

import java.util.List;

/**
 * 脚本录制的P/M/V规范Contract
 */

public interface AbsScriptMoodRecordContract extends AbsOthersMoodRecordContract {

    /**
     * The state set by init is read back through provideScript and provideSelectedMusic.
     */
    interface IModel extends AbsOthersMoodRecordContract.IModel{
        /**
         * 初始化
         * @param script
         * @param backgroundMusic
         */
        void init(MoodScriptDetailEntity script, MoodMusicEntity backgroundMusic);

        /**
         * 提供脚本
         * @return
         */
        MoodScriptDetailEntity provideScript();

        /**
         * 提供选中的音乐
         * @return
         */
        MoodMusicEntity provideSelectedMusic();

        /**
         * 请求脚本详情
         * @param context
         * @param scriptId
         */
        void requestScriptDetail(Context context, int scriptId);

        /**
         * 订阅请求脚本的消息
         * @param subscriber
         * @return
         */
        Subscription subscribeScriptRequest(ScriptRequestSubscriber subscriber);

        /**
         * 请求音乐分类
         * @param context
         * @param resourcesFileGenerator
         */
        void requestMusicCategories(Context context, MoodResourcesFileGenerator resourcesFileGenerator);

        /**
         * Its element type matches the category list that IView.onReceivedMusicCategories
         * receives.
         */
        List<MoodMusicCategoryEntity> provideMusics();

        /**
         * This loads the first page of one category. Its outcome arrives on
         * BackgroundMusicRequestSubscriber's MusicCategoryMusics callbacks, which echo back
         * requestPage and the category.
         */
        void requestMusicCategoryMusics(Context context, MoodMusicCategoryEntity musicCategory, int requestPage, MoodResourcesFileGenerator resourcesFileGenerator);

        /**
         * This is the load-more counterpart. Only its success callback carries haveMoreData,
         * telling whether further pages remain.
         */
        void requestMusicCategoryMoreMusics(Context context, MoodMusicCategoryEntity musicCategory, int requestPage, MoodResourcesFileGenerator resourcesFileGenerator);

        /**
         * The returned Subscription is the handle for the registration. The three category request
         * methods have no return value, so their results are delivered only through the
         * subscriber.
         */
        Subscription subscribeBackgroundMusicRequest(BackgroundMusicRequestSubscriber subscriber);

        void notifyServerScriptViewed(Context context, int scriptId);

        /**
         * Progress for this load is reported through ScriptRequestSubscriber's
         * onRequestLoadScriptResource callbacks, not through a return value.
         */
        void loadMoodScriptResource(MoodScriptDetailEntity script, MoodResourcesFileGenerator moodResourcesFileGenerator);

        <T extends AbsMoodResourceEntity> void loadMoodResource(T resource, MoodResourcesFileGenerator resourcesFileGenerator, MoodResources.ResourceLoadListener<T> resourceLoadListener);

        /**
         * 保存歌词
         * @param lyric
         */
        void saveLyric(NewLyricInfo lyric);

        /**
         * 提供歌词
         * @return
         */
        NewLyricInfo provideSavedLyric();

        /**
         * This is the write counterpart of provideSelectedMusic.
         */
        void saveSelectedMusic(MoodMusicEntity selectedMusic);

        interface ScriptRequestSubscriber{
            /**
             * The type argument is passed back on both success and failure, so a subscriber can
             * tell which kind of request produced the result.
             */
            void onRequestScriptDetailSucceed(MoodScriptDetailEntity script, int type);
            void onRequestScriptDetailFailed(int errorCode, int type, String errorMessage);

            /**
             * This is signalled before any download events, when the script's resources are not
             * available without the network.
             */
            void onRequestLoadScriptResourceNeedNetworkLoading(MoodScriptDetailEntity script);
            void onRequestLoadScriptResourceDownloadStarted(MoodScriptDetailEntity script);
            /**
             * Progress is expressed as complete out of total.
             */
            void onRequestLoadScriptResourceDownloadProgressChanged(MoodScriptDetailEntity script, long complete, long total);
            /**
             * isCached distinguishes resources already present from those just fetched.
             */
            void onRequestLoadScriptResourceDownloadSucceed(MoodScriptDetailEntity script, boolean isCached);
            void onRequestLoadScriptResourceDownloadFailed(MoodScriptDetailEntity script);
        }

        interface BackgroundMusicRequestSubscriber{
            /**
             * This carries no data, unlike the view's onReceivedMusicCategories, which takes the
             * list and the selected music.
             */
            void onRequestMusicCategoriesSucceed();
            /**
             * Failure callbacks carry status and msg, while the matching IView failure methods
             * take no error details.
             */
            void onRequestMusicCategoriesFailed(int status, String msg);

            void onRequestMusicCategoryMusicsSucceed(int requestPage, MoodMusicCategoryEntity musicCategory);
            void onRequestMusicCategoryMusicsFailed(int requestPage, MoodMusicCategoryEntity musicCategory, int status, String msg);

            void onRequestMusicCategoryMoreMusicsSucceed(int requestPage, MoodMusicCategoryEntity musicCategory, boolean haveMoreData);
            void onRequestMusicCategoryMoreMusicsFailed(int requestPage, MoodMusicCategoryEntity musicCategory, int status, String msg);
        }
    }

    interface IView extends AbsOthersMoodRecordContract.IView{

        /**
         * The listener is handed on to the selection dialog.
         */
        void onReceivedOpenMusicSelect(MoodRecordMusicComponentDialog.MoodRecordMusicListener listener);

        void onReceivedMusicCategories(List<MoodMusicCategoryEntity> musicCategorys, MoodMusicEntity selectedMusic);

        void onReceivedRequestMusicCategoriesFailed();

        void onReceivedMusicCategoryMusics(int requestPage, MoodMusicCategoryEntity musicCategory);

        void onReceivedRequestMusicCategoryMusicsFailed(int requestPage, MoodMusicCategoryEntity musicCategory);

        void onReceivedMusicCategoryMoreMusics(int requestPage, MoodMusicCategoryEntity musicCategory, boolean haveMoreData);

        void onReceivedMusicCategoryMoreMusicsFailed(int requestPage, MoodMusicCategoryEntity musicCategory);

        void onReceivedCloseMusicSelect();

        /**
         * This starts the example-audio playback events. duration is given at start, and later
         * updates report remaining progress.
         */
        void onReceivedExampleAudioStarted(int duration);

        void onReceivedExampleAudioRemainProgressChanged(int remainProgress);

        void onReceivedExampleAudioStopped();

        void onReceivedExampleAudioLoading();

        void onReceivedExampleAudioPaused();
    }

    /**
     * This declares no members of its own. It exists so that subclasses are bound to this
     * contract's IView and IModel.
     */
    abstract class IPresenter<V extends IView, M extends IModel> extends AbsOthersMoodRecordPresenter<V, M> {

    }
}
