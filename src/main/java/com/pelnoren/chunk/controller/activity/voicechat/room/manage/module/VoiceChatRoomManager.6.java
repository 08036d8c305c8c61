package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomActivityManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomStatisticsModule;
import com.pelnoren.chunk.controller.activity.room.manage.TreasureBoxManager;
import com.pelnoren.chunk.controller.activity.room.manage.VoiceCollectHintModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.GuessDrawPaintingModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.log.VoiceChatRoomLogModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomGameAutoOperatedSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomSelfManagePermissionSubscriber;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.game.sharkbite.module.SharkBiteGameModule;
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawGameConfigEntity;
import com.pelnoren.chunk.model.guess.game.protoc.VoiceChatRoomProto;
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import com.net.ping.IPingCallback;
import com.net.ping.Ping;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public final class VoiceChatRoomManager {

    private static volatile VoiceChatRoomManager instance;
    private boolean isIntercepting;

    /**
     * Null until the first manager has been constructed; callers must check.
     */
    public static VoiceChatRoomManager currentNullableInstance() {
        return instance;
    }

    private static class RoomSubscriptionImpl extends SubscriptionImpl<VoiceChatRoomManager, VoiceChatRoomModuleSubscriber> {

        private RoomSubscriptionImpl(VoiceChatRoomManager context, VoiceChatRoomModuleSubscriber subscriber) {
            super(context, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomManager context, VoiceChatRoomModuleSubscriber subscriber) {
            // Membership in the manager's queue is the only subscription state, so removing the
            // subscriber anywhere counts as unsubscribing.
            return !context.mSubscribers.contains(subscriber);
        }

        @Override
        protected void unsubscribe(VoiceChatRoomManager context, VoiceChatRoomModuleSubscriber subscriber) {
            context.mSubscribers.remove(subscriber);
        }
    }

    /**
     * The thread-safe queues let subscribers be added and removed from other threads while events
     * are dispatched. Iteration is weakly consistent.
     */
    private final LinkedBlockingQueue<VoiceChatRoomModuleSubscriber> mSubscribers = new LinkedBlockingQueue<>();

    private final LinkedBlockingQueue<VoiceChatRoomSelfManagePermissionSubscriber> mSelfManagePermissionSubscribers = new LinkedBlockingQueue<VoiceChatRoomSelfManagePermissionSubscriber>();

    private static class VoiceChatRoomSelfManagePermissionSubscriptionImpl extends SubscriptionImpl<VoiceChatRoomManager, VoiceChatRoomSelfManagePermissionSubscriber> {

        private VoiceChatRoomSelfManagePermissionSubscriptionImpl(VoiceChatRoomManager context, VoiceChatRoomSelfManagePermissionSubscriber subscriber) {
            super(context, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomManager context, VoiceChatRoomSelfManagePermissionSubscriber subscriber) {
            return !context.mSelfManagePermissionSubscribers.contains(subscriber);
        }

        @Override
        protected void unsubscribe(VoiceChatRoomManager context, VoiceChatRoomSelfManagePermissionSubscriber subscriber) {
            context.mSelfManagePermissionSubscribers.remove(subscriber);
        }
    }

    private final LinkedBlockingQueue<VoiceChatRoomGameAutoOperatedSubscriber> mGameAutoOperatedSubscribers = new LinkedBlockingQueue<VoiceChatRoomGameAutoOperatedSubscriber>();

    private static class VoiceChatRoomGameAutoOperatedSubscriptionImpl extends SubscriptionImpl<VoiceChatRoomManager, VoiceChatRoomGameAutoOperatedSubscriber> {

        private VoiceChatRoomGameAutoOperatedSubscriptionImpl(VoiceChatRoomManager context, VoiceChatRoomGameAutoOperatedSubscriber subscriber) {
            super(context, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomManager context, VoiceChatRoomGameAutoOperatedSubscriber subscriber) {
            return !context.mGameAutoOperatedSubscribers.contains(subscriber);
        }

        @Override
        protected void unsubscribe(VoiceChatRoomManager context, VoiceChatRoomGameAutoOperatedSubscriber subscriber) {
            context.mGameAutoOperatedSubscribers.remove(subscriber);
        }
    }

    /**
     * The message module asks for the chat role through this callback.
     */
    private final MessageModule.UserIdentityProvider mMessageModuleUserIdentityProvider = this::provideChatRole;

    // 将测得的延迟交给日志模块
    private final IPingCallback mPingCallback = new IPingCallback() {
        @Override
        public void onPingResult(String target, int pingValue, String detail, int code) {
            VoiceChatRoomManager.this.mLogModule.updatePing(pingValue);
        }
    };

    private final boolean DEBUG;
    private final Context mAppContext;
    private final Resources mResources;
    private final LinkedBlockingQueue<WeakReference<Object>> mReferenceParent;
    private final int mUserId;
    private final VoiceChatRoomLogModule mLogModule;
    private final AudioModule mAudioModule;
    private final MessageModule mMessageModule;
    private final MemberModule mMemberModule;
    private final GuessWordGameModule mGuessWordGameModule;
    private final GuessSongGameModule mGuessSongGameModule;
    private final GuessDrawGameModule mGuessDrawGameModule;
    private final VoiceCollectHintModule mRoomCollectHintModule;
    // 礼物模块
    private final GiftModule mGiftModule;
    // IM 消息生成器
    private final IMMessageGenerator mMessageGenerator;
    private final HeadsetStatusBroadcastReceiver mHeadsetStatusBroadcastReceiver;
    private final ConfigurationModule mConfigurationModule;
    private final TreasureBoxManager mTreasureBoxManager;
    private final Ping mPing;
    private final RoomStatisticsModule mRoomStatisticsModule;
    private final PraiseModule mPraiseModule;
    private final GameBoxModule mGameBoxModule;
    private final GuessDrawPaintingModule mGuessDrawPaintingModule;
    private final MemberAudioModule mMemberAudioModule;
    private Subscription mMemberAudioModuleSubscription;

    private SharkBiteGameModule mSharkBiteGameModule;
    private SingerDuelGameModule mSingerDuelGameModule;
    private Looper mWorkerLooper;
    private VoiceChatRoomConfigEntity mConfig;

    /**
     * accountId is the signed-in user. It is passed to every module that needs to tell "self" from
     * other members.
     */
    public VoiceChatRoomManager(final boolean debug, Context context, final int accountId) {
        // 初始化 RecyclerPool
        VoiceChatRoomProto.initRecyclerPool();
        DEBUG = debug;
        mAppContext = context.getApplicationContext();
        mResources = context.getResources();
        mReferenceParent = new LinkedBlockingQueue<>();
        this.mUserId = accountId;
        mAudioModule = new AudioModule("VoiceChat", debug, context);
        mMemberModule = new MemberModule("VoiceChat", accountId);
        mMessageModule = new MessageModule("VoiceChat", context, mMessageModuleUserIdentityProvider);
        mGuessWordGameModule = new GuessWordGameModule("VoiceChat", accountId);
        mGuessSongGameModule = new GuessSongGameModule("VoiceChat", accountId, context);
        mGuessDrawGameModule = new GuessDrawGameModule(accountId, mGuessDrawInnerSubscriber, mGuessWordDrawBranchLogSubscriber);
        mRoomCollectHintModule = new VoiceCollectHintModule();
        mLogModule = VoiceChatRoomLogModule.createInstance(context, accountId);
        mGiftModule = new GiftModule();
        mMessageGenerator = new IMMessageGenerator(mMessageModuleSubscriber);
        mHeadsetStatusBroadcastReceiver = new HeadsetStatusBroadcastReceiver(mHeadsetStatusBroadcastListener);
        mConfigurationModule = new ConfigurationModule(accountId);
        mTreasureBoxManager = new TreasureBoxManager();
        mPing = new Ping(mPingCallback);
        mRoomStatisticsModule = new RoomStatisticsModule();
        mPraiseModule = new PraiseModule(accountId);
        mGameBoxModule = new GameBoxModule();
        mGuessDrawPaintingModule = new GuessDrawPaintingModule(DEBUG);
        mMemberAudioModule = new MemberAudioModule();
        // The subscription is kept so the member audio listener can be detached later; it is the
        // only non-final module handle.
        mMemberAudioModuleSubscription = mMemberAudioModule.subscribe(mMemberAudioModuleSubscriber);
        // The static instance is published only after every final module is built, so
        // currentNullableInstance never sees a half-built manager from this constructor. A later
        // construction replaces the earlier instance.
        instance = this;
    }

    /**
     * Each parent is held weakly, so registering here never keeps an owner alive. Null and an
     * already registered object (same identity) are ignored, so the queue holds no duplicates.
     */
    public void addReferenceParent(Object referenceParent) {
        if (referenceParent == null)
            return;
        if (hasReferenceParent(referenceParent))
            return;
        mReferenceParent.offer(new WeakReference<Object>(referenceParent));
    }

    /**
     * Drops the given parent by identity and reports whether the manager is still held by someone
     * else. A null argument changes nothing and returns false.
     */
    public boolean removeReferenceParent(Object of) {
        if (of == null) {
            return false;
        }
        WeakReference<Object> cachedObjectWeakRef;
        Object cachedObject;
        boolean found = false;
        for (Iterator<WeakReference<Object>> iterator = mReferenceParent.iterator();
             iterator.hasNext(); ) {
            cachedObjectWeakRef = iterator.next();
            if (cachedObjectWeakRef == null) {
                iterator.remove();
                continue;
            }
            cachedObject = cachedObjectWeakRef.get();
            if (cachedObject == null) {
                iterator.remove();
                continue;
            } else if (cachedObject == of) {
                iterator.remove();
                continue;
            } else
                found = true;
        }
        // Returns whether any other live parent is still registered, not whether the given one was
        // found. The given object and any cleared references are removed along the way, so an
        // empty or fully collected queue yields false.
        return found;
    }

    /**
     * Also prunes cleared references, so the queue shrinks as registered parents are garbage
     * collected.
     */
    private boolean hasAnyReferenceParent() {
        WeakReference<Object> cachedObjectWeakRef;
        Object cachedObject;
        for (Iterator<WeakReference<Object>> iterator = mReferenceParent.iterator(); iterator.hasNext(); ) {
            cachedObjectWeakRef = iterator.next();
            if (cachedObjectWeakRef == null) {
                iterator.remove();
                continue;
            }
            cachedObject = cachedObjectWeakRef.get();
            if (cachedObject != null)
                return true;

            iterator.remove();
        }
        return false;
    }

    /**
     * Compares by identity (==), not equals(). Cleared references met before a match are removed;
     * the scan stops at the first match.
     */
    private boolean hasReferenceParent(Object of) {
        if (of == null) {
            return false;
        }
        WeakReference<Object> cachedObjectWeakRef;
        Object cachedObject;
        for (Iterator<WeakReference<Object>> iterator = mReferenceParent.iterator(); iterator.hasNext(); ) {
            cachedObjectWeakRef = iterator.next();
            if (cachedObjectWeakRef == null) {
                iterator.remove();
                continue;
            }
            cachedObject = cachedObjectWeakRef.get();
            if (cachedObject != null)
                if (cachedObject == of)
                    return true;
                else
                    continue;

            iterator.remove();
        }
        return false;
    }

    public VoiceChatRoomConsole provideConsole() {
        VoiceChatRoomConsole console = new ConsoleImpl(DEBUG, this);
        return console;
    }

    public ConfigurationModule getConfigurationManager() {
        return mConfigurationModule;
    }

    /**
     * mConfig must already be set. A config without guess-draw settings yields false.
     */
    public boolean provideIsShowCarInGuessDrawPlaying() {
        GuessDrawGameConfigEntity guessDrawGameConfig = mConfig.getGuessDrawGameConfig();
        return guessDrawGameConfig != null ? guessDrawGameConfig.isDisplayCar() : false;
    }

    /**
     * Checks mic restriction in the member module for the given user id, which may be any member,
     * not just this account.
     */
    public boolean isCurrentUserForbiddenMic(int userId) {
        return mMemberModule.isCurrentUserForbiddenMic(userId);
    }

    public boolean isCurrentUserMembers(int userId) {
        VoiceChatRoomMemberEntity member = mMemberModule.provideMemberByUserId(userId);
        return member != null;
    }

    public boolean isCurrentExclusiveSeatMember(int userId) {
        VoiceChatRoomMemberEntity member = mMemberModule.provideExclusiveByUserId(userId);
        return member != null;
    }

    /**
     * True if the user is in either the regular member list or the exclusive seats.
     */
    public boolean isCurrentMemberOrExclusive(int userId) {
        return isCurrentUserMembers(userId) || isCurrentExclusiveSeatMember(userId);
    }

    public String provideRoomId() {
        return mConfigurationModule.getRoomId();
    }

    public void addToVoiceBlacklist(int userId) {
        mAudioModule.addToBlacklist(userId);
    }

    public void removeFromBlacklist(int userId) {
        mAudioModule.removeFromBlacklist(userId);
    }

    /**
     * Reads the member module's blacklist, not the audio module's. The two are kept in step by the
     * blacklist methods and clearMuteMember.
     */
    public boolean isCurrentUserMute(int userId) {
        return mMemberModule.isInAudioBlacklist(userId);
    }

    /**
     * Same as the full send call, with the room id taken from the configuration module.
     */
    public void sendMemberChangedMessage(int operator, VoiceChatRoomMemberEntity[] members, VoiceChatRoomMemberEntity[] exclusive,
                                         int count, long userCount, int roomSpecial, long recommendLabelId, long festivalTopicSongId,
                                         List<Integer> fixedGroupMembers, long declaration, long selfPraiseCount, String showUserId, long showUserPlayCount) {
        sendMemberChangedChangedMessage(mConfigurationModule.getRoomId(), operator, members, exclusive, count, userCount, roomSpecial,
                recommendLabelId, festivalTopicSongId, fixedGroupMembers, declaration, selfPraiseCount, showUserId, showUserPlayCount);
    }

    /**
     * Room id is filled in from the configuration module.
     */
    public void sendRemoveMicByOwner(int micIndex, int userId, long sequence) {
        sendRemoveMicByOwner(mConfigurationModule.getRoomId(), micIndex, userId, sequence);
    }

    public void clearMuteMember() {
        // The blacklist is read before it is cleared. Without this snapshot there would be nothing
        // left to unmute in the audio module afterwards.
        int[] memberBlacklist = mMemberModule.provideMemberBlacklist();
        mMemberModule.clearBlacklistMemberIds();
        // An empty or null blacklist only clears the member list.
        if (!CollectionUtils.isEmpty(memberBlacklist)) {
            for (int blacklistUser : memberBlacklist) {
                mAudioModule.removeFromBlacklist(blacklistUser);
                mMemberModule.updateUserBlacklistStatus(blacklistUser, false);
            }
        }
    }

    /**
     * Plays only a readable local file, and only while the room is in Chat play mode. Any other
     * mode, or a missing file, returns false without touching audio.
     */
    public boolean singMixMusic(CompereBGSEntity compereBGSEntity) {
        if (compereBGSEntity == null ||
                compereBGSEntity.localFile.exists() == false ||
                compereBGSEntity.localFile.canRead() == false) {
            return false;
        }
        // provideConsole builds a new console on each call; nothing here keeps it.
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayMode = provideConsole().room().provideRoomPlayMode();
        if (roomPlayMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
            return false;
        }

        return getAudioModule().playBGS(compereBGSEntity);
    }

    public void recordRoomCompereBGSCategoryClicked(CompereBGSCategoryEntity compereBGSCategoryEntity) {
        getAudioModule().recordRoomCompereBGSCategoryClicked(compereBGSCategoryEntity);
    }

    public void mandatoryReleaseManager() {
        release(true, null);
    }

    /**
     * @param workerLooper 通道的工作线程
     */
    public void init(Looper workerLooper, final int streamType, final int clientRole, boolean preEnable,
                     int rovingChannelIndex, final InitialCallback callback) {
        mWorkerLooper = workerLooper;
        // A repeated init is reported as success, so callers get onInitialSucceed both for a fresh
        // start and for an already started audio module.
        mAudioModule.init(mAppContext, mWorkerLooper, mUserId, streamType, clientRole, preEnable, rovingChannelIndex, new AudioModule.InitialListener() {
            @Override
            public void onInitialSucceed() {
                processInitialSucceed(callback);
            }

            @Override
            public void onInitialRepeat() {
                processInitialSucceed(callback);
            }

            @Override
            public void onInitialFailed() {
                processInitialFailed(callback);
            }

            @Override
            public void onReleased() {
            }
        });
        // The log module, headset receiver and message module are started right away, whatever the
        // later audio outcome.
        if (mLogModule != null) {
            mLogModule.init();
        }
        if (mAppContext != null) {
            mHeadsetStatusBroadcastReceiver.register(mAppContext);
        }
        // The message module uses the same worker looper as the audio channel, which is stored
        // first.
        mMessageModule.init(mWorkerLooper);
    }

    MessageModule getMessageModule() {
        return mMessageModule;
    }

    AudioModule getAudioModule() {
        return mAudioModule;
    }

    GuessWordGameModule getGuessWordGameModule() {
        return mGuessWordGameModule;
    }

    public GuessDrawGameModule getGuessDrawGameModule() {
        return mGuessDrawGameModule;
    }

    GuessSongGameModule getGuessSongGameModule() {
        return mGuessSongGameModule;
    }

    public SingerDuelGameModule getSingerDuelGameModule() {
        return mSingerDuelGameModule;
    }

    public SharkBiteGameModule getSharkBiteGameModule() {
        return mSharkBiteGameModule;
    }

    MemberModule getMemberModule() {
        return mMemberModule;
    }

    public VoiceCollectHintModule getRoomCollectHintModule() {
        return mRoomCollectHintModule;
    }

    public RoomActivityManager getRoomActivityManager() {
        return mRoomActivityManager;
    }

    public TreasureBoxManager getTreasureBoxManager() {
        return mTreasureBoxManager;
    }

    public GiftModule getGiftModule() {
        return mGiftModule;
    }

    public PraiseModule getPraiseModule() {
        return mPraiseModule;
    }

    public GameBoxModule getGameBoxModule() {
        return mGameBoxModule;
    }

    public GuessDrawPaintingModule getGuessDrawPaintingModule() {
        return mGuessDrawPaintingModule;
    }

    /**
     * The flag and the audio mute interceptor are switched together. Calls should alternate so
     * each added interceptor is removed.
     */
    void intercept(boolean intercept) {
        isIntercepting = intercept;
        if (intercept) {
            mAudioModule.addMuteInterceptor();
        } else {
            mAudioModule.removeMuteInterceptor();
        }
    }

    /**
     * A new subscriber at once gets the current screen-record state and, if this account is a
     * manager, an admin notice. It does not have to wait for the next change. The screen-record
     * flag counts as off while mConfig is still null.
     */
    Subscription subscribeRoom(final VoiceChatRoomModuleSubscriber subscriber) {
        if (subscriber != null) {
            mSubscribers.offer(subscriber);
            subscriber.onScreenRecordSwitchStatusChanged(mConfig != null && mConfig.isScreencapSwitchOn());
            // 当前账号是管理员时，立即通知新的订阅者
            boolean admin = mConfigurationModule.getIdentity(mUserId) == RoomConfig.RoleEnum.MANAGER;
            if (admin) {
                subscriber.onSelfAdminStatusChanged(true, false, true);
            }
        }
        // A subscription object is returned even for a null subscriber. Since
        // LinkedBlockingQueue.contains(null) is false, it then reports itself as already
        // unsubscribed.
        return new RoomSubscriptionImpl(this, subscriber);
    }

    Subscription subscribeSelfManagePermission(final VoiceChatRoomSelfManagePermissionSubscriber subscriber) {
        if (subscriber != null) {
            boolean roomHolder = mConfigurationModule.isRoomOwner(mUserId);
            boolean admin = false;
            if (!roomHolder) {
                admin = mConfigurationModule.isAdmin(mUserId);
            }
            // The current permission is delivered before the subscriber is queued, so it gets the
            // initial state exactly once here. The owner check short-circuits the admin lookup, so
            // admin is always false for the room owner.
            subscriber.onSelfManagePermissionChanged(roomHolder, admin);
            mSelfManagePermissionSubscribers.offer(subscriber);
        }
        return new VoiceChatRoomSelfManagePermissionSubscriptionImpl(this, subscriber);
    }

    /**
     * No initial state is replayed; this subscriber only hears later events.
     */
    Subscription subscribeGameAutoOperated(final VoiceChatRoomGameAutoOperatedSubscriber subscriber) {
        if (subscriber != null) {
            mGameAutoOperatedSubscribers.offer(subscriber);
        }
        return new VoiceChatRoomGameAutoOperatedSubscriptionImpl(this, subscriber);
    }

    /**
     * Exactly one method fires per init. A repeated init also goes to onInitialSucceed.
     */
    public interface InitialCallback {
        void onInitialSucceed(VoiceChatRoomConsole console);

        void onInitialFailed();
    }

    /**
     * Field initializers run before the constructor body, so this manager already exists when the
     * constructor runs, despite being declared last.
     */
    private final RoomActivityManager mRoomActivityManager = new RoomActivityManager();
}
