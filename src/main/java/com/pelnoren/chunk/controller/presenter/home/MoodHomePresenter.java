/*
 * Drives a feed home screen: it turns list, like, delete, detail and report actions into MoodData
 * calls, relays MoodData results to the IView, and opens the recording, chorus, topic, rank, gift
 * and option-menu screens reached from a feed item. Lists, scroll positions, play positions,
 * banner and topics are stored in a MoodHomeViewModel scoped to the hosting FragmentActivity, so a
 * later presenter in the same activity can replay them. release stamps a leave time into that view
 * model and drops the reference; the entry methods reuse a cached list only while that stamp is at
 * most 30 minutes old. The selected-item field is shared by the comment, share and record paths,
 * so commentMood(String) posts against whichever item was chosen last.
 */
package com.pelnoren.chunk.controller.presenter.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.custom.VideoCacheLoadingDialog;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.MoodUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.mood.IMoodEffectGift;
import com.pelnoren.chunk.controller.activity.mood.SingingSelectionPanelDialog;
import com.pelnoren.chunk.controller.activity.mood.accompany.MoodAccompanyDetailActivity2;
import com.pelnoren.chunk.controller.activity.mood.rank.MoodRankDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.record.chorus.ChorusMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.create.CreateMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.play.PlayMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.talk.TalkMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.topic.TopicGatherActivity;
import com.pelnoren.chunk.controller.activity.mood.topic.detail.TopicDetailActivity;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.controller.dialog.MoodGiftPanelDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodPublishGuideSongTipDialogFragment;
import com.pelnoren.chunk.model.ViewModelListPositionCache;
import com.pelnoren.chunk.model.gift.MoodGiftSendResponse;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.home.mood.MoodData;
import com.pelnoren.chunk.model.home.mood.MoodHomeBannerEntity;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsEntity;
import com.pelnoren.chunk.model.home.mood.MoodRankEntity;
import com.pelnoren.chunk.model.mood.comment.CommentActionEntity;
import com.pelnoren.chunk.model.mood.comment.CommentData;
import com.pelnoren.chunk.model.mood.comment.CommentEntity;
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity;
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with MoodData in initData as its list, like, modify, delete, detail and report
 * listener. Most of these callbacks forward to the view only when it is non-null; banner and
 * topics results are cached instead, and a report success shows a toast.
 */
public class MoodHomePresenter implements MoodData.IMoodRequest<MoodHomeInfo>,
        MoodData.IMoodLike, MoodData.IMoodModify, MoodData.IMoodDelete, MoodData.IMoodDetail,
        MoodData.IMoodReportListener {
    /**
     * Lint-checked request types. A type travels from a request call through MoodData and back
     * into refreshRecycleView, so the view can tell how to merge the incoming list.
     */
    @IntDef(value = {
            MoodRequestType.DEFAULT,
            MoodRequestType.REFRESH,
            MoodRequestType.PUSH_ADD,
            MoodRequestType.PULL_REFRESH,
            MoodRequestType.DATA_CACHE})
    public @interface MoodRequestType {
        /**
         * 默认，没有特殊的请求类型
         */
        int DEFAULT = 1; //默认
        /**
         * 刷新请求，如初建页面
         */
        int REFRESH = 2; //刷新
        // Like every value here, MoodData hands it back through requestSuccess and the presenter
        // passes it to refreshRecycleView untouched.
        int PULL_REFRESH = 3; //拉取
        /**
         * push 加载
         */
        int PUSH_ADD = 4; //加载
        // In this class it is used only by the three entry methods, when a cached list from the
        // view model is replayed and no network request is made.
        int DATA_CACHE = 5; //本地刷新
    }

    @IntDef(value = {
            LickActionSourceDef.MOOD_HOME,
            LickActionSourceDef.MOOD_SCENARIO,
            LickActionSourceDef.MOOD_DETAIL})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface LickActionSourceDef {
        /**
         * 主页点赞
         */
        int MOOD_HOME = 1;
        /**
         * 场景详情页点赞
         */
        int MOOD_SCENARIO = 2;
        /**
         * 作品详情点赞
         */
        int MOOD_DETAIL = 3;
    }

    /**
     * Contract the hosting screen implements. The presenter never touches widgets itself; it calls
     * these methods, usually after checking the view reference for null.
     */
    public interface IView extends IMoodEffectGift {
        /**
         * 刷新列表
         *
         * @param infoList    列表数据
         * @param requestType 请求类型
         * @see MoodRequestType
         */
        void refreshRecycleView(List<MoodHomeInfo> infoList, @MoodRequestType int requestType);

        /**
         * 请求失败
         *
         * @param errorCode 错误码
         */
        void refreshFailView(int errorCode);

        /**
         * Receives the feed id and favorite value exactly as MoodData reported them through
         * likeSuccess.
         */
        void likeSuccess(String feedId, long favorite);

        void likeFail();

        /**
         * The status comes straight from MoodData.modifySuccess after a modifyStatus call.
         */
        void modifySuccess(String feedId, int status);

        void modifyFail();

        void deleteSuccess(String feedId);

        void deleteFail();

        /**
         * Called from onMoodDetailSuccess once a moodDetail(feedId) request completes.
         */
        void detailSuccess(BaseMoodInfo moodInfo);

        void detailFail(int retCode, String message);

        /**
         * 停止播放
         */
        void pauseView();

        /**
         * 重新播放
         */
        void resumeView();

        /**
         * 头像点击处理
         *
         * @param user 用户信息
         */
        void onAvatarClick(BaseUserEntity user);

        /**
         * 关注点击处理
         *
         * @param userId 被关注用户的id
         */
        void onFollowClick(int userId);

        /**
         * 开启评论对话框
         *
         * @param moodHomeInfo moodHomeInfo
         * @param replayUser   被回复用户
         */
        void startCommentPanel(BaseMoodInfo moodHomeInfo, @Nullable MoodHomeInfo.CommentsBean replayUser, @Nullable String defaultCommentID);

        /**
         * 开启评论对话框
         *
         * @param position
         */
        void startCommentEdit(int position);

        /**
         * 评论请求处理
         *
         * @param feedId  作品id
         * @param comment 评论信息
         */
        void onCommentSend(String feedId, MoodHomeInfo.CommentsBean comment);

        /**
         * Invoked by shareMood, which first records the item as the current selection.
         */
        void startShare(BaseMoodInfo moodHomeInfo);

        /**
         * Called after startMoodRecord has opened a recorder. It is skipped when the type opens
         * the create screen or matches no case.
         */
        void startMoodRecordActivity();

        /**
         * Reached from startMoodScenario only when the item has no related accompany and the
         * activity is alive.
         */
        void startMoodScenarioActivity(BaseMoodInfo moodScenario);

        /**
         * Several paths check the result for null and isFinishing. The sing panel and rank dialog
         * cast it to FragmentActivity, so implementations must return a FragmentActivity on those
         * paths.
         */
        Activity onProvideActivity();

        /**
         * 打开伴奏详情
         *
         * @param info
         */
        void startAccompanyDetail(BaseMoodInfo info);

        /**
         * 打开礼物面板
         * @param feedId
         * @param toUserId
         * @param listener
         */
        void onShowMoodGiftPanel(String feedId, String toUserId, com.pelnoren.chunk.controller.dialog.MoodGiftPanelDialog.MoodGiftPanelDialogListener listener);

        /**
         * 刷新视频礼物价格
         * @param feedId
         * @param giftPrice
         */
        void refreshMoodGiftPrice(String feedId, long giftPrice);

        /**
         * Receives the save-to-local action from the option menu. The video caching dialog is
         * shown only if the implementation runs the Runnable.
         */
        void onReceivedCheckPermission(Runnable action);
    }


    /**
     * The FragmentActivity passed to the constructor. It is used for string lookups, for building
     * MoodData, CommentData and FriendsData, and for starting activities.
     */
    private final Context mContext;
    private final IView mIView;
    /**
     * Activity-scoped cache shared with any other presenter of the same activity. release sets it
     * to null; after that, the null-checking cache methods return null or do nothing.
     */
    private MoodHomeViewModel moodHomeViewModel;
    /**
     * Created once in initData with this presenter as every listener, so all its results arrive
     * through the overrides below.
     */
    private MoodData mMoodData;

    /**
     * Banner and topics from the latest banner/topics callback. They stay null until then, and in
     * that case the getters fall back to the view model.
     */
    private MoodHomeBannerEntity mMoodHomeBannerEntity;
    private MoodHomeTopicsEntity mMoodHomeTopicsEntity;

    /**
     * Item the user last acted on. It is written by startCommentEdit, startMoodRecord,
     * commentMood(BaseMoodInfo, String) and shareMood, and read by commentMood(String).
     */
    private BaseMoodInfo selectMoodHomeInfo;

    /**
     * Passing a FragmentActivity makes ViewModelProvider return the same MoodHomeViewModel to
     * every presenter built in this activity, including one created after release. That is how
     * cached lists outlive a single presenter.
     */
    public MoodHomePresenter(FragmentActivity context, IView view) {
        this.mContext = context;
        this.mIView = view;
        initData ();
        moodHomeViewModel = new ViewModelProvider(context).get(MoodHomeViewModel.class);
    }

    /**
     * Must run before release, because release drops the view model reference this uses.
     */
    public void clearData() {
        moodHomeViewModel.clearData();
    }

    /**
     * LiveData.setValue applies synchronously and must be called on the main thread, so
     * getCacheRecommendData sees the list immediately.
     */
    public void cacheRecommendData(@NonNull List<MoodHomeInfo> data) {
        if (moodHomeViewModel != null) {
            moodHomeViewModel.getRecommendLiveData().setValue(data);
        }
    }


    /**
     * 缓存横幅数据到moodHomeViewModel
     * @param moodHomeBannerEntity
     */
    public void cacheMoodHomeBannerData(@NonNull MoodHomeBannerEntity moodHomeBannerEntity) {
        // postValue may be called from any thread but applies later on the main thread. A getValue
        // right after this can still return the previous banner; the field copy made in
        // requestBannerAndTopicsSuccess covers that gap.
        if (moodHomeViewModel != null) {
            moodHomeViewModel.getMoodHomeBannerLiveData().postValue(moodHomeBannerEntity);
        }
    }

    /**
     * 缓存话题数据到moodHomeViewModel
     * @param moodHomeTopicsEntity
     */
    public void cacheMoodHomeTopicsData(@NonNull MoodHomeTopicsEntity moodHomeTopicsEntity) {
        if (moodHomeViewModel != null) {
            moodHomeViewModel.getMoodHomeTopicsLiveData().postValue(moodHomeTopicsEntity);
        }
    }

    /**
     * Same synchronous, main-thread rule as cacheRecommendData, here for the newest list.
     */
    public void cacheNewestData(@NonNull List<MoodHomeInfo> data){
        if (moodHomeViewModel != null) {
            moodHomeViewModel.getNewestLiveData().setValue(data);
        }
    }
    public void cacheFollowData(@NonNull List<MoodHomeInfo> data){
        if (moodHomeViewModel != null) {
            moodHomeViewModel.getFollowLiveData().setValue(data);
        }
    }
    /**
     * Returns null both after release and when nothing has been cached yet.
     */
    public List<MoodHomeInfo> getCacheRecommendData(){
        return moodHomeViewModel==null?null:moodHomeViewModel.getRecommendLiveData().getValue();
    }

    public List<MoodHomeInfo> getCacheNewestData(){
        return moodHomeViewModel==null?null:moodHomeViewModel.getNewestLiveData().getValue();
    }
    public List<MoodHomeInfo> getCacheFollowData(){
        return moodHomeViewModel==null?null:moodHomeViewModel.getFollowLiveData().getValue();
    }

    /**
     * 缓存推荐数据位置
     */
    public void cacheRecommendPosition(@NonNull ViewModelListPositionCache position) {
        // Read back through getCacheRecommendPosition. Like the other position setters, it uses
        // setValue and so needs the main thread.
        if (moodHomeViewModel != null) {
            moodHomeViewModel.getRecommendPositionPosition().setValue(position);
        }
    }
    public void cacheNewestPosition(@NonNull ViewModelListPositionCache position) {
        if (moodHomeViewModel != null) {
            moodHomeViewModel.getNewestPosition().setValue(position);
        }
    }
    public void cacheFollowPosition(@NonNull ViewModelListPositionCache position) {
        if (moodHomeViewModel != null) {
            moodHomeViewModel.getFollowPosition().setValue(position);
        }
    }

    /**
     * 缓存播放位置
     */
    public void cachePlayRecommendPosition(int position) {
        // Play positions are stored as boxed Integers. Their getters return null when nothing was
        // cached, so callers must check before unboxing.
        if (moodHomeViewModel != null) {
            moodHomeViewModel.getPlayRecommendPosition().setValue(position);
        }
    }
    public void cachePlayFollowPosition(int position) {
        if (moodHomeViewModel != null) {
            moodHomeViewModel.getPlayFollowPosition().setValue(position);
        }
    }
    public void cachePlayNewestPosition(int position) {
        if (moodHomeViewModel != null) {
            moodHomeViewModel.getPlayNewestPosition().setValue(position);
        }
    }

    /**
     * Checks both the view model and its LiveData getter for null before reading the value.
     */
    public ViewModelListPositionCache getCacheRecommendPosition(){
        return ( moodHomeViewModel==null || moodHomeViewModel.getRecommendPositionPosition() ==null )?null: moodHomeViewModel.getRecommendPositionPosition().getValue();
    }

    public ViewModelListPositionCache getCacheNewestPosition(){
        return ( moodHomeViewModel==null || moodHomeViewModel.getNewestPosition() ==null )?null: moodHomeViewModel.getNewestPosition().getValue();
    }
    public ViewModelListPositionCache getCacheFollowPosition(){
        return ( moodHomeViewModel==null || moodHomeViewModel.getFollowPosition() ==null )?null: moodHomeViewModel.getFollowPosition().getValue();
    }
    public Integer getCachePlayRecommendPosition(){
        return ( moodHomeViewModel==null || moodHomeViewModel.getPlayRecommendPosition() ==null )?null: moodHomeViewModel.getPlayRecommendPosition().getValue();
    }
    public Integer getCachePlayFollowPosition(){
        return ( moodHomeViewModel==null || moodHomeViewModel.getPlayFollowPosition() ==null )?null: moodHomeViewModel.getPlayFollowPosition().getValue();
    }
    public Integer getCachePlayNewestPosition(){
        return ( moodHomeViewModel==null || moodHomeViewModel.getPlayNewestPosition() ==null )?null: moodHomeViewModel.getPlayNewestPosition().getValue();
    }

    /**
     * Adds like, delete, modify, detail and report listeners on top of the list listener given to
     * the constructor. The chain relies on each setter returning the same MoodData.
     */
    private void initData() {
        mMoodData = new MoodData(mContext, this)
                .setMoodLike(this)
                .setMoodDelete(this)
                .setMoodModify(this)
                .setMoodDetail(this)
                .setMoodReportListener(this);
    }

    /**
     * 验证圈子缓存保留有效期有效性，如果cache延期不超过30分钟，认为有效，否则认为过期需要清空cache，重新请求远端数据
     *
     * @return true present is in review duration.
     */
    private boolean checkMoodPlazzaReviewDuration() {
        // Defaults to valid when no leave time has been stored, which is the case before the first
        // release in this activity.
        boolean moodPlazzaReviewDuration = true;
        if (moodHomeViewModel.getMoodPlazzaLastLeaveTime().getValue() != null) {
            // Valid while at most 1,800,000 ms have passed since release, measured with the same
            // server-adjusted clock that release used. Example: leaving at T and checking at T +
            // 1,900,000 gives 1,900,000 > 1,800,000, so the result is false.
            moodPlazzaReviewDuration = TimeFormat.getServerTimeMillisByLocal() - moodHomeViewModel.getMoodPlazzaLastLeaveTime().getValue() > 1800000 ? false : true;
            if (!moodPlazzaReviewDuration) {
                // An expired stamp clears the view model here, so the caller's fallback request
                // starts from an emptied cache.
                moodHomeViewModel.clearData();
            }
        }
        return moodPlazzaReviewDuration;
    }

    /**
     * Stamps the leave time that the expiry check compares against, then drops the view model. The
     * entry methods, clearData and the banner/topics getters all need the view model, so none of
     * them may run after this.
     */
    public void release() {
        moodHomeViewModel.getMoodPlazzaLastLeaveTime().setValue(TimeFormat.getServerTimeMillisByLocal());
        moodHomeViewModel=null;
    }

    @Override
    public void requestSuccess(List<MoodHomeInfo> moodHomeInfos, int requestType) {
        if (mIView != null) {
            mIView.refreshRecycleView(moodHomeInfos, requestType);
        }
    }

    @Override
    public void addRequestSuccess(List<MoodHomeInfo> moodHomeInfos) {
        if (mIView != null) {
            mIView.refreshRecycleView(moodHomeInfos, MoodRequestType.PUSH_ADD);
        }
    }

    @Override
    public void requestFail(int returncode) {
        if (mIView != null) {
            mIView.refreshFailView(returncode);
        }
    }

    @Override
    public void requestBannerAndTopicsSuccess(MoodHomeBannerEntity moodHomeBannerEntity, MoodHomeTopicsEntity moodHomeTopicsEntity) {
        mMoodHomeBannerEntity = moodHomeBannerEntity;
        mMoodHomeTopicsEntity = moodHomeTopicsEntity;
        cacheMoodHomeBannerData(moodHomeBannerEntity);
        cacheMoodHomeTopicsData(moodHomeTopicsEntity);
    }

    @Override
    public void likeSuccess(String feedId, long favorite) {
        if (mIView != null) {
            mIView.likeSuccess(feedId, favorite);
        }
    }

    @Override
    public void likeFail() {
        if (mIView != null) {
            mIView.likeFail();
        }
    }

    @Override
    public void modifySuccess(String feedId, int status) {
        if (mIView != null) {
            mIView.modifySuccess(feedId, status);
        }
    }

    @Override
    public void modifyFail() {
        if (mIView != null) {
            mIView.modifyFail();
        }
    }

    @Override
    public void deleteSuccess(String feedId) {
        if (mIView != null) {
            mIView.deleteSuccess(feedId);
        }
    }

    @Override
    public void deleteFail() {
        if (mIView != null) {
            mIView.deleteFail();
        }
    }

    @Override
    public void onMoodDetailSuccess(BaseMoodInfo moodScenario) {
        if (mIView != null) {
            mIView.detailSuccess(moodScenario);
        }
    }

    @Override
    public void onMoodDetailFail(int retCode, String message) {
        if (mIView != null) {
            mIView.detailFail(retCode, message);
        }
    }

    @Override
    public void onReportSuccess() {
        ToastUtils.showText(mContext.getResources().getString(R.string.mood_plaza_more_option_report_tip));
    }

    @Override
    public void onReportFail() {

    }

    /**
     * 请求最新作品
     */
    public void requestNewestEntry(){
        // The && short-circuits. If the cache is null or empty, the expiry check is skipped and a
        // DEFAULT request goes out. If the list is cached but expired, the check clears the cache
        // and the request goes out as well. Only a non-empty list within 30 minutes is replayed as
        // DATA_CACHE.
        if(!CollectionUtils.isEmpty(moodHomeViewModel.getNewestLiveData().getValue()) && checkMoodPlazzaReviewDuration()){
            if (mIView != null) {
                mIView.refreshRecycleView(moodHomeViewModel.getNewestLiveData().getValue(), MoodRequestType.DATA_CACHE);
            }
        }else {
            requestNewest(MoodRequestType.DEFAULT);
        }

    }

    public void requestNewest(@MoodRequestType int requestType) {
        // Passes null where addNewest passes an item id, and keeps the caller's request type.
        mMoodData.getNewestMood(null, requestType);
    }

    public void addNewest(long moodHomeInfoId) {
        // The id is sent as its decimal string, and the request is always tagged PUSH_ADD.
        mMoodData.getNewestMood(String.valueOf(moodHomeInfoId), MoodRequestType.PUSH_ADD);
    }

    /**
     * 先到缓存取值，缓存无值或已过期，再请求数据
     */
    public void requestFollowEntry(){
        // Same cache-or-request rule as requestNewestEntry, applied to the follow list.
        if(!CollectionUtils.isEmpty(moodHomeViewModel.getFollowLiveData().getValue()) && checkMoodPlazzaReviewDuration()){
            if (mIView != null) {
                mIView.refreshRecycleView(moodHomeViewModel.getFollowLiveData().getValue(), MoodRequestType.DATA_CACHE);
            }
        }else {
            requestFollow(MoodRequestType.DEFAULT);
        }
    }
    /**
     * 先到缓存取值，缓存无值或已过期，再请求数据
     */
    public void requestRecommendEntry(){
        // Same cache-or-request rule again, applied to the recommend list.
        if(!CollectionUtils.isEmpty(moodHomeViewModel.getRecommendLiveData().getValue()) && checkMoodPlazzaReviewDuration()){
            if (mIView != null) {
                mIView.refreshRecycleView(moodHomeViewModel.getRecommendLiveData().getValue(), MoodRequestType.DATA_CACHE);
            }
        }else {
            requestRecommend(MoodRequestType.DEFAULT);
        }
    }


    public void requestFollow(@MoodRequestType int requestType) {
        mMoodData.getFollowMood(null, requestType);
    }

    public void requestRecommend(@MoodRequestType int requestType) {
        // Recommend requests take a count instead of an id: 0 here, and the caller's count in
        // addRecommend.
        mMoodData.getRecommendMood(0, requestType);
    }

    public void addFollow(long moodHomeInfoId) {
        mMoodData.getFollowMood(String.valueOf(moodHomeInfoId), MoodRequestType.PUSH_ADD);
    }

    public void addRecommend(int recommendCount) {
        mMoodData.getRecommendMood(recommendCount, MoodRequestType.PUSH_ADD);
    }

    public void requestScenarioHot(int templateId, int locationId, boolean renqi, int pageNumber, @MoodRequestType int moodRequestType) {
        mMoodData.getScenarioHot(templateId, locationId, renqi, pageNumber, moodRequestType);
    }

    public void modifyStatus(String feedId, int templateId) {
        mMoodData.modifyFeedStatus(feedId, templateId);
    }


    /**
     * @param sourceType
     * @see LickActionSourceDef
     */
    public void like(String feedId, int sourceType, String userId, int actionType) {
        // sourceType takes a LickActionSourceDef value and is sent to MoodData together with
        // userId. The outcome returns through likeSuccess or likeFail.
        mMoodData.moodLike(feedId, sourceType, userId);
    }

    public void delete(String feedId) {
        // The outcome returns through deleteSuccess or deleteFail, which pass the feed id on to
        // the view.
        mMoodData.deleteFeed(feedId);
    }

    public void report(String feedId) {
        // The only visible result is the toast shown in onReportSuccess.
        mMoodData.reportFeed(feedId);
    }

    public void userMoodList(int volume, long userId, MoodData.IUserMoodListListener moodListListener) {
        // volume is sent as its decimal string. Results go to the given listener, not to this
        // presenter.
        mMoodData.userMoodList(String.valueOf(volume), userId, moodListListener);
    }

    public void scenarioNewList(int templateId, int locationId, boolean renqi, long moodHomeInfoId, int pageNumber, MoodData.IMoodRequest iMoodRequest){
        // Unlike the other list calls, results go to the supplied IMoodRequest instead of this
        // presenter.
        mMoodData.getScenarioNew(templateId, locationId, renqi, moodHomeInfoId, pageNumber, iMoodRequest);
    }

    public void getChorusMoodNew(String locationId, String pageNumber, int preLoaded){
        // The chorus and topic list calls below forward their string arguments and preload flag
        // unchanged to the matching MoodData method.
        mMoodData.getChorusMoodNew(locationId,pageNumber,preLoaded);
    }
    public void getChorusMoodHots(String locationId, String pageNumber, int preLoaded){
        mMoodData.getChorusMoodHots(locationId,pageNumber,preLoaded);
    }
    public void getTopicMoodNew(String locationId, String pageNumber, int preLoaded){
        mMoodData.getTopicMoodNew(locationId,pageNumber,preLoaded);
    }
    public void getTopicMoodHots(String locationId, String pageNumber, int preLoaded){
        mMoodData.getTopicMoodHots(locationId,pageNumber,preLoaded);
    }



    /**
     * pause and resume only forward to the view, which does the actual stop and restart.
     */
    public void pause() {
        if (mIView != null) {
            mIView.pauseView();
        }
    }

    public void resume() {
        if (mIView != null) {
            mIView.resumeView();
        }
    }

    public void onAvatarClick(BaseUserEntity userEntity) {
        if (mIView != null) {
            mIView.onAvatarClick(userEntity);
        }
    }

    public void onFollowClick(BaseUserEntity userEntity) {
        // A new FriendsData is built for each click, and the follow is sent with the mood-follow
        // source. Only a successful response makes the view update; no failure handler is given.
        FriendsData friendsData = new FriendsData(mContext);
        FollowConfig.FollowSource followSource = FollowConfig.FollowSource.MOOD_FOLLOW;
        friendsData.addAttention(userEntity, followSource.getSource(), new FriendsData.AttentionListener () {
            @Override
            public void onSuccess(FollowResponseOfPostEntity followResponseOfPostEntity) {
                if (mIView != null) {
                    // userEntity is captured by the listener, so the id reported is the one that
                    // was clicked, even if other clicks happen before the response.
                    mIView.onFollowClick(userEntity.getUserId());
                }
            }

        });

    }


    public void startCommentEdit(BaseMoodInfo moodHomeInfo, int position) {
        // Saved so that text later passed to commentMood(String) is posted to this item; the view
        // itself receives only the list position.
        selectMoodHomeInfo = moodHomeInfo;
        if (mIView != null) {
            mIView.startCommentEdit(position);
        }
    }

    public void startCommentPanel(BaseMoodInfo moodHomeInfo, MoodHomeInfo.CommentsBean replayUser) {
        if (mIView != null) {
            // Passes no default comment id; startCommentPanelByID is the variant that supplies
            // one.
            mIView.startCommentPanel(moodHomeInfo, replayUser, null);
        }
    }

    public void startMoodScenario(BaseMoodInfo moodHomeInfo) {
        if (mIView != null){
            // The activity is fetched once for the liveness check, but the accompany screen is
            // opened with a second onProvideActivity call.
            Activity activity = mIView.onProvideActivity();
            // Items with a related accompany open the accompany detail screen by beat id and item
            // type, then notify the view. Other items are left to the view's scenario screen. In
            // both cases nothing happens if the activity is null or finishing.
            if (moodHomeInfo.getRelatedAccompany() != null){
                if (activity != null && !activity.isFinishing()){
                    MoodAccompanyDetailActivity2.openWithBeatInfo(mIView.onProvideActivity(), moodHomeInfo.getRelatedAccompany().getBeatId(), moodHomeInfo.getType());
                    mIView.startAccompanyDetail(moodHomeInfo);
                }
            } else {
                if (activity != null && !activity.isFinishing()){
                    mIView.startMoodScenarioActivity(moodHomeInfo);
                }
            }
        }
    }

    public void startMoodRecord(BaseMoodInfo moodHomeInfo) {
        // Recorded before the switch, so the selection changes even when the type matches no case.
        selectMoodHomeInfo = moodHomeInfo;
        if (mIView != null) {
            // Each type opens a different recorder. Types 1, 4 and 5 pass a VideoSameStyleEntity
            // built from the filter and magic ids when isMv is true, and null otherwise. Type 1
            // also passes the item itself, which the all-mode call for 4 and 5 does not.
            switch (moodHomeInfo.getType()) {
                case 1:
                    SongsMoodRecordActivity.openWithPartMode(
                            mIView.onProvideActivity(),
                            null,
                            moodHomeInfo.getRelatedAccompany(),
                            false,
                            moodHomeInfo.isMv() ? new VideoSameStyleEntity(moodHomeInfo.getFilterId(), moodHomeInfo.getMagicId()) : null,
                            null,
                            moodHomeInfo,
                            true,
                            2
                    );
                    break;
                case 2:
                    TalkMoodRecordActivity.open(
                            mIView.onProvideActivity(),
                            moodHomeInfo.getScenarioId(),

                            null,
                            moodHomeInfo.isMv() ? new VideoSameStyleEntity(moodHomeInfo.getFilterId(), moodHomeInfo.getMagicId()) : null,
                            null
                    );
                    break;
                case 3:
                    CreateMoodRecordActivity.open(
                            mIView.onProvideActivity(),
                            null
                    );
                    //不触发开始录制事件
                    return;
                // Types 4 and 5 share the all-mode recorder.
                case 4:
                case 5:
                    SongsMoodRecordActivity.openWithAllMode(
                            mIView.onProvideActivity(),
                            null,
                            moodHomeInfo.getRelatedAccompany(),
                            false,
                            moodHomeInfo.isMv() ? new VideoSameStyleEntity(moodHomeInfo.getFilterId(), moodHomeInfo.getMagicId()) : null,
                            null,
                            true,
                            2
                    );
                    break;
                case 6:
                    PlayMoodRecordActivity.open(
                            mIView.onProvideActivity(),
                            moodHomeInfo.getNotation().getNotationId(),
                            moodHomeInfo.getRelatedAccompany(),
                            moodHomeInfo.getFeedId(),
                            null,
                            null
                    );
                    break;
                default:
                    // Unknown types open nothing and skip startMoodRecordActivity.
                    return;
            }
            // Reached only after types 1, 2, 4, 5 and 6; type 3 and unknown types return before
            // this.
            mIView.startMoodRecordActivity();
        }
    }

    public void startChorus(BaseMoodInfo moodHomeInfo){
        // Only local types 1 and 2 open the chorus recorder. The item's own feed id fills both
        // feed-id arguments, and the flag is true for local type 1. Other local types do nothing.
        if (moodHomeInfo.getLocalType() == 2 || moodHomeInfo.getLocalType() == 1){
            ChorusMoodRecordActivity.open(mIView.onProvideActivity(), moodHomeInfo.getFeedId(), moodHomeInfo.getFeedId(), moodHomeInfo.getUser(), null, moodHomeInfo.getRelatedAccompany(), moodHomeInfo, moodHomeInfo.getLocalType() == 1, 1);
        }
    }

    public void singOrChorus(BaseMoodInfo moodHomeInfo) {
        // Null input is ignored. Otherwise MoodUtils picks one of four panel types, and any other
        // value does nothing.
        if (moodHomeInfo == null) return;
        int type = MoodUtils.getSingPanelTypeByMoodInfo(moodHomeInfo, false);
        switch (type) {
            case 1:
                startMoodRecord(moodHomeInfo);
                break;
            // Type 4 offers two choices: a solo option built from the item's own feed id and user,
            // and a chorus option built from its chorus feed id and chorus user.
            case 4:
                showSingSelectPanel(
                        new Pair<>(moodHomeInfo.getFeedId(), moodHomeInfo.getUser()),
                        new Pair<>(moodHomeInfo.getChorusFeedId(), moodHomeInfo.getChorusUser()), moodHomeInfo);
                break;
            case 2:
                startChorus(moodHomeInfo);
                break;
            // Type 3 offers a single choice: the chorus pair when isMv is true, otherwise the
            // item's own pair.
            case 3:
                showSingSelectPanel(
                        moodHomeInfo.isMv() ? new Pair<>(moodHomeInfo.getChorusFeedId(), moodHomeInfo.getChorusUser()) : new Pair<>(moodHomeInfo.getFeedId(), moodHomeInfo.getUser()),
                        null,
                        moodHomeInfo
                );
                break;
        }
    }

    /**
     * 弹出选择对话框
     */
    private void showSingSelectPanel(
            Pair<String, BaseUserEntity> solo,
            Pair<String, BaseUserEntity> chorus,
            BaseMoodInfo moodHomeInfo
    ) {
        // The cast requires onProvideActivity to return a FragmentActivity. The callback receives
        // the chosen pair: an empty feed id or a null user counts as a solo pick, and anything
        // else as a chorus with the picked feed and user.
        SingingSelectionPanelDialog.newInstance(((FragmentActivity) mIView.onProvideActivity()), solo, chorus, item -> {
            String feedId = item.first;
            BaseUserEntity user = item.second;
            int type = moodHomeInfo.getType();
            // The solo pick acts only for item types 1 and 4, opening the same part-mode or
            // all-mode recorder as startMoodRecord; other types close with no effect. Unlike
            // startMoodRecord, this path does not call the view's startMoodRecordActivity.
            if(TextUtils.isEmpty(feedId) || user == null){
                //独唱
                if (type == 1) {
                    SongsMoodRecordActivity.openWithPartMode(
                            mIView.onProvideActivity(),
                            null,
                            moodHomeInfo.getRelatedAccompany(),
                            false,
                            moodHomeInfo.isMv() ? new VideoSameStyleEntity(moodHomeInfo.getFilterId(), moodHomeInfo.getMagicId()) : null,
                            null,
                            moodHomeInfo,
                            true,
                            2);
                } else if (type == 4) {
                    SongsMoodRecordActivity.openWithAllMode(
                            mIView.onProvideActivity(),
                            null,
                            moodHomeInfo.getRelatedAccompany(),
                            false,
                            moodHomeInfo.isMv() ? new VideoSameStyleEntity(moodHomeInfo.getFilterId(), moodHomeInfo.getMagicId()) : null,
                            null,
                            true,
                            2
                    );
                }
            }else{
                //合唱 type = 歌词合唱  独唱转视频
                if (type == 4 || type == 1 ) {

                    // Passes the item's own feed id first and the picked feed id second; the flag
                    // is true only for type 1.
                    ChorusMoodRecordActivity.open(mIView.onProvideActivity(), moodHomeInfo.getFeedId(), feedId, user, null,
                            moodHomeInfo.getRelatedAccompany(),
                            moodHomeInfo,
                            type == 1,
                            1);
                }
            }


        }
        ).show();
    }

    public void startCommentPanelByID(BaseMoodInfo moodHomeInfo, String commentID) {
        if (mIView != null) {
            // Opens the panel with no reply target, aimed at the given comment id.
            mIView.startCommentPanel(moodHomeInfo, null, commentID);
        }
    }

    public void commentMood(BaseMoodInfo moodHomeInfo, String comment) {
        // Updates the shared selection first, so a later commentMood(String) also targets this
        // item.
        selectMoodHomeInfo = moodHomeInfo;
        commentMood(comment);
    }

    public void commentMood(String comment) {
        // Without a selection the call is dropped with no feedback.
        if (selectMoodHomeInfo != null) {
            final String commentFeedId = selectMoodHomeInfo.getFeedId();
            CommentData commentData = new CommentData(mContext);
            commentData.setMoodCommentOrReplayListener(new CommentData.IMoodCommentOrReplayListener() {
                @Override
                public void onSuccess(CommentActionEntity commentActionEntity) {
                    if (mIView != null){
                        // The bean is built only when the response and its parts pass
                        // assertSelfNonNull. Otherwise, and on failure, the view hears nothing.
                        if (null!=commentActionEntity&&commentActionEntity.assertSelfNonNull()){
                            CommentEntity commentEntity = commentActionEntity.getCommentEntity();

                            MoodHomeInfo.CommentsBean commentsBean = new MoodHomeInfo.CommentsBean(null);
                            commentsBean.setUser(commentEntity.getUserEntity());
                            commentsBean.setCommentId(commentEntity.getCommentId());
                            commentsBean.setContent(commentEntity.getContent());
                            commentsBean.setCreateTime(commentEntity.getCreateTime());
                            // The feed id is taken when the request is sent, so a later
                            // selection does not change which feed the comment belongs to.
                            mIView.onCommentSend(commentFeedId, commentsBean);
                        }
                    }

                }

                @Override
                public void onFail(int retCode, String message) {

                }
            });

            // A missing author is sent as user id 0. The cover and the final true are passed to
            // CommentData as they are.
            BaseUserEntity userEntity = selectMoodHomeInfo.getUser();
            commentData.requestMoodComment(selectMoodHomeInfo.getFeedId(), selectMoodHomeInfo.getCover(), userEntity == null ? 0 : userEntity.getUserId(), comment, true);

        }
    }

    public void shareMood(BaseMoodInfo moodHomeInfo) {
        selectMoodHomeInfo = moodHomeInfo;
        if (mIView != null) {
            mIView.startShare(moodHomeInfo);
        }
    }

    /**
     * @param activity
     * @param isPrivate 是否是私有作品入口
     */
    public void onMoreClick(Activity activity, BaseMoodInfo moodInfo, boolean isPrivate) {
        // The menu is built only after the collect-state query answers. A failure still builds it
        // with state 0, so the item is shown as not collected. On success, the returned template
        // apply status is written onto moodInfo before the menu is built.
        mMoodData.onCollectState(moodInfo.getFeedId(), new MoodData.IMoodQueryListener() {
            @Override
            public void onMoodQuerySuccess(int state, int templateApplyStatus) {
                moodInfo.setTemplateApplyStatus(templateApplyStatus);
                requestCollectState(activity, moodInfo, isPrivate, state);
            }

            @Override
            public void onMoodQueryFailed(int errorCode, String errorMessage) {
                requestCollectState(activity, moodInfo, isPrivate, 0);
            }
        });
    }

    /**
     * @param activity
     * @param isPrivate 是否是私有作品入口
     */
    private void requestCollectState(Activity activity, BaseMoodInfo moodInfo, boolean isPrivate, int state) {
        // State 0 gives the collect label and the add action. Any other value gives the cancel
        // label and the delete action; for example, state 1 leads to requestDelCollect.
        String collectContent = mContext.getString(state == 0 ? R.string.user_collection : R.string.user_cancel_collection);
        // Items appear in the order they are added: the optional guide item, then share, then the
        // owner set or the non-owner set.
        OperatorTable operatorTable = OperatorTable.make(OperatorConfig.Type.One, activity);
        boolean canApplyGuide = moodInfo.isCanApplyGuide();
        boolean applyingGuide = moodInfo.isApplyingGuide();
        // Ownership is an integer comparison of the author's id with the signed-in user's id, and
        // getUser must not be null. The guide item appears only for owners who can apply or are
        // already applying.
        if (moodInfo.getUser().getUserId() == BaseUserConfig.ins().getUserIdInt() && (canApplyGuide || applyingGuide)) {
            String text = null;
            // Labels are chosen only for local types 4 and 2.
            if (applyingGuide) {
                // guide application under review
                if (moodInfo.getLocalType() == 4){
                    text = activity.getString(R.string.mood_detail_template_guide_demonstration_apply_under_review);
                } else if (moodInfo.getLocalType() == 2){
                    text = activity.getString(R.string.mood_detail_template_guide_apply_under_review);
                }
            } else {
                // guide application available for user
                if (moodInfo.getLocalType() == 4){
                    text = activity.getString(R.string.mood_publish_allow_guide_demonstration_song);
                } else if (moodInfo.getLocalType() == 2){
                    text = activity.getString(R.string.mood_publish_allow_guide_song);
                }
            }
            // Tapping runs dealApplyGuide, which chooses between a wait toast, a tip dialog and
            // the apply check.
            operatorTable.addItems(new OperatorConfig.OneItem<Void>(text) {
            }.setAction(v -> dealApplyGuide(activity, moodInfo)));
        }
        operatorTable.addItems(
                new OperatorConfig.OneItem<Void>(activity.getString(R.string.share))
                        .setAction(v -> shareMood(moodInfo)));

        if (moodInfo.getUser().getUserId() == BaseUserConfig.ins().getUserIdInt()) {
            // The make-public option needs an item that is not public and a menu not opened from
            // the private entry. It calls modifyStatus with 1 as the second argument.
            if (!moodInfo.isPublic() && !isPrivate) {
                operatorTable.addItems(
                        new OperatorConfig.OneItem<Void>(activity.getString(R.string.mood_plaza_more_option_public))
                                .setAction(v -> modifyStatus(moodInfo.getFeedId(), 1)));
            }
            // Save-to-local needs a private item and the user-config switch turned on.
            if (moodInfo.isPrivate() && BaseUserConfig.ins().getFeedSaveToLocalSwitch()) {
                operatorTable.addItems(
                        new OperatorConfig.OneItem<Void>(activity.getString(R.string.mood_save_to_local))
                                .setAction(v -> {
                                    // The dialog is wrapped in a Runnable and handed to the view,
                                    // so it appears only if the view runs it.
                                    Runnable action = () -> DialogHint.make(new VideoCacheLoadingDialog(activity,
                                            moodInfo.isHQ(),
                                            moodInfo.getVideo(),
                                            moodInfo.getCover(),
                                            moodInfo.getLocalType(),
                                            moodInfo.getVideoDuration(),
                                            moodInfo.getUser(),
                                            moodInfo.getChorusUser(),
                                            moodInfo.getSingScore(),
                                            moodInfo.generateSave2LocalEndingTitle(activity.getResources())
                                    )).show();
                                    mIView.onReceivedCheckPermission(action);
                                }));
            }
            // Both branches add the same collect toggle; they differ in the final option, which is
            // delete for owners and report for everyone else.
            operatorTable.addItems(
                    new OperatorConfig.OneItem<Void>(collectContent)
                            .setAction(v -> {
                                if (state == 0) {
                                    requestAddCollect(moodInfo.getFeedId());
                                } else {
                                    requestDelCollect(moodInfo.getFeedId());
                                }

                            }));
            operatorTable.addItems(
                    new OperatorConfig.OneItem<Void>(activity.getString(R.string.mood_plaza_more_option_delete))
                            .setAction(v -> {
                                // Deletion happens only from the dialog's positive button; the
                                // negative button has no action.
                                DialogHint.make(DialogConfig.Type.Cancelable, activity, R.string.mood_plaza_more_option_delete_tip,
                                        R.string.mood_plaza_more_option_delete_positive, () -> delete(moodInfo.getFeedId()),
                                        R.string.mood_plaza_more_option_delete_negative, null)
                                        .show();
                            }));
        } else {
            operatorTable.addItems(
                    new OperatorConfig.OneItem<Void>(collectContent)
                            .setAction(v -> {
                                if (state == 0) {
                                    requestAddCollect(moodInfo.getFeedId());
                                } else {
                                    requestDelCollect(moodInfo.getFeedId());
                                }

                            }));
            operatorTable.addItems(
                    new OperatorConfig.OneItem<Void>(activity.getString(R.string.mood_plaza_more_option_report))
                            .setAction(v -> DialogHint.make(DialogConfig.Type.Cancelable, activity, R.string.mood_plaza_report_tip,
                                    R.string.mood_plaza_more_option_delete_positive, () -> {
                                        report(moodInfo.getFeedId());
                                    }, R.string.mood_plaza_more_option_delete_negative, null)
                                    .show()));
        }
        // Shown once all items are added. The lambdas capture moodInfo and state from this call.
        operatorTable.show();
    }

    private void dealApplyGuide(Activity activity, BaseMoodInfo moodInfo) {
        // There are three outcomes. An item still applying gets a wait toast chosen by local type
        // 4 or 2. isCannotApplyGuide shows the tip dialog, in instrument mode for local type 4.
        // Otherwise the apply check runs. The last two outcomes need a live activity.
        if (moodInfo.isApplyingGuide()) {
            if (moodInfo.getLocalType() == 4){
                ToastUtils.showText(R.string.mood_detail_template_demonstration_apply_under_review_please_wait_patiently);
            } else if (moodInfo.getLocalType() == 2){
                ToastUtils.showText(R.string.mood_detail_template_guide_apply_under_review_please_wait_patiently);
            }
        } else if (moodInfo.isCannotApplyGuide()) {
            if (activity == null || activity.isFinishing()) return;
            // The cast requires the activity to be a FragmentActivity.
            MoodPublishGuideSongTipDialogFragment dialogFragment = new MoodPublishGuideSongTipDialogFragment((FragmentActivity) activity, false);
            if (moodInfo.getLocalType() == 4){
                dialogFragment.setMusicInstrumentType(true);
            }
            DialogHint.make(dialogFragment)
                    .redefineCancelable(true)
                    .redefineCancelableOutsideTouch(true)
                    .show();
        } else {
            if (activity == null || activity.isFinishing()) return;
            moodCheckTodayIsApplyModel(activity, moodInfo);

        }
    }

    private void moodCheckTodayIsApplyModel(final Activity act, BaseMoodInfo info) {
        // Asks MoodData for a yes/no answer for this feed id. True opens a confirm dialog whose
        // confirm button calls moodApplyModel; false shows a limit toast.
        if (act == null || info == null) return;
        mMoodData.moodCheckTodayIsApplyModel(info.getFeedId(), new MoodData.IOnMoodCheckTodayIsApplyModelListener() {
            @Override
            public void onMoodCheckTodayIsApplyModelSuccess(boolean can) {
                if (can) {
                    DialogHint.make(
                            DialogConfig.Type.Cancelable,
                            1,
                            act,
                            R.string.mood_detail_template_guide_apply_rule_condition,
                            R.string.confirm,
                            () -> moodApplyModel(act, info),
                            R.string.cancel, null
                    ).show();

                } else {
                    ToastUtils.showText(R.string.mood_publish_allow_guide_song_limit);
                }
            }

            @Override
            public void onMoodCheckTodayIsApplyModelFiled(int errorcode, String msg) {
                // 480040 shows the same tip dialog as dealApplyGuide. 480041 and every other code
                // toast msg alike.
                switch (errorcode) {
                    case 480040:
                        MoodPublishGuideSongTipDialogFragment dialogFragment = new MoodPublishGuideSongTipDialogFragment((FragmentActivity) act, false);
                        if (info.getLocalType() == 4){
                            dialogFragment.setMusicInstrumentType(true);
                        }
                        DialogHint.make(dialogFragment)
                                .redefineCancelable(true)
                                .redefineCancelableOutsideTouch(true)
                                .show();
                        break;
                    case 480041:
                        ToastUtils.showText(msg);
                        break;
                    default:
                        ToastUtils.showText(msg);
                        break;
                }
            }
        });
    }

    private void moodApplyModel(final Activity act, BaseMoodInfo info) {
        if (act == null || info == null) return;
        mMoodData.moodApplyModel(info.getFeedId(), new MoodData.IOnMoodApplyModelListener() {
            @Override
            public void onMoodApplyModelSuccess() {
                ToastUtils.showText(R.string.mood_detail_template_guide_already_applied);
                // On success, the local copy is set to status 3, and an event with id 74, the feed
                // id and that status is sent through EventProxy, so listeners elsewhere can update
                // the item.
                info.setTemplateApplyStatus(3);
                // notify template status change
                EventProxy.notifyEvent(74, info.getFeedId(), info.getTemplateApplyStatus());
            }

            @Override
            public void onMoodApplyModelFiled(int errorcode, String msg) {
                // Same error handling as the apply check: 480040 shows the tip dialog, and every
                // other code toasts msg.
                switch (errorcode) {
                    case 480040:
                        MoodPublishGuideSongTipDialogFragment dialogFragment = new MoodPublishGuideSongTipDialogFragment((FragmentActivity) act, false);
                        if (info.getLocalType() == 4){
                            dialogFragment.setMusicInstrumentType(true);
                        }
                        DialogHint.make(dialogFragment)
                                .redefineCancelable(true)
                                .redefineCancelableOutsideTouch(true)
                                .show();
                        break;
                    case 480041:
                        ToastUtils.showText(msg);
                        break;
                    default:
                        ToastUtils.showText(msg);
                        break;
                }
            }
        });
    }

    private void requestAddCollect(String feedId) {
        // Only success gives feedback; a failed add shows nothing.
        mMoodData.moodAddCollect(feedId, new MoodData.IMoodCollectListener() {
            @Override
            public void onMoodCollectSuccess() {
                ToastUtils.showText(R.string.user_works_collection_success);
            }

            @Override
            public void onMoodCollectFailed(int errorCode, String errorMessage) {

            }
        });
    }

    private void requestDelCollect(String feedId) {
        // The delete call takes an array, so the single id is wrapped; "panel" is passed as the
        // second argument.
        String[] ids = {feedId};
        mMoodData.moodDelCollect(ids, "panel", new MoodData.IMoodCollectListener() {
            @Override
            public void onMoodCollectSuccess() {
                ToastUtils.showText(R.string.user_works_collection_unfavorite_success);
            }

            @Override
            public void onMoodCollectFailed(int errorCode, String errorMessage) {

            }
        });
    }

    public void moodDetail(String feedId) {
        // The result returns through onMoodDetailSuccess or onMoodDetailFail.
        mMoodData.moodDetail(feedId);
    }


    /**
     * 查看更多话题
     */
    public void homeMoodTabViewMore() {
        // Started from mContext, which is the constructor's activity, so no new-task flag is
        // needed.
        Intent intent = new Intent(mContext, TopicGatherActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 推荐话题详情
     */
    public void homeMoodTopicsToDetail(String topicId, String topicName) {
        TopicDetailActivity.startTopicDetailActivity(mContext, topicId, topicName);
    }

    public MoodHomeBannerEntity getMoodHomeBannerEntity() {
        // Falls back to the view model when the field is unset, for example in a presenter created
        // after an earlier one cached the banner. If both are empty it returns null and tries
        // again on the next call.
        if (mMoodHomeBannerEntity == null) {
            mMoodHomeBannerEntity = moodHomeViewModel.getMoodHomeBannerLiveData().getValue();
        }
        return mMoodHomeBannerEntity;
    }

    public MoodHomeTopicsEntity getMoodHomeTopicsEntity() {
        // Same lazy fallback for topics. Both getters read the view model, so they must not run
        // after release.
        if (mMoodHomeTopicsEntity == null) {
            mMoodHomeTopicsEntity = moodHomeViewModel.getMoodHomeTopicsLiveData().getValue();
        }
        return mMoodHomeTopicsEntity;
    }

    /**
     * The dialog opens only when the provided activity is alive, and that activity must be a
     * FragmentActivity.
     */
    public void omMoodRankDialog(ArrayList<MoodRankEntity> params){
        Activity activity = mIView.onProvideActivity();
        if (activity != null && !activity.isFinishing()){
            MoodRankDialogFragment.newInstance((FragmentActivity) activity, params).show();
        }
    }

    public void onShowMoodGiftPanel(String feedId, String toUserId) {
        // Always hands over the shared listener below, so results from any gift panel come back to
        // this presenter.
        mIView.onShowMoodGiftPanel(feedId, toUserId, mPanelDialogListener);
    }

    /**
     * Bridges gift panel events back to the view. An effect gift is described with the current
     * user's entity before being passed on, a successful send refreshes that feed's gift price,
     * and onShowGotoCharge raises a recharge prompt.
     */
    private final MoodGiftPanelDialog.MoodGiftPanelDialogListener mPanelDialogListener = new MoodGiftPanelDialog.MoodGiftPanelDialogListener() {
        @Override
        public void onSendEffectGift(long giftPrice, int giftAmount, String giftVersion, String giftId, String feedId) {
            // buildSendInfo combines a fresh newUserEntity of the signed-in user with the amount,
            // version, id and price. The list goes to the view's onSendEffectGift from
            // IMoodEffectGift.
            ArrayList<GiftSendEntity> giftSendInfo = GiftSendEntity.buildSendInfo(BaseUserConfig.ins().newUserEntity(), giftAmount, giftVersion, giftId, giftPrice);
            mIView.onSendEffectGift(feedId, giftSendInfo);
        }

        @Override
        public void onSendSuccess(MoodGiftSendResponse response, String feedId) {
            // The new price is taken from the response, not summed locally.
            mIView.refreshMoodGiftPrice(feedId, response.getGiftPrice());
        }

        @Override
        public void onDismissed(MoodGiftPanelDialog dialog) {

        }

        @Override
        public void onShowGotoCharge() {
            Activity activity = mIView.onProvideActivity();
            if (activity == null || activity.isFinishing()) return;

            // The dialog cannot be cancelled and carries priority 200. Its confirm button opens
            // UserAccountActivity with 1 as the second argument, and cancel does nothing.
            DialogHint.make(
                    DialogConfig.Type.UnCancelable,
                    1,
                    activity,
                    R.string.gift_box_need_recharge,
                    R.string.common_recharge,
                    () -> {
                        UserAccountActivity.Companion.open(activity, 1, null);
                    },
                    R.string.cancel, null
            ).priority(200).show();
        }
    };

}
