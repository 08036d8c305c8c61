/*
 * Models a sticker chat message in a room, carrying the sticker's category and id, a plain image,
 * an effect image and the effect image's size. An instance is filled in one of three ways: from
 * JSON through the superclass constructor, from a locally built Builder, or by one of the reuse
 * methods that refill an existing instance. appendSelfValue writes the same fields back under
 * "chartlet", but only for an instance that passes isValid.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomChatStickerMessage extends AbsRoomChatMessage<RoomChatStickerMessage.Builder> {

	public static final String ACTION = "MEMBER_STICKER_CHAT";

	/**
	 * Minimum IM version stamped on stickers that are built locally or refilled field by field.
	 */
	private static final int MIN_VERSION = 6;

	private String image;

	private String effectImage;

	private int effectImageWidth;

	private int effectImageHeight;

	private int categoryId;

	private int chartletId;

	/**
	 * Backs isAnotherDisplayFlavourUnused. Its accessors are synchronized, and each reuse and each
	 * JSON parse clears it back to false.
	 */
	private boolean isBarrageUnused = false;

	protected RoomChatStickerMessage(int minVersion, JSONObject jsonObject, int chatId) throws JSONException {
		super(minVersion, jsonObject, chatId);
	}

	protected RoomChatStickerMessage(Builder builder) {
		super(builder, ACTION, MIN_VERSION);
	}

	/**
	 * Refills an instance from explicit values. action and minIMVersion are set to this class's
	 * ACTION and MIN_VERSION, so the instance identifies as a sticker message whatever it held
	 * before.
	 */
	final void reuse(int id, BaseUserEntity user, String roomId, String roomCode, String roomName, long sendTime, String localId, String state,
					 int categoryId, int chartletId, String image, String effectImage, int effectImageWidth, int effectImageHeight,
					 int chatId, FamilyNameplateGroupEntity familyNameplate, GroupRoleEntity userFamilyInfo,
					 UserExtraEntity userExt, boolean hasUserExt) {
		super.reuse(id, user, roomId, roomCode, roomName, sendTime, localId, state, chatId, null, familyNameplate, userFamilyInfo, userExt, hasUserExt);
		this.categoryId = categoryId;
		this.chartletId = chartletId;
		this.image = image;
		this.effectImage = effectImage;
		this.isBarrageUnused = false;
		this.action = ACTION;
		this.minIMVersion = MIN_VERSION;
		this.effectImageWidth = effectImageWidth;
		this.effectImageHeight = effectImageHeight;
	}

	/**
	 * Refills a pooled instance from JSON. If "content" is missing, the sticker fields are still
	 * reset, leaving the message invalid.
	 */
	final void reuse(int minIMVersion, JSONObject jsonObject, int chatId) {
		super.reuse(jsonObject, chatId);
		this.action = ACTION;
		// Takes the version from the caller rather than using MIN_VERSION.
		this.minIMVersion = minIMVersion;
		JSONObject contentJson = jsonObject.optJSONObject("content");
		parseSelfValue(contentJson);
	}

	public String getImage() {
		return image;
	}

	public String getEffectImage() {
		return effectImage;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public int getChartletId() {
		return chartletId;
	}

	public int getEffectImageWidth() {
		return effectImageWidth;
	}

	public int getEffectImageHeight() {
		return effectImageHeight;
	}

	@Override
	public final synchronized boolean isAnotherDisplayFlavourUnused() {
		return isBarrageUnused;
	}

	@Override
	public final synchronized void setAnotherDisplayFlavourUnused(boolean unused) {
		isBarrageUnused = unused;
	}

	@Override
	public boolean isValid() {
		// Every sticker field must be set: both ids 0 or above, both image strings non-null and
		// both sizes positive. The cheap sticker checks run before the parent's.
		return categoryId >= 0 && chartletId >= 0 && image != null && effectImage != null && effectImageWidth > 0 && effectImageHeight > 0 && super.isValid();
	}

	@Override
	protected void parseSelfValue(JSONObject contentJson) {
		this.action = ACTION;
		// Defaults of -1 and null mean any key the JSON omits leaves the message invalid; for
		// example, a chartlet with an image but no effectImage gives effectImage null.
		this.categoryId = -1;
		this.chartletId = -1;
		this.image = null;
		this.effectImage = null;

		this.isBarrageUnused = false;

		if (contentJson != null) {
			JSONObject chartletJson = contentJson.optJSONObject("chartlet");
			if (chartletJson != null) {
				this.categoryId = chartletJson.optInt("categoryId", -1);
				this.chartletId = chartletJson.optInt("chartletId", -1);
				this.effectImageWidth = chartletJson.optInt("effectImageWidth", -1);
				this.effectImageHeight = chartletJson.optInt("effectImageHeight", -1);
				// optString with a null fallback returns null for a missing key instead of an
				// empty string, and the null checks in isValid rely on that.
				this.image = chartletJson.optString("image", null);
				this.effectImage = chartletJson.optString("effectImage", null);
			}
		}
	}

	@Override
	protected void parseSelfValue(Builder builder) {
		this.categoryId = builder.categoryId;
		this.chartletId = builder.chartletId;
		this.image = builder.image;
		this.effectImage = builder.effectImage;
		this.effectImageWidth = builder.effectImageWidth;
		this.effectImageHeight = builder.effectImageHeight;
	}

	@Override
	protected void appendSelfValue(JSONObject contentJson) throws JSONException {
		// Serialization refuses an incomplete sticker by throwing. A null contentJson passes this
		// check but writes nothing.
		if (!isValid()) {
			throw new JSONException("RoomChatStickerMessage can't create content");
		}
		if (contentJson != null) {
			JSONObject chartletJson = new JSONObject();
			chartletJson.put("categoryId", categoryId);
			chartletJson.put("chartletId", chartletId);
			chartletJson.put("image", image);
			chartletJson.put("effectImage", effectImage);
			chartletJson.put("effectImageWidth", effectImageWidth);
			chartletJson.put("effectImageHeight", effectImageHeight);
			contentJson.put("chartlet", chartletJson);
		}
	}

	@Override
	public int getMessageType() {
		// This returns 2, the MessageType.STICKER value.
		return 2;
	}

	@Override
	public CharSequence getTextContent() {
		return "";
	}

	public static class Builder extends AbsRoomChatMessage.Builder<RoomChatStickerMessage, Builder> {

		private int categoryId;
		private int chartletId;
		private String image;
		private String effectImage;
		private int effectImageWidth;
		private int effectImageHeight;

		public Builder(int minVersion, JSONObject jsonObject) {
			super(minVersion, jsonObject);
		}

		/**
		 * Local constructor used for sending: it takes the sticker values directly and passes
		 * MIN_VERSION and fromId to the parent builder.
		 */
		public Builder(int categoryId, int chartletId, String image, String effectImage, int effectImageWidth, int effectImageHeight, int fromId) {
			super(MIN_VERSION, fromId);
			this.categoryId = categoryId;
			this.chartletId = chartletId;
			this.image = image;
			this.effectImage = effectImage;
			this.effectImageWidth = effectImageWidth;
			this.effectImageHeight = effectImageHeight;
		}

		@Override
		public RoomChatStickerMessage build() {
			RoomChatStickerMessage message = null;
			// A builder holding JSON parses it and returns null on JSONException; otherwise the
			// message is made from the builder's own fields.
			if (this.jsonObject != null) {
				try {
					message = new RoomChatStickerMessage(this.minIMVersion, this.jsonObject, this.type);
				} catch (JSONException e) {
				}
			} else {
				message = new RoomChatStickerMessage(this);
			}
			return message;
		}

		@Override
		protected Builder getSubBuilder() {
			return this;
		}
	}
}
