package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;
import android.text.TextUtils;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.BaseChatRoomInviteMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomInviteCreateMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomInviteMessage;
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomStatisticsModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomGameAutoOperatedSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomSelfManagePermissionSubscriber;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.game.sharkbite.module.SharkBiteGameModule;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity;
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule;
import com.pelnoren.chunk.model.guess.SingerDuelConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.song.BasePraiseTitleEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

public final class VoiceChatRoomManager {

    private final LinkedBlockingQueue<VoiceChatRoomModuleSubscriber> mSubscribers = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<VoiceChatRoomSelfManagePermissionSubscriber> mSelfManagePermissionSubscribers = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<VoiceChatRoomGameAutoOperatedSubscriber> mGameAutoOperatedSubscribers = new LinkedBlockingQueue<>();

    private final IMMessageGenerator mMessageGenerator;
    private final ConfigurationModule mConfigurationModule;
    private final AudioModule mAudioModule;
    private final MessageModule mMessageModule;
    private final MemberModule mMemberModule;
    private final GuessWordGameModule mGuessWordGameModule;
    private final GuessSongGameModule mGuessSongGameModule;
    private final GuessDrawGameModule mGuessDrawGameModule;

    private final RoomStatisticsModule mRoomStatisticsModule;

    private SingerDuelGameModule mSingerDuelGameModule;

    private SharkBiteGameModule mSharkBiteGameModule;

    private VoiceChatRoomConfigEntity mConfig;

    private void releaseGameModule() {
        mGuessWordGameModule.release();
        mGuessSongGameModule.release();
        mGuessDrawGameModule.release();
        // The field is cleared before release() is called, so a re-entrant call during release
        // sees null and cannot release the same module twice.
        SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
        mSingerDuelGameModule = null;
        if (singerDuelGameModule != null) {
            singerDuelGameModule.release();
        }
        SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
        mSharkBiteGameModule = null;
        if (sharkBiteGameModule != null) {
            sharkBiteGameModule.release();
        }
    }

    /**
     * 获取游戏模块实例
     */
    private AbsGameModel getGameModule() {
        // Only one game module is active per play mode; any mode outside the five game modes,
        // including Chat, yields null, so callers must check the result before use.
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mConfigurationModule.getRoomPlayMode();
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {
            return mGuessWordGameModule;
        }
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            return mGuessSongGameModule;
        }
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            return mGuessDrawGameModule;
        }
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            // May return null when the mode is SingerDuel but its module has already been released
            // or was never created.
            return mSingerDuelGameModule;
        }
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            return mSharkBiteGameModule;
        }
        return null;
    }

    /**
     * 通知订阅者游戏自动操作了麦克风状态
     */
    private void notifySubscribersMicrophoneStateChangedByGame(VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode) {
        // The microphone state is read once before the loop, so every subscriber receives the same
        // snapshot even if a callback changes the audio state.
        boolean voiceEnabled = mAudioModule.isMicrophoneEnabled();
        int voiceStatus = mAudioModule.getVoiceMode();
        Iterator<VoiceChatRoomGameAutoOperatedSubscriber> iterator = mGameAutoOperatedSubscribers.iterator();
        while (iterator.hasNext()) {
            VoiceChatRoomGameAutoOperatedSubscriber subscriber = iterator.next();
            // A null entry is removed while iterating; the queue's iterator allows removal, and
            // the remaining subscribers are still notified.
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onGameAutoOperatedMicrophone(mode, voiceEnabled, voiceStatus);
        }
    }

    /**
     * 获取统计Module
     */
    public RoomStatisticsModule getRoomStatisticsModule() {
        return mRoomStatisticsModule;
    }

    /**
     * 获取是否有沉浸状态引导
     */
    public boolean showVoiceChatInviteImmersiveHint(BaseChatRoomInviteMessage inviteMessage) {
        ConfigurationModule config = mConfigurationModule;
        // In preview the hint is always shown, regardless of the kind of invite.
        if (config.isPreview()) {
            return true;
        }
        boolean sound = false;
        // The hint is suppressed when the current user owns the room that a create-invite refers
        // to, or when a plain invite points at this same room; any other message type leaves the
        // hint shown.
        if (inviteMessage instanceof ChatRoomInviteCreateMessage) {
            int currentUserId = BaseUserConfig.ins().getUserIdInt();
            sound = config.isRoomOwner(currentUserId);
        } else if (inviteMessage instanceof ChatRoomInviteMessage) {
            String roomId = config.getRoomId();
            String inviteRoomId = ((ChatRoomInviteMessage) inviteMessage).getInviteRoomId();
            // roomId is dereferenced here, so the configuration must supply a non-null room id
            // whenever an invite message arrives.
            sound = roomId.equals(inviteRoomId);
        }
        return !sound;
    }

    /**
     * 发送称号点赞消息
     */
    public void sendPraiseTitleMessage(String roomId, String providerRoomId, BaseUserEntity praiser, BasePraiseTitleEntity praiseTitle, long time) {
        // Praise-title messages only go out in GuessSong mode and only for the room currently
        // shown; otherwise the call is silently dropped.
        if (mConfigurationModule.getRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            return;
        }
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        // praiser is dereferenced without a null check, so callers must pass a non-null user.
        if (!praiser.assertSelfNonNull()) {
            return;
        }
        UserExtraEntity.Builder builder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
        // The beginner flags come from the room configuration and are written over the defaults of
        // the shared builder before the message is built.
        builder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
        mMessageModule.sendWithTransferSelf(mMessageGenerator.generatePraiseTitleMessage(roomId, providerRoomId, praiser, praiseTitle, time, builder.build()));
    }

    /**
     * 发送系统要点消息
     */
    public void sendRoomKeyPointMessage(String roomId, CharSequence text, long time) {
        // Null or empty text is dropped before any mode or room check.
        if (text == null || text.length() <= 0) {
            return;
        }
        if (mConfigurationModule.getRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            return;
        }
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        // 6 is the system-message type used for GuessSong key points; it is a different value from
        // the draw (7), draw image (9), upgrade (10) and shark-bite (11) types used below.
        mMessageModule.sendWithoutGroupMessage(mMessageGenerator.generateLocalGroupChatSystemMessage(roomId, text, time, 6), false, false);
    }

    /**
     * 发送系统要点消息
     */
    public void sendRoomKeyPointMessage(String roomId, CharSequence text, List<AtUserEntity> atUsers, int type, long time) {
        if (text == null || text.length() <= 0) {
            return;
        }
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        mMessageModule.sendWithoutGroupMessage(mMessageGenerator.generateLocalGroupChatSystemMessage(roomId, text, atUsers, time, type), false, false);
    }

    /**
     * 你画我猜系统消息通知
     */
    public void sendRoomGuessDrawKeyPointMessage(String roomId, CharSequence text) {
        if (text == null || text.length() <= 0) {
            return;
        }
        if (mConfigurationModule.getRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            return;
        }
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        mMessageModule.sendWithoutGroupMessage(mMessageGenerator.generateLocalGroupChatSystemMessage(roomId, text, VoiceChatRoomConfig.provideServerTimeMillis(),
                7), false, false);
    }

    /**
     * 鲨鱼咬游戏系统消息通知
     */
    public void sendRoomSharkBitePointMessage(String roomId, CharSequence text) {
        if (text == null || text.length() <= 0) {
            return;
        }
        if (mConfigurationModule.getRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            return;
        }
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        mMessageModule.sendWithoutGroupMessage(mMessageGenerator.generateLocalGroupChatSystemMessage(roomId, text, VoiceChatRoomConfig.provideServerTimeMillis(),
                11), false, false);
    }

    /**
     * 画一画图片消息
     */
    public void sendRoomGuessDrawKeyPointImageMessage(String roomId, String url) {
        if (mConfigurationModule.getRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            return;
        }
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        // The mode and room are checked before the url, so a null url is ignored only after both
        // checks pass.
        if (url == null) {
            return;
        }
        mMessageModule.sendDrawGuessImagePointMessage(mMessageGenerator.generateLocalGroupChatImageSystemMessage(roomId, VoiceChatRoomConfig.provideServerTimeMillis(),
                9, url), false, false);
    }

    /**
     * 发送公屏图片消息
     */
    public void sendImageChatMessage(String imageUrl, int width, int height) {
        BaseUserEntity user = BaseUserConfig.ins().newUserEntity();
        int chatRole = provideChatRole(mConfigurationModule.getRoomId(), user.getUserId());
        UserExtraEntity.Builder builder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
        // The builder is null-checked here but not in sendPraiseTitleMessage; when it is null the
        // message goes out without user extras.
        if (builder != null) {
            builder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
        }
        MemberImageChatMessage message = mMessageGenerator.generateChatImageMessage(mConfigurationModule.getRoomId(), mConfigurationModule.provideFamilyId(),
                VoiceChatRoomConfig.provideServerTimeMillis(), chatRole,
                builder == null ? null : builder.build(), imageUrl, "", width, height);
        // Only result code 130031 is acted on; its content is passed to every live subscriber
        // through onReceivedVipLevelNot, and all other codes are ignored.
        mMessageModule.sendImageChatMessage(message, (code, content) -> {
            switch (code) {
                case 130031:
                    Iterator<VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator();
                    while (iterator.hasNext()) {
                        VoiceChatRoomModuleSubscriber subscriber = iterator.next();
                        if (subscriber == null) {
                            iterator.remove();
                            continue;
                        }
                        subscriber.onReceivedVipLevelNot(content);
                    }
                    break;
            }
        });
    }

    /**
     * 获取游戏中用户角色以及发言的角色
     */
    private int provideChatRole(String roomId, int userId) {
        // The default role comes from the user's room identity and is returned unchanged outside
        // Chat mode.
        int resultRole = mConfigurationModule.getIdentity(userId).chatMessageRoleValue;
        if (mConfigurationModule.getRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {// 不在聊天模式
            return resultRole;
        }
        // In Chat mode, a message for a room other than the current one is always sent with the
        // visitor role.
        if (!mConfigurationModule.isSameRoom(roomId)) {
            int visitorRole = RoomConfig.RoleEnum.VISITOR.chatMessageRoleValue;
            return visitorRole;
        }
        VoiceChatRoomConfig.VoiceChatRoomSeatMode chatRoomSeatMode = mConfigurationModule.getGameSeatMode();
        // In ONE_SIX seating only seat 1 gets the special role 10000; in TWO_SIX seats 1 and 2 get
        // 10001 and 10002. Members on other seats, and users who are not members, keep their
        // identity role.
        if (chatRoomSeatMode == VoiceChatRoomConfig.VoiceChatRoomSeatMode.ONE_SIX) {
            VoiceChatRoomMemberEntity member = mMemberModule.provideMemberOrExclusiveByUserId(userId);
            if (member == null) {
                return resultRole;
            }
            int seatIndex = member.getSeatNo();
            if (seatIndex != 1) {
                return resultRole;
            }
            return 10000;
        }
        if (chatRoomSeatMode == VoiceChatRoomConfig.VoiceChatRoomSeatMode.TWO_SIX) {
            VoiceChatRoomMemberEntity member = mMemberModule.provideMemberOrExclusiveByUserId(userId);
            if (member == null) {
                return resultRole;
            }
            int seatIndex = member.getSeatNo();
            if (seatIndex == 1) {
                return 10001;
            }
            if (seatIndex == 2) {
                return 10002;
            }
        }
        return resultRole;
    }

    /**
     * 发送玩法模式预变更消息
     */
    void sendPlayModePreChangedMessage(String subject, VoiceChatRoomConfig.VoiceRoomPlayModeEnum currentMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode futureMode, VoiceChatRoomGameResourceConfigEntity resource, long time) {
        if (!mConfigurationModule.isSameRoom(subject)) {
            return;
        }
        mMessageModule.sendWithTransferSelf(mMessageGenerator.generateVoiceChatRoomPlayModePrechangedMessage(subject, currentMode, futureMode, resource, time));
    }

    /**
     * 发送歌手对唱对唱结果消息
     */
    void sendSingerDuelSingResultMessage(String roomId, String keys, int loseUserId, BaseUserEntity progress, SingerDuelGameSelectSongPartEntity songPart, int score, int round, long time) {
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        mMessageModule.sendWithTransferSelf(mMessageGenerator.generateSingerDuelSingResultMessage(roomId, keys, loseUserId, progress, songPart, score, round, time));
    }

    /**
     * 通知其他人鲨鱼咬游戏抢卡
     */
    public void sendSharkBiteSnatchCardSynMessage(String roomId, String userId, long time, int type, Integer count) {
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        // The snatch sync is not echoed to the sender, unlike the resource-status message below,
        // which is sent with transfer to self.
        mMessageModule.sendWithoutTransferSelf(mMessageGenerator.generateSharkBiteSnatchSyncMessage(roomId, userId, type, count, time));
    }

    public void sendSharkBiteResourceDownloadStatusMessageInWaiting(String roomId, JSONArray status, long time) {
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        // Notifies the room of shark-bite resource download status while the game is waiting;
        // ignored for any other room.
        mMessageModule.sendWithTransferSelf(mMessageGenerator.generateSharkBiteGameResourceStatusChangedMessage(roomId, status, time));
    }

    /**
     * 歌手对唱升级通知
     */
    private void sendSingerDuelUpgradeNotice(String roomId) {
        // mConfig must already be set here; a missing singer-duel config or an empty localized
        // notice sends nothing.
        SingerDuelConfigEntity singerduelConfig = mConfig.getSingerduelConfig();
        if (singerduelConfig == null) {
            return;
        }
        String upgradeNotice = singerduelConfig.getUpgradeNotice();
        upgradeNotice = LangManager.instance().findValidText(upgradeNotice);
        if (TextUtils.isEmpty(upgradeNotice)) {
            return;
        }
        sendLocalGroupChatSystemMessage(roomId, upgradeNotice, VoiceChatRoomConfig.provideServerTimeMillis(), 10);
    }

    /**
     * 是否开启背景音乐，目前始终开启
     */
    private boolean provideBgmSwitch(VoiceChatRoomConfig.VoiceRoomPlayModeEnum newMode) {
        // newMode is ignored; every play mode gets background music.
        return true;
    }

    private static class RoomSubscriptionImpl extends SubscriptionImpl<VoiceChatRoomManager, VoiceChatRoomModuleSubscriber> {
        private RoomSubscriptionImpl(VoiceChatRoomManager object, VoiceChatRoomModuleSubscriber callback) {
            super(object, callback);
        }

        /**
         * A subscription counts as cancelled once its callback is no longer in the manager's
         * queue, whether it was removed through unsubscribe or pruned as null during notification.
         */
        @Override
        protected boolean isUnsubscribed(VoiceChatRoomManager object, VoiceChatRoomModuleSubscriber callback) {
            LinkedBlockingQueue<VoiceChatRoomModuleSubscriber> callbacks = object.mSubscribers;
            return !callbacks.contains(callback);
        }

        @Override
        protected void unsubscribe(VoiceChatRoomManager object, VoiceChatRoomModuleSubscriber callback) {
            LinkedBlockingQueue<VoiceChatRoomModuleSubscriber> callbacks = object.mSubscribers;
            // remove() deletes only the first matching entry, so a callback subscribed twice stays
            // in the queue after one unsubscribe.
            callbacks.remove(callback);
        }
    }

    private static class VoiceChatRoomSelfManagePermissionSubscriptionImpl extends SubscriptionImpl<VoiceChatRoomManager, VoiceChatRoomSelfManagePermissionSubscriber> {
        private VoiceChatRoomSelfManagePermissionSubscriptionImpl(VoiceChatRoomManager object, VoiceChatRoomSelfManagePermissionSubscriber callback) {
            super(object, callback);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomManager object, VoiceChatRoomSelfManagePermissionSubscriber callback) {
            LinkedBlockingQueue<VoiceChatRoomSelfManagePermissionSubscriber> callbacks = object.mSelfManagePermissionSubscribers;
            return !callbacks.contains(callback);
        }

        @Override
        protected void unsubscribe(VoiceChatRoomManager object, VoiceChatRoomSelfManagePermissionSubscriber callback) {
            LinkedBlockingQueue<VoiceChatRoomSelfManagePermissionSubscriber> callbacks = object.mSelfManagePermissionSubscribers;
            callbacks.remove(callback);
        }
    }

    private static class VoiceChatRoomGameAutoOperatedSubscriptionImpl extends SubscriptionImpl<VoiceChatRoomManager, VoiceChatRoomGameAutoOperatedSubscriber> {
        private VoiceChatRoomGameAutoOperatedSubscriptionImpl(VoiceChatRoomManager object, VoiceChatRoomGameAutoOperatedSubscriber callback) {
            super(object, callback);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomManager object, VoiceChatRoomGameAutoOperatedSubscriber callback) {
            LinkedBlockingQueue<VoiceChatRoomGameAutoOperatedSubscriber> callbacks = object.mGameAutoOperatedSubscribers;
            return !callbacks.contains(callback);
        }

        @Override
        protected void unsubscribe(VoiceChatRoomManager object, VoiceChatRoomGameAutoOperatedSubscriber callback) {
            LinkedBlockingQueue<VoiceChatRoomGameAutoOperatedSubscriber> callbacks = object.mGameAutoOperatedSubscribers;
            callbacks.remove(callback);
        }
    }

    /**
     * Reports the result of room initialization; a successful start passes the console to use for
     * the room.
     */
    public interface InitialCallback {
        void onInitialFailed();

        void onInitialSucceed(VoiceChatRoomConsole console);
    }
}
