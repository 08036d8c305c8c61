/*
 * Drives a one-to-one chat screen. It turns the launching intent into a Conversation for the
 * target user, sends AI-chat ids to a separate screen, subscribes to that conversation and to the
 * model, and loads pages of messages on background tasks before posting the results to the view.
 * When local history cannot be shown as it is, it asks the server for a page and interleaves
 * server and local messages by send time, setting each message's trust type along the way. Three
 * pieces of state are shared across threads: a bit set of flags, a generation stamp that makes
 * stale asynchronous results drop themselves, and a queue that holds messages arriving before the
 * first load finishes. The lifecycle fixes the call order: onIViewReceivedIntent, then
 * onIViewCreated, which subscribes and loads, and finally onIViewDestroyed, which sets a flag that
 * most callbacks and posted runnables check before they touch the view.
 */
package com.pelnoren.chunk.controller.activity.chat.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.BaseResourceManager;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.Conversation;
import com.pelnoren.chunk.app.im.message.AbsConversationMessage;
import com.pelnoren.chunk.app.im.message.FeedShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateArtworkMessage;
import com.pelnoren.chunk.app.im.message.PrivateClawDollMessage;
import com.pelnoren.chunk.app.im.message.PrivateClawsMessage;
import com.pelnoren.chunk.app.im.message.PrivateCpInviteMessage;
import com.pelnoren.chunk.app.im.message.PrivateCpRelationChangeMessage;
import com.pelnoren.chunk.app.im.message.PrivateFollowMessage;
import com.pelnoren.chunk.app.im.message.PrivateFollowV2Message;
import com.pelnoren.chunk.app.im.message.PrivateGifImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiftMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiveMessage;
import com.pelnoren.chunk.app.im.message.PrivateGoodsShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateGrabShareImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateGroupInviteMessage;
import com.pelnoren.chunk.app.im.message.PrivateImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationGuessMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateMoodNoticeMessage;
import com.pelnoren.chunk.app.im.message.PrivatePublicStylesMessage;
import com.pelnoren.chunk.app.im.message.PrivatePublicTextMessage;
import com.pelnoren.chunk.app.im.message.PrivateRoomCollectPartyInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateSingerDuelInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateTelephoneUnboundMessage;
import com.pelnoren.chunk.app.im.message.PrivateTextMessage;
import com.pelnoren.chunk.app.im.message.PrivateVideoAdMessage;
import com.pelnoren.chunk.app.im.message.PrivateVoiceCollectPartyInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateWishMessage;
import com.pelnoren.chunk.app.im.message.PrivateYachtMessage;
import com.pelnoren.chunk.app.im.message.fancied.CenterBuyVipHintConversationMessage;
import com.pelnoren.chunk.app.im.message.fancied.TopBuyVipHintConversationMessage;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.richtext.RichTextSpanFactory;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;
import com.pelnoren.chunk.controller.activity.chat.ChatSendGiftActivity;
import com.pelnoren.chunk.controller.activity.chat.ai.AIChatDetailActivity;
import com.pelnoren.chunk.controller.activity.chat.ai.AIChatDetailContract;
import com.pelnoren.chunk.controller.activity.chat.give.GiveDialogLottieAnimationDialog;
import com.pelnoren.chunk.controller.activity.chat.group.info.GhatGroupInfoActivity;
import com.pelnoren.chunk.controller.activity.chat.more.ChatSettingMoreActivity;
import com.pelnoren.chunk.controller.activity.chat.wish.WishDialogLottieAnimation;
import com.pelnoren.chunk.controller.activity.chat.yacht.YachtDiamondDialogLottieAnimation;
import com.pelnoren.chunk.controller.activity.couple.CPHouseActivity;
import com.pelnoren.chunk.controller.activity.image.simple.SimpleImageLookUpActivity;
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProviderDefaultImpl;
import com.pelnoren.chunk.controller.activity.mood.accompany.MoodAccompanyDetailActivity2;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity;
import com.pelnoren.chunk.controller.activity.mood.share.MoodShareActivity;
import com.pelnoren.chunk.controller.activity.notification.AssistantNotificationSettingActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.StreamConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum;
import com.pelnoren.chunk.controller.activity.users.accompany.group.detail.AccompanyGroupDetailActivity;
import com.pelnoren.chunk.controller.activity.users.account.AccountManageActivity;
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Activity;
import com.pelnoren.chunk.controller.activity.users.login.LoginCheckActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuel2v2MatchDialogTranActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuelMatchRequest;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuelMatchingActivity;
import com.pelnoren.chunk.controller.activity.webintent.BrowserActivity;
import com.pelnoren.chunk.controller.activity.webintent.BrowserNotificationActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.VipWebActivity;
import com.pelnoren.chunk.controller.album.camera.CameraActivity;
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.cp.CpInviteCardDialog;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.game.currency.resource.VoiceChatRoomGameResourceManager;
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallbackWithDownloadStateAdapter;
import com.pelnoren.chunk.model.RelationShipEnum;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.animation.ChatAnimationManagerV2;
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager;
import com.pelnoren.chunk.model.chat.ChatDraftEntity;
import com.pelnoren.chunk.model.chat.RecentExtraInfo;
import com.pelnoren.chunk.model.chat.detail.ConversationMessagesResponseEntity;
import com.pelnoren.chunk.model.cp.CoupleData;
import com.pelnoren.chunk.model.cp.CoupleInviteCardInfo;
import com.pelnoren.chunk.model.cp.CpInviteReceiptInfo;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serves as the presenter and also as subscriber to both the model and the Conversation. Request
 * results (relationship, follow, pendant, family notice) and conversation events (inserted,
 * updated or deleted messages, block and blacklist changes) all arrive on this object. mView and
 * mModel are inherited fields and are used throughout without null checks.
 */
public class ChatDetailPresenter extends ChatDetailContract.IPresenter implements ChatDetailContract.IModel.ChatDetailModelSubscriber, Conversation.ConversationSubscriber {

    /**
     * Each FLAG_ constant is a distinct bit of mFlags, so any mix can be set at once and masks can
     * be combined, as in removeFlag(A | B). These first two decide what
     * notifyViewLoadMessagesSucceed does with an unread anchor: scroll straight to it, or show an
     * unread tip with its count.
     */
    private final int FLAG_AUTO_SCROLL_TO_FIRST_UNREAD_MESSAGE = 0x01;
    private final int FLAG_SHOW_UNREAD_TIP = 0x02;

    /**
     * Cleared for system ids. While it is off, profile and panel actions do nothing, no
     * relationship or pendant request is made, lock status is never sent, and loads take the
     * local-only path that gives every message trust type 2.
     */
    private final int FLAG_IS_VALID_USER = 0x04; //  是否是合法用户
    private final int FLAG_IS_BLOCKED = 0x08; //  是否拉黑

    private final int FLAG_IS_DOWNLOADING_ANIMATION_RESOURCE = 0x10; //  是否正在下载动画资源
    /**
     * Set only inside mergeCachedMessagesToList and on the redisplay path of
     * refreshWhileBuyVipSucceed. While it is clear, sending text, stickers and mood shares returns
     * early, and onMessageInserted queues incoming messages instead of showing them.
     */
    private final int FLAG_FIRST_QUERY_FINISHED = 0x20; //  第一次查询完毕
    /**
     * Set in onIViewResumed when an initial text is restored before the first load has finished.
     * notifyViewLoadMessagesSucceed clears it and opens the input at that point.
     */
    private final int FLAG_OPEN_TEXT_INPUT_WHILE_FIRST_QUERY_FINISHED = 0x40; //  首次查询完毕之前打开文本输入

    /**
     * Set whenever a load confirmed history through a server request. When it is set and the
     * none-relationship flag is not, onIViewDestroyed hands the model's trusted messages to
     * destroyConversation.
     */
    private final int FLAG_NEED_UPDATE_MESSAGES = 0x80; //  需要更新消息
    /**
     * Set when a vip-gated response left local messages unconfirmed. From then on loadMoreMessages
     * reads local pages without the trust walk, until a vip refresh clears the flag.
     */
    private final int FLAG_MESSAGE_IS_UNTRUSTED = 0x100; //  消息是不可信的
    /**
     * Set when a response without a vip requirement returned no messages. After that,
     * loadMoreMessages in untrusted mode stops asking the server and shows local pages as they
     * are.
     */
    private final int FLAG_SERVER_HAS_NONE_MESSAGES = 0x200; //  服务端没有更多消息
    private final int FLAG_DESTROYED = 0x400; //  页面已销毁
    /**
     * Set by the none-relationship and blacklist handlers just before the screen finishes, so
     * onIViewDestroyed releases the conversation without passing trusted messages.
     */
    private final int FLAG_NONE_RELATIONSHIP = 0x800; //  没有关系

    private final int FLAG_STRANGER = 0x1000; //  陌生人

    /**
     * This flag and the next are set once, through markHasSendAnyMessage and
     * markHasReceiveAnyMessage or directly in onRequestAddAttentionSucceed. Only clearFlags resets
     * them, and both feed the lock status sent to the view.
     */
    private final int FLAG_HAS_SEND_ANY_MESSAGE = 0x2000; //  已发送任意消息

    private final int FLAG_HAS_RECEIVED_ANY_MESSAGE = 0x4000; //  已收到任意消息

    /**
     * Written both inside background tasks and on the UI thread through the four helper methods.
     * clearFlags resets it whenever a new target user is taken from an intent.
     */
    private int mFlags;
    /**
     * At most one top hint and one centre hint exist per load. loadMessages and
     * refreshWhileBuyVipSucceed set both to null, and the null checks in loadMoreMessages stop a
     * later page from adding a second copy.
     */
    private TopBuyVipHintConversationMessage mTopVipHintMessage;
    private CenterBuyVipHintConversationMessage mInterceptedVipHintMessage;

    /**
     * Defaults to a limit of 10 until onRequestCanChatLevelAndSendCharmSucceed replaces it with
     * the server value. Both level checks at the end of the class compare against it.
     */
    private int lowLevelRestriction = 10;
    /**
     * Raw relationship value from the model. It is passed to the settings page and to the lock
     * status, and is set to RelationShipEnum.None when either blacklist callback fires.
     */
    private int relationShip = 0;
    private Conversation mConversation;
    /**
     * Snapshot of the logged-in user, taken on every onIViewReceivedIntent. It is passed to every
     * conversation query and delete call.
     */
    private BaseUserEntity self;
    private Subscription mConversationSubscription;
    private Subscription mModelSubscription;
    private final ChatAnimationManagerV2 chatAnimationManagerV2 = new ChatAnimationManagerV2();
    /**
     * Holds "" rather than null once a pendant result has arrived. openMore passes it to
     * ChatSettingMoreActivity.
     */
    private String mPendant; // pendant info
    /**
     * Created at the end of onIViewReceivedIntent. requestSendPicture, requestOpenCamera and the
     * activity result callback all dereference it, so they depend on that setup having run and not
     * having taken the early AI-chat return.
     */
    private PermissionNoticeUtils mPermissionNoticeUtils;

    /**
     * Forwards the permission result map through EventProxy, using the hash code of
     * mPermissionNoticeUtils as the event id.
     */
    @Override
    public ActivityResultCallback<Map<String, Boolean>> onProvideActivityResultCallback() {
        return new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result);
            }
        };
    }

    /**
     * Reacts only to event 52 with at least four arguments of the checked types. The refresh runs
     * only when the first boolean is false and the second is true, and it is posted to the UI
     * thread because refreshWhileBuyVipSucceed touches flags, the model and the view.
     */
    private final EventObserver mBuyVipEventObserver = new EventObserver() {

        @Override
        public void onNotify(Object sender, int eventId, Object... args) {
            // Each instanceof test guards a cast below, so an event whose arguments have other
            // types is ignored instead of throwing.
            if (eventId == 52 && args != null && args.length >= 4 && args[0] instanceof Boolean && args[1] instanceof Boolean && args[2] instanceof String && args[3] instanceof String) {
                boolean oldLoginStatus = (Boolean) args[0];
                boolean newLoginStatus = (Boolean) args[1];
                if (!oldLoginStatus && newLoginStatus) {
                    String sourceOfBuyVip = (String) args[2];
                    String nickName = (String) args[3];
                    mView.onPostToUi(() -> refreshWhileBuyVipSucceed(sourceOfBuyVip, nickName));
                }
            }
        }
    };

    /**
     * Generation stamp. loadMessages, loadMoreMessages and refreshWhileBuyVipSucceed each store
     * System.currentTimeMillis() here, and every background step and posted runnable compares the
     * stamp with the value it captured. Example: a page request starts at 1000 and a vip refresh
     * follows at 1005; when the old response arrives it sees 1005 != 1000 and discards itself.
     */
    private final AtomicLong mVipStatusTimestamp = new AtomicLong();
    /**
     * The lock pairs the FLAG_FIRST_QUERY_FINISHED check in onMessageInserted with the flag set
     * and queue drain in mergeCachedMessagesToList. As a result, an incoming message is either
     * queued before the drain or appended after it, and is never lost between the two.
     */
    private final ReentrantLock mCachedMessagesLock = new ReentrantLock();
    /**
     * Holds messages inserted before the first load finishes, in arrival order.
     * mergeCachedMessagesToList drains them and appends them to the loaded page.
     */
    private final LinkedBlockingQueue<PrivateAbstractMessage> mCachedMessages = new LinkedBlockingQueue<>();

    /**
     * Sets up the screen for the target in the base_user_entity extra. AI-chat ids are redirected
     * and the method returns. A missing or wrong-typed extra tells the view to finish, but the
     * remaining extras are still read. Any other id gets a Conversation plus the unread, scroll
     * and stranger settings. A null intent skips everything except creating
     * mPermissionNoticeUtils.
     */
    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isNewIntent, Bundle savedInstanceState) {
        self = BaseUserConfig.ins().newUserEntity();
        // Clearing before reading the extras drops flags left by an earlier target, including
        // FLAG_FIRST_QUERY_FINISHED and the sent/received markers.
        clearFlags();
        if (intent != null) {
            Parcelable parcelable = intent.getParcelableExtra("base_user_entity");
            if (parcelable instanceof BaseUserEntity) {
                BaseUserEntity target = (BaseUserEntity) parcelable;

                if (IMConstant.hasAIChatUserId(target.getUserId())) {
                    /**
                     * 使用 AI 处理
                     */
                    Intent intentAIChat = AIChatDetailContract.Companion.buildIntent(mView.onProvideViewInstance(), target,
                            intent.getIntExtra("chat_current_msg_id", 0), intent.getIntExtra("chat_from", -1));
                    // The condition rejects ChatActivity and both browser activities, so only
                    // other activities count as the top. If that activity is already an
                    // AIChatDetailActivity, the new intent gets flags that clear the activities
                    // above it and bring it to the front instead of stacking another copy.
                    Activity activity = ActivityStack.getTop(new ActivityStack.IConditionListener() {
                        @Override
                        public boolean onCompare(Activity activity) {
                            if (activity instanceof ChatActivity || activity instanceof BrowserActivity || activity instanceof BrowserNotificationActivity) {
                                return false;
                            }
                            return true;
                        }
                    });
                    if (activity instanceof AIChatDetailActivity) {
                        intentAIChat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    }
                    // The redirect replaces the normal setup entirely: no Conversation is created
                    // and no flags beyond the cleared ones exist for this screen.
                    mView.onReceivedOpenActivityInstructions(intentAIChat, true);
                    return;
                }


                int targetUserId = target.getUserId();
                // System ids still get a Conversation, but without FLAG_IS_VALID_USER the screen
                // offers no profile, panel or relationship actions and uses the local-only load
                // path.
                if (IMConstant.hasSystemUserId(targetUserId)) {
                    removeFlag(FLAG_IS_VALID_USER);
                } else {
                    addFlag(FLAG_IS_VALID_USER);
                }
                // The conversation obtained here is later released through destroyConversation in
                // onIViewDestroyed or onIViewReceivedNewIntent.
                mConversation = IMManagerParty.instance().getExtChat().getOrCreateConversation(target);
                int from = intent.getIntExtra("chat_from", -1);
                // Analytics run on a background task, where hasFriend is queried. The id and
                // source travel as task arguments and are used only when exactly two arrive.
                new Task(0, (task, taskId, args) -> {
                    if (args != null && args.length == 2) {
                        int targetUserId1 = (int) args[0];
                        int from1 = (int) args[1];
                        boolean isFriend = IMManagerParty.instance().getExtChat().hasFriend(targetUserId1);
                        BehaviorManager.ins().openPrivateChatPage(from1, isFriend ? 1 : 0, targetUserId1);
                    }
                }, targetUserId, from).postToBackground();
            } else {
                // Only a finish instruction is sent. Execution continues, so flags, model values
                // and the vip observer are still set up for a screen that is closing.
                mView.onReceivedFinishInstructions();
            }

            // The unread tip is on unless the caller explicitly passes false.
            if (intent.getBooleanExtra("show_unread_tip", true)) {
                addFlag(FLAG_SHOW_UNREAD_TIP);
            } else {
                removeFlag(FLAG_SHOW_UNREAD_TIP);
            }

            // Mode 1, which is also the default, keeps the list from jumping to the first unread
            // message. Any other value turns auto-scrolling on.
            if (intent.getIntExtra("chat_position_mode", 1) == 1) {
                removeFlag(FLAG_AUTO_SCROLL_TO_FIRST_UNREAD_MESSAGE);
            } else {
                addFlag(FLAG_AUTO_SCROLL_TO_FIRST_UNREAD_MESSAGE);
            }

            // The boolean "from" extra alone decides the stranger flag, which is later reported in
            // the lock status.
            if (intent.getBooleanExtra("from", false)) {
                addFlag(FLAG_STRANGER);
            } else {
                removeFlag(FLAG_STRANGER);
            }


            // A value above 0 anchors the first load at that message. initByViewCreated reads it
            // once and resets it to 0.
            mModel.saveFirstUnreadMessageId(intent.getIntExtra("chat_current_msg_id", 0));
            // The initial text is applied in onIViewResumed, and only when no draft exists for the
            // target.
            mModel.saveInitialMessageText(intent.getStringExtra("text"));

            // Registered only when an intent was present. onIViewDestroyed removes it.
            EventProxy.addEventListener(mBuyVipEventObserver, 52);
        }

        // Created even for a null intent, so the permission-based actions have a helper whenever
        // this method ran to the end.
        mPermissionNoticeUtils = new PermissionNoticeUtils(mView.onProvideActivityResultLauncher());
    }


    /**
     * Handles a relaunch while the screen is alive. The same target is ignored; otherwise the old
     * conversation is unsubscribed and destroyed, flags are cleared, and setup is repeated.
     * initByViewCreated is called here because onIViewCreated does not run again. Unlike the first
     * launch, there is no analytics task, no observer registration and no top-activity check for
     * AI chats.
     */
    @Override
    protected void onIViewReceivedNewIntent(Intent intent) {
        Parcelable parcelable = intent.getParcelableExtra("base_user_entity");
        if (parcelable instanceof BaseUserEntity) {
            BaseUserEntity target = (BaseUserEntity) parcelable;
            if (mConversation != null) {
                // Returning here keeps the loaded messages, flags and subscription untouched for
                // the same user.
                if (mConversation.getTargetUserId() == target.getUserId()) {
                    return;
                }
                // Unsubscribing before destroyConversation stops callbacks from the old
                // conversation from reaching this presenter after it has moved on.
                if (mConversationSubscription != null) {
                    mConversationSubscription.unsubscribe();
                    mConversationSubscription = null;
                }
                IMManagerParty.instance().getExtChat().destroyConversation(mConversation);
                mConversation = null;
            }
            // Clearing also drops FLAG_FIRST_QUERY_FINISHED, so sends are ignored and new messages
            // are queued until the new target's first load completes.
            clearFlags();

            if (IMConstant.hasAIChatUserId(target.getUserId())) {
                /**
                 * 使用 AI 处理
                 */
                Intent intentAIChat = AIChatDetailContract.Companion.buildIntent(mView.onProvideViewInstance(), target,
                        intent.getIntExtra("chat_current_msg_id", 0), intent.getIntExtra("chat_from", -1));
                mView.onReceivedOpenActivityInstructions(intentAIChat, true);
                return;
            }

            if (IMConstant.hasSystemUserId(target.getUserId())) {
                removeFlag(FLAG_IS_VALID_USER);
            } else {
                addFlag(FLAG_IS_VALID_USER);
            }
            mConversation = IMManagerParty.instance().getExtChat().getOrCreateConversation(target);
            if (intent.getBooleanExtra("show_unread_tip", true)) {
                addFlag(FLAG_SHOW_UNREAD_TIP);
            } else {
                removeFlag(FLAG_SHOW_UNREAD_TIP);
            }
            if (intent.getIntExtra("chat_position_mode", 1) == 1) {
                removeFlag(FLAG_AUTO_SCROLL_TO_FIRST_UNREAD_MESSAGE);
            } else {
                addFlag(FLAG_AUTO_SCROLL_TO_FIRST_UNREAD_MESSAGE);
            }
            if (intent.getBooleanExtra("from", false)) {
                addFlag(FLAG_STRANGER);
            } else {
                removeFlag(FLAG_STRANGER);
            }
            mModel.saveFirstUnreadMessageId(intent.getIntExtra("chat_current_msg_id", 0));
            mModel.saveInitialMessageText(intent.getStringExtra("text"));
            // initByViewCreated subscribes to the new conversation, pushes the new target to the
            // view and starts its first load.
            initByViewCreated();
        }
    }

    /**
     * Request code 1027 carries back an initial_text that becomes both the saved text and the
     * input contents. Request code 1036 is the one tryShareMood uses; it carries the chosen mood,
     * read with the typed getParcelableExtra on Android 13 and later and with a cast before that.
     */
    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1027) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String initialText = data.getStringExtra("initial_text");
                mModel.saveText(initialText);
                mView.onReceivedSavedTextChanged(initialText);
            }
        } else if (requestCode == 1036) {
            if (resultCode == Activity.RESULT_OK) {
                // The invite key contains a trailing space, the same spelling the FeedShareMessage
                // branch of onMessageClicked writes, so it only matches a sender that uses that
                // exact string.
                sendMoodShareMessage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? data.getParcelableExtra("moodInfo", BaseMoodInfo.class) : (BaseMoodInfo) data.getParcelableExtra("moodInfo"), data.getBooleanExtra("is_invite ", false));
            }
        }
    }

    /**
     * The model subscription comes before initByViewCreated because that call starts relationship
     * and pendant requests whose results come back through this subscriber. Event 43 feeds the
     * keyboard offset observer.
     */
    @Override
    protected void onIViewCreated() {
        EventProxy.addEventListener(mEventObserver, 43);
        mModelSubscription = mModel.subscribe(this);
        // The view receives the logged-in user and that user's dress pendant before any message
        // loads, so message rows for this user can be drawn.
        mView.onReceivedSelfInformation(BaseUserConfig.ins().newUserEntity(), BaseUserConfig.ins().getUserDressPendantUri());
        initByViewCreated();
    }

    /**
     * Restores the input text on every resume. A stored draft wins; otherwise the intent's initial
     * text is used once and then cleared from the model, so later resumes do not put it back. If
     * the first load is still running, opening the input is deferred through
     * FLAG_OPEN_TEXT_INPUT_WHILE_FIRST_QUERY_FINISHED.
     */
    @Override
    protected void onIViewResumed() {
        if (mConversation != null) {
            // pauseUnreadCount here and resumeUnreadCount in onIViewPaused bracket the time the
            // screen is visible.
            mConversation.pauseUnreadCount();
            BaseUserEntity target = mConversation.getTarget();
            ChatDraftEntity chatDraftEntity = IMManagerParty.instance().getExtChat().getDraftText(target, null);
            if (chatDraftEntity != null) {
                mView.onReceivedSavedTextChanged(chatDraftEntity.getDraftText());
            } else {
                String initialText = mModel.provideInitialMessageText();
                if (initialText != null && !initialText.isEmpty()) {
                    // Clearing the stored initial text before saving it as normal text makes this
                    // branch a one-time event.
                    mModel.saveInitialMessageText(null);
                    mModel.saveText(initialText);
                    mView.onReceivedSavedTextChanged(initialText);
                    if (hasFlag(FLAG_FIRST_QUERY_FINISHED)) {
                        mView.onReceivedOpenTextInputInstructions();
                    } else {
                        addFlag(FLAG_OPEN_TEXT_INPUT_WHILE_FIRST_QUERY_FINISHED);
                    }
                }
            }

        }

        // Mood accompaniment opened from this screen is tagged with the source "chat".
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            appStatusConfig.setCurrentMoodAccompanySource("chat");
        }

        //显示cp关系状态
        if (mConversation != null) {
            BaseUserEntity targetUser = mConversation.getTargetUser();
            if (targetUser != null) {
                // Rechecked on every resume by comparing the target id with the current couple
                // user id, so a couple change made while paused shows when the screen returns.
                mView.onReceivedCpRelationChanged(targetUser.getUserId() == BaseUserConfig.ins().getCoupleUserId());
            }
        }
    }

    /**
     * Saves whatever is in the input as the draft, stamped with server time, so onIViewResumed
     * finds it through getDraftText next time.
     */
    @Override
    protected void onIViewPaused() {
        if (mConversation != null) {
            mConversation.resumeUnreadCount();
            String text = mView.getInputText();
            IMManagerParty.instance().getExtChat().updateDraft(mConversation.getTarget(), null, text, TimeFormat.getServerTimeMillisByLocal());
        }
    }

    /**
     * FLAG_DESTROYED is set first so background tasks and runnables already queued bail out at
     * their checks. The conversation is released together with the model's trusted messages only
     * when a server merge happened and the relationship is still there; otherwise the plain
     * destroyConversation is used.
     */
    @Override
    protected void onIViewDestroyed() {
        addFlag(FLAG_DESTROYED);
        mView.onReceivedDestroyPopupAndAnimations();
        EventProxy.removeEventListener(43, mEventObserver);
        if (mConversation != null) {
            if (mConversationSubscription != null) {
                mConversationSubscription.unsubscribe();
                mConversationSubscription = null;
            }
            if (hasFlag(FLAG_NEED_UPDATE_MESSAGES) && !hasFlag(FLAG_NONE_RELATIONSHIP)) {
                List<PrivateAbstractMessage> trustedMessages = mModel.provideTrustedMessages();
                IMManagerParty.instance().getExtChat().destroyConversation(mConversation, trustedMessages);
            } else {
                IMManagerParty.instance().getExtChat().destroyConversation(mConversation);
            }
            mConversation = null;
        }

        if (mModelSubscription != null) {
            mModelSubscription.unsubscribe();
            mModelSubscription = null;
        }

        EventProxy.removeEventListener(mBuyVipEventObserver);
        // Drops chat bubble resources cached for the "private_chat" scenario.
        ChatBubbleLoadManager.getLoadManager().clearCacheByUsageScenario("private_chat");
    }


    /**
     * The result arrives at onRequestAddAttentionSucceed, which updates the follow button and the
     * lock status.
     */
    @Override
    public void addAttention() {
        if (mConversation != null) {
            mModel.requestAddAttention(mView.onProvideViewInstance(), mConversation.getTargetUser(), FollowConfig.FollowSource.PRIVATE_CHAT_FOLLOW.getSource());
        }
    }

    /**
     * Ids -1 and -4 get their own actions. Any other target opens the settings page with the
     * relationship, the block flag and the pendant.
     */
    @Override
    public void openMore() {
        if (mConversation == null) {
            return;
        }
        BaseUserEntity target = mConversation.getTargetUser();
        if (target.getUserId() == -1) {
            mView.onReceivedOpenActivityInstructions(AssistantNotificationSettingActivity.class, null, false);
        } else if (target.getUserId() == -4) {
            // The family notice state comes back in onFamilyNoticeSuccess, which shows the toggle
            // sheet.
            mModel.requestFamilyNotice(mView.onProvideViewInstance());
        } else {
            FragmentActivity activity = mView.onProvideViewInstance();
            int isTopConversation = 0;
            // isTopConversation stays 0 unless the target is a natural user this account follows;
            // it is then 1 when hasTopConversation reports true and 2 otherwise.
            if (target != null && IMConstant.hasNaturalUserId(target.getUserId()) && RelationShipEnum.isFollowed(relationShip)) {
                boolean hasTopConversation = IMManagerParty.instance().getExtChat().hasTopConversation(target.getUserId());
                isTopConversation = hasTopConversation ? 1 : 2;
            }
            ChatSettingMoreActivity.open(activity, target, relationShip, hasFlag(FLAG_IS_BLOCKED), isTopConversation,mPendant);
        }

    }

    /**
     * Opens the user panel for the logged-in user. Entering a room from it finishes this chat
     * screen once entry succeeds; entry failures are ignored.
     */
    @Override
    public void openSelfUserPanel() {
        mView.onReceivedOpenUserPanel(self.getUserId(), self, false, FollowConfig.FollowSource.PRIVATE_CHAT_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {


            @Override
            public boolean onIntoRoomClicked(String roomId, RoomConfig.RoomTypeEnum roomType) {
                new EnterRoomUtils(mView.onProvideViewInstance()).enterRoom(roomId, roomType, "userPanel", new EnterRoomUtils.IEnterRoomListener() {
                    @Override
                    public void onSuccess(String roomId, RoomConfig.RoomTypeEnum roomType) {
                        mView.onReceivedFinishInstructions();
                    }

                    @Override
                    public void onFailed(int code, String mes, String subMes) {

                    }
                });
                // True is returned as soon as the room entry has been started, before its result
                // is known.
                return true;
            }
        });
    }

    /**
     * The id goes into the bundle as a decimal string, so 123 becomes "123". Invalid users and a
     * missing conversation do nothing.
     */
    @Override
    public void openTargetUserHomePage() {
        if (mConversation != null && hasFlag(FLAG_IS_VALID_USER)) {
            Bundle bundle = new Bundle();
            bundle.putString("userId", Integer.toString(mConversation.getTargetUserId()));
            mView.onReceivedOpenActivityInstructions(UserHomePagerV2Activity.class, bundle, true);
        }
    }

    /**
     * Closes the keyboard, then shows the storage permission dialog. On consent it stores the
     * target as the answer user and opens the local album limited to one item. An exception while
     * launching shows a warning dialog.
     */
    @Override
    public void requestSendPicture() {
        FragmentActivity activity = mView.onProvideViewInstance();
        if (!activity.isFinishing()) {
            mView.onReceivedCloseSoftKeyboardInput();
            mPermissionNoticeUtils.showDialogOfNew(activity, PermissionsTypeV2.STORAGE_UPLOAD_PIC, new SimpleIonDialogClickListener() {

                @Override
                public void onPermissionResult(boolean agree, PermissionsTypeV2 requestType, long requestId) {
                    try {
                        // Repeats the finishing check because consent arrives after the dialog,
                        // when the activity may already be closing.
                        if (agree && !activity.isFinishing()) {
                            if (mConversation != null) {
                                BaseUserConfig.ins().setAnswerUserId(String.valueOf(mConversation.getTargetUserId()));
                            }
                            Intent intent = new Intent();
                            intent.setClass(activity, LocalAlbumActivity.class);
                            intent.putExtra("max", 1);
                            intent.putExtra("type", 1);
                            intent.putExtra("userId", BaseUserConfig.ins().getUserIdInt());
                            mView.onReceivedOpenActivityInstructions(intent, false);
                        }
                    } catch (Exception e) {
                        DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail));
                    }
                }

                @Override
                public void onDismiss() {

                }
            });
        }
    }

    /**
     * Follows the same flow as requestSendPicture with camera permission and CameraActivity. Here
     * the try block covers showing the dialog, not the callback, and the callback does not recheck
     * whether the activity is finishing.
     */
    @Override
    public void requestOpenCamera() {
        FragmentActivity activity = mView.onProvideViewInstance();
        try {
            if (!activity.isFinishing()) {
                mView.onReceivedCloseSoftKeyboardInput();
                mPermissionNoticeUtils.showDialogOfNew(activity, PermissionsTypeV2.CAMERA_CHAT_ALBUM, new SimpleIonDialogClickListener() {

                    @Override
                    public void onPermissionResult(boolean agree, PermissionsTypeV2 requestType, long requestId) {
                        if (agree) {
                            if (mConversation != null) {
                                BaseUserConfig.ins().setAnswerUserId(String.valueOf(mConversation.getTargetUserId()));
                            }
                            Intent intent = new Intent();
                            intent.setClass(activity, CameraActivity.class);
                            intent.putExtra("max", 1);
                            intent.putExtra("type", 1);
                            intent.putExtra("userId", BaseUserConfig.ins().getUserIdInt());
                            mView.onReceivedOpenActivityInstructions(intent, false);
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }
        } catch (Exception e) {
            DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_camera_fail_auth));
        }
    }

    /**
     * Records the target as the answer user before opening the gift screen with both user ids.
     */
    @Override
    public void openGiftPanel() {
        FragmentActivity activity = mView.onProvideViewInstance();
        if (!activity.isFinishing() && mConversation != null) {
            BaseUserConfig.ins().setAnswerUserId(String.valueOf(mConversation.getTargetUserId()));
            mView.onReceivedCloseSoftKeyboardInput();
            Intent intent = new Intent();
            intent.setClass(activity, ChatSendGiftActivity.class);
            ChatSendGiftActivity.buildOpenIntentParam(intent, BaseUserConfig.ins().getUserIdInt(), mConversation.getTargetUserId());
            mView.onReceivedOpenActivityInstructions(intent, false);
        }
    }

    /**
     * The chosen mood comes back through handleActivityResult with request code 1036 and is sent
     * by sendMoodShareMessage.
     */
    @Override
    public void tryShareMood() {
        FragmentActivity activity = mView.onProvideViewInstance();
        final Conversation conversation = mConversation;
        if (!activity.isFinishing() && conversation != null) {
            mView.onReceivedCloseSoftKeyboardInput();
            Intent intent = new Intent();
            intent.setClass(activity, MoodShareActivity.class);
            intent.putExtra("userId", String.valueOf(conversation.getTargetUserId()));
            mView.onReceivedOpenActivityForResultInstructions(intent, 1036, false);
        }
    }

    /**
     * Status 1 runs a permission check, then a game resource check, then
     * startForReceiveSingerDuel2v2MatchDialog. Status 2 refuses on the server and sends the status
     * message only on success. Any other status just updates the local invite card. A missing
     * conversation or an empty invite id does nothing.
     */
    @Override
    public void updateSingerDuelInviteStatus(long sendTime, String inviteId, int styleId, int status) {
        if (mConversation == null) {
            return;
        }
        if (TextUtils.isEmpty(inviteId)) {
            return;//邀请id不存在
        }

        if (status == 1) {//同意

            mView.onReceivedPermissionCheck(new Runnable() {
                @Override
                public void run() {
                    FragmentActivity activity = mView.provideFragmentAct();
                    if (activity != null) {
                        // Has three outcomes: ready resources continue to accepting, mismatched
                        // resources open the download page, and a too-old app shows a dialog.
                        VoiceChatRoomGameResourceManager.checkGameResource(activity, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel, new VoiceChatRoomGameResourceCheckCallbackWithDownloadStateAdapter() {
                            @Override
                            public void onResourcePrepared(VoiceChatRoomGameResourceManager manager, boolean isNativeResource, VoiceChatRoomGameResourceConfigEntity configEntity) {
                                // Reads mConversation at callback time, so a conversation released
                                // in the meantime makes the next method return at its null check.
                                startForReceiveSingerDuel2v2MatchDialog(inviteId, sendTime, status, styleId, mConversation);
                            }

                            @Override
                            public void onResourceMismatched(VoiceChatRoomGameResourceManager manager, VoiceChatRoomGameResourceConfigEntity configEntity, @VoiceChatRoomGameResourceManager.ResourceMismatchedState int mismatchedState) {
                                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.openResourceDownloadPage(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel, activity, null);
                            }

                            @Override
                            public void onResourceNeedHigherAppVersion(VoiceChatRoomGameResourceManager manager) {
                                mView.onReceivedSingleDialogNotify(4, DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_game_resource_need_higher_app_ver, R.string.confirm, null);
                            }
                        });
                    }
                }
            });
        } else if (status == 2) {//拒绝
            SingerDuelMatchRequest singerDuelMatchRequest = new SingerDuelMatchRequest();
            // The refusal is recorded on the server before any message is sent; a failed refusal
            // changes nothing locally.
            singerDuelMatchRequest.requestSingerDuelRefuseInvite(mView.onProvideViewInstance(), inviteId, new SingerDuelMatchRequest.ISingerDuelInviteRefuseListener() {
                @Override
                public void onSingerDuelInviteRefuseSuccess(String inviteId) {
                    sendSingerDuelInviteStatus(sendTime, inviteId, status);
                }

                @Override
                public void onSingerDuelInviteRefuseFailed(int errorCode, String errorMsg) {

                }
            });
        } else {
            updateLocalSingerDuelInviteStatus(sendTime, inviteId, status);
        }
    }

    /**
     * Runs two server steps: a check call and then, on success, the real accept. After the check
     * it closes a running match screen and clears the matching flag. If the check reports
     * acceptance, it builds the invitee entity. When processRoomJumpWithExistsRooms returns true,
     * the room is entered directly and the chat screen finishes on success. Otherwise the accept
     * request runs, and then the status message is sent and the 2v2 match dialog opens.
     */
    private void startForReceiveSingerDuel2v2MatchDialog(String inviteId, long sendTime, int status, int styleId, Conversation conversation) {
        if (conversation == null) {
            return;
        }
        SingerDuelMatchRequest singerDuelMatchRequest = new SingerDuelMatchRequest();
        singerDuelMatchRequest.requestSingerDuelAcceptForCheck(mView.onProvideViewInstance(), inviteId, new SingerDuelMatchRequest.ISingerDuelAcceptOrCancelListener() {
            @Override
            public void onSingerDuelAcceptOrCancelSuccess(boolean isAccept, String checkedInviteId) {
                // Both the activity and the stored matching flag must agree before the match
                // screen is closed, and the flag is reset together with it.
                if (ActivityStack.isExist(SingerDuelMatchingActivity.class) && BaseUserConfig.ins().isSingerDuelMatching()) {
                    ActivityStack.killActivity(SingerDuelMatchingActivity.class);
                    BaseUserConfig.ins().setSingerDuelMatching(false);
                }
                if (isAccept) {
                    // The invitee entity carries the style, invite id, target user, status and
                    // send time into the duel room entry.
                    SingerDuelForInviteesEntity singerDuelForInviteesEntity = new SingerDuelForInviteesEntity(styleId, inviteId, conversation.getTargetUserId(), status, sendTime, conversation.getTargetUser());
                    EnterRoomConfig enterRoomConfig = new EnterRoomConfig.Builder(null, RoomConfig.RoomTypeEnum.SingerDuelHome)
                            .source("private_chat_singer_duel_invite")
                            .inviteesEntity(singerDuelForInviteesEntity)
                            .build();

                    if (EnterRoomUtils.processRoomJumpWithExistsRooms(mView.onProvideViewInstance(), enterRoomConfig)) {
                        new EnterRoomUtils(mView.onProvideViewInstance()).enterRoom(enterRoomConfig, new EnterRoomUtils.IEnterRoomListener() {
                            @Override
                            public void onSuccess(String roomId, RoomConfig.RoomTypeEnum roomType) {
                                mView.onReceivedFinishInstructions();
                            }

                            @Override
                            public void onFailed(int code, String mes, String subMes) {

                            }
                        });
                    } else {

                        new SingerDuelMatchRequest().requestSingerDuelAccept(mView.onProvideViewInstance(), inviteId, new SingerDuelMatchRequest.ISingerDuelAcceptOrCancelListener() {
                            @Override
                            public void onSingerDuelAcceptOrCancelSuccess(boolean is, String acceptedInviteId) {


                                // The status message goes out before the match dialog opens, and
                                // sendSingerDuelInviteStatus also updates the local card when
                                // sending succeeds.
                                sendSingerDuelInviteStatus(sendTime, inviteId, status);

                                //跳转对战房间
                                SingerDuel2v2MatchDialogTranActivity.open(mView.onProvideViewInstance(), singerDuelForInviteesEntity);

                            }

                            @Override
                            public void onSingerDuelAcceptOrCancelFailed(boolean needCheckStatus, int errorCode, String errorMsg) {
                                // A failed accept only updates the local card, without sending a
                                // status message.
                                updateLocalSingerDuelInviteStatus(sendTime, inviteId, status);
                            }
                        });
                    }
                }
            }

            @Override
            public void onSingerDuelAcceptOrCancelFailed(boolean needCheckStatus, int errorCode, String errorMsg) {
                // Check failures go to onSingerDuelAcceptFailed, which handles three specific
                // codes.
                onSingerDuelAcceptFailed(errorCode,errorMsg,inviteId,sendTime,status);
            }
        });
    }


    /**
     * Only errors 443150, 444011 and 444012 update the local invite card with the attempted
     * status. 443150 also shows the server message in a dialog when that message is not empty. Any
     * other error code is ignored.
     */
    private void onSingerDuelAcceptFailed(int errorCode, String errorMsg, String inviteId, long sendTime, int status) {
        if (errorCode == 443150 || errorCode == 444011 || errorCode == 444012) {

            Conversation conversation = mConversation;
            if (conversation != null) {
                conversation.updateSingerDuelInviteStatus(self, sendTime, inviteId, status);
            }

            if (errorCode == 443150) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    DialogHint.make(DialogConfig.Type.Cancelable, mView.onProvideViewInstance(), errorMsg, R.string.str_confirm, null).show();
                }
            }
        }
    }

    /**
     * The local card changes only when sendSingerDuelInviteStatusMsg reports success, so a message
     * that could not be sent leaves the card as it was.
     */
    private void sendSingerDuelInviteStatus(long sendTime, String inviteId, int status) {
        Conversation conversation = mConversation;
        if (conversation == null) {
            return;
        }
        boolean success = conversation.messageSender().sendSingerDuelInviteStatusMsg(inviteId, status,sendTime);
        if (success) {//更新邀请界面
            updateLocalSingerDuelInviteStatus(sendTime, inviteId, status);
        }
    }

    private void updateLocalSingerDuelInviteStatus(long sendTime, String inviteId, int status) {
        if (mConversation != null) {
            mConversation.updateSingerDuelInviteStatus(self, sendTime, inviteId, status);
        }
    }

    /**
     * Follow changes made in the panel go through onRequestRelationshipSucceed, so the follow
     * button on this screen stays in step.
     */
    @Override
    public void openTargetUserPanel() {
        if (mConversation != null && hasFlag(FLAG_IS_VALID_USER)) {
            mView.onReceivedOpenUserPanel(mConversation.getTargetUserId(), mConversation.getTargetUser(), false, FollowConfig.FollowSource.PRIVATE_CHAT_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {
                @Override
                public boolean onIntoRoomClicked(String roomId, RoomConfig.RoomTypeEnum roomType) {
                    new EnterRoomUtils(mView.onProvideViewInstance()).enterRoom(roomId, roomType, "userPanel", new EnterRoomUtils.IEnterRoomListener() {
                        @Override
                        public void onSuccess(String roomId, RoomConfig.RoomTypeEnum roomType) {
                            mView.onReceivedFinishInstructions();
                        }

                        @Override
                        public void onFailed(int code, String mes, String subMes) {

                        }
                    });
                    return true;
                }

                @Override
                public void onFollowStatusChanged(PanelUserEntity userEntity, int newFollowStatus) {
                    onRequestRelationshipSucceed(userEntity.getUserId(), userEntity, newFollowStatus);
                }
            });
        }
    }

    /**
     * Uses the same target and check as openTargetUserHomePage and differs only in the last open
     * flag.
     */
    @Override
    public void openTargetUserInformation() {
        if (mConversation != null && hasFlag(FLAG_IS_VALID_USER)) {
            Bundle bundle = new Bundle();
            bundle.putString("userId", Integer.toString(mConversation.getTargetUserId()));
            mView.onReceivedOpenActivityInstructions(UserHomePagerV2Activity.class, bundle, false);
        }
    }


    /**
     * Opens the vip shop with Origin 9 in a bundle. processStickerBuyVipClicked uses Origin 7 on
     * an explicit intent.
     */
    @Override
    public void buyVip() {
        Bundle bundle = new Bundle();
        bundle.putInt("Origin", 9);
        mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);

    }

    @Override
    public void saveTextWithoutNotifyView(String text) {
        mModel.saveText(text);
    }

    /**
     * Ignored until the first load finishes. Visitor logins are sent to the login check instead of
     * sending. Non-empty text is sent through the conversation and then cleared in the model and
     * the input; empty or null text does nothing.
     */
    @Override
    public void sendSavedText() {
        if (!hasFlag(FLAG_FIRST_QUERY_FINISHED)) {
            return;
        }
        if (BaseUserConfig.ins().getLoginFlavourCode() == OtherConfig.LoginType.Visitor.FLAVOUR_CODE) {
            LoginCheckActivity.open(mView.onProvideViewInstance(), "chat");
            mView.onReceivedCloseSoftKeyboardInput();
        } else {
            String text = mModel.provideSavedText();
            if (text != null && text.length() > 0) {
                Conversation conversation = mConversation;
                if (conversation != null) {
                    conversation.messageSender().sendTextMessage(text);
                    mModel.saveText("");
                    mView.onReceivedSavedTextChanged("");
                }
            }
        }
    }

    @Override
    public void processStickerBuyVipClicked() {
        Intent intent = new Intent(mView.onProvideViewInstance(), VipShopActivity.class);
        intent.putExtra("Origin", 7);
        mView.onReceivedOpenActivityInstructions(intent,false);

    }

    /**
     * A vip-only sticker picked by a non-vip user opens the vip shop instead. Otherwise the pack
     * and texture ids are sent as strings, together with both image urls and the effect size. Null
     * info or an unfinished first load does nothing.
     */
    @Override
    public void sendStickerMessage(TextureInfo info, int packId, boolean needBuyVip) {
        if (!hasFlag(FLAG_FIRST_QUERY_FINISHED)) {
            return;
        }
        if (info != null) {
            int textureId = info.getChartletId();
            String bigPicUrl = info.getEffectImage();
            String gifPicUrl = info.getImage();
            if (needBuyVip && !BaseUserConfig.ins().isVipAvailable()) {
                processStickerBuyVipClicked();
            } else {
                if (mConversation != null) {
                    mConversation.messageSender().sendStickerMessage(String.valueOf(packId), String.valueOf(textureId), gifPicUrl, bigPicUrl, info.getEffectImageWidth(), info.getEffectImageHeight());
                }
            }
        }
    }

    @Override
    public void sendMoodShareMessage(BaseMoodInfo moodInfo, boolean isInvite) {
        if (!hasFlag(FLAG_FIRST_QUERY_FINISHED)) {
            return;
        }
        Conversation conversation = mConversation;
        if (moodInfo != null && conversation != null) {
            conversation.messageSender().sendMood(moodInfo, isInvite);
        }
    }

    /**
     * Returns false when there is no conversation, so no message counts as sending after the
     * screen is released.
     */
    @Override
    public boolean queryMessageIsSending(PrivateAbstractMessage message) {
        Conversation conversation = mConversation;
        return conversation != null && conversation.messageSender().isSending(message);
    }

    @Override
    public void updateMessageReadStatus(PrivateAbstractMessage message) {
        if (message != null) {
            message.setReadStatus(PrivateAbstractMessage.ReadStatus.READ);
        }
    }

    /**
     * Offers a resend only for messages whose getStatus() is 4 and whose type is in this list.
     * Confirming resends through the conversation current at the time the dialog is answered.
     */
    @Override
    public void onMessageResendClicked(PrivateAbstractMessage message) {
        if (message == null) {
            return;
        }
        if (message.getStatus() == 4 && mConversation != null && (
                message instanceof PrivateTextMessage ||
                        message instanceof PrivateImageMessage ||
                        message instanceof PrivateGiftMessage ||
                        message instanceof PrivateGrabShareImageMessage ||
                        message instanceof FeedShareMessage ||
                        message instanceof PrivateGoodsShareMessage ||
                        message instanceof PrivateGifImageMessage ||
                        message instanceof PrivateVideoAdMessage ||
                        message instanceof PrivateInvitationMessage ||
                        message instanceof PrivateClawsMessage
                        || message instanceof PrivateClawDollMessage
                        || message instanceof PrivateGiveMessage || message instanceof PrivateGroupInviteMessage
                        || message instanceof PrivateWishMessage
                        || message instanceof PrivatePublicStylesMessage
                        || message instanceof PrivatePublicTextMessage
                        || message instanceof PrivateYachtMessage
                        || message instanceof PrivateAccompanyShareMessage
                        || message instanceof PrivateAccompanyGroupShareMessage
                        || message instanceof PrivateCpInviteMessage
                        || message instanceof PrivateCpRelationChangeMessage
                        ||message instanceof PrivateArtworkMessage
        )) {
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.private_chat_msg_resend_hint, R.string.public_yes, R.string.public_no, () -> {
                if (mConversation != null) {
                    mConversation.messageSender().resendMessage(message);
                }
            }, null);
        }
    }

    @Override
    public void onItemClickedOpenUserHomePage(BaseUserEntity userEntity) {
        if (mConversation != null && hasFlag(FLAG_IS_VALID_USER) && userEntity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("userId", Integer.toString(userEntity.getUserId()));
            mView.onReceivedOpenActivityInstructions(UserHomePagerV2Activity.class, bundle, false);
        }
    }

    /**
     * True only when the conversation's target and the given user are both known and have
     * different ids. With no conversation it is false.
     */
    @Override
    public boolean shouldShowImmersiveHint(BaseUserEntity userEntity) {
        Conversation conversation = mConversation;
        BaseUserEntity localUserEntity = conversation == null ? null : conversation.getTargetUser();
        return localUserEntity != null && userEntity != null && localUserEntity.getUserId() != userEntity.getUserId();
    }

    @Override
    public void openCpHouse() {
        FragmentActivity activity = mView.onProvideViewInstance();
        CPHouseActivity.Companion.open(activity, null);
    }

    /**
     * Dispatches on the message type. The first matching instanceof branch wins, and types not
     * listed here are ignored.
     */
    @Override
    public void onMessageClicked(View view, PrivateAbstractMessage message) {
        if (message instanceof PrivateInvitationMessage) {
            PrivateInvitationMessage m = (PrivateInvitationMessage) message;
            new WebIntent.Builder(mView.onProvideViewInstance()).setData(m.getLink()).build().show();
        } else if (message instanceof PrivateImageMessage) {
            PrivateImageMessage m = (PrivateImageMessage) message;
            SimpleImageLookUpActivity.open(mView.onProvideViewInstance(), new SimpleImageProviderDefaultImpl(m.generateOriginalImageUri(), view), true);
        } else if (message instanceof PrivateGrabShareImageMessage) {
            PrivateGrabShareImageMessage m = (PrivateGrabShareImageMessage) message;
            // Only "pk" mode is actionable. A room version of 1 or more opens the link; a lower
            // version offers to send a fixed hint text to the target. Other modes show a toast.
            if (TextUtils.equals("pk", m.getMode())) {
                if (m.getRoomVersion() >= 1) {
                    new WebIntent.Builder(mView.onProvideViewInstance()).setData(m.getLink()).build().show();
                } else {
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.golden_melody_room_invite_user_low_version, R.string.golden_melody_room_invite_user_low_version_hint_button, R.string.cancel, () -> {
                        if (mConversation != null) {
                            Resources resources = mView.onProvideViewInstance().getResources();
                            mConversation.messageSender().sendTextMessage(resources.getString(R.string.golden_melody_room_invite_user_low_version_hint_message));
                        }
                    }, null);
                }
            } else {
                ToastUtils.showText(R.string.house_price_invitation_tips);
            }
        } else if (message instanceof PrivateGiftMessage) {
            PrivateGiftMessage m = (PrivateGiftMessage) message;
            // A tapped gift replays its animation with a toast on download failure. Gifts received
            // live replay without a toast, as onMessageInserted passes false.
            generateAndPlayGiftAnimation(m.getGiftId(), m.getMsgId(), String.valueOf(m.getId()), true, true);
        } else if (message instanceof FeedShareMessage) {
            Bundle bundle = new Bundle();
            FeedShareMessage m = (FeedShareMessage) message;
            bundle.putString("mood_id", m.getFeedId());
            // The invite key here has the same trailing space that handleActivityResult reads.
            bundle.putBoolean("is_invite ", m.isChorusInvite());
            mView.onReceivedOpenActivityInstructions(MoodDetailV2Activity.class, bundle, false);
        } else if (message instanceof PrivateFollowMessage) {
            openTargetUserInformation();
        } else if (message instanceof PrivateVideoAdMessage) {
            // The ad page stays closed while the user is in a voice chat room, a Grab room, or a
            // Normal room whose stream status is push mode. In those cases a dialog is shown
            // instead.
            PrivateVideoAdMessage m = (PrivateVideoAdMessage) message;
            boolean openUrl = true;
            AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
            if (appStatusConfig != null && appStatusConfig.isInVoiceChatRoom()) {
                mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 200, R.string.chat_open_vidoe_ad_tips, R.string.mood_plaza_more_option_delete_positive, null);
                openUrl = false;
            } else {
                RoomManager roomManager = RoomManager.currentNullableInstance();
                if (roomManager != null) {
                    if (roomManager.getConfigurationManager().getRoomType() == RoomConfig.RoomTypeEnum.Grab) {
                        mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 200, R.string.chat_open_vidoe_ad_tips, R.string.mood_plaza_more_option_delete_positive, null);
                        openUrl = false;
                    } else if (roomManager.getConfigurationManager().getRoomType() == RoomConfig.RoomTypeEnum.Normal && StreamConfig.StreamMode.isPushMode(StreamManager.ins().getCurrentStreamStatus())) {
                        mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 200, R.string.chat_open_vidoe_ad_tips, R.string.mood_plaza_more_option_delete_positive, null);
                        openUrl = false;
                    }
                }
            }
            if (openUrl) {
                MainWebActivity.openPage(mView.onProvideViewInstance(), m.getLink());
            }
        } else if (message instanceof PrivateGoodsShareMessage) {
            PrivateGoodsShareMessage m = (PrivateGoodsShareMessage) message;
            MainWebActivity.openPage(mView.onProvideViewInstance(), m.getLink());
        } else if (message instanceof PrivateClawsMessage) {
            PrivateClawsMessage m = (PrivateClawsMessage) message;
            MainWebActivity.openPage(mView.onProvideViewInstance(), m.getLink());
        } else if (message instanceof PrivateClawDollMessage) {
            PrivateClawDollMessage m = (PrivateClawDollMessage) message;
            new WebIntent.Builder(mView.onProvideViewInstance()).setData(m.getLink()).build().show();
        } else if (message instanceof PrivateWishMessage) {
            PrivateWishMessage m = (PrivateWishMessage) message;
            Conversation conversation = mConversation;
            if (conversation != null) {
                BaseUserEntity userEntity = conversation.getTargetUser();
                FragmentActivity activity = mView.onProvideViewInstance();
                WishDialogLottieAnimation.show(activity, m, userEntity);
            }
        } else if (message instanceof PrivateGiveMessage) {
            PrivateGiveMessage m = (PrivateGiveMessage) message;
            Conversation conversation = mConversation;
            if (conversation != null) {
                BaseUserEntity userEntity = conversation.getTargetUser();
                FragmentActivity activity = mView.onProvideViewInstance();
                GiveDialogLottieAnimationDialog.show(activity, m, userEntity);
            }
        } else if (message instanceof PrivateTelephoneUnboundMessage) {
            mView.onReceivedOpenActivityInstructions(AccountManageActivity.class, null, false);
        } else if (message instanceof PrivateGroupInviteMessage) {
            PrivateGroupInviteMessage m = (PrivateGroupInviteMessage) message;
            FragmentActivity activity = mView.onProvideViewInstance();
            GhatGroupInfoActivity.open(activity, m.getGroupId(),m.getInviteId());
        } else if (message instanceof PrivateMoodNoticeMessage) {
            PrivateMoodNoticeMessage m = (PrivateMoodNoticeMessage) message;
            new WebIntent.Builder(mView.onProvideViewInstance()).setData(m.getLink()).build().show();
        }else if (message instanceof PrivatePublicStylesMessage) {
            PrivatePublicStylesMessage m = (PrivatePublicStylesMessage) message;
            new WebIntent.Builder(mView.onProvideViewInstance()).setData(m.getLink()).build().show();
        } else if(message instanceof PrivateInvitationGuessMessage){

            // The positive action sends a text carrying this app's version name, then clears the
            // saved text and the input.
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_room_share_version_low, R.string.chat_room_share_version_low_notice, R.string.cancel,
                    () -> {
                        if (mConversation != null) {
                            Activity activity = mView.onProvideViewInstance();
                            String versionLow = activity.getString(R.string.chat_room_share_version_low_update, AppConfig.appVersionName());
                            mConversation.messageSender().sendTextMessage(versionLow);
                            mModel.saveText("");
                            mView.onReceivedSavedTextChanged("");
                        }
                    }, null);

        }else if(message instanceof PrivatePublicTextMessage){
            //公共消息带跳转链接时打开对应页面
            String link = ((PrivatePublicTextMessage)message).getLink();
            if(!TextUtils.isEmpty(link)){
                new WebIntent.Builder(mView.onProvideViewInstance()).setData(link).build().show();
            }
        }else if (message instanceof PrivateYachtMessage) {
            PrivateYachtMessage m = (PrivateYachtMessage) message;
            Conversation conversation = mConversation;
            if (conversation != null) {
                BaseUserEntity userEntity = conversation.getTargetUser();
                FragmentActivity activity = mView.onProvideViewInstance();
                YachtDiamondDialogLottieAnimation.show(activity, m, userEntity);
            }
        }else if (message instanceof PrivateAccompanyShareMessage) {
            // In a Normal room the accompaniment opens with the on-wheat operation; anywhere else,
            // or with no room, it opens with defaults.
            RoomManager roomManager = RoomManager.currentNullableInstance();
            if(roomManager != null &&  roomManager.getConfigurationManager().getRoomType() == RoomConfig.RoomTypeEnum.Normal) {
                MoodAccompanyDetailActivity2.openWithBeatInfo(mView.onProvideViewInstance(), ((PrivateAccompanyShareMessage) message).getAccompanyId(), AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, null);
            }else {
                MoodAccompanyDetailActivity2.openWithBeatInfo(mView.onProvideViewInstance(), ((PrivateAccompanyShareMessage) message).getAccompanyId());
            }
        }else if (message instanceof PrivateAccompanyGroupShareMessage) {

            // Starts with the recording operation and switches to on-wheat inside a Normal room. A
            // group type that check() does not recognise opens nothing.
            RoomManager roomManager = RoomManager.currentNullableInstance();
            AccompanyOperateEnum accompanyOperateEnum = AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC;
            if(roomManager != null &&  roomManager.getConfigurationManager().getRoomType() == RoomConfig.RoomTypeEnum.Normal) {
                accompanyOperateEnum =AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT;
            }


            AccompanyGroupEnum accompanyGroupEnums = AccompanyGroupEnum.Companion.check(((PrivateAccompanyGroupShareMessage) message).getGroupType());
            if (accompanyGroupEnums != null) {
                AccompanyGroupDetailActivity.open(mView.onProvideViewInstance(), ((PrivateAccompanyGroupShareMessage) message).getPlaylistId(), accompanyGroupEnums, accompanyOperateEnum,null);
            }
        }else if (message instanceof PrivateCpRelationChangeMessage) {
            PrivateCpRelationChangeMessage relationChangeMessage = (PrivateCpRelationChangeMessage) message;
            if (relationChangeMessage.getReason() == 2) { //邀请
                openCpInviteCard(relationChangeMessage.getInvitationId());
            }
        } else if (message instanceof PrivateCpInviteMessage) { //邀请
            openCpInviteCard(((PrivateCpInviteMessage) message).getInvitationId());
        } else if (message instanceof PrivateRoomCollectPartyInvitationMessage){
            PrivateRoomCollectPartyInvitationMessage extMessage = (PrivateRoomCollectPartyInvitationMessage)message;
            // The room type is looked up from the type stored in the message before entering.
            new EnterRoomUtils(mView.onProvideViewInstance()).enterRoom(extMessage.getInviteRoomId(), RoomConfig.RoomTypeEnum.look(extMessage.getInviteRoomType()), "privateChatInvite");
        } else if (message instanceof PrivateVoiceCollectPartyInvitationMessage){
            PrivateVoiceCollectPartyInvitationMessage extMessage = (PrivateVoiceCollectPartyInvitationMessage)message;
            new EnterRoomUtils(mView.onProvideViewInstance()).enterRoom(extMessage.getInviteRoomId(), RoomConfig.RoomTypeEnum.VoiceChat, "partyInvite");
        } else if(message instanceof PrivateArtworkMessage){
            new WebIntent.Builder(mView.onProvideViewInstance()).setData(((PrivateArtworkMessage) message).getOpenAppLink()).build().show();
        }
    }

    /**
     * Fetches the card for the invitation and shows it. Accepting or refusing in the dialog calls
     * receiptCpInvitation. A failed fetch shows nothing.
     */
    private void openCpInviteCard(int inviteId) {
        mModel.requestInviteCardInfo(mView.onProvideViewInstance(), inviteId, new CoupleData.InvitationCardListener() {
            @Override
            public void onInvitationCardSuccess(CoupleInviteCardInfo cardInfo) {
                mView.onReceivedOPenOpCard(cardInfo, new CpInviteCardDialog.IActionListener() {
                    @Override
                    public void onInviteRefuse() {
                        receiptCpInvitation(inviteId,false);
                    }

                    @Override
                    public void onInviteAccept() {
                        receiptCpInvitation(inviteId,true);
                    }
                });
            }

            @Override
            public void onInvitationCardFailed(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Sends 3 to the server for accept and 4 for refuse. On success with a live conversation, an
     * acceptance updates the stored couple and the cp badge, and a receipt message goes out with 2
     * for accept and 1 for refuse.
     */
    private void receiptCpInvitation(int inviteId, boolean isAccept){
        mModel.receiptCpInvitation(mView.onProvideViewInstance(), inviteId, isAccept ? 3 :
                4, new CoupleData.InvitationReceiptListener() {
            @Override
            public void onInvitationReceiptSuccess(CpInviteReceiptInfo info) {
                Conversation conversation = mConversation;
                if(conversation != null){
                    if(isAccept){
                        BaseUserConfig.ins().checkNeedUpdateCoupleEntity(info.getCoupleInfo());
                        if (conversation.getTargetUser() != null) {
                            mView.onReceivedCpRelationChanged(true);
                        }
                    }
                    conversation.messageSender().sendCpInviteReceiptMsg(isAccept ? 2 :
                            1, inviteId, info);
                }
            }

            @Override
            public void onInvitationReceiptFailed(int code, String errorMsg) {
                // A server message is shown as it is. Without one, three known codes map to local
                // strings and any other code shows nothing.
                if(TextUtils.isEmpty(errorMsg)){
                    int messageId = 0;
                    switch (code) {
                        case 460104: // 邀请过期了
                            messageId = R.string.cp_invite_invalid;
                            break;
                        case 460105: // 自己已申请了
                            messageId = R.string.cp_invite_self_already_has_pc;
                            break;
                        case 460100: // 对方已申请了
                            messageId = R.string.cp_invite_already_has_pc;
                            break;
                    }
                    if(messageId != 0){
                        ToastUtils.showText(messageId);
                    }
                } else {
                    ToastUtils.showText(errorMsg);
                }
            }
        });
    }

    /**
     * Opens an action table for the listed types. Every listed type gets delete; plain text,
     * public text and invitation messages also get copy, placed before delete. Other types get no
     * menu.
     */
    @Override
    public void onMessageLongClicked(PrivateAbstractMessage message) {
        if (message instanceof PrivateTextMessage || message instanceof PrivateInvitationMessage || message instanceof PrivateImageMessage || message instanceof PrivateGiftMessage || message instanceof PrivateGrabShareImageMessage || message instanceof PrivateFollowMessage || message instanceof PrivateFollowV2Message || message instanceof PrivateGoodsShareMessage
                || message instanceof PrivateGifImageMessage || message instanceof PrivateVideoAdMessage || message instanceof FeedShareMessage || message instanceof PrivateClawsMessage || message instanceof PrivateClawDollMessage ||
                message instanceof PrivateGiveMessage || message instanceof PrivateGroupInviteMessage || message instanceof PrivateWishMessage || message instanceof PrivatePublicStylesMessage ||
                message instanceof PrivatePublicTextMessage || message instanceof PrivateInvitationGuessMessage || message instanceof PrivateTelephoneUnboundMessage || message instanceof PrivateAccompanyShareMessage ||
                message instanceof PrivateAccompanyGroupShareMessage || message instanceof PrivateCpInviteMessage || message instanceof PrivateCpRelationChangeMessage ||
                message instanceof PrivateRoomCollectPartyInvitationMessage || message instanceof PrivateVoiceCollectPartyInvitationMessage || message instanceof PrivateSingerDuelInvitationMessage
                || message instanceof PrivateArtworkMessage
        ) {
            Activity activity = (Activity) mView.onProvideViewInstance();
            Resources resources = activity.getResources();
            // Deletion needs confirmation and goes through the conversation current at the time
            // the dialog is answered.
            HintAction2<PrivateAbstractMessage> deleteAction = selected -> mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.private_chat_detail_del_message, R.string.public_yes, R.string.public_no, () -> {
                if (mConversation != null) {
                    mConversation.deleteMessage(mView.onProvideViewInstance(), self, selected);
                }
            }, null);
            OperatorConfig.OneItem<PrivateAbstractMessage> deleteItem = new OperatorConfig.OneItem<PrivateAbstractMessage>(resources.getString(R.string.private_chat_detail_option_item_delete)).setData(message).showSelected(false).setAction(deleteAction);
            if (message instanceof PrivateTextMessage || message instanceof PrivatePublicTextMessage || message instanceof PrivateInvitationMessage) {//防炸群的邀请信息也可复制
                // Plain text is copied as it is. Public text and invitation content are rendered
                // through RichTextSpanFactory and copied as a plain string, which is "" when the
                // content is empty or no spannable comes back.
                HintAction2<PrivateAbstractMessage> copyAction = selected -> {
                    String text;
                    if (selected instanceof PrivateTextMessage) {
                        PrivateTextMessage textMessage = (PrivateTextMessage) selected;
                        text = textMessage.getText();
                    }else if(selected instanceof PrivatePublicTextMessage){
                        String content = ((PrivatePublicTextMessage) selected).getDescribe();
                        if (!TextUtils.isEmpty(content)) {
                            RichTextSpanFactory factory = new RichTextSpanFactory();
                            Spannable spannable = factory.newSpannable(content);
                            text = spannable == null ? "" : spannable.toString();
                        } else {
                            text = "";
                        }

                    } else {
                        PrivateInvitationMessage m = (PrivateInvitationMessage) selected;
                        String content = m.getColorText();
                        if (!TextUtils.isEmpty(content)) {
                            RichTextSpanFactory factory = new RichTextSpanFactory();
                            Spannable spannable = factory.newSpannable(content);
                            text = spannable == null ? "" : spannable.toString();
                        } else {
                            text = "";
                        }
                    }
                    CommonUtils.copyToClipboardPlainText(activity, text);
                };
                OperatorConfig.OneItem<PrivateAbstractMessage> copyItem = new OperatorConfig.OneItem<PrivateAbstractMessage>(resources.getString(R.string.private_chat_detail_option_item_copy)).setData(message).showSelected(false).setAction(copyAction);
                mView.onReceivedOneItemOperatorTable(copyItem, deleteItem);
            } else {
                mView.onReceivedOneItemOperatorTable(deleteItem);
            }
        }
    }

    /**
     * Reloads the newest page using the stored first unread id, which is 0 once initByViewCreated
     * has consumed it.
     */
    @Override
    public void loadMessages() {
        if (mConversation != null) {
            loadMessages(mConversation.getTargetUser(), mModel.provideFirstUnreadMessageId());
        }
    }

    /**
     * Fetches the next older page on a background task. Invalid users get the next local page as
     * it is. In untrusted mode local pages are shown until they run out, and then the server is
     * asked once. In trusted mode local pages go through the trust walk. When the walk finds
     * nothing to show, a server page is requested and merged with local messages. If the server
     * has none, local messages are shown as trusted, trust-walked, or intercepted behind a vip
     * hint, depending on the response.
     */
    @Override
    public void loadMoreMessages() {
        if (mConversation != null) {
            int targetUserId = mConversation.getTargetUserId();
            //用于异步同步vip状态 id
            long startId = System.currentTimeMillis();
            // Starting a new page replaces the generation stamp, so the results of any earlier
            // load still in flight are dropped.
            mVipStatusTimestamp.set(startId);
            new Task(-1, (task, taskId, args) -> {
                if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                    if (!hasFlag(FLAG_IS_VALID_USER)) {
                        List<PrivateAbstractMessage> localMessages = mConversation.queryMoreMessages(self, mModel.provideOldestMessageSendTime());
                        List<AbsConversationMessage> targetLocalMessages = new ArrayList<>();
                        allocationWithoutDeletedMessages(localMessages, targetLocalMessages, false);
                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                    mModel.saveTrustedMessages(localMessages);
                                    // More pages are assumed while a page comes back full. With a
                                    // page size of 20, for example, 20 messages means more and 12
                                    // means done.
                                    mView.onReceivedMoreMessages(targetLocalMessages, localMessages.size() >= mConversation.getMessagePageSize());
                                }
                            }
                        });
                    } else {
                        // In untrusted mode the server is asked only when local storage has
                        // nothing older and the server is not yet known to be exhausted.
                        if (hasFlag(FLAG_MESSAGE_IS_UNTRUSTED)) {
                            List<PrivateAbstractMessage> localMessages = mConversation.queryMoreMessages(self, mModel.provideOldestMessageSendTime());
                            boolean noMoreLocalMessages = localMessages.size() == 0;
                            List<AbsConversationMessage> targetLocalMessages = new ArrayList<>();
                            if (hasFlag(FLAG_SERVER_HAS_NONE_MESSAGES) || !noMoreLocalMessages) {
                                // The third argument is true while the server may still have
                                // messages, so trust types are kept. Once the server is exhausted,
                                // every message is set to trust type 2.
                                allocationWithoutDeletedMessages(localMessages, targetLocalMessages, !hasFlag(FLAG_SERVER_HAS_NONE_MESSAGES));
                                // The list can be empty only once the server has run out, so the
                                // server-out check comes before localMessages.get(0) is read.
                                boolean hasNoneMessages = localMessages.size() < mConversation.getMessagePageSize() && !hasFlag(FLAG_SERVER_HAS_NONE_MESSAGES) && localMessages.get(0).getTrustType() == 2;
                                mView.onPostToUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                            mModel.appendOldUntrustedLocalMessages(localMessages);
                                            mView.onReceivedMoreMessages(targetLocalMessages, !hasNoneMessages);
                                            checkMessageSendOrReceiveStatus(localMessages);
                                        }
                                    }
                                });
                            } else {
                                // Asks the server for messages before the oldest shown send time.
                                // Whatever comes back, this call reports no further pages.
                                mModel.requestConversationMessages(mView.onProvideViewInstance(), targetUserId, mModel.provideOldestMessageSendTime(), new ChatDetailContract.IModel.ConversationMessagesCallback() {
                                    @Override
                                    public void onRequestSucceedMainThread(int resultCode, long startTime, ConversationMessagesResponseEntity responseEntity) {
                                        if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                            // A vip requirement adds one top hint per load.
                                            // Without it the server is marked exhausted, so later
                                            // calls stay local.
                                            if (responseEntity.isRequireVip()) {
                                                if (mTopVipHintMessage == null) {
                                                    mTopVipHintMessage = new TopBuyVipHintConversationMessage(startTime);
                                                    targetLocalMessages.add(mTopVipHintMessage);
                                                }
                                            } else {
                                                addFlag(FLAG_SERVER_HAS_NONE_MESSAGES);
                                            }
                                            mView.onReceivedMoreMessages(targetLocalMessages, false);
                                            checkMessageSendOrReceiveStatus(localMessages);
                                        }
                                    }

                                    @Override
                                    public void onRequestFailed(int resultCode, long startTime, int type, String errorMsg) {
                                        if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                            // Failure type 3 uses the local no-network string;
                                            // other types show the server message.
                                            String message = type == 3 ? mView.onProvideViewInstance().getResources().getString(R.string.http_network_none) : errorMsg;
                                            mView.onReceivedToastNotify(message);
                                            mView.onReceivedRequestMoreMessagesFailed();
                                        }
                                    }

                                    @Override
                                    public void onRequestSucceedWorkerThread(int resultCode, long startTime, ConversationMessagesResponseEntity responseEntity) {

                                    }
                                });
                            }
                        } else {
                            // If the oldest trusted message has trust type 3, the local walk is
                            // skipped and the request goes straight to the server.
                            int type = mModel.provideOldestTrustedMessageTrustType();
                            List<AbsConversationMessage> targetTrustedMessages = new ArrayList<>();
                            List<PrivateAbstractMessage> allTrustedMessages = new ArrayList<>();
                            boolean findTrustedMessagesSucceed = false;
                            if (type != 3) {
                                List<PrivateAbstractMessage> localMessages = mConversation.queryMoreMessages(self, mModel.provideOldestMessageSendTime());
                                boolean noMoreLocalMessages = localMessages.size() == 0;
                                if (!noMoreLocalMessages) {
                                    // With reset and isMore both set, the walk ignores login time
                                    // and accepts a newest message of trust type 1.
                                    findTrustedMessages(0, true, true, localMessages, targetTrustedMessages, allTrustedMessages);
                                }
                                findTrustedMessagesSucceed = targetTrustedMessages.size() > 0;
                                if (findTrustedMessagesSucceed) {
                                    // Reports no more pages only when every local message was
                                    // trusted, the page was short, and the oldest message has
                                    // trust type 2.
                                    boolean hasNoneMessages = localMessages.size() == allTrustedMessages.size() && localMessages.size() < mConversation.getMessagePageSize() && localMessages.get(0).getTrustType() == 2;
                                    mView.onPostToUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                                mModel.appendOldTrustedMessages(allTrustedMessages);
                                                mView.onReceivedMoreMessages(targetTrustedMessages, !hasNoneMessages);
                                                checkMessageSendOrReceiveStatus(allTrustedMessages);
                                            }
                                        }
                                    });
                                }
                            }
                            if (!findTrustedMessagesSucceed) {
                                // When the walk collected messages, the request starts before the
                                // oldest of them; these can only be deleted ones, since nothing
                                // displayable was found. Otherwise it starts before the oldest
                                // shown message.
                                mModel.requestConversationMessages(mView.onProvideViewInstance(), targetUserId, allTrustedMessages.size() == 0 ? mModel.provideOldestMessageSendTime() : allTrustedMessages.get(0).getSendTime(), new ChatDetailContract.IModel.ConversationMessagesCallback() {
                                    @Override
                                    public void onRequestSucceedMainThread(int resultCode, long startTime, ConversationMessagesResponseEntity responseEntity) {

                                    }

                                    @Override
                                    public void onRequestFailed(int resultCode, long startTime, int type, String errorMsg) {
                                        if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                            String message = type == 3 ? mView.onProvideViewInstance().getResources().getString(R.string.http_network_none) : errorMsg;
                                            mView.onReceivedToastNotify(message);
                                            mView.onReceivedRequestMoreMessagesFailed();
                                        }
                                    }

                                    @Override
                                    public void onRequestSucceedWorkerThread(int resultCode, long startTime, ConversationMessagesResponseEntity responseEntity) {
                                        // Runs on the worker thread. Only results that pass the
                                        // stamp check are posted to the UI.
                                        if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                            boolean isRequireVip = responseEntity.isRequireVip();
                                            List<PrivateAbstractMessage> serverMessage = responseEntity.getMessages();
                                            if (serverMessage != null && serverMessage.size() > 0) {
                                                List<AbsConversationMessage> mergedWithoutDeleted = new ArrayList<>();
                                                List<PrivateAbstractMessage> mergedWithDeleted = new ArrayList<>();
                                                // Local messages from the first server message's
                                                // create time up to just before the request start
                                                // are merged with the server page by send time.
                                                boolean mergeSucceed = mergeServerMessagesToList(serverMessage, mConversation.queryMessagesBetween(self, serverMessage.get(0).getCreateTime(), startTime - 1), mergedWithoutDeleted, mergedWithDeleted);
                                                // When the merge does not line up with local
                                                // history, the oldest merged message gets trust type
                                                // 3. The next loadMoreMessages then sees that type
                                                // on the oldest trusted message and goes straight to
                                                // the server.
                                                if (!mergeSucceed && mergedWithDeleted.size() > 0) {
                                                    PrivateAbstractMessage newUntrustedMessage = mergedWithDeleted.get(0);
                                                    newUntrustedMessage.setTrustType(3);
                                                }
                                                // Previously collected trusted messages are newer
                                                // than the merged page, so they are appended after
                                                // it to keep the list oldest-first.
                                                mergedWithDeleted.addAll(allTrustedMessages);
                                                mView.onPostToUi(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                                            mModel.appendOldTrustedMessages(mergedWithDeleted);
                                                            addFlag(FLAG_NEED_UPDATE_MESSAGES);
                                                            // After a merged server page the list always reports
                                                            // that more may follow.
                                                            mView.onReceivedMoreMessages(mergedWithoutDeleted, true);
                                                            checkMessageSendOrReceiveStatus(mergedWithDeleted);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // With an empty server page, local messages older
                                                // than the request start are read instead.
                                                List<PrivateAbstractMessage> localMessages = mConversation.queryMoreMessages(self, startTime);
                                                boolean hasNoneTrustedMessages = localMessages.size() == 0;
                                                List<AbsConversationMessage> finalLocalMessages = new ArrayList<>();
                                                long lastSendTime = responseEntity.getLastSendTime();
                                                boolean sendIntercept = false;
                                                boolean hasNoneMessages = false;
                                                if (isRequireVip) {
                                                    // When the server's last send time is not newer than
                                                    // the newest local message, local history counts as
                                                    // covered and is walked for trusted messages.
                                                    if (!hasNoneTrustedMessages && lastSendTime <= localMessages.get(localMessages.size() - 1).getSendTime()) {
                                                        List<PrivateAbstractMessage> foundTrustedMessages = new ArrayList<>();
                                                        findTrustedMessages(0, true, true, localMessages, finalLocalMessages, foundTrustedMessages);
                                                        hasNoneMessages = foundTrustedMessages.size() == localMessages.size() && localMessages.size() < mConversation.getMessagePageSize() && localMessages.get(0).getTrustType() == 2;
                                                        allTrustedMessages.addAll(0, foundTrustedMessages);
                                                    } else {
                                                        // Otherwise the local messages are intercepted. They
                                                        // are shown with their trust types kept, the screen
                                                        // switches to untrusted mode, and a centre hint goes
                                                        // after them, or a top hint at the start when there
                                                        // are none. Paging ends when the page was short and
                                                        // either empty or starting with trust type 2.
                                                        hasNoneMessages = (localMessages.size() < mConversation.getMessagePageSize() && (hasNoneTrustedMessages || localMessages.get(0).getTrustType() == 2));
                                                        allocationWithoutDeletedMessages(localMessages, finalLocalMessages, true);
                                                        sendIntercept = true;
                                                        if (!hasNoneTrustedMessages) {
                                                            if (mInterceptedVipHintMessage == null) {
                                                                mInterceptedVipHintMessage = new CenterBuyVipHintConversationMessage(startTime - 1);
                                                                finalLocalMessages.add(mInterceptedVipHintMessage);
                                                            }
                                                        } else if (mTopVipHintMessage == null) {
                                                            mTopVipHintMessage = new TopBuyVipHintConversationMessage(startTime - 1);
                                                            finalLocalMessages.add(0, mTopVipHintMessage);
                                                        }
                                                    }
                                                } else {
                                                    // Without a vip requirement every local message is
                                                    // shown and counted as trusted, and the server is
                                                    // marked exhausted.
                                                    hasNoneMessages = localMessages.size() < mConversation.getMessagePageSize();
                                                    if (!hasNoneTrustedMessages) {
                                                        allocationWithoutDeletedMessages(localMessages, finalLocalMessages, false);
                                                        allTrustedMessages.addAll(0, localMessages);
                                                    }
                                                }
                                                final boolean intercepted = sendIntercept;
                                                final boolean noMoreMessages = hasNoneMessages;
                                                mView.onPostToUi(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                                            addFlag(FLAG_NEED_UPDATE_MESSAGES);
                                                            // Intercepted messages go to the untrusted store;
                                                            // all others are appended as trusted.
                                                            if (intercepted) {
                                                                addFlag(FLAG_MESSAGE_IS_UNTRUSTED);
                                                                mModel.appendOldUntrustedLocalMessages(localMessages);
                                                            } else {
                                                                mModel.appendOldTrustedMessages(allTrustedMessages);
                                                            }
                                                            if (!isRequireVip) {
                                                                addFlag(FLAG_SERVER_HAS_NONE_MESSAGES);
                                                            }
                                                            mView.onReceivedMoreMessages(finalLocalMessages, !noMoreMessages);
                                                            checkMessageSendOrReceiveStatus(allTrustedMessages);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }).postToBackground();
        } else {
            // Without a conversation the view is told the request failed, so its loading state
            // ends.
            mView.onReceivedRequestMoreMessagesFailed();
        }
    }

    /**
     * Unlike the parameterless openTargetUserPanel, this overload takes any user entity and has no
     * validity or conversation check.
     */
    @Override
    public void openTargetUserPanel(BaseUserEntity userEntity) {
        mView.onReceivedOpenUserPanel(userEntity.getUserId(), userEntity, false, FollowConfig.FollowSource.PRIVATE_CHAT_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {
            @Override
            public boolean onIntoRoomClicked(String roomId, RoomConfig.RoomTypeEnum roomType) {
                new EnterRoomUtils(mView.onProvideViewInstance()).enterRoom(roomId, roomType, "userPanel", new EnterRoomUtils.IEnterRoomListener() {
                    @Override
                    public void onSuccess(String roomId, RoomConfig.RoomTypeEnum roomType) {
                        mView.onReceivedFinishInstructions();
                    }

                    @Override
                    public void onFailed(int code, String mes, String subMes) {

                    }
                });
                return true;
            }

            @Override
            public void onFollowStatusChanged(PanelUserEntity userEntity, int newFollowStatus) {
                onRequestRelationshipSucceed(userEntity.getUserId(), userEntity, newFollowStatus);
            }
        });
    }

    /**
     * Links in messages open in the vip web page.
     */
    @Override
    public void onWebUrlClicked(String url) {
        VipWebActivity.openPage(mView.onProvideViewInstance(), url);
    }

    /**
     * Only the follow button is updated. The relationShip parameter shadows the field, and the
     * field stays unchanged here.
     */
    @Override
    public void onRequestRelationshipSucceed(int targetUserId, BaseUserEntity userEntity, int relationShip) {
        if (hasFlag(FLAG_DESTROYED)) {
            return;
        }
        RelationShipEnum relationShipEnum = RelationShipEnum.look(relationShip);
        mView.onReceivedFollowStatusChanged(relationShipEnum == RelationShipEnum.Followed || relationShipEnum == RelationShipEnum.FollowedAndBeFollowed);
    }

    /**
     * Stores the chat level limit and the relationship, saves the charm value globally, and
     * recomputes the lock status with them.
     */
    @Override
    public void onRequestCanChatLevelAndSendCharmSucceed(int levelValue, int charmValue, int relation) {
        lowLevelRestriction = levelValue;
        relationShip = relation;
        BaseUserConfig.ins().setCharmValue(charmValue);
        notifyViewLockStatusChanged();
    }

    @Override
    public void onRequestRelationshipFailed(int targetUserId, int errorCode, String errorMsg) {

    }

    /**
     * Shows a one-item sheet whose label depends on hasNoDisturbing; choosing it asks the model
     * for the opposite value. For example, when hasNoDisturbing is true the second label is shown
     * and the request sends false.
     */
    @Override
    public void onFamilyNoticeSuccess(Boolean hasNoDisturbing) {
        String title = mView.onProvideViewInstance().getResources().getString(R.string.family_notification_switch_tips);
        String positiveText = mView.onProvideViewInstance().getResources().getString(R.string.chat_group_yes_tips);//接收
        boolean receive = hasNoDisturbing;  //接收
        if (receive) {
            positiveText = mView.onProvideViewInstance().getResources().getString(R.string.chat_group_no_tips);//免打扰
        }
        final boolean finalReceive = receive;
        OperatorConfig.DesignV100Bottom<RoomConfig.RoomSingCountMode> firstBottom = new OperatorConfig.DesignV100Bottom<RoomConfig.RoomSingCountMode>(positiveText, title).setAction(new HintAction2<RoomConfig.RoomSingCountMode>() {
            @Override
            public void onAction(RoomConfig.RoomSingCountMode data) {
                mModel.requestFamilyNoticeChange(mView.onProvideViewInstance(), !finalReceive);
            }
        });
        OperatorConfig.DesignV100Bottom[] bottom = new OperatorConfig.DesignV100Bottom[]{firstBottom};
        OperatorTable.make(OperatorConfig.Type.DesignV100Bottom, mView.onProvideViewInstance()).addItems(bottom).setStyle(2).show();
    }


    @Override
    public void onFamilyNoticeSuccessFailed(int errorCode, String errorMsg) {

    }

    /**
     * A successful change only shows a toast; no state is kept here.
     */
    @Override
    public void onFamilyNoticeChangeSuccess() {
        ToastUtils.showText(R.string.family_chat_tips_ok);
    }

    @Override
    public void updateTargetUser(BaseUserEntity userEntity) {
        mView.onReceivedTargetUserInformation(userEntity);
    }

    @Override
    public void onReceivedIsOnline(int isOnline) {
        mView.onReceivedIsOnline(isOnline == 1);
    }

    /**
     * The dialog cannot be dismissed. Confirming marks the relationship as none, fires event 48
     * and finishes the screen.
     */
    @Override
    public void onRequestRelationshipSucceedNone(int targetUserId) {
        if (hasFlag(FLAG_DESTROYED)) {
            return;
        }
        Activity activity = mView.onProvideViewInstance();
        if (activity != null) {
            DialogHint.make(DialogConfig.Type.UnCancelable, 1, activity, activity.getResources().getString(R.string.chat_nont_hint), R.string.confirm, () -> {
                addFlag(FLAG_NONE_RELATIONSHIP);
                EventProxy.notifyEvent(48);
                mView.onReceivedFinishInstructions();
            }).show();
        }
    }

    /**
     * Reaches the same outcome as confirming the none-relationship dialog, but immediately, with a
     * toast and the relationship set to None.
     */
    @Override
    public void onRequestRelationshipSucceedBeBlacklist(int targetUserId) {

        if (hasFlag(FLAG_DESTROYED)) {
            return;
        }
        addFlag(FLAG_NONE_RELATIONSHIP);
        relationShip = RelationShipEnum.None.value;
        EventProxy.notifyEvent(48);
        mView.onReceivedToastNotify(R.string.chat_black_list_hint);
        mView.onReceivedFinishInstructions();

    }

    @Override
    public void onRequestRelationshipSucceedInOwnBlacklist(int targetUserId) {

        if (hasFlag(FLAG_DESTROYED)) {
            return;
        }
        addFlag(FLAG_NONE_RELATIONSHIP);
        relationShip = RelationShipEnum.None.value;
        EventProxy.notifyEvent(48);
        mView.onReceivedToastNotify(R.string.chat_black_list_self_hint);
        mView.onReceivedFinishInstructions();

    }

    /**
     * Following also sets FLAG_HAS_SEND_ANY_MESSAGE, so the lock status is recomputed as though
     * the user had already sent a message.
     */
    @Override
    public void onRequestAddAttentionSucceed(BaseUserEntity entity, int relationShip) {

        if (hasFlag(FLAG_DESTROYED)) {
            return;
        }
        this.relationShip = relationShip;
        mView.onReceivedToastNotify(R.string.chat_followed_text);
        mView.onReceivedFollowStatusChanged(true);
        addFlag(FLAG_HAS_SEND_ANY_MESSAGE);
        notifyViewLockStatusChanged();

    }

    @Override
    public void onRequestUserPedantSucceed(int targetUserId, String pendantUri) {

        if (hasFlag(FLAG_DESTROYED)) {
            return;
        }
        // The view still receives the raw value, which may be null.
        mPendant = pendantUri==null ? "" :pendantUri;
        mView.onReceivedTargetUserPendant(pendantUri);
    }

    /**
     * Routes a new message under the cache lock. Before the first load finishes, the message is
     * queued for mergeCachedMessagesToList. Afterwards, own messages are always appended and
     * shown. Other messages are shown only when the model accepts them; they may then trigger a
     * gift animation or a cp badge change, and they mark the conversation as having received a
     * message.
     */
    @Override
    public void onMessageInserted(PrivateAbstractMessage message) {
        if (hasFlag(FLAG_DESTROYED)) {
            return;
        }
        mCachedMessagesLock.lock();
        try {
            if (hasFlag(FLAG_FIRST_QUERY_FINISHED)) {
                BaseUserEntity sender = message.getSender();
                // A message counts as the user's own when its sender is the logged-in user. A
                // missing sender counts as the other side.
                boolean isSelf = sender != null && BaseUserConfig.ins().isLogin(sender.getUserId());
                if (isSelf) {
                    mModel.appendNewTrustedMessage(message, false);
                    mView.onReceivedMessageInserted(message, true);
                    markHasSendAnyMessage();
                } else {
                    // The boolean returned by the model decides whether anything else happens for
                    // this message.
                    if (mModel.appendNewTrustedMessage(message, true)) {
                        mView.onReceivedMessageInserted(message, false);
                        if (message instanceof PrivateGiftMessage) {
                            PrivateGiftMessage giftMessage = (PrivateGiftMessage) message;
                            generateAndPlayGiftAnimation(giftMessage.getGiftId(), giftMessage.getMsgId(), String.valueOf(giftMessage.getId()), true, false);
                        }
                        if(message instanceof PrivateCpRelationChangeMessage){
                            int reason = ((PrivateCpRelationChangeMessage) message).getReason();
                            if (reason == 2) { //同意cp
                                mView.onReceivedCpRelationChanged(true);
                            } else if (reason == 4) { //离婚
                                mView.onReceivedCpRelationChanged(false);
                            }
                        }
                        markHasReceiveAnyMessage();
                    }
                }
            } else {
                // The queued message is shown only after the first load's page is in place,
                // trimmed to the messages older than it.
                mCachedMessages.offer(message);
            }
        } finally {
            mCachedMessagesLock.unlock();
        }
    }

    @Override
    public void onMessageUpdated(PrivateAbstractMessage message) {
        if (hasFlag(FLAG_DESTROYED)) {
            return;
        }
        mView.onReceivedMessageStatusUpdated(message);
    }

    @Override
    public void onMessageDeleted(boolean fromServer, PrivateAbstractMessage message) {
        if (hasFlag(FLAG_DESTROYED)) {
            return;
        }
        mView.onReceivedMessageDeleted(message);
    }

    /**
     * Being blacklisted reuses onRequestRelationshipSucceedBeBlacklist. The other case fires event
     * 48 and finishes without a toast or a flag change.
     */
    @Override
    public void onBlacklistedOrBeBlacklisted(boolean isBeBlacklisted) {
        if (hasFlag(FLAG_DESTROYED)) {
            return;
        }
        if (isBeBlacklisted) {
            Conversation conversation = mConversation;
            if (conversation != null) {
                onRequestRelationshipSucceedBeBlacklist(conversation.getTargetUserId());
            }
        } else {
            EventProxy.notifyEvent(48);
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    public void onTargetUserInformationUpdated(BaseUserEntity userEntity) {
        if (hasFlag(FLAG_DESTROYED)) {
            return;
        }
        mView.onReceivedTargetUserInformation(userEntity);
    }

    /**
     * The stored flag is the value openMore passes to the settings page.
     */
    @Override
    public void onBlockStatusChanged(boolean isBlocked) {
        if (hasFlag(FLAG_DESTROYED)) {
            return;
        }
        if (isBlocked) {
            addFlag(FLAG_IS_BLOCKED);
        } else {
            removeFlag(FLAG_IS_BLOCKED);
        }
        mView.onReceivedBlockStatusChanged(isBlocked);
    }

    /**
     * Unlike the neighbouring callbacks, this one has no destroyed check. A true value clears
     * FLAG_IS_BLOCKED before forwarding.
     */
    @Override
    public void onBlacklistedOrBeDisturbListed(boolean isBlacklisted) {
        if (isBlacklisted)
            removeFlag(FLAG_IS_BLOCKED);
        mView.onBlacklistedOrBeDisturbListed(isBlacklisted);
    }

    /**
     * hasFlag is true when any bit of the mask is set, so hasFlag(A | B) means A or B.
     */
    private boolean hasFlag(int flag) {
        return (mFlags & flag) != 0;
    }

    private void addFlag(int flag) {
        mFlags = mFlags | flag;
    }

    private void removeFlag(int flag) {
        mFlags = mFlags & ~flag;
    }

    private void clearFlags() {
        mFlags = 0;
    }

    /**
     * Subscribes to the conversation, tells the view whether the target is valid and whether it is
     * a special id, shows the target, and starts the first load. The stored first unread id is
     * read once and reset, so later reloads start from the newest page. Valid targets also get a
     * forced block status notice and relationship and pendant requests.
     */
    private void initByViewCreated() {
        if (mConversation != null) {
            mConversationSubscription = mConversation.subscribe(this);
            int targetUserId = mConversation.getTargetUserId();
            if (BaseUserConfig.ins().hasFamilyAdministrators()) {
                // The second value is true for id -1, and also for -4 when the user has family
                // administrators.
                mView.onReceivedConfigurations(hasFlag(FLAG_IS_VALID_USER), targetUserId == -1 || targetUserId == -4);
            } else {
                mView.onReceivedConfigurations(hasFlag(FLAG_IS_VALID_USER), targetUserId == -1);
            }
            BaseUserEntity target = mConversation.getTargetUser();
            int targetUserId1 = target.getUserId();
            mView.onReceivedTargetUserInformation(target);
            int firstUnreadMessageId = mModel.provideFirstUnreadMessageId();
            if (firstUnreadMessageId > 0) {
                mModel.saveFirstUnreadMessageId(0);
            }
            loadMessages(target, firstUnreadMessageId);
            if (hasFlag(FLAG_IS_VALID_USER)) {
                // Forcing the block notice makes onBlockStatusChanged fill FLAG_IS_BLOCKED for the
                // new target, after clearFlags reset it.
                mConversation.forceNotifyBlockStatus();
                mModel.requestRelationship(mView.onProvideViewInstance(), targetUserId1);
                mModel.requestUserPedant(mView.onProvideViewInstance(), targetUserId1);
            }
            mView.onReceivedCpRelationChanged(target.getUserId() == BaseUserConfig.ins().getCoupleUserId());
        }
    }


    /**
     * Turns event 43's float into a keyboard offset: 260dp in pixels minus that value, never below
     * 0. Example with 780 px for 260dp: an input of 300 gives 480, and 900 gives 0.
     */
    private final EventObserver mEventObserver = new EventObserver() {
        private final int offsetBasePx = DipPxConversion.dip2px(260f);

        @Override
        public void onNotify(Object sender, int eventId, Object... args) {
            if (eventId == 43 && args != null && args.length == 1 && args[0] instanceof Float) {
                float offset = offsetBasePx - (Float) args[0];
                if (offset < 0f) {
                    offset = 0f;
                }
                if (offset >= 0f) {
                    mView.onReceivedSoftKeyboardStatusChanged(offset, true);
                }
            }
        }
    };


    /**
     * Asks the model for the gift's animation url and then loads the resource. A failed url
     * request ends silently.
     */
    private void generateAndPlayGiftAnimation(String giftId, String messageId, String itemId, boolean fetchFromNetWork, boolean showToast) {
        mModel.requestGiftUrl(mView.onProvideViewInstance(), giftId, new ChatDetailContract.IModel.RequestGiftUrlCallback() {
            @Override
            public void onGiftUrlRequestSuccess(String giftId, String giftAnimationUrl) {
                getGiftAnimationResource(giftId, giftAnimationUrl, messageId, itemId, fetchFromNetWork, showToast);
            }

            @Override
            public void onGiftUrlRequestFailed(String giftId, int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Loading sets status 1 on the message and resets it to 0 when done or failed. Native files
     * always play. A network result plays only when it was actually downloaded; a cached one just
     * resets the status. A download failure shows a toast only when showToast is set.
     */
    private void getGiftAnimationResource(String giftId, String giftAnimationUrl, String messageId, String itemId, boolean fetchFromNetWork, boolean showToast) {
        chatAnimationManagerV2.getResourceFileById(giftId, giftAnimationUrl, new BaseResourceManager.IResourcedLoadListener() {
            @Override
            public void onNetResourceDownloadSuccess(String s, File file, boolean isFromCache) {
                mView.onReceivedGiftResourceStatusChanged(messageId, itemId, 0);
                if (!isFromCache) {
                    buildAndPlayAnimation(giftId, file);
                }
            }

            @Override
            public void onNativeResourceFileSuccess(String s, File file) {
                buildAndPlayAnimation(giftId, file);
            }

            @Override
            public void onNativeResourceFileFailed(String s) {

            }

            @Override
            public void onResourceStartDownload(String s) {
                mView.onReceivedGiftResourceStatusChanged(messageId, itemId, 1);
            }

            @Override
            public void onNetResourceDownloadFailed(String s, String s1) {
                mView.onReceivedGiftResourceStatusChanged(messageId, itemId, 0);
                if (showToast) {
                    mView.onReceivedToastNotify(R.string.chat_gift_animation_download_failed);
                }
            }
        }, "chatGift", "normal");
    }

    /**
     * The built animation is discarded when the screen is already destroyed or building returned
     * null.
     */
    private void buildAndPlayAnimation(String giftId, File file) {
        LottieAnimationManager.ins().generatePrivateChatAnimation(giftId, file, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            @Override
            public void onBuildFinished(AbsLottieAnimationEntity animationBuilder) {
                if (hasFlag(FLAG_DESTROYED)) {
                    return;
                }
                if (animationBuilder != null) {
                    mView.onReceivedShowGiftAnimation(animationBuilder);
                }
            }
        });
    }

    /**
     * Runs the first load on a background task, anchored by firstUnreadMessageId. Invalid users
     * see local messages as trust type 2. Valid users first walk local messages for ones trusted
     * under the current login time. When none is displayable, the server's newest page decides:
     * server messages are merged with local ones; an empty vip-gated answer either intercepts
     * local messages or trust-walks them; any other empty answer shows everything locally and
     * marks the server exhausted. Every UI step merges queued messages, which marks the first
     * query finished.
     */
    private void loadMessages(BaseUserEntity target, int firstUnreadMessageId) {
        if (target == null) {
            return;
        }
        int targetUserId = target.getUserId();

        //用于异步同步vip状态 id
        long startId = System.currentTimeMillis();
        mVipStatusTimestamp.set(startId);

        new Task(-1, (task, taskId, args) -> {
            if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                //清理vip提示消息
                mTopVipHintMessage = null;
                mInterceptedVipHintMessage = null;

                List<PrivateAbstractMessage> localMessages = mConversation.queryNewestMessages(firstUnreadMessageId, self);
                boolean noneLocalMessages = localMessages.size() == 0;
                if (!hasFlag(FLAG_IS_VALID_USER)) {
                    final List<AbsConversationMessage> targetLocalMessages = new ArrayList<>();
                    final int unreadCount = allocationWithoutDeletedMessages(localMessages, targetLocalMessages, false);
                    mView.onPostToUi(new Runnable() {
                        @Override
                        public void run() {
                            if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId && mConversation != null) {
                                int mergeResult[] = mergeCachedMessagesToList(targetLocalMessages, localMessages);
                                mModel.saveTrustedMessages(localMessages);
                                // With no anchor from the caller, the first displayable queued
                                // message becomes the anchor, and queued messages are added to the
                                // unread count.
                                notifyViewLoadMessagesSucceed(targetLocalMessages, firstUnreadMessageId == 0 ? mergeResult[1] : firstUnreadMessageId, unreadCount + mergeResult[0], localMessages.size() >= mConversation.getMessagePageSize());
                            }
                        }
                    });
                } else {
                    final List<AbsConversationMessage> targetTrustedMessages = new ArrayList<>();
                    final List<PrivateAbstractMessage> allTrustedMessages = new ArrayList<>();
                    // Without reset or isMore, only messages stamped with the current login time
                    // qualify, and a newest message of trust type 1 yields nothing.
                    final int trustedUnreadCount = noneLocalMessages ? 0 : findTrustedMessages(BaseUserConfig.ins().getLoginTime(), false, false, localMessages, targetTrustedMessages, allTrustedMessages);
                    if (targetTrustedMessages.size() > 0) {
                        Conversation conversation = mConversation;
                        if (conversation != null) {
                            // Paging ends only when every local message was trusted, the page was
                            // short, and its oldest message has trust type 2.
                            boolean hasNoneMessages = localMessages.size() == allTrustedMessages.size() && localMessages.size() < conversation.getMessagePageSize() && localMessages.get(0).getTrustType() == 2;
                            mView.onPostToUi(new Runnable() {
                                @Override
                                public void run() {
                                    if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                        int mergeResult[] = mergeCachedMessagesToList(targetTrustedMessages, allTrustedMessages);
                                        mModel.saveTrustedMessages(allTrustedMessages);
                                        notifyViewLoadMessagesSucceed(targetTrustedMessages, firstUnreadMessageId == 0 ? mergeResult[1] : firstUnreadMessageId, trustedUnreadCount + mergeResult[0], !hasNoneMessages);
                                        checkMessageSendOrReceiveStatus(allTrustedMessages);
                                    }
                                }
                            });
                        }
                    } else {
                        // A start time of 0 asks for the newest page.
                        mModel.requestConversationMessages(mView.onProvideViewInstance(), targetUserId, 0, new ChatDetailContract.IModel.ConversationMessagesCallback() {
                            @Override
                            public void onRequestSucceedMainThread(int resultCode, long startTime, ConversationMessagesResponseEntity responseEntity) {

                            }

                            @Override
                            public void onRequestFailed(int resultCode, long startTime, int type, String errorMsg) {
                                if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                    String message = type == 3 ? mView.onProvideViewInstance().getResources().getString(R.string.http_network_none) : errorMsg;
                                    mView.onReceivedToastNotify(message);
                                    mView.onReceivedRequestMessagesFailed();
                                }
                            }

                            @Override
                            public void onRequestSucceedWorkerThread(int resultCode, long startTime, ConversationMessagesResponseEntity responseEntity) {
                                if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                    List<PrivateAbstractMessage> serverMessage = responseEntity.getMessages();
                                    boolean isRequireVip = responseEntity.isRequireVip();
                                    if (serverMessage.size() > 0) {
                                        List<AbsConversationMessage> mergedWithoutDeleted = new ArrayList<>();
                                        List<PrivateAbstractMessage> mergedWithDeleted = new ArrayList<>();
                                        // This call mutates localMessages: the list is filled with
                                        // stored messages that fall between the pages, consumed,
                                        // and left empty.
                                        boolean mergeSucceed = mergeServerMessagesToList(serverMessage, localMessages, mergedWithoutDeleted, mergedWithDeleted);
                                        if (!mergeSucceed && mergedWithDeleted.size() > 0) {
                                            PrivateAbstractMessage newUntrustedMessage = mergedWithDeleted.get(0);
                                            newUntrustedMessage.setTrustType(3);
                                        }
                                        mView.onPostToUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Like the other branches, this one checks the
                                                // generation stamp.
                                                if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                                    int mergeResult[] = mergeCachedMessagesToList(mergedWithoutDeleted, mergedWithDeleted);
                                                    mModel.saveTrustedMessages(mergedWithDeleted);
                                                    addFlag(FLAG_NEED_UPDATE_MESSAGES);
                                                    // Having gone through the server, the list always
                                                    // reports more pages.
                                                    notifyViewLoadMessagesSucceed(mergedWithoutDeleted, mergeResult[1], mergeResult[0], true);
                                                    checkMessageSendOrReceiveStatus(mergedWithDeleted);
                                                }
                                            }
                                        });
                                    } else {
                                        long lastSendTime = responseEntity.getLastSendTime();
                                        if (isRequireVip && lastSendTime != 0) {
                                            // When the server's last send time is newer than the
                                            // newest local message, local history has a gap, so
                                            // local messages are shown unconfirmed with a hint.
                                            if (noneLocalMessages || lastSendTime > localMessages.get(localMessages.size() - 1).getSendTime()) {
                                                final List<AbsConversationMessage> targetLocalMessages = new ArrayList<>();
                                                final int unreadCount = allocationWithoutDeletedMessages(localMessages, targetLocalMessages, true);
                                                final boolean hasNoneMessages;
                                                if (noneLocalMessages) {
                                                    // A top hint alone is added when there is nothing
                                                    // local; otherwise a centre hint follows the local
                                                    // messages. Both hints use send time 0.
                                                    mTopVipHintMessage = new TopBuyVipHintConversationMessage(0);
                                                    targetLocalMessages.add(mTopVipHintMessage);
                                                    hasNoneMessages = true;
                                                } else {
                                                    mInterceptedVipHintMessage = new CenterBuyVipHintConversationMessage(0);
                                                    targetLocalMessages.add(mInterceptedVipHintMessage);
                                                    hasNoneMessages = localMessages.size() < mConversation.getMessagePageSize() && localMessages.size() > 0 && localMessages.get(0).getTrustType() == 2;
                                                }
                                                mView.onPostToUi(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                                            int mergeResult[] = mergeCachedMessagesToList(targetLocalMessages, localMessages);
                                                            mModel.appendOldUntrustedLocalMessages(localMessages);
                                                            addFlag(FLAG_MESSAGE_IS_UNTRUSTED);
                                                            notifyViewLoadMessagesSucceed(targetLocalMessages, mergeResult[1], unreadCount + mergeResult[0], !hasNoneMessages);
                                                            checkMessageSendOrReceiveStatus(localMessages);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // The first walk may have left deleted messages in
                                                // allTrustedMessages, so both lists are cleared
                                                // before walking again with reset.
                                                targetTrustedMessages.clear();
                                                allTrustedMessages.clear();
                                                final int unreadCount = findTrustedMessages(0, true, true, localMessages, targetTrustedMessages, allTrustedMessages);
                                                final boolean hasNoneMessages = localMessages.size() == allTrustedMessages.size() && localMessages.get(0).getTrustType() == 2 && localMessages.size() < mConversation.getMessagePageSize();
                                                mView.onPostToUi(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                                            int mergeResult[] = mergeCachedMessagesToList(targetTrustedMessages, allTrustedMessages);
                                                            mModel.saveTrustedMessages(allTrustedMessages);
                                                            addFlag(FLAG_NEED_UPDATE_MESSAGES);
                                                            notifyViewLoadMessagesSucceed(targetTrustedMessages, mergeResult[1], unreadCount + mergeResult[0], !hasNoneMessages);
                                                            checkMessageSendOrReceiveStatus(allTrustedMessages);
                                                        }
                                                    }
                                                });
                                            }
                                        } else {
                                            // targetTrustedMessages is empty at this point because
                                            // the first walk found nothing displayable. Every
                                            // local message is now set to trust type 2 and shown.
                                            final int unreadCounter = noneLocalMessages ? 0 : allocationWithoutDeletedMessages(localMessages, targetTrustedMessages, false);
                                            boolean hasNoneMessages = localMessages.size() < mConversation.getMessagePageSize();
                                            mView.onPostToUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == startId) {
                                                        int mergeResult[] = mergeCachedMessagesToList(targetTrustedMessages, localMessages);
                                                        mModel.saveTrustedMessages(localMessages);
                                                        // Both flags are set together: history is confirmed
                                                        // and the server has nothing more.
                                                        addFlag(FLAG_NEED_UPDATE_MESSAGES | FLAG_SERVER_HAS_NONE_MESSAGES);
                                                        notifyViewLoadMessagesSucceed(targetTrustedMessages, mergeResult[1], unreadCounter + mergeResult[0], !hasNoneMessages);
                                                        checkMessageSendOrReceiveStatus(localMessages);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }).postToBackground();
    }

    /**
     * Walks source, which is oldest-first, backward from the newest message and prepends to
     * display and all, so both stay oldest-first. all includes deleted messages, while display and
     * the returned unread count skip them. The newest message is checked first: it yields nothing
     * when it has trust type 1 and isMore is false, or when its login time differs and
     * isResetTrustedType is false. A newest message of trust type 3 is returned alone. Otherwise
     * the walk takes trust types 1 and 2, takes one trust type 3 message (when its login time
     * matches or reset is set) and then stops, and stops at anything else.
     */
    private int findTrustedMessages(long loginTime, boolean isResetTrustedType, boolean isMore, List<PrivateAbstractMessage> source, List<AbsConversationMessage> display, List<PrivateAbstractMessage> all) {
        if (source == null || source.size() == 0) {
            return 0;
        }
        int result = 0;
        PrivateAbstractMessage singleMessage = source.get(source.size() - 1);
        // Java's && binds tighter than ||, so this reads (type 1 and not isMore) or (different
        // login time and no reset).
        if (singleMessage.getTrustType() == 1 && (!isMore) || (singleMessage.getLoginTime() != loginTime && !isResetTrustedType)) {
            return result;
        }
        if (singleMessage.getTrustType() == 3) {
            all.add(0, singleMessage);
            if (!singleMessage.isDeleted()) {
                display.add(0, singleMessage);
                if (singleMessage.getReadStatus() == PrivateAbstractMessage.ReadStatus.UNREAD) {
                    result = 1;
                }

            }
            return result;
        }
        all.add(0, singleMessage);
        if (!singleMessage.isDeleted()) {
            display.add(0, singleMessage);
            if (singleMessage.getReadStatus() == PrivateAbstractMessage.ReadStatus.UNREAD) {
                result = 1;
            }
        }
        if (source.size() > 1) {
            // Example with reset on and trust types [2, 3, 2, 1], oldest to newest: the 1, then
            // the 2, then the 3 are taken and the walk stops. This leaves all = [3, 2, 1], with
            // the oldest 2 left out.
            for (int i = source.size() - 2; i >= 0; i--) {
                PrivateAbstractMessage next = source.get(i);
                if (next.getTrustType() == 2 || next.getTrustType() == 1) {
                    all.add(0, next);
                    if (!next.isDeleted()) {
                        display.add(0, next);
                        if (next.getReadStatus() == PrivateAbstractMessage.ReadStatus.UNREAD) {
                            result++;
                        }
                    }
                } else if (next.getTrustType() == 3 && (next.getLoginTime() == loginTime || isResetTrustedType)) {
                    all.add(0, next);
                    if (!next.isDeleted()) {
                        display.add(0, next);
                        if (next.getReadStatus() == PrivateAbstractMessage.ReadStatus.UNREAD) {
                            result++;
                        }
                    }
                    break;
                } else {
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Copies non-deleted messages to display in order and returns how many of them are unread.
     * When isResetTrustedType is false, every message, deleted ones included, is set to trust type
     * 2; when it is true, trust types stay as they are. A null or empty source, or a null display,
     * returns 0.
     */
    private int allocationWithoutDeletedMessages(List<PrivateAbstractMessage> source, List<AbsConversationMessage> display, boolean isResetTrustedType) {
        int result = 0;
        if (source != null && source.size() > 0) {
            if (display != null) {
                for (int i = 0; i < source.size(); i++) {
                    PrivateAbstractMessage messageEntity = source.get(i);
                    if (!isResetTrustedType) {
                        messageEntity.setTrustType(2);
                    }
                    if (!messageEntity.isDeleted()) {
                        display.add(messageEntity);
                        if (messageEntity.getReadStatus() == PrivateAbstractMessage.ReadStatus.UNREAD) {
                            result++;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Interleaves a server page with local messages by send time into all, and into display
     * without deleted ones; the loops assume both lists ascend by send time. It first aligns the
     * local list to the server page. Then, for each server message, it moves older local messages
     * in front of it as trust type 2 and drops a local message with the same send time. Local
     * messages newer than the page follow at the end, and localMessages is left empty. Returns
     * true only when the aligned local head has trust type 1, or has trust type 2 and the same
     * send time as the first server message.
     */
    private boolean mergeServerMessagesToList(List<PrivateAbstractMessage> serverMessage, List<PrivateAbstractMessage> localMessages, List<AbsConversationMessage> display, List<PrivateAbstractMessage> all) {
        boolean mergeSucceed = false;
        if (serverMessage == null || serverMessage.size() == 0) {
            return mergeSucceed;
        }
        long startSendTime = serverMessage.get(0).getSendTime();
        long lastSendTime = serverMessage.get(serverMessage.size() - 1).getSendTime();
        PrivateAbstractMessage firstLocalMessage = localMessages.size() > 0 ? localMessages.get(0) : null;
        long firstLocalMessageSendTime = firstLocalMessage == null ? 0 : firstLocalMessage.getSendTime();
        // When local history starts after the page or is empty, stored messages are prepended from
        // the page start up to just before the local head, or up to the page's last message when
        // there is no local head.
        if (firstLocalMessageSendTime == 0 || firstLocalMessageSendTime > startSendTime) {
            List<PrivateAbstractMessage> betweenLocalMessages = mConversation.queryMessagesBetween(self, startSendTime, firstLocalMessageSendTime > 0 ? firstLocalMessageSendTime - 1 : lastSendTime);
            if (betweenLocalMessages.size() > 0) {
                for (int i = betweenLocalMessages.size() - 1; i >= 0; i--) {
                    PrivateAbstractMessage betweenLocalMessage = betweenLocalMessages.get(i);
                    localMessages.add(0, betweenLocalMessage);
                }
            }
        } else if (firstLocalMessageSendTime < startSendTime) {
            // When local history starts earlier, messages older than the page start are dropped.
            // The first one at or after the start ends the loop and stays.
            Iterator<PrivateAbstractMessage> iterator = localMessages.iterator();
            while (iterator.hasNext() && iterator.next().getSendTime() < startSendTime) iterator.remove();
        }
        if (localMessages.size() > 0) {
            PrivateAbstractMessage headMessage = localMessages.get(0);
            if (headMessage.getTrustType() == 2) {
                mergeSucceed = headMessage.getSendTime() == serverMessage.get(0).getSendTime();
            } else if (headMessage.getTrustType() == 1) {
                mergeSucceed = true;
            }
        }
        // Example: server [10, 20, 30] and local [15, 20, 40] give 10, 15, 20 (the server copy),
        // 30, 40, with the local 20 discarded.
        for (PrivateAbstractMessage serverMessageEntity : serverMessage) {
            Iterator<PrivateAbstractMessage> iterator = localMessages.iterator();
            while (iterator.hasNext()) {
                PrivateAbstractMessage next = iterator.next();
                if (next.getSendTime() < serverMessageEntity.getSendTime()) {
                    next.setTrustType(2);
                    all.add(next);
                    if (!next.isDeleted()) {
                        display.add(next);
                    }
                    iterator.remove();
                } else if (next.getSendTime() == serverMessageEntity.getSendTime()) {
                    iterator.remove();
                } else {
                    break;
                }
            }
            all.add(serverMessageEntity);
            if (!serverMessageEntity.isDeleted()) {
                display.add(serverMessageEntity);
            }
        }
        if (localMessages.size() > 0) {
            for (PrivateAbstractMessage localMessageEntity : localMessages) {
                localMessageEntity.setTrustType(2);
                all.add(localMessageEntity);
                if (!localMessageEntity.isDeleted()) {
                    display.add(localMessageEntity);
                }
            }
            localMessages.clear();
        }
        return mergeSucceed;
    }


    /**
     * Under the cache lock, marks the first query finished and drains the queue into the freshly
     * loaded lists. Loaded messages with a send time at or after the first queued one are trimmed
     * from the end of both lists. Every queued message is then appended to source, and the
     * non-deleted ones to display. Returns {count of appended displayable messages, id of the
     * first of them}, or {0, 0} when the queue was empty. Example: loaded times [40, 50, 60] with
     * a first queued time of 50 leave [40] before the queue is appended.
     */
    private int[] mergeCachedMessagesToList(List<AbsConversationMessage> display, List<PrivateAbstractMessage> source) {
        int resultSize = 0;
        int firstUnreadMessageId = 0;
        mCachedMessagesLock.lock();
        try {
            // Setting the flag inside the lock means any message arriving after this drain goes
            // straight to the model instead of the queue.
            addFlag(FLAG_FIRST_QUERY_FINISHED);
            PrivateAbstractMessage poll = mCachedMessages.poll();
            if (poll != null) {
                for (int i = display.size() - 1; i >= 0; i--) {
                    AbsConversationMessage sourceEntity = display.get(i);
                    if (sourceEntity.getSendTime() >= poll.getSendTime()) {
                        display.remove(i);
                    } else {
                        break;
                    }
                }
                for (int i = source.size() - 1; i >= 0; i--) {
                    PrivateAbstractMessage sourceEntity = source.get(i);
                    if (sourceEntity.getSendTime() >= poll.getSendTime()) {
                        source.remove(i);
                    } else {
                        break;
                    }
                }
                for (; ; ) {
                    source.add(poll);
                    if (!poll.isDeleted()) {
                        display.add(poll);
                        resultSize++;
                        if (firstUnreadMessageId == 0) {
                            firstUnreadMessageId = poll.getId();
                        }
                    }
                    poll = mCachedMessages.poll();
                    if (poll == null) {
                        break;
                    }
                }
            }
        } finally {
            mCachedMessagesLock.unlock();
        }
        return new int[]{resultSize, firstUnreadMessageId};
    }

    /**
     * Shows the list, opens a deferred text input, and then positions the list. With no unread
     * anchor it scrolls to the bottom. Otherwise auto-scroll mode jumps to the anchor, tip mode
     * shows the anchor and count, and with neither flag the list does not move. It also replays
     * the animation of a recent gift the conversation recorded, without ids or a toast.
     */
    private void notifyViewLoadMessagesSucceed(List<AbsConversationMessage> displayMessages, int firstUnreadMessageId, int unreadCount, boolean hasMoreMessages) {
        mView.onReceivedMessages(displayMessages, hasMoreMessages);
        if (hasFlag(FLAG_OPEN_TEXT_INPUT_WHILE_FIRST_QUERY_FINISHED)) {
            removeFlag(FLAG_OPEN_TEXT_INPUT_WHILE_FIRST_QUERY_FINISHED);
            mView.onReceivedOpenTextInputInstructions();
        }
        if (firstUnreadMessageId <= 0) {//没有未读消息
            mView.onReceivedScrollToBottomInstructions();
        } else {
            if (hasFlag(FLAG_AUTO_SCROLL_TO_FIRST_UNREAD_MESSAGE)) {
                mView.onReceivedScrollToMessageInstructions(firstUnreadMessageId);
            } else if (hasFlag(FLAG_SHOW_UNREAD_TIP)) {
                mView.onReceivedAnchorMessageIdAndUnreadCount(firstUnreadMessageId, unreadCount);
            }
        }
        Conversation conversation = mConversation;
        if (conversation != null) {
            RecentExtraInfo recentExtraInfo = conversation.catchRecentConversationExtraInfo();
            if (recentExtraInfo != null) {
                String giftId = recentExtraInfo.getGiftId();
                if (!TextUtils.isEmpty(giftId)) {
                    generateAndPlayGiftAnimation(giftId, "", "", false, false);
                }
            }
        }
    }


    /**
     * Runs after the vip status changes. A new stamp discards loads in flight, flags and hints are
     * reset, and untrusted messages are dropped. The list is then rebuilt from trusted messages if
     * any are displayable, or reloaded from scratch otherwise, followed by a success hint.
     */
    private void refreshWhileBuyVipSucceed(String origin, String nickName) {
        if (!hasFlag(FLAG_DESTROYED)) {
            mVipStatusTimestamp.set(System.currentTimeMillis());
            //清理vip提示消息
            removeFlag(FLAG_FIRST_QUERY_FINISHED | FLAG_MESSAGE_IS_UNTRUSTED | FLAG_SERVER_HAS_NONE_MESSAGES);
            mInterceptedVipHintMessage = null;
            mTopVipHintMessage = null;
            //清理不可信消息
            mModel.dropUntrustedMessages();
            //开始重新拉取
            boolean hasProvideMessage = false;
            List<PrivateAbstractMessage> trustedMessages = mModel.provideTrustedMessages();
            if (trustedMessages.size() > 0) {
                List<AbsConversationMessage> localMessages = new ArrayList<>();
                // Passing true keeps each trusted message's trust type as it is.
                allocationWithoutDeletedMessages(trustedMessages, localMessages, true);
                if (localMessages.size() > 0) {
                    mView.onReceivedMessages(localMessages, true);
                    addFlag(FLAG_FIRST_QUERY_FINISHED);
                    hasProvideMessage = true;
                }
            }
            if (!hasProvideMessage) {
                // A null list clears the view before the full reload.
                mView.onReceivedMessages(null, true);
                loadMessages();
            }
            // A "give" origin with a nickname names that user in the hint, translated by
            // LangManager. Any other origin gets the generic hint.
            if ("give".equals(origin) && !TextUtils.isEmpty(nickName)) {
                Resources resources = mView.onProvideViewInstance().getResources();
                mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Succeed, resources.getString(R.string.private_chat_auto_synced_by_vip_give, LangManager.instance().translateText(nickName)));
            } else {
                mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Succeed, R.string.chat_buy_vip_succeed_hint);
            }
        }
    }


    /**
     * Scans non-deleted messages that have a known sender and marks them sent or received by
     * comparing the sender with the logged-in id. It returns as soon as both are known, and skips
     * the scan entirely when they already are.
     */
    private <T extends AbsConversationMessage> void checkMessageSendOrReceiveStatus(List<T> messages) {
        if (messages == null) {
            return;
        }
        if (hasReceiveAnyMessage() && hasSendAnyMessage()) {
            return;
        }
        int selfUserId = BaseUserConfig.ins().getUserIdInt();
        for (int i = 0; i < messages.size(); i++) {
            AbsConversationMessage absConversationMessage = messages.get(i);
            if (absConversationMessage instanceof PrivateAbstractMessage && !((PrivateAbstractMessage) absConversationMessage).isDeleted()) {
                BaseUserEntity baseUserEntity = absConversationMessage.getSender();
                if (baseUserEntity != null) {
                    if (baseUserEntity.getUserId() != selfUserId) {
                        markHasReceiveAnyMessage();
                        if (hasSendAnyMessage()) {
                            return;
                        }
                    } else {
                        markHasSendAnyMessage();
                        if (hasReceiveAnyMessage()) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Notifies the view only on the first mark, so repeated messages do not resend the lock
     * status.
     */
    private void markHasSendAnyMessage() {
        if (!hasFlag(FLAG_HAS_SEND_ANY_MESSAGE)) {
            addFlag(FLAG_HAS_SEND_ANY_MESSAGE);
            notifyViewLockStatusChanged();
        }
    }

    private boolean hasSendAnyMessage() {
        return hasFlag(FLAG_HAS_SEND_ANY_MESSAGE);
    }

    private void markHasReceiveAnyMessage() {
        if (!hasFlag(FLAG_HAS_RECEIVED_ANY_MESSAGE)) {
            addFlag(FLAG_HAS_RECEIVED_ANY_MESSAGE);
            notifyViewLockStatusChanged();
        }
    }


    private boolean hasReceiveAnyMessage() {
        return hasFlag(FLAG_HAS_RECEIVED_ANY_MESSAGE);
    }

    /**
     * Sends the lock inputs only for valid users, so system ids never receive lock status.
     */
    private void notifyViewLockStatusChanged() {
        if (hasFlag(FLAG_IS_VALID_USER)) {
            mView.onReceivedLockStatusChanged(
                    hasFlag(FLAG_STRANGER),//是否是陌生人
                    hasSendAnyMessage(),//已发消息
                    hasReceiveAnyMessage(),//已收消息
                    hasOwnLowLevel(),
                    hasUserLowLevel(),
                    relationShip,
                    lowLevelRestriction
            );
        }
    }

    /**
     * A missing target counts as low level, and level 0 does not. With the default limit of 10,
     * level 5 gives true, while 0 and 10 give false. Without a conversation the result is false.
     */
    private boolean hasUserLowLevel() {
        if (mConversation != null) {
            BaseUserEntity baseUserEntity = mConversation.getTargetUser();
            if (baseUserEntity == null) {
                return true;
            }
            int level = baseUserEntity.getLevel();
            return level < lowLevelRestriction && level != 0;
        } else {
            return false;
        }
    }

    //自己等级是否低于可对话的限制等级
    private boolean hasOwnLowLevel() {
        // Unlike hasUserLowLevel, a level of 0 counts as low here, because 0 < lowLevelRestriction
        // for any positive limit.
        BaseUserEntity baseUserEntity = BaseUserConfig.ins().newUserEntity();
        if (baseUserEntity == null) {
            return true;
        } else {
            return baseUserEntity.getLevel() < lowLevelRestriction;
        }
    }
}
