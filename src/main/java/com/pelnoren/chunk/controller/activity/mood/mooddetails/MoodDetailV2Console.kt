/*
 * Declares the contract for the mood detail screen's presenter, model and view on top of
 * MVPFrameContract, with signatures and default arguments only. The presenter's methods are named
 * for taps and screen events, and IModel declares the requests. MoodDetailV2Callback declares how
 * IModel reports their outcomes. Many IView updates mirror a callback by name, such as
 * onMoodDetailSuccess and moodDetailSuccess, or onMoodCommentDelFail in both. Implementations must
 * keep these signatures, since the presenter base class is generic over IView and IModel.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.animation.AnimatorSet
import android.content.Context
import android.text.Spannable
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.mood.comment.InputType
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.home.mood.ChorusSing
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo
import com.pelnoren.chunk.model.home.mood.MoodRankEntity
import com.pelnoren.chunk.model.mood.comment.CommentActionEntity
import com.pelnoren.chunk.model.mood.comment.CommentEntity
import com.pelnoren.chunk.model.mood.comment.MoodCommentEntity
import com.pelnoren.chunk.model.mood.contribution.MoodContributionUserEntity
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

interface MoodDetailV2Console {
    /**
     * Binds IView and IModel as the generic types of MVPFrameContract.IPresenter. In
     * computeScrollDuration, dy has no default but follows a defaulted dx, so a caller that omits
     * dx must pass dy and the later arguments by name.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun moodDetail()

        abstract fun onMoreClick(isPrivate: Boolean)

        abstract fun moodCollectState()

        abstract fun showGuideOrDemoPostDialog()

        abstract fun initRoomStreamStatus(): Boolean

        abstract fun onSendComment(msg: String?, entity: CommentEntity?)

        /**
         * The InputType.InputTypeDef annotation limits type to that definition's constants. time,
         * nickName and text have no defaults.
         */
        abstract fun openChatEdit(@InputType.InputTypeDef type: Int, time: Int, nickName: String, text: String)

        abstract fun onMoodCommentDel(position: Int, commentId: String?)

        abstract fun onMoodCommentLike(commentId: String?, commentUserId: Int, position: Int)

        /**
         * Only lastTime comes from the caller here. IModel.moodCommentList also takes a mood id
         * and a comment id, which this signature does not receive.
         */
        abstract fun onMoodCommentList(lastTime: Long)

        abstract fun onMoodCommentReply(commentId: String?, userId: Int, lastTime: Long)


        abstract fun buildMoodName(moodInfo: BaseMoodInfo): String

        abstract val spannable: Spannable?

        //保存作品
        abstract fun onSaveMoodClick()

        //分享作品
        abstract fun onShareMoodClick()

        //录制同款
        abstract fun onMoodRecordClick()

        abstract fun onJoinChorusClick()

        //关注
        abstract fun onAttentionClick(userEntity: BaseUserEntity?)

        //点击头像
        abstract fun onAvatarClick(userEntity: BaseUserEntity?)

        abstract fun onRankAvatarClick(userEntity: BaseUserEntity?)

        //播放视频时
        abstract fun onVideoIsPlaying()

        //粉丝贡献
        abstract fun onFansContribution()

        abstract fun isMoodScoreActivity(): Boolean

        abstract fun onMoodScore()


        //情景作品
        abstract fun onMoodScenarioClick()

        abstract fun startMoodChorusAct()

        /**
         * Takes the same CommentsBean and comment id that IView.onMoodCommentListSuccess receives,
         * next to the comment list. Every argument may be null.
         */
        abstract fun handleOuterSource(commentList: List<CommentEntity>?, mCommentsBean: MoodHomeInfo.CommentsBean?, mCommentId: String?)

        abstract fun onKeyboardUp(): Int

        abstract fun onKeyboardTop(): Int

        abstract fun getBaseMoodInfo(): BaseMoodInfo?

        abstract fun onLikeMoodClick()

        abstract fun resetStateAvatarDynamicEffect()

        abstract fun onTodayCloseVideoGift()

        abstract fun onPublicClick()

        abstract fun onPresent()

        //RecyclerView.SmoothScroller
        abstract fun computeScrollDuration(dx: Int = 0, dy: Int, vx: Int = 0, vy: Int = 0, mRecyclerView: RecyclerView?): Int

        abstract fun getFavoriteAnimation(view: ImageView): AnimatorSet

        /**
         * 获取视频的时长
         */
        abstract fun obtainMediaDuration(duration: Int, currentTime: Int)

        //榜单
        abstract fun omMoodRankDialog()

    }

    /**
     * Declares the requests. Outcomes come back through MoodDetailV2Callback, whose method names
     * pair with each request: for example, moodCommentDel pairs with
     * onMoodCommentDelSuccess(position) and onMoodCommentDelFail.
     */
    interface IModel : MVPFrameContract.IModel {
        /**
         * Most failures carry errno and errMsg. onMoodDeleteFail, onMoodModifyFail and
         * onMoodLikeFail carry nothing. onMoodReportSuccess and onAttentionSuccess have no failure
         * counterpart.
         */
        interface MoodDetailV2Callback {
            fun onMoodDetailSuccess(moodInfo: BaseMoodInfo?)

            fun onMoodDetailFail(errno: Int, errMsg: String?)

            fun onMoodCollectSuccess()

            fun onMoodCollectFiled(errno: Int, errMsg: String?)

            fun onMoodCollectCancelSuccess()

            fun onMoodCollectCancelFiled(errno: Int, errMsg: String?)

            fun onAttentionSuccess(userID: Int)

            fun onMoodDeleteFail()

            fun onMoodDeleteSuccess(moodId: String?)

            fun onMoodModifyFail()

            fun onMoodModifySuccess(moodId: String?, status: Int)

            fun onMoodReportSuccess()

            fun onModifyTopStatusSuccess(alreadyPinned: Boolean)

            fun onMoodCommentListSuccess(entity: MoodCommentEntity?, isRefresh: Boolean)

            fun onMoodCommentOrReplaySuccess(commentActionEntity: CommentActionEntity?)

            fun onMoodCommentOrReplayFail(errno: Int, errMsg: String?)

            fun onMoodLikeSuccess(moodID: String?, likeCount: Long)

            fun onMoodLikeFail()

            /**
             * Returns lastTime alongside the error, the same Long that moodCommentList takes.
             */
            fun onMoodCommentListFail(lastTime: Long, errno: Int, errMsg: String?)

            fun onMoodCommentDelSuccess(position: Int)

            fun onMoodCommentDelFail(errno: Int, errMsg: String?)

            fun onMoodCommentLikeSuccess(position: Int)

            fun onMoodCommentLikeFail(errno: Int, errMsg: String?)

            fun onMoodApplyModelSuccess()

            fun onMoodApplyModelFiled(errno: Int, errMsg: String?)

            fun onMoodCheckTodayIsApplyModelSuccess(isAbleToApply: Boolean)

            fun onMoodCheckTodayIsApplyModelFiled(errno: Int, errMsg: String?)
            /**
             * Both top-status outcomes carry alreadyPinned, the flag that modifyTopStatus takes as
             * isAlreadyPinned, so the handler gets the flag on failure as well as on success.
             */
            fun onModifyTopStatusFailed(errno: Int, errMsg: String?, alreadyPinned: Boolean)
            fun onMoodCommentReplayListSuccess(list: List<CommentEntity>?)
            fun onMoodCommentReplayListFail(errno: Int, errMsg: String?)

        }

        abstract fun setCallback(mCallback: MoodDetailV2Callback)

        abstract fun moodDetail(moodId: String?)

        abstract fun moodDelCollect(moodId: String?)

        abstract fun moodAddCollect(moodId: String?)

        abstract fun addAttention(userEntity: BaseUserEntity?)

        abstract fun deleteMood(moodId: String?)

        abstract fun modifyStatus(moodId: String?, status: Int)

        abstract fun reportMood(moodId: String?)

        abstract fun modifyTopStatus(context: Context?, feedId: String?, isAlreadyPinned: Boolean)
        abstract fun sendComment(moodId: String?, moodCover: String?, moodUserId: Int, content: String?, entity: CommentEntity?)
        abstract fun moodLike(moodId: String?, moodUserID: Int, moodCover: String?)
        abstract fun moodCommentList(moodId: String?, commentId: String?, lastTime: Long)
        /**
         * The position given here reappears in onMoodCommentDelSuccess, as moodCommentLike's
         * position does in onMoodCommentLikeSuccess. No other request argument comes back in those
         * callbacks.
         */
        abstract fun moodCommentDel(position: Int, moodId: String?, commentId: String?)
        abstract fun moodCommentLike(moodId: String?, commentId: String?, moodCover: String?, commentUserId: Int, position: Int)
        /**
         * Unlike the other requests, moodApplyModel and moodCheckTodayIsApplyModel take a non-null
         * Context and mood id.
         */
        abstract fun moodApplyModel(context: Context, moodId: String)
        abstract fun moodCheckTodayIsApplyModel(context: Context, moodId: String)
        abstract fun moodCommentReplayList(moodId: String?, commentId: String?, filterCommentId: String?, userId: Int, lastTime: Long)
    }

    /**
     * Parameterised with FragmentActivity through MVPFrameContract.IView. Kotlin forbids an
     * override from restating default arguments, so the defaults declared below hold for every
     * implementation.
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedCheckPermission(task: Runnable)
        /**
         * The parameter is nullable yet defaults to FROM_CHORUS. A caller can pass null
         * explicitly, or omit the argument to get FROM_CHORUS.
         */
        fun onMoodDetailFrom(moodDetailFrom: MoodDetailV2Type? = MoodDetailV2Type.FROM_CHORUS)
        fun moodDetailSuccess(moodInfo: BaseMoodInfo?)
        fun moodCollectSuccess()
        fun moodCollectFiled(errno: Int, errMsg: String?)
        fun moodCollectCancelSuccess()
        fun moodCollectCancelFiled(errno: Int, errMsg: String?)
        /**
         * userId is nullable here, although the model's onAttentionSuccess reports a plain Int.
         * type defaults to 0.
         */
        fun attentionUserSuccess(userId: Int?, type: Int = 0)
        fun moodDeleteSuccess(moodId: String?)
        fun moodDeleteFail()
        fun moodModifySuccess(moodId: String?, status: Int)
        fun moodModifyFail()
        fun moodReportSuccess()
        fun status(status: Int)
        fun showLoadingUI()
        fun showContentUI()
        fun showNetErrorUI()
        /**
         * Both arguments are optional: msg defaults to an empty string and errno to -1.
         */
        fun showCustomizeUI(msg: String? = "", errno: Int = -1)
        fun pauseMoodVideoDes()
        fun commentInputEdit(msg: String?)
        fun sendComment(msg: String?)
        fun onActivityStatus(type: ActivityType)
        /**
         * Takes the comment page and refresh flag from the model's onMoodCommentListSuccess, plus
         * the CommentsBean and comment id that handleOuterSource receives.
         */
        fun onMoodCommentListSuccess(isRefresh: Boolean, entity: MoodCommentEntity?, mCommentsBean: MoodHomeInfo.CommentsBean?, mCommentId: String?)
        fun onMoodCommentOrReplaySuccess(commentActionEntity: CommentActionEntity?)
        fun onMoodCommentOrReplayFail(errno: Int, errMsg: String?)
        fun moodLikeSuccess(moodID: String?, likeCount: Long)
        fun moodLikeFail()
        fun onMoodCommentListFail(lastTime: Long, errno: Int, errMsg: String?)
        fun onMoodCommentDelSuccess(position: Int)
        fun onMoodCommentDelFail(errno: Int, errMsg: String?)
        fun onMoodCommentLikeSuccess(position: Int)
        fun onMoodCommentLikeFail(errno: Int, errMsg: String?)
        fun onGiftAnimation(moodId: String, needVideoGift: Boolean)
        fun onVideoProgress(seekTo: Int = 0)
        fun onGiftAnimationCurrentClose(needVideoGift: Boolean)
        /**
         * Requires an ArrayList rather than a List, so a caller holding a read-only List must copy
         * it first.
         */
        fun onSendEffectGift(moodId: String, giftSendEntities: ArrayList<GiftSendEntity>)
        fun onResumeGift(moodId: String)
        fun handleOuterSourceCommentsBean(mCommentsBean: CommentEntity, name: String)
        fun handleOuterSourceCommentId(mCommentsBean: CommentEntity, position: Int)
        fun isInRoom(isInRoom: Boolean = false)
        fun showMoodRankInfo(newRank: List<MoodRankEntity>?)
        fun onShowGiftAnimation(url: String, mode: Int)
        fun videoPause()
        fun onIViewStopped(moodId: String)
        fun showNormalRecyclerViewUI()
        fun showPresentUserInfo(users: List<MoodContributionUserEntity>?, giftPrice: Long, showIcon: Boolean)
        fun showChorusUserInfo(chorusSing: ChorusSing? = null)
        fun showChorusUserAvatarTop()
        fun showChorusUserAvatarBoth()
        fun showChorusUserAvatarBottom()
        fun hideChorusUserAvatarBoth()
        fun onCreate()
        fun onViewDestroyed()
        fun onMoodCommentReplayListSuccess(list: List<CommentEntity>?)
        fun onMoodCommentReplayListFail(errno: Int, errMsg: String?)
    }

}
