/*
 * Builds group-chat messages of several kinds (text, image, image-text, sticker, tips, shared
 * accompaniment group, shared accompaniment, shared works) and hands each one to the chat core for
 * sending. Every public send method fills a type-specific builder and funnels it into innerSend.
 * innerSend stamps the builder with group data from the shared ChatGroupAttributes and sender data
 * from BaseUserConfig, checks it, builds the message and calls the core. The core is held weakly,
 * so once it is gone every send and isSending call returns false.
 */
package com.pelnoren.chunk.app.im.chat;

import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatStickerMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatTipsMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatImageMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatImageTextMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyGroupMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareWorksMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTextMessage;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SensitiveFilter;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributes;
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity;
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 消息发送器
 */
public class ConversationGroupMessageSender {
	/**
	 * Held weakly so this sender does not keep the core alive; each use re-reads it and treats a
	 * cleared reference as failure.
	 */
	private final WeakReference<IMManagerPartyExtChat> mCoreReference;
	/**
	 * Read on every innerSend call, so group id, group type and role come from whatever these
	 * attributes hold at send time.
	 */
	private final ChatGroupAttributes chatGroupAttrs;

	ConversationGroupMessageSender(IMManagerPartyExtChat core, ChatGroupAttributes attrs) {
		this.mCoreReference = new WeakReference<>(core);
		this.chatGroupAttrs = attrs;
	}

	/**
	 * 发送一条文本消息
	 *
	 * @param body 消息内容
	 * @return 是否发送成功。注意：成功创建发送的消息对象，并开始发送，就算发送成功
	 */
	public final boolean sendTextMessage(CharSequence body) {
		// Delegates with no mentioned users; the at-list may be null.
		return sendTextMessage(body, null);
	}

	/**
	 * 发送一条文本消息
	 *
	 * @param body 消息内容
	 * @return 是否发送成功。注意：成功创建发送的消息对象，并开始发送，就算发送成功
	 */
	public final boolean sendTextMessage(CharSequence body, ArrayList<AtUserEntity> at) {
		if (TextUtils.isEmpty(body)) {
			return false;
		}
		// The message carries the filter's output rather than the raw body, and an empty filter
		// result aborts the send just like empty input.
		String filterText = SensitiveFilter.instance().getChat(body.toString());
		if (TextUtils.isEmpty(filterText)) {
			return false;
		}
		GroupChatTextMessage.Builder builder = new GroupChatTextMessage.Builder(filterText, at);
		return innerSend(builder, null);
	}

	/**
	 * 发送一条图片消息
	 *
	 * @param url        图片链接地址
	 * @param picWidth   横向像素
	 * @param picHeight  竖向像素
	 * @return 是否发送成功。注意：成功创建发送的消息对象，并开始发送，就算发送成功
	 */
	public final boolean sendImageMessage(String url, int picWidth, int picHeight) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		GroupChatImageMessage.Builder builder = new GroupChatImageMessage.Builder(false, url, picWidth, picHeight);
		return innerSend(builder, null);
	}

	/**
	 * 发送一条图文混排消息
	 *
	 * @param url      图片链接地址
	 * @param abbr     图片含义
	 * @return 是否发送成功。注意：成功创建发送的消息对象，并开始发送，就算发送成功
	 */
	public final boolean sendImageTextMessage(String url, String abbr) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		GroupChatImageTextMessage.Builder builder = new GroupChatImageTextMessage.Builder(url, abbr);
		return innerSend(builder, null);
	}

	/**
	 * 发送一条贴纸消息
	 *
	 * @param stickerId     贴纸id
	 * @param stickerType   贴纸类型
	 * @param stickerUrl    贴纸链接地址
	 * @param stickerAbbr   贴纸描述
	 * @param picWidth      横向像素
	 * @param picHeight     竖向像素
	 * @return 是否发送成功。注意：成功创建发送的消息对象，并开始发送，就算发送成功
	 */
	public final boolean sendStickerMessage(int stickerId, int stickerType, String stickerUrl,
											String stickerAbbr, int picWidth, int picHeight) {
		// No argument checks here; an invalid sticker is rejected only by the builder's isValid
		// check inside innerSend.
		FamilyChatStickerMessage.Builder builder = new FamilyChatStickerMessage.Builder(stickerId, stickerType,
				stickerUrl, stickerAbbr, picWidth, picHeight);
		return innerSend(builder, null);
	}

	/**
	 * 发送一条系统提示消息。
	 *
	 * @param singeignChart 提示内容
	 * @return 是否发送成功。注意：成功创建发送的消息对象，并开始发送，就算发送成功
	 */
	public final boolean sendTipsMessage(MultiLanguageString singeignChart) {
		// Passes the content straight to the builder; a null value is left for the builder's
		// isValid check to judge.
		FamilyChatTipsMessage.Builder builder = new FamilyChatTipsMessage.Builder(singeignChart);
		return innerSend(builder, null);
	}

	/**
	 * 发送一条伴奏群分享消息
	 *
	 * @param groupId     伴奏群id
	 * @param icon        图标
	 * @param name        名字
	 * @param number      成员数
	 * @param needVipFlag 是否需要VIP
	 * @param singeignkw  群介绍
	 * @param smedia      保留字段
	 * @param type        保留字段
	 * @return 是否发送成功。注意：成功创建发送的消息对象，并开始发送，就算发送成功
	 */
	public boolean sendAccompanyGroup(String groupId, String icon, String name,
									  String number, int needVipFlag, int singeignkw, String smedia, String type) {
		GroupChatShareAccompanyGroupMessage.Builder builder
				= new GroupChatShareAccompanyGroupMessage.Builder(icon, number, name,
				needVipFlag, singeignkw, groupId, smedia, type);
		return innerSend(builder, null);
	}

	/**
	 * 发送一条伴奏分享消息
	 *
	 * @param accompanyId 伴奏id
	 * @param smedia      保留字段
	 * @param type        保留字段
	 * @param singeignkw  伴奏名字
	 * @return 是否发送成功。注意：成功创建发送的消息对象，并开始发送，就算发送成功
	 */
	public boolean sendAccompany(int accompanyId, String smedia, String type, String singeignkw) {
		GroupChatShareAccompanyMessage.Builder builder
				= new GroupChatShareAccompanyMessage.Builder(accompanyId, smedia, type, singeignkw);
		return innerSend(builder, null);
	}

	/**
	 * 发送一条作品分享消息
	 *
	 * @param url         封面
	 * @param title       作品标题
	 * @param kscID       标记，按 1/0 写入消息
	 * @param entity      发布者信息
	 * @return 是否发送成功。注意：成功创建发送的消息对象，并开始发送，就算发送成功
	 */
	public boolean sendMood(String url, String title, boolean kscID,
							BaseUserEntity entity) {
		GroupChatShareWorksMessage.Builder builder
				= new GroupChatShareWorksMessage.Builder(url, title, kscID ? 1 : 0, entity);
		return innerSend(builder,null);
	}

	/**
	 * 重新发送一条消息
	 *
	 * @param message 消息对象
	 * @return 是否发送成功。注意：成功创建发送的消息对象，并开始发送，就算发送成功
	 */
	public final boolean resendMessage(AbsGroupChatMessage message) {
		if (message == null || !message.isValid()) {
			return false;
		}
		// The retry is sent as a fresh message built from a clone; a null builder means the
		// message cannot be resent.
		AbsGroupChatMessage.Builder<?, ?> builder = message.cloneToBuilder();
		if (builder == null) {
			return false;
		}
		// The original is marked deleted before innerSend runs, so it stays marked even when
		// innerSend returns false. It is also passed to the core as the old message.
		message.setDeleted(true);
		return innerSend(builder, message);
	}

	/**
	 * 是否在处理中
	 *
	 * @param message 消息对象
	 * @return 是否成功创建发送的消息对象，并开始发送
	 */
	public boolean isSending(AbsGroupChatMessage message) {
		if (message == null) {
			return false;
		}
		IMManagerPartyExtChat core = this.mCoreReference.get();
		// Returns false both when the core has been collected and when the core does not report
		// this message as in flight.
		return core != null && core.isSending(message);
	}

	/**
	 * 群聊发送方法
	 *
	 * @param messageBuilder Builder对象，请首先构建好Builder对象
	 * @param oldMessage    老消息。可以传null
	 * @return 是否成功创建发送的消息对象，并开始发送
	 */
	private boolean innerSend(AbsGroupChatMessage.Builder<?, ?> messageBuilder, AbsGroupChatMessage oldMessage) {
		if (messageBuilder == null) {
			return false;
		}
		// Neither the chat group nor the personal attributes is null-checked, so the attributes
		// must hold both before any send.
		AbsChatGroupEntity chatGroup = this.chatGroupAttrs.getChatGroup();
		ChatGroupPersonalAttrsEntity personalAttrs = this.chatGroupAttrs.getPersonalAttrs();
		messageBuilder.setGroupId(chatGroup.getGroupId());
		messageBuilder.setChatGroupType(chatGroup.getGroupType());
		messageBuilder.setGroupRole(personalAttrs.getRole());
		BaseUserConfig config = BaseUserConfig.ins();
		messageBuilder.setSender(config.newUserEntity());
		// The timestamp is server time derived from the local clock.
		messageBuilder.setSendTime(TimeFormat.getServerTimeMillisByLocal());
        // The effect id is written on every call. If the bubble decoration in use has id 7, the id
        // is "7"; with no bubble decoration it is explicitly null.
        DressDetailsInfo decorationBox = config.getUsingBubbleDecoration();
        if (decorationBox != null) {
            messageBuilder.setChatEffectId(String.valueOf(decorationBox.getDecorationId()));
        } else {
            messageBuilder.setChatEffectId(null);
        }
		GoldenMedalPanelEntity medals = config.getUserWall();
		if (medals != null) {
			ArrayList<SimpleMedalWallEntity> chatArea = medals.getChatArea();
			// Only the first chat-area medal is attached; a null or empty list leaves the wall
			// unset.
			if (chatArea != null && !chatArea.isEmpty()) {
				messageBuilder.setWall(chatArea.get(0));
			}
		}
		messageBuilder.setPendant(config.getUserDressPendantUri());
		// Family groups add a membership check. For example, user family 12 and group family 15
		// return false before anything is built, as does a user with no family.
		if (chatGroup instanceof FamilyChatGroupEntity) {
			FamilyEntity family = config.getUserFamily();
			FamilyChatGroupEntity familyGroup = (FamilyChatGroupEntity) chatGroup;
			if (family == null || family.getFamilyId() != familyGroup.getFamilyId()) {
				return false;
			}
			// The family id and group id come from the group, and the family role comes from the
			// current user config.
			messageBuilder.setFamilyInformation(familyGroup.getFamilyId(), familyGroup.getGroupId(), config.getUserFamilyRole());
			// Validity is checked only after every field above has been filled, so the builder
			// judges the complete message.
			if (!messageBuilder.isValid()) {
				return false;
			}
			try {
				IMManagerPartyExtChat core = this.mCoreReference.get();
				if (core == null) {
					return false;
				}
				// build may throw JSONException, which is logged and returned as false; a false
				// result from the core also fails the send. The third argument is always null from
				// this class.
				if (!core.callSendGroupChatMessage(messageBuilder.build(), this.chatGroupAttrs, null, oldMessage)) {
					return false;
				}
			} catch (JSONException e) {
				LogUtil.e("ConversationGroupMessageSender", "send Message failed : " + e.getMessage());
				return false;
			}
		} else {
			// Non-family groups skip the membership check but otherwise follow the same validate,
			// build and call path as the family branch.
			if (!messageBuilder.isValid()) {
				return false;
			}
			try {
				IMManagerPartyExtChat core = this.mCoreReference.get();
				if (core == null) {
					return false;
				}
				if (!core.callSendGroupChatMessage(messageBuilder.build(), this.chatGroupAttrs, null, oldMessage)) {
					return false;
				}
			} catch (JSONException e) {
				LogUtil.e("ConversationGroupMessageSender", "send Message failed : " + e.getMessage());
				return false;
			}
		}
		// Reached only after the core has accepted the built message.
		return true;
	}
}
