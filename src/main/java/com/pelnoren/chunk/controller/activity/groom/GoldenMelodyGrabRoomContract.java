/*
 * Declares the model-view-presenter contract for a golden melody grab room as three nested roles:
 * IModel, IView and the abstract IPresenter. The model answers synchronous provide* reads of room
 * state and issues Context-taking requests. It reports back through two listener types: a
 * subscriber for pushed room events (status, grab, sing, score, members) and a request callback
 * with Succeed/Failed replies. IPresenter extends AbsRoomPresenter typed over this IView and
 * IModel, and its abstract methods are the user actions the view forwards. Nothing here has a
 * body, so every behavior comes from implementing classes.
 */
package com.pelnoren.chunk.controller.activity.groom;

import android.content.Context;
import android.view.View;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.model.VieScoreResult;
import com.pelnoren.chunk.absroom.AbsRoomContract;
import com.pelnoren.chunk.absroom.AbsRoomPresenter;
import com.pelnoren.chunk.app.grab.GrabAccompanyManager;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment;
import com.pelnoren.chunk.controller.activity.groom.info.ComplainConfigInfo;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.GoldenMelodyGrabManager;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyFinalRankEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyNextSongEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomMembersUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyStyleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Member types of an interface are implicitly public and static, so IModel, IView and the abstract
 * class IPresenter are used as GoldenMelodyGrabRoomContract.IModel and so on without an enclosing
 * instance.
 */
public interface GoldenMelodyGrabRoomContract {

    /**
     * Binds the generic room model to GoldenMelodyRoomEntity as its room type and
     * GoldenMelodyGrabUserEntity as its user type, so inherited IRoomModel members work with these
     * two entities; the members declared below add campaign requests, listeners and state getters
     * on top.
     */
    interface IModel extends AbsRoomContract.IRoomModel<GoldenMelodyRoomEntity, GoldenMelodyGrabUserEntity> {

        //<editor-fold desc="数据">
        /**
         * 抢麦房间消息订阅器
         */
        interface IGoldenMelodyGrabCampaignRoomMessageSubscriber {
            /**
             * 房间状态不匹配
             */
            void onReceivedGoldenMelodyGrabCampaignStatusMismatched();
            /**
             * 房间人数未匹配 ，强制刷新人数
             */
            void onGoldenMelodyGrabCampaignRoomMembersCountMismatched();

            /**
             * 房间播放内容不匹配
             */
            void onReceivedGoldenMelodyPlayIdMismatched();

            /**
             * 房间空闲
             */
            void onReceivedGoldenMelodyGrabCampaignIdle();
            /**
             * 房间准备
             */
            void onReceivedGoldenMelodyGrabCampaignPreparing(String playId, ArrayList<GoldenMelodySongEntity> songs, ArrayList<BaseUserEntity> resourceUsers,boolean falseSong);
            /**
             * 房间抢麦回调
             */
            void onReceivedGoldenMelodyGrabCampaignTryGrabUsers(int[] userIds, int[] flags);
            /**
             * 房间点唱开始带引导演唱时间
             */
            void onReceivedGuideSingProgressUpdated(long timeMillis);
            /**
             * 推流进度更新
             */
            void onReceivedGoldenMelodyGrabCampaignPushProgressUpdated(int index, int total);

            /**
             * Unlike the progress callback above it, this gives only a total with no index, and
             * none of PushStarted, PushError or PushFinished carries a playId, so a subscriber
             * cannot tell from the arguments which play a push belongs to.
             */
            void onReceivedGoldenMelodyGrabCampaignPushStarted(int total);

            /**
             * Carries no error code or message, in contrast to every Failed method of the request
             * callback, so the subscriber learns only that the push failed.
             */
            void onReceivedGoldenMelodyGrabCampaignPushError();

            /**
             * Has no arguments, so a subscriber that wants the final count has to keep the total
             * it received earlier from PushStarted or PushProgressUpdated.
             */
            void onReceivedGoldenMelodyGrabCampaignPushFinished();

            /**
             * 房间资源加载进度
             */
            void onReceivedGoldenMelodyGrabCampaignRoomResourceProgressUpdated(BaseUserEntity user, int index, int total);

            /**
             * 房间评分展示代等待
             */
            void onReceivedGoldenMelodyGrabCampaignScoreWaiting(String playId, long timeSecond);

            /**
             * 房间评分界面
             */
            void onReceivedGoldenMelodyGrabCampaignScoreDisplay(BaseUserEntity baseUserEntity, SimpleMedalWallEntity medal, int score, int rank, boolean wearMedal, boolean ruleRefresh, int soundGrade);

            /**
             * 房间开始流程切换到引导状态，第三阶段动画完毕，歌词展示流转
             */
            void onReceivedGoldenMelodyGrabCampaignSingGo();
            /**
             * 房间开始流程切换到自演唱状态
             */
            void onReceivedGoldenMelodyGrabCampaignSelfGrabSucceed(GoldenMelodySongEntity song, int[] lyrics, StreamConfigEntity streamConfig);
            /**
             * 房间自己抢麦失败
             */
            void onReceivedGoldenMelodyGrabCampaignSelfGrabFailed();
            /**
             * 房间开始流程切换到他人演唱状态
             */
            void onReceivedGoldenMelodyGrabCampaignSingStarted(GoldenMelodyGrabUserEntity singUser, SimpleMedalWallEntity simMedal, GoldenMelodySongEntity song, int[] lyrics, int start, int end, StreamConfigEntity streamConfig, int soundGrade);
            /**
             * 房间内抢麦成功
             */
            void onReceivedGoldenMelodyGrabCampaignOtherGrabSucceed(GoldenMelodyGrabUserEntity grabUserEntity);
            /**
             * 房间内此轮无人抢麦成功
             */
            void onReceivedGoldenMelodyGrabCampaignNoneGrabResult();

            /**
             * 房间内自己继续抢麦，剩余次数变动
             */
            void onReceivedSelfRemainGrabTimesChanged(int remainTimes);

            /**
             * 房间内游戏开始切换到下一局等待状，准备下一轮。
             */
            void onReceivedGoldenMelodyGrabCampaignNextRoundPreparing(long roundStartTime, boolean finalRound);

            /**
             * 房间内游戏开始切换到下一局等待更新下一局等待时间
             */
            void onReceivedGoldenMelodyGrabCampaignNextRoundPreparingTimeUpdated(long roundStartTime);

            /**
             * 房间封面歌曲倒计时3秒通知
             */
            void onReceivedGuideSingDelay3SecondUpdated(long roundStartTime);

            /**
             * 引导演唱5秒延时到达
             */
            void onReceivedGuideSingDelay5SecondReached(int newFirstAtMeIndex);

            /**
             * 引导演唱3秒延时到达
             */
            void onReceivedGuideSingDelay3SecondReached(int newFirstAtMeIndex);

            /**
             * 演唱3秒延时到达
             */
            void onReceivedSingDelay3SecondReached();

            /**
             * 房间游戏开始。
             */
            void onReceivedGoldenMelodyGrabCampaignGameStarted(GoldenMelodyStyleEntity goldenMelodyStyleEntity, int chapterPosition, int songSize, GoldenMelodySongEntity currentRoundSong, long roundEndTime);
            /**
             * 房间游戏开始界面更新。
             */
            void onReceivedGoldenMelodyGrabCampaignGameStartedTimeUpdated(long roundEndTime);
            /**
             * 房间匹配中人数变动
             */
            void onReceivedGoldenMelodyGrabCampaignGameMatchSucceedTextChanged(int grabUserSize);
            /**
             * 房间匹配中人数变动 - 界面
             */
            void onReceivedGoldenMelodyGrabCampaignGameMatchSucceed();

            /**
             * 房间游戏结束
             */
            void onReceivedGoldenMelodyGrabCampaignGameFinished(GoldenMelodyFinalRankEntity finalRankEntity);

            /**
             * 房间最终排名
             */
            void onReceivedGoldenMelodyGrabCampaignFinalRank(GoldenMelodyFinalRankEntity finalRankEntity, String playid, GoldenMelodyGrabManager.FinalRankInterceptor interceptor);

            /**
             * Delivers only a roomId string; compare requestGrabRoomInfoForChange2MatchMode, which
             * also takes a roomId and replies through
             * onRequestGrabRoomInfoForChange2MatchModeSucceed or Failed on the request callback.
             */
            void onReceivedGoldenMelodyGrabCampaignChange2MatchModeNewRoomId(String roomId);
            /**
             * 房间有人退出
             */
            void onReceivedRoomQuitMessage(BaseUserEntity baseUserEntity, boolean autoDistribute);

            /**
             * 房间进了一个人
             */
            void onReceiveRoomEnterMessage(BaseUserEntity baseUserEntity, long timeMillis, boolean newMember);
            /**
             * 房间房主状态变化
             */
            void onGoldenMelodyGrabCampaignMelodyOwnerStatusChanged(boolean ownerInRoom, long timeMillis);
            /**
             * 房间模式切换
             */
            void onGoldenMelodyGrabCampaignMelodyRoomModeChanged(int mode);

            /**
             * 房间解散
             */
            void onGoldenMelodyGrabCampaignMelodyRoomDismissed();

            /**
             * 房间曲风变化
             */
            void onGoldenMelodyGrabCampaignMelodyStyleChanged(GoldenMelodyStyleEntity styleEntity);

            /**
             * 演唱者变化
             */
            void onGoldenMelodyGrabCampaignSingerChanged(GoldenMelodyGrabUserEntity singer);

            /**
             * 演唱结束
             */
            void onGoldenMelodyGrabCampaignSingFinished(BaseUserEntity singer, String playId, String songId, String roomId);

            /**
             * 房间公开私密变化
             */
            void onReceivedGoldenMelodyGrabPublicChanged(boolean purePublic);
            /**
             * 当前歌曲收藏状态变化
             */
            void onReceivedGoldenMelodyGrabCampaignCurrentSongCollectStatusChanged(int songId, int collectStatus);

            /**
             * 抢麦次数变化
             */
            void onReceivedSelfPassedTimesChanged(int passedTimes);

            /**
             * 房间投票举报用户
             */
            void onReceivedGoldenMelodyOwnerComplainVoteUser(int complainType, int notifyCount, int needCount, MultiLanguageString complinReason, BaseUserEntity victim);

            /**
             * 房间人数变化
             */
            void onReceivedGoldenMelodyGrabCampaignRoomMembersCountChanged(int memberNum);

            /**
             * 推流评分更新
             */
            void onReceivedGoldenMelodyGrabCampaignPushScoreUpdated(float score, float increaseScore7, float increaseScore15, int sentenceIndex);

            /**
             * 房间浮窗请求成功
             */
            void onRequestRoomFloatWindowSucceed();

            /**
             * 组队房间成员变化
             */
            void onReceivedGoldenMelodyGrabCampaignRoomMembersFromTeamFightChanged(List<GoldenMelodyRoomMembersUserEntity> updateMembers);

            /**
             * Gives the user tied to the change (pickUser), the updated members and a separate int
             * count, so menmbersNum is not derived from updateMembers.size() by this signature;
             * the view method onReceivedGoldenMelodyGrabCampaignRoomMembersUpdated takes the same
             * three types in the same order.
             */
            void onReceivedGoldenMelodyGrabCampaignRoomMembersChanged(BaseUserEntity pickUser, List<GoldenMelodyRoomMembersUserEntity> updateMembers, int menmbersNum);

            /**
             * 按playId同步歌曲列表
             */
            void onReceivedGoldenMelodyGrabCampaignSongsByPlayIdSync(String playId, ArrayList<GoldenMelodySongEntity> songs, int remainScore);
            /**
             * 拉流进度
             */
            void onReceivedGoldenMelodyGrabCampaignPullProgressUpdated(int index, int total);

            /**
             * 引导演唱准备
             */
            void onReceivedGoldenMelodyGrabCampaignGuideSingPreparing(GoldenMelodySongEntity song);

            /**
             * 引导演唱开始
             */
            void onReceivedGoldenMelodyGrabCampaignGuideSingStarted(GoldenMelodySongEntity song, int firstAtMeIndex, int grabIndex, long addTime, int[] lyrics, long otherLyricDownOrUpIndex, int soundGrade);
        }
        /**
         * Registers one subscriber together with the current room mode as an int, the same type
         * provideCurrentGoldenMelodyGrabRoomMode returns; a subscriber must implement every
         * callback above, since they are all abstract.
         */
        void subscribeGoldenMelodyGrabCampaignMessages(IGoldenMelodyGrabCampaignRoomMessageSubscriber subscriber, int currentGoldenMelodGrabRoomMode);
        /**
         * Takes no argument, so it cannot pick one subscriber among several; it is the counterpart
         * of subscribeGoldenMelodyGrabCampaignMessages and should be called when the subscriber is
         * no longer able to handle events.
         */
        void unsubscribeGoldenMelodyGrabCampaignMessages();

        /**
         * 抢麦房间请求回调
         */
        interface IGoldenMelodyGRabCampaignRoomRequestCallback {
            /**
             * Answers requestStartGrabCampaign; every Failed method in this interface carries an
             * int errorCode and a String errorMsg, and some add context such as a songId, a user,
             * an onId or a silence flag.
             */
            void onRequestStartGrabCampaignSucceed();
            void onRequestStartGrabCampaignFailed(int errorCode, String errorMsg);

            /**
             * Answers requestChangeToRandomMatchMode; the success method carries no room data,
             * unlike onRequestStartWithSomeModeSucceed.
             */
            void onRequestChangeToRandomMatchModeSucceed();
            void onRequestChangeToRandomMatchModeFailed(int errorCode, String errorMsg);

            /**
             * Answers requestChangeToTeamFightMode with the same shape as the random-match pair:
             * no data on success, code and message on failure.
             */
            void onRequestChangeToTeamFightModeSucceed();

            void onRequestChangeToTeamFightModeFailed(int errorCode, String errorMsg);

            /**
             * Both collect replies echo the int songId, so a caller with several collect requests
             * in flight can match each reply to its song.
             */
            void onRequestCollectSongSucceed(int songId);
            void onRequestCollectSongFailed(int songId, int errorCode, String errorMsg);

            /**
             * Answers requestRemoveGoldenMelodySingMic; neither method echoes the singerId,
             * playId, roomId or roomMode that the request took.
             */
            void onRequestRemoveGoldenMelodySingMicSucceed();
            void onRequestRemoveGoldenMelodySingMicFailed(int errorCode, String errorMsg);

            /**
             * Shared by requestStartWithRandomMatchMode and requestStartWithTeamFightMode, so the
             * reply alone does not say which mode was started; success hands back a
             * GoldenMelodyRoomEntity.
             */
            void onRequestStartWithSomeModeSucceed(GoldenMelodyRoomEntity roomEntity);
            void onRequestStartWithSomeModeFailed(int errorCode, String errorMsg);

            /**
             * The request callback has only a success method for selectGoldenMelodyChangePublic,
             * with a purePublic boolean of the same name as that request's argument; no Failed
             * counterpart exists here.
             */
            void onReceivedSelectGoldenMelodyChangePublicSucceed(boolean purePublic);

            /**
             * Answers requestGrabCurrentMic, whose only argument is a Context.
             */
            void onRequestGrabCurrentMicSucceed();
            void onRequestGrabCurrentMicFailed(int errorCode, String errorMsg);

            /**
             * Answers requestGrabRoomInfoForChange2MatchMode with the room entity on success; the
             * Failed counterpart adds a third String, onId, after the usual code and message.
             */
            void onRequestGrabRoomInfoForChange2MatchModeSucceed(GoldenMelodyRoomEntity roomEntity);
            void onRequestGrabRoomInfoForChange2MatchModeFailed(int errorCode, String errorMsg, String onId);
            /**
             * 举报用户成功
             */
            void onRequestComplainUserSucceed();

            /**
             * 举报用户失败
             */
            void onRequestComplainUserFailed(int errorCode, String errorMsg);

            /**
             * 赞同举报成功
             */
            void onRequestFavorComplainSucceed();

            /**
             * 赞同举报失败
             */
            void onRequestFavorComplainFailed(int errorCode, String errorMsg);

            /**
             * Both follow replies echo the BaseUserEntity passed to requestFollowUser, so the
             * caller knows whose follow state to update; the view takes that update through
             * onReceivedFollowStatusChanged(voteIndex, follow).
             */
            void onRequestFollowSucceed(BaseUserEntity baseUserEntity);
            void onRequestFollowFailed(BaseUserEntity baseUserEntity, int errorCode, String errorMsg);

            /**
             * 房间信息重新同步
             */
            void onRequestSyncGoldenMelodyRoomInformationSucceed();
            /**
             * The only Failed method here with a boolean named silence; the matching success
             * method takes no arguments.
             */
            void onRequestSyncGoldenMelodyRoomInformationFailed(int errorCode, String errorMsg, boolean silence);
        }

        /**
         * One object receives all results, and since every
         * IGoldenMelodyGRabCampaignRoomRequestCallback method is abstract, that object must
         * implement all of them.
         */
        void setRequestCallback(IGoldenMelodyGRabCampaignRoomRequestCallback callback);

        //<editor-fold desc="请求">
        /**
         * 请求切换到匹配模式的房间信息
         *
         * @param roomId 房间Id
         */
        void requestGrabRoomInfoForChange2MatchMode(Context context, String roomId, boolean isFinish);

        /**
         * Takes the same roomId and playId as requestNotifyServerResourcePrepared plus a long
         * duration, the same type as the time passed to requestRunDelayedTask.
         */
        void delayRequestNotifyServerResourcePrepared(Context context, long duration, String roomId, String playId);

        /**
         * A synchronous read with no Context, unlike the request methods; IPresenter exposes a
         * method of the same name and return type.
         */
        boolean getGoldenMelodyGrabPublic();
        void selectGoldenMelodyChangePublic(Context context, boolean purePublic);
        /**
         * songId is an int here, in both collect replies and in the subscriber's collect-status
         * callback, while the view's status-switch methods and the subscriber's SingFinished take
         * songId as a String.
         */
        void requestCollectSong(Context context, int songId);

        /**
         * 开始抢麦。
         */
        void requestStartGrabCampaign(Context context);

        /**
         * 切换成随机匹配模式。
         */
        void requestChangeToRandomMatchMode(Context context, int songNum);


        /**
         * 切换成组队对战模式。
         */
        void requestChangeToTeamFightMode(Context context);
        /**
         * 以随机匹配模式开始。
         */
        void requestStartWithRandomMatchMode(Context context, int numWithMode, int randomMatchModeRoomMaxMembersCount);

        /**
         * 以组队对战模式开始。
         */
        void requestStartWithTeamFightMode(Context context, int numWithMode, int teamFightRoomMaxMembersCount);

        /**
         * 使用初始数据同步抢麦状态
         */
        void requestSyncInitialGoldenMelodyGrabCampaignStatusWithInitialData();
        /**
         * 同步抢麦状态
         */
        void requestSyncGoldenMelodyGrabCampaignStatus(Context context);
        /**
         * 同步已收藏伴奏
         */
        void requestSyncCollectedAccompanies(Context context);

        /**
         * requestSyncGoldenMelodyRoomMembersForceWithoutScore below takes exactly the same Context
         * and roomId; only the method chosen tells them apart.
         */
        void requestSyncGoldenMelodyRoomMembers(Context context, String roomId);

        void requestSyncGoldenMelodyRoomMembersForceWithoutScore(Context context, String roomId);

        /**
         * Among the model's listener types, the only float-window reply is
         * onRequestRoomFloatWindowSucceed on the message subscriber; the request callback has
         * none.
         */
        void requestSyncRoomFloatWindow(Context context);

        /**
         * The Runnable instance is the handle for requestCancelDelayedTask, so a caller that may
         * cancel must keep the same reference it scheduled; the unit of time is not stated by the
         * signature.
         */
        void requestRunDelayedTask(Runnable runnable, long time);

        void requestCancelDelayedTask(Runnable runnable);

        /**
         * Replies come through onRequestGrabCurrentMicSucceed or onRequestGrabCurrentMicFailed on
         * the request callback.
         */
        void requestGrabCurrentMic(Context context);
        /**
         * roomMode is a String here, whereas provideCurrentGoldenMelodyGrabRoomMode returns an
         * int, so the int mode cannot be passed as it is.
         */
        void requestRemoveGoldenMelodySingMic(Context context, String singerId, String playId, String roomId, String roomMode);

        /**
         * The delayed variant above takes the same roomId and playId plus a duration before this
         * notification.
         */
        void requestNotifyServerResourcePrepared(Context context, String grabRoomId, String playId);

        /**
         * 查询本轮抢麦还剩余的机会。
         */
        void requestSyncRemainGrabTimes(Context context);

        /**
         * Takes the playId, a MidiNote array of the type processMidiFile returns, and a
         * StreamConfigEntity of the type delivered by the subscriber's SelfGrabSucceed and
         * SingStarted callbacks.
         */
        void requestPushAudioStream(String playId, MidiNote[] notes, StreamConfigEntity configEntity);

        /**
         * The pull side takes only a stream config and no playId; pull progress is reported
         * through the subscriber's onReceivedGoldenMelodyGrabCampaignPullProgressUpdated(index,
         * total).
         */
        void requestPullAudioStream(StreamConfigEntity configEntity);
        /**
         * 发送资源加载进度
         */
        void requestSendResourceProgress(int percent);

        /**
         * Takes the same StreamConfigEntity type as requestPushAudioStream, but no playId or
         * notes.
         */
        void requestPreparePushAudioStream(StreamConfigEntity configEntity);
        /**
         * Takes no config, so by its arguments it is not tied to one particular push or pull call.
         */
        void requestStopAudioStream();
        /**
         * 请求演唱评分
         *
         * @param context     支持上下文
         * @param scoreUserId 演唱者ID
         * @param scoreValue  分数
         */
        void requestReviewSing(Context context, String reviewRoomId, String scoreRoomId, String scoreUserId, int scoreValue, int soundGrade);

        /**
         * Reports two ints, errorType and errorCode, against a playId; neither listener type in
         * this contract has a method that answers it.
         */
        void requestReportError(Context context, String playId, int errorType, int errorCode);

        /**
         * Stores a GrabMediaPathInfo under an int scoreValue; provideExistsResourceInfo takes the
         * same int scoreValue to read one back, and removeResourceInfo takes an int as well.
         */
        void saveExistsResourceInfo(int scoreValue, GrabAccompanyManager.GrabMediaPathInfo grabMediaPathInfo);

        GrabAccompanyManager.GrabMediaPathInfo provideExistsResourceInfo(int scoreValue);

        void removeResourceInfo(int Id);
        /**
         * Returns a MidiNote array from a local path; the same array type is what
         * requestPushAudioStream and the view's onReceivedSwitch2SelfSingStatus take.
         */
        MidiNote[] processMidiFile(String localMidiPath);

        /**
         * Takes no argument, while saveWaitingTurnRoomEntity below stores a single
         * GoldenMelodyRoomEntity.
         */
        void clearWaitingTurnRoomEntity();
        void saveWaitingTurnRoomEntity(GoldenMelodyRoomEntity turnRoomEntity);

        /**
         * None of the three silenceNotify methods has a reply in either listener; this one passes
         * showType and playId, the dress-shop variant passes fromRoomId, shopId and userId, and
         * both take a RoomConfig.RoomFloatWindowSourceEnum.
         */
        void silenceNotifyServerFloatWindowClicked(Context context, String showType, String playId, RoomConfig.RoomFloatWindowSourceEnum soucceEnum);
        void silenceNotifyServerFloatWindowClickedForDressShop(Context context, String fromRoomId, String shopId,String userId, RoomConfig.RoomFloatWindowSourceEnum soucceEnum);
        void silenceNotifyServerFloatWindowCloseClicked(Context context);
        /**
         * Takes the roomId being left; no listener method replies to it.
         */
        void requestNotifyServerQuitRoom(Context context, String roomId);
        /**
         * Takes only a url, with no Context and no reply.
         */
        void requestSilenceDownloadImage(String url);

        /**
         * 举报聊天消息中的用户
         */
        void requestComplainMessage(Context context, BaseUserEntity complainRoomUser, String complainReason, String playId, long notifyId);

        /**
         * Takes an int songTotal rather than the complaint or the user; replies come through
         * onRequestFavorComplainSucceed or Failed.
         */
        void requestFavorComplain(Context context, int songTotal);

        /**
         * Carries a FollowConfig.FollowSource along with the user; both replies echo the same
         * BaseUserEntity.
         */
        void requestFollowUser(Context context, BaseUserEntity userEntity, FollowConfig.FollowSource currentGoldenMelodyGrabRoomMyFollowSource);
        /**
         * A synchronous role read; IPresenter.hasProvideCurrentGoldenMelodyRoomRole returns a
         * boolean alongside it.
         */
        RoomConfig.RoleEnum provideCurrentGoldenMelodyRoomRole();

        /**
         * Takes a Context and an int; the subscriber's style callback delivers a
         * GoldenMelodyStyleEntity rather than an int.
         */
        void requestChangeGoldenMelodyRoomStyle(Context currentContext, int currentGoldenMelodGrabRoomMode);

        /**
         * Stores a style entity; provideRoomCurrentMelodyStyle returns the same
         * GoldenMelodyStyleEntity type.
         */
        void saveIntoRoomMelodyStyle(GoldenMelodyStyleEntity currentGoldenMelodGrabRoomMode);
        /**
         * From here to the end of IModel every method returns a value and takes no Context, so
         * these are plain reads that need no listener.
         */
        int provideGoldenMelodyGrabCampaignScoreMode();
        int provideCurrentGoldenMelodyGrabRoomMode();
        /**
         * Three getters in a row share the GoldenMelodyNextSongEntity return type, one each for
         * the sing song, the guide song, and guide or sing.
         */
        GoldenMelodyNextSongEntity provideCurrentGoldenMelodyGrabCampaignSingSong();
        GoldenMelodyNextSongEntity provideCurrentGoldenMelodyGrabCampaignGuideSong();
        GoldenMelodyNextSongEntity provideCurrentGoldenMelodyGrabCampaignGuideOrSingSong();

        /**
         * Returns the singer as GoldenMelodyGrabUserEntity, the user type IModel binds for
         * IRoomModel.
         */
        GoldenMelodyGrabUserEntity provideCurrentGoldenMelodyGrabCampaignSinger();
        GoldenMelodyRoomStatusEnum provideCurrentGoldenMelodyGrabCampaignStatus();
        /**
         * The playId is a String here, as in the subscriber's Preparing, ScoreWaiting, FinalRank
         * and SingFinished callbacks and in requestPushAudioStream.
         */
        String provideRoomCurrentGoldenMelodyGrabCampaignPlayId();
        ComplainConfigInfo provideComplainConfig();
        GoldenMelodyStyleEntity provideRoomCurrentMelodyStyle();
        /**
         * Returns an int count; the subscriber's RoomMembersCountChanged passes a count of the
         * same type.
         */
        int provideRoomCurrentMembersCount();
        /**
         * Returns a GoldenMelodyFinalRankEntity, the same type the subscriber's GameFinished and
         * FinalRank callbacks carry.
         */
        GoldenMelodyFinalRankEntity providePreRoundRank();

        /**
         * Passed and remaining grab counts are ints, matching the subscriber's
         * onReceivedSelfPassedTimesChanged and onReceivedSelfRemainGrabTimesChanged.
         */
        int provideCurrentRoundSelfGrabPassedTimes();
        int provideCurrentRoundSelfRemainGrabTimes();
        /**
         * Returns a VieScoreResult from the audio engine model package.
         */
        VieScoreResult provideLastSongScore();
        //</editor-fold>


//</editor-fold>

    }
    /**
     * View side of the contract on top of IRoomView; the onReceivedSwitch2 methods each name a
     * room status, and the rest take progress, gift, chat, member and dialog data.
     */
    interface IView extends AbsRoomContract.IRoomView {

        //<editor-fold desc="界面">

        //<editor-fold desc="点唱界面逻辑">
        /**
         * 抢麦房间状态 - 引导
         */
        void onReceivedSwitch2ReadyGuideSingStatus();

        void onReceivedSongNumChanged(int songCompany);
        /**
         * 抢麦房间状态
         */
        void onReceivedSwitch2NoneGrabStatus();

        /**
         * 抢麦房间状态
         */
        void onReceivedSwitch2OtherGrabSucceedStatus(GoldenMelodyGrabUserEntity grabUserEntity);

        /**
         * 抢麦房间状态
         */
        void onReceivedSwitch2GameFinishedStatus();

        /**
         * Takes the same long roundStartTime and boolean finalRound as the subscriber's
         * NextRoundPreparing callback.
         */
        void onReceivedSwitch2GameNextRoundPreparingStatus(long roundStartTime, boolean finalRound);

        /**
         * Takes String ids and a NewLyricInfo with start and end indexes, while the subscriber's
         * GuideSingStarted receives a GoldenMelodySongEntity and an int[] of lyrics instead.
         */
        void onReceivedSwitch2GuideSingStatus(String playId, String songId, NewLyricInfo sysLyric, int startIndex, int endIndex, int firstAtMeIndex, long addTime, long otherLyricDownOrUpIndex, int soundGrade);

        /**
         * Takes String ids and the round end time; the subscriber's GameStarted also carries a
         * style, chapter position and song size that this method does not take.
         */
        void onReceivedSwitch2GameStartedStatus(String playId, String songId, long roundEndTime);

        /**
         * Takes no arguments; the sing details are parameters of onReceivedSwitch2SelfSingStatus
         * instead.
         */
        void onReceivedSwitch2SelfGrabSucceedStatus();

        /**
         * 抢麦房间状态
         */
        void onReceivedSwitch2SelfGrabFailedStatus();

        /**
         * 抢麦房间状态
         */
        void onReceivedSwitch2OtherSingStatus(GoldenMelodyGrabUserEntity grabUserEntity, SimpleMedalWallEntity medal, boolean wearMedal, String playId , String bracId, String[] lyrics,
                                              String songName, String artist, NewLyricInfo newLyricInfo, int start, int end, long otherLyricDownOrUpIndex, int grade);

        /**
         * 抢麦房间状态 - 自己配乐演唱
         */
        void onReceivedSwitch2SelfSingStatus(GoldenMelodyGrabUserEntity grabUserEntity, String playId, String bracId, NewLyricInfo newLyricInfo, MidiNote[] midiNotes,
                                             int start, int end, boolean startPublishAudience, boolean ruleRefresh, long addTime, int encryptType);

        /**
         * 抢麦房间状态
         */
        void onReceivedSwitch2SingGoStatus();

        /**
         * 抢麦房间状态
         */
        void onReceivedSwitch2ScoreDisplaySucceedStatus(BaseUserEntity baseUserEntity, SimpleMedalWallEntity medal, int score, int soundGrade);

        /**
         * 抢麦房间状态
         */
        void onReceivedSwitch2ScoreDisplayOuttedStatus(BaseUserEntity baseUserEntity, SimpleMedalWallEntity medal, int score, int soundGrade, boolean ruleRefresh, String songId);

        /**
         * 抢麦房间状态
         */
        void onReceivedSwitch2ScoreDisplayFailedStatus(BaseUserEntity baseUserEntity, SimpleMedalWallEntity medal, int score, int soundGrade, boolean ruleRefresh, String songId);

        /**
         * 抢麦房间状态
         */
        void onReceivedSwitch2ScoreReviewFailedStatus(BaseUserEntity baseUserEntity, SimpleMedalWallEntity medal, int score);

        /**
         * 抢麦房间状态
         */
        void onReceivedSwitch2ScoreWaitingStatus(long currentTimeMillis);

        /**
         * This and the team-fight permission method each take one boolean named
         * isGoldenMelodyOwner.
         */
        void onReceivedInviteUserPermissionChanged(boolean isGoldenMelodyOwner);

        void onReceivedOperateTeamFightModePermissionChanged(boolean isGoldenMelodyOwner);

        /**
         * The gift animation track methods share an int animId: insert and replace carry receiver,
         * gift name, resource id, count and current gift, update carries only resource id and
         * counts, and delete carries only the id.
         */
        void onReceivedReplaceGiftAnimTrack(int animId, BaseUserEntity giftReceiverWithNameAndAvatar, String giftName, int giftResId, int giftCount, int currentGift);

        void onReceivedUpdateGiftAnimTrack(int animId, int giftResId, int giftCount, int currentGift);

        void onReceivedInsertGiftAnimTrack(int animId, BaseUserEntity giftReceiverWithNameAndAvatar, String giftName, int giftResId, int giftCount, int currentGift);

        void onReceivedDeleteGiftAnimTrack(int animId);

        /**
         * Passes the local user apart from waitingUsers, an ArrayList<BaseUserEntity> like the
         * resourceUsers of the subscriber's Preparing callback.
         */
        void onReceivedLoadingResourceUsers(BaseUserEntity mySelf, ArrayList<BaseUserEntity> waitingUsers);


        void onReceivedSelfAvatarChanged(String userAvatar);

        /**
         * One of two view methods that return a boolean, the other being
         * onReceivedGrabMicTimeReached, so the caller gets an answer back from the view.
         */
        boolean onReceivedShowGrabButtonBurnAnimInstruction();

        void onReceivedMelodyStyleChanged(GoldenMelodyStyleEntity currentMelodyStyle);

        /**
         * Auto-send gift entries: insert gives a position, present and count, while update,
         * complete and remove address entries by an int index or position.
         */
        void onReceivedAutoSendGiftInserted(int position, ImagePresentEntity present, int count);

        void onReceivedAutoSendGiftUpdated(int index, int count);

        void onReceivedSelfPassedTimesChanged(int passedTimes);
        void onReceivedSelfRemainGrabTimesChanged(int passedTimes);

        /**
         * Delivers a list of cached messages at once, while onReceivedNewChatMessage and
         * onReceivedMessageResponse each take a single message.
         */
        void onReceivedCacheChatMessages(List<AbsRoomChatMessage> messages);

        void onReceivedMessageResponse(AbsRoomChatMessage message);

        /**
         * Speed state as two booleans, fast and enabled; IPresenter's autoSendGiftIntervalUp, Down
         * and Reset are the related user actions.
         */
        void onReceivedAutoSendGiftSpeedStatusChanged(boolean fast, boolean enabled);

        void onReceivedOpenWebIntent(String url);

        void onReceivedAutoSendGiftCleared();

        /**
         * Takes the same two int arrays as the subscriber callback of the same name.
         */
        void onReceivedGoldenMelodyGrabCampaignTryGrabUsers(int[] array, int[] flags);

        /**
         * Gives a timing flag, the entry index and the remaining time as a long.
         */
        void onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(boolean timing, int index, long remainTime);

        void onReceivedAutoSendGiftCompleted(int position);

        void onReceivedAutoSendGiftRemoved(int position);

        /**
         * Chat input arrives as a CharSequence, and the first @-mention position as an int in the
         * next method; IPresenter.clearAtMeIndexes is the related user action.
         */
        void onReceivedChatTextChanged(CharSequence editText);

        void onReceivedChatFirstAtMeIndexChanged(int atPosition);

        void onReceivedPreSentGiftUpdated(ImagePresentEntity present);

        void onReceivedGiftsUpdated(List<ImagePresentEntity> presents, ImagePresentEntity current);

        /**
         * Seven long unread counters: total, friend, group, system, stranger, notify and other.
         */
        void onReceivedPrivateChatUnreadCountChanged(long unreadTotal, long unreadFriend, long unreadGroup, long unreadSystem, long unreadStranger, long unreadNotify, long unreadOther);

        /**
         * Headset state as three booleans: recordable, autoMonitor and monitorEnabled.
         */
        void onReceivedHeadsetStatusChanged(boolean recordable, boolean autoMonitor, boolean monitorEnabled);

        /**
         * Other users' progress is keyed by an int scoreValue, while the local user's progress
         * below has no id; both pass a status int and a percent.
         */
        void onReceivedOtherResourceProgressUpdated(int scoreValue, int resrouceStatus, int percent);

        void onReceivedSelfResourceProgressUpdated(int resrouceStatus, int percent);

        /**
         * Takes no arguments; the subscriber's OwnerStatusChanged carries owner presence as a
         * boolean with a time.
         */
        void onReceivedOwnerRejoined();

        void onReceivedOwnerLeaved();

        void onReceivedGoldenMelodyGrabCampaignRoomMembersUpdated(BaseUserEntity baseUserEntity, List<GoldenMelodyRoomMembersUserEntity> members, int num);

        void onReceivedGoldenMelodyGrabCampaignRoomMembersFromTeamFightChanged(List<GoldenMelodyRoomMembersUserEntity> members);

        /**
         * Takes a member list without a count, unlike
         * onReceivedGoldenMelodyGrabCampaignRoomMembersUpdated.
         */
        void onReceivedScoreRankUpdated(List<GoldenMelodyRoomMembersUserEntity> members);
        /**
         * 引导演唱进度
         */
        void onReceivedGuideSingProgressUpdated(long currentIndex, long totalCount);


        /**
         * 他人演唱进度
         */
        void onReceivedOtherSingProgressUpdated(int currentIndex, int totalCount);


        /**
         * 自己演唱进度
         */
        void onReceivedSelfSingProgressUpdated(int currentIndex, int totalCount);

        /**
         * Carries a total score, rhythm and pitch interval scores and an index, a different set of
         * floats from the subscriber's PushScoreUpdated (score, increaseScore7, increaseScore15,
         * sentenceIndex).
         */
        void onReceivedSelfSingScoreUpdated(float score, float scoreIntervalRhythm, float scoreIntervalPitch, int index);

        /**
         * 房间匹配中人数变动 - 界面
         */
        void onReceivedGoldenMelodyGrabCampaignGameMatchSucceedTextChanged(int grabUserSize);
        /**
         * 房间匹配中人数变动 - 界面
         */
        void onReceivedGoldenMelodyGrabCampaignGameMatchSucceed();

        /**
         * 下一轮准备倒计时
         */
        void onReceivedGoldenMelodyGrabCampaignNextRoundPreparingTimeUpdated(long currentTimeMillis);

        /**
         * 抢麦结束倒计时
         */
        void onReceivedGoldenMelodyGrabCampaignGameStartedTimeUpdated(long currentTimeMillis);
        /**
         * An int count, the same type provideRoomCurrentMembersCount returns.
         */
        void onReceivedGoldenMelodyGrabCampaignRoomMembersCountUpdated(int membersNum);

        /**
         * 用户K豆数量变化
         */
        void onReceivedUserKBeanNumChanged(long currentSingSongsStatusRemainCount);

        /**
         * Same argument list as the subscriber's onReceivedGoldenMelodyOwnerComplainVoteUser:
         * type, notify count, needed count, MultiLanguageString reason and the victim.
         */
        void onReceivedShowReportComplainVoteSecondarily(int complainType, int notifyCount, int neeedVotedCount, MultiLanguageString complainReason, BaseUserEntity victim);

        /**
         * One boolean, like the purePublic of the subscriber's public-change callback.
         */
        void onReceivedGoldenMelodyGrabPublicChanged(boolean publicOpen);

        /**
         * Overloaded with the boolean form below; both are abstract, so an implementing view must
         * provide each.
         */
        void onReceivedDismissFloatWindow();
        
        void onReceivedDismissFloatWindow(boolean hackIs1040);
        
        /**
         * 关注状态变化
         */
        void onReceivedFollowStatusChanged(int voteIndex, boolean follow);

        /**
         * 房间操作 - 自己点击了抢麦按钮
         */
        boolean onReceivedGrabMicTimeReached(boolean grabing);

        /**
         * 房间操作 - 移麦时间到达
         */
        void onReceivedRemoveMicTimeReached();

        /**
         * 房间操作 - 更新抢麦时间
         */
        void onReceivedGrabMicTimeUpdated(long elpasedTimeMillis);

        /**
         * 房间操作 - 软键盘状态变化
         */
        void onReceivedSoftKeyboardStatusChanged(int softKeyboardHeight, boolean grabing);

        /**
         * Takes the package, positions and counts, the gift resource id and picture, and a
         * BaseGiftDialogFragment.IGiftBuyStateListener; final on a parameter of an abstract method
         * does not bind implementors.
         */
        void onReceivedOpenGiftPackageInstructions(final PackageInfo packageInfo, int packagePosition, int origin, int count, int countRemain, int giftResId, String pic, BaseGiftDialogFragment.IGiftBuyStateListener stateListener);

        /**
         * 房间操作 - 随机匹配超时提示开关
         */
        void onReceivedRandomMatchModeTimeoutHintEnabled(boolean hintEnabled);

        /**
         * Receives the time as a String rather than a number.
         */
        void onReceivedRandomMatchModeTimeUpdated(String timeString);

        void onReceivedOpenFashionInstructions(PackageInfo packageInfo, int actionPosition, int badgePosition, int sourceType, int currentSlowMovePosition, String from);

        /**
         * The HintAction2<String> is where the entered String is handed back to the caller.
         */
        void onReceivedShowInputPasswordDialogInstructions(String lockedHint, HintAction2<String> passwordCallback);

        /**
         * Takes the tapped View and a plainText flag alongside the message.
         */
        void onReceivedShowCopyTextPopupInstructions(MemberChatMessage messageEntity, View clickTextView, boolean plainText);

        /**
         * The remaining count itself reaches the view through
         * onReceivedSelfRemainGrabTimesChanged.
         */
        void onReceivedShowNoneRemainGrabTimesInstructions();

        /**
         * Takes a MemberChatMessage, the same type IPresenter's prepareComplainMessage and
         * surelyComplainMessage take.
         */
        void onReceivedShowReportComplain(MemberChatMessage memberChatMessage, int notifyCount, MultiLanguageString complainReason);

        /**
         * An int collectStatus, the same type as in the subscriber's current-song collect-status
         * callback.
         */
        void onReceivedAccompanyCollectStatusChanged(int collectStatus);

        void onReceivedRoomDismissedRemainTimeUpdated(long currentTimeMillis);

        /**
         * Takes panel height, user, a source string, close-button visibility, a follow source and
         * a UserPanelDialog.UserPanelListener for panel actions.
         */
        void onReceiverShowUserPanelInstructions(int panelHeight, BaseUserEntity currentUser, String source, boolean isCloseBtnVisiable, FollowConfig.FollowSource currentGoldenMelodyGrabRoomReportFollowSource, UserPanelDialog.UserPanelListener listener);

        void onReceivedDismissSendGiftDialogInstructions();

        /**
         * Display takes the current singer and roundStartTime, while dismiss above takes nothing.
         */
        void onReceivedDisplaySendGiftDialogInstructions(GoldenMelodyGrabUserEntity currentGoldenMelodyGrabCampaignSinger, long roundStartTime);
        /**
         * The guide variant adds an int currentSingMusicId; the other-sing variant below passes
         * only the NewLyricInfo.
         */
        void onReceivedDelayedGuideLyrics(NewLyricInfo newLyricInfo, int currentSingMusicId);

        void onReceivedDelayedOtherSingLyrics(NewLyricInfo newLyricInfo);
        //</editor-fold>

        void onReceivedNewChatMessage(AbsRoomChatMessage chatMessage);

        /**
         * An int page mode; IPresenter's switchFragmentPage and onModeSwitched also take ints.
         */
        void switchPageMode(int pageMode);

        void onReceivedShowDiceAnimInstruction();

        /**
         * Takes an array of RoomFloatWindowEntity; removal goes through the
         * onReceivedDismissFloatWindow overloads.
         */
        void onReceivedShowFloatWindow(RoomFloatWindowEntity[] floatWindows);

        void onReceivedRemoveAllViewsInstructions();

    }
    //</editor-fold>
    //<editor-fold desc="P">
    abstract class IPresenter extends AbsRoomPresenter<GoldenMelodyGrabRoomContract.IView, GoldenMelodyGrabRoomContract.IModel> {


        //<editor-fold desc="事件">

        public abstract void onCloseFloatWindow();

        /**
         * User actions forwarded from the view; AbsRoomPresenter is typed over this contract's
         * IView and IModel, so a subclass is typed against both.
         */
        public abstract void sendFastPhrase(String phrase);

        /**
         * Takes the message and the tapped View, the same pair the view's copy-text popup
         * receives.
         */
        public abstract void processMessageLongClicked(AbsRoomChatMessage itemData, View clickTextView);

        public abstract void showRoomMembers();

        public abstract void toggleLoopback();

        public abstract void clearAtMeIndexes();

        /**
         * Takes no arguments, while the model's requestGrabCurrentMic needs a Context.
         */
        public abstract void grabMic();

        /**
         * Stops auto-sending by gift resource id; the three interval methods below take no
         * arguments.
         */
        public abstract void stopAutoSendGift(int giftResId);

        public abstract void autoSendGiftIntervalUp();

        public abstract void autoSendGiftIntervalDown();

        public abstract void autoSendGiftIntervalReset();

        public abstract void startGrabCampaign();

        /**
         * Two ints: an action position and an auto-send index.
         */
        public abstract void autoSendGift(int actionPosition, int autoSendIndex);

        public abstract void onIViewMainHolderCreated();

        /**
         * The boolean refresh is the only input.
         */
        public abstract void requestGiftsList(boolean refresh);

        public abstract void atUser(BaseUserEntity baseUserEntity);

        /**
         * Same user and follow source as the model's requestFollowUser, without the Context.
         */
        public abstract void followUser(BaseUserEntity baseUserEntity, FollowConfig.FollowSource followSource);

        public abstract void sendGift(ImagePresentEntity gift);

        /**
         * The model's requestComplainMessage needs the user, a reason, a playId and a notifyId,
         * while this and surelyComplainMessage take only the message.
         */
        public abstract void prepareComplainMessage(MemberChatMessage memberChatMessage);

        /**
         * Receives an int and an IBarrageControl handle.
         */
        public abstract void onBarragePrepared(int barrageGone, IBarrageControl barrageControl);

        public abstract void showUserPanel(BaseUserEntity userEntity);

        /**
         * Takes nothing, while the model's requestStartWithTeamFightMode needs a mode count and a
         * maximum members count.
         */
        public abstract void startWithTeamFightMode();

        public abstract void inviteFriendsToTeamFightWithParty();

        public abstract void surelyComplainMessage(MemberChatMessage messageEntity);

        /**
         * Two booleans, hint and confirm, and an int origin position.
         */
        public abstract void showMessageEdit(boolean hint, boolean confirm, int originPosition);

        public abstract void sendChatMessage();
        public abstract void collectAccompany();

        /**
         * Takes nothing, while the model's version needs singerId, playId, roomId and roomMode.
         */
        public abstract void removeGoldenMelodySingMic();

        public abstract void showUserMoreInformation(BaseUserEntity baseUserEntity);

        public abstract void shareRoom();

        public abstract void resendMessage(AbsRoomChatMessage itemData);

        public abstract void copyText(MemberChatMessage messageEntity);

        public abstract void privateChat();

        /**
         * The model's providePreRoundRank returns the GoldenMelodyFinalRankEntity for the previous
         * round.
         */
        public abstract void showPreRoundRank();

        /**
         * Resends by an int gift position.
         */
        public abstract void resendGift(int giftPositon);

        public abstract void selectGoldenMelodyStyle();

        /**
         * Takes nothing, while the model's selectGoldenMelodyChangePublic needs a Context and a
         * purePublic boolean.
         */
        public abstract void selectGoldenMelodyChangePublic();


        /**
         * The model's requestChangeToRandomMatchMode needs a song count that this method does not
         * take.
         */
        public abstract void changeToRandomMatchMode();
        public abstract void changeToTeamFightMode();
        public abstract void onModeSwitched(int newMode);

        public abstract void switchFragmentPage(int newPosition);

        public abstract void startWithRandomMatchMode();

        public abstract void showAllInviteFlavours();

        /**
         * Takes an OtherConfig.ShareType, unlike inviteFriendsToTeamFightWithParty.
         */
        public abstract void inviteFriendsToTeamFightWithFlavours(OtherConfig.ShareType shareType);

        /**
         * Same int songTotal as the model's requestFavorComplain.
         */
        public abstract void favorComplain(int songTotal);

        public abstract boolean hasProvideCurrentGoldenMelodyRoomRole();

        /**
         * A boolean isActive reports the page scroll state.
         */
        public abstract void onIViewPageScrollStateChanged(boolean isActive);

        /**
         * Same name and return type as the model's getGoldenMelodyGrabPublic.
         */
        public abstract boolean getGoldenMelodyGrabPublic();
        //</editor-fold>

    }

}
