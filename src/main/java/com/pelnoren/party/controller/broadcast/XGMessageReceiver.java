/*
 * Receives events from the XG push SDK. Most callbacks only build a status line and write it to
 * the log file when one is present. Pass-through text messages carry a JSON custom content whose
 * "body" and "msgId" fields are read. When SystemUtils.isAppBroughtToBackground() reports true,
 * onShowNotify posts them as a system notification. Tapping that notification broadcasts to
 * NotificationClickReceiver with the body as Intent data and the id as "noticeId". Both static
 * helpers also serve callers that build notifications themselves.
 */
package com.pelnoren.party.controller.broadcast;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnoren.chunk.app.push.NotificationHelper;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.LogTinyFileUtil;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.model.push.PushData;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

/**
 * 信鸽推送的广播接收器
 *
 */
public class XGMessageReceiver extends XGPushBaseReceiver {
    private final String TAG = "XINGE";
    private final LogTinyFileUtil mLogFile = null;

    public XGMessageReceiver() {
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifyShowedRlt) {
        if (mLogFile != null) {
            String s = "XINGE.您有1条新消息, "
                    + "通知被展示," + ((notifyShowedRlt == null) ? "null" : notifyShowedRlt.toString());
            mLogFile.write(s);
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (mLogFile != null) {
            String s = "XINGE.Unregister";
            if (errorCode == 0) {
                s += "Success,errorCode:"
                        + errorCode;
            } else {
                s += "Fail,errorCode:"
                        + errorCode;
            }
            mLogFile.write(s);
        }
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (mLogFile != null) {
            String s = "XINGE.SetTag.";
            if (errorCode == 0) {
                s += "Success,tagName:"
                        + ((tagName == null) ? "null" : tagName) + ",errorCode:" + errorCode;
            } else {
                s += "Fail,tagName:"
                        + ((tagName == null) ? "null" : tagName) + ",errorCode:" + errorCode;
            }
            mLogFile.write(s);
        }
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (mLogFile != null) {
            String s = "XINGE.DeleteTag.";
            if (errorCode == 0) {
                s += "Success,tagName:"
                        + ((tagName == null) ? "null" : tagName) + ",errorCode:" + errorCode;
            } else {
                s += "Fail,tagName:"
                        + ((tagName == null) ? "null" : tagName) + ",errorCode:" + errorCode;
            }
            mLogFile.write(s);
        }
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (mLogFile != null) {
            String s = "XINGE";
            if (message.getActionType() == 0L) {
                // 通知在通知栏被点击
                s += ".NOTIFACTION CLICKED,"
                        + ((message == null) ? "null" : message.toString());
            } else if (message.getActionType() == 2L) {
                // 通知被删除
                s += ".NOTIFACTION DELETED ,"
                        + ((message == null) ? "null" : message.toString());
            } else {
                s += ".NOTIFACTION ActionType:" + message.getActionType() + "," +
                        ((message == null) ? "null" : message.toString());
            }
            mLogFile.write(s);
        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
    }

    /**
     * Otherwise the message produces no notification here; that path only writes a log line.
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String s = "XINGE.收到透传消息,";
        String msgId = null;
        String msgBody = null;
        JSONObject msgJson = null;
        if (message != null) {
            msgJson = JsonUtils.getJSONObject(message.getCustomContent());
            if (msgJson != null) {
                // optString returns "" for a missing key, so a payload without "body" reaches
                // onShowNotify but is rejected there.
                msgBody = msgJson.optString("body");
                msgId = msgJson.optString("msgId");
            }
        }
        if (context != null && message != null && SystemUtils.isAppBroughtToBackground()) {
            if (mLogFile != null) {
                s += ",msgId:";
                s += ((msgId == null) ? "null" : msgId);
                s += ",msgBody:";
                s += ((msgBody == null) ? "null" : msgBody);
                mLogFile.write(s);// 写log
            }
            // The SDK title and content become the visible text, while msgBody only becomes the
            // tap payload.
            onShowNotify(context, message.getTitle(), message.getContent(), msgBody, msgId);
        } else {
            if (mLogFile != null) {
                s += ",msgJson:";
                s += ((msgJson == null) ? "null" : msgJson.toString());
                mLogFile.write(s);// 写log
            }
        }
    }


    /**
     * 展示通知栏推送
     *
     * @param context 上下文
     * @param title   通知标题
     * @param content 通知文本
     * @return 通知栏展示的结果，参数无效时为 false
     */
    public static boolean onShowNotify(Context context, String title, String content, String body, String messageId) {
        boolean returnValue = false;
        // All four values are required, and the push id is not; an empty body in particular would
        // leave the tap with nothing to route.
        if (context == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(body)) {
            return returnValue;
        }
        PendingIntent pendingIntent = getNotifyPendingIntent(context, body, messageId);
        // 通知栏展示
        returnValue = NotificationHelper.defaultNotify(NotificationHelper.PushType.INVALID, context, title, content, pendingIntent);

        // The "come" callback fires even when defaultNotify reports failure.
        if (!TextUtils.isEmpty(messageId) && !TextUtils.equals(messageId, "message_id_local")) {
            new PushData().pushCallback(messageId, "come");
        }
        return returnValue;
    }

    private static PendingIntent getNotifyPendingIntent(Context ctx, String body, String messageId) {
        // Explicit component, so the tap is delivered only to NotificationClickReceiver.
        Intent intent = new Intent(ctx, NotificationClickReceiver.class);
        Uri uri = null;
        try {
            uri = Uri.parse(body);
        }catch (NullPointerException e){
        }
        // NotificationClickReceiver reads this back with getDataString and Base64-decodes it, so
        // body must be that encoded JSON text.
        intent.setData(uri);
        intent.putExtra("noticeId", messageId);
        // Android matches PendingIntents by component and data, not extras, and the request code
        // here is always 0. Two notifications with the same body therefore share one
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its noticeId with the latest one.
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Posts a private-chat notification using the same tap routing as onShowNotify but sends no
     * "come" callback; senderId goes to NotificationHelper.customIdNotify.
     */
    public static void showPrivateChatNotify(Context ctx, int senderId, String title, String content,
                                             String body) {
        if (ctx == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(body)) {
            return;
        }
        // The sentinel id makes NotificationClickReceiver skip its "click" callback for these
        // taps.
        PendingIntent pendingIntent = getNotifyPendingIntent(ctx, body, "message_id_party_private_chat");
        // 通知栏展示
        NotificationHelper.customIdNotify(NotificationHelper.PushType.PRIVATE_CHAT, ctx, title, content, senderId, pendingIntent, null);
    }
}
