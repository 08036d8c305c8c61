/*
 * Handles taps and dismissals of notifications. It reports click or cleared events to
 * XGPushManager for the stored notification extras. For a tap, it decodes the intent's Base64 JSON
 * data into a target intent. As in BrowserActivity, the incoming intent waits in
 * mNeedResolveIntent until onStart, unless the activity has already started. The chosen target is
 * kept in mNeedStartIntent and launched only from onDestroy, after finish(). When link handling is
 * disabled, a tap only reopens the app through BrowserActivity, and only while the app is in the
 * background.
 */
package com.pelnoren.chunk.controller.activity.webintent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.push.NotificationHelper;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;
import com.pelnoren.chunk.controller.activity.chat.group.GroupChatActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.chunk.model.JumpModel;
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.notice.NoticeData;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

/**
 * @description: 负责处理通知点击后各种情况的跳转
 */
public final class BrowserNotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        mNeedResolveIntent = getIntent();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void receiveParam() {

    }

    private boolean isStarted = false;
    private Intent mNeedResolveIntent;
    /**
     * Target to launch from onDestroy; null means nothing is started.
     */
    private Intent mNeedStartIntent;

    @Override
    protected void onStart() {
        isStarted = true;
        super.onStart();
        final Intent needResolveIntent = mNeedResolveIntent;
        mNeedResolveIntent = null;
        if (needResolveIntent != null) {
            onResolveIntent(needResolveIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isStarted) {
            onResolveIntent(intent);
        } else {
            mNeedResolveIntent = intent;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The target is launched here, after onResolveIntent has already called finish(), rather
        // than from the resolve step itself.
        if (mNeedStartIntent != null) startActivity(mNeedStartIntent);
    }

    private void onResolveIntent(Intent intent) {
        // 1: 点击, 2: 清除
        final int operateType = intent.getIntExtra("noticeOperateType", 1);
        // A missing id gives 0. The extra Bundle may then be null, which both statistics methods
        // skip.
        final int id = intent.getIntExtra("noticeExtraId", 0);
        Bundle extra = NotificationHelper.getExtra(id);
        if (operateType == 2) {
            // A dismissal only reports the cleared event; it does not navigate anywhere.
            onTPNSStatisticsOfCancel(this, extra);
            finish();
        } else {
            onTPNSStatisticsOfClick(this, extra);
            final AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
            try {
                if (appStatusConfig != null && !appStatusConfig.doHyperLink(null)) {
                    // With link handling disabled, a tap while the app is in the foreground leaves
                    // mNeedStartIntent null, so nothing is launched.
                    if (SystemUtils.isAppBroughtToBackground()) {
                        mNeedStartIntent = BrowserActivity.generateIntentJustOpenApp(this);
                    }
                } else {
                    mNeedStartIntent = onNotificationClick(this, intent);
                }
                // When there is a target and the user is logged in, PelnoRenActivity is started
                // now if it is not in ActivityStack; the target itself follows in onDestroy.
                if (mNeedStartIntent != null && BaseUserConfig.ins().isLogin()) {
                    if (!ActivityStack.isExist(PelnoRenActivity.class)) {
                        startActivity(new Intent(this, PelnoRenActivity.class));
                    }
                }
            } catch (Exception e) {
                // Exceptions are only logged; mNeedStartIntent keeps whatever value was set before
                // the failure.
                LogUtil.e("WebIntent", "notification click handling failed: " + e);
            } finally {
                // Runs after success and failure alike, so the other notifications are always
                // reported as cleared and the activity always finishes.
                onTPNSStatisticsOfCancelAsync(this, id);
                finish();
            }
        }
    }

    /**
     * On a background Task, reports the cleared event for each id from maxId - 1 down to 1. For
     * example, maxId 4 checks ids 3, 2 and 1. The tapped id and id 0 are skipped, and a maxId of 1
     * or less does nothing.
     */
    private void onTPNSStatisticsOfCancelAsync(final Context context, final int maxId) {
        new Task(0, (task, flags, params) -> {
            for (int i = maxId - 1; i > 0; i--) {
                final Bundle bundle = NotificationHelper.getExtra(i);
                if (bundle != null) {
                    onTPNSStatisticsOfCancel(context, bundle);
                }
            }
        }).postToBackground();
    }

    /**
     * Only an XGPushTextMessage stored under "tpns_msg" is reported; any other parcelable, or
     * none, is ignored.
     */
    private void onTPNSStatisticsOfCancel(final Context context, final Bundle bundle) {
        if (context != null && bundle != null) {
            final Parcelable messageParcelable = bundle.getParcelable("tpns_msg");
            if (messageParcelable instanceof XGPushTextMessage) {
                XGPushManager.onMessageCleared(context, (XGPushTextMessage) messageParcelable);
            }
        }
    }

    private void onTPNSStatisticsOfClick(final Context context, final Bundle bundle) {
        if (context != null && bundle != null) {
            final Parcelable messageParcelable = bundle.getParcelable("tpns_msg");
            if (messageParcelable instanceof XGPushTextMessage) {
                XGPushManager.onMessageClicked(context, (XGPushTextMessage) messageParcelable);
            }
        }
    }

    /**
     * Returns null for empty data, data that does not decode to JSON, or no resolvable target.
     * Push types 3 and 4 also start an unread-chat count. NEW_TASK is added because the context
     * may not be an Activity.
     */
    private Intent onNotificationClick(Context context, Intent intent) {
        if (intent != null && context != null) {
            final String dataStr = intent.getDataString();
            if (TextUtils.isEmpty(dataStr)) return null;
            final JSONObject json = JsonUtils.getJSONObject(Base64Utils.decode(dataStr));
            if (json == null) return null;
            if (TextUtils.equals(json.optString("url"), NotificationHelper.PushType.getValue(3))) {
                new NoticeData(context).asyncCountChatNotify();
            } else if (TextUtils.equals(json.optString("url"), NotificationHelper.PushType.getValue(4))) {
                new NoticeData(context).asyncCountChatNotify();
            } else if (TextUtils.equals(json.optString("url"), NotificationHelper.PushType.getValue(6))) {
            }
            final Intent targetIntent = getTargetIntent(context, json);
            if (targetIntent != null) {
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return targetIntent;
        }
        return null;
    }

    /**
     * Maps the "target" field through TargetType.look; an unknown value returns null. Target 1
     * chooses an in-app screen from the push type of "url", while targets 2 and 3 treat "url" as a
     * link. Some branches open a screen directly and return null.
     */
    private Intent getTargetIntent(Context context, JSONObject json) {
        Intent intent = null;
        if (json != null && context != null) {
            final String urlStr = json.optString("url");
            final Integer targetType = NotificationHelper.TargetType.look(json.optString("target"));
            if (targetType == null) return null;
            // 1: 应用内跳转, 2: 内置网页, 3: 外部打开
            if (targetType.intValue() == 1) {
                final int pushType = NotificationHelper.PushType.look(urlStr);
                if (pushType == 2) {
                    final JSONObject jsonData = json.optJSONObject("data");
                    if (jsonData == null) return null;
                    final String roomId = jsonData.optString("roomId");
                    // Invite ids and the share code default to empty strings, and the room type
                    // defaults to "normal".
                    final String inviteUserId = jsonData.optString("inviteUserId", "");
                    final String inviteId = jsonData.optString("inviteId", "");
                    final String roomType = jsonData.optString("type", "normal");
                    final String shareCode = jsonData.optString("shareCode", "");
                    if (TextUtils.isEmpty(roomId)) return null;
                    // When the app is running, an existing room is reused if possible. Otherwise,
                    // and always when the app is not running, the room jump goes through JumpModel
                    // and PelnoRenActivity.
                    if (SystemUtils.isAppRunning(context)) {
                        // RoomTypeEnum.look turns the type string from the payload into the enum
                        // the room config needs.
                        final EnterRoomConfig.Builder config = new EnterRoomConfig.Builder(roomId, RoomConfig.RoomTypeEnum.look(roomType));
                        config.shareCode(shareCode)
                                .autoOpen(null)
                                .inviteUserId(inviteUserId)
                                .from(null)
                                .source(null)
                                .inviteId(inviteId);
                        final boolean processResult = EnterRoomUtils.processRoomJumpWithExistsRooms(context, config.build());
                        if (!processResult) {
                            JumpModel.TARGET = "app";
                            JumpModel.MODULE = "room";
                            // PARAMS order: room id, empty, inviter id, room type. The same array
                            // is built in the not-running branch below.
                            JumpModel.PARAMS = new String[]{roomId, "", inviteUserId, roomType};
                            intent = new Intent(context, PelnoRenActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                    } else {
                        JumpModel.TARGET = "app";
                        JumpModel.MODULE = "room";
                        JumpModel.PARAMS = new String[]{roomId, "", inviteUserId, roomType};
                        intent = new Intent(context, PelnoRenActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                } else if (pushType == 3) {
                    final JSONObject jsonData = json.optJSONObject("data");
                    if (jsonData == null) return null;
                    // The sender object may be absent; it is passed to BaseUserEntity as it is.
                    final BaseUserEntity baseUserEntity = new BaseUserEntity(jsonData.optJSONObject("sender"));
                    intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("base_user_entity", baseUserEntity);
                    intent.putExtra("chat_from", 10);
                    // optInt gives 0 when firstUnreadMsgId is missing or not numeric.
                    intent.putExtra("chat_current_msg_id", jsonData.optInt("firstUnreadMsgId"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (pushType == 4) {
                    final JSONObject jsonData = json.optJSONObject("data");
                    if (jsonData == null) return null;
                    final BaseUserEntity baseUserEntity = new BaseUserEntity(jsonData.optJSONObject("sender"));
                    intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("base_user_entity", baseUserEntity);
                    intent.putExtra("chat_from", 10);
                    intent.putExtra("chat_current_msg_id", jsonData.optInt("firstUnreadMsgId"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (pushType == 6) {
                    final JSONObject jsonData = json.optJSONObject("data");
                    if (jsonData == null) return null;
                    // The group chat opens directly and intent stays null, so nothing is left for
                    // onDestroy. If the outer family object fails assertSelfNonNull, a nested
                    // "family" object inside it is tried once.
                    final JSONObject familyJsonObject = jsonData.optJSONObject("family");
                    if (null != familyJsonObject) {
                        FamilyChatGroupEntity familyChatGroupEntity = new FamilyChatGroupEntity(
                                new FamilyEntity(familyJsonObject));
                        if (familyChatGroupEntity.assertSelfNonNull()) {
                            GroupChatActivity.Companion.openGroupActivity(
                                    context,
                                    familyChatGroupEntity.getGroupId(),
                                    familyChatGroupEntity.getGroupType(),
                                    0L, null);
                        } else {
                            final JSONObject familyData = familyJsonObject.optJSONObject("family");
                            if (null != familyData) {
                                FamilyChatGroupEntity familyChatGroupEntity1 = new FamilyChatGroupEntity(
                                        new FamilyEntity(familyData));
                                if (familyChatGroupEntity1.assertSelfNonNull()) {
                                    GroupChatActivity.Companion.openGroupActivity(
                                            context,
                                            familyChatGroupEntity1.getGroupId(),
                                            familyChatGroupEntity1.getGroupType(),
                                            0L, null);
                                }
                            }
                        }
                    }
                }else if (pushType == 7) {
                    final JSONObject jsonData = json.optJSONObject("data");
                    if (jsonData == null) return null;
                    final String groupId = jsonData.optString("groupId");
                    final int groupType = jsonData.optInt("groupType");
                    // optInt gives 0 when groupType is absent. Only type 2 opens a group chat, and
                    // it opens directly with a null intent returned.
                    if (groupType == 2) {
                        GroupChatActivity.Companion.openGroupActivity(context, groupId, groupType, 0L, null);
                    }
                }
                else if (pushType == 1) {
                    // Push type 1 only brings PelnoRenActivity forward, reusing the existing
                    // instance through CLEAR_TOP and SINGLE_TOP.
                    intent = new Intent(context, PelnoRenActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            } else {
                Uri targetUri = null;
                // An empty url, or one that fails to parse, leaves targetUri null, so null is
                // returned.
                if (!TextUtils.isEmpty(urlStr)) {
                    try {
                        targetUri = Uri.parse(urlStr);
                    } catch (Exception e) {
                        LogUtil.e("WebIntent", "targetUri is null");
                    }
                }
                if (targetUri != null) {
                    if (targetType.intValue() == 2) {
                        // Both link targets need a scheme. Target 2 opens the raw url string in
                        // WebViewActivityCompat, and target 3 hands the Uri to ACTION_VIEW.
                        if (!TextUtils.isEmpty(targetUri.getScheme())) {
                            intent = new Intent(context, WebViewActivityCompat.class);
                            intent.putExtra("url", urlStr);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    } else if (targetType.intValue() == 3) {
                        if (!TextUtils.isEmpty(targetUri.getScheme())) {
                            intent = new Intent(Intent.ACTION_VIEW, targetUri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    }
                }
            }
        }
        return intent;
    }


}
