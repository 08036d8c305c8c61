/*
 * Hands out room chat, gift and system fallback message objects, recycling the room ones through
 * five bounded queues held by one lazily created shared factory. A caller gets a message from a
 * reuse method, which polls the matching queue and either refills a pooled instance with new data
 * or builds a fresh one when the queue is empty. Once the message is no longer needed, the caller
 * hands it back through one of the recover overloads. Text, image and sticker chat messages leave
 * the factory with their state set to 1. The private and group fallback messages are built new on
 * every call and never enter a pool.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.message.groupchat.GroupOverVersionMessage;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * message bean factory
 * 
 */
public class MessageFactory {

	// 工厂对象
	private static volatile MessageFactory instance;
	/**
	 * Each pool holds at most 10 idle instances. offer on a full queue returns false, so the
	 * surplus message is dropped and left to the garbage collector. poll on an empty queue returns
	 * null, which makes the caller build a fresh message.
	 */
	private final LinkedBlockingQueue<MemberChatMessage> mRepertoryOfChatMessage = new LinkedBlockingQueue<MemberChatMessage>(10);
	private final LinkedBlockingQueue<MemberImageChatMessage> mRepertoryOfImageChatMessage = new LinkedBlockingQueue<MemberImageChatMessage>(10);
	private final LinkedBlockingQueue<RoomChatStickerMessage> mRepertoryOfChatStickerMessage = new LinkedBlockingQueue<RoomChatStickerMessage>(10);
	/**
	 * The two gift pools are filled only by their typed recover overloads, never by
	 * recover(AbsRoomChatMessage).
	 */
	private final LinkedBlockingQueue<OtherGiftMessage> mRepertoryOfGiftMessage = new LinkedBlockingQueue<OtherGiftMessage>(10);
	private final LinkedBlockingQueue<OtherMultiGiftMessage> mRepertoryOfMultiGiftMessage = new LinkedBlockingQueue<OtherMultiGiftMessage>(10);

	/**
	 * 获取工厂对象
	 * 
	 * @return
	 */
	public static MessageFactory instance() {
		// The outer check skips locking once the factory exists. The inner check stops two threads
		// that both saw null from building two factories. volatile makes the finished instance
		// visible to other threads.
		if (instance == null) {
			// The lock is the IMManagerParty class object, so this creation is serialized with any
			// other code that locks on that class.
			synchronized (IMManagerParty.class) {
				if (instance == null) {
					instance = new MessageFactory();
				}
			}
		}
		return instance;
	}

	/**
	 * 回收{@link OtherGiftMessage}
	 * 
	 * @param message
	 */
	public final void recover(OtherGiftMessage message) {
		// Null is ignored because LinkedBlockingQueue.offer throws NullPointerException on a null
		// element.
		if (message == null) {
			return;
		}
		mRepertoryOfGiftMessage.offer(message);
	}

	/**
	 * 重用{@link OtherGiftMessage}
	 * 
	 * @param type
	 * @param data
	 * @return
	 */
	public OtherGiftMessage reuseRoomGiftMessage(int type, JSONObject data) {
		OtherGiftMessage message = null;
		// Null or empty JSON returns null without polling, so no pooled instance is used up by
		// unusable data.
		if (data != null && data.length() > 0) {
			OtherGiftMessage sourceMessage = mRepertoryOfGiftMessage.poll();
			if (sourceMessage == null) {
				message = new OtherGiftMessage.Builder(type, data).build();
			} else {
				// The static Builder.reuse refills the polled instance with the new type and data,
				// and its return value is what the caller receives.
				message = OtherGiftMessage.Builder.reuse(sourceMessage, type, data);
			}
		}
		return message;
	}

	/**
	 * Returns a pooled instance with its previous contents untouched, or null when the pool is
	 * empty; the caller must refill it before use.
	 */
	public OtherGiftMessage reuseRoomGiftMessage() {
		return mRepertoryOfGiftMessage.poll();
	}

	/**
	 * 重用{@link OtherMultiGiftMessage}
	 * 
	 * @param type
	 * @param data
	 * @return
	 */
	public OtherMultiGiftMessage reuseRoomMultiGiftMessage(int type, JSONObject data) {
		OtherMultiGiftMessage message = null;
		if (data != null && data.length() > 0) {
			OtherMultiGiftMessage sourceMessage = mRepertoryOfMultiGiftMessage.poll();
			if (sourceMessage == null) {
				message = new OtherMultiGiftMessage.Builder(type, data).build();
			} else {
				// If the refill throws JSONException, the exception is swallowed and the method
				// returns null. The polled instance has already left the pool and is not put back.
				try {
					sourceMessage.reuse(type, data);
					message = sourceMessage;
				} catch (JSONException e) {
				}
			}
		}
		return message;
	}

	public OtherMultiGiftMessage reuseRoomMultiGiftMessage() {
		return mRepertoryOfMultiGiftMessage.poll();
	}

	/**
	 * Same null guard as the single-gift overload; when the pool already holds 10 instances, the
	 * message is dropped.
	 */
	public final void recover(OtherMultiGiftMessage message) {
		if (message != null) {
			mRepertoryOfMultiGiftMessage.offer(message);
		}
	}

	/**
	 * 回收{@link MemberChatMessage}、{@link RoomChatStickerMessage}或{@link MemberImageChatMessage}
	 * 
	 * @param message
	 */
	public final void recover(AbsRoomChatMessage message) {
		// Dispatches on runtime type to the matching pool. Null, or any other AbsRoomChatMessage
		// subtype, matches no branch and is not kept.
		if (message instanceof MemberChatMessage) {
			mRepertoryOfChatMessage.offer((MemberChatMessage) message);
		} else if (message instanceof RoomChatStickerMessage) {
			mRepertoryOfChatStickerMessage.offer((RoomChatStickerMessage) message);
		} else if (message instanceof MemberImageChatMessage) {
			mRepertoryOfImageChatMessage.offer((MemberImageChatMessage) message);
		}
	}

	/**
	 * 重用{@link MemberChatMessage}
	 * 
	 * @return
	 */
	private MemberChatMessage reuseRoomChatTextMessage() {
		// Raw poll with no refill; the overloads below fill the instance before returning it.
		return mRepertoryOfChatMessage.poll();
	}

	/**
	 * 重用{@link MemberImageChatMessage}
	 * 
	 * @return
	 */
	public MemberImageChatMessage reuseRoomChatImageMessage() {
		// Returns a pooled image message as-is, or null when the pool is empty; nothing is reset
		// here.
		return mRepertoryOfImageChatMessage.poll();
	}

	/**
	 * 重用{@link MemberChatMessage}
	 * 
	 * @param type
	 * @param data
	 * @return
	 */
	public MemberChatMessage reuseRoomChatTextMessage(int type, JSONObject data) {
		MemberChatMessage message = null;
		// Unlike the gift variants, only null is rejected, so an empty JSON object still yields a
		// message.
		if (data != null) {
			message = reuseRoomChatTextMessage();
			if (message == null) {
				// The value 2 is applied on both branches, through setType on the builder and as
				// the third reuse argument. Fresh and recycled messages therefore carry the same
				// setting.
				message = new MemberChatMessage.Builder(type, data).setType(2).build();
			} else {
				message.reuse(type, data, 2);
			}
			// State 1 is set after either branch, overwriting whatever state a recycled instance
			// still carried.
			message.setState((byte) 1);
		}
		return message;
	}

	/**
	 * 重用{@link MemberImageChatMessage}
	 * 
	 * @param type
	 * @param data
	 * @return
	 */
	public MemberImageChatMessage reuseRoomChatImageMessage(int type, JSONObject data) {
		MemberImageChatMessage message = null;
		if (data != null) {
			message = reuseRoomChatImageMessage();
			if (message == null) {
				// Mirrors the text variant: 2 is applied through setType here and through the
				// third reuse argument below.
				message = new MemberImageChatMessage.Builder(type, data).setType(2).build();
			} else {
				message.reuse(type, data, 2);
			}
			message.setState((byte) 1);
		}
		return message;
	}

	/**
	 * 重用{@link RoomChatStickerMessage}
	 * 
	 * @param type
	 * @param data
	 * @return
	 */
	public RoomChatStickerMessage reuseRoomChatStickerMessage(int type, JSONObject data) {
		RoomChatStickerMessage message = null;
		if (data != null) {
			message = mRepertoryOfChatStickerMessage.poll();
			if (message == null) {
				message = new RoomChatStickerMessage.Builder(type, data).setType(2).build();
			} else {
				// Refills a recycled sticker from JSON with the same 2 the builder path applies
				// through setType.
				message.reuse(type, data, 2);
			}
			message.setState((byte) 1);
		}
		return message;
	}

	/**
	 * 重用{@link MemberChatMessage}
	 * 
	 * @param messageType
	 * @param sendTime
	 * @param roomId
	 * @param roomCode
	 * @param roomType
	 * @param sender
	 * @param message
	 * @param smscode
	 * @param cartoonUrl
	 * @param atUsers
	 * @param role
	 * @return
	 */
	public MemberChatMessage reuseRoomChatTextMessage(int messageType, long sendTime, String roomId, String roomCode, String roomType,
			BaseUserEntity sender, CharSequence message, String smscode, String cartoonUrl, List<AtUserEntity> atUsers, int role,
			String chatEffectId, FamilyNameplateGroupEntity entity, GroupRoleEntity userFamilyRoleEnity, UserExtraEntity userExtra) {
		// Delegates to the full overload with isAvChatRoom set to false.
		return reuseRoomChatTextMessage(messageType, sendTime, roomId, roomCode, roomType,	sender, message, smscode, cartoonUrl, atUsers, role, chatEffectId, entity, userFamilyRoleEnity, userExtra, false);
	}

	/**
	 * 重用{@link MemberChatMessage}
	 * 
	 * @param messageType
	 * @param sendTime
	 * @param roomId
	 * @param roomCode
	 * @param roomType
	 * @param sender
	 * @param message
	 * @param smscode
	 * @param cartoonUrl
	 * @param atUsers
	 * @param role
	 * @return
	 */
	public MemberChatMessage reuseRoomChatTextMessage(int messageType, long sendTime, String roomId, String roomCode, String roomType,
			BaseUserEntity sender, CharSequence message, String smscode, String cartoonUrl, List<AtUserEntity> atUsers, int role,
			String chatEffectId, FamilyNameplateGroupEntity familyNameplate, GroupRoleEntity userFamilyRoleEnity, UserExtraEntity userExtra, boolean isAvChatRoom) {
		MemberChatMessage messageEntity = null;
		// Returns null unless roomId and message are non-empty and sender is non-null and passes
		// its own assertSelfNonNull check. Short-circuit order means assertSelfNonNull is never
		// called on a null sender.
		if (!TextUtils.isEmpty(roomId) && sender != null && sender.assertSelfNonNull() && !TextUtils.isEmpty(message)) {
			messageEntity = reuseRoomChatTextMessage();
			if (messageEntity == null) {
				// On the fresh path every argument goes onto the builder through setters. The
				// reuse call below passes the same values by position, so any new field must be
				// added to both paths.
				MemberChatMessage.Builder builder = new MemberChatMessage.Builder(messageType).setSender(sender).setSendTime(sendTime).setRoomId(roomId)
						.setRoomCode(roomCode).setRoomType(roomType).setMessage(message).setPendantUrl(cartoonUrl).setLocation(smscode)
						.setAtInfo(atUsers).setSenderRole(role).setChatEffectId(chatEffectId).setFamilyNameplate(familyNameplate).setUserFamilyRole(userFamilyRoleEnity).setUserExtra(userExtra);
				builder.setChatTypeOfAVChatRoom(isAvChatRoom);
				messageEntity = builder.build();
			} else {
				// Positional refill of a pooled instance; the argument order differs from this
				// method's own (sender before roomId, sendTime after roomType).
				messageEntity.reuse(messageType, sender, roomId, roomCode, roomType, sendTime, message, smscode, cartoonUrl, atUsers, role,
						chatEffectId, familyNameplate, userFamilyRoleEnity, userExtra, isAvChatRoom);
			}
			messageEntity.setState((byte) 1);
		}
		return messageEntity;
	}

	/**
	 * 重用{@link RoomChatStickerMessage}
	 * 
	 * @param messageType
	 * @param sendTime
	 * @param roomId
	 * @param roomCode
	 * @param roomType
	 * @param sender
	 * @param smscode
	 * @param sourceType
	 * @param showSourceInfo
	 * @return
	 */
	public RoomChatStickerMessage reuseRoomChatStickerMessage(int messageType, long sendTime, String roomId, String roomCode, String roomType,
			BaseUserEntity sender, String smscode, String cartoonUrl, int sourceType, TextureInfo showSourceInfo, int role,
			FamilyNameplateGroupEntity familyNameplate, GroupRoleEntity userFamilyRoleEnity, UserExtraEntity userExtra) {
		// Delegates to the full overload with isAvChatRoom set to false.
		return reuseRoomChatStickerMessage(messageType, sendTime, roomId, roomCode, roomType, sender, smscode, cartoonUrl, sourceType, showSourceInfo, role, familyNameplate, userFamilyRoleEnity, userExtra, false);
	}

	/**
	 * 重用{@link RoomChatStickerMessage}
	 * 
	 * @param messageType
	 * @param sendTime
	 * @param roomId
	 * @param roomCode
	 * @param roomType
	 * @param sender
	 * @param smscode
	 * @param sourceType
	 * @param showSourceInfo
	 * @return
	 */
	public RoomChatStickerMessage reuseRoomChatStickerMessage(int messageType, long sendTime, String roomId, String roomCode, String roomType,
															  BaseUserEntity sender, String smscode, String cartoonUrl, int sourceType, TextureInfo showSourceInfo, int role,
															  FamilyNameplateGroupEntity familyNameplate, GroupRoleEntity userFamilyRoleEnity, UserExtraEntity userExtra, boolean isAvChatRoom) {
		RoomChatStickerMessage messageEntity = null;
		// showSourceInfo must be non-null because both branches read its chartlet id, image,
		// effect image and effect size. No message text is required for a sticker.
		if (!TextUtils.isEmpty(roomId) && sender != null && sender.assertSelfNonNull() && showSourceInfo != null) {
			messageEntity = mRepertoryOfChatStickerMessage.poll();
			if (messageEntity == null) {
				// The sticker fields from showSourceInfo, with sourceType and messageType, go into
				// the Builder constructor. Sender and room data are set through chained setters.
				RoomChatStickerMessage.Builder builder = new RoomChatStickerMessage.Builder(sourceType, showSourceInfo.getChartletId(), showSourceInfo.getImage(), showSourceInfo.getEffectImage(), showSourceInfo.getEffectImageWidth(), showSourceInfo.getEffectImageHeight(), messageType).setSender(sender).setSendTime(sendTime)
						.setRoomId(roomId).setRoomCode(roomCode).setRoomType(roomType).setPendantUrl(cartoonUrl).setLocation(smscode).setSenderRole(role).setFamilyNameplate(familyNameplate).setUserFamilyRole(userFamilyRoleEnity).setUserExtra(userExtra);
				builder.setChatTypeOfAVChatRoom(isAvChatRoom);
				messageEntity = builder.build();
			} else {
				// The reuse path unpacks the same five showSourceInfo values positionally, after
				// sourceType.
				messageEntity.reuse(messageType, sender, roomId, roomCode, roomType, sendTime, smscode, cartoonUrl, sourceType, showSourceInfo.getChartletId(), showSourceInfo.getImage(), showSourceInfo.getEffectImage(), showSourceInfo.getEffectImageWidth(), showSourceInfo.getEffectImageHeight(), role, familyNameplate, userFamilyRoleEnity, userExtra, isAvChatRoom);
			}
			messageEntity.setState((byte) 1);
		}
		return messageEntity;
	}



	/**
	 * 重用图片聊天信息
	 *
	 * @param messageType
	 * @param sendTime
	 * @param roomId
	 * @param roomCode
	 * @param roomType
	 * @param sender
	 * @param smsCode
	 * @param pendantUrl
	 * @param senderRole
	 * @param familyNameplate
	 * @param userFamilyRoleEnity
	 * @param userExtra
	 * @param imageUrl
	 * @param imageThumbUrl
	 * @param imageWidth
	 * @param imageHeight
	 * @return
	 */
	public MemberImageChatMessage reuseRoomChatImageMessage(int messageType, long sendTime, String roomId, String roomCode, String roomType,
															  BaseUserEntity sender, String smsCode, String pendantUrl, int senderRole,
															  FamilyNameplateGroupEntity familyNameplate, GroupRoleEntity userFamilyRoleEnity,
															  UserExtraEntity userExtra, String imageUrl, String imageThumbUrl, int imageWidth, int imageHeight) {
		// Delegates with isAvChatRoom false. In the target signature that flag comes before the
		// image arguments, not at the end.
		return reuseRoomChatImageMessage(messageType, sendTime,  roomId,  roomCode,  roomType, sender,  smsCode,  pendantUrl,  senderRole,
				familyNameplate,  userFamilyRoleEnity, userExtra, false, imageUrl, imageThumbUrl, imageWidth,  imageHeight);
	}



	/**
	 * 重用图片聊天信息
	 *
	 * @param messageType
	 * @param sendTime
	 * @param roomId
	 * @param roomCode
	 * @param roomType
	 * @param sender
	 * @param smsCode
	 * @param pendantUrl
	 * @param senderRole
	 * @param familyNameplate
	 * @param userFamilyRoleEnity
	 * @param userExtra
	 * @param imageUrl
	 * @param imageThumbUrl
	 * @param imageWidth
	 * @param imageHeight
	 * @return
	 */
	public MemberImageChatMessage reuseRoomChatImageMessage(int messageType, long sendTime, String roomId, String roomCode, String roomType,
															  BaseUserEntity sender, String smsCode, String pendantUrl, int senderRole,
															  FamilyNameplateGroupEntity familyNameplate, GroupRoleEntity userFamilyRoleEnity,
															  UserExtraEntity userExtra,  boolean isAvChatRoom, String imageUrl, String imageThumbUrl, int imageWidth, int imageHeight) {
		MemberImageChatMessage messageEntity = null;
		// Only roomId and sender are checked. Image URLs and dimensions pass through unchecked, so
		// null URLs or zero sizes still produce a message.
		if (!TextUtils.isEmpty(roomId) && sender != null && sender.assertSelfNonNull()) {
			messageEntity = mRepertoryOfImageChatMessage.poll();
			if (messageEntity == null) {
				// Image URL, thumbnail and size go into the Builder constructor; the remaining
				// fields are set through setters.
				MemberImageChatMessage.Builder builder = new MemberImageChatMessage.Builder(imageUrl, imageThumbUrl, imageWidth, imageHeight)
						.setSender(sender).setSendTime(sendTime)
						.setRoomId(roomId).setRoomCode(roomCode).setRoomType(roomType)
						.setPendantUrl(pendantUrl).setLocation(smsCode).setSenderRole(senderRole).setFamilyNameplate(familyNameplate)
						.setUserFamilyRole(userFamilyRoleEnity).setUserExtra(userExtra);
				builder.setChatTypeOfAVChatRoom(isAvChatRoom);
				messageEntity = builder.build();
			} else {
				// Refills all sender, room and image fields of the pooled instance in one
				// positional call.
				messageEntity.reuse(messageType, sender, roomId, roomCode, roomType, sendTime, smsCode, pendantUrl, senderRole, familyNameplate, userFamilyRoleEnity, userExtra, isAvChatRoom, imageUrl, imageThumbUrl, imageWidth, imageHeight);
			}
			messageEntity.setState((byte) 1);
		}
		return messageEntity;
	}



	/**
	 * 重用{@link MemberChatMessage}包含系统信息
	 * 
	 * @param data
	 * @return
	 */
	public MemberChatMessage reuseRoomChatMessageForOverVersion(JSONObject data) {
		// With null data, every room field stays null and role falls back to the UNKNOWN role
		// value. The method still returns a message, never null.
		String roomId = null;
		String roomCode = null;
		String roomType = null;
		int role = RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue;
		if (data != null) {
			roomId = data.optString("roomId");
			roomCode = data.optString("roomCode");
			roomType = data.optString("roomType");
			// A missing role key yields the UNKNOWN value rather than 0.
			role = data.optInt("role", RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue);
		}
		// Unlike the other text variants, nothing is validated before polling, so a pooled
		// instance is used whenever one is available.
		MemberChatMessage message = mRepertoryOfChatMessage.poll();
		if (message == null) {
			// The fresh path passes the room fields, the current server time, the over-version
			// text and 1 to the Builder constructor, then sets only the role.
			message = new MemberChatMessage.Builder(roomId, roomCode, roomType, TimeFormat.getServerTimeMillisByLocal(), ChatMessageTextUtil.createIMOverVersionMsgText(),
					1).setSenderRole(role).build();
		} else {
			// The reuse path sets mFanciedSystemSender and type 1, and clears smscode, pendant,
			// at-users, effect, nameplate, family role and extra to null with isAvChatRoom false.
			// Nothing from the recycled message's previous use survives.
			message.reuse(1, RoomChatMessageConfig.mFanciedSystemSender, roomId, roomCode, roomType, TimeFormat.getServerTimeMillisByLocal(),
					ChatMessageTextUtil.createIMOverVersionMsgText(), null, null, null, role, null, null, null, null, false);
		}
		message.setState((byte) 1);
		return message;
	}

	/**
	 * 创建一条系统消息，提示包含不识别消息
	 * 
	 * @param messageId
	 * @param data
	 * @param rawData
	 * @return
	 */
	public PrivateTextMessage privateMessageForOverVersion(String messageId,  JSONObject data,String rawData) {
		// now is read once and serves as the default send time.
		long now = TimeFormat.getServerTimeMillisByLocal();
		BaseUserEntity sender = null;
		long sendTime = now;
		if (data != null) {
			// A sender is built only when the sender object exists and has at least one key;
			// otherwise it stays null.
			JSONObject jsonObject = data.optJSONObject("sender");
			if (jsonObject != null &&  jsonObject.length() >0){
				sender = new BaseUserEntity(jsonObject);
			}
			// A missing or zero sendTime falls back to now. For example, data {"sendTime":0} gives
			// sendTime equal to now, while {"sendTime":5000} keeps 5000.
			sendTime = data.optLong("sendTime",0L);
			if (sendTime == 0L){
				sendTime = now;
			}
		}
		// Built new on every call and never pooled; messageId is passed through unchecked.
		PrivateOverVersionMessage.Builder builder = new PrivateOverVersionMessage.Builder(messageId,sender,sendTime,ChatMessageTextUtil.createIMOverVersionPrivateMsgText());
		PrivateOverVersionMessage message =builder.build();
		// rawData is attached only when non-null; otherwise the message keeps whatever its builder
		// gave it.
		if (rawData!= null)
			message.setRawData(rawData);
		return message;
	}

	/**
	 * 创建群的系统消息，提示包含不识别消息
	 * 
	 * @param data
	 */
	public GroupOverVersionMessage groupMessageForOverVersion(JSONObject data,String messageUuid,long mesSeq,long mesSeqExt){
		// Type 1 and data go straight to the builder, whose build may return null; the check below
		// guards the setters.
		GroupOverVersionMessage.Builder builder = new GroupOverVersionMessage.Builder(1,data);
		GroupOverVersionMessage message =builder.build();
		if (message != null){
			// The sequence numbers and the message id are set after build, so they overwrite any
			// values the builder took from data.
			message.setMesSeq(mesSeq);
			message.setMesId(messageUuid);
			message.setMesSeqExt(mesSeqExt);
		}
		return message;
	}
}
