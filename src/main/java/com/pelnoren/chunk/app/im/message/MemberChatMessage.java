/*
 * Represents a chat line from a room member: its text, the users it mentions, and an answer
 * timestamp, plus cached renderings for display. Instances are built from a received JSON envelope
 * or from a Builder. Pooled instances are refilled by the two reuse methods, which reset the text,
 * mentions and render caches so nothing carries over from the previous message. parseSelfValue
 * reads the "content" object, and appendSelfValue writes the same fields back. The message is
 * valid only once it has text.
 */
package com.pelnoren.chunk.app.im.message;

import android.util.SparseArray;

import com.pelnoren.chunk.app.widget.textview.vector.CharactersFilter;
import com.pelnoren.chunk.controller.activity.voicechat.chat.AnswerEntity;
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberChatMessage extends AbsRoomChatMessage<MemberChatMessage.Builder> {
	public static final String ACTION = "MEMBER_CHAT";
	public static final int CACHES_KEY_VOICE_ROOM_CARD = 1;

	protected static final int VERSION = 1;

	/**
	 * Marked volatile, so text written by setMessage or reuse is visible to other threads that
	 * read it through getMessage or getTextContent.
	 */
	private volatile CharSequence message;
	private List<AtUserEntity> atInfo;
	/**
	 * A value of 0 means no answer and is not serialized. A positive value is matched by
	 * isTextAnswerMessage, and -1 marks a forced guess-song answer.
	 */
	private long textAnswerTime;


	/**
	 * Backs isAnotherDisplayFlavourUnused and setAnotherDisplayFlavourUnused, which both
	 * synchronize on this instance. It is reset to false by the field-based reuse and by every
	 * JSON parse.
	 */
	private boolean isBarrageUnused = false;


    /**
     * Cached golden melody room rendering. It is dropped on reuse, on JSON parse, and whenever
     * setAnswerEntity receives a different object.
     */
    private CharSequence goldenMelodyRoomMessageCache;
    private boolean isGoldenMelodyRoomMessageCacheMultiLines;

    /**
     * Rendered text keyed by display type, for example CACHES_KEY_VOICE_ROOM_CARD. Both reuse
     * methods clear it, but parseSelfValue does not.
     */
    private final SparseArray<CharSequence> displayCharSequenceCaches = new SparseArray<>();

	// 金曲房使用的字段--------
    private AnswerEntity answerEntity;

    protected MemberChatMessage(int minIMVersion, JSONObject object, int messageType) throws JSONException {
        super(minIMVersion, object, messageType);
    }

    protected MemberChatMessage(MemberChatMessage.Builder builder) {
        super(builder, ACTION, VERSION);
    }

	/**
	 * Refills a pooled instance for a locally sent message. Parent fields are set first, then
	 * action and version are forced to this class's values. The answer time, both kinds of cache
	 * and the multi-line flag are reset.
	 */
	final void reuse(final int messageType, final BaseUserEntity sender, final String roomId, final String roomCode,
					 final String roomType, final long sendTime, final CharSequence message,
					 final String userRoomNameplate, final String userRoomPrivilege,
					 final List<AtUserEntity> atInfo, final int accountSessionState, String memberRole,
					 final FamilyNameplateGroupEntity familyNameplateGroupEntity, GroupRoleEntity groupRoleEntity, final UserExtraEntity userExtraEntity, boolean showGuardianPlaceHolder) {
		super.reuse(messageType, sender, roomId, roomCode, roomType, sendTime, userRoomNameplate, userRoomPrivilege, accountSessionState, memberRole, familyNameplateGroupEntity, groupRoleEntity, userExtraEntity, showGuardianPlaceHolder);
        this.isGoldenMelodyRoomMessageCacheMultiLines = false;
		this.isBarrageUnused = false;

		this.action = ACTION;
		this.minIMVersion = VERSION;

		this.atInfo = atInfo;
		this.message = message;
		this.textAnswerTime = 0;
		// Clears the render caches of the previous message held by this pooled object, so stale
		// text is never shown for the new message.
		this.displayCharSequenceCaches.clear();

        this.goldenMelodyRoomMessageCache = null;
	}

    /**
     * Refills a pooled instance from a received JSON envelope; when "content" is absent the
     * message is left without text and so invalid.
     */
    final void reuse(int minIMVersion, JSONObject object, int messageType) {
        super.reuse(object, messageType);

        this.action = ACTION;
        this.minIMVersion = minIMVersion;
        this.displayCharSequenceCaches.clear();

        parseSelfValue(object.optJSONObject("content"));
    }

	@Override
	public boolean isValid() {
		// Text is the only field this class requires. A null message makes the whole message
		// invalid, whatever the parent's checks say.
		return this.message != null && super.isValid();
	}

	@Override
	protected void parseSelfValue(JSONObject object) {
		this.action = ACTION;
		// Fields are cleared before the null check, so a missing content object leaves an empty,
		// invalid message instead of values from an earlier use.
		this.message = null;
		this.atInfo = null;
		this.isBarrageUnused = false;
        this.goldenMelodyRoomMessageCache = null;

		if (object == null) {
			return;
		}

		// optString never returns null, so once a content object exists the text is non-null and
		// the message valid, even without a "message" key. The text is passed through
		// CharactersFilter before it is stored.
		this.message = CharactersFilter.replaceSindhiFuckIOS13WithAsterisk(object.optString("message"));

		JSONArray atInfoJsonArray = object.optJSONArray("atInfo");

		// When the key is absent, atInfo stays null rather than becoming an empty list. Array
		// entries that are not objects are skipped.
		if (atInfoJsonArray != null) {
			atInfo = new ArrayList<>();
			for (int i = 0; i < atInfoJsonArray.length(); i++) {
				JSONObject atInfoItemJsonObject = atInfoJsonArray.optJSONObject(i);

				if (atInfoItemJsonObject != null) {
					atInfo.add(new AtUserEntity(atInfoItemJsonObject));
				}
			}
		}

		// A missing key gives 0, which means the message is not an answer.
		this.textAnswerTime = object.optLong("textAnswerTime", 0l);
	}

	@Override
	protected void parseSelfValue(Builder b) {
		this.message = b.message;
		this.atInfo = b.atInfo;
	}

	@Override
	public CharSequence getTextContent() {
		return this.message;
	}

	@Override
	protected void appendSelfValue(JSONObject object) throws JSONException {
		// Needs both text and a sender. This is checked before the null-object guard, so missing
		// text throws even when there is nowhere to write.
		if (this.message == null || this.sender == null) {
			throw new JSONException("MemberChatMessage can't create content");
		}

		if (object == null) {
			return;
		}

		object.put("message", this.message);

		// Null or empty mention lists are left out of the JSON, and null entries inside the list
		// are skipped.
		if (atInfo != null && atInfo.size() > 0) {
			JSONArray atInfoJsonArray = new JSONArray();

			for (int i = 0; i < atInfo.size(); i++) {
				AtUserEntity atUserEntity = atInfo.get(i);

				if (atUserEntity != null) {
					atInfoJsonArray.put(atUserEntity.toJsonObject());
				}
			}

			object.put("atInfo", atInfoJsonArray);
		}

		// Zero is omitted, and optLong's default turns it back into 0 on parse. Positive values
		// and -1 are written out.
		if (textAnswerTime != 0) {
			object.put("textAnswerTime", textAnswerTime);
		}
	}

    public final CharSequence getMessage() {
        return message;
    }

    public final void setMessage(final CharSequence message) {
        this.message = message;
    }

	public final void setTextAnswerTime(long textAnswerTime) {
		this.textAnswerTime = textAnswerTime;
	}

	/**
	 * Example: with a stored time of 5000, an argument of 5000, and a sender id of 12 equal to
	 * channelId 12, the result is true. A stored time of 0 or -1 never matches.
	 */
	public final boolean isTextAnswerMessage(int channelId, long textAnswerTime) {
		return this.textAnswerTime > 0 && this.textAnswerTime == textAnswerTime && sender != null &&
    			sender.getUserId() == channelId;
	}

    public final boolean isGuessSongForceTextAnswerMessage() {
        return this.textAnswerTime == -1;
    }

	public final List<AtUserEntity> getAtInfo() {
		return atInfo;
	}

	@Override
	public final synchronized boolean isAnotherDisplayFlavourUnused() {
		return isBarrageUnused;
	}

	@Override
	public final synchronized void setAnotherDisplayFlavourUnused(boolean isUsed) {
		this.isBarrageUnused = isUsed;
	}

	public CharSequence getDisplayCharSequenceCache(int displayType) {
		// Returns null when nothing is cached for that display type.
		return this.displayCharSequenceCaches.get(displayType, null);
	}

	public void setDisplayCharSequenceCache(int displayType, CharSequence charSequence) {
		// Passing null removes the entry, so null is never stored and a lookup returns null in
		// both cases.
		if (charSequence == null) {
			this.displayCharSequenceCaches.remove(displayType);
		} else {
			this.displayCharSequenceCaches.put(displayType, charSequence);
		}
	}

    public CharSequence getGoldenMelodyRoomMessageCache() {
        return goldenMelodyRoomMessageCache;
    }

    public void saveGoldenMelodyRoomMessageCache(CharSequence goldenMelodyRoomMessageCache) {
        this.goldenMelodyRoomMessageCache = goldenMelodyRoomMessageCache;
    }

    public void clearGoldenMelodyRoomMessageCache() {
        this.goldenMelodyRoomMessageCache = null;
    }

    public AnswerEntity getAnswerEntity() {
        return answerEntity;
    }

    public void setAnswerEntity(AnswerEntity answerEntity) {
        // Uses a reference comparison. Passing the same object keeps the cached rendering, while
        // any other object, including null, discards it so it gets rebuilt.
        if (this.answerEntity != answerEntity) {
            this.answerEntity = answerEntity;
            this.goldenMelodyRoomMessageCache = null;
        }
    }

    public boolean isGoldenMelodyRoomMessageCacheMultiLines() {
        return isGoldenMelodyRoomMessageCacheMultiLines;
    }

    public void setGoldenMelodyRoomMessageCacheMultiLines(boolean goldenMelodyRoomMessageCacheMultiLines) {
        isGoldenMelodyRoomMessageCacheMultiLines = goldenMelodyRoomMessageCacheMultiLines;
    }

    @Override
    public int getMessageType() {
        // Always reports 1, whatever messageType was passed to the constructors or to reuse.
        return 1;
    }

	public static class Builder extends AbsRoomChatMessage.Builder<MemberChatMessage, Builder> {
		private volatile CharSequence message;
		private volatile List<AtUserEntity> atInfo;

		public Builder(int messageType) {
			super(VERSION, messageType);
		}

		/**
		 * Builds a message sent from the shared system sender. If message is null, none of the
		 * room fields or the sender are set.
		 */
		public Builder(String roomId, String roomCode, String roomType, long sendTime, CharSequence message, int messageType) {
			super(VERSION, messageType);

			if (message != null) {
				this.sender = RoomChatMessageConfig.mFanciedSystemSender;
				this.roomId = roomId;
				this.roomCode = roomCode;
				this.roomType = roomType;
				this.sendTime = sendTime;
				this.message = CharactersFilter.replaceSindhiFuckIOS13WithAsterisk2(message);
			}
		}

		public Builder(int minIMVersion, JSONObject object) {
			super(minIMVersion, object);
		}

		@Override
		public MemberChatMessage build() {
			MemberChatMessage instance = null;

			// A parse failure is swallowed and build returns null, so callers must check the
			// result.
			if (jsonObject != null) {
				try {
					instance = new MemberChatMessage(minIMVersion, jsonObject, type);
				} catch (JSONException e) {
				}
			} else {
				instance = new MemberChatMessage(this);
			}

			return instance;
		}

        public Builder setMessage(final CharSequence message) {
            // Applies a CharactersFilter pass, as the room constructor does; setAtInfo stores its
            // list as given.
            this.message = CharactersFilter.replaceSindhiFuckIOS13WithAsterisk2(message);

            return this;
        }

		public Builder setAtInfo(List<AtUserEntity> atInfo) {
			this.atInfo = atInfo;

			return this;
		}

		@Override
		protected Builder getSubBuilder() {
			return this;
		}
	}
}
