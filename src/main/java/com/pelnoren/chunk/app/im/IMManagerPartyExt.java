/*
 * Turns incoming IM events into local user-state updates and into user-facing alerts.
 * onBindToExtend registers this object on a MessageDispenser for a fixed list of message ids, and
 * onNotify then branches on the id to sync coin counts, VIP expiry, family membership, medal walls
 * and switches, or to show hints. The chat and feed callbacks choose between an in-app immersive
 * hint while the app is in the foreground and a system notification while it is in the background,
 * gated by each message's offline-push flag, do-not-disturb, and the uuid check in
 * NotificationHelper. Cached immersive-hint holders, one per kind and each guarded by its own
 * lock, are reused while the current top activity is still their dependency. Nothing reaches
 * onNotify until onBindToExtend has run, and unBindToExtend stops delivery.
 */
package com.pelnoren.chunk.app.im;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.intent.WebIntentCreator;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.AbstractMessage;
import com.pelnoren.chunk.app.im.message.BaseChatRoomInviteMessage;
import com.pelnoren.chunk.app.im.message.ChatMessageTextUtil;
import com.pelnoren.chunk.app.im.message.ChatRoomInviteCreateMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomInviteMessage;
import com.pelnoren.chunk.app.im.message.FeedAbstractMessage;
import com.pelnoren.chunk.app.im.message.FeedChorusMessage;
import com.pelnoren.chunk.app.im.message.FeedCommentLikeMessage;
import com.pelnoren.chunk.app.im.message.FeedCommentMessage;
import com.pelnoren.chunk.app.im.message.FeedGiftsMessage;
import com.pelnoren.chunk.app.im.message.FeedLikeMessage;
import com.pelnoren.chunk.app.im.message.LevelUpgradeMessage;
import com.pelnoren.chunk.app.im.message.NotificationMessage;
import com.pelnoren.chunk.app.im.message.NoviceTaskMessage;
import com.pelnoren.chunk.app.im.message.OfflinePushInfo;
import com.pelnoren.chunk.app.im.message.OtherDressBackMessage;
import com.pelnoren.chunk.app.im.message.OtherGoldRechargeMessage;
import com.pelnoren.chunk.app.im.message.OtherIntoOwnRoomMessage;
import com.pelnoren.chunk.app.im.message.OtherRechargeMessage;
import com.pelnoren.chunk.app.im.message.OtherSingInOwnRoomMessage;
import com.pelnoren.chunk.app.im.message.OtherSingResultMessage;
import com.pelnoren.chunk.app.im.message.OtherTaskMessage;
import com.pelnoren.chunk.app.im.message.OtherVipRechargeMessage;
import com.pelnoren.chunk.app.im.message.PaySuccessMessage;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateCpInviteMessage;
import com.pelnoren.chunk.app.im.message.PrivateCpRelationChangeMessage;
import com.pelnoren.chunk.app.im.message.PrivateFollowMessage;
import com.pelnoren.chunk.app.im.message.PrivateFollowV2Message;
import com.pelnoren.chunk.app.im.message.PrivateGiftMessage;
import com.pelnoren.chunk.app.im.message.PrivateGoodsShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationGuessMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateMoodNoticeMessage;
import com.pelnoren.chunk.app.im.message.PrivatePublicTextMessage;
import com.pelnoren.chunk.app.im.message.PrivateVideoAdMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureCaptchaChangedMessage;
import com.pelnoren.chunk.app.im.message.ServerMaintainMessage;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.im.message.UserDecorationBuffChangeMessage;
import com.pelnoren.chunk.app.im.message.VipLevelChangedMessage;
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage;
import com.pelnoren.chunk.app.im.message.c2c.ActivityRoomLockedMessage;
import com.pelnoren.chunk.app.im.message.c2c.UserMedalChangeMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollBalanceChangeMessage;
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatOwnerChangeMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyKickOutMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTextMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupMessagePreviewTextGenerator;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomOtherOpenMessage;
import com.pelnoren.chunk.app.push.NotificationHelper;
import com.pelnoren.chunk.app.tools.hint.DelayedHintsRecorder;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.ServerMaintainManager;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.chat.ai.dialog.ChatDialogInstanceHolder;
import com.pelnoren.chunk.controller.activity.chat.detail.holder.PrivateChatImmersiveHintDependency;
import com.pelnoren.chunk.controller.activity.chat.detail.holder.PrivateChatImmersiveHintHolder;
import com.pelnoren.chunk.controller.activity.chat.detail.holder.VoiceChatInviteImmersiveHintDependency;
import com.pelnoren.chunk.controller.activity.chat.detail.holder.VoiceChatRoomInviteImmersiveHintHolder;
import com.pelnoren.chunk.controller.activity.chat.group.holder.GroupImmersiveHintHolder;
import com.pelnoren.chunk.controller.activity.flashroom.hall.FlashCarouselRoomManager;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.view.holder.UserMedalChangeImmersiveHintHolder;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmActivity;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.controller.activity.users.task.DailyTasksActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.controller.activity.wantplay.WantPlayManager;
import com.pelnoren.chunk.controller.activity.webintent.BrowserActivity;
import com.pelnoren.chunk.controller.dialog.novicetask.NoviceTaskImmersiveHintHolder;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity;
import com.pelnoren.chunk.model.chat.ChatRecentInfo;
import com.pelnoren.chunk.model.chat.RecentExtInfoUtil;
import com.pelnoren.chunk.model.chat.RecentExtraInfo;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.family.GroupUserEntity;
import com.pelnoren.chunk.model.family.update.FamilyUpdatedResult;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;
import com.pelnoren.chunk.model.room.SendGiftIntegralEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Acts as three listeners at once: the generic event observer, the IMManagerParty extension hooks,
 * and the chat notification listener that getChatNotifyListener returns as this same instance.
 */
public class IMManagerPartyExt implements EventObserver,
		IMManagerParty.IListener,
		IMManagerPartyExtChat.INotificationListener {

    /**
     * Each lock guards exactly one cached holder field below. A lock is held only while the holder
     * is picked, created or updated; show() is always called after unlocking, so UI work never
     * runs under the lock.
     */
    private final ReentrantLock mPrivateChatImmersiveHintHolderLock = new ReentrantLock();
    private final ReentrantLock mVoiceChatRoomInviteImmersiveHintHolderLock = new ReentrantLock();
    private final ReentrantLock mGroupImmersiveHintHolderLock = new ReentrantLock();
    private final ReentrantLock mNoviceTaskImmersiveHintHolderLock = new ReentrantLock();
	/**
	 * The application context rather than the caller's context, so this long-lived object never
	 * pins an Activity; it serves system services, string lookups and notification building.
	 */
	private final Context mContext;
	/**
	 * Each cached holder is kept across messages and replaced only when it is null or
	 * isSameDependency(top) is false, meaning the activity it was built for is no longer the
	 * chosen top.
	 */
	private PrivateChatImmersiveHintHolder mPrivateChatImmersiveHintHolder;
	private VoiceChatRoomInviteImmersiveHintHolder mVoiceChatImmersiveHintHolder;
	private GroupImmersiveHintHolder mGroupImmersiveHintHolder;
    private NoviceTaskImmersiveHintHolder mNoviceTaskImmersiveHintHolder;

	/**
	 * The argument must be non-null, since getApplicationContext is called on it right away.
	 */
	protected IMManagerPartyExt(Context context) {
		mContext = context.getApplicationContext();
	}

    /**
     * Every handler reads the context through this accessor; the null checks scattered through the
     * handlers are made against its result.
     */
    public final Context getContext() {
        return mContext;
    }

	/**
	 * A null dispenser leaves this object unregistered, so no id below will ever reach onNotify.
	 * Each listed id has a matching branch in onNotify, and a new branch there fires only once its
	 * id is also added here.
	 */
	@Override
	public void onBindToExtend(MessageDispenser msgDispenser) {
		if (msgDispenser != null) {
			// Listing an id twice, as 1151 is, just passes it twice to addListener; how duplicates
			// are stored is up to MessageDispenser.
			msgDispenser.addListener(this
					, 1046
					, 1047
					, 1049
					, 1050
					, 1053
					, 1043
					, 1083
					, 1095
					, 1089
					, 1091
					, 1099
					, 1108
					, 1117
					, 1123
					, 1124
					, 1151
					, 1161
					, 1162
					, 1163
					, 1151
					, 1167
					, 1169
					, 1168
					, 1171
					, 1172
					, 1173
					, 1191
					, 1241
			);
		}
	}

	/**
	 * Removes this listener from the dispenser for every id it registered under; a null dispenser
	 * is ignored.
	 */
	@Override
	public void unBindToExtend(MessageDispenser msgDispenser) {
		if (msgDispenser != null) {
			msgDispenser.removeListener(this);
		}
	}

	//------------------------------------------------------------------------------------------------
	//  IM 主动收到的消息部门
	//  onReceivedXXXMessage
	//------------------------------------------------------------------------------------------------

	@Override
    public void onReceivedNewMessage(ChatRecentInfo chatConversation, PrivateAbstractMessage msgEntity) {
        // All three must be present; a missing conversation, message or context ends handling
        // without any hint or notification.
        if (chatConversation == null || msgEntity == null || getContext() == null) {
            return;
        }

        // An invitation with a negative sender id is dropped when NotificationHelper reports its
        // uuid as already recorded. The check runs before the foreground test, so it applies in
        // both states; positive sender ids skip it.
        if (msgEntity instanceof PrivateInvitationMessage
                && msgEntity.getSender().getUserId() < 0
                && NotificationHelper.removeNotifiedRoomActiveMessageUuids(((PrivateInvitationMessage)msgEntity).getUuid())) {
            return;
        }

        BaseUserEntity user = msgEntity.getSender();
        // Do-not-disturb suppresses both the in-app hint and the system notification, because it
        // is checked before the foreground/background split.
        if (user != null && IMManagerParty.instance().getExtChat().isInDisturbList(user.getUserId())) {
            //免打扰的对话不显示状态栏通知
            return;
        }
        // While the app is in the foreground only the immersive hint is shown; no system
        // notification is posted on this path.
        if (!SystemUtils.isAppBroughtToBackground()) {
        	showPrivateChatImmersiveHint(chatConversation);
        } else {
        	// From here on the app is in the background, and a message whose offline push is
        	// disabled produces nothing.
        	if (!msgEntity.getOfflinePushIsEnabled()) {
        		//该消息不需要提醒
        		return;
			}
            //判断这些消息是否需要离线推送
            if (msgEntity instanceof PrivateVideoAdMessage
                    || msgEntity instanceof PrivateGoodsShareMessage) {
                return;
            }

            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // A notification needs at least one unread message; a conversation with zero unread,
            // for example one already read elsewhere, is skipped.
            if (null != notificationManager && chatConversation.getUnreadCount() >= 1) {
            	BaseUserEntity conversationInitiator = chatConversation.getUser();
                if(conversationInitiator == null){
                    return;
                }
                //顶掉私信同发起者的其它私信
                try {
                    // Cancels any notification posted under the initiator's user id, the same
                    // value later passed as uid to showPrivateChatNotify, so each new message
                    // replaces the sender's earlier one. A failing cancel is ignored so that the
                    // new notification is still posted.
                    notificationManager.cancel(conversationInitiator.getUserId());
                } catch (Exception ignored) {
                }
                //进入私聊页面
                WebIntentCreator webIntentCreator = new WebIntentCreator()
                        .buildPrivateChatIntent(chatConversation.getUser(), (int) chatConversation.getCurrentFirstUnreadMsgIdOrSeq());
                String url = webIntentCreator.generatePrivateChatString();
                // With an empty URL no branch runs, so no message type gets a notification.
                if (!TextUtils.isEmpty(url)) {
                	// Branches are tested in order and the first match wins, so a message
                	// satisfying more than one instanceof test takes the earlier branch.
                	if (msgEntity instanceof PrivateInvitationMessage) {
                        PrivateInvitationMessage message = (PrivateInvitationMessage)msgEntity;
                        // A negative sender id goes to the app-level system push: the invitation's
                        // color text is reduced to push text, the title falls back to the app
                        // name, and the message's own link is the target.
                        if(msgEntity.getSender().getUserId() < 0){
                            onIMPushNotificationForSystem(getContext()
                                    , ChatMessageTextUtil.extractInvitationPushText(message.getColorText())
                                    , message.getLink());
                        } else {
                            String pushDescription = message.getPushDes();
                            String pushLink = message.getLink();
                            // Both pushDes and link must be non-empty, although only pushDes is
                            // shown; the link serves as a presence check while the tap target
                            // stays the chat URL. Passing true selects the invitation default
                            // title if the nickname is empty.
                            if (!TextUtils.isEmpty(pushDescription) && !TextUtils.isEmpty(pushLink)) {
                                String notifyTitle = conversationInitiator.getNickname();
                                showPrivateChatNotify(conversationInitiator.getUserId(), notifyTitle, pushDescription, url, true);
                            }
                        }
					} else if (msgEntity instanceof PrivatePublicTextMessage) {
                        String text = ((PrivatePublicTextMessage)msgEntity).getPushText();
                        if (!TextUtils.isEmpty(text)) {
                            showPrivateChatNotify(conversationInitiator.getUserId(), conversationInitiator.getNickname(), text, url);
                        }
					} else if (msgEntity instanceof PrivateGiftMessage) {
						// Gift messages use fixed generated text rather than anything from the
						// message itself, with the sender's nickname as title.
						String text = ChatMessageTextUtil.createGiftPushText();
						if (!TextUtils.isEmpty(text)) {
							showPrivateChatNotify(conversationInitiator.getUserId(), conversationInitiator.getNickname(), text, url);
						}
					}else if (msgEntity instanceof PrivateInvitationGuessMessage) {
                        // Any exception while building the guess-invitation text or posting it is
                        // swallowed, so this type either notifies or silently does nothing.
                        try {
                            String text = ChatMessageTextUtil.createIMPrivateInvitationGuessMsgPushText(conversationInitiator.getNickname());
                            if (!TextUtils.isEmpty(text)) {
                                showPrivateChatNotify(conversationInitiator.getUserId(), conversationInitiator.getNickname(), text, url);
                            }
                        } catch (Exception e){

                        }

                    } else if (msgEntity instanceof PrivateFollowV2Message) {
                        // For the newer follow type the title comes from createFollowPushText3 and
                        // the body from createFollowPushText2 with the nickname, rather than using
                        // the nickname as title.
                        String text = ChatMessageTextUtil.createFollowPushText2(conversationInitiator.getNickname());
                        if (!TextUtils.isEmpty(text)) {
                            showPrivateChatNotify(conversationInitiator.getUserId(), ChatMessageTextUtil.createFollowPushText3(), text, url);
                        }
                    } else if (msgEntity instanceof PrivateFollowMessage) {
                        String text = ChatMessageTextUtil.createFollowPushOldText();
                        if (!TextUtils.isEmpty(text)) {
                            showPrivateChatNotify(conversationInitiator.getUserId(), conversationInitiator.getNickname(), text, url);
                        }
                    } else if(msgEntity instanceof PrivateMoodNoticeMessage && ((PrivateMoodNoticeMessage)msgEntity).isRankMessage()){
                        String text = msgEntity.getPushDes();
                        if(!TextUtils.isEmpty(text)){
                            showPrivateChatNotify(conversationInitiator.getUserId(), conversationInitiator.getNickname(), text, url);
                        }
                    } else if(msgEntity instanceof PrivateCpInviteMessage) {
                        String text = msgEntity.getPushDes();
                        if(!TextUtils.isEmpty(text)){
                            // A server-provided push title wins; when it is empty the sender's
                            // nickname is used, and if that is also empty showPrivateChatNotify
                            // supplies the default private-chat title.
                            String title = msgEntity.getPushTitle();
                            showPrivateChatNotify(conversationInitiator.getUserId()
                                    , TextUtils.isEmpty(title) ? conversationInitiator.getNickname() : title
                                    , text, url);
                        }
                    } else if (msgEntity instanceof PrivateCpRelationChangeMessage) {
                        String text = msgEntity.getPushDes();
                        if(!TextUtils.isEmpty(text)){
                            String title = msgEntity.getPushTitle();
                            showPrivateChatNotify(conversationInitiator.getUserId()
                                    , TextUtils.isEmpty(title) ? conversationInitiator.getNickname() : title
                                    , text, url);
                        }
                    } else {
                        // Every other type shows the conversation's last message preview, with the
                        // same title fallback chain as the CP branches.
                        String text = chatConversation.getLastMsg();
                        if (!TextUtils.isEmpty(text)) {
                            String title = msgEntity.getPushTitle();
                            showPrivateChatNotify(conversationInitiator.getUserId()
                                    , TextUtils.isEmpty(title) ? conversationInitiator.getNickname() : title
                                    , text, url);
                        }
                    }
                }
            }
        }
	}

	/**
	 * Foreground shows the same private-chat immersive hint as a normal private message. In the
	 * background a notification needs offline push enabled, a non-empty description from the
	 * offline push info, at least one unread message and a conversation user.
	 */
	@Override
    public void onReceivedNewAIChatMessage(ChatRecentInfo chatConversation, AbsAIChatMessage msgEntity) {
		if (!SystemUtils.isAppBroughtToBackground()) {
			showPrivateChatImmersiveHint(chatConversation);
		} else if (!msgEntity.getOfflinePushIsEnabled()) {
			//该消息不需要提醒
			return;
		} else {
			String offlinePushDesc = null;
			OfflinePushInfo offlinePushInfo = msgEntity.getOfflinePushInfo();
			if (offlinePushInfo != null) {
				offlinePushDesc = offlinePushInfo.getDesc();
			}
			if (TextUtils.isEmpty(offlinePushDesc)) {
				//信息不全不予以显示
				return;
			}
			NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			if (null != notificationManager && chatConversation.getUnreadCount() >= 1) {
				BaseUserEntity conversationInitiator = chatConversation.getUser();
				if(conversationInitiator == null){
					return;
				}
				//顶掉私信同发起者的其它私信
				notificationManager.cancel(conversationInitiator.getUserId());
				//进入聊天页面
				WebIntentCreator webIntentCreator = new WebIntentCreator()
						.buildAIChatIntent(chatConversation.getUser(), chatConversation.getCurrentFirstUnreadMsgIdOrSeq());
				String url = webIntentCreator.generatePrivateChatString();
				if (!TextUtils.isEmpty(url)) {
					showPrivateChatNotify(conversationInitiator.getUserId(), conversationInitiator.getNickname(), offlinePushDesc, url);
				}
			}
		}
	}

	@Override
	public void onReceivedNewGroupChatMessage(ChatRecentInfo chatConversation, boolean chatConversationMessageSilent, AbsGroupChatMessage msgEntity) {
		// Only messages whose read status is exactly 1 continue; every other status is ignored in
		// both foreground and background.
		if (msgEntity.getReadStatus() != 1) {
			return;
		}
		AbsChatGroupEntity group = chatConversation.getGroup();
		if (group == null) {
			return;
		}
		if (!SystemUtils.isAppBroughtToBackground()) {
			// In the foreground only tips messages can raise a hint; other group messages produce
			// nothing here.
			if (msgEntity.isTips()) {
				boolean silent = chatConversationMessageSilent;
				// A muted conversation still shows a hint when a text message mentions the current
				// user or carries the -999 entry. Example: muted, mention list [123], current user
				// 456 gives no hint; adding an entry with id -999 clears silent and the hint
				// shows.
				if (silent && msgEntity instanceof GroupChatTextMessage) {
					GroupChatTextMessage groupChatTextMessage = (GroupChatTextMessage)msgEntity;
					ArrayList<AtUserEntity> atUserEntity = groupChatTextMessage.getAtUserEntity();
					if (atUserEntity != null) {
						int currentUserId = BaseUserConfig.ins().getUserIdInt();
						for (int i = 0; i < atUserEntity.size(); i++) {
							AtUserEntity atUser = atUserEntity.get(i);
							if (atUser != null && (currentUserId == atUser.getUserId() || atUser.getUserId() == -999)) {
								//被艾特到或者艾特全体成员时，仍然显示提醒
								silent = false;
								break;
							}
						}
					}
				}
				if (!silent) {
					showGroupChatImmersiveHint(chatConversation);
				}
			}
		} else if (!msgEntity.getOfflinePushIsEnabled()) {
			//该消息不需要提醒
			return;
		} else if (!chatConversationMessageSilent) {
			String offlinePushDesc = null;
			OfflinePushInfo offlinePushInfo = msgEntity.getOfflinePushInfo();
			if (offlinePushInfo != null) {
				offlinePushDesc = offlinePushInfo.getDesc();
			}
			if (TextUtils.isEmpty(offlinePushDesc)) {
				//信息不全不予以显示
				return;
			}
			NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			if (null != notificationManager && chatConversation.getUnreadCount() >= 1) {
				// The group id's hash is the notification id, so each group keeps at most one
				// notification that the next message replaces; two groups whose ids hash alike
				// would also replace each other.
				int notificationId = group.getGroupId().hashCode();
				//顶掉上一个对同一个聊天对象通知
				notificationManager.cancel(notificationId);
				// Server ext bytes must exist even though a locally built ext may replace them on
				// the next lines; with no server ext nothing is posted.
				byte[] pushExt = offlinePushInfo.getExt();
				if (pushExt == null) {
					return;
				}
				try {
					// A non-null ext built locally from the group takes precedence over the
					// server's.
					byte[] localOfflinePushExt = GroupMessagePreviewTextGenerator.buildLocalPushExt(group);
					if (localOfflinePushExt != null) {
						pushExt = localOfflinePushExt;
					}
					// The message's push description is used, or else the ext bytes decoded as a
					// String with the platform default charset. Whichever wins is passed as the
					// link argument of showPrivateChatNotify, while the group name is the title
					// and the offline description is the body.
					String offlinePushTitle = msgEntity.getPushDesc();
					if (TextUtils.isEmpty(offlinePushTitle)) {
						offlinePushTitle = new String(pushExt);
					}

					showPrivateChatNotify(notificationId, group.getName(), offlinePushDesc, offlinePushTitle);
				} catch (Exception ignored) {
				}
			}
		}
	}

	@Override
	public void onReceivedMoodMessage(FeedAbstractMessage message) {
		
		if (message instanceof FeedCommentMessage) {
			FeedCommentMessage msg = (FeedCommentMessage) message;
			// The check runs before the foreground test, so it is applied even when the app is in
			// the foreground. Comments and likes are keyed by feed id here, chorus by chorus id,
			// and gifts by uuid.
			if (NotificationHelper.removeNotifiedRoomActiveMessageUuids(msg.getFeedId())) {
				return;
			}
			if (!SystemUtils.isAppBroughtToBackground() || !message.getOfflinePushIsEnabled()) {
				//前台或该消息不需要提醒
				return;
			}
			// A pushExt that does not decode to a JSON object yields null and no notification; a
			// missing or empty "link" likewise ends silently.
			JSONObject jsonObject = JsonUtils.getJSONObject(Base64Utils.decode(msg.getPushExt()));
			if (jsonObject != null) {
				try {
					String loadLink = jsonObject.optString("link");
					if (!TextUtils.isEmpty(loadLink)) {
						loadLink = Base64Utils.decode(loadLink);
						// Only the comment branch uses the four-argument form, with pushDes as the
						// title and the comment content as the body. The other branches show
						// pushDes as the body under the app-name title.
						onIMPushNotificationForWorkSystemLink(getContext(), msg.getPushDes(), msg.getContent(), loadLink);
					}
				} catch (Exception ignored) {
				}
			}
		} else if (message instanceof FeedLikeMessage) {
			FeedLikeMessage msg = (FeedLikeMessage) message;
			if (NotificationHelper.removeNotifiedRoomActiveMessageUuids(msg.getFeedId())) {
				return;
			}
			if (!SystemUtils.isAppBroughtToBackground() || !message.getOfflinePushIsEnabled()) {
				//前台或该消息不需要提醒
				return;
			}
			JSONObject jsonObject = JsonUtils.getJSONObject(Base64Utils.decode(msg.getPushExt()));
			if (jsonObject != null) {
				try {
					String loadLink = jsonObject.optString("link");
					if (!TextUtils.isEmpty(loadLink)) {
						loadLink = Base64Utils.decode(loadLink);
						onIMPushNotificationForWorkSystemLink(getContext(), msg.getPushDes(), loadLink);
					}
				} catch (Exception ignored) {
				}
			}
		} else if (message instanceof FeedChorusMessage) {
			FeedChorusMessage msg = (FeedChorusMessage) message;
			if (NotificationHelper.removeNotifiedRoomActiveMessageUuids(msg.getChorusId())) {
				return;
			}
			if (!SystemUtils.isAppBroughtToBackground() || !message.getOfflinePushIsEnabled()) {
				//前台或该消息不需要提醒
				return;
			}
			JSONObject jsonObject = JsonUtils.getJSONObject(Base64Utils.decode(msg.getPushExt()));
			if (jsonObject != null) {
				try {
					String loadLink = jsonObject.optString("link");
					if (!TextUtils.isEmpty(loadLink)) {
						loadLink = Base64Utils.decode(loadLink);
						onIMPushNotificationForWorkSystemLink(getContext(), msg.getPushDes(), loadLink);
					}
				} catch (Exception ignored) {
				}
			}
		} else if (message instanceof FeedCommentLikeMessage) {
			FeedCommentLikeMessage msg = (FeedCommentLikeMessage) message;
			if (NotificationHelper.removeNotifiedRoomActiveMessageUuids(msg.getFeedId())) {
				return;
			}
			if (!SystemUtils.isAppBroughtToBackground() || !message.getOfflinePushIsEnabled()) {
				//前台或该消息不需要提醒
				return;
			}
			JSONObject jsonObject = JsonUtils.getJSONObject(Base64Utils.decode(msg.getPushExt()));
			if (jsonObject != null) {
				try {
					String loadLink = jsonObject.optString("link");
					if (!TextUtils.isEmpty(loadLink)) {
						loadLink = Base64Utils.decode(loadLink);
						onIMPushNotificationForWorkSystemLink(getContext(), msg.getPushDes(), loadLink);
					}
				} catch (Exception ignored) {
				}
			}
		} else if (message instanceof FeedGiftsMessage) {
			FeedGiftsMessage msg = (FeedGiftsMessage) message;
			if (NotificationHelper.removeNotifiedRoomActiveMessageUuids(msg.getUuid())) {
				return;
			}
			if (!SystemUtils.isAppBroughtToBackground() || !message.getOfflinePushIsEnabled()) {
				//前台或该消息不需要提醒
				return;
			}
			JSONObject jsonObject = JsonUtils.getJSONObject(Base64Utils.decode(msg.getPushExt()));
			if (jsonObject != null) {
				try {
					String loadLink = jsonObject.optString("link");
					if (!TextUtils.isEmpty(loadLink)) {
						loadLink = Base64Utils.decode(loadLink);
						onIMPushNotificationForWorkSystemLink(getContext(), msg.getPushDes(), loadLink);
					}
				} catch (Exception ignored) {
				}
			}
		}
	}

	@Override
    public void onNotify(Object extra, int mid, Object... params) {
		if (mid == 1046) {
			if (params != null && params.length > 0) {
				if (params[0] instanceof OtherSingResultMessage) {
					OtherSingResultMessage otherSingResultMessage = (OtherSingResultMessage) params[0];
					if (TextUtils.equals("server", otherSingResultMessage.getClient())) {
						// Overwrites the stored count with the server's value; nothing is added or
						// compared.
						onSyncKdNum(otherSingResultMessage.getKdNum());
					}
				}
			}
		} else if (mid == 1047) {
			if (params != null && params.length > 0) {
				if (params[0] instanceof OtherRechargeMessage) {
					OtherRechargeMessage otherRechargeMessage = (OtherRechargeMessage) params[0];
					if (TextUtils.equals("server", otherRechargeMessage.getClient())) {
                        onSyncKdNum(otherRechargeMessage.getKdNum());
                        // The count is stored before event 72 is raised, so any observer reading
                        // the config during the event sees the new value.
                        EventProxy.notifyEvent(72);
					}
				}
			}
		}  else if (mid == 1049){
            if (params != null && params.length > 0) {
                if (params[0] instanceof OtherIntoOwnRoomMessage) {
                    OtherIntoOwnRoomMessage otherIntoOwnRoomMessage = (OtherIntoOwnRoomMessage) params[0];
                    if (TextUtils.equals("server", otherIntoOwnRoomMessage.getClient())) {
                        // The action string travels through to onOwnRoomInActive and is sent to
                        // the server only when the user is already in their own normal room.
                        onOwnRoomInActive(otherIntoOwnRoomMessage.getUuid(),otherIntoOwnRoomMessage.getMessage(),"ROOM_OTHER_USER_ENTER",otherIntoOwnRoomMessage.getOfflinePushIsEnabled());
                    }
                }
            }
		} else if (mid == 1050){
            if (params != null && params.length > 0) {
                if (params[0] instanceof OtherSingInOwnRoomMessage) {
                    OtherSingInOwnRoomMessage singInOwnRoomMessage = (OtherSingInOwnRoomMessage) params[0];
                    if (TextUtils.equals("server", singInOwnRoomMessage.getClient())) {
                        // Same path as 1049 with a different action string for the queue case.
                        onOwnRoomInActive(singInOwnRoomMessage.getUuid(),singInOwnRoomMessage.getMessage(),"MIC_OTHER_USER_QUEUE_ADD",singInOwnRoomMessage.getOfflinePushIsEnabled());
                    }
                }
            }
		} else if (mid == 1053) {
			if (params != null && params.length > 0) {
				if (params[0] instanceof LevelUpgradeMessage) {
					LevelUpgradeMessage levelUpgradeMessage = (LevelUpgradeMessage) params[0];
					if (TextUtils.equals("server", levelUpgradeMessage.getClient())) {
						// Passes the message's user, level info and count; onLevelUpgrade reads
						// the user's id and level, so the message must carry a user.
						onLevelUpgrade(levelUpgradeMessage.getUser(), levelUpgradeMessage.getLevelInfo(), levelUpgradeMessage.getKdNum());
					}
				}
			}

        } else if (mid == 1043){
            if (params != null && params.length > 0) {
                if (params[0] instanceof OtherTaskMessage) {
                    OtherTaskMessage task = (OtherTaskMessage) params[0];
                    if (TextUtils.equals("server", task.getClient())) {
                        onDailyTaskCompleted(task);
                    }
                }
            }
        } else if (mid == 1083){
            if (params != null && params.length > 0) {
                if (params[0] instanceof OtherGoldRechargeMessage) {
                    OtherGoldRechargeMessage goldRechargeMessage = (OtherGoldRechargeMessage) params[0];
                    if (TextUtils.equals("server", goldRechargeMessage.getClient())) {
                        // Gold count is stored before event 45 fires, mirroring the kd-count order
                        // above.
                        onSyncGoldNum(goldRechargeMessage.getGoldNum());
                        EventProxy.notifyEvent(45);
                    }
                }
            }
		} else if (mid == 1089) {
            if (params != null && params.length > 0) {
                if (params[0] instanceof OtherVipRechargeMessage) {
	                OtherVipRechargeMessage otherVipRechargeMessage = (OtherVipRechargeMessage) params[0];
	                if (TextUtils.equals("server", otherVipRechargeMessage.getClient())) {
		                // VIP availability is sampled before and after the expiry and count sync,
		                // and event 52 carries both flags. Example: expired before and a future
		                // expiry after gives false then true, so listeners can tell a fresh
		                // activation from a renewal.
		                boolean beforerecharge = BaseUserConfig.ins().isVipAvailable();
		                onSyncVipExpire(otherVipRechargeMessage.getVipExpires());
		                onSyncKdNum(otherVipRechargeMessage.getKdNum());
		                boolean afterrecharge = BaseUserConfig.ins().isVipAvailable();
		                EventProxy.notifyEvent(52, beforerecharge, afterrecharge,otherVipRechargeMessage.getReason(), otherVipRechargeMessage.getProductName());
	                }
                }
            }
        } else if (mid == 1091){
            if (params != null && params.length > 0) {
                if (params[0] instanceof SystemSettingsMessage) {
                    SystemSettingsMessage systemSettingsEntity = (SystemSettingsMessage) params[0];
                    if (TextUtils.equals("server", systemSettingsEntity.getClient())) {
                        onSyncSystemSettings(systemSettingsEntity);
                    }
                }
            }
        } else if(mid == 1095){
            if (params != null && params.length > 0) {
                if (params[0] instanceof OtherDressBackMessage) {
                    OtherDressBackMessage otherDressBackEntity = (OtherDressBackMessage) params[0];
                    if (TextUtils.equals("server", otherDressBackEntity.getClient())) {
                        onSyncDressBackSettings(otherDressBackEntity);
                    }
                }
            }
        } else if(mid == 1099){
            if (params != null && params.length > 0) {
                if (params[0] instanceof NotificationMessage) {
                    NotificationMessage message = (NotificationMessage) params[0];
                    if (TextUtils.equals("server", message.getClient())) {
                        onOwnNotificationInActive(message.getUuid(),message);
                    }
                }
            }
        } else if (mid == 1108){
            if (params != null && params.length > 0) {
        		if (params[0] instanceof UserDecorationBuffChangeMessage) {
        			UserDecorationBuffChangeMessage userDecorationBuffChangeMessage = (UserDecorationBuffChangeMessage)params[0];
        			if (TextUtils.equals("server", userDecorationBuffChangeMessage.getClient())) {
        				// Only the "sendGiftIntegral" change type is handled; any other type is
        				// ignored. Dividend and divisor are written together only when the entity
        				// passes assertSelfNonNull.
        				if (TextUtils.equals(userDecorationBuffChangeMessage.getType(), "sendGiftIntegral")) {
        					SendGiftIntegralEntity sendGiftIntegralEntity = userDecorationBuffChangeMessage.getSendGiftIntegralEntity();
        					if (sendGiftIntegralEntity != null && sendGiftIntegralEntity.assertSelfNonNull()) {
	                            HelperUtils.getHelperInstance().setSendGiftIntegralDividend(sendGiftIntegralEntity.getDividend());
	                            HelperUtils.getHelperInstance().setSendGiftIntegralDivisor(sendGiftIntegralEntity.getDivisor());
                            }
                        }
                    }
                }
            }
		} else if (mid == 1117){
            if (params != null && params.length > 0) {
                if (params[0] instanceof ClawDollBalanceChangeMessage) {
					ClawDollBalanceChangeMessage clawDollBalanceChangeMessage = (ClawDollBalanceChangeMessage) params[0];
					if (TextUtils.equals("server",clawDollBalanceChangeMessage.getClient())) {
						onSyncUserBalance(clawDollBalanceChangeMessage);
						EventProxy.notifyEvent(68);
					}
				}
			}
		} else if (mid == 1123){
			if (params != null && params.length > 0) {
				if (params[0] instanceof RoomTreasureCaptchaChangedMessage) {
					RoomTreasureCaptchaChangedMessage roomTreasureCaptchaChangedMessage = (RoomTreasureCaptchaChangedMessage) params[0];
					// Matches the room type case-insensitively against the normal and voice-chat
					// type strings; any other type changes neither switch. getRoomType must be
					// non-null here, as equalsIgnoreCase is called on it.
					if (roomTreasureCaptchaChangedMessage.getRoomType().equalsIgnoreCase(RoomConfig.RoomTypeEnum.Normal.type)){
						HelperUtils.getHelperAppInstance().setRoomTreasureCaptchaSwitch(roomTreasureCaptchaChangedMessage.isTreasureCaptchaOn());
					} else if (roomTreasureCaptchaChangedMessage.getRoomType().equalsIgnoreCase(RoomConfig.RoomTypeEnum.VoiceChat.type)) {
						HelperUtils.getHelperAppInstance().setVoiceChatRoomTreasureCaptchaSwitch(roomTreasureCaptchaChangedMessage.isTreasureCaptchaOn());
					}
				}
			}
		} else if (mid == 1124) {
            if (params != null && params.length > 0) {
                if (params[0] instanceof PaySuccessMessage) {
                    PaySuccessMessage paySuccessMessage = (PaySuccessMessage) params[0];
                    BranchAnalysis branchAnalysis = new BranchAnalysis();
                    // The price is scaled by 1/100 before reporting, so a price of 199 is sent as
                    // 1.99; the other fields go through unchanged.
                    branchAnalysis.eventBuy(BaseApplication.getContext(), paySuccessMessage.getFeature(), paySuccessMessage.getPrice() / 100.0, paySuccessMessage.getPayTransactionId(), paySuccessMessage.getProductCategory());
                }
            }
        } else if (mid == 1151){
			// Toasts must be shown on the main thread, so off-main callers post the same toast
			// through a Task to the UI thread.
			if(Looper.myLooper() == Looper.getMainLooper()){
				ToastUtils.showText(R.string.couple_today_limit);
            } else {
                new Task(-1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int action, Object[] para) {
                        ToastUtils.showText(R.string.couple_today_limit);
                    }
                }).postToUI();
            }
		} else if (mid == 1161) {
			// Both invite kinds share one handler; the create kind differs there in skipping the
			// uuid check and always showing the in-app hint.
			if (params[0] instanceof ChatRoomInviteMessage) {
				onReceiveChatRoomInviteMessage((ChatRoomInviteMessage) params[0]);
			}
		} else if (mid == 1162) {
			if (params[0] instanceof ChatRoomInviteCreateMessage) {
				onReceiveChatRoomInviteMessage((ChatRoomInviteCreateMessage) params[0]);
			}
		} else if (mid == 1163) {
			if (params != null && params.length > 0) {
				if (params[0] instanceof VoiceChatRoomOtherOpenMessage) {
					VoiceChatRoomOtherOpenMessage otherIntoOwnChatRoomMessage = (VoiceChatRoomOtherOpenMessage) params[0];
					if (TextUtils.equals("server", otherIntoOwnChatRoomMessage.getClient())) {
						onOwnChatRoomInActive(otherIntoOwnChatRoomMessage.getMessage(),otherIntoOwnChatRoomMessage.getRoomId(),otherIntoOwnChatRoomMessage.getUuid(),otherIntoOwnChatRoomMessage.getOfflinePushIsEnabled());
					}
				}
			}
		} else if (mid == 1167) {
            if (params != null && params.length > 0) {
                if (params[0] instanceof FamilyInfoChangedMessage) {
                    FamilyInfoChangedMessage familyInfoChangedMessage = (FamilyInfoChangedMessage) params[0];
                    // Family changes skip the client test and are applied whenever the payload has
                    // the right type.
                    onSyncFamilyInfo(familyInfoChangedMessage);
                }
            }
        } else if(mid == 1169) {
			if (params != null && params.length > 0) {
				if (params[0] instanceof FamilyKickOutMessage) {
					FamilyKickOutMessage familyKickOutMessage = (FamilyKickOutMessage) params[0];
					onKickedOutFromFamily(familyKickOutMessage);
				}
			}
		} else if(mid == 1168){
			if (params != null && params.length > 0) {
				if (params[0] instanceof FamilyChatOwnerChangeMessage) {
					FamilyChatOwnerChangeMessage familyChatOwnerChangeMessage = (FamilyChatOwnerChangeMessage) params[0];
					onFamilyChatOwnerChangeMessage(familyChatOwnerChangeMessage);
				}
			}
		} else if (mid == 1171) {
            if (params != null && params.length > 0) {
			    if (params[0] instanceof NoviceTaskMessage) {
			        // Shows the novice-task hint over the current top activity; nothing else in
			        // this branch is stored.
			        onNoviceTaskCompleted((NoviceTaskMessage)params[0]);
                }
            }
		} else if (mid == 1172) {
			if (params != null && params.length > 0) {
				if (params[0] instanceof ActivityRoomLockedMessage) {
					onActivityRoomLocked((ActivityRoomLockedMessage)params[0]);
				}
			}
		} else if (mid == 1173) {
			if (params != null && params.length > 0) {
				if (params[0] instanceof UserMedalChangeMessage) {
					UserMedalChangeMessage userMedalChangeMessage = (UserMedalChangeMessage)params[0];
					// Updates every medal entry whose id matches, not only the first, in both the
					// chat-area list and the profile-page list, then writes both lists back and
					// saves the wall through setUserWall. Without a stored wall nothing is
					// updated, but the hint below still shows.
					GoldenMedalPanelEntity userWall = BaseUserConfig.ins().getUserWall();
					if (userWall != null) {
						ArrayList<SimpleMedalWallEntity> simpleMedalWallEntities = userWall.getChatArea();
						if (simpleMedalWallEntities != null) {
							for (int i = 0; i < simpleMedalWallEntities.size(); i++) {
								SimpleMedalWallEntity simpleMedalWallEntity = simpleMedalWallEntities.get(i);
								if (simpleMedalWallEntity != null && simpleMedalWallEntity.getMedalId() == userMedalChangeMessage.getMedalId()) {
									simpleMedalWallEntity.setLevel(userMedalChangeMessage.getLevel());
									simpleMedalWallEntity.setLevelId(userMedalChangeMessage.getLevelId());
								}
							}
							userWall.setChatArea(simpleMedalWallEntities);
						}
						ArrayList<SimpleMedalWallEntity> medalWallPageSimpleMedalWallEntities = userWall.getProfilePage();
						if (medalWallPageSimpleMedalWallEntities != null) {
							for (int i = 0; i < medalWallPageSimpleMedalWallEntities.size(); i++) {
								SimpleMedalWallEntity simpleMedalWallEntity = medalWallPageSimpleMedalWallEntities.get(i);
								if (simpleMedalWallEntity != null && simpleMedalWallEntity.getMedalId() == userMedalChangeMessage.getMedalId()) {
									simpleMedalWallEntity.setLevel(userMedalChangeMessage.getLevel());
									simpleMedalWallEntity.setLevelId(userMedalChangeMessage.getLevelId());
								}
							}
							userWall.setProfilePage(medalWallPageSimpleMedalWallEntities);
						}
						BaseUserConfig.ins().setUserWall(userWall);
					}
					// The hint is raised after the wall is saved, whether or not a stored wall
					// existed.
					onUserMedalChangeMessage(userMedalChangeMessage);
				}
			}
		} else if (mid == 1191) {
			if (params != null && params.length > 0) {
				if (params[0] instanceof VipLevelChangedMessage) {
					VipLevelChangedMessage vipLevelChangedMessage = (VipLevelChangedMessage) params[0];
					if (TextUtils.equals("server", vipLevelChangedMessage.getClient())) {
						// The saved user object carries the new VIP level, and event 80 is raised
						// only after it is stored.
						BaseUserConfig.ins().onSave(vipLevelChangedMessage.getUser());
						//vip等级变更后的后续处理
						EventProxy.notifyEvent(80);
                    }
                }
            }
        } else if (mid == 1241) {
			if (params != null && params.length > 0) {
				if (params[0] instanceof ServerMaintainMessage) {
					ServerMaintainMessage serverMaintainMessage = (ServerMaintainMessage) params[0];
					if (TextUtils.equals("server", serverMaintainMessage.getClient())) {
						String content = serverMaintainMessage.getText();
						if (!TextUtils.isEmpty(content)) {
							// Empty maintenance text leaves the status untouched. Otherwise the
							// text is recorded with the current server time as derived from the
							// local clock.
							ServerMaintainManager.getLoadManager().updateStatus(content,TimeFormat.getServerTimeMillisByLocal());
						}
                    }
                }
            }
        }
	}

	/**
	 * With no live top activity nothing is shown. Otherwise the cached holder is reused when it
	 * still belongs to that activity, or rebuilt for it, and shown after the lock is released.
	 */
	private void onNoviceTaskCompleted(NoviceTaskMessage noviceTaskMessage) {
		Activity top = ActivityStack.getTopWithoutFinish();
		if (top != null) {
			mNoviceTaskImmersiveHintHolderLock.lock();
			NoviceTaskImmersiveHintHolder immersiveHintHolder;
			try {
				if (mNoviceTaskImmersiveHintHolder == null
						|| !mNoviceTaskImmersiveHintHolder.isSameDependency(top)) {
					mNoviceTaskImmersiveHintHolder = new NoviceTaskImmersiveHintHolder(top);
				}
				immersiveHintHolder = mNoviceTaskImmersiveHintHolder;
			} finally {
				mNoviceTaskImmersiveHintHolderLock.unlock();
			}
			if (immersiveHintHolder != null) {
				immersiveHintHolder.show();
			}
		}
	}

	//------------------------------------------------------------------------------------------------
	//  IM 聊天室邀请
	//  onReceiveChatRoomInviteMessageXXX
	//------------------------------------------------------------------------------------------------

	private void onReceiveChatRoomInviteMessage(BaseChatRoomInviteMessage message) {
		// Only plain invites are checked against NotificationHelper's uuid record; create invites
		// always continue.
		if (message instanceof ChatRoomInviteMessage
				&& NotificationHelper.removeNotifiedRoomActiveMessageUuids(message.getUuid())) {
			return;
		}
		// The received invite is reported before the foreground test, so it is reported even when
		// offline push is disabled and nothing is shown.
		new WantPlayManager().reportReceivedWantPlayInvite(mContext, message.getInviteId());
		if (!SystemUtils.isAppBroughtToBackground()) {
			showVoiceChatInviteImmersiveHint(message);
		} else {
			if (!message.getOfflinePushIsEnabled()) {
				//该消息不需要提醒
				return;
			}
			// In the background a create invite also queues or shows the in-app hint before the
			// system notification is built.
			if (message instanceof ChatRoomInviteCreateMessage) {
				showVoiceChatInviteImmersiveHint(message);
			}
			try {
				String chatRoomInviteRoomId = "";
				String title = "";
				String content = "";

				// The title depends on the play mode: guess-song and guess-word have their own
				// strings, and any other mode leaves the title empty, which is passed on as-is.
				if (VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong.type.equals(message.getPlayMode())) {
					title = getContext().getString(R.string.want_play_notification_title_guess_song);
				} else if (VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess.type.equals(message.getPlayMode())) {
					title = getContext().getString(R.string.want_play_notification_title_guess_word);
				}

				String source = "";
				// A plain invite carries its room id and source "inviteJoin"; a create invite
				// sends an empty room id and "inviteCreate". A type matching neither leaves the
				// content empty, so no notification is posted.
				if (message instanceof ChatRoomInviteMessage) {
					source = "inviteJoin";
					ChatRoomInviteMessage inviteMessage = (ChatRoomInviteMessage) message;
					chatRoomInviteRoomId = inviteMessage.getInviteRoomId();
					content = getContext().getString(R.string.want_play_notification_content);
				} else if (message instanceof ChatRoomInviteCreateMessage) {
					source = "inviteCreate";
					content = getContext().getString(R.string.want_play_room_invite_enter_and_invite2);
				}
				// The invite link is Base64-encoded by the creator before being handed on as the
				// notification target.
				String inviteLink = new WebIntentCreator()
						.buildVoiceRoomInviteIntent(chatRoomInviteRoomId, message.getInviteId()
								,source, message.getPlayMode()).generateBase64();
				onIMPushNotificationForSystem(getContext(), title, content, inviteLink);
			} catch (Exception ignored) {
			}
		}
	}

	//------------------------------------------------------------------------------------------------
	//  IM 每日任务完成
	//  onDailyTaskCompleted
	//------------------------------------------------------------------------------------------------
    private void onDailyTaskCompleted(final OtherTaskMessage message) {
        // Beyond the base non-finishing condition, the text input, browser and share screens are
        // excluded as hint hosts. The same condition is checked again on tap, because the top
        // activity may have changed by then.
        ActivityStack.ConditionWithoutFinish condition = new ActivityStack.ConditionWithoutFinish() {
            @Override
            public boolean onCompare(Activity activity) {
                return super.onCompare(activity)
                        && !(activity instanceof TextInputActivity)
                        && !(activity instanceof BrowserActivity)
                        && !(activity instanceof NewShareActivity);
            }
        };
        final Activity top = ActivityStack.getTop(condition);
        if (top != null) {
            // The hint shows the task message, opens the daily task screen with the task id as
            // extra "id" on tap, and is shown for 10 * 1000, that is 10000, in the unit
            // ImmersiveHint uses.
            ImmersiveHint.make(ImmersiveConfig.Type.Hint, top, message.getMessage(), R.string.room_task_receive_reward, new HintAction() {
                @Override
                public void onAction() {
                    Activity top = ActivityStack.getTop(condition);
                    if (top != null) {
                        try {
                            Intent i = new Intent(top, DailyTasksActivity.class);
                            i.putExtra("id", message.getTaskId());
                            top.startActivity(i);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }).show(10 * 1000);
        }
    }

	//------------------------------------------------------------------------------------------------
	//  IM 酷币数量同步
	//  onSyncKdNum
	//------------------------------------------------------------------------------------------------

    private void onSyncKdNum(final int kdNum) {
        // Replaces the stored kd count with the server value.
        BaseUserConfig.ins().setKdNum(kdNum);
    }

    //------------------------------------------------------------------------------------------------
    //  IM vip到期时间同步
    //  onSyncVipExpire
    //------------------------------------------------------------------------------------------------

    private void onSyncVipExpire(final long vipExpire) {
        BaseUserConfig.ins().setVipExpires(vipExpire);
    }

    //------------------------------------------------------------------------------------------------
    //  IM 系统设置变更
    //  onSyncSystemSettings
    //------------------------------------------------------------------------------------------------

    private void onSyncSystemSettings(final SystemSettingsMessage entity) {
        // Only the sticker switch is read from the settings message.
        HelperUtils.getHelperAppInstance().setNormalRoomStickerSwitch(entity.getChartletSwitch());
    }

    //------------------------------------------------------------------------------------------------
    //  IM 装扮还原
    //  onSyncDressBackSettings
    //------------------------------------------------------------------------------------------------

    private void onSyncDressBackSettings(final OtherDressBackMessage entity){
        // Restores decorations only when the message asks for it; a null message does nothing.
        if(entity != null && entity.isNeedBack()){
			BaseUserConfig.ins().dressBack(entity.getType(),entity.getIds());
        }
    }

	//------------------------------------------------------------------------------------------------
	//  IM 用户级别提升
	//  onLevelUpgrade
	//------------------------------------------------------------------------------------------------

	/**
	 * 用户级别提升
	 */
	private void onLevelUpgrade(BaseUserEntity user, LevelUpNotificationEntity levelInfo, long kdNum) {
		// The level is stored only when the message's user is the logged-in one; the hint below is
		// still shown for any user.
		if (BaseUserConfig.ins().isLogin(user.getUserId())) {
			BaseUserConfig.ins().setLevel(user.getLevel());
		}

		// -1 marks "no count in this message". Example: kdNum 250 is stored, while -1 leaves the
		// stored count unchanged.
		if (kdNum != -1) {
			BaseUserConfig.ins().setKdNum(kdNum);
		}

		//用户处在房间内时不提示
		if (RoomManager.isAnyRoomActExists()
                || FlashCarouselRoomManager.Companion.isAnyRoomActExists()) {
			return;
		}

		final Activity top = ActivityStack.getTopWithoutFinish();
		if (top != null) {
			// The hint text includes the new level; on tap the current top activity opens the
			// level/charm page at index 0.
			ImmersiveHint.make(ImmersiveConfig.Type.Hint, top, top.getString(R.string.level_notification_message_hint, user.getLevel()), R.string.view, new HintAction() {
				@Override
				public void onAction() {
					Activity top = ActivityStack.getTop();
					if (top != null) {
						UserLevelCharmActivity.startUserLevelCharmActivity(top, 0);
					}
				}
			}).show();
		}
	}

	//------------------------------------------------------------------------------------------------
	//  IM 聊天室消息通知推送：
	//  onOwnRoomInActive
	//------------------------------------------------------------------------------------------------

    /**
     * IM长连接通知自己房间的动态
     * @param method  服务器的通知方式
     */
    private void onOwnRoomInActive(String uuid, String message, final String method, boolean offlinePushIsOpen){
        // The uuid check runs before the context check and the foreground test, so it applies in
        // every state.
        Context context = getContext();
        if(NotificationHelper.removeNotifiedRoomActiveMessageUuids(uuid)){
            return;
        }
        if (context == null) {
            return;
        }
        if (!SystemUtils.isAppBroughtToBackground()) {
            if (RoomManager.isAnyRoomActExists()) {
                RoomManager roomActivity = RoomManager.currentNullableInstance();
                // When the user is already inside their own normal room, the hint is replaced by a
                // silent POST to the server carrying roomId and the action string. Any other room,
                // or no room, shows the back-to-own-room hint.
                if(null != roomActivity && TextUtils.equals(BaseUserConfig.ins().getRoomId(),roomActivity.getConfigurationManager().getRoomId())){
                    HashMap<String, String> params = new HashMap<>(2);
                    params.put("roomId", BaseUserConfig.ins().getRoomId());
                    params.put("action", method);
                    new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                            .interfaceName("/api/im/invalidremind")
                            .httpMethodEnum(HttpMethodEnum.POST)
                            .param(params)
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                            .isShowToast(false)
                            .buildOwn()
                            .enqueue();
                }else {
                    showOwnRoomInActiveImmersiveHint(message);
                }
            }else {
                showOwnRoomInActiveImmersiveHint(message);
            }
        } else {
            // In the background, with offline push enabled, a notification with id 7 and the
            // app-name title opens the browser intent for a normal room.
            if (!offlinePushIsOpen) return;   // 该消息不需要提醒
            NotificationHelper.defaultNotify(
                    7
                    ,context
                    ,context.getString(com.pushsdk.R.string.app_name)
                    ,message
                    ,getFanciedJumpRoomIntent(context, RoomConfig.RoomTypeEnum.Normal)
            );
        }
    }

    /**
     * 语音聊天室IM长连接通知自己房间的动态
     */
    private void onOwnChatRoomInActive(String message,String roomId,String uuid,boolean offlinePushIsOpen){
        Context context = getContext();
        if(NotificationHelper.removeNotifiedRoomActiveMessageUuids(uuid)){
            return;
        }
        if (context == null) {
            return;
        }
        if (!SystemUtils.isAppBroughtToBackground()) {
            VoiceChatRoomManager roomActivity = VoiceChatRoomManager.currentNullableInstance();
            if(null != roomActivity) {
                String curRoomId = roomActivity.getConfigurationManager().getRoomId();
                // The hint is skipped only when the message's room id equals the voice chat room
                // currently open; with no open room the hint always shows.
                if (!TextUtils.equals(roomId,curRoomId)){
                    showOwnVoiceChatRoomInActiveImmersiveHint(message);
                }
            }else {
                showOwnVoiceChatRoomInActiveImmersiveHint(message);
            }
        } else {
            if (!offlinePushIsOpen) return;   // 该消息不需要提醒
            // Shares notification id 7 with the normal-room path, so the two room notifications
            // replace each other.
            NotificationHelper.defaultNotify(
                    7
                    ,context
                    ,context.getString(com.pushsdk.R.string.app_name)
                    ,message
                    ,getFanciedJumpRoomIntent(context, RoomConfig.RoomTypeEnum.VoiceChat)
            );
        }
    }

    /**
     * IM长连接通知用户系统通知
     */
    private void onOwnNotificationInActive(String uuid,NotificationMessage message){
	    Context context = getContext();
	    if(NotificationHelper.removeNotifiedRoomActiveMessageUuids(uuid)){
		    return;
	    }
	    if (context == null || message == null) {
		    return;
	    }
	    // System notifications reach the user only in the background; in the foreground they are
	    // dropped without any hint.
	    if (!SystemUtils.isAppBroughtToBackground()){
		    return;
	    }
	    Uri link = null;
	    try {
		    // The link is Base64-decoded and then parsed; any failure leaves link null and no
		    // notification is posted.
		    link = Uri.parse(Base64Utils.decode(message.getLink()));
	    } catch (Exception e) {
	    }
	    if(link != null) {
		    Intent bIntent = BrowserActivity.generateIntent(context);
		    bIntent.setData(link);
		    // The extra is set to false on every link notification this object builds, whatever
		    // scheme the link has.
		    bIntent.putExtra("BROWSER_HAS_NOT_WEB_SCHEME", false);
		    NotificationHelper.Simple.show(
				    getContext(),
				    message.getTitle(),
				    message.getContent(),
				    message.getImage(),
				    CommonUtils.getPendingIntentActivity(context, 0, bIntent),
				    null
		    );
	    }
    }

	//------------------------------------------------------------------------------------------------
	//  IM 金币数量同步
	//  onSyncGoldNum
	//------------------------------------------------------------------------------------------------

    private void onSyncGoldNum(final int goldNum) {
        // Replaces the stored gold coin count with the server value.
        BaseUserConfig.ins().setGoldCoinNum(goldNum);
    }
	//------------------------------------------------------------------------------------------------
	//  IM 用户余额同步
	//  onSyncUserBalance
	//------------------------------------------------------------------------------------------------

	private void onSyncUserBalance(final ClawDollBalanceChangeMessage message) {
		// Stores token and diamond balances together from one message.
		BaseUserConfig.ins().setClawDollUserBalance(message.getToken(),message.getDiamond());
	}

	private void onSyncFamilyInfo(FamilyInfoChangedMessage message) {
		FamilyEntity familyEntity = message.getFamily();
		if (familyEntity != null) {
			// updateUserFamily returns which family was added, removed or updated, and each
			// non-null part triggers its own chat sync. Several can apply from a single result.
			FamilyUpdatedResult updatedResult = BaseUserConfig.ins().updateUserFamily(familyEntity, null);
			if (updatedResult != null) {
				if (updatedResult.appendedFamily != null) {
					IMManagerParty.instance().getExtChat().initGroupConversationMemberModule(BaseUserConfig.ins().getUserIdInt(), updatedResult.appendedFamily);
				}
				if (updatedResult.removedFamily != null) {
					// Leaving is synced with reason code 1 and the message's send time for the
					// removed family's group.
					IMManagerParty.instance().getExtChat().callSyncLeaveFamilyChatGroupBecauseLeaveFamily(1, updatedResult.removedFamily.getGroupId(), message.getSendTime());
				}
				if (updatedResult.updatedFamily != null) {
					IMManagerParty.instance().getExtChat().callSyncFamilyGroupChatConversationFamilyInformation(updatedResult.updatedFamily);
				}
			}
		}
	}

	private void onKickedOutFromFamily(FamilyKickOutMessage message) {
		BaseUserConfig baseUserConfig = BaseUserConfig.ins();
		if (message != null) {
			FamilyEntity userFamily = baseUserConfig.getUserFamily();
			// Only a kick from the user's current family clears it; a kick naming another group id
			// is ignored. The clear goes through updateUserFamily(null, null), and its diff drives
			// the same chat sync as onSyncFamilyInfo.
			if (userFamily != null && TextUtils.equals(userFamily.getGroupId(), message.getGroupId())) {
				FamilyUpdatedResult updatedResult = baseUserConfig.updateUserFamily(null, null);
				if (updatedResult != null) {
					if (updatedResult.appendedFamily != null) {
						IMManagerParty.instance().getExtChat().initGroupConversationMemberModule(BaseUserConfig.ins().getUserIdInt(), updatedResult.appendedFamily);
					}
					if (updatedResult.removedFamily != null) {
						IMManagerParty.instance().getExtChat().callSyncLeaveFamilyChatGroupBecauseLeaveFamily(1, updatedResult.removedFamily.getGroupId(), message.getSendTime());
					}
					if (updatedResult.updatedFamily != null) {
						IMManagerParty.instance().getExtChat().callSyncFamilyGroupChatConversationFamilyInformation(updatedResult.updatedFamily);
					}
				}
			}
		}
	}

	private void onFamilyChatOwnerChangeMessage(FamilyChatOwnerChangeMessage message) {
		BaseUserConfig userConfig = BaseUserConfig.ins();
		if (message != null) {
			FamilyEntity familyEntity = userConfig.getUserFamily();
			// Applies only to the user's current family. The operated member is tested first, so
			// if the user is both the operated member and the operator, the operated member's role
			// wins. A null role leaves the family untouched.
			if (familyEntity != null && TextUtils.equals(familyEntity.getGroupId(), message.getGroupId())) {
				GroupUserEntity operatedMember = message.getOperatedMember();
				GroupUserEntity operator = message.getOperator();
				if (operatedMember != null && userConfig.getUserIdInt() == operatedMember.getUserId()) {
					GroupRoleEntity role = operatedMember.getRole();
					if (role != null) {
						userConfig.updateUserFamily(familyEntity, role);
					}
				} else if (operator != null && userConfig.getUserIdInt() == operator.getUserId()) {
					GroupRoleEntity role = operator.getRole();
					if (role != null) {
						userConfig.updateUserFamily(familyEntity, role);
					}
				}
			}
		}
	}

	private void onActivityRoomLocked(ActivityRoomLockedMessage activityRoomLockedMessage) {
		String content = activityRoomLockedMessage.getNotice();
		// A null or empty notice shows nothing.
		if (content != null && content.length() > 0) {
			showActivityRoomLockedImmersiveHint(content);
		}
	}

	private void onUserMedalChangeMessage(UserMedalChangeMessage message) {
		Context context = getContext();
		if (context == null) {
			return;
		}
		// Without the main activity in the stack, the medal hint is recorded for later display;
		// otherwise it is shown over the current top activity.
		if (!ActivityStack.isExist(PelnoRenActivity.class)) {
			DelayedHintsRecorder.addRecorder(new DelayedHintsRecorder.HintsRecorder(new UserMedalChangeImmersiveHintHolder(message)));
		} else {
			ImmersiveHint.make(ImmersiveConfig.Type.Hint, ActivityStack.getTop(), new UserMedalChangeImmersiveHintHolder(message)).show();
		}
    }

	private PendingIntent getFanciedJumpRoomIntent(Context ctx, RoomConfig.RoomTypeEnum type) {
		// Wraps the browser room intent in an activity PendingIntent with request code 0 for
		// notifications.
		return CommonUtils.getPendingIntentActivity(ctx, 0, buildBrowserIntent(ctx,type));
	}

	private Intent buildBrowserIntent(Context ctx, RoomConfig.RoomTypeEnum type) {
		Intent bIntent = BrowserActivity.generateIntent(ctx);
		// The browser intent carries a flag extra of 1 and the room type string, and the same
		// builder serves both notification taps and hint actions.
		bIntent.putExtra("fancied_hyperlink_jump", 1);
		bIntent.putExtra("roomType",type.type);
		return bIntent;
	}

	//------------------------------------------------------------------------------------------------
	//  IB 私聊消息沉浸式提醒：
	//  showPrivateChatImmersiveHint
	//------------------------------------------------------------------------------------------------
	private void showPrivateChatImmersiveHint(ChatRecentInfo chatConversation) {
        // Only conversation type 1 can raise a hint.
        if(chatConversation == null || chatConversation.getConversationType()!= 1) {
            return;
        }
        int messageHint = BaseUserConfig.ins().getPrivateChatNotice();
        // A notice setting of 1 always allows the hint, and 2 allows it only once server time is
        // past the stored notice time; any other value blocks it. Example: setting 2, server time
        // 1000, stored time 1200 blocks the hint; at 1300 it shows.
        if (messageHint != 1 && (messageHint != 2
                || TimeFormat.getServerTimeByLocal() <= BaseUserConfig.ins().getPrivateChatNoticeTime())) {
            return;
        }

        BaseUserEntity user = chatConversation.getUser();
        int unreadCount = chatConversation.getUnreadCount();
        String content = chatConversation.getLastMsg();
        PrivateAbstractMessage.SysTag sysTag = chatConversation.getLastMsgSysTag();

        // The user id must pass either the natural-user or the AI-chat test in IMConstant, and the
        // preview text must be non-empty.
        if(user == null || !(IMConstant.hasNaturalUserId(user.getUserId())
                || IMConstant.hasAIChatUserId(user.getUserId())) || TextUtils.isEmpty(content)) {
            return;
        }
		// The hint host is the top activity that is not finishing and is neither the text input
		// nor the browser screen.
		Activity top = ActivityStack.getTop(new ActivityStack.IConditionListener() {
			@Override
			public boolean onCompare(Activity activity) {
				return !activity.isFinishing()
						&& !(activity instanceof TextInputActivity)
						&& !(activity instanceof BrowserActivity)
						;
			}
		});
        // A hint needs the main activity in the stack, an open chat dialog for this user absent,
        // and a host that either has no say or agrees through shouldShowImmersiveHint.
        if (ActivityStack.isExist(PelnoRenActivity.class)
                && top != null
                && !ChatDialogInstanceHolder.Companion.hasAnyInstance(top, user.getUserId())
                && (!(top instanceof PrivateChatImmersiveHintDependency)
                || ((PrivateChatImmersiveHintDependency)top).shouldShowImmersiveHint(user))
		) {

	        final RecentExtraInfo recentExtraInfo = RecentExtInfoUtil.toRecentExtraInfo(chatConversation.getExtra());
            PrivateChatImmersiveHintHolder immersiveHintHolder;
	        mPrivateChatImmersiveHintHolderLock.lock();
	        try {
		        // Reuse keeps the holder on screen and updates user, content, unread count and
		        // extra; the sysTag is taken only when a new holder is created.
		        if (mPrivateChatImmersiveHintHolder == null
				        || !mPrivateChatImmersiveHintHolder.isSameDependency(top)) {
			        mPrivateChatImmersiveHintHolder = new PrivateChatImmersiveHintHolder(
					        top,
					        user,
					        sysTag,
					        content,
					        unreadCount,
					        recentExtraInfo
			        );
		        } else {
			        mPrivateChatImmersiveHintHolder.update(user, content, unreadCount, recentExtraInfo);
		        }
                immersiveHintHolder = mPrivateChatImmersiveHintHolder;
	        } finally {
		        mPrivateChatImmersiveHintHolderLock.unlock();
            }
            if(immersiveHintHolder!=null) {
                immersiveHintHolder.show();
            }
        }
	}

	/**
	 * Uses the plain private-chat default title when the given title is empty.
	 */
	private void showPrivateChatNotify(int uid, String title, String content, String link){
		showPrivateChatNotify(uid, title, content, link, false);
	}

	private void showPrivateChatNotify(int uid, String title, String content, String link, boolean isInvitation){
		// The uid is handed to NotificationHelper together with the context; an empty title
		// becomes the invitation default when isInvitation is true and the plain private-chat
		// default otherwise.
		NotificationHelper.Simple.showPrivateChatNotify(getContext(),
				uid,
				TextUtils.isEmpty(title)
						? getContext().getResources().getString((!isInvitation ? R.string.private_chat_notice_title : R.string.private_chat_invite_notice_title))
						: title,
				content,
				link
		);
	}

	//------------------------------------------------------------------------------------------------
	//  IB 群聊消息沉浸式提醒：
	//  showGroupChatImmersiveHint
	//------------------------------------------------------------------------------------------------
	private void showGroupChatImmersiveHint(ChatRecentInfo chatConversation) {
		// Group hints share the private chat's type-1 gate and the same notice-setting rule,
		// including the time window for setting 2.
		if(chatConversation == null || chatConversation.getConversationType()!= 1) {
			return;
		}
		int messageHint = BaseUserConfig.ins().getPrivateChatNotice();
		if (messageHint != 1 && (messageHint != 2
				|| TimeFormat.getServerTimeByLocal() <= BaseUserConfig.ins().getPrivateChatNoticeTime())) {
			return;
		}

		AbsChatGroupEntity group = chatConversation.getGroup();
		int unreadCount = chatConversation.getUnreadCount();
		// getNotice is called on any non-null group, so a group must always carry a notice object.
		boolean unreadNotice = (group != null && group.getNotice().hasNoticeUnRead());
		String tempContent = chatConversation.getLastMsg();
		PrivateAbstractMessage.SysTag sysTag = chatConversation.getLastMsgSysTag();
		final AbstractMessage message = chatConversation.getAbstractMessage();
		String content = null;
		if (message != null) {
			final Context context = BaseApplication.getContext();
			if (context != null) {
				final Resources res = context.getResources();
				// Prefers the generator's preview of the last message and falls back to the
				// conversation's stored text when the generator gives nothing or no context is
				// available.
				content = new GroupMessagePreviewTextGenerator(res)
						.buildRecentConversationDisplayText(false, true, message);
			}
		}
		if (TextUtils.isEmpty(content)) {
			content = tempContent;
		}

		if(group == null || TextUtils.isEmpty(content)) {
			return;
		}
		Activity top = ActivityStack.getTop(new ActivityStack.IConditionListener() {
			@Override
			public boolean onCompare(Activity activity) {
				return !activity.isFinishing()
						&& !(activity instanceof TextInputActivity)
						&& !(activity instanceof BrowserActivity)
						;
			}
		});
		// Same gating as the private hint, except the open-dialog check looks for this group id
		// and the host's shouldShowImmersiveHint receives the group.
		if (ActivityStack.isExist(PelnoRenActivity.class)
				&& top != null
				&& !ChatDialogInstanceHolder.Companion.hasAnyInstanceGroup(top, group.getGroupId())
				&& (!(top instanceof PrivateChatImmersiveHintDependency)
				|| ((PrivateChatImmersiveHintDependency)top).shouldShowImmersiveHint(group))
		) {

			final RecentExtraInfo recentExtraInfo = RecentExtInfoUtil.toRecentExtraInfo(chatConversation.getExtra());
			GroupImmersiveHintHolder immersiveHintHolder;
			mGroupImmersiveHintHolderLock.lock();
			try {
				if (mGroupImmersiveHintHolder == null
						|| !mGroupImmersiveHintHolder.isSameDependency(top)) {
					// A new holder takes the unread-notice flag but not the unread count; only
					// update receives the count.
					mGroupImmersiveHintHolder = new GroupImmersiveHintHolder(
							top,
							chatConversation,
							group,
							sysTag,
							content,
							recentExtraInfo,
							unreadNotice
					);
				} else {
					mGroupImmersiveHintHolder.update(group, chatConversation, content, unreadCount, recentExtraInfo, unreadNotice);
				}
				immersiveHintHolder = mGroupImmersiveHintHolder;
			} finally {
				mGroupImmersiveHintHolderLock.unlock();
			}
			if(immersiveHintHolder!=null) {
				immersiveHintHolder.show();
			}
		}
	}

	//------------------------------------------------------------------------------------------------
	//  IB 回到自己房间提醒：
	//  showOwnRoomInActiveImmersiveHint
	//------------------------------------------------------------------------------------------------

	private void showOwnRoomInActiveImmersiveHint(String message) {
		Context context = getContext();
		if (context == null) {
			return;
		}
		// No own-room hint while the voice chat room activity is in the stack.
		if(ActivityStack.isExist(VoiceChatRoomActivity.class)) {
			return;
		}
		// Without the main activity the hint is recorded for delayed display. Its tap action looks
		// up the top activity when tapped, not now, and opens the normal-room browser intent.
		if (!ActivityStack.isExist(PelnoRenActivity.class)) {
			DelayedHintsRecorder.addRecorder(new DelayedHintsRecorder.HintsRecorder(message, context.getString(R.string.back_to_own_room), new HintAction() {
				@Override
				public void onAction() {
					Activity top = ActivityStack.getTop();
					if (top != null) {
						top.startActivity(buildBrowserIntent(top, RoomConfig.RoomTypeEnum.Normal));
					}
				}
			}));
		} else {
			ImmersiveHint.make(ImmersiveConfig.Type.Hint, ActivityStack.getTop(), message, R.string.back_to_own_room, new HintAction() {
				@Override
				public void onAction() {
					Activity top = ActivityStack.getTop();
					if (top != null) {
						top.startActivity(buildBrowserIntent(top, RoomConfig.RoomTypeEnum.Normal));
					}
				}
			}).show();
		}
	}

	private void showOwnVoiceChatRoomInActiveImmersiveHint(String message)
	{
		Context context = getContext();
		if (context == null) {
			return;
		}
		// Same delay-or-show rule as the normal-room hint, but with no voice chat room check and a
		// voice-chat room type in the tap intent.
		if (!ActivityStack.isExist(PelnoRenActivity.class)) {
			DelayedHintsRecorder.addRecorder(new DelayedHintsRecorder.HintsRecorder(message, context.getString(R.string.back_to_own_room), new HintAction() {
				@Override
				public void onAction() {
					Activity top = ActivityStack.getTop();
					if (top != null) {
						top.startActivity(buildBrowserIntent(top, RoomConfig.RoomTypeEnum.VoiceChat));
					}
				}
			}));
		} else {
			ImmersiveHint.make(ImmersiveConfig.Type.Hint, ActivityStack.getTop(), message, R.string.back_to_own_room, new HintAction() {
				@Override
				public void onAction() {
					Activity top = ActivityStack.getTop();
					if (top != null) {
						top.startActivity(buildBrowserIntent(top, RoomConfig.RoomTypeEnum.VoiceChat));
					}
				}
			}).show();
		}
	}
	//------------------------------------------------------------------------------------------------
    //  IB 聊天室邀请消息显示控制：
    //  showVoiceChatInviteImmersiveHint
    //------------------------------------------------------------------------------------------------

    private void showVoiceChatInviteImmersiveHint(BaseChatRoomInviteMessage message) {
		VoiceChatRoomManager voiceChatRoomManager = VoiceChatRoomManager.currentNullableInstance();
		// An open voice chat room may veto the hint; with no room open this check passes.
		if (voiceChatRoomManager != null && !voiceChatRoomManager.showVoiceChatInviteImmersiveHint(message)) {
			return;
		}
        // Invites outside their valid time window show nothing.
        if(!message.isInTime()) {
            return;
        }
		final Activity top = ActivityStack.getTop(new ActivityStack.IConditionListener() {
			@Override
			public boolean onCompare(Activity activity) {
				return !activity.isFinishing()
						&& !(activity instanceof TextInputActivity)
						&& !(activity instanceof BrowserActivity);
			}
		});
        if (!ActivityStack.isExist(PelnoRenActivity.class)) {
            // Without the main activity a holder with a null dependency is recorded for later
            // display, and the cached holder is left untouched.
            DelayedHintsRecorder.addRecorder(new DelayedHintsRecorder.HintsRecorder(new VoiceChatRoomInviteImmersiveHintHolder(null, message)));
        } else if (top != null && (!(top instanceof VoiceChatInviteImmersiveHintDependency) || ((VoiceChatInviteImmersiveHintDependency)top).shouldVoiceChatInviteShowImmersiveHint())) {
			VoiceChatRoomInviteImmersiveHintHolder immersiveHintHolder;
			mVoiceChatRoomInviteImmersiveHintHolderLock.lock();
			try {
				// An existing holder for the same host is updated with the new invite rather than
				// rebuilt.
				if (mVoiceChatImmersiveHintHolder == null || !mVoiceChatImmersiveHintHolder.isSameDependency(top)) {
					mVoiceChatImmersiveHintHolder = new VoiceChatRoomInviteImmersiveHintHolder(top, message);
				} else {
                    mVoiceChatImmersiveHintHolder.update(message);
				}
				immersiveHintHolder = mVoiceChatImmersiveHintHolder;
			} finally {
				mVoiceChatRoomInviteImmersiveHintHolderLock.unlock();
			}
			if (immersiveHintHolder != null) {
				immersiveHintHolder.show();
			}
        }
    }

	//------------------------------------------------------------------------------------------------
	//  IB 发现活动房间被锁房提醒
	//  showActivityRoomLockedImmersiveHint
	//------------------------------------------------------------------------------------------------

	private void showActivityRoomLockedImmersiveHint(String content) {
		Context context = getContext();
		if (context == null) {
			return;
		}
		if (!ActivityStack.isExist(PelnoRenActivity.class)) {
			// Stored for later with no action text and no action, so the delayed hint is text
			// only.
			DelayedHintsRecorder.addRecorder(new DelayedHintsRecorder.HintsRecorder(content,null,null));
		} else {
			ImmersiveHint.make(ImmersiveConfig.Type.Hint, ActivityStack.getTop(), content).show();
		}
	}

	//------------------------------------------------------------------------------------------------
	//  IB 离线通知：消息提醒
	//
	//  onIMPushNotificationForSystem(Context ctx, String content, String link)
	//  onIMPushNotificationForSystem(Context ctx, String title, String content, String link)
	//------------------------------------------------------------------------------------------------

	private void onIMPushNotificationForSystem(Context ctx, String content, String link) {
		// Supplies the app name as the title.
		String title = ctx.getString(com.pushsdk.R.string.app_name);
		onIMPushNotificationForSystem(ctx, title, content, link);
	}

	private void onIMPushNotificationForWorkSystemLink(Context ctx, String content, String link) {
		// Passes an empty title, which the four-argument form replaces with the app name.
		onIMPushNotificationForWorkSystemLink(ctx, "", content, link);
	}

	private void onIMPushNotificationForWorkSystemLink(Context ctx, String title, String content, String link) {
		// Empty content or link posts nothing. A link that fails to parse leaves null intent data,
		// and the notification is still posted.
		if (ctx == null || TextUtils.isEmpty(content) || TextUtils.isEmpty(link)) {
			return;
		}
		Uri uri = null;
		try {
			uri = Uri.parse(link);
		} catch (Exception ignored) {}
		Intent bIntent = BrowserActivity.generateIntent(ctx);
		bIntent.setData(uri);
		bIntent.putExtra("BROWSER_HAS_NOT_WEB_SCHEME", false);
		// Posted under id 5 through the variant without the traditional style, with the title
		// falling back to the app name.
		NotificationHelper.defaultNotifyWithoutTraditional(
				5
				, ctx
				, TextUtils.isEmpty(title) ? ctx.getString(com.pushsdk.R.string.app_name) : title
				, content
				, CommonUtils.getPendingIntentActivity(ctx, 0, bIntent)
		);
	}

	private void onIMPushNotificationForSystem(Context ctx, String title, String content, String link) {
		// Same guards as the work variant, but the title is used exactly as given, even when
		// empty, and the notification is posted under id 6.
		if (ctx == null || TextUtils.isEmpty(content) || TextUtils.isEmpty(link)) {
			return;
		}
		Uri uri = null;
		try {
			uri = Uri.parse(link);
		} catch (Exception ignored) {}
		Intent bIntent = BrowserActivity.generateIntent(ctx);
		bIntent.setData(uri);
		bIntent.putExtra("BROWSER_HAS_NOT_WEB_SCHEME", false);
        NotificationHelper.defaultNotify(
                6
                , ctx
                , title
                , content
                , CommonUtils.getPendingIntentActivity(ctx, 0, bIntent)
        );
	}

	/**
	 * Returns this object, so chat notification callbacks land on the same handlers as the other
	 * events.
	 */
	@Override
	public IMManagerPartyExtChat.INotificationListener getChatNotifyListener() {
		return this;
	}

	//---------------------------------------------------------------------------------
	// 通知通道
	//---------------------------------------------------------------------------------

	@Override
	public void onUserForceOffline() {
	}

	@Override
	public void onChatNotifyClear() {
	}
}
