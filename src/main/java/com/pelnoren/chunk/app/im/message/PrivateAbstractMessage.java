/*
 * Base type for private-chat messages. It holds per-message state in volatile fields: ids, content
 * and icon type, send and read status, system tag, raw data, login time, trust type and a deleted
 * flag. Volatile makes each single read or write visible across threads, but a group of fields is
 * not updated atomically. There are three package-private constructors: a deprecated one for
 * remote system messages, one taking a Builder for outgoing messages, and one for parsing JSON,
 * which also fixes the content type. The nested enums turn wire codes back into constants through
 * look methods, which fall back to UNKNOWN. Utils builds list and push text by testing which
 * concrete message class it was given.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTextMessage;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊消息抽象类
 */
public abstract class PrivateAbstractMessage extends AbsConversationMessage implements IPush {
	/**
	 * 默认action关键字
	 */
	public static final String ACTION = "CHAT_PRIVATE";

	/**
	 * Trust-type values stored through setTrustType and copied by cloneTo. Nothing in this class
	 * reads them back to branch on.
	 */
	public static final int TRUST_TYPE_TYPE_OLD = 1;
	public static final int TRUST_TYPE_TYPE_TRUSTED = 2;
	public static final int TRUST_TYPE_TYPE_UPWARD_INTERRUPTED = 3;

	/** 构造版本号，用于解析时逻辑判断 */
	protected static final int VERSION = 1;

	/** json key，消息内容类型 */
	public static final String TYPE = "type";
	/**
	 * <p>no database</p>
	 */
	protected volatile int mId;

	/** 消息id **/
	protected volatile String mMsgId;

	/** 消息内容类型 **/
	protected volatile ContentType mContentType;

	/** 消息边框类型 **/
	protected volatile IconType mIconType;

	/** 消息发送状态 **/
	protected volatile int mStatus;

	/** 消息读取状态 **/
	protected volatile ReadStatus mReadStatus;

	/** 系统标识状态 **/
	protected volatile SysTag mSysTag;

	/** 原始数据; no database */
	private volatile String rawData;

	/** login time; no database */
	private volatile long loginTime;

	/** 通话信任类型 */
	private volatile int trustType;

	/** 是否被本人删除 */
	private volatile boolean isDeleted;

	/**
	 * <p>System Message From Remote</p>
	 *
	 * @param sender
	 * @param msgId
	 * @param sendTime
	 * @param minIMVersion
	 */
	@Deprecated
	PrivateAbstractMessage(BaseUserEntity sender, String msgId, long sendTime, int minIMVersion) {
		// Delegates entirely to the superclass, so this class's fields keep their defaults.
		// mIconType and mReadStatus stay null and mStatus stays 0, which makes isValid return
		// false until the setters fill them in.
		super(sender, msgId, sendTime, minIMVersion);
	}

	/**
	 * <p>User Message To Send</p>
	 *
	 * @param builder
	 * @param msgId
	 * @param minIMVersion
	 */
	PrivateAbstractMessage(final Builder builder, final String msgId, final int minIMVersion) {
		// Same as the deprecated constructor: only the superclass is set up, and the status and
		// type fields must be assigned later before isValid can pass.
		super(builder, msgId, minIMVersion);
	}

	/**
	 * <p>User Message From Remote</p>
	 *
	 * @param minIMVersion
	 * @param jsonObject
	 * @param contentType
	 * @throws JSONException
	 */
	PrivateAbstractMessage(final int minIMVersion, final JSONObject jsonObject, final ContentType contentType) throws JSONException {
		super(minIMVersion, jsonObject);
		// The caller chooses the content type instead of reading it from the JSON. mContentType
		// has no setter, so outside subclasses this assignment and cloneTo are the only writers.
		this.mContentType = contentType;
	}

	@Deprecated
	public final int getId() {
		return mId;
	}

	public final void setId(int id) {
		mId = id;
	}

	public final String getMsgId() {
		return mMsgId;
	}

	/**
	 * mMsgId is separate from the msgId handed to the constructors, which goes only to the
	 * superclass. In this class it is assigned only here and in cloneTo.
	 */
	public final void setMsgId(final String id) {
		mMsgId = id;
	}

	public final ContentType getContentType() {
		return mContentType;
	}

	public final IconType getIconType() {
		return mIconType;
	}

	public final void setIconType(IconType iconType) {
		mIconType = iconType;
	}

	public final int getStatus() {
		return mStatus;
	}

	public final void setStatus(final int status) {
		// isValid treats 0 as "no status", so any real status code written here must be non-zero.
		mStatus = status;
	}

	public final ReadStatus getReadStatus() {
		return mReadStatus;
	}

	public final void setReadStatus(final ReadStatus readStatus) {
		mReadStatus = readStatus;
	}

	public final SysTag getSysTag() {
		return mSysTag;
	}

	public final void setSysTag(final SysTag sysTag) {
		mSysTag = sysTag;
	}

	/**
	 * 原始数据，用于debug模式下显示数据
	 *
	 * @return
	 */
	public String getRawData() {
		return rawData;
	}

	/**
	 * 实例化后设置该消息原始数据；用于调试显示
	 *
	 * @param rawData
	 */
	public void setRawData(String rawData) {
		// rawData is not checked by isValid and takes no part in any logic here; it is only stored
		// and copied by cloneTo.
		this.rawData = rawData;
	}

	/**
	 * 获取当前登录流水中生成专题，用于做消息和本次登录关联
	 *
	 * @return
	 */
	public long getLoginTime() {
		return loginTime;
	}

	/**
	 * 设置 登录生成时间，用于标记消息和本次登录状态
	 *
	 * @param loginTime
	 */
	public void setLoginTime(long loginTime) {
		// The value is carried along unchanged and copied by cloneTo; this class never compares
		// it.
		this.loginTime = loginTime;
	}

	/**
	 * 获取信任类型
	 *
	 * @return
	 */
	public int getTrustType() {
		return trustType;
	}

	/**
	 * 设置信任类型
	 *
	 * @param trustType
	 */
	public void setTrustType(@TrustType int trustType) {
		this.trustType = trustType;
	}

	/**
	 * 是否被本人删除
	 *
	 * @return
	 */
	public boolean isDeleted() {
		return isDeleted;
	}

	/**
	 * 设置是否被删除状态
	 */
	public void setDeleted(boolean deleted) {
		isDeleted = deleted;
	}

	@Override
	public boolean isValid() {
		// The superclass check runs first, and the local checks run only if it passes.
		// mContentType, mMsgId and mSysTag are not checked. For example, a message with sender,
		// icon type and read status set but status 0 is still invalid.
		boolean isValid = super.isValid();
		if (isValid) {
			BaseUserEntity sender = getSender();
			isValid = sender != null
					&& mIconType != null
					&& mStatus != 0
					&& mReadStatus != null
					&& sender.assertSelfNonNull();
		}
		return isValid;
	}

	@Override
	protected final void cloneTo(final AbstractMessage copy) {
		// Superclass fields are copied first. All eleven fields declared here are then copied only
		// when the target is also a PrivateAbstractMessage; any other target receives just the
		// superclass part. Because the method is final, subclasses cannot extend the copy here, so
		// a new field added to this class must be added to this list.
		super.cloneTo(copy);
		if (copy instanceof PrivateAbstractMessage) {
			final PrivateAbstractMessage c = (PrivateAbstractMessage) copy;
			c.mId = mId;
			c.mMsgId = mMsgId;
			c.mIconType = mIconType;
			c.mContentType = mContentType;
			c.mStatus = mStatus;
			c.mReadStatus = mReadStatus;
			c.mSysTag = mSysTag;
			c.rawData = rawData;
			c.loginTime = loginTime;
			c.trustType = trustType;
			c.isDeleted = isDeleted;
		}
	}

	@Override
	public final byte[] getPushExt() {
		// The payload is {"action":"CHAT_PRIVATE","user":...}, with an empty object for "user"
		// when there is no sender. A JSONException is swallowed, so whatever was put before the
		// failure is still encoded.
		final JSONObject json = new JSONObject();
		try {
			json.put("action", ACTION);
			json.put("user", sender == null ? new JSONObject() : sender.toJsonObject());
		} catch (final JSONException e) {
		}
		// The JSON text is passed through Base64Utils with flag 0, and the bytes returned are the
		// push extension.
		return Base64Utils.encodeToBytes(json.toString(), 0);
	}

	/**
	 * 推送消息title
	 */
	@Override
	public String getPushTitle() {
		// Always null; subclasses may override it to supply a title.
		return null;
	}

	@Override
	public abstract String getPushDes();

	@Override
	public abstract JSONObject getSubContentJson() throws JSONException;

	/**
	 * Self-typed generic builder, so inherited chained setters return the concrete ChildBuilder.
	 * msgId and jsonContentObject are fixed at construction.
	 */
	public static abstract class Builder<Message extends PrivateAbstractMessage, ChildBuilder extends Builder<Message, ChildBuilder>> extends AbsRoomMessage.Builder<Message, ChildBuilder> {

		protected final String msgId;
		protected final JSONObject jsonContentObject;

		public Builder(final int minIMVersion, final String msgId, final JSONObject sender, final JSONObject jsonContentObject) {
			super(minIMVersion, sender);
			this.msgId = msgId;
			this.jsonContentObject = jsonContentObject;
		}

		public Builder(final int minIMVersion, final String msgId) {
			super(minIMVersion);
			this.msgId = msgId;
			// With jsonContentObject null, this builder can pass isValid only through the version,
			// sender and sendTime branch.
			jsonContentObject = null;
		}

		public Builder(final int minIMVersion) {
			super(minIMVersion);
			msgId = null;
			jsonContentObject = null;
		}

		@Override
		public boolean isValid() {
			// There are two accepted shapes. Parsed input needs both the inherited jsonObject and
			// jsonContentObject. Locally built input needs minIMVersion > 0, a sender that passes
			// assertSelfNonNull, and sendTime > 0. Example: Builder(1) with no sender fails both
			// shapes.
			return (jsonObject != null && jsonContentObject != null)
					|| ((minIMVersion > 0 && sender != null && sender.assertSelfNonNull() && sendTime > 0));
		}
	}

	/**
	 * 消息内容类型
	 */
	public enum ContentType {

		/**
		 * 文本
		 */
		TEXT(1, true),

		/**
		 * 邀请
		 */
		INVITATION(2, true),

		/**
		 * 图片
		 */
		IMAGE(3, true),

		/**
		 * 礼物
		 */
		GIFT(6, true),

		/**
		 * 拉黑
		 */
		BLACK(7, false),

		/**
		 * 关注
		 */
		FOLLOW(8, true),

		/**
		 * 抢麦分享图片
		 */
		SNATCH_SHARE_IMAGE(9, true),

		/**
		 * 黑名单提示
		 */
		BLACK_LIST(10, false),

		/**
		 * 动态评论或点赞
		 */
		FEED_COMMENT(11, false),

		/**
		 * 提示点开他的个人动态
		 */
		FEED_LINK(12, false),

		/**
		 * 分享动态
		 */
		FEED_SHARE(13, true),

		/**
		 * 视频广告
		 */
		VIDEO_AD(17, true),

		/**
		 * 商品分享
		 */
		GOODS_SHARE(15, true),

		/**
		 * 保时捷gif
		 */
		VIP_GIF(16, true),

		/**
		 * 保时捷礼物（静态图片）
		 */
		VIP_GIFT(18, true),

		/**
		 * 自己的爪子赠送
		 */
		CLAWS(19, true),

		/**
		 * 自己的爱心赠送
		 */
		WISH(20, true),

		/**
		 * 别人的爱心赠送
		 */
		GIVE(21, true),

		/**
		 * 感谢绑定手机号
		 */
		TEL_UNBOUND(22, true),

		/**
		 * 优化后上行挽留
		 */
		@Deprecated
		TEL_UNBOUND_2(23, true),

		/**
		 * 推荐提醒鉴权消息
		 */
		RECOMMENDATION_NOTICE(24, true),

		/**
		 * 关注消息 !!!
		 */
		FOLLOW_V2(25, true),

		/**
		 * GIF | Chat_Title | URL
		 */
		PUBLIC_STYLES(26, true),


		/**
		 * Constants from here through GIVE_LIMIT_TIME_DRESS have consecutive codes 27 to 35. Each
		 * needs a matching case in look.
		 */
		INVITATION_GUESS(27, true),

		PUBLIC_TEXT(28, true),

		PRIMITIVE_CLAW_DOLL(29, true),

		PRIMITIVE_FRAUD(30, true),

		GIVE_YACHT(31, true),

		SHARE_ACCOMPANY(32, true),

		SHARE_ACCOMPANY_GROUP(33, true),


		WISH_LIMIT_TIME_DRESS(34, true),

		/**
		 * 限时装饰道具赠送
		 */
		GIVE_LIMIT_TIME_DRESS (35, true),


		/**
		 * 陪唱、CP关注和取消 关系(包括：恋人、闺蜜、CP) 情侣线关系变更、 自定义提示语等全局推送
		 */
		CP_RELATION_CHANGE(36, true),

		/**
		 * cp邀请
		 */
		CP_INVITE(37, true),

		/**
		 * 派对邀请
		 */
		ROOM_COLLECT_PARTY_INVITATION(38, true),

		/**
		 * 群聊邀请
		 */
		GROUP_INVITATION(39, true),

		/**
		 * 群聊禁言
		 */
		GROUP_MUTE(40, true),

		/**
		 * 语音派对邀请
		 */
		VOICE_COLLECT_PARTY_INVITATION(41, true),

		/**
		 * 歌手对战邀请
		 */
		SINGER_DUEL_INVITATION(42, true),

		/**
		 * 你画我猜-作品分享
		 */
		GUESS_DRAW_ARTWORK_SHARE(43, true),
		/**
		 * Fallback that look returns for any code without a case, such as 4, 5, 14 or 0.
		 */
		UNKNOWN(0, false);

		/**
		 * code
		 */
		public final int Code;
		/**
		 * False only for BLACK, BLACK_LIST, FEED_COMMENT, FEED_LINK and UNKNOWN; every other
		 * constant passes true.
		 */
		public final boolean canDisplayInRecentConversation;


		ContentType(final int code, boolean canDisplayInRecentConversation) {
			// Code is the wire value and differs from ordinal(). TEXT has ordinal 0 but code 1,
			// and VIDEO_AD (17) is declared before GOODS_SHARE (15). Code is therefore what must
			// be stored and matched.
			Code = code;
			this.canDisplayInRecentConversation = canDisplayInRecentConversation;
		}

		/**
		 * @param code
		 * @return
		 */
		public static ContentType look(final int code) {
			// An explicit switch, not a scan of values(), so a new constant decodes to UNKNOWN
			// until a case is added here. TEL_UNBOUND_2 has no case, so look(23) returns UNKNOWN.
			switch (code) {
				case 1:
					return TEXT;
				case 2:
					return INVITATION;
				case 3:
					return IMAGE;
				case 6:
					return GIFT;
				case 7:
					return BLACK;
				case 8:
					return FOLLOW;
				case 9:
					return SNATCH_SHARE_IMAGE;
				case 10:
					return BLACK_LIST;
				case 11:
					return FEED_COMMENT;
				case 12:
					return FEED_LINK;
				case 13:
					return FEED_SHARE;
				case 15:
					return GOODS_SHARE;
				case 16:
					return VIP_GIF;
				case 17:
					return VIDEO_AD;
				case 18:
					return VIP_GIFT;
				case 19:
					return CLAWS;
				case 20:
					return WISH;
				case 21:
					return GIVE;
				case 22:
					return TEL_UNBOUND;
				case 24:
					return RECOMMENDATION_NOTICE;
				case 25:
					return FOLLOW_V2;
				case 26:
					return PUBLIC_STYLES;
				case 27:
					return INVITATION_GUESS;
				case 28:
					return PUBLIC_TEXT;
				case 29:
					return PRIMITIVE_CLAW_DOLL;
				case 30:
					return PRIMITIVE_FRAUD;
				case 31:
					return GIVE_YACHT;
				case 32:
					return SHARE_ACCOMPANY;
				case 33:
					return SHARE_ACCOMPANY_GROUP;
				case 34:
					return WISH_LIMIT_TIME_DRESS;
				case 35:
					return GIVE_LIMIT_TIME_DRESS;
				case 36:
					return CP_RELATION_CHANGE;
				case 37:
					return CP_INVITE;
				case 38:
					return ROOM_COLLECT_PARTY_INVITATION;
				case 39:
					return GROUP_INVITATION;
				case 40:
					return GROUP_MUTE;
				case 41:
					return VOICE_COLLECT_PARTY_INVITATION;
				case 42:
					return SINGER_DUEL_INVITATION;
				case 43:
					return GUESS_DRAW_ARTWORK_SHARE;
				default:
					return UNKNOWN;
			}
		}
	}

	/**
	 * 消息显示状态类型
	 */
	@Deprecated
	public enum IconType {

		/**
		 * Codes are grouped by hundreds per kind of message. Ending 1 means send and ending 2
		 * means receive, and most kinds add 10 for a variant with a time label.
		 */
		UNKNOWN(0),

		/**
		 * Text uses +100 instead of +10 for its time variants, for example TEXT_SEND 1 and
		 * TEXT_SEND_WITH_TIME 101.
		 */
		TEXT_SEND(1),
		TEXT_RECEIVE(2),
		TEXT_RECEIVE_NOT_SUPPORT(3),
		TEXT_SEND_WITH_TIME(101),
		TEXT_RECEIVE_WITH_TIME(102),
		TEXT_RECEIVE_NOT_SUPPORT_WITH_TIME(103),

		INVITATION_SEND(201),
		INVITATION_RECEIVE(202),
		/**
		 * Worked example of the +10 rule: 201 + 10 = 211 for the send-with-time invitation.
		 */
		INVITATION_SEND_WITH_TIME(201 + 10),
		INVITATION_RECEIVE_WITH_TIME(202 + 10),

		IMAGE_SEND(301),
		IMAGE_RECEIVE(302),
		IMAGE_SEND_WITH_TIME(301 + 10),
		IMAGE_RECEIVE_WITH_TIME(302 + 10),
		/**
		 * Code 321, outside the 1/2 and +10 pattern. It is what changeReceiveToSendByServerMessage
		 * returns for image receipts instead of IMAGE_SEND.
		 */
		IMAGE_SEND_FROM_SERVER(300 + 21),


		GIFT_SEND(401),
		GIFT_RECEIVE(402),
		GIFT_SEND_WITH_TIME(401 + 10),
		GIFT_RECEIVE_WITH_TIME(402 + 10),

		FOLLOW_SEND(501),
		FOLLOW_RECEIVE(502),
		FOLLOW_SEND_WITH_TIME(501 + 10),
		FOLLOW_RECEIVE_WITH_TIME(502 + 10),

		SNATCH_SHARE_IMAGE_SEND(601),
		SNATCH_SHARE_IMAGE_RECEIVE(602),
		SNATCH_SHARE_IMAGE_SEND_WITH_TIME(601 + 10),
		SNATCH_SHARE_IMAGE_RECEIVE_WITH_TIME(602 + 10),

		/**
		 * 动态评论。
		 */
		FEED_COMMENT_SEND(701),
		FEED_COMMENT_RECEIVE(702),
		/**
		 * 动态喜欢。
		 */
		FEED_LIKE_SEND(801),
		FEED_LIKE_RECEIVE(802),
		/**
		 * 动态分享
		 */
		FEED_SHARE_SEND(901),
		FEED_SHARE_RECEIVE(902),
		FEED_SHARE_SEND_WITH_TIME(901 + 10),
		FEED_SHARE_RECEIVE_WITH_TIME(902 + 10),

		/**
		 * Blacklist codes 1000 and 1011 do not follow the send/receive endings.
		 */
		BLACK_LIST_TYPE(1000),
		BLACK_WITH_TIME(1011),

		VIDEO_AD_SEND(1101),
		VIDEO_AD_RECEIVE(1102),
		VIDEO_AD_SEND_WITH_TIME(1101 + 10),
		VIDEO_AD_RECEIVE_WITH_TIME(1102 + 10),

		GOODS_SEND(1201),
		GOODS_RECEIVE(1202),
		GOODS_SEND_WITH_TIME(1201 + 10),
		GOODS_RECEIVE_WITH_TIME(1202 + 10),
		/**
		 * 保时捷gif
		 */
		VIP_GIF_SEND(1301),
		VIP_GIF_RECEIVE(1302),
		VIP_GIF_SEND_WITH_TIME(1301 + 10),
		VIP_GIF_RECEIVE_WITH_TIME(1302 + 10),
		/**
		 * 保时捷礼物静态图形
		 */
		VIP_GIFT_SEND(1401),
		VIP_GIFT_RECEIVE(1402),
		VIP_GIFT_SEND_WITH_TIME(1401 + 10),
		VIP_GIFT_RECEIVE_WITH_TIME(1402 + 10),

		/**
		 * 爪子赠送消息
		 */
		CLAWS_SEND(1501),
		CLAWS_RECEIVE(1502),
		CLAWS_SEND_WITH_TIME(1501 + 10),
		CLAWS_RECEIVE_WITH_TIME(1502 + 10),

		/**
		 * 自行的爱心赠送
		 */
		WISH_SEND(1601),
		WISH_RECEIVE(1602),
		WISH_SEND_WITH_TIME(1601 + 10),
		WISH_RECEIVE_WITH_TIME(1602 + 10),

		/**
		 * 别人的爱心赠送
		 */
		GIVE_SEND(1701),
		GIVE_RECEIVE(1702),
		GIVE_SEND_WITH_TIME(1701 + 10),
		GIVE_RECEIVE_WITH_TIME(1702 + 10),

		/**
		 * 感谢绑定手机号
		 */
		TEL_UNBOUND_SEND(1801),
		TEL_UNBOUND_RECEIVE(1802),
		TEL_UNBOUND_SEND_WITH_TIME(1801 + 10),
		TEL_UNBOUND_RECEIVE_WITH_TIME(1802 + 10),

		FOLLOW_V2_SEND(1901),
		FOLLOW_V2_RECEIVE(1902),
		FOLLOW_V2_SEND_WITH_TIME(1901 + 10),
		FOLLOW_V2_RECEIVE_WITH_TIME(1902 + 10),

		RECOMMENDATION_NOTICE_SEND(2001),
		RECOMMENDATION_NOTICE_RECEIVE(2002),
		RECOMMENDATION_NOTICE_SEND_WITH_TIME(2001 + 10),
		RECOMMENDATION_NOTICE_RECEIVE_WITH_TIME(2002 + 10),


		PUBLIC_STYLES_SEND(2101),
		PUBLIC_STYLES_RECEIVE(2102),
		PUBLIC_STYLES_SEND_WITH_TIME(2101 + 10),
		PUBLIC_STYLES_RECEIVE_WITH_TIME(2102 + 10),

		INVITATION_GUESS_SEND(2201),
		INVITATION_GUESS_RECEIVE(2202),
		INVITATION_GUESS_SEND_WITH_TIME(2201 + 10),
		INVITATION_GUESS_RECEIVE_WITH_TIME(2202 + 10),


		PUBLIC_TEXT_SEND(2301),
		PUBLIC_TEXT_RECEIVE(2302),
		PUBLIC_TEXT_SEND_WITH_TIME(2301 + 10),
		PUBLIC_TEXT_RECEIVE_WITH_TIME(2302 + 10),

		CLAW_DOLL_TEXT_SEND(2401),
		CLAW_DOLL_TEXT_RECEIVE(2402),
		CLAW_DOLL_TEXT_SEND_WITH_TIME(2401 + 10),
		CLAW_DOLL_TEXT_RECEIVE_WITH_TIME(2402 + 10),

		FRAUD_TEXT_SEND(2501),
		FRAUD_TEXT_RECEIVE(2502),
		FRAUD_TEXT_SEND_WITH_TIME(2501 + 10),
		FRAUD_TEXT_RECEIVE_WITH_TIME(2502 + 10),

		/**
		 * From here on, most kinds have no +10 time variants, only send and receive.
		 */
		GIVE_YACHT_SEND(2601),
		GIVE_YACHT_RECEIVE(2602),

		SHARE_ACCOMPANY_SEND(2701),

		SHARE_ACCOMPANY_RECEIVE(2702),

		SHARE_ACCOMPANY_GROUP_SEND(2801),

		SHARE_ACCOMPANY_GROUP_RECEIVE(2802),

		CP_INVITE_SEND(2901),

		CP_INVITE_RECEIVE(2902),

		/**
		 * Relation invites extend the 2900 block with endings 3 and 4 instead of a new hundred.
		 */
		CP_INVITE_RELATION_SEND(2903),

		CP_INVITE_RELATION_RECEIVE(2904),

		ROOM_PARTY_INVITE_SEND(3001),

		ROOM_PARTY_INVITE_RECEIVE(3002),


		GROUP_INVITE_SEND(3101),

		GROUP_INVITE_RECEIVE(3102),

		/**
		 * Group invites mark their time variants with endings 3 and 4 (3103, 3104) rather than
		 * adding 10.
		 */
		GROUP_INVITE_SEND_TIME(3103),

		GROUP_INVITE_RECEIVE_TIME(3104),

		VOICE_PARTY_INVITE_SEND(3201),

		VOICE_PARTY_INVITE_RECEIVE(3202),

		/**
		 * These share the 3200 block with voice party invites, using 3203 and 3204.
		 */
		GUESS_DRAW_ARTWORK_SHARE_SEND(3203),

		GUESS_DRAW_ARTWORK_SHARE_RECEIVE(3204),

		SINGER_DUEL_INVITE_SEND(3301),

		/**
		 * The receive code is 3402, so look(3302) returns UNKNOWN.
		 */
		SINGER_DUEL_INVITE_RECEIVE(3402)
		;

		public final int Code;

		IconType(final int code) {
			Code = code;
		}

		/**
		 * @param code
		 * @return
		 */
		public static IconType look(final int code) {
			// Linear scan in declaration order that returns the first constant whose Code equals
			// the argument. If none matches, UNKNOWN is returned.
			IconType type = UNKNOWN;
			for (final IconType dele : IconType.values()) {
				if (dele != null && dele.Code == code) {
					type = dele;
					break;
				}
			}
			return type;
		}

		/**
		 * Maps a receive icon, with or without time, to the plain send icon of the same kind, so
		 * the time flag is dropped. For example, FEED_SHARE_RECEIVE_WITH_TIME (912) becomes
		 * FEED_SHARE_SEND (901). Null and any type without a case come back unchanged, for example
		 * VIP_GIFT_RECEIVE, TEL_UNBOUND_RECEIVE, CP_INVITE_RECEIVE and VOICE_PARTY_INVITE_RECEIVE.
		 */
		public static IconType changeReceiveToSendByServerMessage(IconType type) {
			if (type != null) {
				switch (type) {
					case TEXT_RECEIVE:
					case TEXT_RECEIVE_WITH_TIME:
						type = TEXT_SEND;
						break;
					case INVITATION_RECEIVE:
					case INVITATION_RECEIVE_WITH_TIME:
						type = INVITATION_SEND;
						break;
					case IMAGE_RECEIVE:
					case IMAGE_RECEIVE_WITH_TIME:
						// Image is the only kind mapped to a server-specific send icon rather than
						// its plain send constant.
						type = IMAGE_SEND_FROM_SERVER;
						break;
					case GIFT_RECEIVE:
					case GIFT_RECEIVE_WITH_TIME:
						type = GIFT_SEND;
						break;
					case FOLLOW_RECEIVE:
					case FOLLOW_RECEIVE_WITH_TIME:
						type = FOLLOW_SEND;
						break;
					case FOLLOW_V2_RECEIVE:
					case FOLLOW_V2_RECEIVE_WITH_TIME:
						type = FOLLOW_V2_SEND;
						break;
					case SNATCH_SHARE_IMAGE_RECEIVE:
					case SNATCH_SHARE_IMAGE_RECEIVE_WITH_TIME:
						type = SNATCH_SHARE_IMAGE_SEND;
						break;
					case FEED_COMMENT_RECEIVE:
						type = FEED_COMMENT_SEND;
						break;
					case FEED_LIKE_RECEIVE:
						type = FEED_LIKE_SEND;
						break;
					case FEED_SHARE_RECEIVE:
					case FEED_SHARE_RECEIVE_WITH_TIME:
						type = FEED_SHARE_SEND;
						break;
					case VIDEO_AD_RECEIVE:
					case VIDEO_AD_RECEIVE_WITH_TIME:
						type = VIDEO_AD_SEND;
						break;
					case GOODS_RECEIVE:
					case GOODS_RECEIVE_WITH_TIME:
						type = GOODS_SEND;
						break;
					case VIP_GIF_RECEIVE:
					case VIP_GIF_RECEIVE_WITH_TIME:
						type = VIP_GIF_SEND;
						break;
					case CLAWS_RECEIVE:
					case CLAWS_RECEIVE_WITH_TIME:
						type = CLAWS_SEND;
						break;
					case WISH_RECEIVE:
					case WISH_RECEIVE_WITH_TIME:
						type = WISH_SEND;
						break;
					case GIVE_RECEIVE:
					case GIVE_RECEIVE_WITH_TIME:
						type = GIVE_SEND;
						break;
					case RECOMMENDATION_NOTICE_RECEIVE:
					case RECOMMENDATION_NOTICE_RECEIVE_WITH_TIME:
						type = RECOMMENDATION_NOTICE_SEND;
						break;
					case PUBLIC_STYLES_RECEIVE:
					case PUBLIC_STYLES_RECEIVE_WITH_TIME:
						type = PUBLIC_STYLES_SEND;
						break;
					case PUBLIC_TEXT_RECEIVE:
					case PUBLIC_TEXT_RECEIVE_WITH_TIME:
						type = PUBLIC_TEXT_SEND;
						break;

					case CLAW_DOLL_TEXT_RECEIVE:
					case CLAW_DOLL_TEXT_RECEIVE_WITH_TIME:
						type = CLAW_DOLL_TEXT_SEND;
						break;
					case FRAUD_TEXT_RECEIVE:
					case FRAUD_TEXT_RECEIVE_WITH_TIME:
						type = FRAUD_TEXT_SEND;
						break;
					case GIVE_YACHT_RECEIVE:
						type = GIVE_YACHT_SEND;
						break;
					case SHARE_ACCOMPANY_RECEIVE:
						type = SHARE_ACCOMPANY_SEND;
						break;
					case SHARE_ACCOMPANY_GROUP_RECEIVE:
						type = SHARE_ACCOMPANY_GROUP_SEND;
						break;

					case GROUP_INVITE_RECEIVE:
					case GROUP_INVITE_RECEIVE_TIME:
						type = GROUP_INVITE_SEND;
						break;
					// Send types and unlisted receive types fall through, and the input is
					// returned as-is.
					default:
				}
			}
			return type;
		}
	}

	/**
	 * 消息读取状态
	 */
	public enum ReadStatus {

		/**
		 * 发送状态是，请使用该状态
		 */
		UNKNOWN(0),

		/**
		 * 未读
		 */
		UNREAD(1),

		/**
		 * 已读
		 */
		READ(2);

		/**
		 * code
		 */
		public final int Code;

		ReadStatus(final int code) {
			Code = code;
		}

		/**
		 * look from code
		 *
		 * @param code
		 * @return
		 */
		public static ReadStatus look(final int code) {
			// Only 1 and 2 are recognised; 0, 3 or any other code gives UNKNOWN.
			switch (code) {
				case 1:
					return UNREAD;
				case 2:
					return READ;
				default:
					return UNKNOWN;
			}
		}
	}

	/**
	 * 系统类型
	 */
	public enum SysTag {

		/**
		 * 未知，请不要使用该enum作为消息创建的逻辑参数
		 */
		UNKNOWN(0),
		/**
		 * user
		 */
		USER(1),

		/**
		 * system
		 */
		SYSTEM(2);

		/**
		 * code
		 */
		public final int Code;

		SysTag(final int code) {
			Code = code;
		}

		/**
		 * look from code
		 *
		 * @param code
		 * @return
		 */
		public static SysTag look(final int code) {
			// Same rule as ReadStatus.look: only 1 and 2 map to constants, and everything else
			// becomes UNKNOWN.
			switch (code) {
				case 1:
					return USER;
				case 2:
					return SYSTEM;
				default:
					return UNKNOWN;
			}

		}
	}


	/**
	 * Applied to the parameter of setTrustType. It has no members or meta-annotations, so it adds
	 * no checks of its own.
	 */
	public @interface TrustType {
	}

	/**
	 * 私聊客户端强制类型：后续争取将以上零散方法归纳在此处
	 */
	public interface Utils {
		/**
		 * 根据消息类型获取可显示文本，这个方法需要优先放到各类消息里面，不建议全放到这里面
		 *
		 * @param message
		 * @return
		 */
		public static String getMessageDisplayText(PrivateAbstractMessage message) {
			// Empty string, not null, is returned when the message is null or matches none of the
			// classes below, because instanceof is false for null.
			String text = "";
			// Tests run in order and the first match wins. If one of these message classes ever
			// extended another, the earlier branch would take it.
			if (message instanceof PrivateTextMessage) {
				text = ((PrivateTextMessage) message).getText();//TODO FIXME 内容可能含有gif、at等内容处理
			} else if (message instanceof PrivateInvitationMessage) {
				text = ((PrivateInvitationMessage) message).getColorText();
			} else if (message instanceof PrivateImageMessage) {
				// A fixWish value of exactly 1 selects the wish text; any other value gives the
				// generic image text.
				text = ((PrivateImageMessage) message).getFixWish() == 1 ? ChatMessageTextUtil.createIMFixWishMsgText() : ChatMessageTextUtil.createIMOverImagePrivateMsgText();
			} else if (message instanceof PrivateGiftMessage) {
				text = ChatMessageTextUtil.createIMOverGiftPrivateMsgText(((PrivateGiftMessage) message).getName());
			} else if (message instanceof PrivateFollowMessage) {
				text = ChatMessageTextUtil.createFollowPushText();
			} else if (message instanceof PrivateFollowV2Message) {
				text = ChatMessageTextUtil.createFollowPushText();
			} else if (message instanceof PrivateGrabShareImageMessage) {
				text = ChatMessageTextUtil.createIMSnatchShareImagePrivateMsgText();
			} else if (message instanceof FeedShareMessage) {
				// Feed shares have two texts, chosen by whether the share is a chorus invite.
				if (((FeedShareMessage) message).isChorusInvite()) {
					text = ChatMessageTextUtil.createIMMoodChorusInviteMsgText();
				} else {
					text = ChatMessageTextUtil.createIMSnatchFeedShareMsgText();
				}
			} else if (message instanceof PrivateVideoAdMessage) {
				text = ChatMessageTextUtil.createIMVideoAdPrivateMsgText();
			} else if (message instanceof PrivateGoodsShareMessage) {
				text = ChatMessageTextUtil.createIMGoodsSharePrivateMsgText();
			} else if (message instanceof PrivateGifImageMessage) {
				text = ChatMessageTextUtil.createIMVipGifPrivateMsgText();
			} else if (message instanceof PrivateVipGiveMessage) {
				text = ChatMessageTextUtil.createIMVipGiveMsgText();
			} else if (message instanceof PrivateClawsMessage) {
				text = ChatMessageTextUtil.createIMClawsMsgText(((PrivateClawsMessage) message).showDisplayStyle1());
			} else if (message instanceof PrivateWishMessage) {
				text = ChatMessageTextUtil.createIMWishMsgText();
			} else if (message instanceof PrivateGiveMessage) {
				text = ChatMessageTextUtil.createIMGiveMsgText();
			} else if (message instanceof PrivateTelephoneUnboundMessage) {
				text = ChatMessageTextUtil.createIMTelUnboundPrivateMsgText();
			} else if (message instanceof PrivateMoodNoticeMessage) {
				PrivateMoodNoticeMessage moodNoticeMessage = ((PrivateMoodNoticeMessage) message);
				// Rank messages show their own chat title; other mood notices use the fixed
				// recommendation-notice text.
				text = moodNoticeMessage.isRankMessage() ? moodNoticeMessage.getChatTitle() : ChatMessageTextUtil.createIMTelPrivateRecommendationNoticeMsgText();
			} else if (message instanceof PrivatePublicStylesMessage) {
				text = ((PrivatePublicStylesMessage) message).getTitle();
			} else if (message instanceof PrivateInvitationGuessMessage) {
				text = ChatMessageTextUtil.createIMPrivateInvitationGuessMsgText();
			} else if (message instanceof PrivatePublicTextMessage) {
				text = ((PrivatePublicTextMessage) message).getTitle();
			} else if (message instanceof PrivateClawDollMessage) {
				PrivateClawDollMessage deleage = (PrivateClawDollMessage) message;
				text = ChatMessageTextUtil.createIMClawDollMsgText();
			} else if (message instanceof PrivateYachtMessage) {
				text = ChatMessageTextUtil.createIMPrivateYachtMsgText();
			} else if (message instanceof PrivateAccompanyShareMessage) {
				text = ChatMessageTextUtil.createIMPrivateAccompanyShareDisplayMsgText();
			} else if (message instanceof PrivateAccompanyGroupShareMessage) {
				text = ChatMessageTextUtil.createIMPrivateAccompanyGroupShareDisplayMsgText();
			} else if (message instanceof PrivateCpInviteMessage) {
				text = ChatMessageTextUtil.createIMPrivateCpInviteDisplayMsgText();
			} else if (message instanceof PrivateCpRelationChangeMessage) {
				PrivateCpRelationChangeMessage deleage = (PrivateCpRelationChangeMessage) message;
				MultiLanguageString relationText;
				// The message counts as the current user's own invite only when an invite user
				// exists and its id equals the logged-in user id from BaseUserConfig. That choice
				// selects which relation text is shown and is also passed to the formatter.
				boolean isSelfInvite = deleage.getInviteUser() != null && deleage.getInviteUser().getUserId() == BaseUserConfig.ins().getUserIdInt();
				if (isSelfInvite) {
					relationText = deleage.getTextOfInviteUser();
				} else {
					relationText = deleage.getTextOfInvitedUser();
				}
				text = ChatMessageTextUtil.createIMPrivateCpRelationChangeDisplayMsgText(deleage.getReason(), relationText, isSelfInvite, deleage.getSender());


			} else if (message instanceof PrivateRoomCollectPartyInvitationMessage) {

				// The current user's nickname comes from BaseUserConfig and is passed along with
				// the invitation text; the voice party branch below does the same.
				text = ChatMessageTextUtil.createIMPrivateRoomCollectPartyInviteDisplayMsgText(BaseUserConfig.ins().getUserNickname(), ((PrivateRoomCollectPartyInvitationMessage) message).getInvitationText());

			} else if (message instanceof PrivateVoiceCollectPartyInvitationMessage) {

				text = ChatMessageTextUtil.createIMPrivateVoiceCollectPartyInviteDisplayMsgText(BaseUserConfig.ins().getUserNickname(), ((PrivateVoiceCollectPartyInvitationMessage) message).getInvitationText());

			}else if(message instanceof PrivateGroupInviteMessage) {
				text = ChatMessageTextUtil.createGroupInvitePushText();

			}else if(message instanceof PrivateSingerDuelInvitationMessage) {

				text = ChatMessageTextUtil.createIMPrivateSingerDuelInviteDisplayMsgText();

			}else if(message instanceof PrivateArtworkMessage) {

				text = ChatMessageTextUtil.createIMArtworkInviteMsgText();

			}

			// Each branch writes text once, so the value here comes from the single matched branch
			// or is still "".
			return text;
		}

		/**
		 * 群聊
		 */
		static String getGroupMessageDisplayText(AbsGroupChatMessage message) {
			// Starts as null, so unlike the private-chat method this returns null, not "", for
			// anything other than a GroupChatTextMessage.
			String text = null;

			if (message instanceof GroupChatTextMessage) {
				text = ((GroupChatTextMessage) message).getText();
			}
			return text;
		}

	}
}
