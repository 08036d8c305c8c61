/*
 * Models a room message holding a text and an optional oldAction string. Its Builder creates it
 * either by parsing received JSON or from values given in code. It is written back out as a
 * sub-content object with both values, and oldAction is left out when null.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberLocalSysMessage extends AbsRoomMessage {
    public static final String ACTION = "OTHER_MEMBER_LOCAL_SYS";
    private static final int VERSION = 1;
    protected volatile String text;
    protected volatile String oldAction;

    protected MemberLocalSysMessage(int minIMVersion, JSONObject json) throws JSONException {
        super(minIMVersion, json);
        // getJSONObject throws when content is missing, which makes the Builder return null.
        // optString yields an empty string for absent keys, so text is never null on this path.
        JSONObject content = json.getJSONObject("content");
        this.text = content.optString("text");
        this.oldAction = content.optString("oldAction");
    }

    protected MemberLocalSysMessage(MemberLocalSysMessage.Builder builder) {
        super(builder, ACTION,VERSION);
        this.text = builder.text;
        this.oldAction = builder.oldAction;
    }

    @Override
    public boolean isValid() {
        // Text is required. It can only be null when a Builder constructor was given a null text.
        return text != null && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        if(text == null){
            throw new JSONException("MemberChatMessage can't create content");
        }

        JSONObject subContent = new JSONObject();
        subContent.put("text", text);
        // Builder(String) leaves oldAction null, and then the key is omitted rather than written.
        if(oldAction != null){
            subContent.put("oldAction", oldAction);
        }
        return subContent;
    }

    public String getText() {
        return text;
    }

    public String getOldAction(){
        return oldAction;
    }

    public long getTime(){
        return sendTime;
    }

    public static class Builder extends AbsRoomMessage.Builder<MemberLocalSysMessage,Builder> {
        private volatile String text;
        private volatile String oldAction;

        public Builder(int minIMVersion, JSONObject json) {
            super(minIMVersion, json);
        }

        public Builder(String text, String oldAction) {
            super(1);
            this.text = text;
            this.oldAction = oldAction;
        }

        public Builder(String text){
            super(1);
            this.text = text;
        }

        @Override
        public MemberLocalSysMessage build() {
            // Received JSON takes precedence over the fields; a parse failure yields null instead
            // of an exception.
            if(jsonObject != null) {
                try {
                    return new MemberLocalSysMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return new MemberLocalSysMessage(this);
            }
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
