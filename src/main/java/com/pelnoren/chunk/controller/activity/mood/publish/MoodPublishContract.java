/*
 * Declares the MVP contract for a mood publishing screen: an abstract presenter class, a model
 * interface and a view interface that the screen's classes implement. The presenter is bound to
 * the other two through MVPFrameContract.IPresenter<IView, IModel>. Its methods are entry points
 * for user actions. The model pairs provide getters with change setters for each publish option,
 * and reports slow work through nested callback interfaces: the Binder for video generation, and
 * separate callbacks for the chorus notice, topic checks and template requests. The view receives
 * state through onReceived methods and hands values back through a few provide methods.
 */
package com.pelnoren.chunk.controller.activity.mood.publish;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.dialog.mood.MoodPrivacyDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodProgressDialog;
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsListEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * Package-private, so only types in this publish package can reach the presenter, model and view
 * roles nested here.
 */
interface MoodPublishContract {

    /**
     * An abstract class rather than an interface, so implementations must subclass it. The generic
     * base ties it to exactly this contract's IView and IModel.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {


        /**
         * 用户点击了某一个策划
         *
         * @param beenTopic
         */
        public abstract void openBeenTopicPage(String[] beenTopic);

        /**
         * This and the other no-argument change methods down to changeSaveToLocal carry no new
         * value. An implementation has to work the value out from state it already holds, such as
         * the matching provide method on IModel.
         */
        public abstract void changeAllowChorus();

        /**
         * 展示排名说明弹窗
         */
        public abstract void showRankTipsDialog();

        /**
         * 邀请好友
         */
        public abstract void clickToInviteFriend();

        /**
         * 扮演者排名界面跳转
         */
        public abstract void onRankClick();

        public abstract void changePrivacyType();

        public abstract void changeHQ();

        public abstract void changeCover();

        public abstract void changeShowScore();

        public abstract void changeSaveToLocal();

        /**
         * 引导歌曲选择点击事件
         */
        public abstract void onGuideSongSelectClick();

        /**
         * Takes the description text itself. The length is reported separately through
         * calculateInputtedLength, and the view has onInputtedDescriptionLengthChanged to receive
         * a length back.
         */
        public abstract void changeDescription(String msg);

        public abstract void calculateInputtedLength(int length);

        public abstract void publish();

        /**
         * Takes the same String array that IModel.checkBeenTopic accepts, and that array type is
         * what ICheckBeenCallback hands back on success.
         */
        public abstract void checkBeen(String[] beenTopic);

        /**
         * 获取对应的定位权限
         */
        public abstract void requestLocationPermissions();

        /**
         * Package-private and abstract, so only a subclass declared in this same package can
         * implement it; a subclass elsewhere cannot be concrete.
         */
        abstract void handleBackPressed();

    }

    interface IModel extends MVPFrameContract.IModel {

        public abstract MoodSameTopicEntity provideSourceBeanInfo();


        public abstract MoodMaterials provideMoodMaterials();

        public abstract void saveMoodMaterials(MoodMaterials materials);

        public abstract boolean provideShowScore();

        /**
         * 存储是否是否显示分数标识
         * @param status
         */
        public abstract void changeShowScore(boolean status);

        public abstract boolean provideHQ();

        /**
         * 存储是否为高清标识
         * @param status
         */
        public abstract void changeHQ(boolean status);

        public abstract String provideCoverPath();

        /**
         * One call stores three related cover values. They are read back separately through
         * provideCoverSourcePath, provideCoverStickerLayerPath and
         * provideCoverSourceVideoFrameIndex. provideCoverPath is a separate getter.
         */
        public abstract void changeCoverPath(String sourcePath, String stickerPath, int sourceFrameIndex);

        public abstract String provideCoverSourcePath();

        public abstract String provideCoverStickerLayerPath();

        public abstract int provideCoverSourceVideoFrameIndex();

        public abstract void saveCoverStickerLayerPath(String path);

        public abstract boolean provideSaveToLocal();

        /**
         * 存储是否保存本地
         * @param status
         */
        public abstract void changeSaveToLocal(boolean status);

        public abstract String provideDescription();

        /**
         * Takes an ArrayList of users, and provideInvitedFriends returns the same ArrayList type.
         */
        public abstract void changeInvitedFriends(ArrayList<BaseUserEntity> arrayList);

        public abstract ArrayList<BaseUserEntity> provideInvitedFriends();

        public abstract boolean provideIsUserSwitchAllowToChorusOn();

        /**
         * 更新存储的是否允许合唱配置
         * @param status               动态配置是否是允许合唱的标识
         */
        public abstract void changeIsUserSwitchAllowToChorus(boolean status);

        /**
         * 提供用户是否排名
         * @return
         */
        public abstract boolean isUserSetRank();

        /**
         * 用户是否设置了排名
         */
        public abstract void changeUserSetRank(boolean isRank);

        /**
         * 更新是否排名
         */
        public abstract void changeRankStatus(boolean isRank);

        /**
         * 排名是否启用
         */
        public abstract boolean isRank();

        /**
         * 提供伴奏是否支持合唱
         */
        public abstract boolean provideIsAccompanySupportChorus();

        /**
         * 更新排行榜地址信息
         */
        public abstract void changeRankRegion(String region);

        /**
         * Lifecycle callbacks for generating a mood. Success delivers the materials plus four
         * files, failure an int code and a directory, and start and cancel only the directory.
         * Progress arrives as a plain int.
         */
        public abstract interface Binder {

            public abstract void onGenerateMoodSucceed(MoodMaterials data, File audio, File avatar, File showCover, File saveCover);

            public abstract void onGenerateMoodFailed(int code, File dir);

            public abstract void onGenerateMoodCanceled(File dir);

            public abstract void onGenerateMoodStarted(File dir);

            public abstract void onGenerateMoodProgressUpdate(int progress);

        }

        /**
         * Returns a Subscription for the registered Binder. unbind takes no argument, so it cannot
         * pick one binder out of several.
         */
        public abstract Subscription bind(Binder binder);

        public abstract void unbind();

        /**
         * 提供允许合唱注解的服务器返回结果
         *
         * @param callback
         */
        public abstract void changeAllowChorusNotify(Context context, String tips, IChorusNotifyCallback callback);

        /**
         * Success carries an int state, while failure carries nothing, so the caller gets no
         * failure details.
         */
        public abstract interface IChorusNotifyCallback {
            public abstract void onChorusNotifySuccess(int state);

            public abstract void onChorusNotifyFail();

        }


        /**
         * 用户存储的策划信息
         *
         * @param beenTopic
         */
        public abstract void changeUploadBeenTopicIDArray(String beenTopic);

        /**
         * Needs a Context and answers through ICheckBeenCallback rather than a return value, so
         * its result arrives only via that callback.
         */
        public abstract void checkBeenTopic(Context context, String[] beenTopicArray, ICheckBeenCallback callback);

        public abstract interface ICheckBeenCallback {

            public abstract void onCheckBeenSuccess(String[] beenTopicArray);

            public abstract void onCheckBeenFail();

        }

        public abstract void changeUploadDescription(String description);


        /**
         * Returns nothing. Within this contract, the File-carrying methods on Binder are the
         * channel through which generation results and progress are delivered. The privacy type is
         * passed as an int, in the same form that provideMoodPrivacyType returns.
         */
        public abstract void generateMoodVideo(Context context, MoodResourcesFileGenerator moodResourcesFileGenerator, int privacyType, File localDir);

        /**
         * 取消正在处理的特效视频生产模板
         */
        public abstract void cancelDuringVideoGenerate();


        /**
         * 提供对应的隐私设置信息
         *
         * @return
         */
        public abstract int provideMoodPrivacyType();

        /**
         * 提供最后一次向服务器请求的是否允许贴纸的标识
         * @return 是否允许贴纸
         */
        public abstract boolean isAbleToApplyTemplateBase();

        /**
         * The int form of the presenter's no-argument changePrivacyType. The view receives the
         * value back as an int through onReceivedPrivacyTypeChanged.
         */
        public abstract void changePrivacyType(int index);

        public abstract void changeIsAccompanySupportChorus(boolean isSupport);

        /**
         * Unlike the presenter's void changeDescription and this model's changeUploadDescription,
         * this one returns a boolean to its caller.
         */
        public abstract boolean changeDescription(String description);

        /**
         * Distinct from isAbleToApplyTemplateBase above. The two are separate queries, and
         * changeIsAbleToApplyTemplate is the setter declared alongside them.
         */
        public abstract boolean isAbleToApplyTemplate();

        public abstract void setIsApplyTemplateLimitToday(boolean status);

        public abstract boolean provideIsApplyTemplateLimitToday();

        /**
         * Success returns a single boolean. Failure returns an int status code with a text
         * message.
         */
        public abstract interface RequestApplyTemplateListener {

            public abstract void onRequestSuccess(boolean isAbleToApplyTemplate);

            public abstract void onRequestFail(int statusCode, String text);
        }

        /**
         * Needs a Context and answers only through the listener, so callers must not expect the
         * flag to be set when the call returns.
         */
        public abstract void requestApplyTemplate(Context context, RequestApplyTemplateListener requestApplyTemplateListener);

        public abstract void changeIsAbleToApplyTemplate(boolean isAbleToApplyTemplate);

        public abstract void changeIsApplyTemplate(boolean isApplyTemplate);

        public abstract void initApplyTemplate(boolean isApplyTemplate);

        public abstract boolean isApplyTemplate();

        public abstract void resetPageFinishInstructions();

    }

    /**
     * The view base is bound to FragmentActivity, so the view side is tied to an androidx fragment
     * activity.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        /**
         * 已经设置了策划
         *
         * @param sourceBeanInfo
         */
        public abstract void onReceivedTopicEntity(MoodSameTopicEntity sourceBeanInfo);

        /**
         * Takes two flags: visible for whether the HQ control shows, and status for its value.
         */
        public abstract void onInitHQStatus(boolean visible, boolean status);

        public abstract void onReceivedHQChanged(boolean isHQ);

        public abstract void onReceivedMoodCoverPath(String path);

        public abstract void onReceivedSaveToLocalStatusChanged(boolean status);

        public abstract void onReceivedDescriptionChanged(String description);

        public abstract void onInputtedDescriptionLengthChanged(int length);

        /**
         * Overloads the earlier onReceivedTopicEntity by parameter type. The overload is picked by
         * the argument's static type, so a call with a bare null literal does not compile because
         * it is ambiguous.
         */
        public abstract void onReceivedTopicEntity(MoodHomeTopicsListEntity entity);

        public abstract void onReceivedShowScoreStatusChanged(boolean status);

        /**
         * Carries the listener that the privacy dialog reports back to, together with an int limit
         * for the upload time.
         */
        public abstract void onReceivedShowMoodPublishDialogInstruction(int maxUploadTime, MoodPrivacyDialog.MoodPublishDialogListener listener);

        /**
         * Opens the generation dialog at a given step and progress. Later updates come through
         * onReceivedMoodGenerateDialogProgressUpdate, and onReceivedDismissMoodGenerateDialog
         * dismisses it.
         */
        public abstract void onReceivedShowMoodGenerateDialog(int step, int progress, MoodProgressDialog.MoodProgressDialogListener listener);

        public abstract void onReceivedShowMoodGenerateDialogCloseButtonInstructions();

        public abstract void onReceivedMoodGenerateDialogProgressUpdate(int step);

        public abstract void onReceivedDismissMoodGenerateDialog();

        /**
         * The second flag tells the view whether the permission result needs a callback. The first
         * is whether the permission was granted.
         */
        public abstract void onReceivedHasLocationPermissionChanged(boolean granted , boolean needCallBack);

        public abstract void onReceivedRankSelectStatus(String rank, boolean visible, boolean enable);

        /**
         * 提供当前的 selectTips
         *
         * @param beenTopicArray
         * @return
         */
        public abstract String provideBeenNameArray(String[] beenTopicArray);

        /**
         * Returns an array of Strings, unlike the single String from provideBeenNameArray.
         */
        public abstract String[] provideUploadDescriptionInfo();

        public abstract void onReceivedChorusTips(String tips);

        public abstract void onReceivedAllowToChorusStatusChanged(boolean supportChorus,boolean isCheckable);

        public abstract void onReceivedInviteChorusAlpha(boolean available);

        public abstract void onReceivedGuideSongTips(String name, int guideLevel);

        public abstract void onReceivedGuideSongSelectStatus(boolean visible, boolean canForward, boolean isChorus);

        public abstract void onReceivedGuideSongVisible(boolean visible);

        /**
         * This method and the next two share one shape: two status strings and an enable flag,
         * each for a different chorus song case.
         */
        public abstract void onReceivedSoloSongsChorusProperties(String status1, String status2, boolean isEnable);

        public abstract void onReceivedStartChorusSongsChorusProperties(String status1, String status2, boolean isEnable);

        public abstract void onReceivedAddChorusSongsChorusProperties(String status1, String status2, boolean isEnable);

        public abstract void onReceivedChorusPropertiesInviteFriendNum(int num);

        public abstract void onReceivedChorusPropertiesText(String status1, String status2);

        /**
         * 展示排名所在区域
         * @param isVisible
         */
        public abstract void onReceivedRankLocationStatus(boolean isVisible);

        /**
         * Toggles whether the mood cover can be edited, apart from the cover path given to
         * onReceivedMoodCoverPath.
         */
        public abstract void onReceivedIsMoodCoverEditable(boolean isEditable);

        public abstract void onReceivedPrivacyTypeChanged(int privacyTypeIndex);

        /**
         * 是否展示排行榜入口(保留字段)
         */
        public abstract void notifyRankTip();

        /**
         * 动态配置是否显示分数
         * @param disableShowScore
         * @param showScoreStatus
         */
        public abstract void onReceivedShowScoreProperty(boolean disableShowScore, boolean showScoreStatus);

        /**
         * 提供是否允许推广的标识
         * @param isAbleToApplyTemplate
         */
        public abstract void onReceivedAbleToApplyTemplateChanger(boolean isAbleToApplyTemplate);

    }

}
