/*
 * Turns offline IM pushes into local notifications. The ext bytes are Base64-decoded into JSON
 * whose "action" field selects the handler. Room-enter and mic-queue actions post a silent room
 * notification only while PelnoRenActivity is absent from the stack. Private-chat actions notify
 * only when the app is in the background, and system actions need both a uuid and a link. Room and
 * system uuids are recorded with NotificationHelper before posting, and every notification opens
 * BrowserActivity. Any exception while handling is logged, and the push is dropped.
 */
package com.pelnoren.chunk.app.im;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.push.NotificationHelper;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.controller.activity.webintent.BrowserActivity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.qq.mid.R;
import com.tencent.TIMOfflinePushListener;
import com.tencent.TIMOfflinePushNotification;

import org.json.JSONObject;

public class IMPushProcessor implements TIMOfflinePushListener {

    /**
     * The action value for system pushes. It is compared the same way as the literal actions
     * below.
     */
    private final String IM_PUSH_ACTION_OF_SYSTEM = "SYSTEM_PUSH_MESSAGE";

    /**
     * Supplies the application context for building intents and reading the app name.
     */
    private final IMPushExt mListener;

    public IMPushProcessor(@NonNull IMPushExt extListener) {
        mListener = extListener;
    }

    @Override
    public void handleNotification(TIMOfflinePushNotification timOfflinePushNotification) {

        // Tries the default decode first and then a decode with the flag 10. If both give an empty
        // string, the push is ignored.
        byte[] bs = timOfflinePushNotification.getExt();
        String jsonAction = Base64Utils.decode(bs);
        if (TextUtils.isEmpty(jsonAction)) {
            jsonAction = Base64Utils.decode(bs, 10);
            if (TextUtils.isEmpty(jsonAction)) return;
        }

        // getString throws when "action", or "uuid" for room actions, is missing. The catch below
        // then drops the push.
        try {
            JSONObject jsonExt = new JSONObject(jsonAction);
            String action = jsonExt.getString("action");

            // Actions are matched by string hash code. An action that matches none of the branches
            // is ignored.
            if (action.hashCode() == "ROOM_OTHER_USER_ENTER".hashCode()// 进入房间
                    || action.hashCode() == "MIC_OTHER_USER_QUEUE_ADD".hashCode()) {// 加入麦序
                String uuid = jsonExt.getString("uuid");
                // Room pushes are shown only when PelnoRenActivity is not on the stack, i.e. the
                // app UI is not open.
                if (!ActivityStack.isExist(PelnoRenActivity.class)) {
                    final Context context = mListener.getContext();
                    final String message = timOfflinePushNotification.getContent();
                    if (context != null && !TextUtils.isEmpty(message)) {
                        NotificationHelper.addNotifiedRoomActiveMessageUUids(uuid);
                        NotificationHelper.silenceRoomPush(context, context.getString(R.string.app_name), message, getFanciedJumpRoomIntent(context));
                    }
                }
            } else if (action.hashCode() == "CHAT_PRIVATE".hashCode()) {// 私聊通知
                onIMPushForPrivateChat(mListener.getContext(), timOfflinePushNotification.getContent(), jsonExt.optJSONObject("user"));
            } else if (action.hashCode() == IM_PUSH_ACTION_OF_SYSTEM.hashCode()) {// 系统通知
                onIMPushForSystem(mListener.getContext(), timOfflinePushNotification.getContent(), jsonExt);
            }
        } catch (Exception e) {
            Log.e("IMPushProcessor", "Failed to handle offline push payload", e);
        }

    }

    /**
     * With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent has its
     * extras replaced by this intent's instead of a new one being made.
     */
    private PendingIntent getFanciedJumpRoomIntent(Context context) {
        Intent intent = BrowserActivity.generateIntent(context);
        intent.putExtra("fancied_hyperlink_jump", 1);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The sender JSON only gates the notification: it must be non-empty, and the entity built from
     * it must pass assertSelfNonNull. Nothing from it goes into the intent.
     */
    private void onIMPushForPrivateChat(Context context, String content, JSONObject user) {
        if (context != null && !TextUtils.isEmpty(content) && user != null && user.length() != 0
                && SystemUtils.isAppBroughtToBackground(context)) {
            BaseUserEntity sender = new BaseUserEntity(user);
            if (sender.assertSelfNonNull()) {
                Uri dataUri = null;
                try {
                    dataUri = Uri.parse("");
                } catch (Exception e) {}
                Intent intent = BrowserActivity.generateIntent(context);
                intent.setData(dataUri);
                intent.putExtra("BROWSER_HAS_NOT_WEB_SCHEME", false);
                NotificationHelper.defaultPush(context, context.getString(R.string.app_name), content,
                        PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
    }

    /**
     * optString gives an empty string for missing keys, so a push without a uuid or a link is
     * skipped instead of throwing.
     */
    private void onIMPushForSystem(Context context, String message, JSONObject jsonExt) {
        if (context == null || TextUtils.isEmpty(message) || jsonExt == null) {
            return;
        }

        final String uuid = jsonExt.optString("uuid");// 系统通知关联的唯一标识;
        final String link = jsonExt.optString("link");// push的跳转链接;
        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(link)) {
            NotificationHelper.addNotifiedRoomActiveMessageUUids(uuid);
            onIMPushNotificationForSystem(context, message, link);
        }
    }

    /**
     * Package-private and static, so it can post a link notification without a processor instance.
     * If Uri.parse throws, the exception is swallowed and the intent carries null data.
     */
    static void onIMPushNotificationForSystem(Context context, String message, String link) {
        if (context == null || TextUtils.isEmpty(message) || TextUtils.isEmpty(link)) {
            return;
        }
        Uri dataUri = null;
        try {
            dataUri = Uri.parse(link);
        } catch (Exception e) {}
        Intent intent = BrowserActivity.generateIntent(context);
        intent.setData(dataUri);
        intent.putExtra("BROWSER_HAS_NOT_WEB_SCHEME", false);
        NotificationHelper.defaultPush(context, context.getString(R.string.app_name), message,
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
