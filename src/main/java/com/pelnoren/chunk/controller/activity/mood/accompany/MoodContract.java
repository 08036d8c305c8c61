/*
 * Groups the contract for the accompaniment mood page's model-view-presenter setup. It holds a
 * presenter base class bound to this contract's view and model types, a model interface of
 * requests that report back through MoodData or CommentData listener callbacks, and a view
 * interface of result callbacks. IView pairs success and failure methods for list, detail, collect
 * and mood-state results. The contract also defines four load-status codes together with an IntDef
 * annotation for them.
 */
package com.pelnoren.chunk.controller.activity.mood.accompany;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.home.mood.MoodAccompanyDetailEntity;
import com.pelnoren.chunk.model.home.mood.MoodData;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.chunk.model.mood.comment.CommentData;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.List;

public interface MoodContract {

    /**
     * Status codes 0 to 3. The annotation below lists exactly these four, so lint flags any other
     * value stored in a field, return, parameter or local tagged with it.
     */
    int NONE = 0;
    int LOADING = 1;
    int SUCCESS = 2;
    int FAILED = 3;

    @IntDef({NONE, LOADING, SUCCESS, FAILED})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface IAccompanyDetailFragmentStatusDef {
    }

    /**
     * Extends the framework presenter with this contract's IView and IModel as type arguments.
     * Public methods are actions callable from anywhere. Protected ones are reachable only from
     * subclasses and from code in this package.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        public abstract void onMoodRecord(AccompanyInfo accompanyInfo);

        public abstract void onAddHostMusic(AccompanyInfo accompanyInfo);

        public abstract void onOpenAccompanySingTypeSelectActivity(AccompanyInfo accompanyInfo);

        public abstract void onOpenVip(int type);

        public abstract void openMoreAction();

        protected abstract int provideDefaultChooseType();

        public abstract void requestChangeCollectStatus();

        protected abstract void requestDeleteMood(String feedId);

        protected abstract void toShare(MoodHomeInfo moodInfo);

        public abstract void reportMood(String feedId);

        protected abstract void showUserPanelDialog(BaseUserEntity userBean);

        // 评论输入面板
        protected abstract void openCommentInputPanel(BaseMoodInfo moodInfo, int replyId, int position);

        // 评论列表
        protected abstract void openCommentListPanel(MoodHomeInfo homeInfo, MoodHomeInfo.CommentsBean commentsBean);

        public abstract void startChorus(BaseMoodInfo moodInfo);

        public abstract void singOrChorus(BaseMoodInfo moodInfo);

        /**
         * The model's requestMoodListByType takes the same cursor and limit, plus an accompaniment
         * id.
         */
        protected abstract void requestAccompanyFeed(long cursor, int limit);

        public abstract void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity paramEntity);

        protected abstract void requestAccompanyDetail();

        public abstract void onRoomRestrictAddSong(AccompanyInfo accompanyInfo);

        public abstract void moodCollect(String feedId, int type);

        protected abstract void openRecordActivity(BaseMoodInfo moodInfo);

        public abstract void requestCollectState(MoodHomeInfo moodInfo, boolean reload, String source);

        protected abstract void requestCollectStatus();

        protected abstract void requestModifyOpenStatus(String moodId, int openType);

        public abstract void like(String feedId, int position, String panel, int accompanyId);

        protected abstract void requestFollow(BaseUserEntity baseMoodInfo);

        public abstract void saveVideo(MoodHomeInfo moodInfo);

        public abstract void dealApplyGuide(MoodHomeInfo moodInfo);

        public abstract void shareAccompany();
    }

    /**
     * Every method returns nothing and delivers its outcome through the listener passed as its
     * last argument, so callers must handle results in those callbacks.
     */
    interface IModel extends MVPFrameContract.IModel {
        void requestMoodListByType(int accompanyId, long cursor, int limit, MoodData.IRequestAccompanyDetailFeedListener detailFeedListener);

        void requestAccompanyDetail(int accompanyId, MoodData.IRequestAccompanyDetailListener accompanyDetailListener);

        void modifyFeedStatus(String feedId, int openStatus, MoodData.IMoodModify iMoodModify);

        void reportMood(String feedId, MoodData.IMoodReportListener iMoodReportListener);

        void deleteMood(String feedId, MoodData.IMoodDelete iMoodDelete);

        void like(String panel, int type, String feedId, int  accompanyId, MoodData.IMoodLike iMoodLike);

        void commentMood(Context context, BaseMoodInfo baseMoodInfo, String body, CommentData.IMoodCommentOrReplayListener iMoodCommentOrReplayListener);

        void moodAddCollect(String feedId, MoodData.IMoodCollectListener iMoodCollectListener);

        /**
         * Takes an array of ids, while moodAddCollect takes a single id.
         */
        void moodDelCollect(String[] feedId, MoodData.IMoodCollectListener iMoodCollectListener);

        void requestCollectState(String moodId, MoodData.IMoodQueryListener iMoodQueryListener);

        void moodCheckTodayIsApplyModel(String feedId, MoodData.IOnMoodCheckTodayIsApplyModelListener iOnMoodCheckTodayIsApplyModelListener);

        void moodApplyModel(String feedId, MoodData.IOnMoodApplyModelListener iOnMoodApplyModelListener);
    }

    /**
     * Bound to FragmentActivity through MVPFrameContract.IView. The methods are result callbacks
     * plus pause, resume and view-destroyed hooks.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        void onRequestMoodListSuccess(int requestType, List<MoodHomeInfo> accompanyFeeds, long cursor);

        void onRequestMoodListFailed(int requestType, int handleCode, String message);

        void onRefreshRecordBtnView(int visibility);

        void onAccompanyDetailSuccess(MoodAccompanyDetailEntity mAccompanyDetailEntity, AccompanyOperateEnum mOperate);

        void onAccompanyDetailFailed(int handleCode, String message);

        void onModifySuccess(String status, int openStatus);

        void onMoodDelete(String feedId);

        void onMoodLickSuccess(String feedId);

        void onFollowUser(int id);

        void onMoodCollectSuccess(int type);

        void onMoodCollectFiled(int type, int code, String msg);

        void onCollectStateChanged(boolean isCollect);

        void onEnterReceiveActivity();

        void onReceivedComment(String result, MoodHomeInfo.CommentsBean commentsBean);

        void onCommentPanelBack(String result, int type);

        void onDetailCommentPanelBack();

        void onPauseGift();

        void onResumeGift();

        /**
         * Success and failure both carry the mood, the reload flag and a position, so the receiver
         * can update the matching list item either way.
         */
        void onMoodStateSuccess(MoodHomeInfo moodInfo, boolean reload, int position);

        void onMoodStateFiled(MoodHomeInfo moodInfo, boolean reload, int position, String message);

        void onReceivedCheckPermission(Runnable action);

        void onReceivedShowRoomLimitWarning(HintAction action);

        void pause();

        void resume();

        void onViewDestroyed();
    }

}
