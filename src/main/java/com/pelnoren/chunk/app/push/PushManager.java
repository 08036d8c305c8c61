package com.pelnoren.chunk.app.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 推送：启动时建立各类推送的通知渠道，并记录服务器下发的推送心跳间隔。The push service itself (TPNS)
 * is an outside SDK; its stand-in registers nothing, so no token is issued.
 */
public final class PushManager {
    private static volatile int sHeartbeatIntervalSeconds;

    private PushManager() {
    }

    /**
     * Creates one notification channel per push type, on Android 8 and later.
     */
    public static void init(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        for (int pushType = NotificationHelper.PushType.INVALID; pushType <= NotificationHelper.PushType.VIP_GROUP; pushType++) {
            NotificationChannel channel = new NotificationChannel(NotifyChannelType.getChannelIdAfter3_0_8(pushType),
                    NotifyChannelType.getChannelName(context, pushType), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * The heartbeat interval of the push connection, in seconds, as set by the server.
     */
    public static void setHeartbeatInterval(Context context, int seconds) {
        if (seconds > 0) {
            sHeartbeatIntervalSeconds = seconds;
        }
    }

    public static int getHeartbeatInterval() {
        return sHeartbeatIntervalSeconds;
    }

    /**
     * 通知渠道：按推送类型（{@link NotificationHelper.PushType}）划分。
     */
    public static final class NotifyChannelType {

        private NotifyChannelType() {
        }

        /**
         * The channel ids used since version 3.0.8, one per push type.
         */
        public static String getChannelIdAfter3_0_8(int pushType) {
            return "push_" + NotificationHelper.PushType.getValue(pushType) + "_308";
        }

        public static String getChannelName(Context context, int pushType) {
            return NotificationHelper.PushType.getValue(pushType);
        }
    }
}
