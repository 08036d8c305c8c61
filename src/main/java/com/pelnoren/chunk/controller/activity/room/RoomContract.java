/*
 * Declares the contract for the room feature's model, view and presenter: IPresenter is an
 * abstract class bound through MVPFrameContract to IView and IModel, IView receives display
 * instructions and state, and IModel exposes current room state, outgoing requests and
 * subscribe/unsubscribe pairs. Results and pushed events leave the model through
 * IModel.IModelSubscriber, installed with setSubscriber, and many of its callbacks have an IView
 * method with a similar name but a narrower or differently shaped argument list. Every presenter
 * method returns void. Apart from the VoteMessageType constants and its look method, no member has
 * a body, so behaviour, threading and call order are set by the implementations.
 */
package com.pelnoren.chunk.controller.activity.room;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherSingResultMessage;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.im.message.RoomCommonMessage;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.RoomWeekRankingMessage;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesCreateMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesDeleteMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesFinishedMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricView3;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAnimEnum;
import com.pelnoren.chunk.app.tools.hint.animation.charm.CharmRewardsAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.sing.AnchorDuetBackgroundAnim;
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationEntity;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.observable.RoomBackpackItemsObservable;
import com.pelnoren.chunk.controller.activity.room.tools.DuetSectionSingCharacterRecord;
import com.pelnoren.chunk.controller.dialog.GiftPanelDialogV2;
import com.pelnoren.chunk.controller.dialog.MicCountDownDialog;
import com.pelnoren.chunk.controller.dialog.RoomCompereCountDownDialog2;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.room.GiftCustomSetCountDialog;
import com.pelnoren.chunk.controller.dialog.room.ReceiveRedPacketDialogListener;
import com.pelnoren.chunk.controller.dialog.room.ReceiveRedPacketDialogResultReceiver;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.controller.dialog.room.tune.TuneVipEffectListener;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationBuffEntity;
import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.PingConfigEntity;
import com.pelnoren.chunk.model.room.PromoRedPacketCreatorEntity;
import com.pelnoren.chunk.model.room.PushStreamRecordEntity;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.RedPacketResultResponseEntity;
import com.pelnoren.chunk.model.room.RestrictEntity;
import com.pelnoren.chunk.model.room.RoomActivityDelegate;
import com.pelnoren.chunk.model.room.RoomActivityEntity;
import com.pelnoren.chunk.model.room.RoomActivityRewardEntity;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.chunk.model.room.RoomGiftSendCacheEntity;
import com.pelnoren.chunk.model.room.RoomLabelListEntity;
import com.pelnoren.chunk.model.room.SendGiftTopEntity;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.room.SingerExtraInfoEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;
import com.pelnoren.chunk.model.room.SketchyPresentRankUserEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.TreasureEntity;
import com.pelnoren.chunk.model.room.VoiceSeatInformationEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsTicketEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.accompany.NormalRoomPushStreamParams;
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSUsedStatisticsEntity;
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSResources;
import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetAppliedUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetPromptEntity;
import com.pelnoren.chunk.model.room.duet.PreDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.gift.NormalRoomPresentReceiveUser;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 房间模块接口
 */
public interface RoomContract {

    /**
     * Declared as an abstract class rather than an interface, so a concrete presenter extends it
     * and must implement every abstract method below. The generic arguments bind the inherited
     * MVPFrameContract presenter to this file's IView and IModel, so the view and model it holds
     * are typed as these two contracts. Every method here returns void, so a caller can only see
     * an outcome through later calls on the view.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {
        /**
         * Takes no arguments, while IModel.requestApplyDuetDeputy needs a Context and a taskId;
         * any call through to that model method must take both from state the presenter already
         * holds.
         */
        public abstract void applyDuetDeputy();

        /**
         * Receives a BaseUserEntity, whereas the model keeps at-mentions as AtUserEntity values
         * (provideCurrentlyAtInfo, saveChatText), a different type.
         */
        public abstract void atUser(BaseUserEntity userEntity);

        /**
         * Shares the count parameter with autoSendGift but has no presentId, so the gift to send
         * has to come from state outside this call.
         */
        public abstract void autoSendCustomCountGift(int count);

        /**
         * Its two ints line up one for one with IModel.requestStartGiftAutoSend(presentId, count);
         * both are plain ints, so passing them in the wrong order still compiles.
         */
        public abstract void autoSendGift(int presentId, int count);

        /**
         * Neither interval method takes a step or a bound. IModel stores the interval as a long
         * through requestChangeGiftAutoSendInterval and exposes it through
         * provideCurrentAutoSendGiftInterval, so any step size or clamping lives in the
         * implementation.
         */
        public abstract void autoSendGiftIntervalDown();

        public abstract void autoSendGiftIntervalUp();

        public abstract void cancelFollowUser(BaseUserEntity userEntity);

        public abstract void changeRoomBackground();

        /**
         * Has a namesake in IModel with the same empty signature.
         */
        public abstract void clearAtMeIndexes();

        public abstract void clearEnterRoomAnim();

        public abstract void clearRedPacketAnim();

        public abstract void closeFloatWindow();

        /**
         * Same name and signature as IModel.closeVoiceSeatSpeak, just as openVoiceSeatSpeak has a
         * namesake there.
         */
        public abstract void closeVoiceSeatSpeak();

        /**
         * Both collect methods take no arguments; IModel.requestCollectRoom carries the direction
         * as its isCollect flag together with the roomId, which the presenter has to supply from
         * its own state.
         */
        public abstract void collectOrUncollectRoom();

        public abstract void collectRoom();

        public abstract void copyText(MemberChatMessage message);

        /**
         * The force flag is the only input. IModel offers both requestExitRoom, answered by
         * onRequestExitRoomSucceed or onRequestExitRoomFailed, and releaseRoom(exitRoom,
         * switchRoom).
         */
        public abstract void exitRoom(boolean force);

        public abstract void followSinger(BaseUserEntity userEntity);

        public abstract void followUser(BaseUserEntity userEntity);

        /**
         * These parameters are the trailing parameters of IModel.requestGetCurrentTreasureBox in
         * the same order. The model call also needs Context, roomId, isAuto, treasureId and
         * captcha, none of which arrive here. The subscriber's success and failure callbacks pass
         * treasureIndex, treasureCount, viewWidth and viewHeight back but not location or
         * timeMillis.
         */
        public abstract void getCurrentTreasureBox(int treasureIndex, int treasureCount, int viewWidth, int viewHeight, PointF location, long timeMillis);

        /**
         * fromUser is the only input; nothing in the signature says which IView dismissals or
         * IModel releases follow.
         */
        public abstract void handleBackPressed(boolean fromUser);

        public abstract void nextEnterRoomAnim();

        public abstract void nextRedPacketAnim();

        /**
         * barrageType is a plain int, so the compiler accepts any value; the IBarrageControl is
         * handed over as an object reference.
         */
        public abstract void onBarragePrepared(int barrageType, IBarrageControl barrageControl);

        public abstract void onHalfSongVipNotice();

        public abstract void onIViewMainAndChatFragmentCreated();

        /**
         * state is a plain int with no set of allowed values in the type.
         */
        public abstract void onIViewPageScrollStateChanged(int state);

        public abstract void onMuteAClick();

        public abstract void onMuteBClick();

        public abstract void onMyPromoRedPacketDetail();

        public abstract void onOpenAccompanyFirstPage();

        public abstract void onPlayTreasureBoxGoldMedia();

        public abstract void onQuestionsFeedback();

        public abstract void onReviseRoomPasswordEdit();

        public abstract void onRoomGuideStatusChanged(boolean isShowing, boolean isCompleted);

        /**
         * Two plain ints in a row, so swapping noticeType and position still compiles.
         */
        public abstract void onRoomNoticeClick(int noticeType, int position);

        public abstract void onRoomSupportClick();

        public abstract void onRoomTreasureBoxReceiveClick();

        public abstract void openCurrentPromoRedPacket();

        public abstract void openCurrentRedPacket();

        public abstract void openRedPacketEntrance();

        public abstract void openRoomCollectionActivity();

        public abstract void openVoiceSeatSpeak();

        public abstract void openVoiceSeatsActivity();

        public abstract void openVoiceSeatsControl();

        public abstract void openVote();

        public abstract void privateChat();

        /**
         * accompanyId is the same int id taken by IModel.requestCollectSong and
         * provideAccompanyCollectStatus and returned by the subscriber's collect-song callbacks.
         */
        public abstract void processCollectCurrentSongClicked(int accompanyId);

        public abstract void processEmptyDuetAvatarClicked();

        /**
         * The link arrives as a raw String; the signature neither validates it nor returns a
         * result.
         */
        public abstract void processMessageLink(String link);

        public abstract void processSettingsPageComletedShown();

        public abstract void receivedRoomActivity();

        public abstract void reconnect();

        public abstract void removeSelfMicSequence();

        public abstract void reportRoom();

        /**
         * IModel has two requestResendGift overloads that end in the same int index, one after a
         * BaseUserEntity receiver and taskId, the other after a MicQueueUserEntity;
         * providePrePresent(int index) takes the same kind of index.
         */
        public abstract void resendGift(int index);

        /**
         * Its model counterpart requestResendMessage takes the same AbsRoomChatMessage, so the
         * message object can be passed straight through.
         */
        public abstract void resendMessage(AbsRoomChatMessage message);

        public abstract void reviseBanMicMode();

        public abstract void reviseBarrageMode(boolean isOpen);

        public abstract void reviseRestrictMode();

        public abstract void reviseRoomCutSingMode();

        public abstract void reviseRoomLabel();

        public abstract void reviseRoomNotice();

        /**
         * Only the on/off flag is passed; IModel.reviseRoomPassword also needs the password text
         * and a Context.
         */
        public abstract void reviseRoomPassword(boolean isOpen);

        public abstract void reviseRoomPlayMode();

        /**
         * IModel.reviseRoomPublic takes the same boolean after a Context, and
         * reviseRoomPasswordAndRoomPublic sets both settings in one call.
         */
        public abstract void reviseRoomPublic(boolean isPublic);

        public abstract void reviseRoomSongCountMode();

        public abstract void reviseSingMode();

        public abstract void reviseStickerMode(boolean isOpen);

        /**
         * The duet choice is the only input; IModel.requestAppendMicSequence later takes an
         * AccompanyInfo and a MicDuetParamEntity.
         */
        public abstract void selectSongs(boolean isDuet);

        public abstract void sendChatMessage();

        public abstract void shareAccompany();

        public abstract void shareRoom();

        /**
         * Unlike the other presenter methods, this one receives a view object, the LyricView3 to
         * show full screen.
         */
        public abstract void showFullScreenLyric(LyricView3 lyricView);

        public abstract void showGiftRanking();

        public abstract void showGiftsPanel();

        /**
         * source is a plain int with no restriction in the type.
         */
        public abstract void showMessageEdit(boolean isBarrage, int source);

        public abstract void showMicSequence();

        public abstract void showMore();

        public abstract void showOwnerPanel();

        public abstract void showRoomBlacklist();

        public abstract void showRoomManagers();

        public abstract void showRoomMembers();

        /**
         * The view's onReceivedUserInformation takes this user together with the current user id,
         * room id, role, a flag and a UserPanel listener, all of which the presenter has to
         * supply.
         */
        public abstract void showUserPanel(BaseUserEntity userEntity);

        public abstract void showVoiceControl(boolean isCompere);

        public abstract void singerAvatarClick();

        /**
         * Same index parameter as IModel.requestStopGiftAutoSend(int index) and the index carried
         * by the auto-send view callbacks.
         */
        public abstract void stopAutoSendGift(int index);

        public abstract void switchDuetLowLatencyMode();

        /**
         * page is a plain int; IView also has the no-argument onReceivedGoMainPageInstructions and
         * onReceivedGoChatPageInstructions.
         */
        public abstract void switchPage(int page);

        public abstract void thanksUser(BaseUserEntity userEntity);

        public abstract void wantPlay();
    }

    /**
     * Parameterised on FragmentActivity through MVPFrameContract.IView. All but four methods
     * return void; onReceivedShowRoomCollectionHint, onReceivedAutoSendGiftSpeedStatusChanged and
     * the two stream-failure dismiss methods return a boolean to their caller.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        /**
         * 绑定房间相关fragment实例
         *
         * @param roomPlayMode 房间游戏模式
         */
        void bindRoomFragment(RoomConfig.VoiceSeatStatusEnum voiceSeatStatus, boolean shouldShowVoiceSeatHint, boolean shouldShowVoiceSeatLoadingAndAvatarStair, VoiceSeatsUserEntity voiceSeatUser1, VoiceSeatsUserEntity voiceSeatUser2, boolean volume1, boolean volume1Anim, boolean volume2, boolean volume2Anim, RoomConfig.RoomPlayMode roomPlayMode);

        /**
         * 绑定聊天相关fragment实例
         */
        void bindChatFragment(CharSequence atInfo, boolean shouldShowAtMeIndicator, boolean shouldShowRestrictRemaining);

        /**
         * 绑定房间设置相关fragment实例
         *
         * @param singCountMode 房间单曲循环模式
         * @param cutSingMode 房间剪切模式
         * @param roomPlayMode 房间游戏模式
         */
        void bindSettingsFragment(String roomId, String roomName, String roomAnnouncement, boolean isPrivateRoom, boolean shouldShowSetRoomPassword, List<BaseUserEntity> adminList, RoomConfig.SingModeEnum singMode, RoomConfig.BanMicModeEnum banMicMode, RoomConfig.RoomRestrictMode roomRestrictMode, RoomConfig.RoleEnum currentRoomIdentifier, RoomLabelListEntity roomLabel, boolean shouldShowCutSingMode, RoomConfig.RoomTreasureBoxReceiveMode roomReceiveTreasureBoxMode, String currentBackgroundRes, RoomConfig.RoomSingCountMode singCountMode, RoomConfig.RoomCutSongMode cutSingMode, RoomConfig.RoomPlayMode roomPlayMode, boolean shouldShowRoomPlayMode);

        /**
         * Paired with onReceivedSynFloatWindowProgressToMain; both take no arguments.
         */
        void onReceivedSynFloatWindowProgressToChat();

        /**
         * Same signature as IModelSubscriber.onReceivedRoomBackgroundChanged, and its two values
         * have the same types as IModel.provideRoomCurrentBackgroundId and
         * provideRoomCurrentBackgroundRes.
         */
        void onReceivedRoomBackgroundChanged(int imageId, String imageRes);

        void onReceivedRoomCollectStatusChanged(boolean isFollow);

        /**
         * One of the boolean-returning view methods. Related model calls are
         * requestQueryRoomCollectHintShownCount and requestAppendRoomCollectHintShownCount, which
         * take userId before roomId, while onQueryRoomCollectHintShownCountSucceed reports roomId
         * first.
         */
        boolean onReceivedShowRoomCollectionHint(String roomId, String roomName, BaseUserEntity ownerUserEntity);

        void onReceivedDismissRoomCollectionHint();

        void onReceivedRoomCompereBGSUpdated();

        void onReceivedOwnerAvatarChanged(String ownerName);

        void onReceivedFamilyNameplateChanged(FamilyEntity familyEntity);

        /**
         * 房间网络延时显示值
         */
        void onReceivedNetworkDelayChanged(int delay);

        /**
         * Lacks the RedPacketEntity that IModelSubscriber.onReceivedTopRedPacketChanged carries
         * ahead of the same count and index; IModel.provideCurrentTopRedPacket returns that entity
         * type. count and index are both ints, so a swap compiles.
         */
        void onReceivedTopRedPacketChanged( int count, int index);

        /**
         * Identical signature to IModelSubscriber.onReceivedTopRedPacketColdTimeChanged.
         */
        void onReceivedTopRedPacketColdTimeChanged(int time);

        /**
         * The array's length and order are not fixed by the type, and it may be null as far as
         * Java is concerned. The subscriber's onReceivedNetworkDelayChanged reports level and
         * color as ints, and IModel.provideRoomPingConfig returns a PingConfigEntity.
         */
        void onReceivedPingColorRanges(long[] longs);

        void onReceivedDismissAnchorOnMicQueueAnimationInstructions(boolean shouldShowAnchorAtMicQueue);

        /**
         * The anchor and deputy recommend-reason methods share one parameter list: an int type, a
         * message and three Drawables, any of which the types allow to be null.
         */
        @SuppressWarnings("all")
        void onReceivedAnchorAvatarRecommendReason(int recommendType, String recommendMessage, Drawable drawable1, Drawable drawable2, Drawable drawable3);

        void onReceivedDeputyAvatarRecommendReason(int recommendType, String recommendMessage, Drawable drawable1, Drawable drawable2, Drawable drawable3);

        /**
         * Four booleans and an int in one positional list; swapping two boolean arguments still
         * compiles, so callers must keep the order isSelf, isReAppliedDueted, isIniatedDueted and
         * then isRefresh last.
         */
        void onReceivedAppliedDuetDeputyStatusChanged(boolean isSelf, boolean isReAppliedDueted, boolean isIniatedDueted, BaseUserEntity anchorEntity, int maxSing, boolean isRefresh);

        /**
         * Takes only the user; the subscriber's onReceivedDuetApplyUsersChanged also carries
         * taskId, an isAppended flag and a count.
         */
        void onReceivedNewDuetDeputyApply(BaseUserEntity userEntity);

        void onReceivedNoneMoreSectionsWithApplyOrJoinDuet();

        /**
         * Parallels onReceivedDismissAnchorOnMicQueueAnimationInstructions with the same single
         * boolean.
         */
        void onReceivedDismissDeputyOnMicQueueAnimationInstructions(boolean shouldShowDeputyAtMicQueue);

        /**
         * One flag selects between duet and non-duet mic queue animation; the name does not encode
         * which.
         */
        void onReceivedSwitchDuetInMicQueueAnimation(boolean isDuet);

        void onReceivedPullStreamIntercepted();

        void onReceivedSynFloatWindowProgressToMain();

        void onReceivedRoomActBottomInIndicator(int value);

        void onReceivedPullStreamReconnected();

        void onReceivedShowSettingsPageGuide();

        /**
         * countDownNumber carries no unit in the type;
         * IModelSubscriber.onReceivedNextSingerPreparing has an int countDown in a much longer
         * list.
         */
        void onReceivedSingPreparing(boolean isSelf, MicQueueUserEntity micQueueUserEntity, String uid, int countDownNumber);

        /**
         * All times are ints, as are IModel's stream providers such as
         * provideCurrentPullStreamPosition and provideCurrentPullStreamDuration.
         * onReceivedDelayedLyric repeats this list without isSelf, uid and currentTime.
         */
        void onReceivedPullStreamStarted(boolean isSelf, MicQueueUserEntity micQueueUserEntity, String uid, NewLyricInfo lyricInfo, boolean isDoublePlayMode,
                                         boolean isDoubleOpen, int currentTime, int playStartTime, int playEndTime);

        /**
         * Same tail as onReceivedPullStreamStarted: two booleans followed by playStartTime and
         * playEndTime, both ints, so a swap compiles.
         */
        void onReceivedDelayedLyric(MicQueueUserEntity micQueueUserEntity, NewLyricInfo lyricInfo, boolean isDoublePlayMode, boolean isDoubleOpen, int playStartTime, int playEndTime);

        /**
         * Takes a single int, whereas IModelSubscriber.onReceivedDeleteGiftMessage takes an int
         * named index.
         */
        void onReceivedDeleteGiftAnimTrack(int presentId);

        /**
         * Insert, change and replace share a tail of BaseUserEntity, roomId, RoomSendGiftMode,
         * combo, sendGiftNum, sendGiftDesc and NormalRoomPresentReceiveUser; only the first int
         * and boolean differ. The matching subscriber gift callbacks carry a SketchyPresentEntity
         * and the ints combo, sendCount, totalCount and multiple instead.
         */
        void onReceivedInsertGiftAnimTrack(int presentId, boolean isNowOnBread, BaseUserEntity userEntity, String roomId, RoomConfig.RoomSendGiftMode giftSendMode, int combo, int sendGiftNum, int sendGiftDesc, NormalRoomPresentReceiveUser user);

        void onReceivedChangeGiftAnimTrack(int sendCount, boolean isCutSingTicket, BaseUserEntity userEntity, String roomId, RoomConfig.RoomSendGiftMode mode, int combo, int sendGiftNum, int sendGiftDesc, NormalRoomPresentReceiveUser user);

        void onReceivedReplaceGiftAnimTrack(int index, boolean isSelf, BaseUserEntity userEntity, String roomId, RoomConfig.RoomSendGiftMode mode, int combo, int sendGiftNum, int sendGiftDesc, NormalRoomPresentReceiveUser user);

        /**
         * Five positional values, four of them ints; the subscriber's onReceivedUpdateGiftMessage
         * has index, combo, sendCount, totalCount and multiple in that order.
         */
        void onReceivedUpdateGiftAnimTrack(int presentId, boolean isCutSingTicket, int combo, int bagPresentNum, int giftNum);

        /**
         * The four stream-phase callbacks take an int chatType that the type leaves unrestricted;
         * the subscriber reports stream events keyed by an int streamType through
         * onReceivedStreamStatusChanged and onReceivedStreamProgressUpdated.
         */
        void onReceivedStreamPreparing(int chatType);

        /**
         * Carries only currentTime; the subscriber's progress callback also carries duration and
         * startTime.
         */
        void onReceivedStreamProgressUpdated(int currentTime, int chatType);

        void onReceivedStreamFinishing(int chatType);

        void onReceivedStreamFinished(int chatType);

        void onReceivedGiftsPanelKDNumUpdated();

        /**
         * Same list type as IModel.provideRoomCurrentRanking returns.
         */
        void onReceivedGiftRankingChanged(List<SketchyPresentRankUserEntity> list);

        /**
         * Receives unpacked values, where IModelSubscriber.onReceivedGiftStatistics receives the
         * whole OtherSingResultMessage. integral is a long while giftCount and userCount are ints.
         */
        void onReceivedGiftStatistics(String taskId, int userId, long integral, int giftCount, int userCount, DecorationBuffEntity decorationBuff, List<SendGiftTopEntity> topList);

        /**
         * Same list type as IModelSubscriber.onRequestGiftsSucceed delivers.
         */
        void onReceivedGiftPanelGiftsUpdated(List<ImagePresentEntity> list);

        /**
         * Takes the same MicQueueUserEntity type as IModel.requestChangeGiftLeadMic.
         */
        void onReceivedGiftsPanelLeadSingerUpdated(MicQueueUserEntity micQueueUserEntity);

        void onReceivedGiftsPanelShow();

        void onReceivedGiftsPanelDismiss();

        void onReceivedDismissAllDialogsInstruction();

        /**
         * Shares its first five parameters with onReceivedOpenFashionInstructions. beanCount,
         * presentCount, comboCount, presentId and operatorType are five ints in a row, so a
         * swapped argument still compiles.
         */
        void onReceivedOpenGiftPackageInstructions(PackageInfo packageInfo, int beanCount, int presentCount, int comboCount, int presentId, int operatorType, String tabId, BaseGiftDialogFragment.IGiftBuyStateListener giftBuyCallback);

        void onReceivedOpenFashionInstructions(PackageInfo packageInfo, int beanCount, int presentCount, int comboCount, int presentId, String selectInterviewTabId);

        /**
         * Hands the dialog its listener together with the present list, the backpack observable
         * and the send mode; IModel.provideSendComboGiftSendMode returns the same RoomSendGiftMode
         * type.
         */
        void onReceivedShowGiftPanelInstructions(List<ImagePresentEntity> presentList, RoomBackpackItemsObservable numPackage, GiftPanelDialogV2.GiftPanelDialogListener giftPanelListener, RoomConfig.RoomSendGiftMode sendGiftMode);

        void onReceivedDismissGiftPanelInstructions();

        void onReceivedShowFreeGiftHintInstructions();

        void onReceivedDismissFreeGiftHintInstructions();

        /**
         * Returns a boolean to the caller; both inputs are booleans, so their order is not checked
         * by the compiler.
         */
        boolean onReceivedAutoSendGiftSpeedStatusChanged(boolean isFastClick, boolean isEnable);

        void onReceivedAutoSendGiftCleared();

        void onReceivedAutoSendGiftCompleted(int index);

        /**
         * Takes an image resource string where IModelSubscriber.onReceivedAutoSendGiftInserted
         * takes a RoomGiftSendCacheEntity; index and count keep their relative order.
         */
        void onReceivedAutoSendGiftInserted(String imageRes, int index, int count);

        /**
         * Identical signature to the subscriber's
         * onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated.
         */
        void onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(boolean isVisible, int index, long remainTimeMillis);

        void onReceivedAutoSendGiftRemoved(int index);

        /**
         * The subscriber's onReceivedAutoSendGiftUpdated also carries the cache entity, sentCount
         * and isFinished; this view form keeps only index and count.
         */
        void onReceivedAutoSendGiftUpdated(int index, int count);

        /**
         * Receives the listener the custom-count dialog is given, and the matching dismiss method
         * takes nothing.
         */
        void onReceivedOpenAutoSendGiftCustomCountDialogInstructions(GiftCustomSetCountDialog.IGiftCustomSetCountDialogListener dialogListener);

        void onReceivedDismissAutoSendGiftCustomCountDialogInstructions();

        /**
         * Receives a prepared animation entity, where IModelSubscriber.onReceivedCharmReward
         * receives userId, time, a reward list and a MultiLanguageString.
         */
        void onReceivedCharmReward(CharmRewardsAnimationEntity charmRewardsAnimationEntity);

        void onReceivedRoomActivityClosed();

        /**
         * Identical signature to the subscriber's onReceivedRoomActivityColdTimeCountDownUpdated.
         */
        void onReceivedRoomActivityColdTimeCountDownUpdated(long time);

        /**
         * The view is given a click listener to attach.
         */
        void onReceivedBuyMicrophoneHint(View.OnClickListener listener);

        /**
         * Carries the mode and the current role; IModelSubscriber.onReceivedBanMicModeChanged
         * carries the operator and time with the same mode type.
         */
        void onReceivedRoomBanMicQueueChanged(RoomConfig.BanMicModeEnum micqueueLimitModeEnum, RoomConfig.RoleEnum role);

        /**
         * Overloaded: one form takes only the Lottie entity, the other adds a
         * BeginSingAnimationEntity in front. The argument count picks the form, so passing null as
         * the first of two arguments still reaches the two-argument version.
         */
        void onReceivedPlayDuetDeputyWithOnMicQueueAnimationInstructions(AbsLottieAnimationEntity absLottieAnimationEntity);

        void onReceivedPlayDuetDeputyWithOnMicQueueAnimationInstructions(BeginSingAnimationEntity animationEntity, AbsLottieAnimationEntity absLottieAnimationEntity);

        void onReceivedPlaySingAnchorWithOnMicQueueAnimationInstructions(BeginSingAnimationEntity animationEntity, AbsLottieAnimationEntity absLottieAnimationEntity);

        /**
         * The without-mic-queue anchor form takes only the Lottie entity, while the with-mic-queue
         * form adds a leading BeginSingAnimationEntity.
         */
        void onReceivedPlaySingAnchorWithoutOnMicQueueAnimationInstructions(AbsLottieAnimationEntity absLottieAnimationEntity);

        /**
         * 软键盘状态监测
         */
        void onReceivedSoftKeyboardStatusChanged(int keyboardHeight, boolean isShowKeyboard);

        /**
         * The with-mic-queue version repeats this list after a leading BeginSingAnimationEntity.
         * The left and right center entities share a type, so swapping them compiles.
         */
        void onReceivedPlayDuetAnchorWithoutOnMicQueueAnimationInstructions(AbsLottieAnimationEntity leftCenterLottieAnimationEntity,
                                                                            AbsLottieAnimationEntity rightCenterLottieAnimationEntity, AnchorDuetBackgroundAnim anchorDuetBackgroundAnim);

        void onReceivedPlayDuetAnchorWithOnMicQueueAnimationInstructions(BeginSingAnimationEntity beginSingAnimationEntity, AbsLottieAnimationEntity leftCenterLottieAnimationEntity,
                                                                         AbsLottieAnimationEntity rightCenterLottieAnimationEntity, AnchorDuetBackgroundAnim anchorDuetBackgroundAnim);

        /**
         * Identical signature to IModelSubscriber.onRequestFollowUserStatusChanged.
         */
        void onRequestFollowUserStatusChanged(BaseUserEntity userEntity, boolean isFollow);

        void onReceivedShowEnterRoomInstruction(String title);

        void onReceivedDismissEnterRoomInstruction();

        /**
         * onReceivedRoomIdentityChanged also passes the same setting as its mIsEnableCarDecoration
         * argument.
         */
        void onReceivedEnableCarDecorationInstructions(boolean isEnable);

        void onReceivedPlayCarDecorationAnimationInstructions(CarDecorationAnimationEntity carDecorationAnimationEntity);

        /**
         * The plain and BombBatter variants have identical signatures, so the method name alone
         * picks the variant. The WithChanged forms take two TreasureBoxImageEnum values, while
         * IModelSubscriber.onReceivedTreasureBoxAppearedWithChange takes one plus a long finishSec
         * placed before count.
         */
        void onReceivedTreasureBoxAppearedWithoutChanged(int count, BaseUserEntity ownerUserEntity, RoomConfig.TreasureBoxImageEnum boxImage);

        void onReceivedTreasureBoxAppearedWithChanged(RoomConfig.TreasureBoxImageEnum box1Image, RoomConfig.TreasureBoxImageEnum box2Image, int count, long databoxEndSec, BaseUserEntity ownerUserEntity);

        void onReceivedTreasureBoxBombBatterAppearedWithoutChanged(int count, BaseUserEntity ownerUserEntity, RoomConfig.TreasureBoxImageEnum boxImage);

        void onReceivedTreasureBoxBombBatterAppearedWithChanged(RoomConfig.TreasureBoxImageEnum box1Image, RoomConfig.TreasureBoxImageEnum box2Image, int count, long databoxEndSec, BaseUserEntity ownerUserEntity);

        /**
         * The only input is an animation enum.
         */
        void onReceivedGetCurrentTreasureBoxEmpty(TreasureBoxAnimEnum animEnum);

        /**
         * rewardCount is an int here but a long in
         * IModelSubscriber.onRequestGetCurrentTreasureBoxSucceed. Passing one to the other needs
         * an explicit (int) cast, which wraps values above 2147483647; for example, 3000000000
         * becomes -1294967296.
         */
        void onReceivedGetCurrentTreasureBoxSucceed(int rewardCount, String treasureId, int treasureIndex, int treasureCount, int viewWidth, int viewHeight);

        void onReceivedNoneMoreTreasureBox();

        /**
         * Takes isChanged, mode and role, while the subscriber's callback of the same name takes
         * the mode and an isSelf flag.
         */
        void onRoomTreasureBoxReceiveModeChanged(boolean isChanged, RoomConfig.RoomTreasureBoxReceiveMode receiveMode, RoomConfig.RoleEnum role);

        void onReceivedShowRoomGuideInstructions();

        void onReceivedDismissRoomGuideInstructions();

        /**
         * Takes only endTimeSeconds, which IModelSubscriber.onReceivedMicAutoBringMessage passes
         * along with a taskId and content.
         */
        void onReceivedShowMicAutoBringHintInstructions(long endTimeSeconds);

        void onReceivedShowLoadingMongolianLayerInstructions();

        void onReceivedDismissLoadingMongoliaLayerInstructions();

        /**
         * Hands the view a Runnable; whether and when it runs is up to the view, so code waiting
         * on finishedRunnable depends on the view calling it.
         */
        void onReceivedStopSingingPrepareToFinish(long resource, Runnable finishedRunnable);

        void onReceivedSingingFinished(boolean isAnchor);

        /**
         * Here count precedes the long end time, while
         * IModelSubscriber.onReceivedCurrTreasureBoxChanged puts finishSec before count. Passing
         * them in the subscriber's order fails to compile, because a long cannot go into the int
         * slot without a cast.
         */
        void onReceivedTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum boxImage, int count, long databoxEndSec);

        /**
         * Same single long as the subscriber's onReceivedTreasureBoxTimeCountDownUpdated.
         */
        void onReceivedTreasureBoxTimeUpdated(long updateSeconds);

        /**
         * Same list type as IModelSubscriber.onReceivedTopThreeMicSequenceChanged;
         * IModel.provideIsUserInTopThreeMicQueue answers for one int user id.
         */
        void onReceivedTopThreeMicSequenceChanged(List<MicQueueUserEntity> result2);

        /**
         * Same int as IModelSubscriber.onReceivedMicSequenceCountChanged;
         * IModel.provideMicSequenceCurrentCount also returns an int but is marked deprecated.
         */
        void onReceivedMicSequenceCountChanged(int count);

        /**
         * 已查看房间公告后收到的消息
         */
        void onReceivedRoomNoticeReaded();

        /**
         * The permission kind and a dialog click listener are both handed to the view.
         */
        void onReceivedRequestPermission(PermissionsTypeV2 permissionTypeV2, SimpleIonDialogClickListener  dialogListener);

        /**
         * currentUserId is an int while roomId is a String.
         */
        void onReceivedUserInformation(int currentUserId, BaseUserEntity userEntity, String roomId, RoomConfig.RoleEnum roleEnum, boolean isShowKsing, UserPanelDialog.UserPanelListener userPanelListener);

        /**
         * Both password dialogs take the room id and a HintAction2 typed on String; neither
         * returns a value directly.
         */
        void onReceivedEditRoomPasswordInstructions(String roomId, HintAction2<String> result);

        void onReceivedShowInputPasswordDialogInstructions(String roomId, HintAction2<String> result);

        /**
         * finishSec is a long in both countdown methods, and the dialog listeners come from the
         * dialog classes.
         */
        void onReceivedShowPrepareCompereCountDownDialogInstructions(long finishSec, RoomCompereCountDownDialog2.Builder.RoomCompereCountDownDialogListener dialogListener);

        /**
         * compereCountDown and isDouble are two adjacent booleans, so their order is not checked
         * by the compiler.
         */
        void onReceivedShowPrepareCountDownDialogInstructions(boolean compereCountDown, boolean isDouble, long finishSec, MicCountDownDialog.Builder.OnSingCountListener finishListener);

        /**
         * A single no-argument dismiss sits beside the two countdown show methods.
         */
        void onReceivedDismissCountDownDialogInstructions();

        /**
         * The push variant adds an int currentSec before the same two HintActions, and both
         * dismiss methods return a boolean.
         */
        void onReceivedShowPullStreamFailedDialogInstructions(HintAction positiveAction, HintAction delayAction);

        boolean onReceivedDismissPullStreamFailedDialogInstructions();

        void onReceivedShowPushStreamFailedDialogInstructions(int currentSec, HintAction positiveAction, HintAction delayAction);

        boolean onReceivedDismissPushStreamFailedDialogInstructions();

        /**
         * Takes a single int, while IModelSubscriber.onReceivedCurrentSongCollectStatusChanged
         * carries accompanyId and collectStatus.
         */
        void onReceivedAccompanyCollectStatusChanged(int subActivity);

        /**
         * Pairs by name with the presenter's thanksUser, which takes the same BaseUserEntity type.
         */
        void onRequestThanksUserSucceed(BaseUserEntity userEntity);

        /**
         * Same enum type as IModelSubscriber.onReceivedVoiceSeatsStatusChanged and
         * IModel.provideRoomVoiceSeatStatus.
         */
        void onReceivedVoiceSeatsStatusChanged(RoomConfig.VoiceSeatStatusEnum currentState);

        /**
         * Like onReceivedBuyMicrophoneHint, it hands the view a click listener.
         */
        void onReceivedFeedbackHint(View.OnClickListener onClickListener);

        void onReceivedOpenBarragesInstructions();

        void onReceivedCloseBarragesInstructions();

        void onReceivedClearBarragesInstructions();

        /**
         * The URL is a raw String with no checks in the signature.
         */
        void onReceivedOpenWebIntent(String url);

        void onReceivedGoMainPageInstructions();

        void onReceivedGoChatPageInstructions();

        /**
         * The listener type here is ReceiveRedPacketDialogListener, while
         * IModel.requestOpenRedPacket takes a ReceiveRedPacketDialogResultReceiver.
         */
        void onReceivedOpenReceiveRedPacketDialogInstructions(RedPacketEntity redPacketEntity, boolean isGiftTreasure, ReceiveRedPacketDialogListener inputPasswordDialogListener);

        void onReceivedShowRedPacketAnimationInstructions(AbsLottieAnimationEntity animationEntity);

        void onReceivedSkipCurrentRedPacketAnimationInstructions();

        /**
         * Insert, replace and remove are keyed by an int position, and clear takes no argument.
         */
        void onReceivedRoomChatStickerMessageInsert(RoomChatStickerMessage chatStickerMessage, int index);

        void onReceivedRoomChatStickerMessageReplace(RoomChatStickerMessage chatStickerMessage, int amount);

        void onReceivedRoomChatStickerMessageRemove(int index);

        void onReceivedRoomChatStickerMessageClear();

        /**
         * Takes the room id and the current role.
         */
        void onReceivedOpenVoiceSeatsControlInstructions(String roomId, RoomConfig.RoleEnum inNoRole);

        void onReceivedDismissVoiceSeatsControlInstructions();

        /**
         * Five booleans in a row before the tune module and listener, so a swapped flag still
         * compiles; the presenter's showVoiceControl takes only isCompere.
         */
        void onReceivedShowVoiceControlDialogInstructions(boolean isCompere, boolean isSinging, boolean isDuet, boolean isVoiceSeat, boolean isVip, TuneParametersModule tuneParametersModule, RoomCompereTuneDialog.CompereListListener compereListListener);

        void onReceivedDismissVoiceControlDialogInstructions();

        /**
         * A separate release method beside the dismiss method above; both take no arguments.
         */
        void onReceivedReleaseCompereVoiceControlDialogInstructions();

        /**
         * Five positional booleans; nothing but their order tells them apart.
         */
        void onReceivedShowRoomMoreDialogInstructions(boolean isCancel, boolean total, boolean showPageGif, boolean anInt, boolean isCollected);

        void onReceivedShowDuetHalfModePopupHintInstructions();

        /**
         * Three booleans, two entities and a final boolean, so the flag order must be kept by
         * hand.
         */
        void onReceivedDuetDeputyChanged(boolean isReOpen, boolean isOpen, boolean isNormal, MicQueueUserEntity from, CurrentDuetDeputyUserEntity duetDeputyUser, boolean isFast);

        /**
         * Adds the queue user and the lyric to the two mode ints that
         * IModelSubscriber.onReceivedDuetModeChanged carries after its taskId.
         */
        void onReceivedDuetModeChanged(int duetMode, int previousDuetMode, MicQueueUserEntity micQueueUserEntity, NewLyricInfo lyricInfo);

        /**
         * volume is a float with no range fixed by the type.
         */
        void onReceivedDuetRemoteVolumeChanged(boolean isAnchor, float volume);

        /**
         * Relates by name to IModelSubscriber.onReceivedCurrentSongLowLatencyModeChanged, which
         * also carries the operator and the anchor.
         */
        void onReceivedLowLatencyModeChanged(boolean isLowLatency);

        void onReceivedShowVoiceSeatsHintInstructions();

        void onReceivedDismissVoiceSeatsHintInstructions();

        void onReceivedCloseVoiceSeatsGuideInstructions();

        void onReceivedCloseVoiceSeatsSpeakingAnimInstructions();

        /**
         * Takes an array, which the type allows to be null or of any length.
         */
        void onReceivedShowFloatWindow(RoomFloatWindowEntity[] array);

        void onReceivedDismissFloatWindow();

        void onReceivedDismissInputPasswordDialogInstructions();

        /**
         * Carries the role along with the new value, as the password callback does.
         */
        void onReceivedRoomPublicChanged(boolean isPublic, RoomConfig.RoleEnum mCurrentIdentityEnum);

        /**
         * Carries currentPassword, isPrivate and role, while
         * IModelSubscriber.onReceivedRoomPasswordChanged carries operator, time, isOpen and the
         * password.
         */
        void onReceivedRoomPasswordChanged(String currentPassword, boolean isPrivate, RoomConfig.RoleEnum mCurrentIdentityEnum);

        void onReceivedRoomRestrictModeChanged(RoomConfig.RoomRestrictMode roomRestrictMode);

        /**
         * Same parameter types as onReceivedSingModeChanged: a RoomPlayMode followed by a
         * SingModeEnum.
         */
        void onReceivedRoomPlayModeChanged(RoomConfig.RoomPlayMode roomPlayMode, RoomConfig.SingModeEnum singNumber);

        void onReceivedRoomSongCountModeChanged(RoomConfig.RoomSingCountMode roomSingCountMode);

        void onReceivedRoomCutSingModeChanged(RoomConfig.RoomCutSongMode roomCutSongMode);

        /**
         * The count is an int and the time a long, matching onReceivedTreasureBoxChanged's order.
         */
        void onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(RoomConfig.TreasureBoxImageEnum noneImage, int count, long finishSec);

        void onReceivedRedPacketQueueCountChanged(int count);

        /**
         * isDoublePlayMode is an int here but a boolean in onReceivedPushStreamStartedWithLyric.
         */
        @SuppressWarnings("all")
        void onReceivedPushStreamStartedWithoutLyric(MicQueueUserEntity micQueueUserEntity, String currentRoomId, int isDoublePlayMode);

        /**
         * Ends with playDuration, which onReceivedPullStreamStarted does not have; the four
         * trailing ints can be swapped without a compile error.
         */
        @SuppressWarnings("all")
        void onReceivedPushStreamStartedWithLyric(MicQueueUserEntity micQueueUserEntity, String currentRoomId, NewLyricInfo lyricInfo, boolean isDoublePlayMode,
                                                     boolean isDoubleOpen, int currentTime, int playStartTime, int playEndTime, int playDuration);

        /**
         * The push intercept carries an int errorCode, while onReceivedPullStreamIntercepted takes
         * nothing.
         */
        void onReceivedPushStreamIntercepted(int errorCode);

        void onReceivedPushStreamReconnected();

        /**
         * lyricInfo comes before currentRoomId here, the reverse of the push-with-lyric method;
         * they are different reference types, so a swap fails to compile.
         */
        void onReceivedPushDuetDeputyStreamStarted(MicQueueUserEntity micQueueUserEntity, NewLyricInfo lyricInfo, String currentRoomId, int currentTime, int startProgress);

        void onReceivedPushDuetDeputyStreamIntercepted(int errorCode);

        void onReceivedPushDuetDeputyStreamReconnected();

        /**
         * Follows largely the same parameter order as bindSettingsFragment, adding isAnchor,
         * msgIsVisible, batterIsVisible and mIsEnableCarDecoration and omitting the cut-sing-mode
         * visibility flag. Seven booleans sit among the parameters, so a misplaced flag still
         * compiles.
         */
        @SuppressWarnings("all")
        void onReceivedRoomIdentityChanged(String currentRoomId, String mCurrentTitle, String mCurrentRoomAnnouncement, boolean mCurrentIsPrivateState,
                                           boolean isEmptyPassword, List<BaseUserEntity> mCurrentAdminList, RoomConfig.SingModeEnum mCurrentSingMode, RoomConfig.BanMicModeEnum mCurrentLimitMicMode,
                                           RoomConfig.RoomRestrictMode mCurrentLimitMessageMode, RoomConfig.RoleEnum mCurrentIdentityEnum, boolean isAnchor, boolean msgIsVisible,
                                           boolean batterIsVisible, RoomLabelListEntity labelList, boolean mIsEnableCarDecoration, RoomConfig.RoomTreasureBoxReceiveMode roomReceiveTreasureBoxMode,
                                           String currentBackgroundRes, RoomConfig.RoomSingCountMode mCurrentSingCountMode, RoomConfig.RoomCutSongMode mCurrentCutSingMode,
                                           RoomConfig.RoomPlayMode mCurrentRoomPlayMode, boolean currentPlayModeShowOperate);

        /**
         * Carries a CharSequence, so spans from the model's SpannableStringBuilder chat text can
         * reach the view.
         */
        void onReceivedChatTextChanged(CharSequence atText);

        /**
         * Identical signature to the subscriber's onReceivedChatFirstAtMeIndexChanged.
         */
        void onReceivedChatFirstAtMeIndexChanged(int index);

        void onReceivedRoomLabelChanged(RoomLabelListEntity roomLabelListEntity);

        /**
         * Same message type as IModelSubscriber.onReceivedSendMessageResponse.
         */
        void onReceivedMessageResponse(AbsRoomChatMessage message);

        /**
         * Both history methods take List<AbsRoomChatMessage>, the same type as their subscriber
         * namesakes.
         */
        void onReceivedHistoryGroupMessages(List<AbsRoomChatMessage> messageList);

        void onReceivedHistoryBroadcastMessages(List<AbsRoomChatMessage> message);

        void onReceivedNewBroadcastMessage(AbsRoomChatMessage message);

        void onReceivedNewGroupMessage(AbsRoomChatMessage message);

        /**
         * A single int, like IModelSubscriber.onReceivedRoomMembersCountChanged.
         */
        void onReceivedOnlineCountsChanged(int countNum);

        /**
         * Receives an animation entity and a String, while
         * IModelSubscriber.onReceivedLevelUpMessage carries the user, notification, time and
         * expireTime.
         */
        void onReceivedLevelUpNotification(LevelUpgradeAnimationEntity levelAnimationEntity, String currentRoomActivity);

        /**
         * Same types as IModelSubscriber.onReceivedPromoRedPacketChanged: an entity and a long.
         */
        void onReceivedPromoRedPacketChanged(RedPacketEntity currentTopPromoRedPacket,  long delayProparation);

        /**
         * Identical signature to the subscriber method of the same name.
         */
        void onMyPromoRedPacketChanged(boolean hasPromoRedPacket, long remainTime);

        /**
         * Identical signature to the subscriber method of the same name.
         */
        void onReceivedPromoRedColdTImeUUpdate(long coldTime, int type);

        /**
         * Seven longs in the same order as
         * IModelSubscriber.onReceivedPrivateChatUnreadCountChanged, so the values can be forwarded
         * positionally; a misordered count still compiles.
         */
        void onReceivedPrivateChatUnreadCountChanged(long goodCounts, long followCounts, long chatCounts, long singCounts, long channelPresentationCounts, long contributionBillboardCounts, long myPresentCounts);

        /**
         * A single boolean, as in IModelSubscriber.onReceivedShowRoomPlayModeChanged;
         * IModel.provideShowPlayMode also returns a boolean.
         */
        void onReceivedRoomShowPlayModeChanged(boolean isJoke);

        /**
         * Two ints in a row, so their order is not checked by the compiler.
         */
        void onReceivedDuetEvenSectionSingedByAnchor(int anchorAlreadyCount, int reasonStatus);

        void onReceivedChatPageChange2VoiceMethodInstructions();

        /**
         * Takes only the reward, while IModelSubscriber.onRequestClaimRoomActivitySucceed also
         * carries the activity.
         */
        void onReceivedClaimRoomActivitySucceed(RoomActivityRewardEntity takePkResourceType);

        /**
         * Carries a role, where IModelSubscriber.onReceivedRoomManagersChanged carries an
         * isSelfChanged flag with the same list type.
         */
        void onReceivedRoomManagersChanged(List<BaseUserEntity> adminList, RoomConfig.RoleEnum roleEnum);

        void onReceivedRoomMembersChanged(List<MembersUserEntity> members);

        void onReceivedRoomNoticeChanged(String currentAnnouncement);

        void onReceivedRoomNameChanged(String roomName);

        /**
         * Takes only the code, while the subscriber's version also carries the operator and time.
         */
        void onReceivedRoomCodeChanged(String roomCode);

        /**
         * Same parameter types as onReceivedRoomPlayModeChanged.
         */
        void onReceivedSingModeChanged(RoomConfig.RoomPlayMode currentRoomPlayMode, RoomConfig.SingModeEnum storeSingModeInfo);

        void onReceivedSwitchBarragesInstructions(boolean isEnable);

        /**
         * The three remote-volume methods are driven by booleans alone.
         */
        void onReceivedShowChangeRemoteAutoVolumeControlPopupHint(boolean isDefaultDark);

        void onReceivedChangeRemoteAutoVolumeControlEnabled(boolean isDark, boolean isDefaultLight);

        void onReceivedDismissChangeRemoteAutoVolumeControlPopupHint();

        /**
         * Passes the push params and tune module together, plus three booleans placed apart from
         * one another.
         */
        void onReceivedShowSingTuneDialogInstructions(MicQueueUserEntity userEntity, boolean isDouble, NormalRoomPushStreamParams pushStreamParams, TuneParametersModule tuneParametersModule, boolean shouldHideAutoTune,
                                                      boolean autoUpdateData, TuneVipEffectListener vipEffectListener);

        /**
         * The view receives a seat index and a flag, while
         * IModelSubscriber.onReceivedUserLeaveVoiceSeats carries the seat user, operator and leave
         * reason.
         */
        void onReceivedUserLeaveVoiceSeats(int seatIndex, boolean isRankListSeat);

        /**
         * Takes an int, a String and a seat entity, where the subscriber's
         * onReceivedUserIntoVoiceSeats takes seatIndex, seatUser, operator, mode and a stream
         * config.
         */
        void onReceivedUserIntoVoiceSeats(int seatNumber, String seatUserIds, VoiceSeatsUserEntity seatUserEntity);

        /**
         * Both values are booleans, so their order is not checked by the compiler.
         */
        void onReceivedSelfIntoOrLeaveVoiceSeat(boolean isInto, boolean isSpeaking);

        /**
         * Same parameter types as IModelSubscriber.onReceivedInteractChanged.
         */
        void onReceivedVoiceSeatsSpeakingChanged(int seatIndex, boolean isSpeaking);

        /**
         * Singers A and B each get a single-boolean follow callback.
         */
        void onReceivedSingerAFollowStatusChanged(boolean isFirstFollowed);

        void onReceivedSingerBFollowStatusChanged(boolean followFlag);

        /**
         * The four avatar status methods take no arguments; IModel schedules and cancels the
         * normal-status switch through startTurnAnchorAvatar2NormalStatusDelayTask and
         * cancelTurnAnchorAvatar2NormalStatusDelayTask and their deputy forms.
         */
        void onReceivedTurnDeputyAvatar2FollowStatus();

        void onReceivedTurnDeputyAvatar2NormalStatus();

        void onReceivedTurnAnchorAvatar2FollowStatus();

        void onReceivedTurnAnchorAvatar2NormalStatus();

        /**
         * The end time is a long and the listener an OnBaseClickListener; onReceivedVoteResult
         * takes the same listener type.
         */
        void onReceivedVoteStarted(long endTime, OnBaseClickListener clickListener);

        /**
         * remainTime is a long with no unit fixed by the type.
         */
        void onReceivedVoteTimeUpdated(long remainTime);

        void onReceivedVoteFinished();

        void onReceivedVoteResult(OnBaseClickListener clickListener);
    }

    /**
     * Extends MVPFrameContract.IModel. Every request and revise method returns void, so outcomes
     * can only surface through later calls such as the IModelSubscriber set with setSubscriber.
     * Each subscribeX has a matching unsubscribe method, the chat-sticker one being
     * unsubscrbeChatStickers, and subscribeNetworkDelay has two overloads against one
     * unsubscribeNetworkDelay.
     */
    interface IModel extends MVPFrameContract.IModel {
        /**
         * Cancel takes no argument while start takes an entity and a delay, so through this
         * interface a caller cannot name one particular pending task to cancel.
         */
        void cancelTurnAnchorAvatar2NormalStatusDelayTask();

        void cancelTurnDeputyAvatar2NormalStatusDelayTask();

        /**
         * No arguments and no result; IModelSubscriber.onReceivedAudioFocusChanged reports focus
         * as a boolean.
         */
        void checkAudioFocus();

        /**
         * Same name and empty signature as the presenter's clearAtMeIndexes.
         */
        void clearAtMeIndexes();

        void clearDoNotNotifyYourTurnTask();

        void clearDuetDeputyStreamModeChangedBySelfRequest();

        /**
         * Returns a boolean, unlike the void saveHasNotifiedAnchorRemovedTaskId that takes the
         * same String key.
         */
        boolean clearHasNotifiedAnchorRemovedTaskId(String taskId);

        /**
         * Keyed by a duetId, where the anchor form is keyed by a taskId; both are Strings, so
         * passing the wrong id compiles.
         */
        boolean clearHasNotifiedDeputyRemovedDuetId(String duetId);

        /**
         * The failed-removal state has a deputy form and a taskId form, each with save, provide
         * and clear methods.
         */
        void clearRequestRemoveByStreamErrorFailedDeputy();

        void clearRequestRemoveByStreamErrorFailedTaskId();

        /**
         * Companion to saveAudioTaskId(int) and provideSavedAudioTaskId().
         */
        void clearSavedAudioTaskId();

        /**
         * Companion to saveCurrentLyric and provideCurrentLyric.
         */
        void clearSavedLyric();

        /**
         * Takes no key, while saveAnchorStreamModeChangedBySelfRequest,
         * provideAnchorStreamModeChangedBySelfRequest and
         * queryAnchorStreamModeChangedBySelfRequest each take a taskId.
         */
        void clearStreamModeChangedBySelfRequest();

        void closeVoiceSeatSpeak();

        /**
         * Unlike reviseTreasureBoxReceiveMode, this takes no Context and has no matching result
         * callback.
         */
        void forceChangeLocalRoomTreasureBoxReceiveMode(RoomConfig.RoomTreasureBoxReceiveMode receiveMode);

        /**
         * Shares its whole parameter list with switchRoom, and both return boolean. screenWidth,
         * screenHeight, pingIconSize, pingTextSize and entrySource are five ints in a row, so a
         * swapped argument still compiles.
         */
        boolean initRoom(Context context, RoomEntity roomEntity, int screenWidth, int screenHeight, int pingIconSize, int pingTextSize, int entrySource);

        /**
         * The subscriber's onConnectIMGroupSucceed carries a groupId, while onConnectIMGroupFailed
         * and onConnectIMGroupIntercepted carry nothing.
         */
        void joinGroup();

        /**
         * The subscriber has several InLimiterMode callbacks that take whole message objects.
         */
        void limiterRemoval();

        /**
         * The anchor start takes one String id while the finish adds a String tag; both are
         * Strings, so their order is not checked.
         */
        void notifyServerAnchorFinished(Context context, String id, String tag);

        void notifyServerAnchorStarted(Context context, String id);

        /**
         * taskId, duetId and reason are three Strings in a row, so a swap compiles.
         */
        void notifyServerDuetDeputyFinished(Context context, String taskId, String duetId, String reason);

        /**
         * The start form takes taskId and uid, both Strings.
         */
        void notifyServerDuetDeputyStarted(Context context, String taskId, String uid);

        /**
         * position and errorCode are adjacent ints.
         */
        void notifyServerJoinVoiceSeatsFailed(Context context, int position, int errorCode, String errorMsg);

        void openVoiceSeatSpeak();

        /**
         * Takes the same List<MemberPreloadDressInfo> type that
         * IModelSubscriber.onReceivedPreloadDress delivers.
         */
        void preloadDressInfo(Context context, List<MemberPreloadDressInfo> dressInfos);

        /**
         * IModelSubscriber also has a no-argument onReceivedPushStreamReachedDuetHalfModeEnd.
         */
        void processDuetProgressCrossedHalfModeDuration(MicQueueUserEntity micQueueUserEntity);

        /**
         * The caller supplies defaultStatus, and all three arguments are ints, so accompanyId,
         * userId and defaultStatus must be passed in that order.
         */
        int provideAccompanyCollectStatus(int accompanyId, int userId, int defaultStatus);

        /**
         * Same signature as queryAnchorStreamModeChangedBySelfRequest; any difference between the
         * two lies in the implementation.
         */
        boolean provideAnchorStreamModeChangedBySelfRequest(String taskId);

        int provideAppliedDuetDeputyUsersCount();

        boolean provideCollectRoomStatus();

        /**
         * recordCompereBGSCategoryClicked and silenceNotifyServerCompereBGSUsed are the other BGS
         * bookkeeping calls.
         */
        CompereBGSUsedStatisticsEntity provideCompereBGSStatistics();

        SingerExtraInfoEntity provideCurrentAnchorProcessedExtraInfo();

        /**
         * Returns a long, the same type requestChangeGiftAutoSendInterval accepts.
         */
        long provideCurrentAutoSendGiftInterval();

        SingerExtraInfoEntity provideCurrentDeputyProcessedExtraInfo();

        NewLyricInfo provideCurrentLyric();

        /**
         * All five highlight colors are returned as ints; only the text-input form takes a
         * Context.
         */
        int provideCurrentMessageHighLightColor();

        int provideCurrentOtherAtHighLightColor();

        int provideCurrentOtherNoBubbleAtHighLightColor();

        /**
         * Promo red packets have a current entity here and a creator entity from
         * provideCurrentUserSendPromoRedPacket.
         */
        RedPacketEntity provideCurrentPromoRedPacket();

        /**
         * Pull, push and duet-deputy push streams each expose a duration and a NormalModeDuration
         * provider, all returning int.
         */
        int provideCurrentPullStreamDuration();

        int provideCurrentPullStreamNormalModeDuration();

        int provideCurrentPullStreamPosition();

        /**
         * The same int as the startProgress given to requestPushDuetDeputyStream and echoed by
         * onReceivedPushDuetDeputyStreamStarted.
         */
        int provideCurrentPushDuetDeputyStartProgress();

        int provideCurrentPushDuetDeputyStreamDuration();

        int provideCurrentPushDuetDeputyStreamNormalModeDuration();

        int provideCurrentPushDuetDeputyStreamProgress();

        int provideCurrentPushInterval();

        int provideCurrentPushStartTime();

        int provideCurrentPushStreamDuration();

        int provideCurrentPushStreamNormalModeDuration();

        int provideCurrentPushStreamProgress();

        /**
         * RoomTypeEnum is also the type IModelSubscriber.onReceivedPromoRedPacketAppear carries.
         */
        RoomConfig.RoomTypeEnum provideCurrentRoomType();

        int provideCurrentSelfAtHighLightColor();

        /**
         * The only highlight-color provider that needs a Context.
         */
        int provideCurrentTextInputAtHighLightColor(Context context);

        RedPacketEntity provideCurrentTopRedPacket();

        TreasureEntity provideCurrentTreasureBox();

        PromoRedPacketCreatorEntity provideCurrentUserSendPromoRedPacket();

        /**
         * Returns the concrete ArrayList type that saveChatText also accepts.
         */
        ArrayList<AtUserEntity> provideCurrentlyAtInfo();

        /**
         * Same String key as saveDoNotNotifyYourTurnTask and requestNotifyServerNotRemindMic.
         */
        boolean provideDoNotNotifyYourTurnTask(String taskId);

        boolean provideDuetDeputyStreamModeChangedBySelfRequest(String duetId);

        DuetPromptEntity provideDuetPromt();

        boolean provideDuetRoomEnableSing();

        /**
         * Returns an array keyed by taskId; the type allows null or an empty array.
         */
        DuetSectionSingCharacterRecord[] provideDuetSectionSingCharacterRecords(String taskId);

        boolean provideHasDoneHeadsetHint();

        DecorationEntity provideInitialSingerPendant();

        boolean provideIsCareBarrages();

        boolean provideIsCareStickers();

        /**
         * provideIsPushingStream and providePullStreamStarted report the push and pull sides
         * separately.
         */
        boolean provideIsPushingStream();

        boolean provideIsRoomPasswordOn();

        boolean provideIsRoomVoiceSeatsOn();

        /**
         * userId is an int, the same type used by the mic queue callbacks such as
         * onReceivedMicSequencePrior.
         */
        boolean provideIsUserInTopThreeMicQueue(int userId);

        /**
         * Same int position that recordCompereBGSCategoryClicked takes first.
         */
        int provideLastClickedCompereBGSCategoryPosition();

        /**
         * Returns a long, like the time argument of the two sticker switch setters.
         */
        long provideLastStickerSendTime();

        @Deprecated
        int provideMicSequenceCurrentCount();

        CurrentDuetDeputyUserEntity provideMicSequenceCurrentDuetDeputy();

        /**
         * The deputy counterpart, provideMicSequenceCurrentDuetDeputy, returns a
         * CurrentDuetDeputyUserEntity.
         */
        MicQueueUserEntity provideMicSequenceCurrentFirst();

        boolean provideNoticeIsForbidden();

        /**
         * Counterpart of saveOnlineResourceAccompanyPushStreamRecord, which takes the same entity
         * type.
         */
        PushStreamRecordEntity provideOnlineResourceAccompanyPushStreamRecord();

        /**
         * Seats 1 and 2 also have their own providers that return the same VoiceSeatsUserEntity
         * type.
         */
        VoiceSeatsUserEntity provideOwnVoiceSeat();

        /**
         * index is the same int used by resendGift and the requestResendGift overloads.
         */
        RoomGiftSendCacheEntity providePrePresent(int index);

        /**
         * setNotifyPullStreamStarted takes a boolean of the same kind.
         */
        boolean providePullStreamStarted();

        /**
         * The anchor and deputy push params share the NormalRoomPushStreamParams type that
         * onReceivedShowSingTuneDialogInstructions takes.
         */
        NormalRoomPushStreamParams providePushAnchorStreamParams();

        NormalRoomPushStreamParams providePushDeputyStreamParams();

        DuetDeputyUserEntity provideRequestRemoveByStreamErrorFailedDeputy();

        String provideRequestRemoveByStreamErrorFailedTaskId();

        RoomActivityDelegate provideRoomCurrentActivity();

        /**
         * Same List<BaseUserEntity> type as the admin list in bindSettingsFragment and
         * IView.onReceivedRoomManagersChanged.
         */
        List<BaseUserEntity> provideRoomCurrentAdmins();

        int provideRoomCurrentBackgroundId();

        String provideRoomCurrentBackgroundRes();

        RoomConfig.BanMicModeEnum provideRoomCurrentBanMicMode();

        String provideRoomCurrentCode();

        RoomConfig.RoomCutSongMode provideRoomCurrentCutSongMode();

        FamilyEntity provideRoomCurrentFamily();

        String provideRoomCurrentId();

        int provideRoomCurrentMembersCount();

        String provideRoomCurrentName();

        String provideRoomCurrentNotice();

        /**
         * The owner is available as an entity, a nickname and an int user id.
         */
        BaseUserEntity provideRoomCurrentOwner();

        String provideRoomCurrentOwnerNickName();

        int provideRoomCurrentOwnerUserId();

        /**
         * provideIsRoomPasswordOn reports the on/off state separately from the password text.
         */
        String provideRoomCurrentPassword();

        RoomConfig.RoomPlayMode provideRoomCurrentPlayMode();

        boolean provideRoomCurrentPublicStatus();

        List<SketchyPresentRankUserEntity> provideRoomCurrentRanking();

        RoomConfig.RoomRestrictMode provideRoomCurrentRestrictMode();

        String provideRoomCurrentRtmp();

        RoomConfig.RoomSingCountMode provideRoomCurrentSingCountMode();

        RoomConfig.SingModeEnum provideRoomCurrentSingMode();

        String provideRoomCurrentToolsUrl();

        String provideRoomCurrentTrtcId();

        /**
         * An int id, beside provideRoomCurrentFamily, which returns the FamilyEntity used by
         * onReceivedFamilyNameplateChanged.
         */
        int provideRoomFamilyId();

        RoomLabelListEntity provideRoomLabel();

        PingConfigEntity provideRoomPingConfig();

        ShowScoreGuideRequirementStatisticsEntity provideRoomStatisticsReachedShowScoreGuideRequirement();

        String provideRoomSupportUrl();

        RoomConfig.RoomTreasureBoxReceiveMode provideRoomTreasureBoxReceiveMode();

        RoomConfig.VoiceSeatStatusEnum provideRoomVoiceSeatStatus();

        String provideRoomVoteUrl();

        /**
         * Despite the provide prefix, it returns void.
         */
        void provideSaveVoteMessage();

        /**
         * An int, the same type taken by saveAudioTaskId and requestChangeInteractAudioTaskId.
         */
        int provideSavedAudioTaskId();

        /**
         * Returns the SpannableStringBuilder type that saveChatText accepts;
         * requestSendSavedChatMessage takes no content.
         */
        SpannableStringBuilder provideSavedChatText();

        boolean provideSelfIsAppliedDuetDeputy();

        RoomConfig.RoomSendGiftMode provideSendComboGiftSendMode();

        /**
         * Both integral providers return a boxed Long, so the type allows null, and unboxing a
         * null into a long throws NullPointerException.
         */
        Long provideSentGiftsProvidedIntegral(String taskId);

        Long provideSentGiftsProvidedIntegral2(String taskId);

        boolean provideShowDuetOnMicQueue();

        boolean provideShowPlayMode();

        TuneParametersModule provideTuneParametersModule();

        /**
         * Both forbidden times are longs with no unit fixed by the type.
         */
        long provideUserCurrentForbiddenMicTime();

        long provideUserCurrentForbiddenTalkTime();

        /**
         * RoleEnum is the role type passed to many IView callbacks, such as
         * onReceivedRoomManagersChanged.
         */
        RoomConfig.RoleEnum provideUserCurrentIdentity();

        VoiceSeatsUserEntity provideVoiceSeat1User();

        VoiceSeatsUserEntity provideVoiceSeat2User();

        /**
         * Same signature as provideAnchorStreamModeChangedBySelfRequest.
         */
        boolean queryAnchorStreamModeChangedBySelfRequest(String taskId);

        boolean querySelfIsOnMic();

        /**
         * position comes first, the same int that provideLastClickedCompereBGSCategoryPosition
         * returns.
         */
        void recordCompereBGSCategoryClicked(int position, CompereBGSCategoryEntity category);

        /**
         * exitRoom and switchRoom are two adjacent booleans, so their order is not checked by the
         * compiler.
         */
        void releaseRoom(boolean exitRoom, boolean switchRoom);

        /**
         * Agreeing takes an int userId, while IModelSubscriber.onReceivedDuetApplyRemoved reports
         * the same kind of int id.
         */
        void requestAgreeApplyDuetDeputy(Context context, String taskId, int userId);

        /**
         * The invite pair differ only in userId: allowing takes one, refusing does not.
         */
        void requestAllowDuetDeputyInvite(Context context, String taskId, String duetId, int userId);

        /**
         * User ids are Strings here, while many other methods use int ids. The subscriber's
         * failure and success callbacks carry taskId and anchorUserId back, but not deputyUserId.
         */
        void requestAnchorInformation(Context context, String taskId, String anchorUserId, String deputyUserId);

        void requestAppendAttentionsSilence(Context context, BaseUserEntity userEntity);

        /**
         * On failure, IModelSubscriber.onRequestAppendMicSequenceFailed returns a boolean to the
         * model; on success, onRequestAppendMicSequenceSucceed reports isFirst.
         */
        void requestAppendMicSequence(Context context, AccompanyInfo accompanyInfo, MicDuetParamEntity duetParam);

        /**
         * userId comes before roomId here and in the query form, while
         * onQueryRoomCollectHintShownCountSucceed reports roomId first.
         */
        void requestAppendRoomCollectHintShownCount(Context context, int userId, String roomId);

        void requestApplyDuetDeputy(Context context, String taskId);

        /**
         * The three overloads for the all page add, in turn, a BaseUserEntity and then an at-user
         * list before that entity; time is a long in each.
         */
        void requestBuildLocalAllPageSystemChatMessage(CharSequence content, long time);

        void requestBuildLocalAllPageSystemChatMessage(CharSequence content, long time, BaseUserEntity userEntity);

        void requestBuildLocalAllPageSystemChatMessage(CharSequence content, long time, List<AtUserEntity> atUsers,
                BaseUserEntity userEntity);

        /**
         * The barrage and chat pages each have two plain overloads and a WithGroupIdCompere form
         * that appends a groupId String.
         */
        void requestBuildLocalBarragePageSystemChatMessage(CharSequence content, long time);

        void requestBuildLocalBarragePageSystemChatMessage(CharSequence content, long time, BaseUserEntity userEntity);

        void requestBuildLocalBarragePageSystemChatMessageWithGroupIdCompere(CharSequence content, long time,
                BaseUserEntity userEntity, String groupId);

        void requestBuildLocalChatPageSystemChatMessage(CharSequence content, long time);

        void requestBuildLocalChatPageSystemChatMessage(CharSequence content, long time, BaseUserEntity userEntity);

        void requestBuildLocalChatPageSystemChatMessageWithGroupIdCompere(CharSequence content, long time, BaseUserEntity userEntity,
                String groupId);

        void requestCancelApplyDuetDeputy(Context context, String taskId);

        /**
         * requestRunDelayedTask returns nothing, so the Runnable itself is the only handle this
         * interface offers for cancelling.
         */
        void requestCancelDelayedTask(Runnable task);

        void requestCancelFollowUser(Context context, BaseUserEntity userEntity);

        /**
         * pushUrl, pullUrl and the id are three Strings in a row, as in requestChangeInteractUrl,
         * so a swap compiles.
         */
        void requestChangeAnchorUrl(String pushUrl, String pullUrl, String taskId);

        /**
         * The interval is a long, as with requestChangeGiftAutoSendInterval.
         */
        void requestChangeBarrageInterval(long interval);

        void requestChangeDuetDeputyMic(CurrentDuetDeputyUserEntity deputyEntity);

        void requestChangeGiftAutoSendInterval(long interval);

        void requestChangeGiftLeadMic(MicQueueUserEntity micQueueUserEntity);

        /**
         * An int, the same type stored by saveAudioTaskId.
         */
        void requestChangeInteractAudioTaskId(int audioTaskId);

        void requestChangeInteractUrl(String pushUrl, String pullUrl, String streamId);

        void requestChangePullUrl(String pullUrl);

        /**
         * seatIndex is the same int used by the voice seat join and leave calls.
         */
        void requestChangeStreamMode2PullInteract(int seatIndex, StreamConfigEntity streamConfig);

        /**
         * Three String ids are followed by treasureType, sourceType, boxId and count, four ints in
         * a row, so misordered arguments compile. Its success callback reports a different set:
         * roomId, treasureId and the index, count and view sizes.
         */
        void requestCheckCurrentTreasureBox(Context context, String roomId, String userId, String treasureId, int treasureType, int sourceType, int boxId, int count,
                PointF point, long expireSec);

        /**
         * The subscriber's success and failure callbacks both carry the same RoomActivityEntity
         * back.
         */
        void requestClaimRoomActivity(Context context, RoomActivityEntity activityEntity);

        void requestClearGiftAutoSendTracks();

        void requestCloseBarrages();

        /**
         * The subscriber reports through separate collect and un-collect callbacks, each with
         * Success(int count) and Fail(errorCode, message).
         */
        void requestCollectRoom(Context context, boolean isCollect, String roomId);

        void requestCollectSong(Context context, int accompanyId);

        void requestCompleteAnyGiftAutoSend();

        /**
         * Answered by onRequestExitRoomSucceed or onRequestExitRoomFailed.
         */
        void requestExitRoom(Context context);

        void requestFollowSinger(Context context, BaseUserEntity userEntity);

        void requestFollowUser(Context context, BaseUserEntity userEntity);

        /**
         * The failure callback also echoes isAuto and roomId, the success callback adds a long
         * rewardCount, and onRequestGetCurrentTreasureBoxFailedByNoMore carries no errorCode.
         */
        void requestGetCurrentTreasureBox(Context context, String roomId, boolean isAuto, String treasureId, String captcha, int treasureIndex, int treasureCount,
                int viewWidth, int viewHeight, PointF location, long timeMillis);

        /**
         * The failure and success callbacks both carry startTime and endTime back, so a receiver
         * can tell which range a result belongs to.
         */
        void requestGiftWeekRanking(Context context, long startTime, long endTime);

        /**
         * Answered by onRequestGiftsSucceed(List<ImagePresentEntity>) or
         * onRequestGiftsFailed(errorCode, message).
         */
        void requestGifts(Context context, boolean forceRefresh);

        /**
         * onRequestJoinVoiceSeatsFailed and onRequestJoinVoiceSeatsSucceed both carry seatIndex
         * and ticket back, which lets a result be matched to its request.
         */
        void requestJoinVoiceSeats(Context context, int seatIndex, String ticket);

        /**
         * The reason enum is the same type that IModelSubscriber.onReceivedSelfLeaveVoiceSeat and
         * onReceivedUserLeaveVoiceSeats report.
         */
        void requestLeaveVoiceSeats(Context context, VoiceSeatsUserEntity seatUser, VoiceSeatsLeaveMessage.LeaveReasonEnum reason);

        /**
         * The result comes through the listener passed here, not through IModelSubscriber.
         */
        void requestLoadCompereBGSResource(CompereBGSEntity bgsEntity, RoomCompereBGSResources.ResourceLoadListener listener);

        /**
         * Gifts and receivers travel as org.json JSONArrays.
         * IModelSubscriber.onReceivedMultiSendGiftCheck carries the same two arrays back with a
         * message and an isEnough flag.
         */
        void requestMultiSendGift(Context context, JSONArray presents, JSONArray receivers, MicQueueUserEntity sendPacketUserEntity);

        /**
         * The result callbacks carry seatIndex and seatUser back and add a streamId that this
         * request does not take.
         */
        void requestNewInteractAddresses(Context context, VoiceSeatsUserEntity seatUser, int seatIndex);

        /**
         * isLowLatency and isAnchor are adjacent booleans, so their order is not checked by the
         * compiler.
         */
        void requestNotifyDuetLowLatencyModeChanged(Context context, String taskId, boolean isLowLatency, boolean isAnchor);

        void requestNotifyServerDuetChangeMessageReceived(Context context, String taskId, String duetId, String messageId);

        void requestNotifyServerNotRemindMic(Context context, String taskId);

        void requestOpenBarrages();

        /**
         * The receiver passed here comes back in onRequestOpenRedPacketSucceed and
         * onRequestOpenRedPacketFailed.
         */
        void requestOpenRedPacket(Context context, RedPacketEntity redPacketEntity, ReceiveRedPacketDialogResultReceiver receiver);

        void requestPauseCompereBGM();

        void requestPlayCompereBGS(CompereBGSEntity compereBGS);

        /**
         * streamType is a plain int, so the compiler accepts any value.
         */
        void requestPreparedStream(int streamType, boolean isReconnect, StreamConfigEntity streamConfig);

        void requestPullInteractStream(boolean isReconnect, StreamConfigEntity streamConfig);

        /**
         * The by-init-room form takes only isReconnect and no StreamConfigEntity.
         */
        void requestPullInteractStreamByInitRoom(boolean isReconnect);

        /**
         * Overloaded: the second form inserts an isDuet flag before the StreamConfigEntity;
         * startPosition is an int in both.
         */
        void requestPullStream(boolean isReconnect, int startPosition, StreamConfigEntity streamConfig);

        void requestPullStream(boolean isReconnect, int startPosition, boolean isDuet, StreamConfigEntity streamConfig);

        /**
         * startProgress is the int later returned by provideCurrentPushDuetDeputyStartProgress.
         */
        void requestPushDuetDeputyStream(int startProgress, MicQueueUserEntity anchorEntity, CurrentDuetDeputyUserEntity deputyEntity,
                AccompanyInfo accompanyInfo);

        void requestPushInteractStream(boolean isReconnect, VoiceSeatsUserEntity seatUser, int seatIndex, StreamConfigEntity streamConfig);

        /**
         * isReconnect and isDuet are adjacent booleans, so their order is not checked by the
         * compiler.
         */
        void requestPushStream(MicQueueUserEntity micQueueUserEntity, AccompanyInfo accompanyInfo, boolean isReconnect, boolean isDuet, String taskId);

        void requestQueryRoomCollectHintShownCount(Context context, int userId, String roomId);

        /**
         * onRequestRedPacketVerifySucceed reports needVerify with the same entity.
         */
        void requestRedPacketVerifyInfo(Context context, RedPacketEntity redPacketEntity);

        void requestRefuseDuetDeputyInvite(Context context, String taskId, String duetId);

        /**
         * The subscriber's onRequestRemoveCurrentMicSequenceSucceed and
         * onRequestRemoveCurrentMicSequenceFailed carry the same MicQueueUserEntity and
         * MoveReasonEnum pair back.
         */
        void requestRemoveCurrentAnchor(Context context, MicQueueUserEntity anchorEntity, MicSequenceData.MoveReasonEnum reason,
                boolean silence);

        /**
         * Both result callbacks carry anchor, deputy and reason back; the silence flag is not
         * echoed.
         */
        void requestRemoveCurrentDuetDeputy(Context context, MicQueueUserEntity anchorEntity, CurrentDuetDeputyUserEntity deputyEntity,
                MicSequenceData.MoveReasonEnum reason, boolean silence);

        /**
         * IModelSubscriber.onHandleResidualMicSequence also carries a String id.
         */
        void requestRemoveResidualMicSequence(Context context, String taskUid);

        void requestResendGift(Context context, BaseUserEntity receiver, String taskId, int index);

        void requestResendGift(Context context, MicQueueUserEntity micQueueUserEntity, int index);

        /**
         * Takes the message object itself, the same type as the presenter's resendMessage.
         */
        void requestResendMessage(AbsRoomChatMessage message);

        void requestResumeCompereBGM();

        /**
         * onReceivedRoomModeActivityStatusSuccess carries a boxed Integer status, which may be
         * null; unboxing a null throws NullPointerException.
         */
        void requestRoomModeActivityStatus(Context context, String roomId);

        /**
         * delayMillis is a long; the method returns nothing, so no id is handed back.
         */
        void requestRunDelayedTask(Runnable task, long delayMillis);

        void requestSendChatMessage(String content);

        /**
         * Three overloads share a leading Context and RoomGiftSendCacheEntity: this one targets a
         * BaseUserEntity with a taskId and count, and the others target a MicQueueUserEntity with
         * or without a count.
         */
        void requestSendGift(Context context, RoomGiftSendCacheEntity cacheEntity, BaseUserEntity receiver, String taskId, int count);

        /**
         * The final modifier on a parameter of an abstract method has no effect on
         * implementations, which may leave it off.
         */
        void requestSendGift(Context context, RoomGiftSendCacheEntity cacheEntity, final MicQueueUserEntity userEntity);

        void requestSendGift(Context context, RoomGiftSendCacheEntity cacheEntity, MicQueueUserEntity userEntity, int count);

        void requestSendIMGroupMemberLocalSysMessage(String userId, String content, long time);

        /**
         * messageType is a plain int paired with both a String content and a MultiLanguageString.
         */
        void requestSendIMGroupRoomCommonMessage(int messageType, String content, MultiLanguageString multiLanguageContent);

        /**
         * IModelSubscriber.onReceivedMicAccompanyLyric carries the same taskId with a parsed
         * NewLyricInfo.
         */
        void requestSendMicAccompanyLyricMessage(String taskId, String lyricUrl);

        void requestSendSavedChatMessage();

        void requestSendStickerMessage(int stickerId, TextureInfo textureInfo);

        void requestSilenceDownloadImage(String image);

        /**
         * onRequestSingingLyricSucceed and onRequestSingingLyricFailed both carry the SingModeEnum
         * back.
         */
        void requestSingingLyric(RoomConfig.SingModeEnum singMode, AccompanyEntity accompanyEntity);

        void requestStartDuetStatistics(MicQueueUserEntity micQueueUserEntity, NewLyricInfo lyricInfo);

        void requestStartGiftAutoSend(int presentId, int count);

        /**
         * onRequestStaticLyricSucceed carries the accompany id as a String, while other accompany
         * ids in this contract are ints.
         */
        void requestStaticLyric(String taskId, AccompanyInfo accompanyInfo);

        /**
         * Takes a reason String, which requestStopGiftAutoSend and requestClearGiftAutoSendTracks
         * do not.
         */
        void requestStopAndResetAnyGiftAutoSend(String reason);

        /**
         * Stop and switch take an AccompanyInfo, while pause and resume take nothing.
         */
        void requestStopCompereBGM(AccompanyInfo accompanyInfo);

        void requestStopGiftAutoSend(int index);

        void requestStopPullInteractStream();

        void requestStopPullStream(StreamConfigEntity streamConfig);

        void requestStopPullStreamByConnectFailed();

        void requestStopPushInteractStream();

        void requestStopPushStream(StreamConfigEntity streamConfig);

        void requestSwitchCompereBGM(AccompanyInfo accompanyInfo);

        void requestSyncCollectedAccompanies(Context context);

        void requestSyncRoomActivities(Context context);

        void requestSyncRoomActivitiesDelay(Context context);

        /**
         * Answered on success by onUpdateRoomConfigsSucceed.
         */
        void requestSyncRoomConfigs(Context requireContext);

        void requestSyncRoomFloatWindow(Context context);

        void requestSyncRoomRedPackets(Context context);

        void requestSyncServerMemberList(Context context);

        void requestSyncServerMicSequence(Context context);

        /**
         * isForce is the only flag; IModelSubscriber.onReceivedTreasureBoxStateMismatched takes no
         * arguments.
         */
        void requestSyncServerTreasureBoxStatus(Context context, boolean isForce);

        void requestSyncUserKdNum(Context context);

        void requestUpdateDuetDeputyStream(MicQueueUserEntity anchorEntity, CurrentDuetDeputyUserEntity deputyEntity);

        void requestUpdateGiftAutoSendTracks(RoomGiftSendCacheEntity cacheEntity);

        void requestUserAttentions(Context context, int userId);

        /**
         * The revise results differ in what they carry: ban mic, public, restrict, play mode and
         * treasure box receive mode echo the requested value on both success and failure, while
         * name, cut-sing mode, song count and sing mode echo it only on success. Where it is not
         * echoed, a receiver that needs the attempted value has to keep it itself.
         */
        void reviseRoomBanMicQueue(Context context, RoomConfig.BanMicModeEnum banMicMode);

        /**
         * Takes the mode as a String, while IView and provideRoomCurrentCutSongMode use the
         * RoomConfig.RoomCutSongMode enum; the success callback also carries a String.
         */
        void reviseRoomCutSingMode(Context context, String cutSongMode);

        void reviseRoomName(Context context, String roomName);

        /**
         * The failure callback returns isOpen but not the password.
         */
        void reviseRoomPassword(Context context, String password, boolean isOpen);

        /**
         * Sets both settings in one call, with two adjacent booleans whose order is not checked by
         * the compiler.
         */
        void reviseRoomPasswordAndRoomPublic(Context context, String password, boolean isPasswordOpen, boolean isPublic);

        void reviseRoomPlayMode(Context context, RoomConfig.RoomPlayMode playMode);

        void reviseRoomPublic(Context context, boolean isPublic);

        void reviseRoomRestrictMode(Context context, RoomConfig.RoomRestrictMode restrictMode);

        /**
         * Takes an int songCount, while the view and provideRoomCurrentSingCountMode use
         * RoomConfig.RoomSingCountMode.
         */
        void reviseRoomSongCountMode(Context context, int songCount);

        void reviseSingMode(Context context, RoomConfig.SingModeEnum singMode);

        void reviseTreasureBoxReceiveMode(Context context, RoomConfig.RoomTreasureBoxReceiveMode receiveMode);

        void saveAnchorStreamModeChangedBySelfRequest(String taskId);

        void saveAudioTaskId(int audioTaskId);

        void saveChatText(SpannableStringBuilder chatText, ArrayList<AtUserEntity> atUsers);

        void saveCurrentLyric(NewLyricInfo lyricInfo);

        void saveDoNotNotifyYourTurnTask(String taskId);

        void saveDuetDeputyStreamModeChangedBySelfRequest(String duetId);

        /**
         * endTime is an int, so a millisecond value cannot exceed 2147483647, about 24.8 days.
         */
        void saveDuetHalfSongModeEndTimeMillis(int endTime, boolean isAnchor);

        void saveHasNotifiedAnchorRemovedTaskId(String taskId);

        void saveHasNotifiedDeputyRemovedDuetId(String duetId);

        void saveNotifyPushStreamReached(boolean reached);

        void saveOnlineResourceAccompanyPushStreamRecord(PushStreamRecordEntity record);

        void saveRequestRemoveByStreamErrorFailedDeputy(DuetDeputyUserEntity deputyEntity);

        void saveRequestRemoveByStreamErrorFailedTaskId(String taskId);

        /**
         * provideCollectRoomStatus returns a boolean of the same kind.
         */
        void saveRoomCollectStatus(boolean isCollected);

        void setNotifyPullStreamStarted(boolean started);

        /**
         * The local and server switch setters have identical signatures, so only the method name
         * tells them apart.
         */
        void setStickerLocalSwitch(boolean isOpen, int userId, long time);

        void setStickerServerSwitch(boolean isOpen, int userId, long time);

        /**
         * Takes one subscriber rather than adding to a list, and the interface declares no remove
         * method.
         */
        void setSubscriber(IModelSubscriber subscriber);

        /**
         * Android SparseArray maps int keys to values; both arrays hold boxed Integer values, so a
         * stored null would throw on unboxing.
         */
        void silenceNotifyServerCompereBGSUsed(Context context, SparseArray<Integer> bgsCountArray, SparseArray<Integer> bgsTypeArray);

        /**
         * The dress-shop form inserts a dressId String between url and source; action, url and
         * dressId are consecutive Strings.
         */
        void silenceNotifyServerFloatWindowClicked(Context context, String action, String url,
                RoomConfig.RoomFloatWindowSourceEnum source);

        void silenceNotifyServerFloatWindowClickedForDressShop(Context context, String action, String url, String dressId,
                RoomConfig.RoomFloatWindowSourceEnum source);

        void silenceNotifyServerFloatWindowCloseClicked(Context context);

        /**
         * roomId, taskId, anchorId and deputyId match the leading parameters of
         * IModelSubscriber.onReceivedMicSingerChangedToSelfMessage; sendTime and receiveTime are
         * two adjacent longs.
         */
        void silenceNotifyServerReceivedMicSingerChangedMessage(Context context, String roomId, String taskId, String anchorId, String deputyId,
                long sendTime, long receiveTime);

        /**
         * Answered on success by the no-argument
         * onSilenceRequestRemoveAnchorByStreamErrorAgainSucceed.
         */
        void silenceRequestRemoveAnchorByStreamErrorAgain(Context context, String taskId);

        void silenceRequestRemoveDeputyByStreamErrorAgain(Context context, String taskId, String duetId);

        /**
         * IModelSubscriber.onTrtcConfigMismatched takes no arguments.
         */
        void silenceSyncTrtcConfigs(Context context);

        void skipRedPacket(RedPacketEntity redPacketEntity);

        void skipRoomActivity(RoomActivityEntity activityEntity);

        /**
         * On a match, IModelSubscriber.onTurnAnchorAvatar2NormalStatusTaskMatched receives an
         * entity of the same type.
         */
        void startTurnAnchorAvatar2NormalStatusDelayTask(MicQueueUserEntity anchorEntity, long delayMillis);

        void startTurnDeputyAvatar2NormalStatusDelayTask(CurrentDuetDeputyUserEntity deputyEntity, long delayMillis);

        /**
         * roomId and userId are both Strings, so their order is not checked by the compiler.
         */
        void subscribeAudioService(Context context, String roomId, String userId);

        /**
         * The reconnect flag is the only input; unsubscribeChatMessages takes none.
         */
        void subscribeChatMessages(boolean isReconnect);

        void subscribeChatResponse();

        void subscribeChatStickers();

        void subscribeCommonMessages();

        void subscribeGiftMessages();

        void subscribeHeadsetStateChangedMessages();

        void subscribeMicSequence();

        void subscribeMicSequenceCount();

        /**
         * The two overloads differ only by a roomId String after Context. goodDelay, badDelay,
         * interval and timeout are four ints in a row, so their order is not checked by the
         * compiler.
         */
        void subscribeNetworkDelay(Context context, int goodDelay, int badDelay, int interval, int timeout, String host);

        void subscribeNetworkDelay(Context context, String roomId, int goodDelay, int badDelay, int interval, int timeout, String host);

        void subscribeRedPacketMessages();

        void subscribeRoomActivities();

        void subscribeRoomAnimations();

        void subscribeRoomMembers();

        void subscribeSettingsRoomConfig();

        void subscribeTreasureBoxMessages();

        void subscribeVoiceSeatsMessages();

        /**
         * Same parameters and return type as initRoom; IModelSubscriber.onSwitchRoomSucceed takes
         * no arguments.
         */
        boolean switchRoom(Context context, RoomEntity roomEntity, int screenWidth, int screenHeight, int pingIconSize, int pingTextSize, int entrySource);

        void unsubscrbeChatStickers();

        void unsubscribeAudioService();

        void unsubscribeChatMessages();

        void unsubscribeChatResponse();

        void unsubscribeCommonMessages();

        void unsubscribeGiftMessages();

        void unsubscribeHeadsetStateChangedMessages();

        void unsubscribeMicSequence();

        void unsubscribeMicSequenceCount();

        void unsubscribeNetworkDelay();

        void unsubscribeRedPacketMessages();

        void unsubscribeRoomActivities();

        void unsubscribeRoomAnimations();

        void unsubscribeRoomMembers();

        void unsubscribeSettingsRoomConfig();

        void unsubscribeTreasureBoxMessages();

        void unsubscribeVoiceSeatsMessages();

        /**
         * Nested in an interface, so implicitly public and static. Its fields are static final
         * ints set from literals, which makes them compile-time constants copied into the code
         * that uses them; changing a value means recompiling every user, not just this class.
         */
        class VoteMessageType {
            public static final int CANCELED = 3;
            public static final int FINISHED = 2;
            public static final int STARTED = 1;
            /**
             * UNKNOWN, 0, is also what look returns for null and for any ToolsVotesAbstractMessage
             * that is none of the three recognised subclasses.
             */
            public static final int UNKNOWN = 0;

            /**
             * 根据投票消息的具体类型返回对应的常量
             */
            public static int look(ToolsVotesAbstractMessage message) {
                // The instanceof checks run in the order create, delete, finished. A
                // ToolsVotesDeleteMessage fails the first test and passes the second, so look
                // returns CANCELED, 3. A null message fails every test and yields 0 without
                // throwing. If one of these types extended another, the earlier test would win.
                return message instanceof ToolsVotesCreateMessage ? STARTED
                        : message instanceof ToolsVotesDeleteMessage ? CANCELED
                        : message instanceof ToolsVotesFinishedMessage ? FINISHED : UNKNOWN;
            }
        }

        /**
         * Nested in IModel and installed with IModel.setSubscriber. Most onRequest...Failed
         * methods carry an int errorCode and a String message, and many result callbacks repeat
         * the request's own arguments, such as seat index and ticket, red packet and receiver, or
         * a time range.
         */
        interface IModelSubscriber {
            /**
             * audioMode is a plain int with no range in the type.
             */
            void onAudioModeChangedDuringAudioFocusLoss(int audioMode);

            void onConnectIMGroupFailed();

            void onConnectIMGroupIntercepted();

            /**
             * Only the success form carries data, the groupId String.
             */
            void onConnectIMGroupSucceed(String groupId);

            void onHandleResidualMicSequence(String taskId);

            /**
             * Four booleans in a row, so a misordered flag still compiles.
             */
            void onHeadsetStateChanged(boolean isConnected, boolean hasMicrophone, boolean isBluetooth, boolean isFirst);

            void onMicNetworkInstabilityCheckTimeout();

            void onMyPromoRedPacketChanged(boolean hasPromoRedPacket, long remainTime);

            /**
             * roomId comes first and userId last, the reverse of the requests that produce it.
             */
            void onQueryRoomCollectHintShownCountSucceed(String roomId, int shownCount, boolean isCollected, int userId);

            void onReceiveRoomEnterMessage(BaseUserEntity userEntity, boolean isSelf);

            /**
             * userId and reason are ints, taskId and message are Strings.
             */
            void onReceivedAnchorBeRemoved(int userId, String taskId, int reason, String message);

            void onReceivedAudioFocusChanged(boolean hasFocus);

            void onReceivedAutoSendGiftCleared();

            /**
             * Carries the cache entity with the index; the view's onReceivedAutoSendGiftCompleted
             * takes only the index.
             */
            void onReceivedAutoSendGiftCompleted(RoomGiftSendCacheEntity cacheEntity, int index);

            void onReceivedAutoSendGiftInserted(RoomGiftSendCacheEntity cacheEntity, int index, int count);

            void onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(boolean isVisible, int index, long remainTimeMillis);

            void onReceivedAutoSendGiftRemoved(int index);

            /**
             * Carries sentCount and isFinished beyond the index and count that the view's update
             * takes.
             */
            void onReceivedAutoSendGiftUpdated(RoomGiftSendCacheEntity cacheEntity, int index, int count, int sentCount, boolean isFinished);

            void onReceivedBanMicModeChanged(BaseUserEntity operator, long time, RoomConfig.BanMicModeEnum banMicMode);

            void onReceivedBarrageMessage(AbsRoomChatMessage message, boolean isSelf);

            /**
             * index, combo, sendCount, totalCount and multiple are ints split only by the sender
             * and the present entity; insert, change and replace share this exact list.
             */
            void onReceivedChangeGiftMessage(int index, BaseUserEntity sender, SketchyPresentEntity presentEntity, int combo, int sendCount, int totalCount,
                    int multiple, NormalRoomPresentReceiveUser receiver, RoomConfig.RoomSendGiftMode sendGiftMode);

            /**
             * userId is an int and time a long, followed by a reward list and a
             * MultiLanguageString.
             */
            void onReceivedCharmReward(int userId, long time, List<LevelAndCharmRewardEntity> rewards, MultiLanguageString content);

            void onReceivedChatFirstAtMeIndexChanged(int index);

            void onReceivedCompereAccompanyFinished(boolean isCompleted);

            void onReceivedCompereBGSFinished();

            /**
             * finishSec comes before count here, the reverse of the view's
             * onReceivedTreasureBoxChanged.
             */
            void onReceivedCurrTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum boxImage, long finishSec, int count);

            void onReceivedCurrentSongCollectStatusChanged(int accompanyId, int collectStatus);

            void onReceivedCurrentSongLowLatencyModeChanged(boolean isLowLatency, BaseUserEntity operator, MicQueueUserEntity anchorEntity);

            void onReceivedDeleteGiftMessage(int index);

            /**
             * The reasons arrive as a list, together with an isSelf flag and a long time.
             */
            void onReceivedDeleteMicQueueReasonMessage(BaseUserEntity operator, List<MicqueueRemoveReasonEntity> reasons,
                    boolean isSelf, long time);

            /**
             * Anchor and deputy section events share sectionIndex and interval ints; the deputy
             * form adds a duetId.
             */
            void onReceivedDuetAnchorReachedNewSectionWithInterval(String taskId, int sectionIndex, int interval);

            /**
             * Appended and updated events carry a DuetAppliedUserEntity, while removal carries
             * only an int userId.
             */
            void onReceivedDuetApplyAppended(String taskId, DuetAppliedUserEntity appliedUser);

            void onReceivedDuetApplyRemoved(String taskId, int userId);

            void onReceivedDuetApplyUpdated(String taskId, DuetAppliedUserEntity appliedUser);

            void onReceivedDuetApplyUsersChanged(String taskId, boolean isAppended, BaseUserEntity userEntity, int count);

            void onReceivedDuetDeputyReachedNewSectionWithInterval(String taskId, String duetId, int sectionIndex, int interval);

            void onReceivedDuetDeputyRemovedButMismatchAnchor(BaseUserEntity operator, PreDuetDeputyUserEntity deputyEntity);

            /**
             * The pre-invite form adds a userId, accompanyName and message ahead of the same
             * anchor and inviter entities.
             */
            void onReceivedDuetInvitedSelf(String taskId, String duetId, BaseUserEntity anchor, BaseUserEntity inviter);

            void onReceivedDuetModeChanged(String taskId, int duetMode, int previousDuetMode);

            /**
             * isAnchor sits between the section and the characterIndex.
             */
            void onReceivedDuetNewSectionSingStartCharacterDetermined(String taskId, LyricDuetSection section, boolean isAnchor,
                    int characterIndex);

            void onReceivedDuetPreInvitedSelf(String taskId, int userId, String duetId, String accompanyName, String message, BaseUserEntity anchor,
                    BaseUserEntity inviter);

            void onReceivedDuetPreJoinRemovedSelf(MicQueueUserEntity anchorEntity, String duetId);

            void onReceivedDuetSectionSingCharacterChanged(String taskId, LyricDuetSection section, int sectionIndex, int character);

            /**
             * Same three ints as onReceivedStreamSingerChanged carries after its streamType.
             */
            void onReceivedDuetSingerChanged(int anchorUserId, int deputyUserId, int singerRole);

            void onReceivedEnterRoomMessageWithAnimation(int animationType, BaseUserEntity userEntity, boolean isSelf);

            /**
             * The limiter-mode gift, treasure box and multi-gift callbacks take whole message
             * objects rather than unpacked fields.
             */
            void onReceivedGiftInLimiterMode(OtherGiftMessage message);

            void onReceivedGiftStatistics(OtherSingResultMessage message);

            void onReceivedHistoryBroadcastMessages(List<AbsRoomChatMessage> messages);

            void onReceivedHistoryGroupMessages(List<AbsRoomChatMessage> messages);

            void onReceivedInsertGiftMessage(int index, BaseUserEntity sender, SketchyPresentEntity presentEntity, int combo, int sendCount, int totalCount,
                    int multiple, NormalRoomPresentReceiveUser receiver, RoomConfig.RoomSendGiftMode sendGiftMode);

            void onReceivedInstantSystemMessages(MemberChatMessage message);

            void onReceivedInteractAddressMismatched(VoiceSeatsUserEntity seatUser);

            void onReceivedInteractChanged(int seatIndex, boolean isSpeaking);

            void onReceivedKdNumChanged();

            void onReceivedKdRecharged();

            /**
             * The reason enum comes from RoomKickedMessage, followed by operator, kicked user and
             * a long time.
             */
            void onReceivedKickFromRoom(RoomKickedMessage.KickedReasonEnum reason, BaseUserEntity operator, BaseUserEntity kickedUser,
                    long time);

            void onReceivedLargeRedPacketAppear(RedPacketEntity redPacketEntity);

            void onReceivedLevelUpMessage(BaseUserEntity userEntity, LevelUpNotificationEntity notification, long time, long expireTime);

            void onReceivedMembersMismatching();

            void onReceivedMicAccompanyLyric(String taskId, NewLyricInfo lyricInfo);

            void onReceivedMicAutoBringMessage(String taskId, String content, long endTimeSeconds);

            void onReceivedMicQueueRemind(String taskId);

            void onReceivedMicSequenceCountChanged(int count);

            /**
             * Prior and removed share a shape: int userId, taskId, an int, then two name Strings.
             */
            void onReceivedMicSequencePrior(int userId, String taskId, int position, String accompanyName, String operatorName);

            void onReceivedMicSequenceRemoved(int userId, String taskId, int reason, String accompanyName, String operatorName);

            void onReceivedMicSequenceReplaced(String taskId, AccompanyEntity oldAccompany, AccompanyEntity newAccompany, long time);

            void onReceivedMicSequenceRequestIsFirstMic(MicQueueUserEntity micQueueUserEntity, boolean isFirst);

            void onReceivedMicSingerChangedToSelfMessage(String roomId, String taskId, String anchorId, String deputyId, long sendTime,
                    boolean isAnchor);

            void onReceivedMultiGiftInLimiterMode(OtherMultiGiftMessage message);

            /**
             * Carries back the same two JSONArrays that requestMultiSendGift took.
             */
            void onReceivedMultiSendGiftCheck(JSONArray presents, JSONArray receivers, String message, boolean isEnough);

            /**
             * host comes first here; the view's onReceivedNetworkDelayChanged takes only the int
             * delay.
             */
            void onReceivedNetworkDelayChanged(String host, int delay, String roomId, int level, int color);

            void onReceivedNewBroadcastMessage(AbsRoomChatMessage message);

            void onReceivedNewGroupMessage(AbsRoomChatMessage message);

            void onReceivedNewVoiceSeatsRequest();

            void onReceivedNextDuetDeputyPreparing(MicQueueUserEntity anchorEntity, CurrentDuetDeputyUserEntity deputyEntity,
                    PreDuetDeputyUserEntity preDeputyEntity, int countDown);

            /**
             * Nine parameters mixing ints and booleans (countDown, duetMode, isSelf, isDuet), so
             * their positions must be kept by hand. onReceivedNoneNextSinger takes the same
             * LastTaskEntity and StreamConfigEntity types.
             */
            void onReceivedNextSingerPreparing(LastTaskEntity lastTask, MicQueueUserEntity micQueueUserEntity, DecorationEntity pendant, int countDown,
                    StreamConfigEntity streamConfig, boolean isSelf, AnchorOrDuetDeputyDressInfo anchorDress, int duetMode, boolean isDuet);

            void onReceivedNoneLyric();

            void onReceivedNoneMoreTreasureBox();

            void onReceivedNoneNextSinger(LastTaskEntity lastTask, StreamConfigEntity streamConfig);

            void onReceivedOwnMicDeletedByPermissionDenied();

            void onReceivedOwnVoiceSeatsInviteJoin(VoiceSeatsTicketEntity ticket, BaseUserEntity inviter);

            void onReceivedOwnVoiceSeatsRequestAllowed(VoiceSeatsTicketEntity ticket, BaseUserEntity operator);

            void onReceivedOwnVoiceSeatsRequestRejected(String message, BaseUserEntity operator);

            void onReceivedPingHostChange(String host);

            void onReceivedPreInviteDuetDeputyFullInformation(MicQueueUserEntity anchorEntity, CurrentDuetDeputyUserEntity deputyEntity);

            void onReceivedPreloadDress(List<MemberPreloadDressInfo> dressInfos);

            void onReceivedPrivateChatUnreadCountChanged(long goodCounts, long followCounts, long chatCounts, long singCounts, long channelPresentationCounts, long contributionBillboardCounts, long myPresentCounts);

            void onReceivedPromoRedColdTImeUUpdate(long coldTime, int type);

            /**
             * userId is an int, and startTime and endTime are adjacent longs.
             */
            void onReceivedPromoRedPacketAppear(String redPacketId, String roomId, String roomName, RoomConfig.RoomTypeEnum roomType, int userId,
                    long startTime, long endTime);

            void onReceivedPromoRedPacketChanged(RedPacketEntity redPacketEntity, long delay);

            void onReceivedPushStreamReachedDuetHalfModeEnd();

            void onReceivedRecordSingFailed(int errorCode);

            void onReceivedRecordSingSucceed();

            void onReceivedRedPacketQueueCountChanged(int count);

            void onReceivedRemoteSingerPushEnd(int userId);

            void onReceivedReplaceGiftMessage(int index, BaseUserEntity sender, SketchyPresentEntity presentEntity, int combo, int sendCount,
                    int totalCount, int multiple, NormalRoomPresentReceiveUser receiver, RoomConfig.RoomSendGiftMode sendGiftMode);

            /**
             * Carries a RestrictEntity besides the mode, with the usual operator and time up
             * front.
             */
            void onReceivedRestrictModeChanged(BaseUserEntity operator, long time, boolean isSelf, RoomConfig.RoomRestrictMode restrictMode,
                    RestrictEntity restrictEntity);

            void onReceivedRoomActivityClosed();

            void onReceivedRoomActivityColdTimeCountDownUpdated(long time);

            void onReceivedRoomBackgroundChanged(int imageId, String imageRes);

            void onReceivedRoomChatStickerMessageClear();

            void onReceivedRoomChatStickerMessageInsert(RoomChatStickerMessage chatStickerMessage, int index);

            void onReceivedRoomChatStickerMessageRemove(int index);

            void onReceivedRoomChatStickerMessageReplace(RoomChatStickerMessage chatStickerMessage, int index);

            /**
             * Room setting change callbacks here start with a BaseUserEntity operator and a long
             * time, a pattern the label, notice and manager callbacks do not follow.
             */
            void onReceivedRoomCodeChanged(BaseUserEntity operator, long time, String roomCode);

            void onReceivedRoomCutSongModeChanged(BaseUserEntity operator, long time, RoomConfig.RoomCutSongMode cutSongMode);

            void onReceivedRoomLabelChanged(RoomLabelListEntity roomLabel);

            void onReceivedRoomManagersChanged(List<BaseUserEntity> admins, boolean isSelfChanged);

            void onReceivedRoomMembersChanged(List<MembersUserEntity> members);

            void onReceivedRoomMembersCountChanged(int count);

            void onReceivedRoomModeActivityStatusFailed(int errorCode, String message, String roomId);

            void onReceivedRoomModeActivityStatusSuccess(Integer status, String roomId);

            void onReceivedRoomNameChanged(BaseUserEntity operator, long time, String roomName);

            void onReceivedRoomNoticeChanged(RoomCommonMessage message);

            void onReceivedRoomPasswordChanged(BaseUserEntity operator, long time, boolean isOpen, String password);

            /**
             * Adds an int[] of play mode values and two booleans after the mode.
             */
            void onReceivedRoomPlayModeChanged(BaseUserEntity operator, long time, RoomConfig.RoomPlayMode playMode, int[] playModeValues,
                    boolean isShowPlayMode, boolean isSelf);

            void onReceivedRoomPublicStatusChanged(BaseUserEntity operator, long time, boolean isPublic);

            void onReceivedRoomQuitMessage(BaseUserEntity userEntity, boolean isSelf);

            void onReceivedRoomSingCountChanged(BaseUserEntity operator, long time, RoomConfig.RoomSingCountMode singCountMode);

            void onReceivedRoomSingModeChanged(BaseUserEntity operator, long time, RoomConfig.SingModeEnum singMode);

            void onReceivedRoomStreamConfigChanged(StreamConfigEntity streamConfig);

            void onReceivedRoomWeekRankingMessage(RoomWeekRankingMessage message);

            /**
             * status is a plain int with no set of values in the type.
             */
            void onReceivedSelfDuetInviteReceipt(String taskId, String duetId, BaseUserEntity inviter, int status);

            void onReceivedSelfIsInVoiceSeatsRequestQueueChanged(boolean isInQueue);

            void onReceivedSelfIsOnVoiceSeatsMismatched(boolean isOnSeat, VoiceSeatsUserEntity seatUser);

            void onReceivedSelfJoinVoiceSeat(int seatIndex, VoiceSeatsUserEntity seatUser, BaseUserEntity operator, StreamConfigEntity streamConfig);

            void onReceivedSelfLeaveVoiceSeat(VoiceSeatsLeaveMessage.LeaveReasonEnum reason, BaseUserEntity operator);

            void onReceivedSelfMicRemovedByThirdPartyReason(long time);

            void onReceivedSendMessageResponse(AbsRoomChatMessage message);

            void onReceivedShowRoomPlayModeChanged(boolean isShow);

            void onReceivedSingerMismatched();

            void onReceivedSingerSyncFinished();

            void onReceivedSingingEnded(BaseUserEntity singer);

            void onReceivedSingingNetworkUnstable();

            /**
             * Duet start errors carry a MoveReasonEnum, while onReceivedStartSingError carries an
             * int code and a message.
             */
            void onReceivedStartDuetSingError(MicSequenceData.MoveReasonEnum reason, String taskId, String duetId);

            void onReceivedStartSingError(int errorCode, String message);

            void onReceivedStreamAutoFinished(MicSequenceData.MoveReasonEnum reason);

            /**
             * The stream callbacks key everything by an int streamType followed by further ints,
             * so the compiler does not check their order.
             */
            void onReceivedStreamConnectStatusChanged(int streamType, int status, int errorCode);

            void onReceivedStreamProgressUpdated(int streamType, int progress, int duration, int startTime);

            void onReceivedStreamSingerChanged(int streamType, int anchorUserId, int deputyUserId, int singerRole);

            void onReceivedStreamStatusChanged(int streamType, int status);

            void onReceivedSystemSettings(SystemSettingsMessage message);

            /**
             * userId is a long here, unlike the int user ids elsewhere; this signature is
             * identical to the InLimiterMode variant, so only the method name separates them.
             */
            void onReceivedThisRoomGiftRewardCriticalHit(long userId, int presentId, int count, String nickname, int multiple, int rewardCount, long time,
                    int rewardType);

            void onReceivedThisRoomGiftRewardCriticalHitInLimiterMode(long userId, int presentId, int count, String nickname, int multiple,
                    int rewardCount, long time, int rewardType);

            void onReceivedTopRedPacketChanged(RedPacketEntity redPacketEntity, int count, int index);

            void onReceivedTopRedPacketColdTimeChanged(int time);

            void onReceivedTopThreeMicSequenceChanged(List<MicQueueUserEntity> micQueueUsers);

            void onReceivedTreasureBoxAppearedInLimiterMode(RoomTreasureBoxAppearMessage message);

            /**
             * The with-change form adds a TreasureBoxImageEnum and a long finishSec ahead of the
             * shared count, owner, treasureId, content and level.
             */
            void onReceivedTreasureBoxAppearedWithChange(RoomConfig.TreasureBoxImageEnum boxImage, long finishSec, int count,
                    BaseUserEntity ownerUserEntity, String treasureId, MultiLanguageString content, int level);

            void onReceivedTreasureBoxAppearedWithoutChange(int count, BaseUserEntity ownerUserEntity, String treasureId,
                    MultiLanguageString content, int level);

            void onReceivedTreasureBoxFinishedInLimiterMode(RoomTreasureBoxFinishMessage message);

            void onReceivedTreasureBoxStateMismatched();

            void onReceivedTreasureBoxTimeCountDownUpdated(long seconds);

            void onReceivedUpdateGiftMessage(int index, int combo, int sendCount, int totalCount, int multiple);

            void onReceivedUserBecomeYacht(BaseUserEntity userEntity, int level);

            void onReceivedUserFollowedMessage(BaseUserEntity userEntity, String content);

            /**
             * mode is a plain int between the operator and the stream config.
             */
            void onReceivedUserIntoVoiceSeats(int seatIndex, VoiceSeatsUserEntity seatUser, BaseUserEntity operator, int mode,
                    StreamConfigEntity streamConfig);

            void onReceivedUserLeaveVoiceSeats(int seatIndex, VoiceSeatsUserEntity seatUser, BaseUserEntity operator,
                    VoiceSeatsLeaveMessage.LeaveReasonEnum reason);

            void onReceivedVipLevelNot(String message);

            void onReceivedVoiceSeatsAllowedCallback(String message);

            void onReceivedVoiceSeatsInvitedCallback(String message);

            void onReceivedVoiceSeatsModeChanged(int mode, BaseUserEntity operator);

            void onReceivedVoiceSeatsStatusChanged(RoomConfig.VoiceSeatStatusEnum status);

            void onReceivedVoiceSeatsSyncUser(int seatIndex, VoiceSeatsUserEntity seatUser);

            /**
             * messageType is a plain int, like the VoteMessageType constants, so any int value
             * compiles here.
             */
            void onReceivedVoteMessage(int messageType, int voteId, boolean isOwner, long endTime, String voteUrl);

            void onRequestAnchorInformationFailed(String taskId, String anchorUserId, int errorCode, String message);

            /**
             * Dress info arrives as two has-flag and entity pairs, one for the anchor and one for
             * the deputy.
             */
            void onRequestAnchorInformationSucceed(String taskId, String anchorUserId, boolean hasAnchorDress, AnchorOrDuetDeputyDressInfo anchorDress,
                    boolean hasDeputyDress, AnchorOrDuetDeputyDressInfo deputyDress);

            /**
             * Returns a boolean to the model, unlike the other result callbacks here.
             */
            boolean onRequestAppendMicSequenceFailed(int errorCode, String message);

            void onRequestAppendMicSequenceSucceed(boolean isFirst);

            void onRequestCheckCurrentTreasureBoxSucceed(String roomId, String treasureId, int treasureIndex, int treasureCount, int viewWidth, int viewHeight);

            void onRequestClaimRoomActivityFailed(RoomActivityEntity activityEntity, int errorCode, String message);

            void onRequestClaimRoomActivitySucceed(RoomActivityRewardEntity rewardEntity, RoomActivityEntity activityEntity);

            void onRequestCollectRoomFail(int errorCode, String message);

            void onRequestCollectRoomSuccess(int count);

            void onRequestCollectSongFailed(int accompanyId, int errorCode, String message);

            void onRequestCollectSongSucceed(int accompanyId);

            void onRequestExitRoomFailed(int errorCode, String message);

            void onRequestExitRoomSucceed();

            void onRequestFollowSingerFailed(int errorCode, String message);

            void onRequestFollowSingerSucceed(BaseUserEntity singer);

            void onRequestFollowUserStatusChanged(BaseUserEntity userEntity, boolean isFollow);

            /**
             * Echoes isAuto, roomId, treasureId and the index, count and size ints before
             * errorCode and message.
             */
            void onRequestGetCurrentTreasureBoxFailed(boolean isAuto, String roomId, String treasureId, int treasureIndex, int treasureCount, int viewWidth, int viewHeight,
                    int errorCode, String message);

            /**
             * The only onRequest...Failed callback here without an errorCode or message.
             */
            void onRequestGetCurrentTreasureBoxFailedByNoMore(String treasureId, int treasureIndex, int treasureCount, int viewWidth, int viewHeight);

            /**
             * rewardCount is a long here but an int in the view's success method.
             */
            void onRequestGetCurrentTreasureBoxSucceed(long rewardCount, BaseUserEntity ownerUserEntity, MultiLanguageString content, String treasureId,
                    int treasureIndex, int treasureCount, int viewWidth, int viewHeight);

            void onRequestGiftWeekRankingFailed(int errorCode, String message, long startTime, long endTime);

            /**
             * Rankings arrive as a raw org.json JSONArray.
             */
            void onRequestGiftWeekRankingSucceed(JSONArray rankings, long startTime, long endTime);

            void onRequestGiftsFailed(int errorCode, String message);

            void onRequestGiftsSucceed(List<ImagePresentEntity> presents);

            void onRequestJoinVoiceSeatsFailed(int errorCode, String message, int seatIndex, String ticket);

            void onRequestJoinVoiceSeatsSucceed(int seatIndex, String ticket, VoiceSeatsUserEntity seatUser);

            void onRequestMultiSendGiftFailed(int errorCode, String message);

            /**
             * kdNum and goldNum are adjacent longs, and messages is an ArrayList.
             */
            void onRequestMultiSendGiftSucceed(long kdNum, long goldNum, MicQueueUserEntity micQueueUserEntity,
                    ArrayList<SketchyPresentMultiMessageEntity> messages, long time);

            void onRequestNewInteractAddressFailed(int seatIndex, VoiceSeatsUserEntity seatUser, String streamId, int errorCode, String message);

            void onRequestNewInteractAddressSucceed(int seatIndex, VoiceSeatsUserEntity seatUser, String streamId,
                    VoiceSeatInformationEntity seatInformation);

            void onRequestOpenRedPacketFailed(RedPacketEntity redPacketEntity, ReceiveRedPacketDialogResultReceiver receiver, int errorCode,
                    String message);

            void onRequestOpenRedPacketSucceed(RedPacketEntity redPacketEntity, RedPacketResultResponseEntity result,
                    ReceiveRedPacketDialogResultReceiver receiver);

            void onRequestRedPacketVerifyFailed(RedPacketEntity redPacketEntity, int errorCode, String message);

            /**
             * needVerify comes before the entity.
             */
            void onRequestRedPacketVerifySucceed(boolean needVerify, RedPacketEntity redPacketEntity);

            void onRequestRemoveCurrentDuetDeputyFailed(MicQueueUserEntity anchorEntity, CurrentDuetDeputyUserEntity deputyEntity,
                    MicSequenceData.MoveReasonEnum reason, int errorCode, String message);

            void onRequestRemoveCurrentDuetDeputySucceed(MicQueueUserEntity anchorEntity, CurrentDuetDeputyUserEntity deputyEntity,
                    MicSequenceData.MoveReasonEnum reason);

            void onRequestRemoveCurrentMicSequenceFailed(int errorCode, String message, MicQueueUserEntity micQueueUserEntity,
                    MicSequenceData.MoveReasonEnum reason);

            void onRequestRemoveCurrentMicSequenceSucceed(MicQueueUserEntity micQueueUserEntity, MicSequenceData.MoveReasonEnum reason);

            /**
             * Revise results follow a Succeed and Failed pairing; see the revise requests for
             * which ones echo the requested value.
             */
            void onRequestReviseBanMicFailed(int errorCode, String message, RoomConfig.BanMicModeEnum banMicMode);

            void onRequestReviseBanMicModeSucceed(RoomConfig.BanMicModeEnum banMicMode);

            void onRequestReviseRoomCutSingModeFailed(int errorCode, String message);

            void onRequestReviseRoomCutSingModeSucceed(String cutSongMode);

            void onRequestReviseRoomModeFailed(int errorCode, String message);

            void onRequestReviseRoomNameFailed(int errorCode, String message);

            void onRequestReviseRoomNameSucceed(String roomName);

            void onRequestReviseRoomPasswordFailed(int errorCode, String message, boolean isOpen);

            void onRequestReviseRoomPasswordSucceed(String password, boolean isOpen);

            void onRequestReviseRoomPlayModeFailed(RoomConfig.RoomPlayMode playMode, int errorCode, String message);

            void onRequestReviseRoomPlayModeSucceed(RoomConfig.RoomPlayMode playMode);

            void onRequestReviseRoomPublicFailed(int errorCode, String message, boolean isPublic);

            void onRequestReviseRoomPublicSucceed(boolean isPublic);

            void onRequestReviseRoomRestrictModeFailed(int errorCode, String message, RoomConfig.RoomRestrictMode restrictMode);

            void onRequestReviseRoomRestrictModeSucceed(RoomConfig.RoomRestrictMode restrictMode);

            void onRequestReviseRoomSongCountModeFailed(int errorCode, String message);

            void onRequestReviseRoomSongCountModeSucceed(int songCount);

            void onRequestReviseRoomTreasureBoxReceiveModeFailed(int errorCode, String message,
                    RoomConfig.RoomTreasureBoxReceiveMode receiveMode);

            void onRequestReviseRoomTreasureBoxReceiveModeSucceed(RoomConfig.RoomTreasureBoxReceiveMode receiveMode);

            void onRequestReviseSingModeFailed(int errorCode, String message);

            void onRequestReviseSingModeSucceed(RoomConfig.SingModeEnum singMode);

            void onRequestRoomFloatWindowSucceed();

            void onRequestSilenceFollowSingerFailed(int errorCode, String message);

            /**
             * Adds an int singerRole that onRequestFollowSingerSucceed does not carry.
             */
            void onRequestSilenceFollowSingerSucceed(BaseUserEntity singer, int singerRole);

            /**
             * Leads with isNetworkError, letting a receiver separate network failures from server
             * errors.
             */
            void onRequestSingingLyricFailed(boolean isNetworkError, String taskId, int errorCode, String message, MicQueueUserEntity micQueueUserEntity,
                    RoomConfig.SingModeEnum singMode);

            void onRequestSingingLyricSucceed(String taskId, NewLyricInfo lyricInfo, MicQueueUserEntity micQueueUserEntity,
                    RoomConfig.SingModeEnum singMode);

            void onRequestStaticLyricSucceed(String taskId, NewLyricInfo lyricInfo, String accompanyId);

            void onRequestSyncRoomRedPacketsFailed(String roomId, int errorCode, String message);

            void onRequestSyncServerMicSequenceFailed(int errorCode, String message);

            void onRequestUnCollectRoomFail(int errorCode, String message);

            void onRequestUnCollectRoomSuccess(int count);

            /**
             * followStatus is a plain int.
             */
            void onRequestUserAttentionsSucceed(int userId, int followStatus);

            /**
             * Carries an isSelf flag, where the view's method of the same name takes isChanged and
             * a role.
             */
            void onRoomTreasureBoxReceiveModeChanged(RoomConfig.RoomTreasureBoxReceiveMode receiveMode, boolean isSelf);

            /**
             * requestGetCurrentTreasureBox takes a captcha String.
             */
            void onRoomTreasureCaptchaChanged(boolean shouldShowCaptcha);

            void onSelfDuetDeputyRemovedButAnchorMismatched(MicSequenceData.MoveReasonEnum reason, BaseUserEntity anchor);

            void onSilenceRequestRemoveAnchorByStreamErrorAgainSucceed();

            void onSilenceRequestRemoveDeputyByStreamErrorAgainSucceed();

            void onSwitchRoomSucceed();

            void onTrtcConfigMismatched();

            /**
             * Matching entity types are passed to startTurnAnchorAvatar2NormalStatusDelayTask and
             * its deputy form.
             */
            void onTurnAnchorAvatar2NormalStatusTaskMatched(MicQueueUserEntity anchorEntity);

            void onTurnDeputyAvatar2NormalStatusTaskMatched(CurrentDuetDeputyUserEntity deputyEntity);

            /**
             * Answers requestSyncRoomConfigs on success and takes no arguments.
             */
            void onUpdateRoomConfigsSucceed();
        }
    }
}
