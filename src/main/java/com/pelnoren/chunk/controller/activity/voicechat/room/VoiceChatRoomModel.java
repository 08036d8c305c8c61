/*
 * Acts as the model behind a voice chat room screen. It keeps one slot per presenter-side
 * subscriber, turns callbacks from the room console modules into MESSAGE_WHAT codes for the main
 * looper, and issues the room's HTTP requests. init creates InnerHandler, gives it to
 * mMessageSender and asks the application for a looper. The OLD_INIT case then runs innerInit, and
 * a matching success stores the console and attaches the module listeners. Listeners pack their
 * arguments into a code, arg ints and an object or pooled Object array, which handleMessage
 * unpacks for whichever subscriber is set. release detaches everything and drops the console.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room;
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomTipsMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomInviteSeatMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleCreateMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleEndMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkEggMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkLikeMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomKickChangeReason;
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomAudioModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.model.guess.MicApplyUserEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.VoteEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSUsedStatisticsEntity;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo;
import java.util.LinkedList;
import java.util.List;
import android.os.Looper;
import android.text.TextUtils;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage;
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomActivitySubscriber;
import com.pelnoren.chunk.controller.activity.room.manage.TreasureBoxManager;
import com.pelnoren.chunk.controller.activity.room.tools.FrequencyControlTools;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.GameBoxModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.GiftModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.PraiseModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessSongRoomModuleSubscriberImp;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessWordDrawModuleSubscriberImp;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessWordGameModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomGameAutoOperatedSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMessageModuleSubscriber;
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity;
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam;
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessSubscriber;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity;
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams;
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber;
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxPanelEntity;
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity;
import com.pelnoren.chunk.model.guess.param.GuessWordGameFinishedParam;
import com.pelnoren.chunk.model.guess.param.GuessWordGameSubjectChangeParam;
import com.pelnoren.chunk.model.guess.param.GuessWordRoundFinishParam;
import com.pelnoren.chunk.model.guess.param.GuessWordRoundPreparingParam;
import com.pelnoren.chunk.model.guess.param.GuessWordRoundStartParam;
import com.pelnoren.chunk.model.guess.param.GuessWordSubjectChangeWithActorMismatchParam;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSResources;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import android.content.Context;
import android.util.SparseArray;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleMessageEntity;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.accompany.statistics.AccompanyStatisticsModule;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import org.json.JSONArray;
import org.json.JSONObject;
import android.content.Intent;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.base.AbsFrameworkApplication;
import com.pelnoren.chunk.app.base.input.ActivitySoftKeyboardInputTypeProvider;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootListener;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.listener.GuessSongAreaHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.listener.GuessWordGameHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyCollectData;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberChangeEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import android.graphics.PointF;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomPreloadDressEntity;
import com.pelnoren.chunk.model.guess.VoiceChatStatusSyncEntity;
import com.pelnoren.chunk.model.guess.game.guessong.GuessSongGameConfigEntity;
import party.xlog.android.sdk.LogApi;
import android.app.Activity;
import android.util.Pair;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.model.room.GetTreasureBoxResponseEntity;
import com.pelnoren.chunk.model.room.QueryTreasureBoxResponseEntity;
import android.webkit.URLUtil;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.cosplay.data.CosPlayMemoryDataExtManager;
import com.pelnoren.chunk.app.cosplay.info.AnimInfo;
import com.pelnoren.chunk.app.database.anim.AnimDaoHelper;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.other.ResConfManager;
import com.pelnoren.chunk.model.animation.AnimationManagerV2;
import com.pelnoren.chunk.model.gift.VoiceChatGiftsPanelManager;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MemberPreloadEffectInfo;
import com.pelnoren.chunk.model.room.TreasureEntity;
import java.util.Arrays;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.guess.song.GuessSongResultUserEntity;
import com.pelnoren.chunk.model.room.RoomActivityDelegate;
import com.pelnoren.chunk.model.room.RoomActivityEntity;
import com.pelnoren.chunk.model.room.RoomActivityRewardEntity;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.SongquizUserInformationEntity;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayRequestInfo;
import android.graphics.BitmapFactory;
import android.os.Handler;
import androidx.exifinterface.media.ExifInterface;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelSingResultMessage;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity;
import java.lang.ref.WeakReference;
import android.os.Message;

/**
 * Implements the contract model and takes a preview flag, which is read in just one place: the
 * group chat path, where preview delivers each message on its own and a normal room batches them.
 * Every subscriber field is a single slot. A second subscribe call of the same kind replaces the
 * first, and the handle returned for the first one then fails its identity check in
 * isUnsubscribed.
 */
public final class VoiceChatRoomModel implements VoiceChatRoomContract.IModel {

    /**
     * Receives the unread counts from the IM ext-chat layer. It writes all eight into
     * mPrivateChatRemindCounts in a fixed order and then raises the remind-count code. The handler
     * case reads the array back in the same index order, so the subscriber sees one consistent
     * snapshot per delivery.
     */
    private final IMManagerPartyExtChat.IRemindChatMessageCountListener mPrivateChatRemindListener = new IMManagerPartyExtChat.IRemindChatMessageCountListener() {

        @Override
        public void onExtChatNotifyOfUnreadChatMessageCountChanged(long countPrivate, long countChat,
                                                                   long countRoom, long countInvite,
                                                                   long countFavorite, long countMutual,
                                                                   long countFollow, int countExtra) {
            mPrivateChatRemindCounts[0] = countPrivate;
            mPrivateChatRemindCounts[1] = countChat;
            mPrivateChatRemindCounts[2] = countRoom;
            mPrivateChatRemindCounts[3] = countInvite;
            mPrivateChatRemindCounts[4] = countFavorite;
            mPrivateChatRemindCounts[5] = countMutual;
            mPrivateChatRemindCounts[6] = countFollow;
            // countExtra arrives as an int and is widened into the long array. Index 7 is the last
            // slot of the eight-element array, so adding a ninth count would need a larger array
            // and a change to the handler case.
            mPrivateChatRemindCounts[7] = countExtra;
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_PRIVATE_CHAT_REMIND_COUNT_CHANGED);
        }

    };
    /**
     * Holds the last known unread counts, all zero until the first listener call. The values are
     * not cleared when they are delivered. subscribeMessage and
     * requestNotifyPrivateChatRemindCount both raise the remind-count code again, so a subscriber
     * that arrives late still gets the most recent counts.
     */
    private final long[] mPrivateChatRemindCounts = new long[8];
    /**
     * Listener given to the room console module in processAfterCallbackInitialSucceed. Each
     * callback that has a body passes a MESSAGE_WHAT code and its arguments to mMessageSender. The
     * matching handleMessage case then routes the event to mInitialSubscriber,
     * mRoomAndMessageSubscriber, mGameSubscriber, mTreasureBoxSubscriber, mRequestSubscriber or
     * mMembersSubscriber, depending on the code.
     */
    private final VoiceChatRoomModuleSubscriber mRoomModuleSubscriber = new VoiceChatRoomModuleSubscriber() {
        @Override
        public void onJoinGroupSucceed() {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_JOIN_GROUP_SUCCEED);
        }

        @Override
        public void onJoinGroupFailed() {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_JOIN_GROUP_FAILED);
        }

        @Override
        public void onGroupDisconnected() {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_GROUP_RECONNECTING);
            // Delayed by 10 s; cancelled again when the group reconnects
            mMessageSender.r(MESSAGE_WHAT_NOTIFY_ON_GROUP_DISCONNTECD);
            mMessageSender.sd(MESSAGE_WHAT_NOTIFY_ON_GROUP_DISCONNTECD, 10_000L);
        }

        @Override
        public void onGroupReconnected() {
            mMessageSender.r(MESSAGE_WHAT_NOTIFY_ON_GROUP_DISCONNTECD);
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_GROUP_RECONNECTED);
        }

        @Override
        public void onGroupRecycled() {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_GROUP_RECYCLED);
        }

        @Override
        public void onShouldNotInAnyRoom() {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_SHOULD_NOT_IN_ANY_ROOM);
        }

        @Override
        public void onFirstSyncStatusFinished() {
            // Routed to mInitialSubscriber in the same way as the join-group and connection events
            // above, not to the room-and-message subscriber.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_FIRST_SYNC_STATUS_FINISHED);
        }

        @Override
        public void onScreenRecordSwitchStatusChanged(boolean isOn) {
            // Booleans travel as arg1 set to 1 or 0 with no object. The handler rebuilds them by
            // comparing arg1 with 1, so any other encoding here would read as false.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_SCREEN_RECORD_SWITCH_CHANGED, null, isOn ? 1 : 0, 0);
        }

        @Override
        public void onReceivedRoomPlayModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum oldMode, VoiceChatRoomConfig.VoiceRoomPlayModeEnum newMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode, VoiceChatRoomGameResourceConfigEntity entity) {
            // The slot order is new mode, seat mode, old mode, resource config, and the handler
            // case unpacks exactly this order. It then calls the subscriber with the old mode
            // first, and skips the call when either the new mode or the seat mode is null.
            Object[] oa = new Object[4];
            oa[0] = newMode;
            oa[1] = seatMode;
            oa[2] = oldMode;
            oa[3] = entity;
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PLAY_MODE_CHANGED, oa);
        }

        @Override
        public void onRoomPlayModePrechanged(boolean onlyRefreshData, VoiceChatRoomConfig.VoiceRoomPlayModeEnum prechangedPlayMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode prechangedSeatMode, VoiceChatRoomGameResourceConfigEntity entity) {
            // Slot 2 carries onlyRefreshData. The handler reads it back as 'immediately' and
            // passes it as the first argument. The case needs a non-null play mode in slot 0 but
            // allows a null seat mode or a null resource config.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PLAY_MODE_PRECHANGED, new Object[]{prechangedPlayMode, prechangedSeatMode, onlyRefreshData, entity});
        }

        @Override
        public void onReceivedRoomSeatModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode, VoiceChatRoomGameResourceConfigEntity resourceConfigEntity) {
            // Uses a pooled three-slot array: play mode, seat mode, resource config. The handler
            // checks that the length is 3, needs both modes non-null before calling the
            // subscriber, and recycles the array afterwards whether or not a call was made.
            Object[] oa = provideOA(3);
            oa[0] = playMode;
            oa[1] = newSeatMode;
            oa[2] = resourceConfigEntity;
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_SEAT_MODE_CHANGED, oa);
        }

        @Override
        public void onReceivedRoomMicPermissionChanged(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum newMicPermission) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_MIC_PERMISSION_CHANGED, newMicPermission);
        }

        @Override
        public void onReceivedRoomPasswordChanged(boolean needPassword, String oldPassword) {
            // needPassword is autoboxed to Boolean in slot 0 and the old password goes in slot 1.
            // The handler casts slot 0 back to Boolean and only forwards when the array has
            // exactly two slots.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PASSWORD_CHANGED, new Object[]{needPassword, oldPassword});
        }

        @Override
        public void onReceivedRoomNameChanged(String newName) {
            // The handler case for this code forwards only when the object is a String, so a null
            // name is dropped instead of reaching onReceivedRoomNameChanged.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_NAME_PASSWORD_CHANGED, newName);
        }

        @Override
        public void onReceivedRoomWillDestroy(boolean forced, long leftSeconds) {
            // leftSeconds becomes the message object as a boxed Long and forced rides in arg1. The
            // handler unboxes both and passes forced first, then the seconds.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_WILL_DESTROY, leftSeconds, forced ? 1 : 0, 0);
        }

        @Override
        public void onReceivedRoomDestroyed() {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_DESTROYED);
        }

        @Override
        public void onReceivedSomeGameMessageButPlayModeIsChat() {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SOME_GAME_MESSAGE_BUT_PLAY_MODE_CHANGED);
        }

        @Override
        public void onRoomBackgroundChanged(int oldBgId, String newBg) {
            // oldBgId is boxed to Integer. The handler case reads slots 0 and 1 directly without
            // checking the array, so this two-slot layout must stay in step with that case.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_BACKGROUND_CHANGED, new Object[]{oldBgId, newBg});
        }

        @Override
        public void onRoomPuzzleChanged(PuzzleRootEntity puzzleRootEntity) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_CHANGED, puzzleRootEntity);
        }

        @Override
        public void onRoomPuzzleEnd() {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_END);
        }

        @Override
        public void onReceivedPuzzleClose() {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_CLOSE);
        }

        @Override
        public void onReceivedEndPuzzle(int seat, boolean isAnswerRight, boolean isRobot, VoiceChatRoomPuzzleEndMessage message) {
            // Slot order seat, message, answer flag, robot flag. The handler checks for four slots
            // and passes them on in the same order.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_END_SPRING_FRAME, new Object[]{seat, message, isAnswerRight, isRobot});
        }

        @Override
        public void onReceivedVoiceChatRoomAnswerPuzzleMessage(VoiceChatRoomPuzzleAnswerMessage m) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_VOICE_CHAT_ROOM_ANSWER_PUZZLES_MESSAGE, m);
        }


        @Override
        public void onReceivedRoomToolsVoteChanged(ToolsVotesAbstractMessage m) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_TOOLS_VOTE_CHANGED, m);
        }

        @Override
        public void onReceivedVoiceChatRoomCreatePuzzleMessage(VoiceChatRoomPuzzleCreateMessage m) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_CREATE_PUZZLE, m);
        }

        @Override
        public void onRoomVoteCreate(VoteEntity vote) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_VOTE_CREATE, vote);
        }

        // Left empty: no subscriber is told about this event. The same holds for the other
        // bodiless callbacks in this listener.
        @Override
        public void onInitialedNewRoom() {
        }

        @Override
        public void onGameProcedureTimeout() {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_GAME_PROCEDURE_TIMEOUT);
        }

        @Override
        public void onReceivedPraiseUser(GuessSongPraiseTitleMessage m) {
        }

        @Override
        public void onReceiveRoomTreasureCaptchaChanged(boolean needCaptcha) {
            // needCaptcha is autoboxed. The handler casts the object straight to Boolean for
            // onReceiveRoomTreasureCaptchaChanged.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_ROOM_TREASURE_BOX_CAPTCHA_CHANGED, needCaptcha);
        }

        @Override
        public void onRoomTreasureBoxReceiveModeChanged(VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode newReceiveMode, boolean brandNew) {
            // Receive mode and the brandNew flag fill a pooled two-slot array. The handler needs a
            // length of 2 and a treasure box subscriber before it forwards.
            Object[] oa = provideOA(2);
            oa[0] = newReceiveMode;
            oa[1] = brandNew;
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_ROOM_TREASURE_BOX_RECEIVE_MODE_CHANGED, oa);
        }

        @Override
        public void onReceivedTreasureBoxAppearMessageInPreview(RoomTreasureBoxAppearMessage m) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_APPEARED_IN_PREVIEW, m);
        }

        @Override
        public void onReceivedTreasureBoxFinishMessageInPreview(RoomTreasureBoxFinishMessage m) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_FINISHED_IN_PREVIEW, m);
        }

        @Override
        public void onRoomWantPlayInfoUpDate(RoomWantPlayInfo info, boolean isNew) {
        }

        @Override
        public void onReceivedSeatInvite(VoiceChatRoomInviteSeatMessage message) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_MEMBER_INVITE, message);
        }

        @Override
        public void onSelfAdminStatusChanged(boolean isAdmin, boolean isSubAdmin, boolean proposeAdmin) {
            // isAdmin goes as the boxed object, and the sub-admin and propose flags go in arg1 and
            // arg2. The handler rebuilds them in that same order for
            // onReceivedSelfAdminStateChanged.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SELF_ADMIN_STATE_CHANGED, isAdmin, isSubAdmin ? 1 : 0, proposeAdmin ? 1 : 0);
        }

        @Override
        public void onRoomExclusiveSeatSwitchChanged(boolean enable) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_EXCLUSIVE_SEAT_SWITCH_CHANGED, enable);
        }

        @Override
        public void onReceivedChatRoomWorkLikeMessage(GuessDrawWorkLikeMessage m) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHAT_ROOM_WORK_LIKE_MESSAGE, m);
        }

        @Override
        public void onReceivedChatRoomWorkEggMessage(GuessDrawWorkEggMessage m) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHAT_ROOM_WORK_EGG_MESSAGE, m);
        }

        @Override
        public void onReceivedShowGuessSongFollowGuide(int type) {
            // The int type is autoboxed. The handler forwards it to the gift subscriber only when
            // the object is an Integer.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_SHOW_GUESS_SONG_FOLLOW_GUIDE_OF_PEFECT_MATCH, type);
        }

        @Override
        public void onRoomPrivateStateChanged(boolean nowPrivate) {
            // Delivered to mRequestSubscriber, not to the room-and-message subscriber, and only
            // when the object is a Boolean.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_ROOM_PRIVATE_STATUS_CHANGED, nowPrivate);
        }

        @Override
        public void onReceivedChatRoomTipsMessage(ChatRoomTipsMessage m) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHAT_ROOM_TIPS_MESSAGE, m);
        }

        @Override
        public void onReceivedVipLevelNot(String toastMessage) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_VIP_LEVEL_NOT, toastMessage);
        }

        @Override
        public void onReceivedGuessDrawStateChange(String state) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GUESS_DRAW_STATE_CHANGE_MESSAGE,state);
        }
    };
    /**
     * Listener for the audio console module. Connection, microphone, speaker, host effect and
     * background music events are turned into codes for mAudioSubscriber, except the
     * music-finished event, which goes to mRoomAndMessageSubscriber. Callbacks with empty bodies
     * are not reported anywhere.
     */
    private final VoiceChatRoomAudioModuleSubscriber mAudioModuleSubscriber = new VoiceChatRoomAudioModuleSubscriber() {
        @Override
        public void onRtcConfigMismatched() {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RTC_CONFIG_MISMATCHED);
        }

        // Delayed by 5 s; cancelled again when the stream reconnects
        @Override
        public void onAudioStreamDisconnected() {
            mMessageSender.r(MESSAGE_WHAT_NOTIFY_ON_AUDIO_STREAM_DISCONNECT_TIMEOUT);
            mMessageSender.sd(MESSAGE_WHAT_NOTIFY_ON_AUDIO_STREAM_DISCONNECT_TIMEOUT, 5_000L);
        }

        @Override
        public void onAudioStreamReconnected() {
            mMessageSender.r(MESSAGE_WHAT_NOTIFY_ON_AUDIO_STREAM_DISCONNECT_TIMEOUT);
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_AUDIO_STREAM_CONNECTED);
        }

        @Override
        public void onMicrophoneStatusChanged(boolean isEnabled, boolean isOpen) {
            // isEnabled rides arg1 and isOpen rides arg2, both as 1 or 0. The handler case
            // compares each with 1 before calling onMicrophoneStatusChanged.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_MICROPHONE_STATUS_CHANGED, null, isEnabled ? 1 : 0, isOpen ? 1 : 0);
        }

        @Override
        public void onSpeakerStatusChanged(boolean isOpen) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_SPEAKER_STATUS_CHANGED, null, isOpen ? 1 : 0, 0);
        }

        @Override
        public void onAudioFocusStatusChanged(boolean hasFocus) {

        }

        @Override
        public void onReceivedHostEffectStatusChanged(boolean enableEffect) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_HOST_EFFECT_STATUS_CHANGED, null, enableEffect ? 1 : 0, 0);
        }

        @Override
        public void onEffectStatusChanged(boolean canUseEffect, boolean used) {

        }

        @Override
        public void onBgmEffectStatusChanged(boolean hasBgm) {

        }

        @Override
        public void onLoopbackStatusChanged(boolean openLoopback, boolean hasBgm) {

        }

        @Override
        public void onBgMusicPlayFinish(boolean isPlayFinish) {
            // Although it comes from the audio module, the handler delivers this one to
            // mRoomAndMessageSubscriber as onReceivedBGMusicPlayFinished.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_BG_MUSIC_PLAY_FINISHED, null, isPlayFinish ? 1 : 0, 0);
        }

        // Unlike the other audio callbacks, this one does not go through mMessageSender. It calls
        // the game subscriber directly, on the thread the audio module calls back on, and does
        // nothing while no game subscriber is set.
        @Override
        public void onVoiceRecognitionStarted() {
            if (null != mGameSubscriber) {
                mGameSubscriber.onVoiceRecognitionStarted(true);
            }
        }

        @Override
        public void onRtcConnected() {

        }
    };
    /**
     * Listener for the member console module. It reports blacklist updates, own identity, kick,
     * owner and speaking status, member list and count changes, seat applications and
     * exclusive-seat changes. Most of these go to mMembersSubscriber, while the seat-apply,
     * forbidden-mic and removed-by-owner events go to mRoomAndMessageSubscriber.
     */
    private final VoiceChatRoomMemberModuleSubscriber mMemberModuleSubscriber = new VoiceChatRoomMemberModuleSubscriber() {
        @Override
        public void onAudioBlacklistMemberNeedAddOnceMore(final int userId) {
            // Re-adds the user through requestAddToVoiceBlacklist, which in turn does nothing
            // while no console is set.
            mMessageSender.p(() -> requestAddToVoiceBlacklist(userId), 0L);
        }

        @Override
        public void onUserAudioBlacklistStatusUpdated(int userId, boolean isBlock) {
            // userId rides arg1 and the block flag arg2 as 1 or 0, with no object attached.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_USER_AUDIO_BLACKLIST_STATUS_UPDATED, null, userId, isBlock ? 1 : 0);
        }

        @Override
        public void onSelfIdentityChanged(int identity, boolean isSpecialGod, int seatNum) {
            // isSpecialGod is boxed as the object, and identity and seatNum use arg1 and arg2.
            // handleMessage passes them on to onSelfIdentityChanged as identity, flag, then seat
            // number.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_SELF_IDENTITY_CHANGED, isSpecialGod, identity, seatNum);
        }

        @Override
        public void onSelfNotInMemberList() {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_SELF_NOT_IN_MEMBER_LIST);
        }

        @Override
        public void onSelfBeKicked(@VoiceChatRoomKickChangeReason int kickReason) {
            // The kick reason, an int annotated with VoiceChatRoomKickChangeReason, rides arg1
            // unchanged.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_SELF_BE_KICKED, null, kickReason, 0);
        }

        @Override
        public void onSelfOwnerStatusChanged(boolean nowOwner, boolean nowAdmin, boolean isAdmin) {
            // The three flags are stored as Integer 1 or 0 in a pooled three-slot array. The
            // handler checks for length 3 and compares each slot with 1, so the order owner,
            // admin, isAdmin must match the order of onSelfOwnerStatusChanged.
            Object[] oa = provideOA(3);
            oa[0] = nowOwner ? 1 : 0;
            oa[1] = nowAdmin ? 1 : 0;
            oa[2] = isAdmin ? 1 : 0;
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_SELF_OWEBER_STATUS_CHANGED, oa);
        }

        @Override
        public void onSelfSpeakingStatusChanged(boolean isSpeaking) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_SELF_SPEEKING_STATUS_CHANGED, null, isSpeaking ? 1 : 0, 0);
        }

        @Override
        public void onNotSelfActorOnlineStatusChanged(long jointChorusUserId, int seatNum, int isOnline) {

        }

        @Override
        public void onSelfRealSpeakingStatusChanged(boolean isSpeaking) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_SELF_REAL_SPEEKING_STATUS_CHANGED, null, isSpeaking ? 1 : 0, 0);
        }

        @Override
        public void onMemberListChanged(boolean needAttention, boolean needAnimation, boolean needHandleButNoChange, VoiceChatRoomMemberEntity[] usersInfo, @VoiceChatRoomSeatChangeReason int[] changReasons, List<Integer> changedSeatNum) {
            // Slot order: users, changed seat list, the needHandleButNoChange flag as 1 or 0,
            // change reasons. needAttention and needAnimation go in arg1 and arg2. The handler
            // needs length 4 and recycles the array after delivery, even when no members
            // subscriber is set. Recycling only clears the slots, so the member array and lists
            // passed on remain valid.
            Object[] oa = provideOA(4);
            oa[0] = usersInfo;
            oa[1] = changedSeatNum;
            oa[2] = needHandleButNoChange ? 1 : 0;
            oa[3] = changReasons;
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_MEMBER_LIST_CHANGED, oa, needAttention ? 1 : 0, needAnimation ? 1 : 0);
        }

        @Override
        public void onMemberCountChanged(int memberCount) {
            // The member count rides arg1 and no object is sent.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_MEMBER_COUNT_CHANGED, null, memberCount, 0);
        }

        @Override
        public void onSeatApplyNumChanged(int size) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_SEAT_APPLY_COUNT_CHANGED, null, size, 0);
        }

        @Override
        public void onPreparedMemberCountChanged(int preparedNum) {
        }

        @Override
        public void onReceivedForbiddenMicStateChanged(boolean m, VoiceChatRoomMemberEntity entity) {
            // Builds a fresh two-slot array: forbidden flag, then the member. The handler checks
            // for two slots and delivers to mRoomAndMessageSubscriber.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_FORBIDDEN_MIC_STATE_CHANGED, new Object[]{m, entity});
        }

        @Override
        public void onReceivedRemoveMicByOwner(int userId, int seatNum) {
            // userId rides arg1 and seatNum rides arg2. The handler passes them to
            // onReceivedRemoveMicByOwner in that order.
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_DOWN_MIC_BY_OWNER, null, userId, seatNum);
        }

        @Override
        public void onReceivedSeatApplied(MicApplyUserEntity entity) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_VOICE_CHAT_SEAT_APPLY_INFO, entity);
        }

        @Override
        public void onReceivedGuessSongSeatApplied(MicApplyUserEntity entity) {
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GAME_BOX_SEAT_APPLY_INFO, entity);
        }

        // The new exclusive members and the old exclusive ids share a pooled two-slot array. The
        // handler needs length 2 and recycles the array after use.
        @Override
        public void onExclusiveListChanged(VoiceChatRoomMemberEntity[] members, int[] oldExIds) {
            Object[] oa = provideOA(2);
            oa[0] = members;
            oa[1] = oldExIds;
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_EXCLUSIVE_LIST_CHANGED, oa);
        }

        @Override
        public void onReceivedGuessSongSubjectAnswerCorrect(VoiceChatRoomMemberEntity member, GuessSongRoomAnswerMessage message) {
            // Only the member reaches the handler. The answer message is not forwarded, so
            // subscribers cannot see which answer was correct.
            Object[] oa = provideOA(1);
            oa[0] = member;
            mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GUESS_SONG_SUBJECT_ANSWER_CORRECT, oa);
        }

    };
    /**
     * Handles returned by the console modules. release and onPlayModeSwitched read each one, null
     * the field and then unsubscribe, so a field that is non-null always refers to a subscription
     * still held by this model.
     */
    private Subscription mGuessSongSubscription;
    private Subscription mRoomSubscription;
    private Subscription mMessageSubscription;
    private Subscription mAudioSubscription;
    private Subscription mMemberSubscription;
    private Subscription mGiftSubscription;
    private Subscription mRoomActivitiesSubscription;
    /**
     * Time of the current init request, in milliseconds. innerInit and both init callbacks compare
     * their own tag against it. Because release and a failed init set it to zero, a late callback
     * from an older init, or one that arrives after release, never installs a console.
     */
    private long initialTag;
    private Subscription mGameAutoOperatedSubscription;
    private Subscription mGameBoxSubscription;
    private Subscription mGameSubscription;
    /**
     * @-mentions saved with the chat draft. provideSavedGroupChatAt replaces null with a new empty
     * list, so callers always get a list; saveGroupChatChatAt may store null again.
     */
    private List<AtUserEntity> atUser;

    /// Console Data
    private VoiceChatRoomConsole mVoiceChatRoomConsole;
    private Subscription mSharkBiteSubscription;
    private Subscription mPraiseSubscription;
    /**
     * Given mHandler in init and released at the end of release. Every listener event and every
     * delayed task posted through requestPostDelayTask goes through it.
     */
    private final MessageSender mMessageSender;
    /**
     * Created on the main looper in init. switchRoom and the delayed-task helpers use it directly
     * and do nothing before init has run.
     */
    private InnerHandler mHandler;
    /**
     * Last compere BGS statistics snapshot. release refreshes it just before dropping the console,
     * so provideCompereBGSStatistics still returns that final value afterwards.
     */
    private CompereBGSUsedStatisticsEntity mStatistics = null;
    private Subscription mGuessDrawsubscription;
    private VoiceChatRoomContract.IModel.RoomActivitiesSubscriber mActivitiesSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber mAudioSubscriber;
    /**
     * Group chat messages waiting for the next batch, guarded by mCachedChatMessagesLock. The list
     * is created by the first message after a flush, and each flush swaps it to null, so a
     * delivered list is never added to again.
     */
    private LinkedList<AbsRoomChatMessage<?>> mCachedMessages;
    private VoiceChatRoomContract.IModel.GameBoxRoomModuleSubscriber mGameBoxRoomModuleSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber mGameSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber mGiftSubscriber;
    /**
     * Initial room data supplied by init or replaced by switchRoom. The background getters read it
     * when asked for initial values.
     */
    private VoiceChatRoomDataTransform.DataTransformHolder mInitialDataHolder;


    private VoiceChatRoomContract.IModel.InitialSubscriber mInitialSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber mMembersSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber mRequestSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber mRoomAndMessageSubscriber;
    /**
     * Draft chat text kept only in memory through saveGroupChatText and provideSavedGroupChatText.
     */
    private CharSequence mSavedGroupChatText;
    private VoiceChatRoomContract.IModel.SingerDuelProcessSubscriber mSingerDuelProcessSubscriber;
    private Subscription mSingerDuelProcessSubscription;
    private VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber mTreasureBoxSubscriber;
    private Subscription mTreasureBoxSubscription;

    /**
     * Ties the model to one InitialSubscriber. The handle counts as unsubscribed once the model's
     * field no longer holds that same instance, and unsubscribing nulls the field. Every
     * subscription class in this model follows the same identity rule.
     */
    private static class InitialSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.InitialSubscriber> {

        private InitialSubscription(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.InitialSubscriber subscriber) {
            super(message, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.InitialSubscriber subscriber) {
            return message.mInitialSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.InitialSubscriber subscriber) {
            message.mInitialSubscriber = null;
        }
    }

    /**
     * Audio counterpart of InitialSubscription, keyed on mAudioSubscriber by identity.
     */
    private static final class AudioSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber> {

        private AudioSubscription(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber subscriber) {
            super(message, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber subscriber) {
            return message.mAudioSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber subscriber) {
            message.mAudioSubscriber = null;
        }
    }

    /**
     * Members counterpart of InitialSubscription, keyed on mMembersSubscriber by identity.
     */
    private static class MembersSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber> {

        private MembersSubscription(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber subscriber) {
            super(message, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber subscriber) {
            return message.mMembersSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber subscriber) {
            message.mMembersSubscriber = null;
        }
    }

    private final boolean isPreview;
    /**
     * Reused Object arrays for events with several arguments. provideOA takes an array from the
     * pool, and recycle clears it and returns it once a handler case has unpacked it.
     */
    private final ObjectArrayRecycleMapPool mObjectArrayPool;

    /**
     * Loads compere mood sound resources for requestLoadCompereBGSResource. It is independent of
     * the console, so loading works even before init succeeds.
     */
    private final RoomCompereBGSResources mCompereBGSResources;

    /**
     * Only allocates the sender, the pool and the BGS resources. No handler, console or listener
     * registration exists until init, so request methods called earlier return early or give
     * defaults.
     */
    public VoiceChatRoomModel(final boolean preview) {
        this.isPreview = preview;
        this.mMessageSender = new MessageSender();
        this.mObjectArrayPool = new ObjectArrayRecycleMapPool();
        this.mCompereBGSResources = new RoomCompereBGSResources();
    }

    @Override
    public Subscription subscribeInitial(InitialSubscriber subscriber) {
        // The field is assigned inside the constructor argument, so the subscriber is live before
        // the handle exists. Calling again replaces the previous subscriber.
        return new InitialSubscription(VoiceChatRoomModel.this, mInitialSubscriber = subscriber);
    }

    @Override
    public Subscription subscribeAudio(VoiceChatRoomAudioSubscriber subscriber) {
        return new AudioSubscription(VoiceChatRoomModel.this, mAudioSubscriber = subscriber);
    }

    @Override
    public Subscription subscribeMembers(VoiceChatRoomMembersSubscriber subscriber) {
        return new MembersSubscription(VoiceChatRoomModel.this, mMembersSubscriber = subscriber);
    }
    /**
     * Listener for the message console module. It handles group chat, enter and leave notices,
     * charm rewards, follow notices, guess-song style changes, seat-apply cancellations and
     * emotes. Everything except batched chat goes to mRoomAndMessageSubscriber through one code
     * per event.
     */
    private final VoiceChatRoomMessageModuleSubscriber mMessageModuleSubscriber = new VoiceChatRoomMessageModuleSubscriber() {

        @Override
        public void onGroupChatMessage(AbsRoomChatMessage<?> message, boolean fullServer) {
            // In preview each chat message is sent on its own and reaches
            // onReceivedGroupChatMessage one at a time. The batching path below is bypassed
            // entirely.
            if (isPreview) {
                // 更新房间内聊天消息
                mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GROUP_CHAT_MESSAGE, message);
            } else {
                // Outside preview, a message flagged fullServer is dropped while the FullServer
                // switch is on; all other messages join the batch. Example: fullServer true with
                // the switch on gives false || false, so nothing is cached; fullServer false
                // always caches.
                if (!fullServer || !VoiceChatRoomConfig.RoomMessageSwitch.FullServer.getSwitchValue()) {
                    // Adding under the same lock the flush uses to swap the list out means a
                    // message goes either into the list being delivered or into the next one,
                    // never into neither.
                    mCachedChatMessagesLock.lock();
                    try {
                        LinkedList<AbsRoomChatMessage<?>> cachedMessages = mCachedMessages;
                        if (null == cachedMessages) {
                            mCachedMessages = cachedMessages = new LinkedList<AbsRoomChatMessage<?>>();
                        }
                        cachedMessages.add(message);
                        // Requests a flush after the message is already in the list, so the flush
                        // that follows can see it.
                        mChatMessagesFrequencyControl.process();
                    } finally {
                        mCachedChatMessagesLock.unlock();
                    }
                }
            }
        }

        @Override
        public void onReceivedRoomEnter(RoomEnterMessage message) {
            // 进入提示
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_ENTER, message);
        }

        @Override
        public void onReceivedRoomOut(int userId) {

            // The user id is boxed as Integer because the handler casts the object back to Integer
            // for onReceivedRoomOut.
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_OUT, Integer.valueOf(userId));
        }

        @Override
        public void onReceiveCharmReward(BaseUserEntity baseUserEntity, List<LevelAndCharmRewardEntity> entityList, int animationId, long charmNum, MultiLanguageString noticeText) {
            // If provideOA returns null the reward is not sent at all. The slot order is user,
            // rewards, animation id, charm amount, notice text; the handler needs length 5 and
            // recycles the array afterwards.
            Object[] oA = provideOA(5);
            if (null != oA) {

                oA[0] = baseUserEntity;
                oA[1] = entityList;
                oA[2] = Integer.valueOf(animationId);
                oA[3] = Long.valueOf(charmNum);
                oA[4] = noticeText;
                mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHARM_REWARDS, oA);
            }
        }

        @Override
        public void onBeFollowed(BaseUserEntity baseUserEntity, String message) {
            // Sent under the SOME_TOOL_MESSAGE code, whose handler calls onReceivedBeFollowed with
            // the user and the text, then recycles the two-slot array.
            Object[] oA = provideOA(2);
            if (null != oA) {

                oA[0] = baseUserEntity;
                oA[1] = message;
                mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SOME_TOOL_MESSAGE, oA);
            }
        }

        @Override
        public void onGuessSongStyleChanged(GuessSongStyleEntity blue, GuessSongStyleEntity red) {

            // Blue goes in slot 0 and red in slot 1. The handler passes them to
            // onReceivedGuessSongStyleChanged in that same order.
            Object[] objs = provideOA(2);
            if (null != objs) {
                objs[0] = blue;
                objs[1] = red;
                mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GUESS_SONG_STYLE_CHANGED, objs);
            }
        }

        @Override
        public void onReceiveCancelSeatApply(int seatApplyNum, int userId) {
            // The remaining apply count goes in slot 0 and the user id in slot 1, both boxed. The
            // handler unboxes them in that order.
            Object[] objs = provideOA(2);
            if (null != objs) {
                objs[0] = Integer.valueOf(seatApplyNum);
                objs[1] = Integer.valueOf(userId);
                mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_CANCEL_SEAT_APPLY_INFO, objs);
            }
        }

        @Override
        public void onReceiveEmoteMessage(VoiceRoomChatEmoteMessage message) {
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_EMOTE_MESSAGE, message);
        }
    };
    /**
     * Attached only while the play mode is Guess (see onPlayModeSwitched). It reports start and
     * finish as the Guess mode enum, plus subject changes and stage strings. Round, countdown and
     * answer callbacks are deliberately empty.
     */
    private final GuessWordGameModuleSubscriber mGuessWordGameModuleSubscriber = new GuessWordGameModuleSubscriber() {

        @Override
        public void onGamePreparing(final long countDownEndTime) {
            // Preparing is reported to subscribers as the game having started. The countdown end
            // time is not forwarded.
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_GAME_STARTED, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess);
        }

        @Override
        public void onGameStartCountdownTimeUpdated(final long countDownValue) {
        }

        @Override
        public void onGameFinished(final GuessWordGameFinishedParam param) {
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_GAME_FINISHED, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess);
        }

        @Override
        public void onGameProcedureTimeout() {
        }

        @Override
        public void onPreloadDressInfo(List<MemberPreloadDressInfo> preloadDressInfos) {
        }

        @Override
        public void onSubjectChanged(GuessWordGameSubjectChangeParam param) {
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_GUESS_WORD_GAME_SUBJECT_CHANGED, param);
        }

        @Override
        public void onSubjectFinishCountdownTimeUpdated(Object param, long countDownValue) {
        }

        @Override
        public void onRoundStarted(GuessWordRoundStartParam param) {
        }

        @Override
        public void onRoundStartCountdownTimeUpdated(GuessWordRoundPreparingParam param, long countDownValue) {
        }

        @Override
        public void onRoundFinishCountdownTimeUpdated(GuessWordRoundStartParam param, long countDownValue) {
        }

        @Override
        public void onSubjectChangedWithActorMismatched(GuessWordSubjectChangeWithActorMismatchParam param) {
        }

        @Override
        public void onSelfSaidKeyword(String tag, String sId, String modelId, int animId, boolean isAvoid) {
        }

        @Override
        public void onSelfSaidAnswer(String tag, String sId, String answer, int actorId, int remnant, boolean isStandby, boolean isLast, GuessSongSubjectAnswerEntity.PinyinAnswerEntity entity) {
        }

        @Override
        public void onSelfTextedAnswer(String answer, String sId, String tag, long _snowflakeIdId, String subjectId, boolean isAnswer, GuessSongSubjectAnswerEntity.PinyinAnswerEntity entity) {
        }

        @Override
        public void onRoundPreparing(GuessWordRoundPreparingParam param) {
        }

        @Override
        public void onRoundFinished(GuessWordRoundFinishParam param) {
        }

        @Override
        public void onGameStage(boolean flag, String stages) {

            // The started flag is not forwarded; the handler turns the stage string into the
            // current stage with VoiceChatRoomConfig.parseGameStage.
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_GAME_STAGE_CHANGED, stages);
        }

    };

    /**
     * Listener for the treasure box module. Its events reach mTreasureBoxSubscriber, and the
     * multi-argument ones use pooled arrays whose lengths the handler checks: 7, 5 and 3.
     */
    private final TreasureBoxManager.TreasureBoxSubscriber mTreasureBoxModuleSubscriber = new TreasureBoxManager.TreasureBoxSubscriber() {

        @Override
        public void onNewTreasureBoxAppearedWithChange(RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum, long limitTime, int treasureBoxId, BaseUserEntity baseUserEntity, String sendTreasureBoxSId, MultiLanguageString content, int fastSend) {
            // Slot order: image, time limit (boxed Long), box id (Integer), sender, send id,
            // content, fastSend (Integer). The handler casts each slot to exactly these types.
            Object[] objects = provideOA(7);
            objects[0] = treasureBoxImageEnum;
            objects[1] = limitTime;
            objects[2] = treasureBoxId;
            objects[3] = baseUserEntity;
            objects[4] = sendTreasureBoxSId;
            objects[5] = content;
            objects[6] = fastSend;
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_APPEARED_WITH_CHANGE, objects);
        }

        @Override
        public void onNewTreasureBoxAppearedWithoutChange(int treasureBoxId, BaseUserEntity baseUserEntity, String sendTreasureBoxSId, MultiLanguageString content, int fastSend) {
            // Five slots without image or time limit: id, sender, send id, content, fastSend.
            // These match the handler's five-slot unpacking.
            Object[] objects = provideOA(5);
            objects[0] = treasureBoxId;
            objects[1] = baseUserEntity;
            objects[2] = sendTreasureBoxSId;
            objects[3] = content;
            objects[4] = fastSend;
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_APPEARED_WITHOUT_CHANGE, objects);
        }

        @Override
        public void onCurrentTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum, long limitTime, int treasureBoxId) {
            // Image, time limit and box id. The handler needs three slots and casts the second to
            // Long and the third to Integer.
            Object[] objects = provideOA(3);
            objects[0] = treasureBoxImageEnum;
            objects[1] = limitTime;
            objects[2] = treasureBoxId;
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CURR_TREASURE_BOX_CHANGED, objects);
        }

        @Override
        public void onNoneMoreTreasureBox() {

            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_NONE_MORE_TREASURE_BOX);
        }

        @Override
        public void onTimeUpdated(long countDownTime) {
            // The countdown is boxed explicitly as Long because the handler casts the object to
            // Long.
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_TIME_COUNT_DOWN_UPDATED, Long.valueOf(countDownTime));
        }

        @Override
        public void onTreasureBoxStateMismatched() {
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_STATE_MISMATCHED);
        }
    };

    /**
     * Listener for the gift module. Insert and replace carry the gift, its position and a tick
     * Runnable; the handler passes the same Runnable back to the gift subscriber unchanged.
     */
    private final GiftModule.GiftSubscriber mGiftModuleSubscriber = new GiftModule.GiftSubscriber() {

        @Override
        public void onInsert(VoiceChatSendGiftEntity data, int position, Runnable tickRunnable) {
            Object[] objects = provideOA(3);
            objects[0] = data;
            objects[1] = position;
            objects[2] = tickRunnable;
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GIFT_MESSAGE_INSERT, objects);
        }

        @Override
        public void onReplace(VoiceChatSendGiftEntity data, int position, Runnable tickRunnable) {
            Object[] objects = provideOA(3);
            objects[0] = data;
            objects[1] = position;
            objects[2] = tickRunnable;
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GIFT_MESSAGE_REPLACE, objects);
        }

        @Override
        public void onClear() {

            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GIFT_MESSAGE_CLEAR);
        }

        @Override
        public void onGiftRankingChanged(ArrayList<BaseUserEntity> entityList) {

            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GIFT_RANKING_CHANGED, entityList);
        }

        @Override
        public void onShowGuessSongFollowGuideOfSceneGift(BaseUserEntity entity) {

            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_SHOW_GUESS_SONG_FOLLOW_GUIDE_OF_SCENE_GIFT, entity);
        }
    };

    /**
     * Listener for the room activity module. It is attached in requestSyncRoomActivities, not at
     * init, and reports the cold-time countdown and the close event to mActivitiesSubscriber.
     */
    private final RoomActivitySubscriber mActivitiesManageSubscriber = new RoomActivitySubscriber() {

        @Override
        public void onRoomActivityColdTimeUpdated(long coldTime) {

            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_ACTIVITY_COLD_TIME_COUNT_DOWN_UPDATED, Long.valueOf(coldTime));
        }

        @Override
        public void onRoomActivityClosed() {

            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_ACTIVITY_CLOSED);
        }
    };

    /**
     * Listener for the praise module. Only the effect callback is relayed, wrapped in a one-slot
     * pooled array that the handler recycles.
     */
    private final PraiseModule.PraiseSubscriber mPraiseModuleSubscriber = new PraiseModule.PraiseSubscriber() {

        @Override
        public void onReceivePraiseMessage(final GuessSongPraiseTitleMessage message) {
        }

        @Override
        public void onReceivePraiseEffect(final GuessSongPraiseTitleMessage message) {

            Object[] objects = provideOA(1);
            objects[0] = message;
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_PRAISE_USER_EFFECT_MESSAGE, objects);
        }
    };

    /**
     * Listener for the game box module. Open and change use pooled arrays that the handler
     * recycles; close sends its content object directly.
     */
    private final GameBoxModule.GameBoxRoomModuleSubscriber mGameBoxModuleSubscriber = new GameBoxModule.GameBoxRoomModuleSubscriber() {

        @Override
        public void onGameBoxPanelOpen(MultiLanguageString openTitle, int openTime) {
            Object[] oA = provideOA(2);
            oA[0] = openTitle;
            oA[1] = Integer.valueOf(openTime);
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_GAME_BOX_PANEL_OPEN, oA);
        }

        @Override
        public void onGameBoxPanelClose(MultiLanguageString content) {
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_GAME_BOX_PANEL_CLOSE, content);
        }

        @Override
        public void onGameBoxPanelChange(VoiceChatRoomGameBoxPanelEntity forbid, String[] title, MultiLanguageString content) {

            Object[] oA = provideOA(3);
            oA[0] = forbid;
            oA[1] = title;
            oA[2] = content;
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_GAME_BOX_PANEL_CHANGE, oA);
        }

    };

    /**
     * The game type becomes the object, isMaster arg1 and seatNum arg2. The handler delivers the
     * event to mAudioSubscriber, not to a game subscriber.
     */
    private final VoiceChatRoomGameAutoOperatedSubscriber mGameAutoOperatedSubscriber = new VoiceChatRoomGameAutoOperatedSubscriber() {
        @Override
        public void onGameAutoOperatedMicrophone(VoiceChatRoomConfig.VoiceRoomPlayModeEnum gameType, boolean isMaster, int seatNum) {
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_GAME_AUTO_OPERATED_MICROPHONE, gameType, isMaster ? 1 : 0, seatNum);
        }
    };

    /**
     * Guards mCachedMessages between the thread that adds group chat messages and the main looper
     * flush.
     */
    private final ReentrantLock mCachedChatMessagesLock = new ReentrantLock();
    // Hands the cached chat messages to the subscriber in batches, at most every 500 ms
    private final FrequencyControlTools mChatMessagesFrequencyControl = new FrequencyControlTools(500, Looper.getMainLooper()) {

        // Runs on the main looper. The subscriber is read once, so it cannot change between the
        // check and the call. While no subscriber is set the cache is left as it is, and its
        // messages go out in a later flush once one exists.
        @Override
        protected void run() {
            VoiceChatRoomAndMessageSubscriber subscriber = mRoomAndMessageSubscriber;
            if (null != subscriber) {
                LinkedList<AbsRoomChatMessage<?>> cachedMessages;
                mCachedChatMessagesLock.lock();
                try {
                    // The list is swapped out under the lock, but delivery happens after the
                    // unlock, so subscriber code never blocks new messages from being added.
                    cachedMessages = mCachedMessages;
                    mCachedMessages = null;
                } finally {
                    mCachedChatMessagesLock.unlock();
                }
                if (null != cachedMessages && cachedMessages.size() > 0) {
                    subscriber.onReceivedGroupChatMessages(cachedMessages);
                }
            }
        }
    };

    /**
     * Only the process code is relayed, boxed as Integer. The finished flag, the parameters and
     * the seat entity stay with the game module.
     */
    private final SingerDuelGameProcessSubscriber mSingerDuelGameProcessSubscriber = new SingerDuelGameProcessSubscriber() {

        @Override
        public void onGameProcessChanged(final boolean isFinished, final int processCode, final SingerDuelGameProcessParams processParams, final SingerDuelSeatEntity currentSeatEntity) {
            mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SINGER_DUEL_PROCESS_CHANGE_MESSAGE, Integer.valueOf(processCode));
        }
    };

    /**
     * Extends the guess-song default implementation: it calls super first, then relays the stage
     * string. InnerHandler.MSG_GAME_STAGE_CHANGED is 47, the same value as
     * MESSAGE_WHAT_NOTIFY_ON_GAME_STAGE_CHANGED (0x2F), so the event lands in the game-stage
     * handler case.
     */
    private final GuessSongRoomModuleSubscriberImp guessSongRoomModuleSubscriber = new GuessSongRoomModuleSubscriberImp() {
        @Override
        public void onGameStage(boolean started, String stage) {
            super.onGameStage(started, stage);
            mMessageSender.s(InnerHandler.MSG_GAME_STAGE_CHANGED, stage);
        }
    };

    /**
     * Same relay as the guess-song listener, for the draw-and-guess game, and it lands in the same
     * code-47 handler case.
     */
    private final GuessWordDrawModuleSubscriberImp guessDrawModuleSubscriber = new GuessWordDrawModuleSubscriberImp() {
        @Override
        public void onGameStage(boolean started, String stage) {
            super.onGameStage(started, stage);
            mMessageSender.s(InnerHandler.MSG_GAME_STAGE_CHANGED, stage);
        }
    };
    /**
     * Turns shark bite process codes into stage strings and sends only when the stage differs from
     * the last one seen: 0 and 1 map to waiting, 3 to null, and 2 or anything else to playing.
     * Example: codes 0, 1, 2, 2, 3, 0 send waiting, then playing, then nothing for 3 (null is
     * recorded but not sent), then waiting again.
     */
    private final SharkBiteGameProcessSubscriber mSharkBiteGameProcessSubscriber = new SharkBiteGameProcessSubscriber() {
        // Last stage seen. It lives as long as this final listener field, so it carries over
        // across play mode switches and re-subscriptions.
        private String preStage = null;

        @Override
        public void onGameProcessChanged(final boolean isFinished, final int processCode, final SharkBiteProcessParam processParams, final SharkBiteSeatEntity currentSeatEntity) {
            String stage = null;
            switch (processCode) {
                case 0:
                case 1:
                    stage = "waiting";
                    break;
                case 3:
                    stage = null;
                    break;
                case 2:
                default:
                    stage = "playing";
            }
            if (!TextUtils.equals(preStage, stage)) {
                preStage = stage;
                if (null != stage) {
                    mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_GAME_STAGE_CHANGED, stage);
                }
            }
        }
    };

    /**
     * Raises the remind-count code right after storing the subscriber, so the new subscriber gets
     * the current unread counts without waiting for the IM layer to change them.
     */
    @Override
    public Subscription subscribeMessage(VoiceChatRoomAndMessageSubscriber subscriber) {
        mRoomAndMessageSubscriber = subscriber;
        mMessageSender.sendMessage(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_PRIVATE_CHAT_REMIND_COUNT_CHANGED);
        return new MessageSubscription(this, subscriber);
    }

    /**
     * Replaces any previous game subscriber. The returned handle is not kept by the model, so the
     * caller owns its lifetime.
     */
    @Override
    public Subscription subscribeGame(VoiceChatRoomGameSubscriber subscriber) {
        mGameSubscriber = subscriber;
        return new GameSubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeRequest(VoiceChatRoomRequestSubscriber subscriber) {
        mRequestSubscriber = subscriber;
        return new RequestSubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeTreasureBox(VoiceChatTreasureBoxSubscriber subscriber) {
        mTreasureBoxSubscriber = subscriber;
        return new TreasureBoxSubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeGift(VoiceChatGiftSubscriber subscriber) {
        mGiftSubscriber = subscriber;
        return new GiftSubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeActivities(RoomActivitiesSubscriber subscriber) {
        mActivitiesSubscriber = subscriber;
        return new ActivitySubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeGameBox(GameBoxRoomModuleSubscriber subscriber){
        mGameBoxRoomModuleSubscriber = subscriber;
        return new GameBoxSubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeSingerDuelProcess(SingerDuelProcessSubscriber subscriber){
        mSingerDuelProcessSubscriber = subscriber;
        return new SingerDuelProcessSubscription(this, subscriber);
    }

    /**
     * A null task is ignored. Posting goes through mMessageSender, not through mHandler as
     * requestRunDelayedTask does.
     */
    @Override
    public void requestPostDelayTask(Runnable task, long delayMillis) {
        if (null != task) {
            mMessageSender.postDelayed(task, delayMillis);
        }
    }

    @Override
    public void requestCancelDelayTask(Runnable task) {
        if (null != task) {
            mMessageSender.removeCallback(task);
        }
    }

    /**
     * Returns whatever init or switchRoom last stored, which is null before init.
     */
    @Override
    public VoiceChatRoomDataTransform.DataTransformHolder provideInitialData() {
        return mInitialDataHolder;
    }

    @Override
    public VoiceChatRoomConsole provideConsole() {
        return mVoiceChatRoomConsole;
    }

    /**
     * Returns null while no console exists. Callers throughout this class treat a null or empty id
     * as not being in a room.
     */
    @Override
    public String provideRoomId(){
        String roomId = null;
        if(null != mVoiceChatRoomConsole){
            roomId = mVoiceChatRoomConsole.room().provideRoomId();
        }
        return roomId;
    }

    @Override
    public String provideRoomName(){
        String roomName = null;
        if(null != mVoiceChatRoomConsole){
            roomName = mVoiceChatRoomConsole.room().provideRoomName();
        }
        return roomName;
    }

    @Override
    public String provideRoomCode() {
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRoomCode() : null;
    }

    @Override
    public String provideRoomPassword() {
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRoomPassword() : null;
    }

    @Override
    public boolean isRoomPasswordOn() {
        return null != mVoiceChatRoomConsole && mVoiceChatRoomConsole.room().isPasswordOn();
    }

    @Override
    public String provideRoomNotice() {
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRoomRoomNotice() : null;
    }

    @Override
    public String provideRoomOwnerId(){
        String roomOwnerId = null;
        if(null != mVoiceChatRoomConsole){
            roomOwnerId = mVoiceChatRoomConsole.room().provideRoomOwnerId();
        }
        return roomOwnerId;
    }

    /**
     * Asks the member console whether the user has manage permission, and answers false without a
     * console.
     */
    @Override
    public boolean provideIsRoomAdmin(int userId){
        return null != mVoiceChatRoomConsole && mVoiceChatRoomConsole.member().queryUserHasManagePermission(userId);
    }

    @Override
    public List<BaseUserEntity> provideRanking(){
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRanking() : null;
    }

    @Override
    public FamilyEntity provideRoomFamilyEntity(){
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideUserFamilyEntity() : null;
    }

    @Override
    public PuzzleRootEntity providePuzzleEntity(){
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().providePuzzleEntity() : null;
    }

    /**
     * With initial true the id comes from the stored holder, otherwise from the live console. A
     * result of -1 from either source, or no source at all, falls back to the Default background.
     * Example: initial false with no console leaves id at -1, so Default.id is returned.
     */
    @Override
    public int provideRoomCurrentBackgroundId(boolean initial) {
        int id = -1;
        if(initial){
            VoiceChatRoomDataTransform.DataTransformHolder holder = provideInitialData();
            if (null != holder) {
                if (holder.room != null) {
                    id = holder.room.getBackground();
                }
            }
        } else {
            if (null != mVoiceChatRoomConsole) {
                id = mVoiceChatRoomConsole.room().provideRoomBackground();
            }
        }
        if (id == -1) {
            id = VoiceChatRoomConfig.RoomBackground.Default.id;
        }
        return id;
    }

    /**
     * Uses the same source choice as the id getter, but has no fallback: the result is null when
     * there is no holder, room or console.
     */
    @Override
    public String provideRoomCurrentBackgroundUrl(boolean initial) {
        String backgroundUrl = null;
        if(initial){
            VoiceChatRoomDataTransform.DataTransformHolder holder = provideInitialData();
            if (null != holder) {
                if (holder.room != null) {
                    backgroundUrl = holder.room.getBackgroundUrl();
                }
            }
        } else {
            if (null != mVoiceChatRoomConsole) {
                backgroundUrl = mVoiceChatRoomConsole.room().provideRoomBackgroundUrl();
            }
        }
        return backgroundUrl;
    }

    /**
     * Refreshes the snapshot from the audio console when there is one. Otherwise it returns the
     * last snapshot, which may be null.
     */
    @Override
    public CompereBGSUsedStatisticsEntity provideCompereBGSStatistics() {
        if (null != mVoiceChatRoomConsole) {
            mStatistics = mVoiceChatRoomConsole.audio().provideCompereBGSStatistics();
        }
        return mStatistics;
    }

    @Override
    public void silenceNotifyServerCompereBGSUsed(Context context,
                                                  SparseArray<Integer> effectArray,
                                                  SparseArray<Integer> classifyArray) {
        // Returns early unless there is a context and at least one non-empty array, so an
        // all-empty report never produces a request.
        if (null == context || ((null == effectArray || effectArray.size() <= 0)
                && (null == classifyArray || classifyArray.size() <= 0))) {
            return;
        }
        try {
            // Each array becomes a JSON list of id and count objects built from its keys and
            // values. Example: effectArray {3→2, 7→1} gives effects
            // [{id:3,count:2},{id:7,count:1}], and a missing classify array simply leaves out its
            // key.
            JSONObject jsonObject = new JSONObject();
            if (null != effectArray && effectArray.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                int size = effectArray.size();
                for (int i = 0; i < size; i++) {
                    JSONObject element = new JSONObject();
                    element.put("id", effectArray.keyAt(i));
                    element.put("count", effectArray.valueAt(i));
                    jsonArray.put(element);
                }
                jsonObject.put("effects", jsonArray);
            }

            if (null != classifyArray && classifyArray.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                int size = classifyArray.size();
                for (int i = 0; i < size; i++) {
                    JSONObject element = new JSONObject();
                    element.put("id", classifyArray.keyAt(i));
                    element.put("count", classifyArray.valueAt(i));
                    jsonArray.put(element);
                }
                jsonObject.put("classifies", jsonArray);
            }

            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                    .interfaceName("/api/user/sound/effects/stat")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("statData", jsonObject.toString())
                    .param("roomType", "chatRoom")
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue();
        } catch (Exception e) {
            // 这里忽略异常
        }
    }

    @Override
    public void silenceNotifyServerVoiceRecognitionLanguage(Context context,
                                                            String roomId,
                                                            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum,
                                                            int language) {
        // Skips when the context, the play mode or the room id is missing, or the id is empty. The
        // language int is turned into the server's text by VoiceChatRoomConfig before the silent
        // request is queued.
        if (null == context
                || null == playModeEnum
                || null == roomId
                || roomId.length() == 0) {
            return;
        }
        // /v3/api/voice/language
        // PATCH
        String languageStr = VoiceChatRoomConfig.foundVoiceRecognitionLanguageServerText(language);
        // 这里发个静默请求
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/voice/language")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("voiceLanguage", languageStr)
                .param("playMode", playModeEnum.type)
                .param("roomId", roomId)
                .buildOwn()
                .enqueue();
    }

    /**
     * Sends the puzzle message to the group chat only while a console exists and the room id is
     * non-empty.
     */
    @Override
    public void requestSendChatMessage(PuzzleMessageEntity messageEntity) {
        if(null == mVoiceChatRoomConsole){
            return;
        }
        String roomId = mVoiceChatRoomConsole.room().provideRoomId();

        if (null != roomId && roomId.length() > 0) {
            mVoiceChatRoomConsole.message().sendGroupChatMessage(roomId, messageEntity);
        }
    }

    @Override
    public boolean provideParticipants(){
        boolean participants = false;
        if(null != mVoiceChatRoomConsole){
            participants = mVoiceChatRoomConsole.room().provideParticipants();
        }
        return participants;
    }

    @Override
    public boolean provideMultiple(){
        boolean multiple = false;
        if(null != mVoiceChatRoomConsole){
            multiple = mVoiceChatRoomConsole.room().provideMultiple();
        }
        return multiple;
    }

    @Override
    public boolean provideShowAnswers(){
        boolean showAnswers = false;
        if(null != mVoiceChatRoomConsole){
            showAnswers = mVoiceChatRoomConsole.room().provideShowAnswers();
        }
        return showAnswers;
    }

    @Override
    public int provideDuration(){
        int dutation = 0;
        if(null != mVoiceChatRoomConsole){
            dutation = mVoiceChatRoomConsole.room().provideDuration();
        }
        return dutation;
    }

    /**
     * With stopAllBgs true, the BGS reset on the shared RecordController happens even without a
     * console. Stopping the BGM with its trigger needs the console.
     */
    @Override
    public void requestStopBgMusic(boolean stopAllBgs, @AccompanyStatisticsModule.Trigger String trigger) {
        if (stopAllBgs) {
            RecordController.getInstance().resetBGS();
        }
        if (null != mVoiceChatRoomConsole) {
            mVoiceChatRoomConsole.audio().stopBGM(trigger);
        }
    }

    @Override
    public void requestStatisticBGMDialogDismissed(Context context, int finalVolume) {
        if (null == context) {
            return;
        }
        // The array holds max, min and current system volume at indexes 0, 1 and 2. All three are
        // sent as strings next to the final accompaniment volume.
        int[] sysVolumeInfoArray = CommonUtils.getSystemVolumeArray(context);
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v2/api/toning/info")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("type", "chatRoom")
                .param("accompanyVolume", String.valueOf(finalVolume))
                .param("sysVolumeMax", String.valueOf(sysVolumeInfoArray[0]))
                .param("sysVolumeMin", String.valueOf(sysVolumeInfoArray[1]))
                .param("sysVolume", String.valueOf(sysVolumeInfoArray[2]))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestStatisticMoreDialogDismissed(Context context, boolean earPhoneMonitorOn, boolean isWiredHeadsetOn, boolean isBluetoothHeadsetOn) {
        if (null == context) {
            return;
        }
        // The headset status gives wired priority: wired sends 2, otherwise bluetooth sends 1,
        // otherwise 0. Example: wired and bluetooth both on still report 2.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v2/api/toning/info")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("type", "chatRoom")
                .param("earphoneMonitor", earPhoneMonitorOn ? "1" : "0")
                .param("headsetStatus", isWiredHeadsetOn ? "2" : isBluetoothHeadsetOn ? "1" : "0")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public String provideRoomVoteUrl() {
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRoomVoteUrl() : null;
    }

    @Override
    public BaseUserEntity provideRoomOwner() {
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRoomOwner() : null;
    }

    /**
     * A missing console or a null mode both become Unknown, so callers never get null.
     */
    @Override
    public VoiceChatRoomConfig.VoiceRoomPlayModeEnum provideRoomPlayMode() {
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum type = null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRoomPlayMode() : null;
        return null == type ? VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown : type;
    }

    /**
     * A missing console or a null seat mode both fall back to SIX.
     */
    @Override
    public VoiceChatRoomConfig.VoiceChatRoomSeatMode provideRoomSeatMode() {
        VoiceChatRoomConfig.VoiceChatRoomSeatMode mode = null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRoomSeatMode() : null;
        return null == mode ? VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX : mode;
    }

    /**
     * Room-and-message counterpart of InitialSubscription, keyed on mRoomAndMessageSubscriber by
     * identity.
     */
    private static class MessageSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber> {

        private MessageSubscription(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber subscriber) {
            super(message, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber subscriber) {
            return message.mRoomAndMessageSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber subscriber) {
            message.mRoomAndMessageSubscriber = null;
        }
    }

    /**
     * Game counterpart of InitialSubscription, keyed on mGameSubscriber by identity.
     */
    private static class GameSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber> {

        private GameSubscription(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber subscriber) {
            super(model, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber subscriber) {
            return model.mGameSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber subscriber) {
            model.mGameSubscriber = null;
        }
    }

    /**
     * Request counterpart, keyed on mRequestSubscriber, the field that every HTTP callback in this
     * model reads at callback time.
     */
    private static class RequestSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber> {

        private RequestSubscription(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber) {
            super(message, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber) {
            return message.mRequestSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber) {
            message.mRequestSubscriber = null;
        }
    }

    /**
     * Treasure box counterpart, keyed on mTreasureBoxSubscriber by identity.
     */
    private static class TreasureBoxSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber> {

        private TreasureBoxSubscription(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber subscriber) {
            super(message, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber subscriber) {
            return message.mTreasureBoxSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber subscriber) {
            message.mTreasureBoxSubscriber = null;
        }
    }

    /**
     * Gift counterpart, keyed on mGiftSubscriber by identity.
     */
    private static class GiftSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber> {

        private GiftSubscription(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber subscriber) {
            super(model, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber subscriber) {
            return model.mGiftSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber subscriber) {
            model.mGiftSubscriber = null;
        }
    }

    /**
     * A missing console or a null permission both become Unknown.
     */
    @Override
    public VoiceChatRoomConfig.VoiceRoomMicPermissionEnum provideRoomMicPermission() {
        VoiceChatRoomConfig.VoiceRoomMicPermissionEnum permissionEnum =
                mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.room().provideRoomRoomMicPermission() : null;
        return permissionEnum == null ? VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.Unknown : permissionEnum;
    }

    @Override
    public VoiceChatRoomMemberEntity provideMemberByUserId(int userId) {
        return mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.member().queryMemberByUserId(userId) : null;
    }

    @Override
    public VoiceChatRoomMemberEntity provideExclusiveByUserId(int userId) {
        return mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.member().queryExclusiveByUserId(userId) : null;
    }

    @Override
    public VoiceChatRoomMemberEntity provideMemberBySeatIndex(int seatIndex) {
        return mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.member().queryMemberBySeatIndex(seatIndex) : null;
    }

    @Override
    public boolean isCurrentUserForbiddenMic(int seatIndex) {
        return mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.member().isCurrentUserForbiddenMic(seatIndex) : false;
    }

    @Override
    public void saveGroupChatText(CharSequence text) {
        mSavedGroupChatText = text;
    }

    @Override
    public CharSequence provideSavedGroupChatText() {
        return mSavedGroupChatText;
    }

    /**
     * Never returns null: a null field is replaced by a new empty list, which is stored, so later
     * additions to it persist.
     */
    @Override
    public List<AtUserEntity> provideSavedGroupChatAt() {
        if (atUser == null) {
            atUser = new ArrayList<>();
        }
        return atUser;
    }

    @Override
    public void saveGroupChatChatAt(List<AtUserEntity> at) {
        atUser = at;
    }

    @Override
    public void requestLoadCompereBGSResource(CompereBGSEntity entity, RoomCompereBGSResources.ResourceLoadListener listener) {
        mCompereBGSResources.loadMoodResource(entity, listener);
    }

    /**
     * Plays only when a console exists and the entity's local file exists and is readable at call
     * time; otherwise the call is silently ignored.
     */
    @Override
    public void requestPlayCompereBGS(CompereBGSEntity entity) {
        if (mVoiceChatRoomConsole != null && entity != null && entity.localFile.exists() && entity.localFile.canRead()) {
            mVoiceChatRoomConsole.audio().playBGS(entity);
        }
    }

    /**
     * Locks or unlocks one seat, using POST for lock and DELETE for unlock. Parsing rebroadcasts
     * the returned room state as a member-changed message with reason code 9. Only failures reach
     * mRequestSubscriber, together with the seat index. Without a context, console or non-empty
     * room id nothing is sent.
     */
    @Override
    public void requestLockOrUnLockSeat(Context context, int seatIndex, boolean lock) {
        if (context == null || mVoiceChatRoomConsole == null) return;
        final String roomId = mVoiceChatRoomConsole.room().provideRoomId();
        if (roomId == null || roomId.length() == 0) return;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
            @Override
            protected void onRequestSuccess(VoiceChatRoomMemberChangeEntity entity) {
            }

            @Override
            protected void onRequestFailed(int code, String description) {
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber requestSubscriber = mRequestSubscriber;
                if (requestSubscriber != null) {
                    requestSubscriber.onRequestLockOrUnLockSeatFailed(seatIndex, code, description);
                }
            }

            @Override
            protected VoiceChatRoomMemberChangeEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) return null;
                VoiceChatRoomMemberChangeEntity changeEntity = new VoiceChatRoomMemberChangeEntity(jsonObject);
                VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                if (changeEntity.assertSelfNonNull() && console != null) {
                    VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = changeEntity.getSeatMode();
                    console.message().sendMemberChangedMessage(
                            roomId, 9,
                            changeEntity.getMembers(), changeEntity.getExclusiveSeats(),
                            changeEntity.getSeatApplyNum(), changeEntity.getLastUpdateTime(),
                            changeEntity.getMemberNum(), changeEntity.getWatchUserUpdateTime(),
                            VoiceChatRoomConfig.provideServerTimeMillis(), changeEntity.getLockSeats(),
                            changeEntity.getLockSeatUpdateTime(), changeEntity.getExclusiveSeatUpdateTime(),
                            seatMode == null ? "" : seatMode.serverName, changeEntity.getAutoStartTime());
                }
                return changeEntity;
            }
        }).interfaceName("/v3/api/room/seat/lock")
                .httpMethodEnum(lock ? HttpMethodEnum.POST : HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("seatNo", String.valueOf(seatIndex + 1))
                .buildOwn().enqueue();
    }

    @Override
    public boolean provideMemberAnyIdleNoLockSeat() {
        return mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.member().isMemberAnyIdleNoLockSeat() : false;
    }

    @Override
    public boolean provideCollectRoomStatus() {
        return mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.room().provideCollectRoomStatus() : false;
    }

    @Override
    public void requestQueryRoomCollectHintShowCount(Context context, int userId, String roomId) {
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null) {
            // The result is relayed to whichever request subscriber is set when the module
            // answers; nothing happens without a current manager.
            manager.getRoomCollectHintModule().queryRoomCollectHintShownCount(context, userId, roomId, (tag, countTotal, showLast, countToday) -> {
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (subscriber != null) {
                    subscriber.onQueryRoomCollectHintShownCountSucceed(tag, countTotal, showLast, countToday);
                }
            });
        }
    }

    @Override
    public void requestAppendRoomCollectHintShownCount(Context context, int userId, String roomId) {
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null) {
            manager.getRoomCollectHintModule().saveRoomCollectHintShown(context, userId, roomId);
        }
    }

    /**
     * Both branches call the same collect resource with no toast and no loading, using DELETE when
     * collect is true and POST otherwise. The outcome reaches mRequestSubscriber only, with 0 as
     * the success argument.
     */
    @Override
    public void requestCollectRoom(Context context, boolean collect, String roomId) {
        if (collect) {
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback() {
                @Override
                protected void onRequestSuccess(Object o) {
                    VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                    if (subscriber != null) {
                        subscriber.onRequestUnCollectRoomSuccess(0);
                    }
                }

                @Override
                protected void onRequestFailed(int code, String description) {
                    VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                    if (subscriber != null) {
                        subscriber.onRequestUnCollectRoomFail(code, description);
                    }
                }
            }).interfaceName("/v3/api/room/collect").isShowToast(false)
                    .param("roomId", roomId)
                    .httpMethodEnum(HttpMethodEnum.DELETE)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
        } else {
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback() {
                @Override
                protected void onRequestSuccess(Object o) {
                    VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                    if (subscriber != null) {
                        subscriber.onRequestCollectRoomSuccess(0);
                    }
                }

                @Override
                protected void onRequestFailed(int code, String description) {
                    VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                    if (subscriber != null) {
                        subscriber.onRequestCollectRoomFail(code, description);
                    }
                }
            }).interfaceName("/v3/api/room/collect").isShowToast(false)
                    .param("roomId", roomId)
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
        }
    }

    @Override
    public void saveRoomCollectStatus(boolean collected) {
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null) {
            manager.getConfigurationManager().updateRoomCollectStatus(collected);
        }
    }

    /**
     * beatId is captured so both the success and failure callbacks can report which accompaniment
     * the result belongs to.
     */
    @Override
    public void requestCollectAccompany(Context context, int beatId, String from) {
        new AccompanyCollectData().requestCollectAccompany(context, beatId, from, new AccompanyCollectData.IRequestCollectAccompanyListener() {
            @Override
            public void onSuccess() {
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestCollectAccompanySucceed(beatId);
                }
            }

            @Override
            public void onFail(int code, String message) {
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestCollectAccompanyFailed(beatId, code, message);
                }
            }
        });
    }

    @Override
    public void init(Context context, int roomType, VoiceChatRoomDataTransform.DataTransformHolder dataTransformHolder) {
        // The holder, the handler and the sender binding come first, so any code raised later,
        // including the init message, has a handler to reach.
        mInitialDataHolder = dataTransformHolder;
        mHandler = new InnerHandler(this);
        mMessageSender.initial(mHandler);

        // Reuses the current manager when there is one, otherwise builds a new one. Either way
        // this model registers itself as a reference parent, which release later undoes through
        // manager.release.
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager == null) {
            manager = new VoiceChatRoomManager(false, context, roomType);
        }
        manager.addReferenceParent(this);

        Context applicationContext = context.getApplicationContext();
        // The init tag is set and the looper requested only when the application context is an
        // AbsFrameworkApplication. Otherwise no console is ever created and initialTag keeps its
        // previous value.
        if (applicationContext instanceof AbsFrameworkApplication) {
            long currentTimeMillis = System.currentTimeMillis();
            initialTag = currentTimeMillis;
            VoiceChatRoomManager manager0 = manager;
            ((AbsFrameworkApplication) applicationContext).getHandlerThreadLooper(new AbsFrameworkApplication.HandlerThreadLooperCallback() {
                @Override
                public void onPrepared(Looper looper) {
                    // Slot 0 carries the tag captured before the looper request, and slots 1 and 2
                    // the manager and looper. The OLD_INIT handler case casts all seven slots in
                    // order, so their types must stay in step with innerInit's parameters.
                    Object[] objects = provideOA(7);
                    objects[0] = currentTimeMillis;
                    objects[1] = manager0;
                    objects[2] = looper;
                    objects[3] = HelperUtils.getHelperAppInstance().getVoiceChatBGSVolume();
                    objects[4] = HelperUtils.getHelperAppInstance().getVoiceChatBGMVolume();
                    objects[5] = HelperUtils.getHelperAppInstance().getVoiceChatUserOperateLoopbackEnabled();
                    objects[6] = HelperUtils.getHelperAppInstance().getVoiceRecognitionLanguage();
                    mMessageSender.s(MESSAGE_WHAT_NOTIFY_OLD_INIT, objects);
                }
            });
        }
        // Registered here and removed in release. The forced notify asks the IM layer to report
        // the counts at once instead of waiting for the next change.
        IMManagerParty.instance().getExtChat().add(mPrivateChatRemindListener);
        IMManagerParty.instance().getExtChat().forceNotifyUnreadCount();
    }

    @Override
    public void switchRoom(FragmentActivity activity,  VoiceChatRoomDataTransform.DataTransformHolder holder) {
        // Only the stored holder changes here; the console and all module subscriptions stay as
        // they are.
        mInitialDataHolder = holder;
        InnerHandler handler = mHandler;
        if (handler != null) {
            // Pending messages from the previous room are dropped before the switch is queued, so
            // they cannot run against the new holder. The queued message runs the switch on the handler.
            handler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.sendEmptyMessage(MESSAGE_WHAT_NOTIFY_ON_SWITCH_ROOM_SUCCEED);
        }
    }

    @Override
    public void release() {
        // Zeroing the tag first makes any init still in flight a no-op when its callback arrives.
        initialTag = 0L;
        // Each subscription is read, its field nulled, then unsubscribed. The fields are empty
        // before any module code runs, so code that runs during unsubscribe sees null.
        Subscription subscription = mRoomSubscription;
        mRoomSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mAudioSubscription;
        mAudioSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mMemberSubscription;
        mMemberSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mMessageSubscription;
        mMessageSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mGameSubscription;
        mGameSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mTreasureBoxSubscription;
        mTreasureBoxSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mGiftSubscription;
        mGiftSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mPraiseSubscription;
        mPraiseSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mGameBoxSubscription;
        mGameBoxSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mRoomActivitiesSubscription;
        mRoomActivitiesSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mSingerDuelProcessSubscription;
        mSingerDuelProcessSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mGameAutoOperatedSubscription;
        mGameAutoOperatedSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mGuessSongSubscription;
        mGuessSongSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mSharkBiteSubscription;
        mSharkBiteSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mGuessDrawsubscription;
        mGuessDrawsubscription = null;
        if (subscription != null) subscription.unsubscribe();
        // Refreshes mStatistics from the audio console while it still exists. The snapshot stays
        // readable after the console is dropped on the next line.
        provideCompereBGSStatistics();
        mVoiceChatRoomConsole = null;
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null) {
            // Passes this model to the manager release, mirroring the addReferenceParent call in
            // init.
            manager.release(false, this);
        }
        IMManagerParty.instance().getExtChat().remove(mPrivateChatRemindListener);
        // Released last, after every listener is detached, so no module event should still be
        // raised through it.
        mMessageSender.release(true);
    }

    /**
     * Forwards the preview data to the room console, and does nothing without a console.
     */
    @Override
    public void previewRoom(VoiceChatRoomEntity room, VoiceChatRoomConfigEntity config) {
        VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console != null) {
            console.room().previewRoom(room, config);
        }
    }

    /**
     * Returns null when there is no console, so callers must be ready for a missing holder before
     * init succeeds.
     */
    @Override
    public GuessWordGameHolder requestBuildGuessWordGameHolder(FragmentActivity activity, ViewGroup interceptor, ViewGroup container
            , Intent intent, GuessWordGameHolderListener listener) {
        VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console == null) {
            return null;
        }
        return new GuessWordGameHolder(activity, interceptor, container, intent, console, listener);
    }

    @Override
    public GuessSongTopicAreaHolder requestBuildGuessSongTopicAreaHolder(FragmentActivity activity, ActivitySoftKeyboardInputTypeProvider inputTypeProvider
            , ViewGroup container, Intent intent, GuessSongAreaHolderListener guessSongAreaHolderListener) {
        VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console == null) {
            return null;
        }
        return new GuessSongTopicAreaHolder(activity, inputTypeProvider, container, intent, console, guessSongAreaHolderListener);
    }

    @Override
    public GuessDrawRootHolder requestBuildGuessDrawRootHolder(FragmentActivity activity, ActivitySoftKeyboardInputTypeProvider inputTypeProvider
            , ViewGroup viewGroup, ViewGroup enhancedAreaContainer, ViewGroup topicContainer, ViewGroup guessContainer, ViewGroup statusContainer, ViewGroup interceptor
            , Intent intent, GuessDrawRootListener guessDrawRootListener) {
        VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console == null) {
            return null;
        }
        return new GuessDrawRootHolder(activity, inputTypeProvider, viewGroup, enhancedAreaContainer, topicContainer, guessContainer, statusContainer, interceptor, intent, console, guessDrawRootListener);
    }

    /**
     * Fetches preload resources for the current room. Dress preloading happens inside parsing, and
     * only when the response's room id still matches the console's room and its stage is playing.
     * A response for another room is returned without preloading.
     */
    @Override
    public void requestPreloadDressInfo(Context context){
        if (mVoiceChatRoomConsole == null || context == null) {
            return;
        }
        final Context finalContext = context;
        final String roomId = mVoiceChatRoomConsole.room().provideRoomId();
        if (roomId == null || roomId.length() <= 0) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected VoiceChatRoomPreloadDressEntity onParseData(JSONObject object) {
                if (object == null) {
                    return null;
                }
                VoiceChatRoomPreloadDressEntity entity = new VoiceChatRoomPreloadDressEntity(object);
                if (entity.assertSelfNonNull()) {
                    VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                    if (console == null
                            || !TextUtils.equals(console.room().provideRoomId(), entity.getRoomId())) {
                        return entity;
                    }
                    if ("playing".equals(entity.getStage())) {
                        List<MemberPreloadDressInfo> preloadDressInfo = entity.getPreloadDressInfo();
                        // Each non-null entry goes to preloadDress, which prepares its dress items
                        // and any in-mic or on-mic animation.
                        for (MemberPreloadDressInfo info : preloadDressInfo) {
                            if (info != null) {
                                preloadDress(finalContext, info);
                            }
                        }
                    }
                }
                return entity;
            }
        }).interfaceName("/v3/api/room/preload/resource")
                .param("roomId", roomId)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    /**
     * Asks the server for the room's full status. Parsing hands the entity to the console's
     * syncStatus with the disconnect and join flags captured at call time. isReconnect adds one
     * extra parameter, and the success and failure callbacks are empty.
     */
    @Override
    public void requestSyncRoomStatus(Context context, final boolean isDisconnected, final boolean isJoinGroupSucceed, boolean isReconnect){
        if (context == null) {
            return;
        }
        String roomId = null;
        if (mVoiceChatRoomConsole != null) {
            roomId = mVoiceChatRoomConsole.room().provideRoomId();
        }
        if (roomId == null) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<VoiceChatStatusSyncEntity>() {
            @Override
            protected void onRequestSuccess(VoiceChatStatusSyncEntity entity) { }

            @Override
            protected void onRequestFailed(int errorCode, String message) { }

            @Override
            protected VoiceChatStatusSyncEntity onParseData(JSONObject object) {
                if (object == null) {
                    return null;
                }
                VoiceChatStatusSyncEntity entity = new VoiceChatStatusSyncEntity(object);
                VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                if (console != null) {
                    console.syncStatus(entity, false, isDisconnected, isJoinGroupSucceed);
                }
                return entity;
            }
        }).interfaceName("/v3/api/room/information").httpMethodEnum(HttpMethodEnum.GET)
                .param("roomId", roomId).param("syncMessage", "1")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        if (isReconnect) {
            builder.param("isReconnect", "1");
        }
        builder.isShowToast(false).buildOwn().enqueue();
    }

    @Override
    public void requestSyncRtcConfig(Context context){
        // Reads the RTC credentials and pushes them into the console config during parsing.
        // Missing fields fall back to the defaults given to optInt and optString. GENERIC_OBJECT
        // is returned so the result is not null.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected Object onParseData(JSONObject object) {
                if (object == null) {
                    return null;
                }
                int sdkAppId = object.optInt("sdkAppId", 0);
                String userSig = object.optString("userSig", "");
                VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                if (console != null) {
                    console.config().updateRtcConfig(sdkAppId, userSig);
                }
                return GENERIC_OBJECT;
            }
        }).interfaceName("/api/my/trtc").httpMethodEnum(HttpMethodEnum.GET).
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomType", "chatRoom").isShowToast(false)
                .buildOwn().enqueue();
    }

    @Override
    public void requestNotifyPrivateChatRemindCount() {
        // Redelivers the stored counts without asking the IM layer again.
        mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_RECEIVED_PRIVATE_CHAT_REMIND_COUNT_CHANGED);
    }

    @Override
    public void requestIntercept(boolean isIntercept) {
        if (mVoiceChatRoomConsole != null) {
            mVoiceChatRoomConsole.intercept(isIntercept);
        }
    }

    /**
     * Opens the microphone locally with voice mode 0. With sendRequest true it also broadcasts the
     * open state to the room and POSTs it to the server. The room id is checked only after the
     * local open, so a missing id still opens the mic but skips both notifications.
     */
    @Override
    public void requestOpenMicrophone(Context context, boolean sendRequest) {
        if (mVoiceChatRoomConsole != null) {
            mVoiceChatRoomConsole.audio().openMicrophone(sendRequest, 0);
            if (sendRequest) {
                String roomId = mVoiceChatRoomConsole.room().provideRoomId();
                if (roomId == null || roomId.length() <= 0) {
                    return;
                }
                mVoiceChatRoomConsole.message().sendMicrophoneStatusChangedMessage(roomId, false, 0, VoiceChatRoomConfig.provideServerTimeMillis());
                if (context != null) {
                    new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                            .interfaceName("/v3/api/room/voice").httpMethodEnum(HttpMethodEnum.POST)
                            .param("roomId", roomId)
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                            .isShowToast(false).buildOwn().enqueue();
                }
            }
        }
    }

    /**
     * Team variant of requestOpenMicrophone: voice mode 1 locally, in the room message, and as the
     * voiceMode request parameter.
     */
    @Override
    public void requestOpenMicrophoneTeam(Context context, boolean sendRequest) {
        if (mVoiceChatRoomConsole != null) {
            mVoiceChatRoomConsole.audio().openMicrophone(sendRequest, 1);
            if (sendRequest) {
                String roomId = mVoiceChatRoomConsole.room().provideRoomId();
                if (roomId == null || roomId.length() <= 0) {
                    return;
                }
                mVoiceChatRoomConsole.message().sendMicrophoneStatusChangedMessage(roomId, false, 1, VoiceChatRoomConfig.provideServerTimeMillis());
                if (context != null) {
                    new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                            .interfaceName("/v3/api/room/voice").httpMethodEnum(HttpMethodEnum.POST)
                            .param("roomId", roomId)
                            .param("voiceMode", "1")
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                            .isShowToast(false).buildOwn().enqueue();
                }
            }
        }
    }

    @Override
    public void requestCloseMicrophone(Context context, boolean sendRequest, boolean forbidden) {
        if (mVoiceChatRoomConsole != null) {
            // Closing passes voice mode 0 and forwards whether the microphone is forbidden.
            mVoiceChatRoomConsole.audio().closeMicrophone(sendRequest, 0, forbidden);
            // With sendRequest true, the room is told the mic is closed (true) and the server gets
            // a DELETE with no voice mode.
            if (sendRequest) {
                String roomId = mVoiceChatRoomConsole.room().provideRoomId();
                if (roomId == null || roomId.length() <= 0) {
                    return;
                }
                mVoiceChatRoomConsole.message().sendMicrophoneStatusChangedMessage(roomId, true, 0, VoiceChatRoomConfig.provideServerTimeMillis());
                if (context != null) {
                    new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                            .interfaceName("/v3/api/room/voice").httpMethodEnum(HttpMethodEnum.DELETE)
                            .param("roomId", roomId)
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                            .isShowToast(false).buildOwn().enqueue();
                }
            }
        }
    }

    /**
     * Chooses by the current enabled state: enabled closes it with forbidden false, otherwise it
     * is opened with voice mode 0.
     */
    @Override
    public void requestSwitchMicrophone(Context context, boolean sendRequest) {
        if (mVoiceChatRoomConsole != null) {
            if (mVoiceChatRoomConsole.audio().isMicrophoneEnabled()) {
                requestCloseMicrophone(context, sendRequest, false);
            } else {
                requestOpenMicrophone(context, sendRequest);
            }
        }
    }

    /**
     * Always opens in voice mode 0 and never closes.
     */
    @Override
    public void requestSwitchMicrophoneAll(Context context, boolean sendRequest) {
        if (mVoiceChatRoomConsole != null) {
            requestOpenMicrophone(context, sendRequest);
        }
    }

    @Override
    public void requestSwitchMicrophoneTeam(Context context, boolean sendRequest) {
        if (mVoiceChatRoomConsole != null) {
            requestOpenMicrophoneTeam(context, sendRequest);
        }
    }

    /**
     * Only notifies the room and the server; local audio is not touched. isFree true broadcasts
     * open and POSTs voiceMode, while false broadcasts closed and sends a DELETE without it.
     * Example: isFree false with voiceMode 1 puts 1 only into the room message.
     */
    @Override
    public void notifyServerMicrophoneState(Context context, boolean isFree, int voiceMode) {
        if (mVoiceChatRoomConsole != null) {
            String roomId = mVoiceChatRoomConsole.room().provideRoomId();
            if (roomId == null || roomId.length() <= 0) {
                return;
            }
            mVoiceChatRoomConsole.message().sendMicrophoneStatusChangedMessage(roomId, !isFree, voiceMode, VoiceChatRoomConfig.provideServerTimeMillis());
            if (context != null) {
                if (isFree) {
                    new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                            .interfaceName("/v3/api/room/voice").httpMethodEnum(HttpMethodEnum.POST)
                            .param("roomId", roomId)
                            .param("voiceMode", String.valueOf(voiceMode))
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                            .isShowToast(false).buildOwn().enqueue();
                } else {
                    new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                            .interfaceName("/v3/api/room/voice").httpMethodEnum(HttpMethodEnum.DELETE)
                            .param("roomId", roomId)
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                            .isShowToast(false).buildOwn().enqueue();
                }
            }
        }
    }

    @Override
    public void requestAddToVoiceBlacklist(int userId) {
        if (mVoiceChatRoomConsole != null) {
            mVoiceChatRoomConsole.member().addToVoiceBlacklist(userId);
        }
    }

    @Override
    public void requestRemoveFromVoiceBlacklist(int userId) {
        if (mVoiceChatRoomConsole != null) {
            mVoiceChatRoomConsole.member().removeFromVoiceBlacklist(userId);
        }
    }

    @Override
    public void requestRefreshTextBlacklist(int[] idArray) {
        if (mVoiceChatRoomConsole != null) {
            mVoiceChatRoomConsole.member().refreshTextBlacklist(idArray);
        }
    }

    /**
     * A null or empty room id stops the send, and the message is stamped with the current server
     * time.
     */
    @Override
    public void requestSendChatMessage(CharSequence text, List<AtUserEntity> userList) {
        if (mVoiceChatRoomConsole != null) {
            String roomId = mVoiceChatRoomConsole.room().provideRoomId();
            if (roomId == null || roomId.length() == 0) {
                return;
            }
            mVoiceChatRoomConsole.message().sendGroupChatMessage(roomId, text, userList, VoiceChatRoomConfig.provideServerTimeMillis());
        }
    }

    @Override
    public GuessSongStyleChooseEntity provideStyle() {
        return mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.guessSongGame().provideStyle() : null;
    }

    /**
     * Reads the guess-song config from the room config entity, giving null when either the console
     * or the entity is missing.
     */
    @Override
    public GuessSongGameConfigEntity provideGuessSongGameConfig() {
        VoiceChatRoomConfigEntity entity = null;
        if (mVoiceChatRoomConsole != null) {
            entity = mVoiceChatRoomConsole.config().provideVoiceChatRoomConfig();
        }
        return entity != null ? entity.getGuessSongGameConfig() : null;
    }

    /**
     * Asks the member console for a free unlocked blue-team seat, and answers false without a
     * console.
     */
    @Override
    public boolean provideBlueTeamAnyIdleNoLockSeat() {
        return mVoiceChatRoomConsole != null && mVoiceChatRoomConsole.member().isBlueTeamAnyIdleNoLockSeat();
    }

    @Override
    public boolean provideRedTeamAnyIdleNoLockSeat() {
        return mVoiceChatRoomConsole != null && mVoiceChatRoomConsole.member().isRedTeamAnyIdleNoLockSeat();
    }

    /**
     * Leaves the seat with a DELETE, adding reason only when it is non-empty. Parsing stores the
     * punishment end time in the console config and rebroadcasts member state with reason code 3.
     * On success the steps run in this order: the speech timeout notice if requested, the BGM and
     * host-effect shutdown for managers, the seat-off event, the guess-draw punishment end time,
     * and finally onRequestToWatcherSuccess.
     */
    @Override
    public void requestChatRoomTurnMic(Context context, final boolean hasManagePermission, final String reason, final boolean isRequestSpeechTimeOut) {
        if (context == null) return;
        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console == null) return;
        String roomId = console.room().provideRoomId();
        if (roomId == null || roomId.length() == 0) return;

        final String finalRoomId = roomId;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
                    @Override
                    protected void onRequestSuccess(final VoiceChatRoomMemberChangeEntity entity) {
                        VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                        if (subscriber != null) {
                            if (isRequestSpeechTimeOut) {
                                subscriber.onRequestSpeechTimeOut();
                            }
                        }
                        if (hasManagePermission) {
                            // Maps the reason to the trigger string: 'self' gives userAction, and
                            // anything else, including null, gives kicked.
                            String playMode = TextUtils.equals("self", reason) ? "userAction" : "kicked";
                            requestStopBgMusic(true, playMode); //关闭背景音乐
                            // Uses the console captured when the request started, while the steps
                            // below re-read the live field and skip when it is null.
                            console.audio().setUserOperateHostEffectEnabled(false);
                        }
                        VoiceChatRoomConsole currentConsole = mVoiceChatRoomConsole;
                        if (currentConsole != null) {
                            currentConsole.guessSongGame().eventSongQuizSeatOffCustom(provideMemberCount(), 0);  //抢唱下麦自定义事件
                        }
                        VoiceChatRoomManager currentInstance = VoiceChatRoomManager.currentNullableInstance();
                        if (currentInstance != null) {
                            currentInstance.getGuessDrawGameModule().updatePunishmentEndTime(entity.getPunishmentEndTime()); //惩罚结束时间
                        }
                        VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber currentSubscriber = mRequestSubscriber;
                        if (currentSubscriber != null) {
                            currentSubscriber.onRequestToWatcherSuccess();
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String message) {
                        VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                        if (subscriber != null) {
                            subscriber.onRequestChangeIdentityToWatcherFailed(false, errorCode, message);
                        }
                    }

                    @Override
                    protected VoiceChatRoomMemberChangeEntity onParseData(JSONObject object) {
                        if (object == null) {
                            return null;
                        }
                        VoiceChatRoomMemberChangeEntity entity = new VoiceChatRoomMemberChangeEntity(object);
                        if (!entity.assertSelfNonNull()) {
                            return entity;
                        }
                        VoiceChatRoomConsole currentConsole = mVoiceChatRoomConsole;
                        if (currentConsole != null) {
                            currentConsole.config().setPunishmentEndTime(entity.getPunishmentEndTime());    //惩罚结束时间
                            VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = entity.getSeatMode();
                            currentConsole.message().sendMemberChangedMessage(finalRoomId,
                                    3, entity.getMembers(), entity.getExclusiveSeats(), entity.getSeatApplyNum(),
                                    entity.getLastUpdateTime(), entity.getMemberNum(), entity.getWatchUserUpdateTime(),
                                    VoiceChatRoomConfig.provideServerTimeMillis(), entity.getLockSeats(), entity.getLockSeatUpdateTime(),
                                    entity.getExclusiveSeatUpdateTime(), seatMode == null ? "" : seatMode.serverName, entity.getAutoStartTime());
                        }
                        return entity;
                    }
                }).interfaceName("/v3/api/room/seat").httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", finalRoomId);
        if (!TextUtils.isEmpty(reason)) {
            builder.param("reason", reason);
        }
        builder.buildOwn().enqueue();
    }

    @Override
    public void onChangeStyleClick(FragmentActivity activity, int selectedStyleId, int classifyId, String roomId) {
        if (activity == null) {
            return;
        }
        // Posts the chosen guess-song style. On success the request subscriber hears first, then
        // the style is broadcast to the room when a console and message console exist. Failures
        // are not relayed.
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<GuessSongStyleChooseEntity>() {
            @Override
            protected void onRequestSuccess(GuessSongStyleChooseEntity entity) {
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (subscriber != null) {
                    subscriber.onReceivedChangeStyleSuccess();
                }
                VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                if (console == null) {
                    return;
                }
                VoiceChatRoomConsole.MessageConsole messageConsole = console.message();
                if (messageConsole != null) {
                    messageConsole.sendStyleChange(console.room().provideRoomId(), entity);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
            }

            @Override
            protected GuessSongStyleChooseEntity onParseData(JSONObject object) {
                if (object == null) {
                    return null;
                }
                return new GuessSongStyleChooseEntity(object);
            }
        }).interfaceName("/v3/api/songquiz/style")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("styleId", String.valueOf(selectedStyleId))
                .param("roomId", String.valueOf(roomId))
                .param("classifyId", String.valueOf(classifyId))
                .isShowToast(true).buildOwn().enqueue();
    }

    /**
     * Reports a tap on a treasure box. Success hands the id, type and the caller's geometry back
     * to the request subscriber unchanged. Without a console, a non-empty room id and a context
     * nothing is sent.
     */
    @Override
    public void requestCheckCurrentTreasureBox(Context context, final String channel, final String id, final String type,
                                               final int x, final int y, final int width, final int height,
                                               PointF downPoint, long currentMillis) {
        if (mVoiceChatRoomConsole == null) {
            return;
        }
        String roomId = mVoiceChatRoomConsole.room().provideRoomId();
        if (roomId == null || roomId.length() == 0) {
            return;
        }
        if (context == null) {
            return;
        }
        final Context finalContext = context;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {

            @Override
            protected void onRequestSuccess(Object data) {
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestCheckCurrentTreasureBoxSucceed(id, type, x, y, width, height);
                }
            }
        }).interfaceName("/api/room/treasure").httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomType", channel)
                .param("treasureId", id)
                .param("roomId", roomId);
        // 有点击位置时附带坐标、时间和设备 USB 状态
        if (downPoint != null) {
            builder.param("px", String.valueOf(downPoint.x)).
                    param("py" ,String.valueOf(downPoint.y))
                    .param("mv", String.valueOf(currentMillis));
            // A failure reading the USB status is reported to LogApi and only drops that one
            // parameter; the request still goes out.
            try {
                builder.param("bu", String.valueOf(DeviceConfig.usbStatus(finalContext)));
            } catch (Exception e) {
                LogApi.ins().report(e);
            }
        }
        builder.isShowToast(true).buildOwn().enqueue();
    }
    
    @Override
    public void requestGetCurrentTreasureBox(Context context, String roomType
            , final boolean isHasValidationPassed, final String treasureId, final String treasureType,
            final int xInScreen, final int yInScreen, final int maxWidth,
            final int maxHeight, PointF pointF, long moveValue) {
        if (mVoiceChatRoomConsole == null) {
            return;
        }
        String roomId = mVoiceChatRoomConsole.room().provideRoomId();
        if (roomId == null || roomId.length() == 0 || context == null) {
            return;
        }
        
        // Claims the current treasure box. Parsing marks the box as got in the treasure manager
        // before the entity is built, so any parsed response consumes it locally. Success passes
        // the received amount, the user and the content along with the caller's type and geometry.
        OwnRequest.OwnRequestBuilder builder
                = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<GetTreasureBoxResponseEntity>() {
                    @Override
                    protected void onRequestSuccess(GetTreasureBoxResponseEntity entity) {
                        if (mRequestSubscriber != null) {
                            mRequestSubscriber.onRequestGetCurrentTreasureBoxSucceed(entity.getReceiveKdNum(),
                                    entity.getUser(), entity.getContent(), treasureType, xInScreen, yInScreen, maxWidth, maxHeight);
                        }
                    }
                    
                    @Override
                    protected void onRequestFailed(int errorCode, String errorMessage) {
                        // Error 110037 or 110038 also marks the box as got. Only 110037 is routed
                        // to the no-more callback; every other code, 110038 included, goes to the
                        // general failure callback with the validation flag and the treasure id.
                        if (errorCode == 110037
                                || errorCode == 110038) {
                            VoiceChatRoomManager roomManager = VoiceChatRoomManager.currentNullableInstance();
                            if (roomManager != null) {
                                roomManager.getTreasureBoxManager().processTreasureBoxGetted(treasureId);
                            }
                        }
                        if (mRequestSubscriber != null) {
                            if (errorCode == 110037) {
                                mRequestSubscriber.onRequestGetCurrentTreasureBoxFailedByNoMore(treasureType, xInScreen, yInScreen, maxWidth, maxHeight);
                            } else {
                                mRequestSubscriber.onRequestGetCurrentTreasureBoxFailed(isHasValidationPassed
                                        , treasureId
                                        , treasureType, xInScreen, yInScreen, maxWidth, maxHeight, errorCode, errorMessage);
                            }
                        }
                    }
                    
                    @Override
                    protected GetTreasureBoxResponseEntity onParseData(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            return null;
                        }
                        VoiceChatRoomManager roomManager = VoiceChatRoomManager.currentNullableInstance();
                        if (roomManager != null) {
                            roomManager.getTreasureBoxManager().processTreasureBoxGetted(treasureId);
                        }
                        return new GetTreasureBoxResponseEntity(jsonObject);
                    }
                });
        builder.interfaceName("/api/room/treasure")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomType", roomType)
                .param("treasureId", treasureId)
                .param("roomId", roomId)
                .param("isValidation", isHasValidationPassed ? "1" : "0");
        
        if (pointF != null) {
            builder.param("px", String.valueOf(pointF.x))
                    .param("py", String.valueOf(pointF.y))
                    .param("mv", String.valueOf(moveValue));
            try {
                builder.param("bu", String.valueOf(DeviceConfig.usbStatus(context)));
            } catch (Exception e) {
                LogApi.ins().report(e);
            }
        }
        
        builder.isShowToast(false)
                .buildOwn()
                .enqueue();
    }
    
    /**
     * Re-reads treasure box state from the server. A valid response replaces the manager's
     * treasure, count and version, and isStateDiff adds a flag telling the server the local state
     * did not match.
     */
    @Override
    public void requestSyncServerTreasureBoxStatus(Context context, String roomType, boolean isStateDiff) {
        if (mVoiceChatRoomConsole == null) {
            return;
        }
        String roomId = mVoiceChatRoomConsole.room().provideRoomId();
        if (roomId == null || roomId.length() == 0 || context == null) {
            return;
        }
        
        OwnRequest.OwnRequestBuilder builder
                = new OwnRequest.OwnRequestBuilder(context
                , new OwnRequest.OwnRequestCallback<QueryTreasureBoxResponseEntity>() {
                    @Override
                    protected void onRequestSuccess(QueryTreasureBoxResponseEntity entity) {
                    }
                    
                    @Override
                    protected void onRequestFailed(int errorCode, String errorMessage) {
                    }
                    
                    @Override
                    protected QueryTreasureBoxResponseEntity onParseData(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            return null;
                        }
                        QueryTreasureBoxResponseEntity entity = new QueryTreasureBoxResponseEntity(jsonObject);
                        if (entity.assertSelfNonNull()) {
                            VoiceChatRoomManager roomManager = VoiceChatRoomManager.currentNullableInstance();
                            if (roomManager != null) {
                                roomManager.getTreasureBoxManager().syncServerTreasureBoxStatus(entity.getTreasure()
                                        , entity.getTreasureNum(), entity.getTreasureVersion());
                            }
                        }
                        return entity;
                    }
                });
        builder.interfaceName("/api/room/treasure")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("roomType", roomType);
        if (isStateDiff) {
            builder.param("isStateMismatched", "1");
        }
        builder.isShowToast(false)
                .buildOwn()
                .enqueue();
    }
    
    /**
     * Overrides the receive mode in the configuration manager without any server call; nothing
     * happens without a current manager.
     */
    @Override
    public void forceChangeLocalRoomTreasureBoxReceiveMode(VoiceChatRoomConfig
                                                                   .VoiceRoomTreasureBoxReceiveMode treasureBoxReceiveMode) {
        VoiceChatRoomManager roomManager = VoiceChatRoomManager.currentNullableInstance();
        if (roomManager != null) {
            roomManager.getConfigurationManager().forceChangeRoomTreasureBoxReceiveMode(treasureBoxReceiveMode);
        }
    }
    
    @Override
    public void requestChangeIdentityToPlayer(Context context, int roomSeatIndex, String team) {
        // Shorthand with an empty invite id and no callback, so only the request subscriber hears
        // about failures.
        requestChangeIdentityToPlayer(context, roomSeatIndex, team, "", null);
    }

    /**
     * Applies for a seat. The response is turned into a pair of room-state entity and status by
     * parseJsonAndSendMemberChangedMessage, not treating it as an own-member request. Only the
     * server-time success overload acts. With status successful it notifies the callback, then
     * passes prepareTimeout to the module of the current game: SingerDuel, GuessDraw or SharkBite.
     */
    @Override
    public void requestChangeIdentityToPlayer(Context context, int roomSeatIndex, String team
            ,String inviteId, final IChangeIdentityToPlayerCallback callback) {
        if (context == null) {
            return;
        }
        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console == null) {
            return;
        }
        final String roomId = console.room().provideRoomId();
        if (roomId == null || roomId.length() == 0) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context
                , new OwnRequest.OwnRequestCallback<Pair<VoiceChatRoomMemberChangeEntity, String>>() {
            @Override
            protected void onRequestSuccess(Pair<VoiceChatRoomMemberChangeEntity, String> success, long serTime) {
                super.onRequestSuccess(success, serTime);
                if ("successful".equals(success.second)) {
                    if (callback != null) {
                        callback.onChangeIdentityToPlayerSuccess();
                    }
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum = console.room().provideRoomPlayMode();
                    if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        console.singerDuelGame().processSelfPrepareTimeoutChanged(success.first.getPrepareTimeout());
                    }else if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                        console.guessDrawGame().onChangedPrepareTimeout(success.first.getPrepareTimeout());
                    }else if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                        console.sharkBiteGame().processSelfPrepareTimeoutChanged(success.first.getPrepareTimeout());
                    }
                }
            }
            
            @Override
            protected void onRequestSuccess(Pair<VoiceChatRoomMemberChangeEntity, String> success) {
            }
            
            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (mRequestSubscriber != null) {
                    mRequestSubscriber.onRequestChangeIdentityToPlayerFailed(roomSeatIndex, errorCode, errorMessage);
                }
            }
            
            @Override
            protected Pair<VoiceChatRoomMemberChangeEntity, String> onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                return parseJsonAndSendMemberChangedMessage(false, roomId, team, jsonObject);
            }
        });
        builder.interfaceName("/v3/api/room/seat/apply")
                .httpMethodEnum(HttpMethodEnum.POST)
                .filterErrorCode(443150)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId);
        if (team != null) {
            builder.param("team", team);
        }
        if (!TextUtils.isEmpty(inviteId)) {
            builder.param("inviteId",inviteId);
        }

        // voiceMode is added only for SingerDuel in 2v2 seat mode, taken from the user's chosen
        // voice mode.
        if (provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                && provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2) {
            builder.param("voiceMode", String.valueOf(console.audio().getUserOperatedVoiceMode()));
        }
        // seatNo is one-based, so index 2 sends 3. isCloseVoice is 0 when the user has the mic
        // enabled, otherwise 1.
        builder.param("seatNo", String.valueOf(roomSeatIndex + 1))
                .param("isCloseVoice", console.audio().isUserOperateMicrophoneEnabled() ? "0" : "1")
                .buildWithSerTimeOwn()
                .enqueue();
    }
    
    /**
     * 广播入座信息
     */
    private Pair<VoiceChatRoomMemberChangeEntity, String> parseJsonAndSendMemberChangedMessage(
            boolean isOwnMemberChangedRequest
            , String roomId
            , String team
            , JSONObject jsonObject) {
        // For status 'successful', prepareTimeout and autoStartTime default to -1 when absent;
        // otherwise both stay 0. With isOwnMemberChangedRequest the whole object is the room
        // state; otherwise only a nested room object is used, and without one no member message is
        // sent and the entity stays null. Example: status waiting with no room key returns a pair
        // of null and waiting, plus the apply broadcast below.
        int roomSeatApplyNum = 0;
        VoiceChatRoomMemberChangeEntity changeEntity = null;
        String status = null;
        if (jsonObject != null) {
            status = jsonObject.optString("status");
            long prepareTimeout = 0;
            long autoStartTime = 0;
            if (status.equals("successful")) {
                prepareTimeout = jsonObject.optLong("prepareTimeout",-1);
                autoStartTime = jsonObject.optLong("autoStartTime", -1);
            }
            if (isOwnMemberChangedRequest) {
                changeEntity = new VoiceChatRoomMemberChangeEntity(jsonObject);
                changeEntity.setPrepareTimeout(prepareTimeout);
                changeEntity.setAutoStartTime(autoStartTime);
                if (mVoiceChatRoomConsole != null) {
                    VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = changeEntity.getSeatMode();
                    mVoiceChatRoomConsole.message().sendMemberChangedMessage(roomId
                            , 3
                            , changeEntity.getMembers()
                            , changeEntity.getExclusiveSeats()
                            , changeEntity.getSeatApplyNum()
                            , changeEntity.getLastUpdateTime()
                            , changeEntity.getMemberNum()
                            , changeEntity.getWatchUserUpdateTime()
                            , VoiceChatRoomConfig.provideServerTimeMillis()
                            , changeEntity.getLockSeats()
                            , changeEntity.getLockSeatUpdateTime()
                            , changeEntity.getExclusiveSeatUpdateTime()
                            , seatMode != null ? seatMode.serverName : ""
                            , changeEntity.getAutoStartTime());
                }
                roomSeatApplyNum = changeEntity.getSeatApplyNum();
            } else if (jsonObject.has("room")) {
                changeEntity = new VoiceChatRoomMemberChangeEntity(jsonObject.optJSONObject("room"));
                changeEntity.setPrepareTimeout(prepareTimeout);
                changeEntity.setAutoStartTime(autoStartTime);
                if (mVoiceChatRoomConsole != null) {
                    VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = changeEntity.getSeatMode();
                    mVoiceChatRoomConsole.message().sendMemberChangedMessage(roomId
                            , 3
                            , changeEntity.getMembers()
                            , changeEntity.getExclusiveSeats()
                            , changeEntity.getSeatApplyNum()
                            , changeEntity.getLastUpdateTime()
                            , changeEntity.getMemberNum()
                            , changeEntity.getWatchUserUpdateTime()
                            , VoiceChatRoomConfig.provideServerTimeMillis()
                            , changeEntity.getLockSeats()
                            , changeEntity.getLockSeatUpdateTime()
                            , changeEntity.getExclusiveSeatUpdateTime()
                            , seatMode != null ? seatMode.serverName : ""
                            , changeEntity.getAutoStartTime());
                }
                roomSeatApplyNum = changeEntity.getSeatApplyNum();
            }
            // applyTime and firstApplyTime default to the current server time. GuessSong and
            // SingerDuel always broadcast the guess-song apply message with a first-apply flag,
            // while other modes broadcast only on the first apply, when the two times are equal.
            // Example: applyTime 500 and firstApplyTime 300 in a chat mode sends nothing.
            if (status.equals("waiting")) {
                long applyTime = jsonObject.optLong("applyTime", VoiceChatRoomConfig.provideServerTimeMillis());
                long firstApplyTime = jsonObject.optLong("firstApplyTime", VoiceChatRoomConfig.provideServerTimeMillis());
                if (mVoiceChatRoomConsole != null) {
                    // An empty team argument falls back to the team string from the response.
                    String applyTeam = TextUtils.isEmpty(team)
                            ? jsonObject.optString("team")
                            : team;
                    int familyId = mVoiceChatRoomConsole.room().provideFamilyId();
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum = provideRoomPlayMode();
                    if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong
                            || playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        mVoiceChatRoomConsole.message().sendRoomSeatApplyGuessSongMessageMessage(roomId
                                , familyId
                                , applyTime
                                , roomSeatApplyNum
                                , applyTeam
                                , applyTime==firstApplyTime
                                ,VoiceChatRoomConfig.provideServerTimeMillis());
                    }else {
                        if (applyTime == firstApplyTime) {
                            mVoiceChatRoomConsole.message().sendRoomSeatApplyMessageMessage(roomId
                                    , familyId
                                    , applyTime
                                    , roomSeatApplyNum
                                    , applyTeam
                                    , VoiceChatRoomConfig.provideServerTimeMillis());
                        }
                    }
                }
            } else if (status.equals("successful")) {
        
            }
        }
        return new Pair<>(changeEntity, status);
    }
    
    @Override
    public void requestChangeIdentityToPlayer(Context context, int roomSeatIndex) {
        requestChangeIdentityToPlayer(context, roomSeatIndex, null);
    }
    
    /**
     * Moves to another seat with a PATCH and a one-based seatNo. Parsing rebroadcasts room state
     * with reason code 3 and returns null when the entity fails its self-check. Success does
     * nothing further, and failure reports the seat index.
     */
    @Override
    public void requestChangeSeat(Context context, final int roomSeatIndex) {
        if (context == null) {
            return;
        }
        VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console == null) {
            return;
        }
        final String roomId = console.room().provideRoomId();
        if (roomId == null || roomId.length() <= 0) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
                    @Override
                    protected VoiceChatRoomMemberChangeEntity onParseData(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            return null;
                        }
                        VoiceChatRoomMemberChangeEntity changeEntity = new VoiceChatRoomMemberChangeEntity(jsonObject);
                        if (changeEntity.assertSelfNonNull()) {
                            VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                            if (console != null) {
                                VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = changeEntity.getSeatMode();
                                console.message().sendMemberChangedMessage(roomId
                                        , 3
                                        , changeEntity.getMembers()
                                        , changeEntity.getExclusiveSeats()
                                        , changeEntity.getSeatApplyNum()
                                        , changeEntity.getLastUpdateTime()
                                        , changeEntity.getMemberNum()
                                        , changeEntity.getWatchUserUpdateTime()
                                        , VoiceChatRoomConfig.provideServerTimeMillis()
                                        , changeEntity.getLockSeats()
                                        , changeEntity.getLockSeatUpdateTime()
                                        , changeEntity.getExclusiveSeatUpdateTime()
                                        , seatMode == null ? "" : seatMode.serverName
                                        , changeEntity.getAutoStartTime());
                            }
                            return changeEntity;
                        }
                        return null;
                    }
                    
                    @Override
                    protected void onRequestSuccess(VoiceChatRoomMemberChangeEntity entity) {
                    }
                    
                    @Override
                    protected void onRequestFailed(int errorCode, String errorMessage) {
                        if (mRequestSubscriber != null) {
                            mRequestSubscriber.onRequestChangeSeatFailed(roomSeatIndex, errorCode, errorMessage);
                        }
                    }
                });
        builder.interfaceName("/v3/api/room/seat")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("seatNo", String.valueOf(roomSeatIndex + 1))
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }
    
    /**
     * Leaves the room without loading UI and ignores the result, so callers cannot tell whether
     * the server saw it.
     */
    @Override
    public void requestQuitRoomAsync(Context context) {
        if (context == null) {
            return;
        }
        String roomId = provideRoomId();
        if (roomId == null || roomId.length() <= 0) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.IgnoreCallback());
        builder.interfaceName("/v3/api/room/members")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }
    
    /**
     * Leaves the room with an optional default loading. When the context is an Activity that is
     * not finishing, a non-cancelable loading dialog of priority -1 is shown at request start, and
     * it is hidden on both success and failure.
     */
    @Override
    public void requestQuitRoom(Context context, boolean isNeedLoading) {
        if (context == null) {
            return;
        }
        String roomId = provideRoomId();
        if (roomId == null || roomId.length() <= 0) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<Boolean>() {
                    @Override
                    protected void onRequestStart() {
                        if (context instanceof Activity) {
                            if (!((Activity) context).isFinishing()) {
                                DialogHint.makeLoadingDialog(((Activity) context))
                                        .priority(-1)
                                        .redefineCancelable(false)
                                        .redefineCancelableOutsideTouch(false)
                                        .show();
                            }
                        }
                    }
                    
                    @Override
                    protected Boolean onParseData(JSONObject jsonObject) {
                        // True only when isShowQuickJoinBlock is 1; a missing object or field
                        // gives false.
                        return jsonObject != null ? jsonObject.optInt("isShowQuickJoinBlock", 0) == 1 : false;
                    }
                    
                    @Override
                    protected void onRequestSuccess(Boolean isNeedShowRoomShieldDialog) {
                        if (mRequestSubscriber != null) {
                            mRequestSubscriber.onRequestQuitRoomSucceed();
                        }
                        onHttpFinish();
                        
                        // After the subscriber hears of the quit, a shield dialog for the left
                        // room is shown when the server asked for it.
                        if (isNeedShowRoomShieldDialog) {
                            VoiceChatRoomShieldManager mRoomShieldManager = new VoiceChatRoomShieldManager();
                            mRoomShieldManager.showRoomShieldDialog(roomId);
                        }
                    }
                    
                    @Override
                    protected void onRequestFailed(int errorCode, String errorMessage) {
                        if (mRequestSubscriber != null) {
                            mRequestSubscriber.onRequestQuitRoomFailed(errorCode, errorMessage);
                        }
                        onHttpFinish();
                    }
                    
                    private void onHttpFinish() {
                        if (context instanceof Activity) {
                            DialogHint.hideBelowPriority(((Activity) context), -1);
                        }
                    }
                });
        builder.interfaceName("/v3/api/room/members")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(isNeedLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT :
                        HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }
    
    @Override
    public void requestScreenRecordError(Context context, String reason) {
        if (context == null) {
            return;
        }
        String deviceModel = DeviceConfig.getModel();
        // Nothing is reported when the reason or the device model is empty.
        if (TextUtils.isEmpty(reason) || TextUtils.isEmpty(deviceModel)) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.IgnoreCallback());
        builder.interfaceName("/v3/api/unable/screencap")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("device", deviceModel)
                .param("reason", reason)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }
    
    /**
     * Returns the console's watcher count, or 0 without a console.
     */
    @Override
    public int provideMemberCount() {
        if (mVoiceChatRoomConsole != null) {
            return mVoiceChatRoomConsole.member().provideWatcherCount();
        }
        return 0;
    }

    /**
     * Changes the play mode and optionally the seat mode, which is sent only when non-null. The
     * success callback receives the mode that was requested, not one read back from the server.
     */
    @Override
    public void requestChangeRoomMode(Context context, final VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode,
                                      VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode) {
        if (context == null || mode == null) {
            return;
        }
        final String roomId = provideRoomId();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.IgnoreCallback() {
                    @Override
                    protected void onRequestSuccess(Object data) {
                        VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber requestSubscriber = VoiceChatRoomModel.this.mRequestSubscriber;
                        if (requestSubscriber != null) {
                            requestSubscriber.onRequestChangeRoomModeSucceed(mode);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {
                        VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber requestSubscriber = VoiceChatRoomModel.this.mRequestSubscriber;
                        if (requestSubscriber != null) {
                            requestSubscriber.onRequestChangeRoomModeFailed(code, message);
                        }
                    }
                })
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("playMode", mode.type)
                .filterErrorCode(443111)
                .isShowToast(true);
        if (seatMode != null) {
            requestBuilder.param("seatMode", seatMode.serverName);
        }
        requestBuilder.buildOwn().enqueue();
    }

    /**
     * Sets the room notice. Only success is relayed; isShowToast is set to true for the request.
     */
    @Override
    public void requestChangeRoomNotice(Context context, final String notice) {
        if (context == null) {
            return;
        }
        final String roomId = provideRoomId();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber requestSubscriber = VoiceChatRoomModel.this.mRequestSubscriber;
                if (requestSubscriber != null) {
                    requestSubscriber.onRequestChangeRoomNoticeSuccess();
                }
            }
        })
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("notice", notice)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * Returns 0 when the console or its config entity is missing.
     */
    @Override
    public int provideLeaveRoomDestroyTime() {
        VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console != null) {
            VoiceChatRoomConfigEntity roomConfigEntity = console.config().provideVoiceChatRoomConfig();
            if (roomConfigEntity != null) {
                return roomConfigEntity.getLeaveRoomDestroyTime();
            }
        }
        return 0;
    }

    @Override
    public void requestRoomFloatWindow(Context context) {
        // Fetches the floating window list. Parsing builds the suspension entries and the parsed
        // sort order and stores both in BaseUserConfig. A missing array leaves its value null, and
        // an empty suspensions array gives an empty list.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber requestSubscriber = VoiceChatRoomModel.this.mRequestSubscriber;
                if (requestSubscriber != null) {
                    requestSubscriber.onRequestRoomFloatWindowSucceed();
                }
            }

            @Override
            protected Object onParseData(JSONObject jb) {
                if (jb == null) {
                    return null;
                }
                ArrayList<SuspensionInfo> suspensionInfoList = null;
                JSONArray jaSuspensionInfo = jb.optJSONArray("suspensions");
                if (jaSuspensionInfo != null) {
                    int len = jaSuspensionInfo.length();
                    suspensionInfoList = new ArrayList<>(len);
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            suspensionInfoList.add(new SuspensionInfo(jaSuspensionInfo.optJSONObject(i)));
                        }
                    }
                }
                RoomConfig.RoomFloatWindowSourceEnum[] sortArr = null;
                JSONArray jaSort = jb.optJSONArray("sort");
                if (jaSort != null) {
                    int len = jaSort.length();
                    sortArr = new RoomConfig.RoomFloatWindowSourceEnum[len];
                    for (int i = 0; i < len; i++) {
                        sortArr[i] = RoomConfig.RoomFloatWindowSourceEnum.parseEnum(jaSort.optString(i));
                    }
                }
                BaseUserConfig config = BaseUserConfig.ins();
                config.setRoomSuspensionList(suspensionInfoList, sortArr);
                return GENERIC_OBJECT;
            }
        })
                .interfaceName("/api/room/suspension")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("source", "chatRoom")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestSilenceDownloadImage(String id) {
        // Hands the id to ImageLoader as the image source with no callback, so loading only warms
        // whatever cache ImageLoader keeps.
        ImageLoader.ins().loadImage(id, null);
    }

    /**
     * A null task is ignored, as is any call before init has created mHandler.
     */
    @Override
    public void requestRunDelayedTask(Runnable delayedTask, long delayMillis) {
        if (delayedTask == null) {
            return;
        }
        if (mHandler != null) {
            mHandler.postDelayed(delayedTask, delayMillis);
        }
    }

    @Override
    public void requestCancelDelayedTask(Runnable delayedTask) {
        if (delayedTask == null) {
            return;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(delayedTask);
        }
    }

    @Override
    public void silenceNotifyServerFloatWindowClicked(Context context, String id, String jumpOutString, RoomConfig.RoomFloatWindowSourceEnum sourceEnum) {
        serverFloatWindowClicked(context, id, null, jumpOutString, sourceEnum);
    }

    @Override
    public void silenceNotifyServerFloatWindowClickedForDressShop(Context context, String id, String secondId, String jumpOutString, RoomConfig.RoomFloatWindowSourceEnum sourceEnum) {
        serverFloatWindowClicked(context, id, secondId, jumpOutString, sourceEnum);
    }

    /**
     * sourceEnum is dereferenced directly, so it must not be null. jumpOutString is sent as id and
     * id as roomId, each only when non-empty. Example: id R1, secondId null and jumpOutString
     * empty sends only type, source and roomId R1.
     */
    private void serverFloatWindowClicked(Context context, String id, String secondId, String jumpOutString, RoomConfig.RoomFloatWindowSourceEnum sourceEnum) {
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/room/suspension/click")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("type", sourceEnum.getTypeName())
                .param("source", "chatRoom");
        if (!TextUtils.isEmpty(jumpOutString)) {
            requestBuilder.param("id", jumpOutString);
        }
        if (!TextUtils.isEmpty(id)) {
            requestBuilder.param("roomId", id);
        }
        if (!TextUtils.isEmpty(secondId)) {
            requestBuilder.param("secondId", secondId);
        }
        requestBuilder
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void silenceNotifyServerFloatWindowCloseClicked(Context context) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/suspension/close")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("source", "chatRoom")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * No context check is made here. The permission int is sent as given, and the result is
     * ignored.
     */
    @Override
    public void modifyRoomMicSeatPermission(Context context, int seatPermission) {
        String roomId = provideRoomId();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("seatPermission", String.valueOf(seatPermission))
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestSendChatMicStateMessage(BaseUserEntity baseUserEntity, String state) {
        // Runs on a background task. The console and the room id are read when the task runs, so a
        // room left in the meantime sends nothing.
        new Task(-1, (task, taskId, tag) -> {
            VoiceChatRoomConsole console = mVoiceChatRoomConsole;
            if (console != null) {
                console.message().sendRoomLocalChatMicStateMessage(provideRoomId(), baseUserEntity, state,
                        VoiceChatRoomConfig.provideServerTimeMillis());
            }
        }).postToBackground();
    }

    /**
     * Prepares the dress items first. Then, for each of the in-mic and on-mic animation ids, it
     * looks the URL up in the local animation table and fetches the file only when the URL is a
     * network URL; an unknown id or a non-network URL is skipped.
     */
    private void preloadDress(Context context, MemberPreloadDressInfo dressInfo) {
        CosPlayMemoryDataExtManager.ins().prepareResource(context, dressInfo.getItems());
        MemberPreloadEffectInfo animInfo = dressInfo.getEffects();
        if (animInfo != null) {
            Integer inMicQueueAnimId = animInfo.getInMicQueue();
            if (inMicQueueAnimId != null) {
                AnimInfo animInfoRep = AnimDaoHelper.getAnimUrlById(context, inMicQueueAnimId, ResConfManager.Internal.Type.IN_MIC);
                if (animInfoRep != null) {
                    String animUrl = animInfoRep.getUrl();
                    if (URLUtil.isNetworkUrl(animUrl)) {
                        new AnimationManagerV2(ResConfManager.Internal.Type.IN_MIC).getResourceFileById(String.valueOf(inMicQueueAnimId),
                                animUrl, null, "inMicQueue", "preload");
                    }
                }
            }
            Integer onMicQueueAnimId = animInfo.getOnMicQueue();
            if (onMicQueueAnimId != null) {
                AnimInfo animInfoRep = AnimDaoHelper.getAnimUrlById(context, onMicQueueAnimId, ResConfManager.Internal.Type.ON_MIC);
                if (animInfoRep != null) {
                    String animUrl = animInfoRep.getUrl();
                    if (URLUtil.isNetworkUrl(animUrl)) {
                        new AnimationManagerV2(ResConfManager.Internal.Type.ON_MIC).getResourceFileById(String.valueOf(onMicQueueAnimId),
                                animUrl, null, "onMicQueue", "preload");
                    }
                }
            }
        }
    }

    /**
     * Every multi-argument listener in this class takes its arrays from here, so handler cases
     * that recycle them return them to the same pool.
     */
    private Object[] provideOA(int targetLen) {
        return mObjectArrayPool.provide(targetLen);
    }

    /**
     * Clears the slots before pooling so pooled arrays do not keep references to entities. Null or
     * empty arrays are still passed to the pool as they are.
     */
    private void recycle(Object[] objects) {
        if (objects != null && objects.length > 0) {
            Arrays.fill(objects, null);
        }
        mObjectArrayPool.recycle(objects);
    }

    private void innerInit(final long tag, VoiceChatRoomManager manager, Looper looper, int maxMicCount, int maxMemberCount,
                           boolean isHost, int playMode) {
        // Callbacks of an initialization that has since been superseded are ignored
        if (initialTag == tag) {
            // The tag is checked again inside each callback, because release or a newer init may
            // have replaced it while the manager was initializing.
            manager.init(looper, maxMicCount, maxMemberCount, isHost, playMode, new VoiceChatRoomManager.InitialCallback() {
                @Override
                public void onInitialSucceed(VoiceChatRoomConsole console) {
                    if (initialTag == tag) {
                        // The console is stored before the success code is raised, so the
                        // handler's processAfterCallbackInitialSucceed finds it.
                        mVoiceChatRoomConsole = console;
                        mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_INIT_SUCCEED);
                    }
                }

                @Override
                public void onInitialFailed() {
                    if (initialTag == tag) {
                        // A failed init zeroes the tag, so any later callback from the same
                        // attempt is ignored too.
                        initialTag = 0L;
                        mMessageSender.s(MESSAGE_WHAT_NOTIFY_ON_INIT_FAILED);
                    }
                }
            });
        }
    }

    /**
     * Attaches nine listeners across the room, audio, member, message, treasure box, gift, praise
     * and game box modules. Game-mode listeners are attached later by onPlayModeSwitched, and the
     * activity listener by requestSyncRoomActivities. It runs after
     * mInitialSubscriber.onInitialSucceed, so the subscriber's setup comes before the first module
     * event.
     */
    private void processAfterCallbackInitialSucceed() {
        VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console != null) {
            mRoomSubscription = console.room().subscribe(mRoomModuleSubscriber);
            mAudioSubscription = console.audio().subscribe(mAudioModuleSubscriber);
            mMemberSubscription = console.member().subscribe(mMemberModuleSubscriber);
            mMessageSubscription = console.message().subscribe(mMessageModuleSubscriber);
            mTreasureBoxSubscription = console.treasureBox().subscribe(mTreasureBoxModuleSubscriber);
            mGiftSubscription = console.gift().subscribe(mGiftModuleSubscriber);
            mPraiseSubscription = console.praise().subscribe(mPraiseModuleSubscriber);
            mGameBoxSubscription = console.gameBox().subscribe(mGameBoxModuleSubscriber);
            mGameAutoOperatedSubscription = console.room().subscribeGameAutoOperated(mGameAutoOperatedSubscriber);
        }
    }

    @Override
    public void requestGift(Context context, boolean freeCount) {
        // Loads the gift list and relays it to the request subscriber present at callback time.
        new VoiceChatGiftsPanelManager().provideGifts(context, freeCount, new VoiceChatGiftsPanelManager.GiftsCallback() {
            @Override
            public void onReceivedGifts(List<ImagePresentEntity> datas) {
                VoiceChatRoomRequestSubscriber requestSubscriber = VoiceChatRoomModel.this.mRequestSubscriber;
                if (requestSubscriber != null) {
                    requestSubscriber.onRequestGiftSucceed(datas);
                }
            }

            @Override
            public void onReceivedGiftsFailed() {
                VoiceChatRoomRequestSubscriber requestSubscriber = VoiceChatRoomModel.this.mRequestSubscriber;
                if (requestSubscriber != null) {
                    requestSubscriber.onRequestGiftFailed();
                }
            }
        });
    }

    /**
     * Sends a gift. Parsing returns kdNum, which is 0 when the field is missing. On success the
     * new balance is saved to BaseUserConfig and then reported, and both steps happen only while a
     * request subscriber is set.
     */
    @Override
    public void requestSendGift(Context context, int giftId, long giftNum, String targetUserId) {
        String roomId = provideRoomId();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Long>(){
            @Override
            protected void onRequestSuccess(Long data) {
                VoiceChatRoomRequestSubscriber requestSubscriber = mRequestSubscriber;
                if (requestSubscriber != null) {
                    BaseUserConfig.ins().setKdNum(data);
                    requestSubscriber.onRequestSendGiftSucceed(data);
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                VoiceChatRoomRequestSubscriber requestSubscriber = mRequestSubscriber;
                if (requestSubscriber != null) {
                    requestSubscriber.onRequestSendGiftFailed(errCode, errMsg);
                }
            }

            @Override
            protected Long onParseData(JSONObject jb) {
                if (jb == null) {
                    return null;
                }
                return jb.optLong("kdNum");
            }
        })
                .interfaceName("/v3/api/room/gifts")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("users", targetUserId)
                .param("giftId", String.valueOf(giftId))
                .param("number", String.valueOf(giftNum))
                .param("roomId", roomId)
                .filterErrorCode(130002, 150017, 131000)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    /**
     * Accepts or rejects a seat invite, sending seatNo unchanged. A missing room or invite id
     * sends nothing. On success with server time, prepareTimeout goes to the current game's module
     * and room state is rebroadcast with reason code 10. Only error 443150 reaches the request
     * subscriber.
     */
    @Override
    public void requestReplySeatInvite(Context context, final boolean doAction, String inviteId, int seatNo) {
        final String roomId = provideRoomId();
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(inviteId)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
            @Override
            protected void onRequestSuccess(VoiceChatRoomMemberChangeEntity data, long timeMillis) {
                super.onRequestSuccess(data, timeMillis);
                VoiceChatRoomConsole console = provideConsole();
                if (console != null) {
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = console.room().provideRoomPlayMode();
                    if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        console.singerDuelGame().processSelfPrepareTimeoutChanged(data.getPrepareTimeout());
                    } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                        console.guessDrawGame().onChangedPrepareTimeout(data.getPrepareTimeout());
                    } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                        console.sharkBiteGame().processSelfPrepareTimeoutChanged(data.getPrepareTimeout());
                    }
                    VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = data.getSeatMode();
                    console.message().sendMemberChangedMessage(roomId, 10, data.getMembers(),
                            data.getExclusiveSeats(), data.getSeatApplyNum(), data.getLastUpdateTime(), data.getMemberNum(),
                            data.getWatchUserUpdateTime(), VoiceChatRoomConfig.provideServerTimeMillis(), data.getLockSeats(),
                            data.getLockSeatUpdateTime(), data.getExclusiveSeatUpdateTime(), seatMode == null ? "" : seatMode.serverName, data.getAutoStartTime());
                }
            }

            @Override
            protected void onRequestSuccess(VoiceChatRoomMemberChangeEntity data) {

            }

            @Override
            protected VoiceChatRoomMemberChangeEntity onParseData(JSONObject obj) {
                if (obj == null) {
                    return null;
                }
                return new VoiceChatRoomMemberChangeEntity(obj);
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (errCode == 443150) {
                    VoiceChatRoomRequestSubscriber requestSubscriber = VoiceChatRoomModel.this.mRequestSubscriber;
                    if (requestSubscriber != null) {
                        requestSubscriber.onReplySeatInviteFailed(errMsg);
                    }
                }
            }
        })
                .interfaceName("/v3/api/room/seat/invite/reply")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("inviteId", inviteId)
                .param("roomId", roomId)
                .param("reply", doAction ? "agree" : "reject")
                .param("seatNo", String.valueOf(seatNo))
                .filterErrorCode(443150)
                .buildWithSerTimeOwn()
                .enqueue();
    }

    @Override
    public TreasureEntity provideCurrentTreasureBox() {
        TreasureEntity result = null;
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null) {
            result = manager.getTreasureBoxManager().provideCurrentTreasureBox();
        }
        return result;
    }

    /**
     * Defaults to NO_LIMIT when no manager exists.
     */
    @Override
    public VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode provideRoomTreasureBoxReceiveMode() {
        VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode result = VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.NO_LIMIT;
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null) {
            result = manager.getConfigurationManager().provideRoomTreasureBoxReceiveMode();
        }
        return result;
    }


    @Override
    public void requestSyncRoomActivitiesDelay(Context context) {
        if (null == context) {
            return;
        }
        final String roomId = provideRoomId();
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        // A negative delay disables the sync, 0 runs it at once, and a positive delay posts it on
        // mHandler. The runnable re-reads the room id, so a room switched before it runs makes it
        // return. Example: queued in room A with a 2000 ms delay, then switched to B, nothing is
        // requested.
        long delay = HelperUtils.getHelperAppInstance().getActivityRequestDelayTimeMillis();
        if (delay < 0) {
            return;
        }
        final Runnable runnable = () -> {
            if (!TextUtils.equals(roomId, provideRoomId())) {
                return;
            }
            requestSyncRoomActivities(context);
        };
        if (delay == 0) {
            runnable.run();
        } else {
            requestRunDelayedTask(runnable, delay);
        }
    }

    /**
     * Fetches the room's current activity from the activity sub-object of the response. On success
     * it attaches the activity listener and, when the entity passes its self-check, syncs it into
     * the room activity manager under the id captured at call time.
     */
    @Override
    public void requestSyncRoomActivities(Context context) {
        if (null == context) {
            return;
        }
        final String roomId = provideRoomId();
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RoomActivityEntity>() {
            @Override
            protected RoomActivityEntity onParseData(JSONObject data) {
                if (null == data) {
                    return null;
                }
                return new RoomActivityEntity(data.optJSONObject("activity"));
            }

            @Override
            protected void onRequestFailed(int code, String message) {

            }

            @Override
            protected void onRequestSuccess(RoomActivityEntity result) {
                final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                if (null == console) {
                    return;
                }
                // The subscription is taken on every successful sync and stored in
                // mRoomActivitiesSubscription, which release later unsubscribes.
                mRoomActivitiesSubscription = console.activities().subscribe(mActivitiesManageSubscriber);
                if (result.assertSelfNonNull()) {
                    final VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
                    if (null == manager) {
                        return;
                    }
                    manager.getRoomActivityManager().sync(roomId, result);
                }
            }
        });
        builder.interfaceName("/api/room/activity")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("roomType", RoomConfig.RoomTypeEnum.VoiceChat.type)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public RoomActivityDelegate provideRoomCurrentActivity() {
        final VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (null == manager) {
            return null;
        }
        return manager.getRoomActivityManager().getCurrentActivity();
    }

    @Override
    public void requestClaimRoomActivity(Context context, RoomActivityEntity entity) {
        if (null == context || null == entity) {
            return;
        }
        final String roomId = provideRoomId();
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RoomActivityRewardEntity>() {
            @Override
            protected RoomActivityRewardEntity onParseData(JSONObject data) {
                if (null == data) {
                    return null;
                }

                return new RoomActivityRewardEntity(data);
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                subscriber.onRequestClaimRoomActivityFailed(entity, code, message);
            }

            @Override
            protected void onRequestSuccess(RoomActivityRewardEntity result) {
                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                subscriber.onRequestClaimRoomActivitySucceed(result, entity);
            }
        })
                .interfaceName("/api/room/activity/reward")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("activityId", entity.getActivityId())
                .param("roomId", roomId)
                .param("roomType", RoomConfig.RoomTypeEnum.VoiceChat.type)
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    @Override
    public void skipRoomActivity(RoomActivityEntity activityEntity) {
        final VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (null == manager) {
            return;
        }
        manager.getRoomActivityManager().skipActivity(activityEntity);
    }

    @Override
    public ShowScoreGuideRequirementStatisticsEntity provideRoomStatisticsReachedShowScoreGuideRequirement() {
        final VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (null == manager) {
            return null;
        }
        return manager.getRoomStatisticsModule().provideShowScoreGuideRequirementStatistics();
    }

    /**
     * Checks whether leaving is allowed. A result of 1 for isLastAdmin means the user is the last
     * admin; a missing object gives 0. The caller's jump state, config and tips flag are passed
     * back unchanged.
     */
    @Override
    public void requestQuitRoomCheck(Context context, String roomId, int jumpState, EnterRoomConfig enterRoomConfig, boolean getConfigTips) {
        if (null == context) {
            return;
        }
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Integer>() {
            @Override
            protected Integer onParseData(JSONObject data) {
                return null != data ? data.optInt("isLastAdmin") : 0;
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                subscriber.onRequestCheckQuitRoomFailed(code, message);
            }

            @Override
            protected void onRequestSuccess(Integer result) {
                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                subscriber.onRequestCheckQuitRoomSuccess(result == 1, jumpState, enterRoomConfig, getConfigTips);
            }
        });
        builder.interfaceName("/v3/api/leave/room/check")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .isShowToast(false);
        builder.buildOwn().enqueue();
    }

    /**
     * The source is playing when the room is gaming, otherwise preparing. The play mode is
     * captured at call time and used to parse the response. On success the manager's want-play
     * info is updated before the subscriber hears of it.
     */
    @Override
    public void requestInviteUser(Context context, String behaviorType) {
        if (null == context) {
            return;
        }

        // source
        final VoiceChatRoomConsole console = provideConsole();
        if (null == console) {
            return;
        }
        final String source = console.room().isGaming() ? "playing" : "preparing";
        // 房间ID
        final String roomId = provideRoomId();
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModel = provideRoomPlayMode();

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RoomWantPlayRequestInfo>() {
            @Override
            protected RoomWantPlayRequestInfo onParseData(JSONObject data) {
                if (null == data) {
                    return null;
                }
                return new RoomWantPlayRequestInfo(data, playModel);
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                subscriber.onRequestWantPlayInviteFailed(code, message);
            }

            @Override
            protected void onRequestSuccess(RoomWantPlayRequestInfo result) {
                final VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
                if (null != manager) {
                    manager.getConfigurationManager().updateWantPlayInfo(result.getWantPlayInfo());
                }

                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                subscriber.onRequestWantPlayInviteSuccess(result);
            }
        })
                .interfaceName("/v3/api/wantplay/invite")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("source", source)
                .param("roomId", roomId)
                .param("behavior", behaviorType)
                .buildOwn()
                .enqueue();
    }

    /**
     * True when (the room was entered via inviteCreate or total > 0) and the next invite time has
     * already passed by the server clock. Missing want-play info leaves total and time at 0.
     * Example: total 0 and not inviteCreate gives false at any time, while total 2 with
     * nextInviteTime 0 gives true.
     */
    @Override
    public boolean canInvite() {

        if (mVoiceChatRoomConsole != null) {
            int total = 0;
            long nextInviteTime = 0L;
            RoomWantPlayInfo wantPlayInfo = mVoiceChatRoomConsole.room().provideCurrentPlayModeWantPlayInfo();
            boolean isHostInviteCreate = "inviteCreate".equals(mVoiceChatRoomConsole.room().provideEnterRoomSource());
            if (wantPlayInfo != null) {
                total = wantPlayInfo.getTotal();
                nextInviteTime = wantPlayInfo.getNextInviteTime();
            }
            return ( isHostInviteCreate
                     || total > 0 )
                   && nextInviteTime < TimeFormat.getServerTimeMillisByLocal();
        } else {
            return false;
        }
    }

    /**
     * Takes an exclusive seat with seatNo sent unchanged. Parsing treats the whole response as own
     * room state and rebroadcasts it with reason code 3. isCloseVoice follows the user's mic
     * state, and voiceMode is sent as given.
     */
    @Override
    public void requestAddExclusiveSeat(Context context, int seatNo, int voiceMode) {
        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (null == context || null == console) {
            return;
        }
        final String roomId = provideRoomId();
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback(){
            @Override
            protected Object onParseData(JSONObject data) {
                if (null == data) {
                    return null;
                }
                parseJsonAndSendMemberChangedMessage(true, roomId, null, data);
                return GENERIC_OBJECT;
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                subscriber.onRequestAddExclusiveSeatFailed(code, message);
            }
        })
                .interfaceName("/v3/api/room/exclusive/seat")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("seatNo", String.valueOf(seatNo))
                .param("roomId", roomId)
                .param("isCloseVoice", console.audio().isUserOperateMicrophoneEnabled() ? "0" : "1")
                .param("voiceMode", String.valueOf(voiceMode))
                .buildOwn().enqueue();
    }

    /**
     * Leaves the exclusive seat. reason is always sent and userId only when non-empty. Parsing
     * rebroadcasts room state with reason code 3. When manageInvolved is true, success stops BGM
     * with userAction for reason 'self' or kicked otherwise, and disables the host effect.
     */
    @Override
    public void requestQuitExclusiveSeat(Context context, boolean manageInvolved, String currentSelfUserId, String reason) {

        if (null == context) {
            return;
        }
        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if(console == null){
            return;
        }
        final String roomId = console.room().provideRoomId();
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest
                .OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
            @Override
            protected VoiceChatRoomMemberChangeEntity onParseData(JSONObject data) {

                VoiceChatRoomMemberChangeEntity memberChangeEntity = new VoiceChatRoomMemberChangeEntity(data);
                if (memberChangeEntity.assertSelfNonNull()) {
                    final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                    if (console != null) {
                        VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = memberChangeEntity.getSeatMode();
                        console.message().sendMemberChangedMessage(roomId, 3, memberChangeEntity
                                .getMembers(), memberChangeEntity.getExclusiveSeats(), memberChangeEntity.getSeatApplyNum(),
                                memberChangeEntity.getLastUpdateTime(), memberChangeEntity.getMemberNum(), memberChangeEntity
                                .getWatchUserUpdateTime(), VoiceChatRoomConfig.provideServerTimeMillis(), memberChangeEntity
                                .getLockSeats(), memberChangeEntity.getLockSeatUpdateTime(), memberChangeEntity
                                .getExclusiveSeatUpdateTime(), seatMode == null ? "" : seatMode.serverName, memberChangeEntity.getAutoStartTime());
                    }
                }

                return memberChangeEntity;
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                subscriber.onRequestChangeIdentityToWatcherFailed(false, code, message);
            }

            @Override
            protected void onRequestSuccess(VoiceChatRoomMemberChangeEntity result) {

                if (manageInvolved) {
                    String reasonType = "userAction";
                    if (!TextUtils.equals("self", reason)) {
                        reasonType = "kicked";
                    }
                    requestStopBgMusic(true, reasonType);
                    console.audio().setUserOperateHostEffectEnabled(false);
                }

            }
        })
                .interfaceName("/v3/api/room/exclusive/seat")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("reason", reason);
        if (!TextUtils.isEmpty(currentSelfUserId)) {
            builder.param("userId", currentSelfUserId);
        }
        builder.buildOwn().enqueue();
    }

    /**
     * Broadcasts an invite hint to the room, stamped with server time, only while a console and a
     * non-empty room id exist.
     */
    @Override
    public void requestSendInviteHintMsg() {
        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (null == console) {
            return;
        }
        final String roomId = console.room().provideRoomId();
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        console.message().sendRoomInviteHintMessage(roomId, VoiceChatRoomConfig.provideServerTimeMillis());
    }

    @Override
    public boolean provideExclusiveSeatSwitch() {
        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        return (null == console) ? false : console.room().provideExclusiveSeatSwitch();
    }

    /**
     * Looks up one user's quiz profile from the first entry of the users array. An empty or
     * missing array gives null to the listener, and failures are not relayed.
     */
    @Override
    public void requestSongquizUserInfo(Context context, int userId, IBaseUserInfoListener listener) {

        if (context == null) {
            return;
        }

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new
                OwnRequest.OwnRequestCallback<SongquizUserInformationEntity>() {
            @Override
            protected SongquizUserInformationEntity onParseData(JSONObject data) {

                if (data != null) {

                    JSONArray array = data.optJSONArray("users");

                    if (array != null && array.length() > 0) {

                        return new SongquizUserInformationEntity(array.optJSONObject(0));
                    }
                }

                return null;
            }

            @Override
            protected void onRequestFailed(int code, String message) {

            }

            @Override
            protected void onRequestSuccess(SongquizUserInformationEntity result) {

                if (listener != null) {

                    listener.onReceivedUserInfo(result);
                }

            }
        })
                .interfaceName("/v3/api/songquiz/user/context")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("userIds", String.valueOf(userId));
        builder.buildOwn().enqueue();
    }

    /**
     * Opens the game box with a POST; the result is not relayed.
     */
    @Override
    public void requestGameBoxOpen(Context context) {

        if (context == null) {
            return;
        }

        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;

        if (console == null) {
            return;
        }

        String roomId = console.room().provideRoomId();
        if (roomId == null || roomId.length() == 0) {
            return;
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/gamebox")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .buildOwn().enqueue();
    }

    /**
     * Closes the game box with a DELETE, using the same guards as opening it.
     */
    @Override
    public void requestGameBoxClose(Context context) {

        if (context == null) {
            return;
        }

        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;

        if (console == null) {
            return;
        }

        String roomId = console.room().provideRoomId();
        if (roomId == null || roomId.length() == 0) {
            return;
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/gamebox")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn().enqueue();
    }

    @Override
    public void requestMateInfo(Context context, ArrayList<GuessSongResultUserEntity> mateList,
                                IRequestMateInfoListener listener) {

        if (context == null) {
            return;
        }

        // Joins the non-null mates' ids with commas. Example: [user 5, null, user 9] gives 5,9,
        // and isFirst keeps a leading comma out when the first entries are null.
        StringBuilder sb = new StringBuilder();

        int size = mateList.size();
        boolean isFirst = true;

        for (int i = 0; i < size; i++) {

            BaseUserEntity user = mateList.get(i);

            if (user == null) {
                continue;
            }

            if (!isFirst) {
                sb.append(",");
            }

            sb.append(user.getId());
            isFirst = false;
        }

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new
                OwnRequest.OwnRequestCallback<ArrayList<SongquizUserInformationEntity>>() {
                    // Always returns a list, empty when the response or the array is missing, so
                    // success always gets a non-null list.
                    @Override
                    protected ArrayList<SongquizUserInformationEntity> onParseData(JSONObject data) {

                        ArrayList<SongquizUserInformationEntity> userList = new ArrayList<>();

                        if (data != null) {

                            JSONArray array = data.optJSONArray("users");

                            if (array != null) {
                                int length = array.length();

                                for (int i = 0; i < length; i++) {
                                    userList.add(new SongquizUserInformationEntity(array.optJSONObject(i)));
                                }
                            }
                        }

                        return userList;
                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {

                    }

                    @Override
                    protected void onRequestSuccess(ArrayList<SongquizUserInformationEntity> result) {

                        listener.onRequestMateInfoSuccess(result);
                    }
                })
                .interfaceName("/v3/api/songquiz/user/context")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("userIds", sb.toString());
        builder.buildOwn().enqueue();
    }

    /**
     * Runs on a background task and does nothing without a console. It reads the image size and
     * EXIF rotation, then lets the manager send the image message with display width and height.
     */
    @Override
    public void sendChatImage(final String path) {
        new Task(257, new ITaskHandler() {
            @Override
            public void handler(Task task, int taskCode, Object[] params) {
                if (provideConsole() == null) {
                    return;
                }
                try {
                    //获取宽高和角度信息
                    int width = 0;
                    int height = 0;
                    int degree = 0;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    try {
                        // Decodes bounds only. outWidth and outHeight are preset to -1 so a failed
                        // decode leaves them non-positive and the size stays 0 by 0.
                        options.inJustDecodeBounds = true;
                        options.outWidth = -1;
                        options.outHeight = -1;
                        BitmapFactory.decodeFile(path, options);
                        ExifInterface exifInterface = new ExifInterface(path);
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                        }
                    } catch (Exception ignore) {
                    }
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        // Swaps the dimensions for quarter turns. Example: a 4000 by 3000 image
                        // with ROTATE_90 has degree 90, 90 / 90 % 2 is 1, so width becomes 3000
                        // and height 4000. For 180, 180 / 90 % 2 is 0 and nothing swaps.
                        if (degree / 90 % 2 == 1) {
                            width = options.outHeight;
                            height = options.outWidth;
                        } else {
                            width = options.outWidth;
                            height = options.outHeight;
                        }
                    }
                    VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
                    if (manager != null) {
                        manager.sendImageChatMessage(path, width, height);
                    }
                } catch (Exception ignore) {
                }
            }
        }).postToBackground();
    }

    /**
     * Answers false when there is no current manager.
     */
    @Override
    public boolean provideIsShowCarInGuessDraw() {
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null) {
            return manager.provideIsShowCarInGuessDrawPlaying();
        }
        return false;
    }

    /**
     * Answers false when the console or its room console is missing.
     */
    @Override
    public boolean provideAutoRoom() {
        if (mVoiceChatRoomConsole != null) {
            VoiceChatRoomConsole.RoomConsole roomConsole = mVoiceChatRoomConsole.room();
            if (roomConsole != null) {
                return roomConsole.isAutoStartRoom();
            }
        }
        return false;
    }

    /**
     * 切换模式
     */
    @Override
    public void onPlayModeSwitched(VoiceChatRoomConfig.VoiceRoomPlayModeEnum preRoomPlayMode, VoiceChatRoomConfig.VoiceRoomPlayModeEnum sufRoomPlayMode) {
        // Without a console nothing changes, so the old game subscription stays in place.
        // Otherwise the previous mode's subscription is detached, its field nulled first, and the
        // new mode's listener attached; modes outside the five game modes have none. Example:
        // GuessSong to SharkBite unsubscribes the guess-song handle and subscribes the shark bite
        // listener, whose preStage persists.
        VoiceChatRoomConsole console = provideConsole();
        if (console == null) {
            return;
        }
        if (preRoomPlayMode != null) {
            Subscription subscription = null;
            switch (preRoomPlayMode) {
                case Guess: {
                    subscription = mGameSubscription;
                    mGameSubscription = null;
                    break;
                }
                case GuessDraw: {
                    subscription = mGuessDrawsubscription;
                    mGuessDrawsubscription = null;
                    break;
                }
                case GuessSong: {
                    subscription = mGuessSongSubscription;
                    mGuessSongSubscription = null;
                    break;
                }
                case SharkBite: {
                    subscription = mSharkBiteSubscription;
                    mSharkBiteSubscription = null;
                    break;
                }
                case SingerDuel: {
                    subscription = mSingerDuelProcessSubscription;
                    mSingerDuelProcessSubscription = null;
                    break;
                }
                default:
                    break;
            }
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }
        switch (sufRoomPlayMode) {
            case Guess: {

                mGameSubscription = console.guessWordGame().subscribe(mGuessWordGameModuleSubscriber);
                break;
            }
            case GuessDraw: {
                mGuessDrawsubscription = console.guessDrawGame().subscribe(guessDrawModuleSubscriber);
                break;
            }
            case GuessSong: {
                mGuessSongSubscription = console.guessSongGame().subscribe(guessSongRoomModuleSubscriber);
                break;
            }
            case SharkBite: {
                mSharkBiteSubscription = console.sharkBiteGame().subscribeGameProcess(mSharkBiteGameProcessSubscriber);
                break;
            }
            case SingerDuel: {
                mSingerDuelProcessSubscription = console.singerDuelGame().subscribeGameProcess(mSingerDuelGameProcessSubscriber);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean providePlayAndSeatModeHasTeamVoice() {
        // True only for SingerDuel, and then only in 2v2 seat mode when a console exists. Without
        // a console, SingerDuel alone gives true.
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = provideRoomPlayMode();
        boolean hasTeam = playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel;
        if (hasTeam) {
            VoiceChatRoomConsole console = provideConsole();
            if (console != null) {
                VoiceChatRoomConsole.RoomConsole roomConsole = console.room();
                hasTeam = roomConsole.provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2;
            }
        }
        return hasTeam;
    }

    @Override
    public void requestChangeStyleInSingerDuelMode(Context context, final String roomId, final SingerDuelStyleEntity style) {
        // Sets the singer duel style. style is dereferenced directly, and the result is not
        // relayed.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName("/v3/api/singerduel/style")
                .param("roomId", roomId)
                .param("styleId", String.valueOf(style.getStyleId()))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue();
    }

    @Override
    public void requestSharkBiteResourceDownloadSuccessReport(Context context) {
        // Reports that shark bite resources are ready. When the response carries a prepare status,
        // parsing broadcasts its update time and still-preparing users to the room. The raw data
        // is returned as the result.
        final String roomId = provideRoomId();
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected Object onParseData(JSONObject data) {
                if (data != null) {
                    JSONObject status = data.optJSONObject("resourcePrepareStatus");
                    VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                    if (status != null && console != null) {
                        console.message().sendSharkBiteResourceDownloadStatusMessageInWaiting(roomId, status.optLong("updateTime"), status.optJSONArray("preparingUsers"));
                    }
                }
                return data;
            }
        }).httpMethodEnum(HttpMethodEnum.POST).
                interfaceName("/v3/api/sharkbite/resource/prepared").
                param("roomId", roomId).
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
    }

    @Override
    public void requestFollowUser(Context context, BaseUserEntity targetUser, String source, String tipMessage, FriendsData.AttentionListener listener) {
        // Delegates the follow to FriendsData with the caller's listener; no model state is
        // involved.
        new FriendsData(context).addAttention(targetUser, source, tipMessage, listener);
    }

    @Override
    public void requestReportSingerDuelSnippet(Context context, final SingerDuelSingResultMessage message, final Runnable reportedAction) {
        // Needs the room id, the play id and a snippet. On success the message is marked as
        // reported before reportedAction runs.
        if (context == null || message == null) {
            return;
        }
        String roomId = message.getRoomId();
        String playId = message.getPlayId();
        SingerDuelGameSelectSongPartEntity snippet = message.getSnippet();
        String snippetId = snippet == null ? null : String.valueOf(snippet.getSnippetId());
        if (roomId == null || playId == null || snippetId == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object obj) {
                message.setHasReported(true);
                reportedAction.run();
            }
        }).interfaceName("/v3/api/singerduel/sing/feedback").httpMethodEnum(HttpMethodEnum.POST).isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("playId", playId)
                .param("pipelineId", String.valueOf(message.getPipelineId()))
                .param("score", String.valueOf(message.getScore()))
                .param("snippetId", snippetId)
                .buildOwn().enqueue();
    }

    /**
     * Runs on the main looper and keeps only a weak reference to the model, so queued messages do
     * not keep a released model alive. The switch keys on the model's MESSAGE_WHAT codes. Of its
     * own constants, MSG_GAME_STAGE_CHANGED (47) equals the game-stage code and is raised by the
     * guess-song and draw listeners.
     */
    private static class InnerHandler extends Handler {
        private static final int MSD_SELF_BE_KICKED = 16;
        private static final int MSD_SELF_IDENTITY_CHANGED = 14;
        private static final int MSD_SELF_NOT_IN_MEMBER_LIST = 15;
        public static final int MSG_ACTIVITY_CLOSED = 79;
        public static final int MSG_ACTIVITY_COLD_TIME_COUNT_DOWN_UPDATED = 78;
        private static final int MSG_AUDIO_STREAM_CONNECTED = 25;
        private static final int MSG_AUDIO_STREAM_DISCONNECT_TIMEOUT = 24;
        private static final int MSG_BE_FOLLOWED = 33;
        private static final int MSG_BG_MUSIC_PLAY_FINISH = 56;
        public static final int MSG_CANCEL_SEAT_APPLY = 99;
        private static final int MSG_CHARM_REWARD = 32;
        public static final int MSG_CHAT_ROOM_TIPS = 94;
        public static final int MSG_CHAT_ROOM_WORK_EGG = 101;
        public static final int MSG_CHAT_ROOM_WORK_LIKE = 95;
        private static final int MSG_CONNECT_IM_GROUP_FAILED = 5;
        private static final int MSG_CONNECT_IM_GROUP_SUCCEED = 4;
        public static final int MSG_EXCLUSIVE_LIST_CHANGED = 84;
        private static final int MSG_FIRST_SYNC_STATUS_FINISHED = 11;
        private static final int MSG_FORBIDDEN_MIC_STATE_CHANGED = 43;
        public static final int MSG_GAME_AUTO_OPERATED_MICROPHONE = 100;
        public static final int MSG_GAME_BOX_PANEL_CHANGE = 91;
        public static final int MSG_GAME_BOX_PANEL_CLOSE = 90;
        public static final int MSG_GAME_BOX_PANEL_OPEN = 89;
        private static final int MSG_GAME_FINISHED = 46;
        private static final int MSG_GAME_STAGE_CHANGED = 47;
        private static final int MSG_GAME_STARTED = 45;
        private static final int MSG_GROUP_CHAT = 28;
        public static final int MSG_GUESS_DRAW_STATE_CHANGE = 96;
        public static final int MSG_GUESS_SONG_STYLE_CHANGED = 62;
        private static final int MSG_GUESS_WORD_GAME_SUBJECT_CHANGED = 48;
        private static final int MSG_IM_GROUP_DISCONNECTED = 7;
        private static final int MSG_IM_GROUP_RECONNECTED = 8;
        private static final int MSG_IM_GROUP_RECONNECTING = 6;
        private static final int MSG_IM_GROUP_RECYCLED = 9;
        private static final int MSG_INIT_FAILED = 3;
        private static final int MSG_INIT_SUCCEED = 2;
        private static final int MSG_INNER_INIT = 1;
        public static final int MSG_IS_ROOM_PRIVATE = 92;
        public static final int MSG_IS_VIP_LEVEL_NOT = 93;
        private static final int MSG_MEMBER_COUNT_CHANGED = 21;
        private static final int MSG_MEMBER_LIST_CHANGED = 20;
        private static final int MSG_MICROPHONE_STATUS_CHANGED = 26;
        private static final int MSG_PLAY_HOST_EFFECT_CHANGE = 50;
        private static final int MSG_PLAY_MODE_MISMATCHED = 49;
        private static final int MSG_PRIVATE_CHAT_REMIND_COUNT = 29;
        public static final int MSG_RECEIVED_EMOTE_MESSAGE = 83;
        private static final int MSG_RECEIVED_GIFT_RANKING = 76;
        private static final int MSG_RECEIVED_GIFT_TRACK_CLEAR = 75;
        private static final int MSG_RECEIVED_GIFT_TRACK_INSERT = 73;
        private static final int MSG_RECEIVED_GIFT_TRACK_REPLACE = 74;
        public static final int MSG_RECEIVED_PRAISE_USER_EFFECT = 86;
        public static final int MSG_RECEIVED_ROOM_EXCLUSIVE_SEAT_SWITCH_CHANGED = 82;
        private static final int MSG_RECEIVED_SEAT_INVITE = 77;
        public static final int MSG_RECEIVED_SELF_ADMIN_STATE_CHANGED = 81;
        public static final int MSG_RECEIVED_SHOW_FOLLOW_GUIDE_PERFECT_MATCH = 88;
        public static final int MSG_RECEIVED_SHOW_FOLLOW_GUIDE_SCENE_GIFT = 87;
        private static final int MSG_RECEIVED_TREASURE_BOX_APPEARED_IN_PREVIEW = 71;
        private static final int MSG_RECEIVED_TREASURE_BOX_APPEARED_WITHOUT_CHANGE = 65;
        private static final int MSG_RECEIVED_TREASURE_BOX_APPEARED_WITH_CHANGE = 63;
        private static final int MSG_RECEIVED_TREASURE_BOX_CHANGED = 64;
        private static final int MSG_RECEIVED_TREASURE_BOX_FINISHED_IN_PREVIEW = 72;
        private static final int MSG_RECEIVED_TREASURE_BOX_MODE_CHANGED = 69;
        private static final int MSG_RECEIVED_TREASURE_BOX_NONE_MORE = 66;
        private static final int MSG_RECEIVED_TREASURE_BOX_STATE_MISMATCHED = 68;
        private static final int MSG_RECEIVED_TREASURE_BOX_TIME_UPDATED = 67;
        private static final int MSG_RECEIVED_TREASURE_CAPTCHA_CHANGED = 70;
        private static final int MSG_REMOVE_MIC_BY_OWNER = 44;
        private static final int MSG_ROOM_BACKGROUND_CHANGED = 51;
        private static final int MSG_ROOM_CREATE_PUZZLE_MESSAGE = 58;
        private static final int MSG_ROOM_DESTROYED = 40;
        private static final int MSG_ROOM_ENTER = 30;
        private static final int MSG_ROOM_GAME_PROCEDURE_TIMEOUT = 60;
        private static final int MSG_ROOM_GAME_SUBJECT_ANSWER_CORRECT = 61;
        private static final int MSG_ROOM_MIC_PERMISSION_CHANGED = 36;
        private static final int MSG_ROOM_NAME_CHANGED = 34;
        private static final int MSG_ROOM_OUT = 31;
        private static final int MSG_ROOM_PASSWORD_CHANGED = 35;
        private static final int MSG_ROOM_PLAY_MODE_CHANGED = 37;
        public static final int MSG_ROOM_PLAY_MODE_PRE_CHANGED = 98;
        private static final int MSG_ROOM_PUZZLE_ANSWER_PUZZLE = 55;
        private static final int MSG_ROOM_PUZZLE_CHANGED = 53;
        public static final int MSG_ROOM_PUZZLE_CLOSE = 85;
        private static final int MSG_ROOM_PUZZLE_END = 52;
        private static final int MSG_ROOM_PUZZLE_END_PUZZLE = 54;
        private static final int MSG_ROOM_SEAT_APPLY = 41;
        private static final int MSG_ROOM_SEAT_GUESS_SONG_APPLY = 42;
        public static final int MSG_ROOM_SEAT_MODE_CHANGED = 38;
        private static final int MSG_ROOM_TOOLS_VOTE_CHANGED = 57;
        private static final int MSG_ROOM_VOTE_CREATE_MESSAGE = 59;
        private static final int MSG_ROOM_WILL_DESTROY = 39;
        private static final int MSG_RTC_CONFIG_MISMATCHED = 23;
        private static final int MSG_SCREEN_RECORD_SWITCH_CHANGED = 12;
        private static final int MSG_SEAT_APPLY_COUNT_CHANGED = 22;
        private static final int MSG_SELF_OWNER_STATUS_CHANGED = 17;
        private static final int MSG_SELF_REAL_SPEAKING_STATUS_CHANGED = 19;
        private static final int MSG_SELF_SPEAKING_STATUS_CHANGED = 18;
        private static final int MSG_SHOULD_NOT_IN_ANY_ROOM = 10;
        public static final int MSG_SINGER_DUEL_PROCESS_CHANGE = 97;
        private static final int MSG_SPEAKER_STATUS_CHANGED = 27;
        private static final int MSG_SWITCH_ROOM_SUCCEED = 80;
        private static final int MSG_USER_AUDIO_BLACKLIST_STATUS_UPDATED = 13;


        private final WeakReference<VoiceChatRoomModel> mModelReference;

        private InnerHandler(VoiceChatRoomModel model) {
            super(Looper.getMainLooper());
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the model has been garbage collected are dropped.
            VoiceChatRoomModel model = mModelReference.get();
            if (model == null){
                return;
            }

            switch (msg.what){
                case MESSAGE_WHAT_NOTIFY_OLD_INIT: {
                    Object[] params = (Object[]) msg.obj;
                    // Unpacks the seven-slot init payload in the order onPrepared filled it, runs
                    // innerInit, and returns the array to the pool.
                    model.innerInit((Long)params[0],
                            (VoiceChatRoomManager)params[1],
                            (Looper)params[2],
                            (Integer)params[3],
                            (Integer)params[4],
                            (Boolean)params[5],
                            (Integer)params[6]);
                    model.recycle(params);
                    break;
                }
                // Tells the subscriber first, then attaches the module listeners, so the
                // subscriber is ready before module events start to flow.
                case MESSAGE_WHAT_NOTIFY_ON_INIT_SUCCEED:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onInitialSucceed();
                    }
                    model.processAfterCallbackInitialSucceed();
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_INIT_FAILED:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onInitialFailed();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_JOIN_GROUP_SUCCEED:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onJoinGroupSucceed();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_JOIN_GROUP_FAILED:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onJoinGroupFailed();
                    }
                    break;

                case MESSAGE_WHAT_NOTIFY_ON_GROUP_RECONNECTING:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onGroupReconnecting();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GROUP_DISCONNTECD:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onGroupDisconnected();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GROUP_RECONNECTED:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onGroupReconnected();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GROUP_RECYCLED:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onGroupRecycled();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SHOULD_NOT_IN_ANY_ROOM:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onShouldNotInAnyRoom();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_FIRST_SYNC_STATUS_FINISHED:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onFirstSyncStatusFinished();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SCREEN_RECORD_SWITCH_CHANGED:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onScreenRecordSwitchChanged(msg.arg1 == 1);
                    }
                    break;

                case MESSAGE_WHAT_NOTIFY_ON_USER_AUDIO_BLACKLIST_STATUS_UPDATED:
                    if ( model.mMembersSubscriber != null ){
                        model.mMembersSubscriber.onUserAudioBlacklistStatusUpdated(msg.arg1, msg.arg2 == 1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SELF_IDENTITY_CHANGED:
                    if ( model.mMembersSubscriber != null ){
                        model.mMembersSubscriber.onSelfIdentityChanged(msg.arg1,
                                (Boolean) msg.obj,
                                msg.arg2);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SELF_NOT_IN_MEMBER_LIST:
                    if ( model.mMembersSubscriber != null ){
                        model.mMembersSubscriber.onSelfNotInMemberList();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SELF_BE_KICKED:
                    if ( model.mMembersSubscriber != null ){
                        model.mMembersSubscriber.onSelfBeKicked(msg.arg1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SELF_OWEBER_STATUS_CHANGED:
                    // The Object[] and length 3 checks guard the casts. The flags were stored as
                    // Integer 1 or 0 and are compared with 1 here.
                    if ( msg.obj instanceof Object[] ){
                        Object[] objArr = (Object[]) msg.obj;
                        if ( objArr.length == 3 ){
                            if ( model.mMembersSubscriber != null ){
                                model.mMembersSubscriber.onSelfOwnerStatusChanged(
                                        ( (Integer) objArr[0] == 1),
                                ( (Integer) objArr[1] == 1),
                                        ( (Integer) objArr[2] == 1));
                            }
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SELF_SPEEKING_STATUS_CHANGED:
                    if ( model.mMembersSubscriber != null ){
                        model.mMembersSubscriber.onSelfSpeakingStatusChanged( msg.arg1 == 1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SELF_REAL_SPEEKING_STATUS_CHANGED:
                    if ( model.mMembersSubscriber != null ){
                        model.mMembersSubscriber.onSelfRealSpeakingStatusChanged( msg.arg1 == 1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_MEMBER_LIST_CHANGED:
                    if ( msg.obj instanceof Object[] ){
                        Object[] objArr = (Object[]) msg.obj;
                        if ( objArr.length == 4 ){
                            if ( model.mMembersSubscriber != null ){
                                model.mMembersSubscriber.onMemberListChanged( msg.arg1 == 1,
                                        msg.arg2 == 1,
                                        ( (Integer) objArr[2] == 1),
                                        (VoiceChatRoomMemberEntity[])objArr[0],
                                        (List)objArr[1],
                                        (int[]) objArr[3] );
                            }
                        }
                        // Recycled inside the instanceof block but outside the subscriber check,
                        // so the array returns to the pool even when nobody received it.
                        model.recycle(objArr);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_MEMBER_COUNT_CHANGED:
                    if ( model.mMembersSubscriber != null ){
                        model.mMembersSubscriber.onMemberCountChanged(msg.arg1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SEAT_APPLY_COUNT_CHANGED:
                    if ( model.mMembersSubscriber != null ){
                        model.mMembersSubscriber.onSeatApplyCountChanged(msg.arg1);
                    }
                    break;

                case MESSAGE_WHAT_NOTIFY_ON_RTC_CONFIG_MISMATCHED:
                    if ( model.mAudioSubscriber != null ){
                        model.mAudioSubscriber.onRtcConfigMismatched();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_AUDIO_STREAM_DISCONNECT_TIMEOUT:
                    if ( model.mAudioSubscriber != null ){
                        model.mAudioSubscriber.onAudioStreamDisconnectTimeout();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_AUDIO_STREAM_CONNECTED:
                    if ( model.mAudioSubscriber != null ){
                        model.mAudioSubscriber.onAudioStreamConnected();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_MICROPHONE_STATUS_CHANGED:
                    if ( model.mAudioSubscriber != null ){
                        model.mAudioSubscriber.onMicrophoneStatusChanged(
                                msg.arg1 == 1,
                                msg.arg2 == 1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SPEAKER_STATUS_CHANGED:
                    if ( model.mAudioSubscriber != null ){
                        model.mAudioSubscriber.onSpeakerStatusChanged( msg.arg1 == 1 );
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GAME_AUTO_OPERATED_MICROPHONE:
                    if ( model.mAudioSubscriber != null ){
                        model.mAudioSubscriber.onGameAutoOperatedMicrophone((VoiceChatRoomConfig.VoiceRoomPlayModeEnum) msg.obj,
                                msg.arg1 == 1,msg.arg2);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_HOST_EFFECT_STATUS_CHANGED:
                    if ( model.mAudioSubscriber != null ){
                        model.mAudioSubscriber.onReceivedHostEffectStatusChanged(
                                msg.arg1 == 1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GROUP_CHAT_MESSAGE:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedGroupChatMessage((AbsRoomChatMessage) msg.obj);
                    }
                    break;
                // The counts are read when the message is handled, so several queued remind-count
                // codes all deliver the latest values.
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_PRIVATE_CHAT_REMIND_COUNT_CHANGED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedPrivateChatRemindCountChanged(
                                model.mPrivateChatRemindCounts[0],
                                model.mPrivateChatRemindCounts[1],
                                model.mPrivateChatRemindCounts[2],
                                model.mPrivateChatRemindCounts[3],
                                model.mPrivateChatRemindCounts[4],
                                model.mPrivateChatRemindCounts[5],
                                model.mPrivateChatRemindCounts[6],
                                model.mPrivateChatRemindCounts[7]);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_ENTER:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomEnter((RoomEnterMessage) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_OUT:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomOut((Integer) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHARM_REWARDS:
                    if ( msg.obj instanceof Object[] ){
                        Object[] objArr = (Object[]) msg.obj;
                        if ( objArr.length == 5 ){
                            if ( model.mRoomAndMessageSubscriber != null ){
                                model.mRoomAndMessageSubscriber.onReceivedCharmRewards(
                                        (BaseUserEntity) objArr[0],
                                        (List) objArr[1],
                                        (Integer) objArr[2],
                                        (Long)objArr[3],
                                        (MultiLanguageString) objArr[4]);
                            }
                        }
                        model.recycle(objArr);
                    }
                    break;

                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SOME_TOOL_MESSAGE:
                    if ( msg.obj instanceof Object[] ){
                        Object[] objArr = (Object[]) msg.obj;
                        if ( objArr.length == 2 ){
                            if ( model.mRoomAndMessageSubscriber != null ){
                                model.mRoomAndMessageSubscriber.onReceivedBeFollowed((BaseUserEntity) objArr[0],
                                        (String) objArr[1]);
                            }
                        }
                        model.recycle(objArr);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_NAME_PASSWORD_CHANGED:
                    if ( msg.obj instanceof String ){
                        if ( model.mRoomAndMessageSubscriber != null ){
                            model.mRoomAndMessageSubscriber.onReceivedRoomNameChanged((String) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PASSWORD_CHANGED:
                    // Declared in the switch scope without braces. Later cases assign to this same
                    // objArr variable instead of declaring their own.
                    Object[] objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 2){
                        if ( model.mRoomAndMessageSubscriber != null ){
                            model.mRoomAndMessageSubscriber.onReceivedRoomPasswordChanged((Boolean)objArr[0],
                                    (String) objArr[1]);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_MIC_PERMISSION_CHANGED:
                    if ( msg.obj instanceof VoiceChatRoomConfig.VoiceRoomMicPermissionEnum ){
                        if ( model.mRoomAndMessageSubscriber != null ){
                            model.mRoomAndMessageSubscriber.onReceivedRoomMicPermissionChanged((VoiceChatRoomConfig.VoiceRoomMicPermissionEnum) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PLAY_MODE_CHANGED:
                    if ( model.mRoomAndMessageSubscriber != null && msg.obj instanceof Object[]){
                        Object[] params = (Object[]) msg.obj;
                        if ( params.length == 4 ){
                            VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode = (VoiceChatRoomConfig.VoiceRoomPlayModeEnum) params[0];
                            VoiceChatRoomConfig.VoiceChatRoomSeatMode roomSeatMode = (VoiceChatRoomConfig.VoiceChatRoomSeatMode) params[1];
                            VoiceChatRoomConfig.VoiceRoomPlayModeEnum prePlayMode = (VoiceChatRoomConfig.VoiceRoomPlayModeEnum) params[2];
                            VoiceChatRoomGameResourceConfigEntity resourceConfig = (VoiceChatRoomGameResourceConfigEntity) params[3];
                            // The subscriber is called with the previous mode first, matching
                            // onReceivedRoomPlayModeChanged, and the call is skipped when the new
                            // mode or the seat mode is null.
                            if ( newPlayMode != null && roomSeatMode != null ){
                                model.mRoomAndMessageSubscriber.onReceivedRoomPlayModeChanged(prePlayMode, newPlayMode , roomSeatMode, resourceConfig);
                            }
                        }
                        model.recycle(params);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_SEAT_MODE_CHANGED:
                    if ( model.mRoomAndMessageSubscriber != null && msg.obj instanceof Object[]){
                        Object[] params = (Object[]) msg.obj;
                        if ( params.length == 3 ){
                            VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode = (VoiceChatRoomConfig.VoiceRoomPlayModeEnum) params[0];
                            VoiceChatRoomConfig.VoiceChatRoomSeatMode newRoomSeatMode = (VoiceChatRoomConfig.VoiceChatRoomSeatMode) params[1];
                            VoiceChatRoomGameResourceConfigEntity shortageNotice = (VoiceChatRoomGameResourceConfigEntity) params[2];
                            if ( newPlayMode != null && newRoomSeatMode != null ){
                                model.mRoomAndMessageSubscriber.onReceivedRoomSeatModeChanged(newPlayMode,newRoomSeatMode,shortageNotice);
                            }
                        }
                        model.recycle(params);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_WILL_DESTROY:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomWillDestroy( (msg.arg1 == 1 ), (Long) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_DESTROYED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomDestroyed();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_VOICE_CHAT_SEAT_APPLY_INFO:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomSeatApplyInfo((MicApplyUserEntity) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GAME_BOX_SEAT_APPLY_INFO:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomSeatGuessSongApplyInfo((MicApplyUserEntity) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_CANCEL_SEAT_APPLY_INFO:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        Object obj = msg.obj;
                        if ( obj instanceof Object[] ){
                            Object[] params = (Object[]) obj;
                            if ( params.length == 2 ){
                                model.mRoomAndMessageSubscriber.onReceivedRoomCancelSeatApply((Integer) params[0],(Integer) params[1]);
                            }
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_FORBIDDEN_MIC_STATE_CHANGED:
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 2){
                        if ( model.mRoomAndMessageSubscriber != null ){
                            model.mRoomAndMessageSubscriber.onReceivedForbiddenMicStateChanged((Boolean)objArr[0],
                                    (VoiceChatRoomMemberEntity) objArr[1]);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_DOWN_MIC_BY_OWNER:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRemoveMicByOwner(msg.arg1,msg.arg2);
                    }
                    break;

                case MESSAGE_WHAT_NOTIFY_ON_GAME_STARTED:
                    // Also declared in the switch scope; the pre-change case further down reuses
                    // the variable.
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode = (VoiceChatRoomConfig.VoiceRoomPlayModeEnum) msg.obj;
                    if ( model.mGameSubscriber != null ){
                        model.mGameSubscriber.onGameStarted(newPlayMode );
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GAME_FINISHED:
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum prePlayMode = (VoiceChatRoomConfig.VoiceRoomPlayModeEnum) msg.obj;
                    if ( model.mGameSubscriber != null ){
                        model.mGameSubscriber.onGameFinished( prePlayMode);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GAME_STAGE_CHANGED:
                    // The raw stage string from any game listener is turned into the current stage
                    // before delivery.
                    String currentStage = VoiceChatRoomConfig.parseGameStage((String) (msg.obj));
                    if ( model.mGameSubscriber != null ){
                        model.mGameSubscriber.onGameStageChanged(currentStage);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SOME_GAME_MESSAGE_BUT_PLAY_MODE_CHANGED:
                    if ( model.mGameSubscriber != null ){
                        model.mGameSubscriber.onReceivedSomeGameMessageButPlayModeIsChat();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GUESS_WORD_GAME_SUBJECT_CHANGED:
                    if ( model.mGameSubscriber != null ){
                        model.mGameSubscriber.onGuessWordGameSubjectChanged((GuessWordGameSubjectChangeParam) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_BACKGROUND_CHANGED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        objArr = (Object[]) msg.obj;
                        model.mRoomAndMessageSubscriber.onReceivedRoomBackgroundChanged((Integer) objArr[0],
                                (String) objArr[1]);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_END:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomPuzzleEnd();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_CLOSE:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedPuzzleClose();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_CHANGED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomPuzzleChanged((PuzzleRootEntity) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_END_SPRING_FRAME:
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 4 ){
                        if ( model.mRoomAndMessageSubscriber != null ){
                            model.mRoomAndMessageSubscriber.onReceivedRoomPuzzleEndSpringFrame((Integer)objArr[0],
                                    (VoiceChatRoomPuzzleEndMessage) objArr[1],
                                    (Boolean) objArr[2],
                                    (Boolean) objArr[3]);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_PRAISE_USER_EFFECT_MESSAGE:
                    if ( model.mRoomAndMessageSubscriber != null && msg.obj instanceof Object[] ){
                        objArr = (Object[]) msg.obj;
                        if ( objArr.length == 1 ){
                            model.mRoomAndMessageSubscriber.onReceivedPraiseUserEffect((GuessSongPraiseTitleMessage) objArr[0]);
                        }
                        model.recycle(objArr);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_VOICE_CHAT_ROOM_ANSWER_PUZZLES_MESSAGE:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedVoiceChatRoomAnswerPuzzle((VoiceChatRoomPuzzleAnswerMessage) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_BG_MUSIC_PLAY_FINISHED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedBGMusicPlayFinished(msg.arg1 == 1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_TOOLS_VOTE_CHANGED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomToolsVoteChanged((ToolsVotesAbstractMessage) msg.obj);
                    }
                    break;

                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_CREATE_PUZZLE:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedVoiceChatRoomCreatePuzzleMessage((VoiceChatRoomPuzzleCreateMessage) msg.obj);
                    }
                    break;

                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_VOTE_CREATE:
                    if (model.mRoomAndMessageSubscriber != null){
                        model.mRoomAndMessageSubscriber.onRoomVoteCreate((VoteEntity) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GAME_PROCEDURE_TIMEOUT:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onGameProcedureTimeout();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GUESS_SONG_SUBJECT_ANSWER_CORRECT:
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 1 && model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedGuessSongSubjectAnswerCorrect((VoiceChatRoomMemberEntity) objArr[0]);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GUESS_SONG_STYLE_CHANGED:
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 2 && model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedGuessSongStyleChanged((GuessSongStyleEntity) objArr[0],
                                (GuessSongStyleEntity) objArr[1]);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_APPEARED_WITH_CHANGE:
                    objArr = (Object[]) msg.obj;
                    // Only an array of exactly seven slots is delivered; the casts mirror the
                    // types boxed in onNewTreasureBoxAppearedWithChange.
                    if ( objArr != null && objArr.length == 7 ){
                        if ( model.mTreasureBoxSubscriber != null ){
                            model.mTreasureBoxSubscriber.onReceivedTreasureBoxAppearedWithChange((RoomConfig.TreasureBoxImageEnum) objArr[0],
                                    (Long) objArr[1],
                                    (Integer) objArr[2],
                                    (BaseUserEntity) objArr[3],
                                    (String) objArr[4],
                                    (MultiLanguageString) objArr[5],
                                    (Integer) objArr[6]
                                    );
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CURR_TREASURE_BOX_CHANGED:
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 3 ){
                        if ( model.mTreasureBoxSubscriber != null ){
                            model.mTreasureBoxSubscriber.onReceivedCurrTreasureBoxChanged((RoomConfig.TreasureBoxImageEnum) objArr[0],
                                    (Long) objArr[1],
                                    (Integer) objArr[2]);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_APPEARED_WITHOUT_CHANGE:
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 5 ){
                        if ( model.mTreasureBoxSubscriber != null ){
                            model.mTreasureBoxSubscriber.onReceivedTreasureBoxAppearedWithoutChange(
                                    (Integer) objArr[0],
                                    (BaseUserEntity) objArr[1],
                                    (String) objArr[2],
                                    (MultiLanguageString) objArr[3],
                                    (Integer) objArr[4]
                                    );
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_NONE_MORE_TREASURE_BOX:
                    if ( model.mTreasureBoxSubscriber != null ){
                        model.mTreasureBoxSubscriber.onReceivedNoneMoreTreasureBox();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_TIME_COUNT_DOWN_UPDATED:
                     if ( model.mTreasureBoxSubscriber != null ){
                        model.mTreasureBoxSubscriber.onReceivedTreasureBoxTimeCountDownUpdated((Long) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_STATE_MISMATCHED:
                    if ( model.mTreasureBoxSubscriber != null ){
                        model.mTreasureBoxSubscriber.onReceivedTreasureBoxStateMismatched();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_ROOM_TREASURE_BOX_RECEIVE_MODE_CHANGED:
                     objArr = (Object[]) msg.obj;
                     if ( objArr != null && objArr.length == 2 && model.mTreasureBoxSubscriber != null ){
                         model.mTreasureBoxSubscriber.onRoomTreasureBoxReceiveModeChanged((VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode)objArr[0],
                                 (Boolean) objArr[1]);
                     }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_ROOM_TREASURE_BOX_CAPTCHA_CHANGED:
                    if ( model.mTreasureBoxSubscriber != null ){
                        model.mTreasureBoxSubscriber.onReceiveRoomTreasureCaptchaChanged((Boolean) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_APPEARED_IN_PREVIEW:
                    if ( model.mTreasureBoxSubscriber != null ){
                        model.mTreasureBoxSubscriber.onReceivedTreasureBoxAppearedInPreview((RoomTreasureBoxAppearMessage) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_FINISHED_IN_PREVIEW:
                    if ( model.mTreasureBoxSubscriber != null ){
                        model.mTreasureBoxSubscriber.onReceivedTreasureBoxFinishedInPreview((RoomTreasureBoxFinishMessage) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GIFT_MESSAGE_INSERT:
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 3 ){
                        if ( model.mGiftSubscriber != null ){
                            model.mGiftSubscriber.onReceivedRoomGiftMessageInsert((VoiceChatSendGiftEntity) objArr[0],
                                    (Integer) objArr[1],
                                    (Runnable) objArr[2]);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GIFT_MESSAGE_REPLACE:
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 3 ){
                        if ( model.mGiftSubscriber != null ){
                            model.mGiftSubscriber.onReceivedRoomGiftMessageReplace(
                                    (VoiceChatSendGiftEntity) objArr[0],
                                    (Integer) objArr[1],
                                    (Runnable) objArr[2]
                            );
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GIFT_MESSAGE_CLEAR:
                    if ( model.mGiftSubscriber != null ){
                        model.mGiftSubscriber.onReceivedRoomGiftClear();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GIFT_RANKING_CHANGED:
                    if ( msg.obj instanceof ArrayList ){
                        if ( model.mGiftSubscriber != null ){
                            model.mGiftSubscriber.onReceivedGiftRankingChanged((ArrayList) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_MEMBER_INVITE:
                    if ( msg.obj instanceof VoiceChatRoomInviteSeatMessage && model.mMembersSubscriber != null){
                        model.mMembersSubscriber.onVoiceChatSeatInvite((VoiceChatRoomInviteSeatMessage) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_ACTIVITY_COLD_TIME_COUNT_DOWN_UPDATED:
                    if ( model.mActivitiesSubscriber != null ){
                        model.mActivitiesSubscriber.onReceivedRoomActivityColdTimeCountDownUpdated((Long) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_ACTIVITY_CLOSED:
                    if ( model.mActivitiesSubscriber != null ){
                        model.mActivitiesSubscriber.onReceivedRoomActivityClosed();
                    }
                    break;
                // Raised by switchRoom after it clears the handler queue, so this is the first
                // message handled for the new room.
                case MESSAGE_WHAT_NOTIFY_ON_SWITCH_ROOM_SUCCEED:
                    if ( model.mRequestSubscriber != null ){
                        model.mRequestSubscriber.onSwitchRoomSucceed();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SELF_ADMIN_STATE_CHANGED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedSelfAdminStateChanged((Boolean)msg.obj,msg.arg1 == 1,msg.arg2 == 1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_EXCLUSIVE_SEAT_SWITCH_CHANGED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomExclusiveSeatSwitchChanged((Boolean) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_EMOTE_MESSAGE:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceiveEmoteMessage((VoiceRoomChatEmoteMessage) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_EXCLUSIVE_LIST_CHANGED:
                    if ( msg.obj instanceof Object[] ){
                        objArr = (Object[]) msg.obj;
                        if ( objArr.length == 2){
                            if ( model.mMembersSubscriber != null ){
                                model.mMembersSubscriber.onExclusiveListChanged((VoiceChatRoomMemberEntity[])objArr[0],
                                        (int[]) objArr[1]);
                            }
                        }
                        model.recycle(objArr);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SHOW_GUESS_SONG_FOLLOW_GUIDE_OF_SCENE_GIFT:
                    if ( msg.obj instanceof BaseUserEntity){
                        if ( model.mGiftSubscriber != null ){
                            model.mGiftSubscriber.onShowGuessSongFollowGuideOfSceneGift((BaseUserEntity) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SHOW_GUESS_SONG_FOLLOW_GUIDE_OF_PEFECT_MATCH:
                    if ( msg.obj instanceof Integer){
                        if ( model.mGiftSubscriber != null ){
                            model.mGiftSubscriber.onShowGuessSongFollowGuideOfPerfectMatch((Integer) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GAME_BOX_PANEL_OPEN:
                    if ( msg.obj instanceof Object[]){
                        objArr = (Object[]) msg.obj;
                        if ( objArr.length == 2 && model.mGameBoxRoomModuleSubscriber != null){
                            model.mGameBoxRoomModuleSubscriber.onGameBoxPanelOpen((MultiLanguageString)objArr[0],
                                    (Integer)objArr[1]);
                        }
                        model.recycle(objArr);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GAME_BOX_PANEL_CLOSE:
                    if ( model.mGameBoxRoomModuleSubscriber != null ){
                        model.mGameBoxRoomModuleSubscriber.onGameBoxPanelClose((MultiLanguageString) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GAME_BOX_PANEL_CHANGE:
                    if ( model.mGameBoxRoomModuleSubscriber != null ){
                        if ( msg.obj instanceof Object[]){
                            objArr = (Object[]) msg.obj;
                            if ( objArr.length == 3){
                                model.mGameBoxRoomModuleSubscriber.onGameBoxPanelChange((VoiceChatRoomGameBoxPanelEntity)objArr[0],
                                        (String[])objArr[1],
                                        (MultiLanguageString) objArr[2]);
                            }
                            model.recycle(objArr);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_ROOM_PRIVATE_STATUS_CHANGED:
                    if ( msg.obj instanceof Boolean){
                        if ( model.mRequestSubscriber != null ){
                            model.mRequestSubscriber.onRoomPrivateStateChanged((Boolean) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_VIP_LEVEL_NOT:
                    if ( msg.obj instanceof String){
                        if ( model.mRequestSubscriber != null ){
                            model.mRequestSubscriber.onReceivedVipLevelNot((String) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHAT_ROOM_TIPS_MESSAGE:
                    if ( msg.obj instanceof ChatRoomTipsMessage){
                        if ( model.mRequestSubscriber != null ){
                            model.mRequestSubscriber.onReceivedChatRoomTips((ChatRoomTipsMessage) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHAT_ROOM_WORK_LIKE_MESSAGE:
                    if ( msg.obj instanceof GuessDrawWorkLikeMessage){
                        if ( model.mRequestSubscriber != null ){
                            model.mRequestSubscriber.onReceivedChatRoomWorkLike((GuessDrawWorkLikeMessage) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GUESS_DRAW_STATE_CHANGE_MESSAGE:
                    if ( msg.obj instanceof String){
                        if ( model.mRoomAndMessageSubscriber != null ){
                            model.mRoomAndMessageSubscriber.onReceivedGuessDrawStateChange((String)msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHAT_ROOM_WORK_EGG_MESSAGE:
                    if ( msg.obj instanceof GuessDrawWorkEggMessage){
                        if ( model.mRequestSubscriber != null ){
                            model.mRequestSubscriber.onReceivedChatRoomWorkEgg((GuessDrawWorkEggMessage) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SINGER_DUEL_PROCESS_CHANGE_MESSAGE:
                    if ( msg.obj instanceof Integer){
                        if ( model.mSingerDuelProcessSubscriber != null ){
                            model.mSingerDuelProcessSubscriber.onReceivedSingerDuelProcess((Integer) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PLAY_MODE_PRECHANGED:
                    if ( model.mRoomAndMessageSubscriber != null && msg.obj instanceof Object[]){
                        objArr = (Object[]) msg.obj;
                        if ( objArr.length == 4 ){
                            // The 'immediately' value is slot 2, filled from onlyRefreshData by
                            // the room listener. A null seat mode is allowed, but a null play mode
                            // skips the call.
                            newPlayMode = (VoiceChatRoomConfig.VoiceRoomPlayModeEnum) objArr[0];
                            VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode = (VoiceChatRoomConfig.VoiceChatRoomSeatMode) objArr[1];
                            boolean immediately = (Boolean) objArr[2];
                            VoiceChatRoomGameResourceConfigEntity gameResourceConfigEntity = (VoiceChatRoomGameResourceConfigEntity) objArr[3];
                            if ( newPlayMode != null ){
                                model.mRoomAndMessageSubscriber.onRoomPlayModePrechanged(immediately, newPlayMode, newSeatMode, gameResourceConfigEntity);
                            }
                        }
                        model.recycle(objArr);
                    }
                    break;
            }
        }

    }

    /**
     * What codes shared by the listeners and handleMessage; each value must stay unique, or two
     * events would land in the same case.
     */
    private static final int MESSAGE_WHAT_NOTIFY_OLD_INIT                                       = 0x01;
    private static final int MESSAGE_WHAT_NOTIFY_ON_INIT_SUCCEED                                = 0x02;
    private static final int MESSAGE_WHAT_NOTIFY_ON_INIT_FAILED                                 = 0x03;
    private static final int MESSAGE_WHAT_NOTIFY_ON_JOIN_GROUP_SUCCEED                          = 0x04;
    private static final int MESSAGE_WHAT_NOTIFY_ON_JOIN_GROUP_FAILED                           = 0x05;

    private static final int MESSAGE_WHAT_NOTIFY_ON_GROUP_RECONNECTING                          = 0x06;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GROUP_DISCONNTECD                           = 0x07;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GROUP_RECONNECTED                           = 0x08;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GROUP_RECYCLED                             = 0x09;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SHOULD_NOT_IN_ANY_ROOM                      = 0x0A;
    private static final int MESSAGE_WHAT_NOTIFY_ON_FIRST_SYNC_STATUS_FINISHED                  = 0x0B;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SCREEN_RECORD_SWITCH_CHANGED                = 0x0C;

    private static final int MESSAGE_WHAT_NOTIFY_ON_USER_AUDIO_BLACKLIST_STATUS_UPDATED         = 0x0D;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SELF_IDENTITY_CHANGED                       = 0x0E;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SELF_NOT_IN_MEMBER_LIST                     = 0x0F;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SELF_BE_KICKED                              = 0x10;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SELF_OWEBER_STATUS_CHANGED                  = 0x11;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SELF_SPEEKING_STATUS_CHANGED                = 0x12;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SELF_REAL_SPEEKING_STATUS_CHANGED           = 0x13;
    private static final int MESSAGE_WHAT_NOTIFY_ON_MEMBER_LIST_CHANGED                         = 0x14;

    private static final int MESSAGE_WHAT_NOTIFY_ON_MEMBER_COUNT_CHANGED                        = 0x15;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SEAT_APPLY_COUNT_CHANGED                    = 0x16;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RTC_CONFIG_MISMATCHED                       = 0x17;
    private static final int MESSAGE_WHAT_NOTIFY_ON_AUDIO_STREAM_DISCONNECT_TIMEOUT             = 0x18;
    private static final int MESSAGE_WHAT_NOTIFY_ON_AUDIO_STREAM_CONNECTED                      = 0x19;
    private static final int MESSAGE_WHAT_NOTIFY_ON_MICROPHONE_STATUS_CHANGED                   = 0x1A;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SPEAKER_STATUS_CHANGED                      = 0x1B;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GROUP_CHAT_MESSAGE                 = 0x1C;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_PRIVATE_CHAT_REMIND_COUNT_CHANGED = 0x1D;

    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_ENTER                         = 0x1E;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_OUT                           = 0x1F;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHARM_REWARDS                      = 0x20;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SOME_TOOL_MESSAGE                  = 0x21;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_NAME_PASSWORD_CHANGED         = 0x22;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PASSWORD_CHANGED              = 0x23;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_MIC_PERMISSION_CHANGED        = 0x24;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PLAY_MODE_CHANGED             = 0x25;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_SEAT_MODE_CHANGED             = 0x26;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_WILL_DESTROY                  = 0x27;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_DESTROYED                     = 0x28;

    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_VOICE_CHAT_SEAT_APPLY_INFO     = 0x29;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GAME_BOX_SEAT_APPLY_INFO      = 0x2A;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_FORBIDDEN_MIC_STATE_CHANGED        = 0x2B;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_DOWN_MIC_BY_OWNER                  = 0x2C;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_STARTED                                = 0x2D;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_FINISHED                               = 0x2E;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_STAGE_CHANGED                          = 0x2F;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GUESS_WORD_GAME_SUBJECT_CHANGED             = 0x30;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SOME_GAME_MESSAGE_BUT_PLAY_MODE_CHANGED = 0x31;

    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_HOST_EFFECT_STATUS_CHANGED         = 0x32;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_BACKGROUND_CHANGED            = 0x33;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_END                   = 0x34;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_CHANGED               = 0x35;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_END_SPRING_FRAME      = 0x36;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_VOICE_CHAT_ROOM_ANSWER_PUZZLES_MESSAGE = 0x37;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_BG_MUSIC_PLAY_FINISHED             = 0x38;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_TOOLS_VOTE_CHANGED            = 0x39;

    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_CREATE_PUZZLE                 = 0x3A;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_VOTE_CREATE                   = 0x3B;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_PROCEDURE_TIMEOUT                      = 0x3C;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GUESS_SONG_SUBJECT_ANSWER_CORRECT = 0x3D;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GUESS_SONG_STYLE_CHANGED           = 0x3E;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_APPEARED_WITH_CHANGE  = 0x3F;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_APPEARED_WITHOUT_CHANGE = 0x41;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_NONE_MORE_TREASURE_BOX             = 0x42;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_TIME_COUNT_DOWN_UPDATED = 0x43;
    /**
     * 0x40 sits between 0x3F and 0x41 above, so the codes stay unique even though the lines are
     * not in numeric order.
     */
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CURR_TREASURE_BOX_CHANGED          = 0x40;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_STATE_MISMATCHED      = 0x44;

    private static final int MESSAGE_WHAT_NOTIFY_ON_ROOM_TREASURE_BOX_RECEIVE_MODE_CHANGED      = 0x45;
    private static final int MESSAGE_WHAT_NOTIFY_ON_ROOM_TREASURE_BOX_CAPTCHA_CHANGED            = 0x46;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_APPEARED_IN_PREVIEW   = 0x47;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_FINISHED_IN_PREVIEW   = 0x48;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GIFT_MESSAGE_INSERT           = 0x49;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GIFT_MESSAGE_REPLACE          = 0x4A;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GIFT_MESSAGE_CLEAR            = 0x4B;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GIFT_RANKING_CHANGED               = 0x4C;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_MEMBER_INVITE                 = 0x4D;

    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_ACTIVITY_COLD_TIME_COUNT_DOWN_UPDATED = 0x4E;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_ACTIVITY_CLOSED              = 0x4F;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SWITCH_ROOM_SUCCEED                         = 0x50;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SELF_ADMIN_STATE_CHANGED           = 0x51;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_EXCLUSIVE_SEAT_SWITCH_CHANGED = 0x52;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_EMOTE_MESSAGE                      = 0x53;
    private static final int MESSAGE_WHAT_NOTIFY_ON_EXCLUSIVE_LIST_CHANGED                      = 0x54;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_CLOSE                 = 0x55;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_PRAISE_USER_EFFECT_MESSAGE         = 0x56;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SHOW_GUESS_SONG_FOLLOW_GUIDE_OF_SCENE_GIFT  = 0x57;

    private static final int MESSAGE_WHAT_NOTIFY_ON_SHOW_GUESS_SONG_FOLLOW_GUIDE_OF_PEFECT_MATCH = 0x58;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_BOX_PANEL_OPEN                         = 0x59;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_BOX_PANEL_CLOSE                        = 0x5A;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_BOX_PANEL_CHANGE                       = 0x5B;
    private static final int MESSAGE_WHAT_NOTIFY_ON_ROOM_PRIVATE_STATUS_CHANGED                 = 0x5C;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_VIP_LEVEL_NOT                      = 0x5D;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHAT_ROOM_TIPS_MESSAGE             = 0x5E;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHAT_ROOM_WORK_LIKE_MESSAGE        = 0x5F;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GUESS_DRAW_STATE_CHANGE_MESSAGE    = 0x60;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SINGER_DUEL_PROCESS_CHANGE_MESSAGE = 0x61;

    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PLAY_MODE_PRECHANGED          = 0x62;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_CANCEL_SEAT_APPLY_INFO        = 0x63;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_AUTO_OPERATED_MICROPHONE               = 0x64;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHAT_ROOM_WORK_EGG_MESSAGE         = 0x65;

    /**
     * Activities counterpart, keyed on mActivitiesSubscriber by identity.
     */
    private static class ActivitySubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.RoomActivitiesSubscriber> {

        public ActivitySubscription(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.RoomActivitiesSubscriber subscriber) {
            super(model, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.RoomActivitiesSubscriber subscriber) {
            return model.mActivitiesSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.RoomActivitiesSubscriber subscriber) {
            model.mActivitiesSubscriber = null;
        }
    }

    /**
     * Game box counterpart, keyed on mGameBoxRoomModuleSubscriber by identity.
     */
    private static class GameBoxSubscription extends SubscriptionImpl<VoiceChatRoomModel, GameBoxRoomModuleSubscriber> {

        public GameBoxSubscription(VoiceChatRoomModel model, GameBoxRoomModuleSubscriber subscriber) {
            super(model, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel model, GameBoxRoomModuleSubscriber subscriber) {
            return model.mGameBoxRoomModuleSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel model, GameBoxRoomModuleSubscriber subscriber) {
            model.mGameBoxRoomModuleSubscriber = null;
        }
    }

    /**
     * Singer duel counterpart, keyed on mSingerDuelProcessSubscriber by identity.
     */
    private static class SingerDuelProcessSubscription extends SubscriptionImpl<VoiceChatRoomModel, SingerDuelProcessSubscriber> {
        public SingerDuelProcessSubscription(VoiceChatRoomModel model, SingerDuelProcessSubscriber subscriber) {
            super(model, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel model, SingerDuelProcessSubscriber subscriber) {
            return model.mSingerDuelProcessSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel model, SingerDuelProcessSubscriber subscriber) {
            model.mSingerDuelProcessSubscriber = null;
        }
    }
}
