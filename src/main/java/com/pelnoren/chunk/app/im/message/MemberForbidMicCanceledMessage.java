/*
 * Room notice that a member's microphone ban was lifted; it carries only the affected user. The
 * private JSON constructor reads it from "content", and the Builder path takes it from setUser.
 * getSubContentJson serializes the user under "user".
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberForbidMicCanceledMessage extends AbsRoomMessage {
	public static final String ACTION = "MEMBER_CANCELED_FORBID_MIC";

	private static final int VERSION = 1;

	private final BaseUserEntity user;

	private MemberForbidMicCanceledMessage(int minIMVersion, JSONObject object) throws JSONException {
		super(minIMVersion, object);

		// A missing "content" or "user" throws, which the builder turns into a null result.
		JSONObject content = object.getJSONObject("content");

		user = new BaseUserEntity(content.getJSONObject("user"));
	}

	private MemberForbidMicCanceledMessage(Builder builder) {
		super(builder, ACTION, VERSION);

		this.user = builder.user;
	}

	public BaseUserEntity getUser() {
		return user;
	}

	@Override
	public boolean isValid() {
		return user != null && super.isValid();
	}

	@Override
	protected JSONObject getSubContentJson() throws JSONException {
		// A null user, or one that fails assertSelfNonNull, cannot be serialized.
		if (user == null || !user.assertSelfNonNull()) {
			throw new JSONException("MemberForbidMicCanceledMessage't create content");
		}

		JSONObject object = new JSONObject();

		object.put("user", user.toJsonObject());

		return object;
	}

	public static class Builder extends AbsRoomMessage.Builder<MemberForbidMicCanceledMessage, Builder> {
		private BaseUserEntity user;

		public Builder(int minIMVersion, JSONObject object) {
			super(minIMVersion, object);
		}

		public Builder() {
			super(VERSION);
		}

		public Builder setUser(BaseUserEntity user) {
			this.user = user;
			return this;
		}

		@Override
		public MemberForbidMicCanceledMessage build() {
			MemberForbidMicCanceledMessage message = null;

			// Parses JSON when the builder was made from it; otherwise builds from setUser, which
			// may leave user null and the message invalid.
			if (jsonObject != null) {
				try {
					message = new MemberForbidMicCanceledMessage(minIMVersion, jsonObject);
				} catch (JSONException ignored) {
				}
			} else {
				message = new MemberForbidMicCanceledMessage(this);
			}

			return message;
		}

		@Override
		protected Builder getSubBuilder() {
			return this;
		}
	}
}
