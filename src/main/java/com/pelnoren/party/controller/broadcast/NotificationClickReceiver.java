/*
 * Handles taps on push notifications. The PendingIntent built in XGMessageReceiver broadcasts here
 * with the push body as the Intent data and the message id as "noticeId". For server-issued ids, a
 * "click" callback is reported first. The data string is then Base64-decoded into JSON, and
 * getTargetIntent maps its "target" and "url" fields to an activity Intent. onNotificationClick
 * decides whether to launch that Intent alone or stacked on the home activity, depending on
 * whether the app is running.
 */
package com.pelnoren.party.controller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.chunk.model.JumpModel;
import com.pelnoren.chunk.model.push.PushData;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String msgId = intent.getStringExtra("noticeId");
        // The two sentinel ids come from locally built notifications (showPrivateChatNotify uses
        // the private-chat one) and have no server record to report against; an empty or missing
        // id is skipped too.
        if (!TextUtils.isEmpty(msgId)
                && !TextUtils.equals(msgId, "message_id_local")
                && !TextUtils.equals(msgId, "message_id_party_private_chat")) {
            new PushData().pushCallback(msgId, "click");
        }
        onNotificationClick(context, intent);
    }

    private void onNotificationClick(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        // The whole routing payload travels as the Intent's data string rather than an extra.
        String strBase64 = intent.getDataString();
        if (TextUtils.isEmpty(strBase64)) {
            return;
        }
        //use base64
        String value = Base64Utils.decode(strBase64);

        JSONObject jsonObject = JsonUtils.getJSONObject(value);
        if (jsonObject == null) {
            return;
        }
        Intent targetIntent = getTargetIntent(context, jsonObject);
        boolean appRunning = SystemUtils.isAppRunning(context);
        // On a cold start the target is launched above PelnoRenActivity in one startActivities
        // call, so leaving the target returns to the home screen instead of closing the app; with
        // no target nothing opens at all.
        if (!appRunning) {
            if (targetIntent==null) {
                return;
            }
            Intent intentHome = new Intent(context, PelnoRenActivity.class);
            int flags = intentHome.getFlags();
            flags = flags | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
            intentHome.setFlags(flags);
            intentHome.setAction(Intent.ACTION_MAIN);
            Intent[] intents = {intentHome, targetIntent};
            context.startActivities(intents);
        } else {
            if (targetIntent != null) {
                // A BroadcastReceiver context is not an Activity, so starting an activity from it
                // needs FLAG_ACTIVITY_NEW_TASK; most intents from getTargetIntent already carry
                // it, and adding it again does no harm.
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(targetIntent);
            }
        }
    }

    /**
     * Returns null whenever the payload cannot be routed. Example:
     * {"target":"app","url":"room","data":{"roomId":"42"}} with RoomActivity2 not running sets
     * JumpModel.PARAMS to {"42","",""}, because inviteUserId defaults to "", and returns an Intent
     * for PelnoRenActivity.
     */
    private Intent getTargetIntent(Context context, JSONObject jsonObject) {
        if (jsonObject == null || context == null) {
            return null;
        }
        // For "app" targets, "url" names the push type ("room", "private_chat"); for "webview" and
        // "explorer" it holds the real address.
        String url = jsonObject.optString("url");
        String target = jsonObject.optString("target");
        // Matching ignores case; any other value, including the "" that optString gives for a
        // missing key, yields null and no navigation.
        PUSH_TARGET pushTarget = PUSH_TARGET.getType(target);
        if (pushTarget == null) {
            return null;
        }
        Intent intent = null;
        if (pushTarget == PUSH_TARGET.TAG_APP_TYPE) {
            APP_PUSH_TYPE pushType = APP_PUSH_TYPE.getType(url);
            if (pushType == APP_PUSH_TYPE.PUSH_ROOM_TYPE) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject == null) {
                    return null;
                }
                String roomId = dataObject.optString("roomId");
                String inviteUserId = dataObject.optString("inviteUserId", "");
                if (TextUtils.isEmpty(roomId)) {
                    return null;
                }
                boolean appRunning = SystemUtils.isAppRunning(context);
                // Only when the room screen is already alive is it reached directly with the room
                // code as an extra; both other branches go through PelnoRenActivity via JumpModel.
                if (appRunning) {
                    if (SystemUtils.isActivityRunning(RoomActivity2.class)) {
                        intent = new Intent(context, RoomActivity2.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from_out_room_code", roomId);
                    } else {
                        // The static JumpModel fields carry the destination to PelnoRenActivity,
                        // which reads them after launch.
                        JumpModel.TARGET = "app";
                        JumpModel.MODULE = "room";
                        JumpModel.PARAMS = new String[]{roomId, "", inviteUserId};
                        intent = new Intent(context, PelnoRenActivity.class);
                        intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                } else {
                    // Same hand-off as the running-but-no-room-screen branch above.
                    JumpModel.TARGET = "app";
                    JumpModel.MODULE = "room";
                    JumpModel.PARAMS = new String[]{roomId, "", inviteUserId};
                    intent = new Intent(context, PelnoRenActivity.class);
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            } else if (pushType == APP_PUSH_TYPE.PUSH_PRIVATE_CHAT_TYPE) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject == null) {
                    return null;
                }
                JSONObject senderJson = dataObject.optJSONObject("sender");
                BaseUserEntity baseUserEntity = new BaseUserEntity(senderJson);
                // optInt yields 0 when "firstUnreadMsgId" is missing or not numeric.
                int firstUnreadMsgId = dataObject.optInt("firstUnreadMsgId");
                intent = new Intent(context, ChatActivity.class);
                intent.putExtra("base_user_entity", baseUserEntity);
                intent.putExtra("chat_current_msg_id", firstUnreadMsgId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (pushType == APP_PUSH_TYPE.TAG_INVALID_TYPE) {
                intent = new Intent(context, PelnoRenActivity.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else {
            // Only a non-empty url is parsed; a parse failure is logged and leaves uri null, which
            // ends routing.
            Uri uri = null;
            if (!TextUtils.isEmpty(url)) {
                try {
                    uri = Uri.parse(url);
                } catch (Exception e) {
                    LogUtil.e("WebIntent", "targetUri is null");
                }
            }
            if (uri == null) {
                return null;
            }
            if (pushTarget == PUSH_TARGET.TAG_WEB_VIEW_TYPE) {
                // A value without a scheme, such as "example.org/page", is rejected, so both web
                // targets require an absolute URL.
                if (TextUtils.isEmpty(uri.getScheme())) {
                    return null;
                }
                intent = new Intent(context, WebViewActivityCompat.class);
                intent.putExtra("url", url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (pushTarget == PUSH_TARGET.TAG_EXPLORER_TYPE) {
                if (TextUtils.isEmpty(uri.getScheme())) {
                    return null;
                }
                // Hands the URL to whatever external app handles ACTION_VIEW for it, unlike the
                // in-app web view branch above.
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return intent;
    }

    public enum PUSH_TARGET {
        TAG_APP_TYPE("app"),
        TAG_WEB_VIEW_TYPE("webview"),
        TAG_EXPLORER_TYPE("explorer");
        String value;

        PUSH_TARGET(String value) {
            this.value = value;
        }

        /**
         * Returns null when nothing matches, which tells getTargetIntent to drop the payload.
         */
        public static PUSH_TARGET getType(String value) {
            PUSH_TARGET target = null;
            if (TAG_APP_TYPE.getValue().equalsIgnoreCase(value)) {
                target = TAG_APP_TYPE;
            } else if (TAG_WEB_VIEW_TYPE.getValue().equalsIgnoreCase(value)) {
                target = TAG_WEB_VIEW_TYPE;
            } else if (TAG_EXPLORER_TYPE.getValue().equalsIgnoreCase(value)) {
                target = TAG_EXPLORER_TYPE;
            }
            return target;
        }

        public String getValue() {
            return value;
        }
    }

    public enum APP_PUSH_TYPE {
        TAG_INVALID_TYPE("invalid"),
        PUSH_ROOM_TYPE("room"),
        PUSH_PRIVATE_CHAT_TYPE("private_chat");

        String value;

        APP_PUSH_TYPE(String value) {
            this.value = value;
        }

        /**
         * Never returns null: anything other than "room" or "private_chat", ignoring case, comes
         * back as TAG_INVALID_TYPE without being compared to "invalid".
         */
        public static APP_PUSH_TYPE getType(String value) {
            APP_PUSH_TYPE type = TAG_INVALID_TYPE;
            if (PUSH_ROOM_TYPE.getValue().equalsIgnoreCase(value)) {
                type = PUSH_ROOM_TYPE;
            } else if (PUSH_PRIVATE_CHAT_TYPE.getValue().equalsIgnoreCase(value)) {
                type = PUSH_PRIVATE_CHAT_TYPE;
            }
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
