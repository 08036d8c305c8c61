/*
 * Carries a change of the room's play style with the time of that change, built either by parsing
 * an incoming JSON payload or from a timestamp and style given directly. getSubContentJson writes
 * the same "styleUpdateTime" and "style" keys the parsing constructor reads, so a value-built
 * message serializes into a form the JSON path can read back. isValid requires a positive time and
 * a non-null style.
 */
package com.pelnoren.chunk.app.im.message.singerduel;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 啊唱玩法模式更新消息（SINGERDUEL_STYLE_CHANGE）
 * <p>
 * 消息内容：
 * <ul>
 * <li>styleUpdateTime：改变房间模式更新时间戳（long）</li>
 * <li>style：改变房间模式</li>
 * </ul>
 */
public class SingerDuelStyleChangedMessage extends AbsRoomMessage {

    public static final String ACTION = "SINGERDUEL_STYLE_CHANGE";
    private static final int VERSION = 1;
    //变量
    private long updateTime = 0;
    //对象
    private SingerDuelStyleEntity style = null;

    public SingerDuelStyleChangedMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        this.updateTime = builder.updateTime;
        this.style = builder.style;

    }

    public SingerDuelStyleChangedMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        // With no content object both fields keep their defaults, 0 and null.
        JSONObject contentJson = jsonObject.optJSONObject("content");
        if (contentJson != null) {
            this.updateTime = contentJson.optLong("styleUpdateTime");
            JSONObject scoreInfoJson = contentJson.optJSONObject("style");
            if (scoreInfoJson != null) {
                this.style = new SingerDuelStyleEntity(scoreInfoJson);
            } else {
                this.style = null;
            }
        }
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public SingerDuelStyleEntity getStyle() {
        return style;
    }

    @Override
    public boolean isValid() {
        return updateTime > 0 && style != null;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject contentJson = null;
        try {
            contentJson = new JSONObject();
            contentJson.put("styleUpdateTime", updateTime);
            // socket协议这里为 style
            if (style != null) {

                contentJson.put("style", style.toJsonObject());
            }
        } catch (JSONException e) {
            // Any JSONException from put is rethrown unchecked, so this body never throws the
            // declared checked exception.
            throw new RuntimeException(e);
        }
        return contentJson;
    }

    public static class Builder extends AbsRoomMessage.Builder<SingerDuelStyleChangedMessage, Builder> {
        private long updateTime = 0;
        //对象
        private SingerDuelStyleEntity style = null;

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder(long updateTime, SingerDuelStyleEntity style) {
            // Takes only the version, leaving jsonObject unset so build goes down the field-based
            // path.
            super(VERSION);
            this.updateTime = updateTime;
            this.style = style;
        }


        @Override
        public SingerDuelStyleChangedMessage build() {
            SingerDuelStyleChangedMessage message = null;
            // JSON-backed builders parse their jsonObject; a value-built builder has no jsonObject
            // and builds from its own fields.
            if (jsonObject != null) {
                try {
                    message = new SingerDuelStyleChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    // If parsing throws, the message is built from this builder's own fields; for
                    // a JSON-backed builder those are still 0 and null, so the result fails
                    // isValid.
                    message = new SingerDuelStyleChangedMessage(this);
                }
            } else {
                message = new SingerDuelStyleChangedMessage(this);
            }
            return message;
        }
    }
}
