/*
 * Declares the MVP contract for the voice chat room screen as three nested roles: IModel holds
 * room state and issues requests, IPresenter takes user actions, and IView supplies containers and
 * receives display instructions. The model reports asynchronous results through several nested
 * subscriber interfaces, each registered by its own subscribe method that returns a Subscription
 * handle. Many IView methods repeat a subscriber callback's signature, such as the activity
 * countdown, the private chat counters and the room-out notice, so a change to one side usually
 * needs the matching change on the other. The file holds no state or logic; generics tie
 * IPresenter to IView and IModel, and IView to FragmentActivity.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.input.ActivitySoftKeyboardInputTypeProvider;
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomTipsMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomInviteSeatMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleCreateMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleEndMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkEggMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkLikeMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelSingResultMessage;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAnimEnum;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.widget.gift.VoiceChatGiftTrackConfig2;
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootListener;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.listener.GuessSongAreaHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.listener.GuessWordGameHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.more.VoiceChatMoreDialog;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleMessageEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomMicStateRecord;
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomBgMusicDialog;
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomMicApplyDialogFragment;
import com.pelnoren.chunk.controller.dialog.guess.room.GuessWordScreenRecordDialog;
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.VoiceGuessSongGuideFollowParams;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.game.singerduel.holders.mic.SingerDuelMicrophoneSwitchPopupWindow;
import com.pelnoren.chunk.model.accompany.statistics.AccompanyStatisticsModule;
import com.pelnoren.chunk.model.emotes.EmoteLoader;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.guess.MicApplyUserEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxPanelEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity;
import com.pelnoren.chunk.model.guess.game.guessong.GuessSongGameConfigEntity;
import com.pelnoren.chunk.model.guess.param.GuessWordGameSubjectChangeParam;
import com.pelnoren.chunk.model.guess.song.GuessSongResultUserEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RoomActivityDelegate;
import com.pelnoren.chunk.model.room.RoomActivityEntity;
import com.pelnoren.chunk.model.room.RoomActivityRewardEntity;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.room.TreasureEntity;
import com.pelnoren.chunk.model.room.VoteEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSUsedStatisticsEntity;
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSResources;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.SongquizUserInformationEntity;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayRequestInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only nested types; the three roles share this one name, so each role is referred to as
 * VoiceChatRoomContract.IModel, VoiceChatRoomContract.IPresenter or VoiceChatRoomContract.IView.
 */
public interface VoiceChatRoomContract {

    /************************************************************************************************************************
     *
     * MVP MODEL
     *
     ************************************************************************************************************************/
    interface IModel extends MVPFrameContract.IModel{

        /**
         * 初始化聊天室模型
         *
         * @param context
         * @param openRoomType
         * @param transform
         */
        void init(Context context, int openRoomType, VoiceChatRoomDataTransform.DataTransformHolder transform);

        /**
         * 提供聊天室初始化时的情况
         * @return
         */
        VoiceChatRoomDataTransform.DataTransformHolder provideInitialData();

        /**
         * 订阅初始化时的事件
         */
        Subscription subscribeInitial(InitialSubscriber subscriber);

        /**
         * 提供当前房间名称
         * @return
         */
        String provideRoomName();

        /**
         * 提供当前房间公告
         * @return
         */
        String provideRoomNotice();

        /**
         * 提供当前房间成员数量
         * @return
         */
        int provideMemberCount();

        /**
         * Declared with no documentation beside it; read the implementation before relying on what
         * this flag means.
         */
        boolean provideMultiple();

        /**
         * 提供是否包含游戏参与者数据
         * @return
         */
        boolean provideParticipants();

        /**
         * 提供房间排行玩家信息
         * @return
         */
        List<BaseUserEntity> provideRanking();

        /**
         * 提供房间主Owner信息
         * @return
         */
        BaseUserEntity provideRoomOwner();

        /**
         * 提供房间主家族数据
         * @return
         */
        FamilyEntity provideRoomFamilyEntity();

        /**
         * 提供房主Id
         * @return
         */
        String provideRoomOwnerId();

        /**
         * 提供房间麦位权限控制信息
         * @return
         */
        VoiceChatRoomConfig.VoiceRoomMicPermissionEnum provideRoomMicPermission();

        /**
         * 提供房间游玩模式
         * @return
         */
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum provideRoomPlayMode();

        /**
         * 提供房间麦位模式
         * @return
         */
        VoiceChatRoomConfig.VoiceChatRoomSeatMode provideRoomSeatMode();

        /**
         * 提供当前房间Id
         * @return
         */
        String provideRoomId();

        /**
         * 提供当前房间号
         * @return
         */
        String provideRoomCode();

        /**
         * 根据用户Id提供专属座位成员
         * @return
         */
        VoiceChatRoomMemberEntity provideExclusiveByUserId(int userId);

        /**
         * 提供房间是否开启专属座位
         * @return
         */
        boolean provideExclusiveSeatSwitch();

        /**
         * 提供当前房间密码
         * @return
         */
        String provideRoomPassword();

        /**
         * 提供当前房间是否拥有密码
         * @return
         */
        boolean isRoomPasswordOn();

        /**
         * 提供当前房间宝箱领取模式
         * @return
         */
        VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode provideRoomTreasureBoxReceiveMode();

        /**
         * 强制修改当前本地宝箱领取模式
         * @param receiveMode
         */
        void forceChangeLocalRoomTreasureBoxReceiveMode(VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode receiveMode);

        /**
         * 提供当前背景图（网络）
         * @param isGuessWordMode
         * @return
         */
        String provideRoomCurrentBackgroundUrl(boolean isGuessWordMode);

        /**
         * 提供当前背景图（本地ID映射）
         * @param isGuessWordMode
         * @return
         */
        int provideRoomCurrentBackgroundId(boolean isGuessWordMode);

        /**
         * 提供当前拼图信息
         * @return
         */
        PuzzleRootEntity providePuzzleEntity();

        /**
         * 提供当前问投票地址，用于WebView
         * @return
         */
        String provideRoomVoteUrl();

        /**
         * 是否已经被禁麦
         * @param seatIndex
         * @return
         */
        boolean isCurrentUserForbiddenMic(int seatIndex);

        /**
         * 提供当前玩法与麦位模式是否包含团队语音
         * @return
         */
        boolean providePlayAndSeatModeHasTeamVoice();

        /**
         * 提供红麦是否有空闲麦位
         * @return
         */
        boolean provideRedTeamAnyIdleNoLockSeat();

        /**
         * 提供蓝麦是否有空闲麦位
         * @return
         */
        boolean provideBlueTeamAnyIdleNoLockSeat();

        /**
         * 提供普通麦位是否有空闲麦位
         * @return
         */
        boolean provideMemberAnyIdleNoLockSeat();

        /**
         * 当房间游戏模式变化时 执行操作
         * @param oldPlayMode
         * @param newPlayMode
         */
        void onPlayModeSwitched(VoiceChatRoomConfig.VoiceRoomPlayModeEnum oldPlayMode, VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode);

        /**
         * 提供当前用户是否为房间管理员
         * @param userId
         * @return
         */
        boolean provideIsRoomAdmin(int userId);

        /**
         * 提供当前房间的聊天前缀
         * @return
         */
        CharSequence provideSavedGroupChatText();

        /**
         * 保存当前房间的聊天前缀（内存级别）
         */
        void saveGroupChatText(CharSequence charSequence);

        /**
         * 提供当前房间聊天At
         * @return
         */
        List<AtUserEntity> provideSavedGroupChatAt();

        /**
         * 保存当前房间聊天At
         */
        void saveGroupChatChatAt(List<AtUserEntity> ats);

        /**
         * 预览房间
         * @param room
         * @param config
         */
        void previewRoom(VoiceChatRoomEntity room, VoiceChatRoomConfigEntity config);

        /**
         * 提供猜歌歌唱时长
         */
        int provideDuration();

        /**
         * 是否显示答案
         * @return
         */
        boolean provideShowAnswers();

        /**
         * 是否允许邀请
         * @return
         */
        boolean canInvite();

        /**
         * 提供当前宝箱数据
         * @return
         */
        TreasureEntity provideCurrentTreasureBox();

        /**
         * 通知服务端麦克风状态
         */
        void notifyServerMicrophoneState(Context context, boolean isFree, int voiceMode);

        /**
         * 通知服务端语音识别语言
         *
         * @param context
         * @param playModeEnum
         * @param recognition
         */
        void silenceNotifyServerVoiceRecognitionLanguage(Context context, String roomId, VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum, int recognition);

        /**
         * 提供房间控制台
         * @return
         */
        VoiceChatRoomConsole provideConsole();

        /**
         * 提供你画我猜中是否展示座驾
         * @return
         */
        boolean provideIsShowCarInGuessDraw();

        /**
         * The style id and classify id are passed through unchecked at this level; valid values are
         * whatever the implementation accepts.
         */
        void onChangeStyleClick(FragmentActivity context, int styleId,int classifyId, String roomId);

        /**
         * 请求添加专属座位
         * @param context
         * @param seatIndex
         */
        void requestAddExclusiveSeat(Context context, int seatIndex, int voiceMode);

        /**
         * 发送邀请提示消息
         */
        void requestSendInviteHintMsg();

        /**
         * 请求预加载装扮信息
         */
        void requestPreloadDressInfo(Context context);

        /**
         * 提供猜歌游戏配置
         */
        GuessSongGameConfigEntity provideGuessSongGameConfig();

        /**
         * 同步房间活动
         */
        void requestSyncRoomActivities(Context context);

        /**
         * Delayed counterpart of requestSyncRoomActivities; it takes no delay argument, unlike
         * requestRunDelayedTask, so the wait is fixed by the implementation.
         */
        void requestSyncRoomActivitiesDelay(Context context);

        /**
         * Local setter for the collect flag that provideCollectRoomStatus returns; the server-side
         * change goes through requestCollectRoom, whose results come back through the collect and
         * uncollect callbacks of VoiceChatRoomRequestSubscriber.
         */
        void saveRoomCollectStatus(boolean isCollect);

        boolean provideCollectRoomStatus();

        /**
         * Takes the same SingerDuelSingResultMessage and Runnable pair as
         * IPresenter.processSingerDuelSingResultReportClicked, so the presenter can hand its
         * finish callback straight through.
         */
        void requestReportSingerDuelSnippet(Context context, SingerDuelSingResultMessage message, Runnable callback);

        /**
         * A failure reaches onReplySeatInviteFailed with only a message, not the invite id or seat
         * index, so a caller that needs that context has to keep it until the reply settles.
         */
        void requestReplySeatInvite(Context context, boolean isAgree, String inviteId, int seatIndex);

        void requestIntercept(boolean isNeedIntercept);

        /**
         * Removes one user by int id; updates to the voice blacklist arrive through
         * VoiceChatRoomMembersSubscriber.onUserAudioBlacklistStatusUpdated, where the same id is
         * named accountId.
         */
        void requestRemoveFromVoiceBlacklist(int targetUserId);

        /**
         * Adding and removing are separate methods rather than one call with a boolean flag,
         * unlike onUserAudioBlacklistStatusUpdated, which reports both cases through isSet.
         */
        void requestAddToVoiceBlacklist(int targetUserId);

        GuessSongStyleChooseEntity provideStyle();

        /**
         * Takes a whole SingerDuelStyleEntity, while onChangeStyleClick takes raw int ids; success
         * in both cases is reported by the argument-free onReceivedChangeStyleSuccess.
         */
        void requestChangeStyleInSingerDuelMode(Context context, String roomId, SingerDuelStyleEntity styleEntity);

        /**
         * Takes the permission as a plain int, while provideRoomMicPermission returns
         * VoiceRoomMicPermissionEnum, so callers have to convert between the two forms.
         */
        void modifyRoomMicSeatPermission(Context context, final int whichRoomPermission);

        /**
         * Takes no Context; the counts come back through onReceivedPrivateChatRemindCountChanged
         * as eight longs, which IView repeats in the same order.
         */
        void requestNotifyPrivateChatRemindCount();

        /**
         * Callback for requestMateInfo; it delivers an ArrayList of the same element type that
         * IView.onReceivedShowFollowGuide accepts.
         */
        interface IRequestMateInfoListener {
            void onRequestMateInfoSuccess(ArrayList<SongquizUserInformationEntity> informationEntityArrayList);
        }

        /**
         * Used here only by the five-argument requestChangeIdentityToPlayer overload; the other
         * overloads report failure only through onRequestChangeIdentityToPlayerFailed on the
         * request subscriber.
         */
        interface IChangeIdentityToPlayerCallback {
            void onChangeIdentityToPlayerSuccess();
            void onChangeIdentityToPlayerFailed();
        }

        /**
         * isRequestSpeechTimeOut pairs with VoiceChatRoomRequestSubscriber.onRequestSpeechTimeOut;
         * reason is free text, with no declared constant set.
         */
        void requestChatRoomTurnMic(Context context, boolean hasManagePermission, String reason, final boolean isRequestSpeechTimeOut);

        void requestScreenRecordError(final Context context, String from);

        /**
         * Takes an array of user ids, while the voice blacklist methods take one id per call.
         */
        void requestRefreshTextBlacklist(int[] uIds);

        /**
         * Both this and the append call key on the same userId and roomId pair; the query answer
         * arrives as onQueryRoomCollectHintShownCountSucceed with isShowDialog and shownCount, and
         * IView.onReceivedShowRoomCollectionHint returns whether the hint was shown.
         */
        void requestQueryRoomCollectHintShowCount(Context context, int userId, String roomId);

        void requestAppendRoomCollectHintShownCount(Context context, int userId, String roomId);

        /**
         * Declares no listener and no result callback, so the caller gets no outcome for this
         * report.
         */
        void requestSharkBiteResourceDownloadSuccessReport(Context context);

        /**
         * Success is signalled by onRequestRoomFloatWindowSucceed, which carries no payload; the
         * entries to display reach the screen through IView.onReceivedShowFloatWindow as an array.
         */
        void requestRoomFloatWindow(Context context);

        /**
         * Single-method callback for requestSongquizUserInfo, delivering the looked-up user as one
         * entity.
         */
        interface IBaseUserInfoListener {
            void onReceivedUserInfo(SongquizUserInformationEntity info);
        }

        void requestSongquizUserInfo(Context context, int userId, IBaseUserInfoListener listener);

        /**
         * requestCancelDelayTask and requestCancelDelayedTask share one signature, as do
         * requestPostDelayTask and requestRunDelayedTask; the contract does not say whether they
         * use one queue, so cancel with the method that matches how the task was posted.
         */
        void requestCancelDelayTask(Runnable runnable);

        void requestCancelDelayedTask(Runnable runnable);

        /**
         * delayTime is a long with no unit stated in this contract; match the unit the
         * implementation uses.
         */
        void requestRunDelayedTask(Runnable runnable, long delayTime);

        /**
         * Results arrive through IRequestMateInfoListener rather than a subscriber, so each call
         * brings its own listener.
         */
        void requestMateInfo(Context context, ArrayList<GuessSongResultUserEntity> resultList, IRequestMateInfoListener listener);

        /**
         * sendRequest lines up with the needSendMessage flag of
         * VoiceChatRoomAudioSubscriber.onMicrophoneStatusChanged, which reports the resulting mute
         * state.
         */
        void requestOpenMicrophone(Context context, boolean sendRequest);

        /**
         * Only the close call has a forbidden flag; requestOpenMicrophone has no equivalent.
         */
        void requestCloseMicrophone(final Context context, final boolean sendRequest, final boolean forbidden);

        /**
         * Outcomes arrive as onRequestGiftSucceed with a list of ImagePresentEntity, or as
         * onRequestGiftFailed, which carries no code or message.
         */
        void requestGift(Context context, boolean isLuckyGift);

        /**
         * The switch family has a plain, a team and an all variant, each with the same sendRequest
         * flag; requestOpenMicrophoneTeam is the only team-specific open.
         */
        void requestSwitchMicrophone(Context context, boolean sendRequest);

        void requestSwitchMicrophoneTeam(Context context, boolean sendRequest);

        void requestSwitchMicrophoneAll(Context context, boolean sendRequest);

        void requestOpenMicrophoneTeam(Context context, boolean sendRequest);

        /**
         * 同步房间状态
         */
        void requestSyncRoomStatus(final Context context, boolean isDisconnected, boolean isJoinGroupSucceed, boolean isReconnect);

        /**
         * Three overloads form a chain of increasingly explicit arguments: seat only, then
         * team, then invite id and callback. Adding a parameter means deciding which overload
         * should supply the default.
         */
        void requestChangeIdentityToPlayer(final Context context, int seatIndex);

        /**
         * team is a String here, while seat layout elsewhere uses the VoiceChatRoomSeatMode enum,
         * so a mistyped team value is not caught at compile time.
         */
        void requestChangeIdentityToPlayer(final Context context, int seatIndex, String team);

        /**
         * inviteId links this call to a seat invite that reached
         * VoiceChatRoomMembersSubscriber.onVoiceChatSeatInvite; the callback gives success and
         * failure without codes.
         */
        void requestChangeIdentityToPlayer(final Context context, int seatIndex, String team, final String inviteId, final IChangeIdentityToPlayerCallback callback);

        /**
         * One method covers both directions through isLock; a failure returns the seat index
         * through onRequestLockOrUnLockSeatFailed, so the UI can revert that seat.
         */
        void requestLockOrUnLockSeat(Context context, int seatIndex, boolean isLock);

        /**
         * Only a failure callback, onRequestChangeSeatFailed, is declared for this request; the
         * closest declared success signal is onMemberListChanged with its seatIndexChanged flag.
         */
        void requestChangeSeat(Context context, int seatIndex);

        /**
         * currentSelfUserId is a String here, while most other user ids in this contract are int,
         * so callers convert before calling.
         */
        void requestQuitExclusiveSeat(Context context, boolean manageInvolved, String currentSelfUserId, String reason);

        /**
         * Success comes back as onRequestChangeRoomNoticeSuccess with no payload; the notice text
         * is then read through provideRoomNotice.
         */
        void requestChangeRoomNotice(Context context, String roomNotice);

        /**
         * Sends both play mode and seat mode, but onRequestChangeRoomModeSucceed returns only the
         * play mode, so the seat mode has to be read from the model afterwards.
         */
        void requestChangeRoomMode(Context context, VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum, VoiceChatRoomConfig.VoiceChatRoomSeatMode seatModeEnum);

        /**
         * Compared with requestCheckCurrentTreasureBox, roomId and boxId swap places and both are
         * Strings, so a swapped call still compiles; the success callback reports the box id as a
         * long, not the String passed in.
         */
        void requestGetCurrentTreasureBox(Context context, final String roomId, final boolean isShow, final String boxId, final String openUserId, final int eventType, int receiveType, final int pkId, final int count, final PointF pointF, final long delay);

        /**
         * The entity passed here comes back unchanged in both the success and failure callbacks,
         * so the caller can match a reply to its claim.
         */
        void requestClaimRoomActivity(Context context, RoomActivityEntity rewardEntity);

        /**
         * giftNum is a long and the target id a String; on success onRequestSendGiftSucceed
         * returns a long balance and IView.onReceivedGiftsPanelKDNumUpdated takes no arguments.
         */
        void requestSendGift(Context context, int giftId, long giftNum, String targetUserId);

        void requestInviteUser(Context context, String behaviorType);

        /**
         * The receive type is named reserveType here but receiveType in the get call and in
         * onRequestCheckCurrentTreasureBoxSucceed; this variant has no isShow flag.
         */
        void requestCheckCurrentTreasureBox(final Context context, final String boxId, final String roomId, final String openUserId, final int eventType, int reserveType, final int pkId, final int count, final PointF pointF, final long delay);

        /**
         * Open and close are separate calls; panel changes arrive through
         * GameBoxRoomModuleSubscriber, and IView has matching onReceivedGameBoxOpened and
         * onReceivedGameBoxClosed.
         */
        void requestGameBoxOpen(final Context context);

        void requestGameBoxClose(final Context context);

        /**
         * The result goes to the AttentionListener passed with this call, not to a subscriber;
         * IPresenter.followUser and followUsers are the entry points for single and bulk follows.
         */
        void requestFollowUser(Context context, BaseUserEntity entity, String roomId, String requestType, FriendsData.AttentionListener listener);

        /**
         * The blocking variant shows loading when isNeedLoading is set; both it and
         * requestQuitRoomAsync report through onRequestQuitRoomSucceed or onRequestQuitRoomFailed.
         */
        void requestQuitRoom(Context context, boolean isNeedLoading);

        void requestQuitRoomAsync(Context context);

        /**
         * Both maps are keyed by int; like the other silence-prefixed methods here it returns void
         * and takes no listener, so no outcome reaches the caller.
         */
        void silenceNotifyServerCompereBGSUsed(final Context context, SparseArray<Integer> bgsCategoryMap, SparseArray<Integer> bgsIdMap);

        void requestPostDelayTask(Runnable runnable, long delayTime);

        /**
         * The EnterRoomConfig passed in is returned by onRequestCheckQuitRoomSuccess together with
         * isShareRoom, userId and isLeaveActivity, which decide how the exit continues.
         */
        void requestQuitRoomCheck(Context context, String roomId, int rewardResult, EnterRoomConfig config, boolean isInviteOut);

        /**
         * Takes no Context, unlike requestClaimRoomActivity, and no callback is declared for it.
         */
        void skipRoomActivity(RoomActivityEntity activityEntity);

        /**
         * 请求更新服务端宝箱状态
         * @param context
         * @param roomId
         * @param isConnected
         */
        void requestSyncServerTreasureBoxStatus(Context context, String roomId, boolean isConnected);

        /**
         * Both outcome callbacks carry beatId, so several collect requests can be in flight and
         * still be told apart.
         */
        void requestCollectAccompany(Context context, int beatId, String from);

        /**
         * One method handles collect and uncollect through isCollect; the replies are split into
         * four callbacks, two for each direction.
         */
        void requestCollectRoom(Context context, boolean isCollect, String roomId);

        /**
         * trigger is annotated with AccompanyStatisticsModule.Trigger, so it should be one of the
         * values that annotation declares.
         */
        void requestStopBgMusic(boolean isForce, @AccompanyStatisticsModule.Trigger String trigger);

        void release();

        /**
         * Takes the same DataTransformHolder type as init; completion is reported by
         * onSwitchRoomSucceed on the request subscriber, and IView has a method of the same name.
         */
        void switchRoom(FragmentActivity activity, VoiceChatRoomDataTransform.DataTransformHolder transform);

        /**
         * currentPlayMode is a String here, not VoiceRoomPlayModeEnum; the dress-shop variant
         * below inserts itemSource before sourceEnum.
         */
        void silenceNotifyServerFloatWindowClicked(Context context, String roomId, String currentPlayMode, RoomConfig.RoomFloatWindowSourceEnum sourceEnum);

        void silenceNotifyServerFloatWindowClickedForDressShop(Context context, String roomId, String currentPlayMode, String itemSource, RoomConfig.RoomFloatWindowSourceEnum sourceEnum);

        void silenceNotifyServerFloatWindowCloseClicked(Context context);

        /**
         * Overloaded with the rich-text version below; this one sends a puzzle entity, the same
         * type VoiceChatRoomMembersSubscriber.onVoiceChatRoomAnswerPuzzle delivers.
         */
        void requestSendChatMessage(PuzzleMessageEntity messageEntity);

        /**
         * Both this and sendChatImage take only a path string and return nothing; no completion
         * callback is declared for either.
         */
        void requestSilenceDownloadImage(String imagePath);

        void sendChatImage(String imagePath);

        /**
         * Takes the same text and @-user list shape that saveGroupChatText and saveGroupChatChatAt
         * store and IPresenter.processTextInputFinished receives.
         */
        void requestSendChatMessage(CharSequence richText, List<AtUserEntity> atUserEntities);

        /**
         * state is free text; no constant set is declared for it in this contract.
         */
        void requestSendChatMicStateMessage(BaseUserEntity userEntity, String state);

        /**
         * A mismatch found afterwards is reported through
         * VoiceChatRoomAudioSubscriber.onRtcConfigMismatched.
         */
        void requestSyncRtcConfig(Context context);

        /**
         * Three booleans in a row; callers must keep the monitor, wired, bluetooth order exactly as
         * declared.
         */
        void requestStatisticMoreDialogDismissed(final Context context, boolean earPhoneMonitorOn, boolean isWiredHeadsetOn, boolean isBluetoothHeadsetOn);

        /**
         * Reports only the final volume as an int; the range is not stated here.
         */
        void requestStatisticBGMDialogDismissed(final Context context, int finalVolume);

        /**
         * The resource load reports through the listener passed in; requestPlayCompereBGS takes
         * the entity alone, so loading is expected to come first.
         */
        void requestLoadCompereBGSResource(CompereBGSEntity compereBGSEntity, RoomCompereBGSResources.ResourceLoadListener listener);

        void requestPlayCompereBGS(CompereBGSEntity bgsEntity);

        /**
         * Read by the statistics path that IPresenter.onRoomCompereBGSStatisticsReport starts.
         */
        CompereBGSUsedStatisticsEntity provideCompereBGSStatistics();

        /**
         * Returned as a plain int with no unit stated in this contract.
         */
        int provideLeaveRoomDestroyTime();

        /**
         * The index is counted clockwise, per the parameter name; the by-user lookup below takes
         * an int user id instead.
         */
        VoiceChatRoomMemberEntity provideMemberBySeatIndex(int clockwiseSeatIndex);

        VoiceChatRoomMemberEntity provideMemberByUserId(int seatUserId);

        ShowScoreGuideRequirementStatisticsEntity provideRoomStatisticsReachedShowScoreGuideRequirement();

        boolean provideAutoRoom();

        RoomActivityDelegate provideRoomCurrentActivity();

        /**
         * Six ViewGroup arguments in a row, all of the same type, must stay in title, top
         * full-screen, bottom full-screen, center area, result, mongolia order; IView provides
         * each through its matching onProvide method, and a reordered call still compiles.
         */
        GuessDrawRootHolder requestBuildGuessDrawRootHolder(FragmentActivity activity, ActivitySoftKeyboardInputTypeProvider inputTypeProvider, ViewGroup titleContainer, ViewGroup topFullScreenContainer, ViewGroup bottomFullScreenContainer, ViewGroup centerAreaContainer, ViewGroup resultContainer, ViewGroup mongoliaContainer, Intent intent, GuessDrawRootListener listener);

        /**
         * Needs one container, while the guess-draw builder needs six; both take the soft keyboard
         * provider that IView.provideActivitySoftKeyboardInputTypeProvider returns.
         */
        GuessSongTopicAreaHolder requestBuildGuessSongTopicAreaHolder(FragmentActivity activity, ActivitySoftKeyboardInputTypeProvider inputTypeProvider, ViewGroup container, Intent intent, GuessSongAreaHolderListener listener);

        /**
         * Takes no soft keyboard provider, unlike the two builders above, and builds from a center
         * container plus a result container.
         */
        GuessWordGameHolder requestBuildGuessWordGameHolder(FragmentActivity activity, ViewGroup centerContainer, ViewGroup resultContainer, Intent intent, GuessWordGameHolderListener listener);

        /**
         * The panel lifecycle is open, then zero or more changes, then close; open carries an int
         * timeOut and change carries label strings next to the panel entity.
         */
        interface GameBoxRoomModuleSubscriber {
            void onGameBoxPanelOpen(MultiLanguageString title, int timeOut);
            void onGameBoxPanelChange(VoiceChatRoomGameBoxPanelEntity panelEntity, String[] labels, MultiLanguageString title);
            void onGameBoxPanelClose(MultiLanguageString title);
        }
        /**
         * Registers the game box subscriber; the returned Subscription is the handle to keep for
         * later cleanup.
         */
        Subscription subscribeGameBox(GameBoxRoomModuleSubscriber subscriber);

        /************************************************************************************************************************
         *
         * MVP MODEL SUBSCRIBER
         *
         ************************************************************************************************************************/

        interface InitialSubscriber {
            /**
             * Success and failure of the initial load are separate callbacks with no payload, so
             * any detail has to be read from the model, for example provideInitialData.
             */
            void onInitialSucceed();
            void onInitialFailed();

            /**
             * Reported separately from onInitialSucceed, so initial setup and the first status
             * sync can finish at different times.
             */
            void onFirstSyncStatusFinished();

            /**
             * Joining the group can fail apart from model init; the isJoinGroupSucceed argument of
             * requestSyncRoomStatus carries the same outcome.
             */
            void onJoinGroupSucceed();

            void onJoinGroupFailed();

            /**
             * The connection callbacks run reconnecting, reconnected, disconnected and recycled;
             * requestSyncRoomStatus takes matching isDisconnected and isReconnect flags.
             */
            void onGroupReconnecting();

            void onGroupReconnected();

            void onGroupDisconnected();

            void onGroupRecycled();

            /**
             * Carries the new switch state; IView.onReceivedScreenRecordSwitchStatusChanged adds
             * an isAll flag beside it.
             */
            void onScreenRecordSwitchChanged(boolean isOpen);

            /**
             * Takes no arguments, so the receiver has to decide how to leave the room.
             */
            void onShouldNotInAnyRoom();
        }

        /**
         * Collects the reply callbacks of the model's request methods; most failures carry an int
         * code and a String message.
         */
        interface VoiceChatRoomRequestSubscriber {
            void onRequestSpeechTimeOut();

            void onRequestToWatcherSuccess();

            /**
             * The collect and uncollect replies pass the current user's int id on success and code
             * plus message on failure.
             */
            void onRequestUnCollectRoomSuccess(int selfUserId);

            void onRequestUnCollectRoomFail(int code, String message);

            void onRequestCollectRoomSuccess(int selfUserId);

            void onRequestCollectRoomFail(int code, String message);

            void onRequestWantPlayInviteSuccess(RoomWantPlayRequestInfo info);

            void onRequestWantPlayInviteFailed(int code, String message);

            /**
             * Success carries a list of ImagePresentEntity; failure has no arguments.
             */
            void onRequestGiftSucceed(List<ImagePresentEntity> imagePresentEntity);

            void onRequestGiftFailed();

            void onRequestChangeSeatFailed(int seatIndex, int code, String message);

            void onRequestChangeRoomModeSucceed(VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayModeEnum);

            void onRequestChangeRoomModeFailed(int code, String msg);

            /**
             * Returns the seat index of the failed attempt, so the UI can restore that seat.
             */
            void onRequestChangeIdentityToPlayerFailed(int seatIndex, int code, String message);

            /**
             * isAll marks the case where all users were affected, not only self.
             */
            void onRequestChangeIdentityToWatcherFailed(boolean isAll, int code, String msg);

            void onReplySeatInviteFailed(String message);

            void onRequestKickUserFailed(int selfUserId, String message);

            void onRequestAddExclusiveSeatFailed(int code, String message);

            void onRequestLockOrUnLockSeatFailed(int seatIndex, int code, String message);

            void onReceivedChangeStyleSuccess();

            void onRequestChangeRoomNoticeSuccess();

            void onReceivedChatRoomTips(ChatRoomTipsMessage message);

            /**
             * Reply to requestQueryRoomCollectHintShownCount; isShowDialog and shownCount decide
             * whether to call IView.onReceivedShowRoomCollectionHint.
             */
            void onQueryRoomCollectHintShownCountSucceed(String roomID, int userId, boolean isShowDialog, int shownCount);

            void onRequestCollectAccompanyFailed(int beatId, int code, String message);

            void onRequestCollectAccompanySucceed(int beatId);

            void onRequestClaimRoomActivityFailed(RoomActivityEntity activityEntity, int code, String message);

            /**
             * The second argument is the entity passed to requestClaimRoomActivity, paired with
             * the reward the server returned.
             */
            void onRequestClaimRoomActivitySucceed(RoomActivityRewardEntity roomActivityRewardEntity, RoomActivityEntity reserveRewardEntity);

            void onRoomPrivateStateChanged(boolean isPrivate);

            void onSwitchRoomSucceed();

            void onRequestSendGiftFailed(int code, String message);

            void onRequestSendGiftSucceed(long kdNum);

            /**
             * treasureBoxId is a long here while the request took the box id as a String; type,
             * jelly bean group, pk id and number come back to identify the box.
             */
            void onRequestGetCurrentTreasureBoxSucceed(long treasureBoxId, BaseUserEntity openBoxUserEntity, MultiLanguageString prizeTitle, String roomId, int type, int roomJellyBeanBoxGroup, int pkActivityId, int roomJellyBeanBoxNumber);

            /**
             * isSelf separates the caller's own failure from others'; resourceId and message come
             * back for display.
             */
            void onRequestGetCurrentTreasureBoxFailed(boolean isSelf, String boxId, String roomId, int type, int roomJellyBeanBoxGroup, int pkActivityId, int roomJellyBeanBoxNumber, int resourceId, String message);

            void onRequestCheckCurrentTreasureBoxSucceed(String roomId, String boxId, int type, int receiveType, int pkId, int count);

            /**
             * A distinct failure for an exhausted box supply; compare
             * VoiceChatTreasureBoxSubscriber.onReceivedNoneMoreTreasureBox.
             */
            void onRequestGetCurrentTreasureBoxFailedByNoMore(String roomId, int eventType, int receiveType, int pkId, int resourceId);

            void onRequestQuitRoomSucceed();

            void onRequestQuitRoomFailed(int code, String msg);

            /**
             * Returns the EnterRoomConfig given to requestQuitRoomCheck along with the share and
             * leave-activity flags.
             */
            void onRequestCheckQuitRoomSuccess(boolean isShareRoom, int userId, EnterRoomConfig config, boolean isLeaveActivity);

            void onRequestCheckQuitRoomFailed(int code, String msg);

            void onRequestRoomFloatWindowSucceed();

            /**
             * Named like a request but declared as a callback here; it takes Context and
             * isPrivateRoom, while IModel's method of the same name takes roomId and isConnected.
             */
            void requestSyncServerTreasureBoxStatus(Context context, boolean isPrivateRoom);

            void onReceivedVipLevelNot(String message);

            void onReceivedChatRoomWorkLike(GuessDrawWorkLikeMessage message);

            void onReceivedChatRoomWorkEgg(GuessDrawWorkEggMessage message);
        }

        /**
         * Registers the request reply subscriber and returns its Subscription handle.
         */
        Subscription subscribeRequest(VoiceChatRoomRequestSubscriber subscriber);

        /**
         * Collects room and chat events that the model pushes without a matching request from this
         * client.
         */
        interface VoiceChatRoomAndMessageSubscriber {
            void onGameProcedureTimeout();

            /**
             * The user id is a boxed Integer, so null can be passed; unboxing a null value throws
             * NullPointerException.
             */
            void onReceivedRoomOut(Integer userId);

            void onReceivedRoomEnter(RoomEnterMessage message);

            void onReceivedRoomDestroyed();

            /**
             * countDown is a long here; IView.onReceivedChangeRoomWillDestroyCutDownTime takes the
             * time as an already formatted String.
             */
            void onReceivedRoomWillDestroy(boolean isRoomForciblyClosed, long countDown);

            void onReceivedRemoveMicByOwner(int userId, int seatNum);

            /**
             * Carries both the old and the new play mode with seat mode and the game resource
             * config; the prechange callback below carries no old mode and adds isAll.
             */
            void onReceivedRoomPlayModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum oldVoiceRoomPlayModeEnum, VoiceChatRoomConfig.VoiceRoomPlayModeEnum voiceRoomPlayModeEnum, VoiceChatRoomConfig.VoiceChatRoomSeatMode voiceChatRoomSeatMode, VoiceChatRoomGameResourceConfigEntity configEntity);

            void onRoomPlayModePrechanged(boolean isAll, VoiceChatRoomConfig.VoiceRoomPlayModeEnum voiceRoomPlayModeEnum, VoiceChatRoomConfig.VoiceChatRoomSeatMode voiceChatRoomSeatMode, VoiceChatRoomGameResourceConfigEntity configEntity);

            void onReceivedRoomPasswordChanged(boolean hasPassword, String password);

            void onReceivedRoomExclusiveSeatSwitchChanged(boolean isSwitched);

            void onReceivedRoomCancelSeatApply(int seatApplyNum, int userId);

            void onReceivedRoomBackgroundChanged(int id, String url);

            void onReceivedVoiceChatRoomAnswerPuzzle(VoiceChatRoomPuzzleAnswerMessage message);

            void onReceivedRoomNameChanged(String roomName);

            /**
             * Passes the previous permission only; the current one is read through
             * provideRoomMicPermission.
             */
            void onReceivedRoomMicPermissionChanged(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum oldPermissionEnum);

            void onRoomVoteCreate(VoteEntity voteEntity);

            void onReceivedRoomToolsVoteChanged(ToolsVotesAbstractMessage message);

            /**
             * Blue is the first argument and red the second; both share one type, so swapping them
             * compiles.
             */
            void onReceivedGuessSongStyleChanged(GuessSongStyleEntity blue, GuessSongStyleEntity red);

            void onReceivedGuessSongSubjectAnswerCorrect(VoiceChatRoomMemberEntity memberEntity);

            void onReceivedGuessDrawShareResult(Bitmap bitmap);

            void onReceiveEmoteMessage(VoiceRoomChatEmoteMessage message);

            void onReceivedPuzzleClose();

            void onReceivedRoomSeatApplyInfo(MicApplyUserEntity entity);

            void onReceivedRoomSeatGuessSongApplyInfo(MicApplyUserEntity entity);

            /**
             * Three booleans in order: the new admin state, isAll and isSelf.
             */
            void onReceivedSelfAdminStateChanged(boolean isSelfAdmin, boolean isAll, boolean isSelf);

            void onReceivedRoomSeatModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayModeEnum, VoiceChatRoomConfig.VoiceChatRoomSeatMode voiceChatRoomSeatMode, VoiceChatRoomGameResourceConfigEntity configEntity);

            void onReceivedRoomPuzzleChanged(PuzzleRootEntity puzzleRootEntity);

            void onReceivedVoiceChatRoomCreatePuzzleMessage(VoiceChatRoomPuzzleCreateMessage message);

            void onReceivedRoomPuzzleEnd();

            /**
             * isAll and isSelf follow the seat index and message, so one callback covers both
             * self-only and room-wide popups.
             */
            void onReceivedRoomPuzzleEndSpringFrame(int seatIndex, VoiceChatRoomPuzzleEndMessage message, boolean isAll, boolean isSelf);

            void onReceivedBGMusicPlayFinished(boolean isAll);

            void onReceivedGuessDrawStateChange(String state);

            /**
             * A single-message form and a batch form exist; IView's batch form adds an isFirstFull
             * flag.
             */
            void onReceivedGroupChatMessage(AbsRoomChatMessage<?> message);

            void onReceivedGroupChatMessages(List<AbsRoomChatMessage<?>> messages);

            void onReceivedBeFollowed(BaseUserEntity userEntity, String source);

            void onReceivedCharmRewards(BaseUserEntity userEntity, List<LevelAndCharmRewardEntity> charmRewardEntityList, int userLevel, long charmValue, MultiLanguageString rewardTitle);

            void onReceivedPraiseUserEffect(GuessSongPraiseTitleMessage message);

            void onReceivedForbiddenMicStateChanged(boolean isForbiddenMic, VoiceChatRoomMemberEntity voiceChatRoomMemberEntity);

            /**
             * Eight longs in one fixed order, identical to
             * IView.onReceivedPrivateChatRemindCountChanged; any reorder compiles and silently
             * mixes counters.
             */
            void onReceivedPrivateChatRemindCountChanged(long firstPrivateChatCount, long latestChatMessageFriendUserId, long maxFriendChatMsgSeq, long latestFriendChatMessageTime, long newApplyNum, long newFansCount, long latestFollowMeUserId, long latestFollowUserTime);
        }
        /**
         * Registers the message subscriber and returns its Subscription handle.
         */
        Subscription subscribeMessage(VoiceChatRoomAndMessageSubscriber subscriber);

        interface VoiceChatRoomMembersSubscriber {
            void onMemberCountChanged(int memberCount);

            void onSeatApplyCountChanged(int applyCount);

            /**
             * reason is annotated with VoiceChatRoomSeatChangeReason, so its entries should be
             * values of that annotation; the three booleans at the front say which parts of the
             * seat layout changed.
             */
            void onMemberListChanged(boolean seatModeChanged, boolean seatIndexChanged, boolean needCheckMic, VoiceChatRoomMemberEntity[] applyMembers, List<Integer> newSeats, @VoiceChatRoomSeatChangeReason int[] reason);

            /**
             * Delivers members and int user ids as two separate arrays.
             */
            void onExclusiveListChanged(VoiceChatRoomMemberEntity[] memberList, int[] userIds);

            void onVoiceChatSeatInvite(VoiceChatRoomInviteSeatMessage inviteUserMessage);

            void onVoiceChatRoomAnswerPuzzle(PuzzleMessageEntity puzzleMessageEntity);

            /**
             * isSet true means added to the audio blacklist and false means removed, covering both
             * request methods.
             */
            void onUserAudioBlacklistStatusUpdated(final int accountId, final boolean isSet);

            void onSelfIdentityChanged(int userId, boolean isAll, int seatIndex);

            void onSelfOwnerStatusChanged(boolean isRoomOwner, boolean isRoomGodOwner, boolean isAll);

            /**
             * Two speaking states exist; the second reports whether the user is really playing on
             * mic, per its parameter name isPlayOnMic.
             */
            void onSelfSpeakingStatusChanged(boolean isSpeaking);

            void onSelfRealSpeakingStatusChanged(boolean isPlayOnMic);

            void onSelfNotInMemberList();

            /**
             * Only an int code is passed, so any reason text has to be looked up from that code.
             */
            void onSelfBeKicked(int code);
        }
        /**
         * Registers the members subscriber and returns its Subscription handle.
         */
        Subscription subscribeMembers(VoiceChatRoomMembersSubscriber subscriber);

        interface VoiceChatRoomAudioSubscriber {
            void onSpeakerStatusChanged(boolean isOpenSpeaker);

            void onReceivedHostEffectStatusChanged(boolean isOpenHostEffect);

            void onRtcConfigMismatched();

            /**
             * needSendMessage comes from the sendRequest flag of the open, close and switch
             * microphone requests.
             */
            void onMicrophoneStatusChanged(boolean isMute, boolean needSendMessage);

            /**
             * Reports microphone changes made by a game rather than by the user, with the play
             * mode and the seat affected.
             */
            void onGameAutoOperatedMicrophone(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum, boolean isOpen, int seatIndex);

            void onAudioStreamConnected();

            void onAudioStreamDisconnectTimeout();
        }
        Subscription subscribeAudio(VoiceChatRoomAudioSubscriber subscriber);

        interface VoiceChatRoomGameSubscriber {
            void onGameStageChanged(String gameStage);

            void onGameStarted(VoiceChatRoomConfig.VoiceRoomPlayModeEnum currentPlayModeEnum);

            void onGameFinished(VoiceChatRoomConfig.VoiceRoomPlayModeEnum currentPlayModeEnum);

            void onGuessWordGameSubjectChanged(GuessWordGameSubjectChangeParam param);

            void onVoiceRecognitionStarted(boolean isOpenVoiceRecognition);

            /**
             * Signals a game message that arrived while the room is in chat mode.
             */
            void onReceivedSomeGameMessageButPlayModeIsChat();
        }
        /**
         * Registers the game subscriber and returns its Subscription handle.
         */
        Subscription subscribeGame(VoiceChatRoomGameSubscriber subscriber);

        interface VoiceChatGiftSubscriber {

            void onReceivedRoomGiftClear();

            /**
             * Insert and replace pass a Runnable; the IView forms add the seat's member entity and
             * name the Runnable remove.
             */
            void onReceivedRoomGiftMessageInsert(VoiceChatSendGiftEntity giftEntity, int seatIndex, Runnable callback);

            void onReceivedRoomGiftMessageReplace(VoiceChatSendGiftEntity giftEntity, int seatIndex, Runnable callback);

            void onShowGuessSongFollowGuideOfSceneGift(BaseUserEntity toUserEntity);

            void onShowGuessSongFollowGuideOfPerfectMatch(int toUserId);

            void onReceivedGiftRankingChanged(ArrayList<BaseUserEntity> giftRanking);
        }
        /**
         * Registers the gift subscriber and returns its Subscription handle.
         */
        Subscription subscribeGift(VoiceChatGiftSubscriber subscriber);

        /**
         * Single callback carrying the current user's int id.
         */
        interface VoiceChatRoomGuessSongIntroductionSubscriber {
            void onRequestSuccess(int myUserId);
        }

        /**
         * Splits treasure box events into appear, countdown, supply and receive-mode changes; the
         * preview variants receive the raw appear and finish messages.
         */
        interface VoiceChatTreasureBoxSubscriber {
            /**
             * 收到宝箱随用户变化
             */
            void onReceivedTreasureBoxAppearedWithChange(RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum, long start, int treasureCount, BaseUserEntity openTreasure, String roomId, MultiLanguageString prizeTitle, int jellyBeanGroup);

            /**
             * 预览状态下收到宝箱出现消息
             */
            void onReceivedTreasureBoxAppearedInPreview(RoomTreasureBoxAppearMessage message);

            /**
             * 预览状态下收到宝箱结束消息
             */
            void onReceivedTreasureBoxFinishedInPreview(RoomTreasureBoxFinishMessage message);

            /**
             * 收到宝箱出现（当前宝箱未变化）
             */
            void onReceivedTreasureBoxAppearedWithoutChange(int treasureCount, BaseUserEntity openTreasure, String roomId, MultiLanguageString prizeTitle, int jellyBeanGroup);

            /**
             * 更新当前宝箱
             */
            void onReceivedCurrTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum, long countDown, int treasureCount);

            /**
             * 更新当前宝箱倒计时
             */
            void onReceivedTreasureBoxTimeCountDownUpdated(long countDown);

            /**
             * 是否展示Captcha Button
             */
            void onReceiveRoomTreasureCaptchaChanged(boolean isShow);

            /**
             * 没有更多宝箱
             */
            void onReceivedNoneMoreTreasureBox();

            /**
             * 宝箱状态与服务端不一致
             */
            void onReceivedTreasureBoxStateMismatched();

            /**
             * 领取模式变化
             */
            void onRoomTreasureBoxReceiveModeChanged(VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode roomBoxReceiveMode, boolean isSkipPrepare);
        }
        /**
         * Registers the treasure box subscriber and returns its Subscription handle.
         */
        Subscription subscribeTreasureBox(VoiceChatTreasureBoxSubscriber subscriber);

        /**
         * Both callbacks have IView methods with identical signatures.
         */
        interface RoomActivitiesSubscriber {
            void onReceivedRoomActivityColdTimeCountDownUpdated(long countDownMilliTimes);

            void onReceivedRoomActivityClosed();
        }
        Subscription subscribeActivities(RoomActivitiesSubscriber subscriber);

        interface SingerDuelProcessSubscriber {
            void onReceivedSingerDuelProcess(int duration);
        }
        /**
         * Registers the singer duel progress subscriber, which delivers an int duration.
         */
        Subscription subscribeSingerDuelProcess(SingerDuelProcessSubscriber subscriber);

    }

    /************************************************************************************************************************
     *
     * MVP PRESENTER
     *
     ************************************************************************************************************************/
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel>{

        /**
         * The abstract methods in this class have no access modifier, so they are package-private
         * and a concrete presenter can only override them if it lives in this same package.
         */
        abstract void onVoiceChatRoomFragmentCreated();

        /**
         * Takes a caller-supplied RectF together with the seat index and returns a boolean.
         */
        abstract boolean onProvideNormalSeatAvatarRectF(int index, RectF rectF);

        abstract void onPageSwitchGuideStatusChanged(boolean isShow);

        /**
         * isMenuShow travels with the clicked seat and its member entity.
         */
        abstract void processSeatClicked(int index, VoiceChatRoomMemberEntity memberEntity, boolean isMenuShow);

        abstract void onOpenMicApplyPanel();

        abstract void onLongClickUserAvatar(BaseUserEntity userEntity);

        abstract void onAddExclusiveSeat(int index);

        abstract void onOpenHostEffectManage();

        /**
         * Same arguments as IView.onReceivedShowVoiceChatRoomUserPanelInstructions.
         */
        abstract void onShowVoiceChatRoomUserPanel(final int seatIndex, BaseUserEntity userEntity);
        /**
         * Report and follow both take a finish Runnable; the send-gift action takes none.
         */
        abstract void processSingerDuelSingResultReportClicked(SingerDuelSingResultMessage message, Runnable finishCallback);

        abstract void processSingerDuelSingResultFollowClicked(SingerDuelSingResultMessage message, Runnable finishCallback);

        abstract void processSingerDuelSingResultSendGiftClicked(SingerDuelSingResultMessage message);

        abstract void followUser(BaseUserEntity seatUser, String followUserType);

        /**
         * The bulk form takes a from string, while the single form takes followUserType.
         */
        abstract void followUsers(ArrayList<BaseUserEntity> userList, final String from);

        abstract void onRoomCompereBGSStatisticsReport();

        /**
         * The hot list travels with the chosen entity.
         */
        abstract void onPlayBGSClicked(CompereBGSEntity bgsEntity, List<CompereBGSEntity> hotList);

        abstract void roomNoticeClick();

        abstract void switchMicrophoneOrOnMic();

        abstract void roomGiftRankClick();

        abstract void roomMemberClick();

        abstract void openWantPlay();

        abstract void collectOrCancelCollectRoom();

        abstract void openGroupChat();

        abstract void openMore();

        abstract void collectRoom();

        abstract void openEmotePanel();

        /**
         * Takes the trailing arguments of IModel.requestGetCurrentTreasureBox; Context, roomId,
         * isShow, boxId and openUserId are not passed in here.
         */
        abstract void getCurrentTreasureBox(final int eventType, final int receiveType, final int pkId, final int count, final PointF pointF, final long delay);

        /**
         * Returns the gift track config used for gift animations.
         */
        abstract VoiceChatGiftTrackConfig2 getTrackConfig();

        abstract void openSendGiftPanel(BaseUserEntity userEntity);

        /**
         * Start and stop are separate calls; progress and end states come back through IView's
         * screen record callbacks.
         */
        abstract void startRecordScreen();

        abstract void handleBackPressed();

        abstract void stopRecordScreen();

        /**
         * Counterpart of IModel.requestQuitRoomAsync.
         */
        abstract void asyncQuitRoom();

        abstract void onConfigurationChanged(Configuration configuration);

        /**
         * Adds isCorrect ahead of the text and @-user list that IModel.requestSendChatMessage
         * takes.
         */
        abstract void processTextInputFinished(boolean isCorrect, CharSequence text, List<AtUserEntity> atUserList);

        abstract void receivedRoomActivity();
        /**
         * IView.onClickedPuzzleFail is the declared failure counterpart of this click.
         */
        abstract void onClickedPuzzle();

        abstract void processMessageLink(String url);

        /**
         * next and clear act on the enter-room animation sequence; clear takes no arguments.
         */
        abstract void nextEnterRoomAnim();

        abstract void clearEnterRoomAnim();

        abstract void processStickerBuyVipClicked();

        /**
         * classify and isOwn travel with the texture.
         */
        abstract void processStickerClicked(TextureInfo textureInfo, int classify, boolean isOwn);

        /**
         * IView.onScrollToSetting and onScrollToRoomMain scroll to the two named pages.
         */
        abstract void switchPage(int index);

        /**
         * IModel.silenceNotifyServerFloatWindowCloseClicked reports the matching close on the
         * server side.
         */
        abstract void onCloseFloatWindow();
    }

    /**
     * Binds the view role to FragmentActivity through MVPFrameContract.IView's type parameter.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        /**
         * The onProvide methods below hand out the containers that IModel's holder builders take
         * as arguments.
         */
        ViewGroup onProvideChatModeMemberContainer();

        ViewGroup onProvideChatModeGameBoxContainer();

        ViewGroup onProvideGuessDrawTitleContainer();

        ViewGroup onProvideMainPageTopContainer();

        ViewGroup onProvideMainPageMongoliaContainer();

        ViewGroup onProvideMainPageCenterContainer();

        ViewGroup onProvideGameTopFullScreenContainer();

        ViewGroup onProvideGameBottomFullScreenContainer();

        ViewGroup onProvideGameCenterAreaContainer();

        ViewGroup onProvideGameResultContainer();

        /**
         * Receives a local background resource id, in contrast to onReceivedRoomBackgroundChanged,
         * which takes both an id and a URL.
         */
        void onGuessRoomLocalBackgroundChanged(int backgroundId);

        ActivitySoftKeyboardInputTypeProvider provideActivitySoftKeyboardInputTypeProvider();

        void onReceivedFadeOutBottomAreaEnabled(boolean isEnable);

        /**
         * The three booleans describe the next-guesser state around the seat index.
         */
        void onReceivedGuessWordGameWaiting(int nextGuesserSeatIndex, boolean hasFirstRoundGuessersContinuedFirstRound, boolean isContinued);

        void onReceivedGuessWordGamePreparing();

        void onReceivedGuessWordGameGaming(boolean isAfterGuesserMicOff);

        /**
         * The array form takes a list of words where the single form below takes one; both carry
         * remaining time and shouldUnlockMic.
         */
        void onReceivedGuessWordGameTextAnsweredArray(int seatIndex, long remainTime, List<String> words, boolean shouldUnlockMic);

        void onReceivedGuessWordGameTextAnswered(int seatIndex, long remainTime, String word, boolean shouldUnlockMic);

        void onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie();

        void onReceivedGuessShowAndPlaySongCorrectAnswerAdditionalLottie();

        void onReceivedPlayModeChangedToGuessWord();

        void onReceivedPlayModeChangedToGuessSong();

        /**
         * Only the guess draw switch carries a remaining time.
         */
        void onReceivedPlayModeChangedToGuessDraw(int remainingTime);

        void onReceivedPlayModeChangedToChat(boolean shouldScrollToRoomMain);

        /**
         * Takes the play mode as an argument instead of using one method per mode.
         */
        void onReceivedPlayModeChangedToWrapCenterArea(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum);

        void onReceivedOffsetChatAreaBottomBecauseGameProcess(int offset);

        void onReceivedHideRightWindowBecauseGameProcess(boolean isHide);

        void bindSettingsFragment();

        void onReceivedImDisconnectDialogWithQuitBtn();

        void onReceivedHideImDisconnectDialog();

        void onReceivedClearChatMessage();

        void onScrollToSetting();

        void onScrollToRoomMain();

        void onReceivedShowImDisconnectDialog();

        void onReceivedPermissionCheck(Runnable runnable);

        /**
         * The listener passed in handles the user's response to the permission dialog.
         */
        void onReceivedRequestPermission(PermissionsTypeV2 permissionsType, SimpleIonDialogClickListener listener);

        void onReceivedViewPaused();

        void onReceivedBindMicStateRecordViews(VoiceChatRoomMicStateRecord micStateRecord);

        void onReceivedViewPagersScrollEnable(boolean scrollable);

        void onReceivedChangePageIndicatorVisible(boolean isVisible);

        void onReceivedChangeEnterRoomGiftVisible(boolean isVisible);

        void onReceivedShowJoinGameHintInstructions();

        void onReceivedShowTextAnswerHintInstructions();

        void onReceivedShowFreeGiftHintInstructions();

        /**
         * giftId is reported beside the same box fields that IPresenter.getCurrentTreasureBox
         * takes.
         */
        void onReceivedGetCurrentTreasureBoxSucceed(int eventType, String boxId, int receiveType, int pkId, int count, int giftId);

        void onReceivedClaimRoomActivitySucceed(RoomActivityRewardEntity activityRewardEntity);

        void onReceivedRoomActivityColdTimeCountDownUpdated(long countDownMilliTimes);

        void onReceivedRoomActivityClosed();

        void onRoomPrivateStateChanged(boolean isPrivate);

        void onSwitchRoomSucceed();

        void onReceivedGiftsPanelKDNumUpdated();

        void onReceivedScreenRecordStarted(long current, long timeStamp);

        void onReceivedScreenRecordStopped();

        void onReceivedActivityBackgroundColorChanged(int rid);

        /**
         * Nine arguments, with several Strings and booleans side by side, so any reorder compiles.
         */
        void onReceivedRefreshRoomInformation(boolean isOwner, String title, String nickname, VoiceChatRoomConfig.VoiceRoomPlayModeEnum currentPlayMode, boolean isPrivate, String visiterGod, List<BaseUserEntity> rankList, boolean isExclusiveSeatSwitch, FamilyEntity familyEntity);

        void onReceivedRoomOwnerRemoveHostEffect();

        void onReceivedMemberCountChanged(int memberCount);

        void onReceivedSelfIdentityChanged();

        void onReceivedAminIdentityChanged();

        void onReceivedCancelEmoteEffect(int seatIndex, boolean isAll);

        void onReceivedClearAllEmoteEffect(long timestamp);

        void onReceivedOpenTextInputInstructions(String roomId, CharSequence chatPreText, List<AtUserEntity> chatAtList);

        /**
         * Overload that adds a recent friend entity to the text input arguments.
         */
        void onReceivedOpenTextInputInstructions(String roomId, CharSequence chatPreText, List<AtUserEntity> chatAtList, BaseUserEntity recentFriendEntity);

        void onReceivedCloseTextInputInstructions();

        void onReceivedTextInputEnableChanged(boolean isToAll);

        void onReceivedChangeRoomWillDestroyStatus(boolean isAll);

        /**
         * Takes the countdown as a preformatted String.
         */
        void onReceivedChangeRoomWillDestroyCutDownTime(boolean isAll, String timeStr);

        /**
         * The listener passed in receives play mode choices from the mic apply dialog.
         */
        void onReceivedShowMicApplyDialog(String nickname, VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum, VoiceChatRoomConfig.VoiceRoomMicPermissionEnum permissionEnum, boolean isAll, ChatRoomMicApplyDialogFragment.OnPlayModeListener micApplyGuideListener);

        void onReceivedRoomOwnerInMicInitHostEffect();

        void onReceivedRoomNameChanged(String roomName);

        void onReceivedRoomMicPermissionChanged(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum permissionEnum);

        void onReceivedMicApplyDialogAddNewApplyUser(MicApplyUserEntity entity);

        void onReceivedMicApplyGuessSongDialogAddNewApplyUser(MicApplyUserEntity entity);

        void onReceivedMicApplyDialogRemoveApplyUser(int userId);

        void onReceivedExclusiveSeatEmoteMessage(int seatIndex, VoiceRoomChatEmoteMessage voiceRoomChatEmoteMessage, EmoteLoader.IEmoteLoadListener iEmoteLoadListener);

        void onReceivedShowRoomGuideInstructions();

        void onReceivedDismissRoomGuideInstructions();

        void onReceivedGroupChatMessage(AbsRoomChatMessage<?> data);

        void onReceivedGroupChatMessages(boolean isFirstFull, List<AbsRoomChatMessage<?>> data);

        void onReceivedGroupChatMessageScrollToBottom();

        /**
         * Eight arguments, most of them int, so any reorder compiles.
         */
        void onReceivedOpenGiftPackageInstructions(PackageInfo info, int type, int bagId, int giftId, int packNum, int source, String bagType, BaseGiftDialogFragment.IGiftBuyStateListener listener);

        void onReceivedOpenFashionInstructions(PackageInfo info, int type, int bagId, int itemId, int packNum, String bagType);

        /**
         * Takes both an array of seat indexes and a single seat index, plus isAll.
         */
        void onReceivedEmoteMessage(boolean isAll, int[] seatIndexes, int seatIndex, int time, int id, VoiceRoomChatEmoteMessage message, EmoteLoader.IEmoteLoadListener loadListener);

        void onReceivedRestoreInstanceState();

        void onReceivedShowHiddenAllViews();

        void onReceivedHideAllViews();

        /**
         * remove is the Runnable from VoiceChatGiftSubscriber, passed with the member entity at
         * that seat.
         */
        void onReceivedRoomGiftMessageInsert(VoiceChatSendGiftEntity giftEntity, VoiceChatRoomMemberEntity memberEntity, int seatIndex, Runnable remove);

        void onReceivedRoomGiftMessageReplace(VoiceChatSendGiftEntity giftEntity, VoiceChatRoomMemberEntity memberEntity, int seatIndex, Runnable remove);

        void onReceivedOpenVoiceChatRoomMoreDialogInstructions(VoiceChatRoomConsole voiceChatRoomConsole, VoiceChatMoreDialog.VoiceChatMoreDialogCallback voiceChatMoreDialogCallback);

        void onReceivedOpenWantPlayDialog();

        void onReceivedCloseVoiceChatRoomMoreDialog();

        void onReceivedRoomGiftClear();

        void onReceivedShowVoiceChatRoomUserPanelInstructions(int seatIndex, BaseUserEntity seatUser);

        void onReceivedCancelGiftTrack(int seatIndex, boolean isAll);

        void onReceivedShowGuessSongFollowGuideDialog(VoiceGuessSongGuideFollowParams voiceGuessSongGuideFollowParams);

        void onReceivedDismissFreeGiftHintInstructions();

        void onReceivedDismissFloatWindow(boolean isAll);

        void onReceivedMicrophoneStatusChanged(boolean mute);

        void onReceivedRoomPuzzleChanged(PuzzleRootEntity puzzleRootEntity);

        /**
         * Returns a boolean where most view methods here return void.
         */
        boolean onReceivedShowRoomCollectionHint(String roomId, String roomName, BaseUserEntity roomOwner);

        void onReceivedRoomBackgroundChanged(int backgroundResId, String backgroundUrl);

        void onReceivedRoomCollectStatusChanged(boolean isCollect);


        /**
         * The treasure box methods below separate appearance with and without a change, plus
         * bomb-batter variants that share the same signatures.
         */
        void onReceivedTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum, int treasureCount, long countDown);

        void onReceivedTreasureBoxTimeUpdated(long countDown);

        void onReceivedTreasureBoxAppearedWithChanged(RoomConfig.TreasureBoxImageEnum formerTreasureBox, RoomConfig.TreasureBoxImageEnum currentTreasureBoxImageEnum, int treasureCount, long countDown, BaseUserEntity openTreasure);

        /**
         * Variant for an appearance whose user did not match, so it takes no opening user.
         */
        void onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(RoomConfig.TreasureBoxImageEnum boxImageEnum, int treasureCount, long countDown);

        void onReceivedTreasureBoxAppearedWithoutChanged(int treasureCount, BaseUserEntity openTreasure, RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum);

        void onReceivedTreasureBoxBombBatterAppearedWithChanged(RoomConfig.TreasureBoxImageEnum formerTreasureBox, RoomConfig.TreasureBoxImageEnum currentTreasureBoxImageEnum, int treasureCount, long countDown, BaseUserEntity openTreasure);

        void onReceivedTreasureBoxBombBatterAppearedWithoutChanged(int treasureCount, BaseUserEntity openTreasure, RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum);

        void onReceivedNoneMoreTreasureBox();

        void onReceivedOpeDoNotDisturbDialog();

        /**
         * Takes a time span as a long; the unit is not stated here.
         */
        void onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(long timeSpan);

        void onReceivedRoomPlayModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayModeEnum);

        void onReceivedGiftRankingChanged(ArrayList<BaseUserEntity> giftDataUserList);

        /**
         * Returns a View for the presenter to use instead of receiving a command.
         */
        View onReceivedProvideRoomBackgroundView();

        View onReceivedProvideMainFragmentRootViewForAnimation();

        void onReceivedRoomEnter(RoomEnterMessage message);

        void onReceivedGetCurrentTreasureBoxEmpty(TreasureBoxAnimEnum treasureBoxAnimEnum);

        /**
         * The listener passed in receives screen record dialog events; canQuit and recordTime
         * configure the dialog.
         */
        void onReceivedOpenScreenRecordDialogInstructions(boolean canQuit, long recordTime, final GuessWordScreenRecordDialog.GuessWordScreenRecordListener screenRecordListener);

        void onReceivedScreenRecordProgressUpdated(long currentMillis, long timestamp);

        void onReceivedShowChatRoomBgMusicDialog(ChatRoomBgMusicDialog.RoomBgMusicListener roomBgMusicListener);

        void onReceivedDismissChatRoomBgMusicDialog();

        /**
         * justSelf marks a change that applies only to the current user.
         */
        void onRoomTreasureBoxReceiveModeChanged(boolean justSelf, VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode newRoomBoxReceiveMode);

        void onReceivedOpenBgmAdjustPanel(VoiceChatRoomConfig.VoiceRoomPlayModeEnum currentPlayModeEnum);

        /**
         * isStrict and mute set up the popup; the listener receives the switch choice.
         */
        void onReceivedShowSingerDuelMicrophoneSwitchPopupWindow(boolean mute, boolean isStrict, SingerDuelMicrophoneSwitchPopupWindow.OnMicrophoneSwitchListener microphoneSwitchListener);

        void onReceivedDismissSingerDuelMicrophoneSwitchPopupWindow();

        void onReceivedPlayCarDecorationAnimationInstructions(CarDecorationAnimationEntity carDecorationAnimationEntity, VoiceChatRoomConfig.VoiceRoomPlayModeEnum currentPlayModeEnum);

        void onReceivedDismissCarDecorationAnimationInstructions();

        void onReceivedShowFloatWindow(RoomFloatWindowEntity[] showData);

        /**
         * finishTask is passed so that the next step can run after this animation ends.
         */
        void onReceivedNextTreasureBoxAnimation(int defaultResId, String roomId, String treasureNumber, Runnable finishTask);

        void onReceivedRoomCompereBGSUpdated();

        void onReceivedRoomExclusiveSeatSwitchChanged(boolean isSwitched);

        void onReceivedPraiseUserEffect(GuessSongPraiseTitleMessage bean);

        /**
         * Same eight longs in the same order as the message subscriber callback.
         */
        void onReceivedPrivateChatRemindCountChanged(long firstPrivateChatCount, long latestChatMessageFriendUserId, long maxFriendChatMsgSeq, long latestFriendChatMessageTime, long newApplyNum, long newFansCount, long latestFollowMeUserId, long latestFollowUserTime);

        void onReceivedRoomOut(Integer userId);

        void onReceivedShowFollowGuide(ArrayList<SongquizUserInformationEntity> entityArrayList);

        void onReceivedRoomPasswordChanged(boolean isChangeRoomPassword, String roomPassword);

        void onReceivedOpenWebIntent(String roomVoteUrl);

        /**
         * Returns a View used as a screen position reference.
         */
        View getPuzzleLocationOnScreenView();

        /**
         * Returns a boolean for the guide close.
         */
        boolean closeGuessSongFollowGuide();

        /**
         * Start and result take a click listener; the countdown update takes only the remaining
         * time.
         */
        void onReceivedVoteStarted(long countDown, OnBaseClickListener baseOnClickListener);

        void onReceivedVoteFinished();

        void onReceivedVoteResult(OnBaseClickListener baseOnClickListener);

        void onReceivedVoteTimeUpdated(long countDown);

        void onReceivedGameBoxOpened();

        void onReceivedGameBoxClosed();

        /**
         * The screen record callbacks cover the switch, ending frames, and save to album failure
         * or success.
         */
        void onReceivedScreenRecordSwitchStatusChanged(boolean isChecked, boolean isAll);

        void onReceivedScreenRecordProcessingEndingFrames();

        void onReceivedScreenRecordSaveToAlbumFailed();

        void onReceivedScreenRecordSaveToAlbumSucceed();

        void onClickedPuzzleFail();

    }

}
