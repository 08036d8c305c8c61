/*
 * Converts Tencent IM SDK custom elements into app AbstractMessage objects. The element's bytes
 * are decoded as UTF-8 into JSON, and the action hashCode routes it to private, group, AI chat or
 * room parsing, with minIMVersion above 38 going through MessageFactory. SDK offline push info is
 * copied into the app's OfflinePushInfo, and C2C messages can be marked read, with failures
 * reported only when a subclass enables reporting.
 */
package com.pelnoren.chunk.app.im.parser.impl;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbstractMessage;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.im.message.OfflinePushInfo;
import com.pelnoren.chunk.app.im.parser.AbsMessageParser;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

/**
 * Subclasses can override onParseCustomElemToString and hasReceiptReport to change decoding and
 * error reporting.
 */
public class AbsMessageParserTIMImpl extends AbsMessageParser {

    private final static String TAG = "MsgParserTIMImpl";
    private final String mCharsetNameOnCustomElem = "UTF-8";

    /**
     * Returns null for a null element or when the charset is unsupported; the message argument
     * lets overrides use context.
     */
    protected String onParseCustomElemToString(V2TIMCustomElem customElem, V2TIMMessage imMessage) {
        if (customElem != null) {
            try {
                byte[] data = customElem.getData();
                return new String(data, mCharsetNameOnCustomElem);
            } catch (UnsupportedEncodingException e) {
            }
        }
        return null;
    }

    /**
     * Decoding or JSON errors return null, but exceptions thrown later by the factory or parsers
     * propagate to the caller through the throws clause.
     */
    public final AbstractMessage onParseTIMMessageCustomElem(V2TIMCustomElem customElem, final V2TIMMessage imMessage) throws Exception {
        AbstractMessage msgObj = null;
        String customerContentStr = null;
        JSONObject customerContentJSONObj = null;
        try {
            customerContentStr = onParseCustomElemToString(customElem, imMessage);
            if (!TextUtils.isEmpty(customerContentStr)) {
                customerContentJSONObj = new JSONObject(customerContentStr);
            }
        } catch (Exception e) {
            return msgObj;
        }
        if (customerContentJSONObj != null && customerContentJSONObj.length() > 0) {
            int version = customerContentJSONObj.optInt("minIMVersion",0);
            // The default is null, so a missing action fails the isEmpty check and the method
            // returns null.
            String action = customerContentJSONObj.optString("action", null);
            if (!TextUtils.isEmpty(action)) {
                final V2TIMOfflinePushInfo offlinePushInfo = imMessage.getOfflinePushInfo();
                int hashCode = action.hashCode();
                // Two action constants both route to private parsing, with the SDK message id used
                // as the seq.
                if (898042748 == hashCode || 1681630148 == hashCode) {
                    // 这里做区分，如果version>38 则采用新的方法创建
                    if (version > 38) {
                        msgObj = MessageFactory.instance().privateMessageForOverVersion(imMessage.getMsgID(), customerContentJSONObj, customerContentStr);
                    } else {
                        msgObj = parsePrivateMessage(version, action, customerContentJSONObj, imMessage.getMsgID(), customerContentStr,offlinePushInfo != null ? offlinePushInfo.getDesc() : null);
                    }
                } else if (73075384 == hashCode) {
                    //群聊消息
                    if (version > 38) {
                        // Group messages take the SDK msgID and seq, with 0 as the extended
                        // sequence.
                        msgObj = MessageFactory.instance().groupMessageForOverVersion(customerContentJSONObj, imMessage.getMsgID(), imMessage.getSeq(), 0);
                    } else {
                        msgObj = parseGroupChatMessage(version, action, customerContentJSONObj, imMessage.getMsgID(), imMessage.getSeq(), 0);
                    }
                } else {
                    // Any other action goes to the JSON overload, passing along the action and
                    // version already read.
                    msgObj = onParseTIMMessageCustomElem(customerContentJSONObj,action,version,offlinePushInfo);
                }
                if (msgObj != null) {
                    // Push info is attached to any non-null result, including room and AI
                    // messages.
                    msgObj.setOfflinePushInfo(buildPushInfo(offlinePushInfo));
                }
            }
        }
        return msgObj;
    }

    /**
     * Handles actions that are neither private nor group; when action is null, both action and
     * version are read again from the JSON.
     */
    public final AbstractMessage onParseTIMMessageCustomElem(final JSONObject customerContentJSONObj, String action, int minIMVersion, V2TIMOfflinePushInfo offLinePushInfo) throws Exception {
        if (customerContentJSONObj == null) {
            return null;
        }
        AbstractMessage msgObj = null;
        if (action == null) {
            minIMVersion = customerContentJSONObj.optInt("minIMVersion", 0);
            action = customerContentJSONObj.optString("action", null);
        }
        int hashCode = action.hashCode();
        // One action constant always goes to AI chat parsing, whatever the version.
        if (1457128047 == hashCode) {
            msgObj = parseAIChatMessage(minIMVersion, customerContentJSONObj);
        } else if (minIMVersion > 38) {
            switch (hashCode) {
                // Above version 38, this one action constant yields null and every other action
                // goes to the room factory.
                case 1674432658:
                    break;
                default:
                    msgObj = MessageFactory.instance().reuseRoomChatMessageForOverVersion(customerContentJSONObj);
                    break;
            }
        } else {
            // Push info is passed on only when it exists and push is not disabled.
            V2TIMOfflinePushInfo offlinePushInfo = offLinePushInfo != null && !offLinePushInfo.isDisablePush() ? offLinePushInfo : null;
            msgObj = parseRoomMessage(minIMVersion, action, customerContentJSONObj, offlinePushInfo, false);
        }
        return msgObj;
    }

    public void onReceiveRESTCustomData(byte[] data) {

    }

    /**
     * Null input gives null; enabled is the inverse of the SDK's isDisablePush.
     */
    protected final OfflinePushInfo buildPushInfo(V2TIMOfflinePushInfo offlinePushInfo) {
        OfflinePushInfo pushInfo = null;
        if (offlinePushInfo != null) {
            pushInfo = new OfflinePushInfo();
            pushInfo.setTitle(offlinePushInfo.getTitle());
            pushInfo.setDesc(offlinePushInfo.getDesc());
            pushInfo.setExt(offlinePushInfo.getExt());
            pushInfo.setEnabled(!offlinePushInfo.isDisablePush());
        }
        return pushInfo;
    }

    public void onRecvGroupAttributeChanged(Map<String, String> attributes) {

    }

    /**
     * 默认是关闭已读上报
     */
    protected boolean hasReceiptReport() {
        // Subclasses return true to enable error reporting in onReceiptReadMessage.
        return false;
    }

    protected final void onReceiptReadMessage(V2TIMMessage message, AbstractMessage parseToLocalMessage) {
        if (message == null) {
            return;
        }
        try {
            String groupID = message.getGroupID();
            // Only one-to-one messages (null or empty group id) are marked read; group messages
            // are left untouched.
            if (groupID == null || groupID.length() == 0) {
                // 单聊条件下
                V2TIMManager.getMessageManager().markC2CMessageAsRead(message.getUserID(), new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // Success is silent; failures reach LogApi only when hasReceiptReport
                        // returns true, with a null desc recorded as an empty string.
                        if (!hasReceiptReport()) return;
                        HashMap<String, Object> info = new HashMap<String, Object>(4);
                        info.put("type", "C2C.onReceiptReadMessage");
                        info.put("code", code);
                        info.put("detail", desc == null ? "" : desc);
                        LogApi.ins().report("IM", info);
                    }
                });
            }
        } catch (Exception e) {
        }
    }
}
