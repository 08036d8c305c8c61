/*
 * Parses an incoming chat-room create invitation from JSON. After the base invite message parses
 * its own fields, it reads a portrait list and two multilingual notice texts from the nested
 * content object. The constructor is private, so instances come only from Builder.build, which
 * returns null when no JSON is given or parsing throws. The push title, description and extension
 * all return null.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.MultiLanguageString;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:
 * 邀请创建房间
 *
 */
public final class ChatRoomInviteCreateMessage extends BaseChatRoomInviteMessage {
    public static final String ACTION = "CHAT_ROOM_INVITE_CREATE";

    private ChatRoomInviteCreateMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.optJSONObject("content");
        // The notices are parsed only when content has a userPortraits key. Without that key both
        // notices stay null, so callers must allow null notices.
        if (content != null && content.has("userPortraits")) {
            JSONArray jsonArray = content.optJSONArray("userPortraits");
            if (jsonArray != null) {
                int length = jsonArray.length();
                userPortraits = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    userPortraits.add(jsonArray.optString(i));
                }
            } else {
                // A userPortraits value that is not an array still gives an empty list, so
                // getUserPortraits never returns null.
                userPortraits = new ArrayList<>(0);
            }

            noticeInfoOne = new MultiLanguageString(content.optJSONObject("noticeInfoOne"));
            noticeInfoTwo = new MultiLanguageString(content.optJSONObject("noticeInfoTwo"));
        } else {
            userPortraits = new ArrayList<>(0);
            noticeInfoOne = null;
            noticeInfoTwo = null;
        }
    }


    private final ArrayList<String> userPortraits;
    private final MultiLanguageString noticeInfoOne;
    private final MultiLanguageString noticeInfoTwo;

    public ArrayList<String> getUserPortraits() {
        return userPortraits;
    }

    public MultiLanguageString getNoticeInfoOne() {
        return noticeInfoOne;
    }

    public MultiLanguageString getNoticeInfoTwo() {
        return noticeInfoTwo;
    }

    @Override
    protected JSONObject getSubContentJson() {
        return null;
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

    public static class Builder extends BaseChatRoomInviteMessage.Builder<ChatRoomInviteCreateMessage, ChatRoomInviteCreateMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected ChatRoomInviteCreateMessage.Builder getSubBuilder() {
            return this;
        }

        @Override
        public ChatRoomInviteCreateMessage build() {
            ChatRoomInviteCreateMessage rtn = null;
            // A JSONException from parsing is swallowed, and the result is a null message.
            if (jsonObject != null) {
                try {
                    rtn = new ChatRoomInviteCreateMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }

            return rtn;
        }
    }
}
