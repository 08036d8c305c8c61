/*
 * Shared constants for room chat messages: message kinds, sender kinds, send states and sender
 * roles. It also converts between sender kinds and the negative placeholder user ids given to
 * non-user senders, and holds a ready-made system sender built from one of those ids.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface RoomChatMessageConfig {
	/**
	 * 猜歌斗技消息不知道答题时间
	 */
	long GUESS_SONG_FORCE_TEXT_ANSWER_MESSAGE_ANSWER_TIME = -1;

	/**
	 * message消息类型
	 */
	interface MessageType {
		/**
		 * 文字
		 */
		int TEXT = 1;

		/**
		 * 贴纸
		 */
		int STICKER = 2;

		/**
		 * 伴奏分享
		 */
		int ACCOMPANY_SHARE = 3;

		/**
		 * 伴奏歌单分享
		 */
		int ACCOMPANY_GROUP_SHARE = 4;

		/**
		 * 图片聊天
		 */
		int IMAGE_CHAT = 5;
	}

	/**
	 * Marker annotation with no members; it documents that an int holds a message kind but does
	 * not restrict its value.
	 */
	@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
	@interface MessageTypeDef {
	}

	@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
	@interface SenderTypeRef {
	}

	/**
	 * 发送者类型
	 * 如：系统、用户等
	 */
	interface SenderType {
		int UNKNOWN = 0;
		int SYSTEM = 1;
		int USER = 2;
		int ROOM_NOTICE = 3;
		int ENTER_ROOM = 4;
		int APPLY = 5;
		int KEY_POINT = 6;
		int KEY_DRAW_TIPS = 7;
		int KEY_SINGER_DUEL_TIPS = 8;
		int KEY_POINT_IMAGE = 9;
		int SINGER_DUEL_SING_RESULT = 10;
		int KEY_POINT_SHARK_BITE = 11;

		class FanciedUserId {
			private static final int SYSTEM = -1;
			private static final int ROOM_NOTICE = -2;
			private static final int ENTER_ROOM = -3;
		}

		/**
		 * 给特殊蛋疼用户赋予临时ID
		 */
		static int getFanciedUserId(@SenderTypeRef int type) {
			// Only ROOM_NOTICE and ENTER_ROOM get their own ids, -2 and -3. SYSTEM and every other
			// kind, USER included, fall to -1.
			switch (type) {
				case ROOM_NOTICE:
					return FanciedUserId.ROOM_NOTICE;
				case ENTER_ROOM:
					return FanciedUserId.ENTER_ROOM;
				case SYSTEM:
				default:
					return FanciedUserId.SYSTEM;
			}
		}

		/**
		 * 获取消息类型
		 */
		@SenderTypeRef
		static int getMessageType(int userId) {
			@SenderTypeRef int type;
			// Any positive id is a real user. Zero and negative ids are decoded back to
			// placeholder kinds: -2 gives ROOM_NOTICE, -3 gives ENTER_ROOM, and 0, -1 or any other
			// value give SYSTEM.
			if (userId > 0) {
				type = USER;
			} else {
				switch (userId) {
					case FanciedUserId.ROOM_NOTICE:
						type = ROOM_NOTICE;
						break;
					case FanciedUserId.ENTER_ROOM:
						type = ENTER_ROOM;
						break;
					case FanciedUserId.SYSTEM:
					default:
						type = SYSTEM;
						break;
				}
			}
			return type;
		}
	}

	/**
	 * {@link StateCode#STATE_SUCCESS ,}<br/>
	 * {@link StateCode#STATE_PROCESS ,}<br/>
	 * {@link StateCode#STATE_FAIL}
	 */
	interface StateCode {
		byte STATE_SUCCESS = 1;
		byte STATE_PROCESS = 2;
		byte STATE_FAIL = 3;
	}

	/**
	 * Interface fields are implicitly public static final, so this is one shared sender whose id
	 * is -1, created when the interface is initialised. getMessageType maps that id back to
	 * SYSTEM.
	 */
	BaseUserEntity mFanciedSystemSender = new BaseUserEntity(
			SenderType.getFanciedUserId(
					SenderType.SYSTEM
			)
			, "系统"
			, "drawable://2131233988"
			, 0, 0, 0L, 0, 0L, 0, 0, 0);

	@interface SenderRole {
		int UNKNOWN = 0;
		int OWNER = 1;
		int MANAGER = 2;
		int ONE_SIX = 10000;
		int TWO_SIX_1 = 10001;
		int TWO_SIX_2 = 10002;
	}

}
