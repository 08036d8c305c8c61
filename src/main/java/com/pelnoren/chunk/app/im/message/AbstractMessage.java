/*
 * Base of the IM message model: holds the fields common to every message (action, sender, client,
 * send time, minimum version, offline push info) and converts them to and from JSON. A message
 * comes from a root JSON object, from a builder, or from cloneTo copying another message's fields.
 * toJSONObject writes the common fields, calls appendMessageRootValue for subclass top-level keys,
 * adds the sender, and places the subclass getSubContentJson result under content. Fields are
 * volatile, so a write made on one thread is visible to reads on others.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.IValid;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息基类
 */
public abstract class AbstractMessage implements IValid {
    public static final String CLIENT_ANDROID = "android";
    public static final String CLIENT_IOS = "ios";
    public static final String CLIENT_SERVER = "server";
    /**
     * Lower bound that isValid requires sendTime, in milliseconds, to exceed.
     */
    private static final long MIN_TIMESTAMP = 1500000000000L;
    protected volatile String action;               //动作标识
    protected volatile BaseUserEntity sender;       //发送者
    protected volatile long sendTime;               //发送时间，ms
    protected volatile int minIMVersion;            //最小支持的App版本号

    /**
     * The JSON constructor overwrites this with null when the client key is missing or unknown;
     * builder-made messages keep the android default.
     */
    protected volatile String client = CLIENT_ANDROID;          //发送者所属终端
    protected volatile OfflinePushInfo offlinePushInfo;

    protected AbstractMessage(int minIMVersion, JSONObject rootJSONObject) throws JSONException {
        if (rootJSONObject == null || rootJSONObject.length() <= 0) {
            throw new JSONException("root json is empty");
        }
        action = rootJSONObject.optString("action");
        JSONObject senderJSONObject = rootJSONObject.optJSONObject("sender");
        if (senderJSONObject != null && senderJSONObject.length() > 0) {
            sender = new BaseUserEntity(senderJSONObject);
            if (!senderJSONObject.has("isDisplayVip") && sender.getVipExpires() > 0) { //发消息的人没给isDisplayVip这个字段时，直接当isDisplayVip字段值为1
                sender.setDisplayVip(true);
            }
        } else {
            sender = null;
        }
        // Only the three known client strings are kept; for example "web" or a missing key gives
        // null, which then makes isValid false.
        String client = rootJSONObject.optString("client");
        if (TextUtils.equals(client, CLIENT_ANDROID)) {
            this.client = CLIENT_ANDROID;
        } else if (TextUtils.equals(client, CLIENT_IOS)) {
            this.client = CLIENT_IOS;
        } else if (TextUtils.equals(client, CLIENT_SERVER)) {
            this.client = CLIENT_SERVER;
        } else {
            this.client = null;
        }
        // A missing sendTime reads as 0, which fails isValid.
        sendTime = rootJSONObject.optLong("sendTime");
        this.minIMVersion = minIMVersion;
    }

    /**
     * The builder supplies only sender and send time; a null builder leaves both unset, and client
     * keeps its android default either way.
     */
    protected AbstractMessage(Builder<?,?> builder, String action, int minIMVersion) {
        this.action = action;
        this.minIMVersion = minIMVersion;
        if (builder != null) {
            this.sender = builder.sender;
            this.sendTime = builder.sendTime;
        }
    }

    @Deprecated
    AbstractMessage(BaseUserEntity sender, String action, String roomId, String roomCode, String roomType, long sendTime, int minIMVersion) {
        this.sender = sender;
        this.action = action;
        this.sendTime = sendTime;
        this.minIMVersion = minIMVersion;
    }

    public BaseUserEntity getSender() {
        return sender;
    }

    public final void replaceSender(BaseUserEntity sender) {
        this.sender = sender;
    }

    public final String getClient() {
        return client;
    }

    public final long getSendTime() {
        return sendTime;
    }

    public final int getMinIMVersion() {
        return minIMVersion;
    }

    public final OfflinePushInfo getOfflinePushInfo() {
        return offlinePushInfo;
    }

    public final AbstractMessage setOfflinePushInfo(OfflinePushInfo offlinePushInfo) {
        this.offlinePushInfo = offlinePushInfo;
        return this;
    }

    /**
     * False whenever no push info is attached.
     */
    public final boolean getOfflinePushIsEnabled() {
        return offlinePushInfo != null && offlinePushInfo.isEnabled();
    }

    @Override
    public boolean isValid() {
        // Example: client "ios", sendTime above MIN_TIMESTAMP and minIMVersion 1 is valid; a null
        // client, a sendTime of 0 or a version of 0 is not.
        return !TextUtils.isEmpty(client) && sendTime > MIN_TIMESTAMP && minIMVersion > 0;
    }

    /**
     * Assigns references, so the target shares the same sender and offline push info objects with
     * this message.
     */
    protected void cloneTo(AbstractMessage message) {
        message.sender = this.sender;
        message.action = this.action;
        message.client = this.client;
        message.sendTime = this.sendTime;
        message.minIMVersion = this.minIMVersion;
        message.offlinePushInfo = this.offlinePushInfo;
    }

    /**
     * Returns null, not an empty object, when the message is invalid or has no action, so callers
     * must handle null; offline push info is not serialized.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = null;
        if (isValid() && !TextUtils.isEmpty(action)) {
            jsonObject = new JSONObject();
            jsonObject.put("minIMVersion", minIMVersion);
            jsonObject.put("action", action);
            jsonObject.put("client", client);
            jsonObject.put("sendTime", sendTime);
            //新增子类属性值
            appendMessageRootValue(jsonObject);
            // The sender key is omitted when the sender is null or fails its own assertSelfNonNull
            // check.
            if (sender != null && sender.assertSelfNonNull()) {
                jsonObject.put("sender", sender.toBaseJsonObject());
            }
            JSONObject subContentJSONObject = getSubContentJson();
            // content is always present, as an empty object when the subclass returns null.
            jsonObject.put("content", subContentJSONObject == null ? new JSONObject() : subContentJSONObject);
        }
        return jsonObject;
    }

    protected abstract void appendMessageRootValue(JSONObject jsonObject) throws JSONException;

    protected abstract JSONObject getSubContentJson() throws JSONException;

    /**
     * Holds either a root JSON object to parse or the pieces of a new message; jsonObject and
     * minIMVersion are fixed at construction, while sender and send time come through chained
     * setters.
     */
    public static abstract class Builder<T extends AbstractMessage, SubBuilder extends AbstractMessage.Builder<T, SubBuilder>> implements IValid {
        protected final JSONObject jsonObject;
        protected final int minIMVersion;
        protected long sendTime;
        protected BaseUserEntity sender;

        public Builder(int minimIMVersion, JSONObject rootJSONObject) {
            jsonObject = rootJSONObject;
            minIMVersion = minimIMVersion;
        }

        public Builder(int minimIMVersion) {
            jsonObject = null;
            minIMVersion = minimIMVersion;
        }

        public SubBuilder setSender(BaseUserEntity sender) {
            this.sender = sender;
            return getSubBuilder();
        }

        public SubBuilder setSendTime(long sendTime) {
            this.sendTime = sendTime;
            return getSubBuilder();
        }

        @Override
        public boolean isValid() {
            return jsonObject != null || (minIMVersion > 0 && sendTime > 0);
        }

        public abstract T build() throws JSONException;

        protected abstract SubBuilder getSubBuilder();

    }
}
