/*
 * Builds a small JSON descriptor, usually with "url", "target" and "data" keys, that tells another
 * part of the app what to open: a room, a private or AI chat, a web page or an in-app shortcut.
 * Each build method replaces the single json field and returns this, so a caller chains one build
 * call with one generate call. The field is set to null when the input fails the method's check or
 * a JSONException occurs, and every generate method then returns null. FontCreator is independent
 * and builds its own color/size object.
 */
package com.pelnoren.chunk.app.common.intent;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.push.NotificationHelper;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页跳转意图创建器
 */
public class WebIntentCreator {

    /**
     * Holds only the result of the most recent build call; it stays null until one succeeds.
     */
    private JSONObject json;

    /**
     * Its object is final and created up front, so the null check in generateJsonString never
     * triggers; an empty one still yields "{}", which toString then encodes.
     */
    public static class FontCreator {
        private final JSONObject json = new JSONObject();

        public FontCreator(String color) {
            this(color, 0);
        }

        /**
         * A color is kept only when non-empty and a size only when positive, so new
         * FontCreator("red") gives {"color":"red"} and a size of 0 is left out.
         */
        public FontCreator(String color, int size) {
            if (!TextUtils.isEmpty(color))
                try {json.put("color", color);} catch (JSONException e) {}
            if (size > 0)
                try {json.put("size", size);} catch (JSONException e) {}
        }

        public String generateJsonString() {
            return json != null ? json.toString(): "";
        }

        @Override
        public String toString() {
            String str = generateJsonString();
            return !TextUtils.isEmpty(str) ? Base64Utils.encode(str): "";
        }
    }

    /**
     * 获取Json字符串
     */
    public String generateJsonString() {
        // Returns null rather than "" when no build has succeeded, unlike FontCreator.
        return json != null ? json.toString(): null;
    }

    /**
     * 获取Json字符串的Base64
     */
    public String generateBase64() {
        String str = generateJsonString();
        return !TextUtils.isEmpty(str) ? Base64Utils.encode(str): null;
    }

    /**
     * Only roomId and roomType are required; roomCode is written unchecked, inviteUserId only when
     * positive, and source only when non-empty.
     */
    public WebIntentCreator buildPrivateChatRoomShareIntent(String roomCode, String roomId, String roomType, String source,
            int inviteUserId) {
        // Built in a local and assigned at the end, so a rejected or failed call clears any
        // descriptor left by an earlier build instead of keeping it.
        JSONObject json = null;
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(roomType)) {
            LogUtil.d("buildPrivateChatRoomShareIntent-> error roomCode" + roomCode + " roomType" + roomType + " send  grab message  error");
            this.json = json;
            return this;
        }
        final JSONObject param = new JSONObject();
        try {
            param.put("roomCode", roomCode);
            param.put("roomId", roomId);
            param.put("type", roomType);
            if (inviteUserId > 0) {
                param.put("inviteUserId", String.valueOf(inviteUserId));//注意这里是String类型
            }
            if (!TextUtils.isEmpty(source)) {
                param.put("source", source);//注意这里是String类型
            }
            json = new JSONObject();
            // The url and target come from NotificationHelper lookups by index; the chat builders
            // use indexes 3 and 4 and both voice-room builders use 5.
            json.put("url", NotificationHelper.PushType.getValue(2));
            json.put("target", NotificationHelper.TargetType.getValue(1));
            json.put("data", param);
        } catch (JSONException ignore) {
            json = null;
        }
        this.json = json;
        return this;
    }

    /**
     * 获取私密聊天房间分享的Params字符串
     */
    @Deprecated
    public String generatePrivateChatRoomShareString() {
        // Converts the JSON to UTF-8 bytes before encoding; it returns null both when no
        // descriptor exists and on the encoding exception.
        try {
            final String json = generateJsonString();
            return !TextUtils.isEmpty(json) ? Base64Utils.encode(json.getBytes("utf-8")): null;
        } catch (UnsupportedEncodingException ignore) {}
        return null;
    }

    /**
     * 获取私密聊天房间分享的Base64
     */
    public byte[] generatePrivateChatRoomShareByteArray() {
        final String json = generateJsonString();
        return !TextUtils.isEmpty(json) ? Base64Utils.encodeToBytes(json): null;
    }

    /**
     * The sender must be non-null and pass its own assertSelfNonNull check; it is embedded as its
     * JSON form along with the unread message id.
     */
    public WebIntentCreator buildPrivateChatIntent(BaseUserEntity sender, int firstUnreadMsgId) {
        JSONObject json = null;
        if (sender == null || !sender.assertSelfNonNull()) {
            this.json = json;
            return this;
        }
        final JSONObject args = new JSONObject();
        try {
            json = new JSONObject();
            args.put("sender", sender.toJsonObject());
            args.put("firstUnreadMsgId", firstUnreadMsgId);
            json.put("url", NotificationHelper.PushType.getValue(3));
            json.put("target", NotificationHelper.TargetType.getValue(1));
            json.put("data", args);
        } catch (JSONException ignore) {
            json = null;
        }
        this.json = json;
        return this;
    }

    /**
     * 吟诗对话
     */
    public WebIntentCreator buildAIChatIntent(BaseUserEntity sender, long firstUnreadMsgId) {
        JSONObject json = null;
        if (sender == null || !sender.assertSelfNonNull()) {
            this.json = json;
            return this;
        }
        final JSONObject args = new JSONObject();
        try {
            json = new JSONObject();
            args.put("sender", sender.toJsonObject());
            args.put("firstUnreadMsgId", firstUnreadMsgId);
            json.put("url", NotificationHelper.PushType.getValue(4));
            json.put("target", NotificationHelper.TargetType.getValue(1));
            json.put("data", args);
        } catch (JSONException ignore) {
            json = null;
        }
        this.json = json;
        return this;
    }

    /**
     * 获取私密聊天的Params字符串
     */
    @Deprecated
    public String generatePrivateChatString() {
        try {
            final String json = generateJsonString();
            return !TextUtils.isEmpty(json) ? Base64Utils.encode(json.getBytes("utf-8")): null;
        } catch (UnsupportedEncodingException ignore) {}
        return null;
    }

    /**
     * 获取私密聊天的Base64
     */
    public byte[] generatePrivateChatByteArray() {
        final String json = generateJsonString();
        return !TextUtils.isEmpty(json) ? Base64Utils.encodeToBytes(json): null;
    }

    /**
     * Accepts only URLs that URLUtil.isNetworkUrl treats as network URLs (http or https); unlike
     * buildWebView, no "data" key is written.
     */
    public WebIntentCreator buildPrivateChatJoinPartyIntent(String url) {
        JSONObject json = null;
        if (!URLUtil.isNetworkUrl(url)) {
            this.json = json;
            return this;
        }
        try {
            json = new JSONObject();
            json.put("url", url);
            json.put("target", NotificationHelper.TargetType.getValue(2));
        } catch (JSONException ignore) {
            json = null;
        }
        this.json = json;
        return this;
    }

    /**
     * Writes an empty "data" object so the descriptor has the same three keys as the other
     * builders.
     */
    public WebIntentCreator buildWebView(String url) {
        JSONObject json = null;
        if (!URLUtil.isNetworkUrl(url)) {
            this.json = json;
            return this;
        }
        final JSONObject params = new JSONObject();
        try {
            json = new JSONObject();
            json.put("url", url);
            json.put("target", NotificationHelper.TargetType.getValue(2));
            json.put("data", params);
        } catch (JSONException ignore) {
            json = null;
        }
        this.json = json;
        return this;
    }

    public WebIntentCreator buildWebExplorer(String url) {
        JSONObject json = null;
        if (!URLUtil.isNetworkUrl(url)) {
            this.json = json;
            return this;
        }
        final JSONObject params = new JSONObject();
        try {
            json = new JSONObject();
            json.put("url", url);
            // Uses the literal "explorer" as target rather than a TargetType lookup.
            json.put("target", "explorer");
            json.put("data", params);
        } catch (JSONException ignore) {
            json = null;
        }
        this.json = json;
        return this;
    }

    /**
     * Takes no input, so it only ends with a null field if a JSONException occurs.
     */
    public WebIntentCreator buildScanIntent() {
        final JSONObject params = new JSONObject();
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("url", "app-shortcut/scan");
            json.put("target", "app");
            json.put("data", params);
        } catch (JSONException ignore) {
            json = null;
        }
        this.json = json;
        return this;
    }

    /**
     * 用户个人QRCode
     */
    public WebIntentCreator buildQRCodeIntent() {
        final JSONObject params = new JSONObject();
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("url", "app-shortcut/qrcode");
            json.put("target", "app");
            json.put("data", params);
        } catch (JSONException ignore) {
            json = null;
        }
        this.json = json;
        return this;
    }

    /**
     * 心情记事
     */
    public WebIntentCreator buildMoodRecordIntent() {
        final JSONObject params = new JSONObject();
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("url", "app-shortcut/mood");
            json.put("target", "app");
            json.put("data", params);
        } catch (JSONException ignore) {
            json = null;
        }
        this.json = json;
        return this;
    }

    /**
     * Only inviteId is checked; org.json's put with a null value removes the key, so a null
     * roomId, source or playMode is simply left out of "data".
     */
    public WebIntentCreator buildVoiceRoomInviteIntent(String roomId, String inviteId,String source,String playMode) {
        JSONObject json = null;
        if (TextUtils.isEmpty(inviteId)) {
            LogUtil.d("buildVoiceRoomInviteIntent-> error inviteId" + inviteId + "  send  grab message  error");
            this.json = json;
            return this;
        }
        final JSONObject param = new JSONObject();
        try {
            param.put("roomId", roomId);
            param.put("inviteId", inviteId);
            param.put("source", source);
            param.put("playMode",playMode);
            json = new JSONObject();
            json.put("url", NotificationHelper.PushType.getValue(5));
            json.put("target", NotificationHelper.TargetType.getValue(1));
            json.put("data", param);
        } catch (JSONException ignore) {
            json = null;
        }
        this.json = json;
        return this;
    }


    /**
     * Only roomId is checked; autoSeatNo is always written, even when zero or negative.
     */
    public WebIntentCreator buildVoiceRoomAutoSeatNoIntent(String roomId,String source,String playMode,int autoSeatNo) {
        JSONObject json = null;
        if (TextUtils.isEmpty(roomId)) {
            LogUtil.d("buildVoiceRoomInviteIntent-> error seatNo" + autoSeatNo + "  send  grab message  error");
            this.json = json;
            return this;
        }
        final JSONObject param = new JSONObject();
        try {
            param.put("roomId", roomId);
            param.put("source", source);
            param.put("playMode", playMode);
            param.put("autoSeatNo",autoSeatNo);
            json = new JSONObject();
            json.put("url", NotificationHelper.PushType.getValue(5));
            json.put("target", NotificationHelper.TargetType.getValue(1));
            json.put("data", param);
        } catch (JSONException ignore) {
            json = null;
        }
        this.json = json;
        return this;
    }
}
