/*
 * Defines the three roles of the publish screen for an instrument-accompanied creation, built on
 * the shared MVP frame. The presenter takes user actions such as editing the description, toggling
 * privacy or local saving, choosing ranking or a guide song, and publishing. It reads and changes
 * state through the model and pushes the results to the view through the view's onReceived
 * methods. The model holds the creation materials and the page flags, and it runs video generation
 * and server requests. It reports generation back through a Binder registered with bind, which
 * unbind or the returned Subscription later detaches.
 */
package com.pelnoren.chunk.controller.activity.mood.publish;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentResourceFileGenerator;
import com.pelnoren.chunk.controller.dialog.mood.MoodPrivacyDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodProgressDialog;
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsListEntity;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;

import java.io.File;

interface MusicInstrumentAccompaniedPublishContract {

    /**
     * Presenter role, typed with this contract's view and model so the frame can wire the three
     * together.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView,IModel>{

        abstract void handleBackPressed();

        /**
         * 重新统计输入评论的内容的长度
         * @param descriptionLength 评论的内容的长度
         * */
        public abstract void calculateInputtedLength(int descriptionLength);

        /**
         * 创作发布页面，动态评论内容修改
         * @param description
         * */
        public abstract void changeDescription(String description);

        /**
         * 点击修改隐私类型
         * */
        public abstract void changePrivacyType();

        /**
         * 切换是否保存到本地
         * */
        public abstract void changeSaveToLocal();

        /**
         * 检查所提交的参与话题是否是可用的
         * @param beenTopicNameArray 参与的话题列表
         * */
        public abstract void checkBeen(String[] beenTopicNameArray);

        /**
         * 跳转到选择话题页面
         * @param inputDescription 当前发布页面提交的评论
         * */
        public abstract void openBeenTopicPage(String[] inputDescription);

        /**
         * 发布当前创作内容
         * */
        public abstract void publish();

        /**
         * 请求位置权限
         * */
        public abstract void requestLocationPermissions();

        /**
         * 展示排行榜相关的提示信息
         * */
        public abstract void showRankTipsDialog();

        public abstract void onRankClick();

        /**
         * 点击引导曲选择
         * */
        public abstract void onGuideSongSelectClick();
    }

    /**
     * Implemented by MusicInstrumentAccompaniedPublishModel. When no materials have been saved,
     * most getters there return a default such as 0, false or an empty string, and most setters do
     * nothing.
     */
    interface IModel extends MVPFrameContract.IModel{

        /**
         * 保存当前创作素材
         * */
        public abstract void saveMoodMaterials(MusicInstrumentAccompaniedMaterials materials);

        /**
         * 返回当前所创作的内容素材
         * */
        public abstract MusicInstrumentAccompaniedMaterials provideMoodMaterials();

        /**
         * 返回当前所创作作品的隐私属性
         * */
        public abstract int provideMoodPrivacyType();

        /**
         * 改变当前所创作作品的隐私属性
         * */
        public abstract void changePrivacyType(int type);

        /**
         * 当前所创作作品是否需要保存到本地
         * */
        public abstract boolean provideSaveToLocal();

        /**
         * 改变当前所创作作品是否需要保存到本地
         * */
        public abstract void changeSaveToLocal(boolean isSave2Local);

        /**
         * 当前所创作作品的封面图的地址
         * */
        public abstract String provideCoverPath();

        /**
         * Empty string when no materials are held.
         */
        public abstract String provideDescription();

        /**
         * Returns false when no materials are held; otherwise it returns whatever the materials
         * report from setting the text.
         */
        public abstract boolean changeDescription(String description);

        /**
         * Cancels any run still in progress, then starts generation on a background task. Outcomes
         * arrive later through the bound Binder, not as a return value.
         */
        public abstract void generateMoodVideo(Context context, MusicInstrumentResourceFileGenerator resourceFileGenerator, int previewWidth, File musicRankFile);

        /**
         * Posts a cancel notice to the Binder only when a run was actually in progress.
         */
        public abstract void cancelDuringVideoGenerate();

        /**
         * 取出素材中的同话题信息，取出后清空
         * */
        public abstract MoodSameTopicEntity provideSourceBeanInfo();

        /**
         * 记录上传时的动态内容
         * */
        public abstract void changeUploadDescription(String description);
        /**
         * 记录上传时的话题ID
         * */
        public abstract void changeUploadBeenTopicIDArray(String beenTopicIDArray);

        /**
         * Sends the topic ids as one comma-joined parameter. On success the callback gets the ids
         * the server listed under data, or an empty array when that list is absent.
         */
        public abstract void checkBeenTopic(Context context, String[] beenTopic, ICheckBeenCallback callback);

        /**
         * 初始化模板信息
         * @param templateBase 是否能够提交模板
         * */
        public abstract void initApplyTemplate(boolean templateBase);

        /**
         * The template flags are split: the base and able flags are fields of the model itself,
         * while the apply choice is stored in the materials.
         */
        public abstract boolean isAbleToApplyTemplateBase();

        public abstract void changeIsAbleToApplyTemplate(boolean able);

        public abstract boolean isAbleToApplyTemplate();

        public abstract void changeIsApplyTemplate(boolean apply);

        public abstract boolean isApplyTemplate();

        /**
         * Stored on the model and returned as is; resetPageFinishInstructions leaves it unchanged.
         */
        public abstract void setIsApplyTemplateLimitToday(boolean apply);

        public abstract boolean provideIsApplyTemplateLimitToday();

        /**
         * The result arrives through a listener of the MoodPublishContract.IModel type. Success
         * carries true only when the server's isAbleToApply field is 1.
         */
        public abstract void requestApplyTemplate(Context context, MoodPublishContract.IModel.RequestApplyTemplateListener listener);

        /**
         * Clears the apply choice in the materials and both ability flags, but keeps the base
         * value given by initApplyTemplate only until this call sets it to false too.
         */
        public abstract void resetPageFinishInstructions();

        /**
         * isRank and isDraftRank read separate fields of the materials, and both return false when
         * no materials are held.
         */
        public abstract boolean isRank();
        public abstract boolean isDraftRank();
        public abstract void changeRankStatus(boolean rank);

        public abstract void changeRankRegion(String region);


        public interface RequestApplyTemplateListener {
            void onRequestFail(int errCode, String errMsg);
            void onRequestSuccess(boolean isAbleToApply);
        }

        public interface ICheckBeenCallback{
            void onCheckBeenSuccess(String[] been);
            void onCheckBeenFail();
        }


        /**
         * Generation callbacks. The model delivers them on the main thread through its handler,
         * and only to the binder that is bound when the message is handled.
         */
        public interface Binder {
            /**
             * Receives the file the run writes to, sent just before generation begins on the
             * background task.
             */
            void onGenerateMoodStarted(File targetFile);
            //生成的视频，gif，封面图
            void onGenerateMoodSucceed(MusicInstrumentAccompaniedMaterials source, File movie,File gif,File placeHolder);
            /**
             * errorCode comes from the generator unchanged, together with the file that run
             * targeted.
             */
            void onGenerateMoodFailed(int errorCode, File targetFile);
            void onGenerateMoodProgressUpdate(int progress);
            /**
             * Called when a running generation is cancelled, with the target file of that run.
             */
            void onGenerateMoodCanceled(File targetFile);
        }

        /**
         * Replaces any earlier binder. A Subscription reports itself unsubscribed as soon as a
         * different binder has been bound.
         */
        public abstract Subscription bind(Binder binder);
        public abstract void unbind();
    }

    /**
     * Screen role. Most methods receive state pushed by the presenter, while the provide methods
     * return values to their caller.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity>{

        /**
         * Overloaded by argument type, MoodSameTopicEntity here and MoodHomeTopicsListEntity
         * below, so the caller's entity picks the version.
         */
        public abstract void onReceivedTopicEntity(MoodSameTopicEntity firstTopicList);

        public abstract void onReceivedTopicEntity(MoodHomeTopicsListEntity topicsList);

        /**
         * @param description 展示的设置的描述文字
         * */
        public abstract void onReceivedDescriptionChanged(String description);

        public abstract String[] provideUploadDescriptionInfo();

        public abstract void onInputtedDescriptionLengthChanged(int descriptionLength);

        public abstract String provideBeenNameArray(String[] beenTopicNameArray);

        /**
         * 展示模板信息，是否展示，如果展示，则是否可选
         * @param isHasTemplate 是否展示
         * @param isApply 是否选中
         * @param isAbleToApply 是否可用
         * */
        public abstract void onReceivedGuideSongSelectStatus(boolean isHasTemplate, boolean isApply, boolean isAbleToApply);
        public abstract void onReceivedGuideSongVisible(boolean isVisible);
        public abstract void onReceivedGuideSongTips(String isGuideSongLimitApply, int type);
        /**
         * 展示生成进度弹框
         * @param progress 当前进度
         * @param maxProgress 最大进度
         * @param listener 弹框的回调
         * */
        public abstract void onReceivedShowMoodGenerateDialog(int progress, int maxProgress, MoodProgressDialog.MoodProgressDialogListener listener);
        /**
         * Pairs with the show call above: dismiss closes the generation dialog, and the update
         * call moves its progress, which the Binder's progress callback can feed.
         */
        public abstract void onReceivedDismissMoodGenerateDialog();
        public abstract void onReceivedMoodGenerateDialogProgressUpdate(int progress);
        /**
         * Given the current privacy type and a listener for the choices made in the privacy
         * dialog.
         */
        public abstract void onReceivedShowMoodPublishDialogInstruction(int privacyType, MoodPrivacyDialog.MoodPublishDialogListener listener);
        public abstract void onReceivedPrivacyTypeChanged(int privacyType);
        public abstract void onReceivedSaveToLocalStatusChanged(boolean isSave2Local);
        public abstract void onReceivedShowMoodGenerateDialogCloseButtonInstructions();
        public abstract void onReceivedMoodCoverPath(String coverPath);

        public abstract void onReceivedRankSelectStatus(String text, boolean isRank, boolean isAbleToRank);
        public abstract void onReceivedRankLocationStatus(boolean hasLocationPermission);

        public abstract void notifyRankTip();

        public abstract void onReceivedHasLocationPermissionChanged(boolean hasLocationPermission, boolean isRequest);

    }
}
