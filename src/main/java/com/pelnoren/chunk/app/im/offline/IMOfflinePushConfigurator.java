package com.pelnoren.chunk.app.im.offline;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushConfig;

import java.util.HashMap;
import java.util.Map;

import party.xlog.android.sdk.LogApi;

/**
 * IM 离线推送配置：按手机厂商选择推送通道的业务编号（华为、小米、OPPO 各有其一，其余用默认编号），
 * 登录后把推送 token 与业务编号交给 IM。The IM SDK here is a stand-in without an offline-push service,
 * so the pair is kept and logged; cancel() on logout stops further updates.
 */
public class IMOfflinePushConfigurator {
    private final long mBusinessId;
    private final String mChannel;
    private int mUserId;
    private String mToken;
    private volatile boolean isCancelled;

    private IMOfflinePushConfigurator(long businessId, String channel) {
        mBusinessId = businessId;
        mChannel = channel;
    }

    /**
     * Returns null when the channel of this device has no business id.
     */
    public static IMOfflinePushConfigurator getFlavourConfigurator(Context context, long buzId, long buzIdHw, long buzIdXiaomi, long buzIdOppo) {
        final String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        long businessId;
        String channel;
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            businessId = buzIdHw;
            channel = "huawei";
        } else if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
            businessId = buzIdXiaomi;
            channel = "xiaomi";
        } else if (manufacturer.contains("oppo") || manufacturer.contains("realme") || manufacturer.contains("oneplus")) {
            businessId = buzIdOppo;
            channel = "oppo";
        } else {
            businessId = buzId;
            channel = "default";
        }
        return businessId > 0 ? new IMOfflinePushConfigurator(businessId, channel) : null;
    }

    /**
     * Takes the push token the device already has, if any, for the logged-in user.
     */
    public void configure(Context context, int userId) {
        mUserId = userId;
        String token = XGPushConfig.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            updateToken(userId, token);
        }
    }

    /**
     * A new push token for the user; ignored after cancel() or for another user.
     */
    public void updateToken(int userId, String token) {
        if (isCancelled || userId != mUserId || TextUtils.isEmpty(token) || token.equals(mToken)) {
            return;
        }
        mToken = token;
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("businessId", mBusinessId);
        map.put("channel", mChannel);
        report("IMOfflinePushToken", map);
    }

    public void reportUpdateOfflinePushTokenFail(int userId, long timeConsume, String logInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("businessId", mBusinessId);
        map.put("channel", mChannel);
        map.put("timeConsume", timeConsume);
        map.put("info", logInfo == null ? "" : logInfo);
        report("IMOfflinePushTokenFail", map);
    }

    public void cancel() {
        isCancelled = true;
    }

    private static void report(String event, Map<String, Object> map) {
        try {
            LogApi.ins().report(event, map);
        } catch (Exception ignore) {
        }
    }
}
