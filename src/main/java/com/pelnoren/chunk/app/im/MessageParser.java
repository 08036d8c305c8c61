/*
 * Parses incoming V2TIM traffic on a background thread and hands the results to a listener. The
 * receive methods only enqueue work: new messages, group-attribute maps and raw REST byte payloads
 * go into a bounded queue. The loop started by startLoop takes these items one at a time and
 * routes each by its runtime type. Messages become AbstractMessage objects through the inherited
 * custom-element parser. Attribute maps become typed group attributes, chosen by group type and
 * field name, and any custom message embedded in the map is also extracted. Queued results reach
 * the listener only when valid, and the receive methods drop input unless the loop is running, so
 * startLoop must be called first.
 */
package com.pelnoren.chunk.app.im;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.im.group.AbsGroupAttribute;
import com.pelnoren.chunk.app.im.group.GroupBasicAttribute;
import com.pelnoren.chunk.app.im.group.GroupFlashAttribute;
import com.pelnoren.chunk.app.im.group.GroupNoticeAttribute;
import com.pelnoren.chunk.app.im.group.GroupSettingAttribute;
import com.pelnoren.chunk.app.im.message.AbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateImageMessage;
import com.pelnoren.chunk.app.im.parser.impl.AbsMessageParserTIMImpl;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessageParser extends AbsMessageParserTIMImpl {
    private final String TAG = "IMParty.Parser";
    /**
     * 消息分发监听器
     */
    private final IMessageParserCallbackListener mListener;
    /**
     * 消息队列
     */
    private final LinkedBlockingQueue<Object> mQueue;
    /**
     * 是否正在循环解析
     */
    private volatile boolean isRunning = false;
    //解析线程
    private volatile Thread mInnerThread;
    /**
     * 是否对消息做已读消息回执上报
     */
    private final IReceiptReportRule mReceiptReportRule;

    MessageParser(//
            IMessageParserCallbackListener listener //
            , IReceiptReportRule rule//
    ) {
        mListener = listener;
        // Bounded to 1000 entries. The receive methods use offer, which returns false instead of
        // blocking when the queue is full, so further items are dropped until the parser thread
        // catches up.
        mQueue = new LinkedBlockingQueue<>(1000);
        mReceiptReportRule = rule;
    }

    /**
     * The dispenser is passed as the callback listener, so every dispatched message and attribute
     * goes to it.
     */
    static MessageParser newParser(Context context //
            , MessageDispenser mDispenser //
            , IReceiptReportRule rule//
    ) {
        return new MessageParser(mDispenser, rule);
    }

    /**
     * 轮询解析腾讯返回的
     */
    synchronized void startLoop() {
        if (isRunning) return;

        isRunning = true;
        // A thread is created only when none is recorded. stopLoop clears the field, so each start
        // after a stop gets a fresh thread. isRunning is already true here, so the new loop's
        // first check passes.
        if (mInnerThread == null//
                || mInnerThread.isInterrupted()) {
            mInnerThread = new Thread(this::onLoopMessageParser, "pam-parser1");

            mInnerThread.start();
        }
    }

    synchronized void stopLoop() {
        // Clearing isRunning and the thread field makes the loop condition false. The interrupt
        // wakes the thread if it is blocked in take or sleep so it can notice.
        isRunning = false;
        if (mInnerThread != null) {
            Thread dispatchThread = mInnerThread;
            mInnerThread = null;
            if (!dispatchThread.isInterrupted()) {
                dispatchThread.interrupt();
            }
        }
    }

    private void onLoopMessageParser() {
        // Both checks are needed. isRunning stops the loop, and the identity check retires a
        // thread that stopLoop has cleared, even if a later startLoop has set isRunning back to
        // true.
        while (isRunning && Thread.currentThread() == mInnerThread) {
            try {
                Object obj = mQueue.take();
                if (obj instanceof V2TIMMessage) {
                    V2TIMMessage item = (V2TIMMessage) obj;
                    // Messages without a sender and messages sent by this account are skipped
                    // without parsing.
                    if (TextUtils.isEmpty(item.getSender()) || item.isSelf())
                        continue;
                    // onParseTIMMessage already dispatches the result to the listener. The parsed
                    // message, possibly null, is then passed with the raw item to
                    // onReceiptReadMessage.
                    AbstractMessage v2Message = onParseTIMMessage(item);
                    onReceiptReadMessage(item, v2Message);
                } else if (obj instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> attributes = (Map<String, String>) obj;
                    if (attributes.size() == 0)
                        continue;

                    // The embedded custom message is handled before, and independently of, the
                    // group id and type checks below, so it is dispatched even when those are
                    // missing or invalid.
                    onParseGroupAttribute2Message(attributes.get("ROOM_CUSTOM_MESSAGE"), "ROOM_CUSTOM_MESSAGE");

                    String groupId = attributes.get("ATTR_GROUP_ID");

                    int groupType = 0;
                    try {
                        String groupTypeText = attributes.get("ATTR_GROUP_TYPE");
                        // A missing or non-numeric type leaves groupType at 0. For example, "abc"
                        // makes parseInt throw, the exception is swallowed, and the four attribute
                        // fields below are then skipped.
                        groupType = groupTypeText != null ? Integer.parseInt(groupTypeText) : 0;
                    } catch (Exception ignored) {
                    }
                    // The four fields are parsed in a fixed order: basic, setting, notice, lobby.
                    // For groupType 1 or 2 the lobby field always yields null and goes to the
                    // ignore hook. Any groupType other than 1, 2 or 1000 sends every field there,
                    // missing ones with null data. With 1000, each non-empty field becomes a
                    // GroupFlashAttribute.
                    if (groupId != null && groupId.length() > 0 && groupType > 0) {
                        String basicJson = attributes.get("ATTR_CHAT_GROUP_BASIC");
                        // A null return means no attribute type matched or the JSON was missing,
                        // empty or malformed. The ignore hook receives the raw string, not the
                        // parsed object.
                        if (onParseGroupAttribute(groupType, //
                                groupId, //
                                "ATTR_CHAT_GROUP_BASIC", //
                                onParseGroupAttributeToJson(groupId, basicJson)) == null) {
                            onIgnoreParseGroupAttribute(groupId, basicJson);
                        }

                        String settingJson = attributes.get("ATTR_CHAT_GROUP_SETTING");
                        if (onParseGroupAttribute(groupType, //
                                groupId, //
                                "ATTR_CHAT_GROUP_SETTING", //
                                onParseGroupAttributeToJson(groupId, settingJson)) == null) {
                            onIgnoreParseGroupAttribute(groupId, settingJson);
                        }

                        String noticeJson = attributes.get("ATTR_CHAT_GROUP_NOTICE");
                        if (onParseGroupAttribute(groupType, //
                                groupId, //
                                "ATTR_CHAT_GROUP_NOTICE", //
                                onParseGroupAttributeToJson(groupId, noticeJson)) == null) {
                            onIgnoreParseGroupAttribute(groupId, noticeJson);
                        }
                        String lobbyBasicJson = attributes.get("ATTR_LOBBY_BASIC");
                        if (onParseGroupAttribute(groupType, //
                                groupId, //
                                "ATTR_LOBBY_BASIC", //
                                onParseGroupAttributeToJson(groupId, lobbyBasicJson)) == null) {
                            onIgnoreParseGroupAttribute(groupId, lobbyBasicJson);
                        }
                    }
                } else if (obj instanceof byte[]) {
                    // The bytes are converted to JSON and parsed as one custom message. Exceptions
                    // from this step land in the handlers below.
                    onParseGroupRESTCustomData((byte[]) obj);
                }
                // 正常处理后立即取下一条，只有出错时才休眠
                continue;
            } catch (InterruptedException e) {
                // Reached after stopLoop interrupts take. The loop still sleeps once below and
                // then exits when the loop condition fails.
                LogUtil.d(TAG, e);
            } catch (Exception e) {
                LogUtil.d(TAG, e);
            }
            try {
                // Pausing 250 ms after a failure limits the loop to about four attempts per second
                // when every item throws. An interrupt during the pause is ignored because the
                // loop condition is checked next.
                Thread.sleep(250);
            } catch (InterruptedException ignored) {
            }
        }
        LogUtil.i(TAG, "Msg 解析.停止");
    }

    /**
     * Stops the loop and drops every item still waiting in the queue. An item the thread has
     * already taken is still processed before the thread exits.
     */
    protected synchronized void release() {
        stopLoop();
        mQueue.clear();
    }

    @Override
    public void onRecvNewMessage(V2TIMMessage item) {
        // Only non-null items are queued while the loop runs. Anything received while stopped is
        // discarded, not buffered.
        if (isRunning && item != null) {
            mQueue.offer(item);
        }
    }

    @Override
    public void onRecvGroupAttributeChanged(Map<String, String> attributes) {
        if (isRunning && attributes != null && attributes.size() > 0) {
            mQueue.offer(attributes);
        }
    }

    @Override
    public void onReceiveRESTCustomData(byte[] data) {
        if (isRunning && data != null && data.length > 0) {
            mQueue.offer(data);
        }
    }

    @Override
    protected boolean hasReceiptReport() {
        // Returns false when no rule was supplied, so receipt reporting depends on the rule given
        // to the constructor.
        return mReceiptReportRule != null//
                && mReceiptReportRule.hasReceiptReport();
    }

    /**
     * Returns the attribute even when it is invalid, so the caller treats only a null result as
     * ignored. Invalid attributes are dropped silently inside onGroupAttribute.
     */
    private Object onParseGroupAttribute(int groupType //
            , String groupId, String field, JSONObject json) {
        AbsGroupAttribute result = parseGroupAttribute(groupType, //
                groupId, //
                field, //
                json);
        if (result != null) onGroupAttribute(result);
        return result;
    }

    /**
     * checkField is both a guard and the key passed, together with the message send time, to
     * verifyMessageValid, which decides whether this attribute-borne message is delivered.
     */
    private void onParseGroupAttribute2Message(String customData, String checkField) {
        if (customData == null || customData.length() == 0//
                || checkField == null || checkField.length() == 0) {
            return;
        }
        AbstractMessage message = null;
        try {
            // The one-argument JSON overload is used, so no group id is recorded. Parse failures
            // are logged and treated as no message.
            message = onParseTIMMessageCustomElem(onParseGroupAttributeToJson(customData), null, 0, null);
        } catch (Exception e) {
            LogUtil.d(TAG, e);
        }
        if (message != null) {
            if (HelperUtils.getHelperAppInstance().verifyMessageValid(checkField, message.getSendTime())) {
                onNewMessage(message);
            }
        }
    }

    private void onParseGroupRESTCustomData(byte[] bytes) throws Exception {
        if (bytes != null && bytes.length >= 1) {
            JSONObject json = onParseGroupRESTCustomDataToJson(bytes);
            AbstractMessage message = onParseTIMMessageCustomElem(json //
                    , null, 0, null);
            if (message != null)
                onNewMessage(message);
        }
    }

    /**
     * Handles two element layouts and dispatches the result itself through onNewMessage, so
     * callers must not dispatch it again. Any other element type yields null, which onNewMessage
     * ignores.
     */
    private AbstractMessage onParseTIMMessage(V2TIMMessage v2Message) throws Exception {
        if (v2Message == null) return null;
        AbstractMessage result = null;
        switch (v2Message.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM: {
                V2TIMCustomElem customElem = v2Message.getCustomElem();

                result = onParseTIMMessageCustomElem(customElem, v2Message);

                // Only the first image element after the custom one is used. For a
                // PrivateImageMessage its image list is stored as a JSON array string.
                V2TIMElem nextElem = customElem.getNextElem();
                while (!(nextElem instanceof V2TIMImageElem) && nextElem != null)
                    nextElem = nextElem.getNextElem();
                if (result instanceof PrivateImageMessage && nextElem != null) {
                    V2TIMImageElem mPrivateImageElem = (V2TIMImageElem) nextElem;
                    JSONArray list = PrivateImageMessage.onParseImageElemToList(mPrivateImageElem);
                    ((PrivateImageMessage) result).setImgExtJson(list.toString());
                }
                break; }
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE: {
                V2TIMImageElem imageElem = v2Message.getImageElem();
                V2TIMElem nextElem = imageElem.getNextElem();
                // When the image comes first, the message body is taken from the first custom
                // element later in the chain. If there is none, null is passed on.
                while (!(nextElem instanceof V2TIMCustomElem) && nextElem != null)
                    nextElem = nextElem.getNextElem();
                result = //
                        onParseTIMMessageCustomElem((V2TIMCustomElem) nextElem, v2Message);
                if (result instanceof PrivateImageMessage) {
                    // The image list comes from the leading image element here, not from an
                    // element found after the custom one.
                    JSONArray list = PrivateImageMessage.onParseImageElemToList(imageElem);
                    ((PrivateImageMessage) result).setImgExtJson(list.toString());
                }
                break; }
        }
        onNewMessage(result);
        return result;
    }

    /**
     * Central filter for dispatch: null or invalid messages never reach the listener, and with no
     * listener, valid ones are dropped.
     */
    public void onNewMessage(AbstractMessage result) {
        if (result != null && result.isValid()) {
            if (mListener != null)
                mListener.onNewMessage(result);
        }
    }

    private void onGroupAttribute(AbsGroupAttribute result) {
        if (result.isValid()) {
            if (mListener != null)
                mListener.onReceiveGroupAttribute(result);
        }
    }

    /**
     * Empty or null input returns null without logging. Malformed JSON is logged and also returns
     * null.
     */
    protected JSONObject onParseGroupAttributeToJson(String data) {
        JSONObject result = null;
        if (!TextUtils.isEmpty(data))
            try {
                result = new JSONObject(data);
            } catch (JSONException e) {
                LogUtil.d(TAG, e);
            }

        return result;
    }

    /**
     * Parses exactly as the single-argument overload does. groupId is not read here;
     * MessageParserWithLog overrides this overload to record it.
     */
    protected JSONObject onParseGroupAttributeToJson(String groupId, String data) {
        JSONObject result = null;
        if (!TextUtils.isEmpty(data))
            try {
                result = new JSONObject(data);
            } catch (JSONException e) {
                LogUtil.d(TAG, e);
            }
        return result;
    }

    protected JSONObject onParseGroupRESTCustomDataToJson(byte[] bytes) {
        JSONObject result = null;
        if (bytes != null)

            try {
                // Bytes are decoded with the platform default charset. Any decoding or JSON
                // failure returns null without logging.
                String data = new String(bytes);
                result = new JSONObject(data);
            } catch (Exception ignored) {

            }
        return result;
    }

    /**
     * Called with the raw string of each attribute field that produced no attribute, including
     * null for absent fields. It does nothing here and is overridden by MessageParserWithLog.
     */
    protected void onIgnoreParseGroupAttribute(String groupId, String data) {

    }

    /**
     * Delivers the message straight to the listener on the caller's thread. This skips the queue,
     * the running check and the null and validity checks done by onNewMessage.
     */
    final void onTransferSelfSendMessage(AbstractMessage message) {
        if (mListener != null)
            mListener.onNewMessage(message);
    }

    /**
     * Synchronous counterpart of the attribute branch in the loop. It returns the attributes
     * instead of dispatching them and does not call the ignore hook. It returns null rather than
     * an empty list when the map is null or empty.
     */
    final List<AbsGroupAttribute> parseGroupAttributes(Map<String, String> attributes) {
        List<AbsGroupAttribute> result = null;
        if (attributes != null && attributes.size() > 0) {
            result = new ArrayList<>();
            String groupId = attributes.get("ATTR_GROUP_ID");
            int groupType = 0;
            try {
                String groupTypeText = attributes.get("ATTR_GROUP_TYPE");
                groupType = groupTypeText != null ? Integer.parseInt(groupTypeText) : 0;
            } catch (Exception ignored) {
            }

            Iterator<Map.Entry<String, String>> iterator = attributes.entrySet().iterator();
            AbsGroupAttribute groupAttribute;
            Map.Entry<String, String> entry;
            String key;
            String value;
            while (iterator.hasNext()) {
                entry = iterator.next();
                key = entry.getKey();
                value = entry.getValue();
                // Only the four known field names are parsed, in the map's own iteration order.
                // Other keys, such as the group id, type and custom message, are skipped.
                if ("ATTR_CHAT_GROUP_SETTING".contentEquals(key)
                        || "ATTR_CHAT_GROUP_BASIC".contentEquals(key)
                        || "ATTR_CHAT_GROUP_NOTICE".contentEquals(key)
                        || "ATTR_LOBBY_BASIC".contentEquals(key)) {
                    groupAttribute = parseGroupAttribute(groupType,
                            groupId,
                            key,
                            onParseGroupAttributeToJson(groupId, value));

                    if (groupAttribute != null) {
                        result.add(groupAttribute);
                    }
                }
            }
        }
        return result;
    }

    private AbsGroupAttribute parseGroupAttribute(int groupType, String groupId, String field, JSONObject json) {
        if (json != null && json.length() > 0 && field != null && field.length() > 0) {
            // Types 1 and 2 map the setting, basic and notice fields to their own attribute
            // classes. Any other field, lobby included, falls out of the switch to null.
            if (groupType == 1//
                    || groupType == 2) {
                switch (field) {
                    case "ATTR_CHAT_GROUP_SETTING":
                        return new GroupSettingAttribute//
                                .Builder(groupType, groupId, json)//
                                .build();
                    case "ATTR_CHAT_GROUP_BASIC":
                        return new GroupBasicAttribute//
                                .Builder(groupType, groupId, json)//
                                .build();
                    case "ATTR_CHAT_GROUP_NOTICE":
                        return new GroupNoticeAttribute//
                                .Builder(groupType, groupId, json)//
                                .build();
                }
            } else if (groupType == 1000) {
                // For type 1000 the field name is not checked, so every field with non-empty JSON
                // becomes a GroupFlashAttribute. All other types return null.
                return new GroupFlashAttribute//
                        .Builder(groupType, groupId, json)//
                        .build();
            }
        }

        return null;
    }

    /**
     * Receives the parser's output. Queued input is delivered on the parser thread, and
     * onTransferSelfSendMessage delivers on the caller's thread.
     */
    interface IMessageParserCallbackListener {
        void onNewMessage(AbstractMessage message);

        void onReceiveGroupAttribute(AbsGroupAttribute message);
    }

    interface IReceiptReportRule {
        boolean hasReceiptReport();
    }
}
