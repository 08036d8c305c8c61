/*
 * Parses a chat-room invitation from the "content" object of a received JSON root. The fields it
 * fills are the room id, code and name, optional red and blue song-quiz styles, a multilingual
 * notice, a list of portrait strings and an auto-start flag. Instances come only from the nested
 * Builder, whose build() returns null when the JSON is absent or the constructor throws
 * JSONException. The message supplies no push title, description or extension, and adds no
 * sub-content JSON of its own. Validity adds a sender check on top of the base rules.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.MultiLanguageString;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatRoomInviteMessage extends BaseChatRoomInviteMessage {

    public static final String ACTION = "CHAT_ROOM_INVITE_JOIN";

    private String inviteRoomId;              // 被邀请房间
    private String inviteRoomCode;
    private String name;                // 房间名字
    private int guessSongRedStyleId;
    private MultiLanguageString guessSongRedStyleName;
    private int guessSongBlueStyleId;
    private MultiLanguageString guessSongBlueStyleName;
    private MultiLanguageString noticeInfo;     // 邀请公告
    private ArrayList<String> userPortraits;    // 用户头像
    private boolean isAutoStart;        // 是否答题自动开始

    private ChatRoomInviteMessage(int minIMVersion, JSONObject rootObj) throws JSONException {
        super(minIMVersion, rootObj);

        // If "content" is missing or not an object, every field keeps its Java default: null
        // strings, null list and notice, style ids of 0 and a false auto-start.
        final JSONObject contentObj = rootObj.optJSONObject("content");
        if (contentObj != null) {
            inviteRoomId = contentObj.optString("roomId");
            inviteRoomCode = contentObj.optString("roomCode");
            name = contentObj.optString("name");

            // The quiz styles are set only when "songquiz" and the matching "red" or "blue" object
            // exist; otherwise that side keeps id 0 and a null name, so callers should check the
            // name before use.
            if (contentObj.has("songquiz")) {
                JSONObject guessSongObj = contentObj.optJSONObject("songquiz");
                if (guessSongObj != null) {
                    JSONObject redObj = guessSongObj.optJSONObject("red");
                    if (redObj != null) {
                        guessSongRedStyleId = redObj.optInt("styleId");
                        guessSongRedStyleName = new MultiLanguageString(redObj.optJSONObject("name"));
                    }
                    JSONObject blueObj = guessSongObj.optJSONObject("blue");
                    if (blueObj != null) {
                        guessSongBlueStyleId = blueObj.optInt("styleId");
                        guessSongBlueStyleName = new MultiLanguageString(blueObj.optJSONObject("name"));
                    }
                }
            }

            // noticeInfo is null only when the key is absent; a present key always yields an
            // object, even when its value is not a JSON object.
            if (contentObj.has("noticeInfo")) {
                noticeInfo = new MultiLanguageString(contentObj.optJSONObject("noticeInfo"));
            } else {
                noticeInfo = null;
            }

            // Whenever content exists, userPortraits is non-null: it is an empty list when the key
            // is missing or its value is not an array.
            if (contentObj.has("userPortraits")) {
                final JSONArray portraitsArray = contentObj.optJSONArray("userPortraits");
                if (portraitsArray != null) {
                    final int length = portraitsArray.length();
                    userPortraits = new ArrayList<>(length);

                    String portraitUrl;
                    for (int i = 0; i < length; i++) {
                        // Each array slot adds exactly one entry, so list index i matches array
                        // index i.
                        portraitUrl = portraitsArray.optString(i);
                        userPortraits.add(portraitUrl);
                    }

                } else {
                    userPortraits = new ArrayList<>(0);
                }

            } else {
                userPortraits = new ArrayList<>(0);
            }

            // Only the value 1 counts as true; for example 0, 2 or a missing key all give false.
            isAutoStart = 1 == contentObj.optInt("isAutoStart");
        }
    }

    @Override
    public String getPushTitle() {
        return null;
    }

    @Override
    public String getPushDes() {
        return null;
    }

    @Override
    public byte[] getPushExt() {
        return null;
    }

    /**
     * Runs the base checks first and only then asks the inherited sender to validate itself;
     * sender is dereferenced directly, so it must be non-null once the base check passes.
     */
    @Override
    public boolean isValid() {
        boolean isValid = super.isValid();
        if (isValid) {
            isValid = sender.assertSelfNonNull();
        }
        return isValid;
    }

    public String getInviteRoomId() {
        return inviteRoomId;
    }

    public String getInviteRoomCode() {
        return inviteRoomCode;
    }

    public String getName() {
        return name;
    }

    public MultiLanguageString getNoticeInfo() {
        return noticeInfo;
    }

    public int getGuessSongRedStyleId() {
        return guessSongRedStyleId;
    }

    public MultiLanguageString getGuessSongRedStyleName() {
        return guessSongRedStyleName;
    }

    public int getGuessSongBlueStyleId() {
        return guessSongBlueStyleId;
    }

    public MultiLanguageString getGuessSongBlueStyleName() {
        return guessSongBlueStyleName;
    }

    public ArrayList<String> getUserPortraits() {
        return userPortraits;
    }

    public boolean isAutoStart() {
        return isAutoStart;
    }

    /**
     * Returns null, so this type adds no content of its own to the serialized message.
     */
    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }

    /**
     * Wraps a received JSON object only; build() returns null rather than throwing when that
     * object is null or parsing fails.
     */
    public static class Builder extends BaseChatRoomInviteMessage.Builder<ChatRoomInviteMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public ChatRoomInviteMessage build() {
            ChatRoomInviteMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new ChatRoomInviteMessage(minIMVersion, jsonObject);
                } catch (JSONException ignored) {}
            }

            return message;
        }

        /**
         * Returning this gives the generic base builder the concrete Builder type, so chained
         * calls keep it.
         */
        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
