// Stand-in for Tencent IM SDK's V2TIMManager (not served for the JVM: native library): a reachable but empty IM service kept in this process.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {

    private static final int ERR_SDK_NOT_INITIALIZED = 6013;
    private static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    private static final int ERR_INVALID_PARAMETERS = 6017;
    private static final int ERR_NOT_GROUP_MEMBER = 10007;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private final V2TIMSignalingManager signalingManager = new V2TIMSignalingManager();
    private final V2TIMConversationManager conversationManager = new V2TIMConversationManager();
    private final V2TIMGroupManager groupManager = new V2TIMGroupManager();
    private final V2TIMFriendshipManager friendshipManager = new V2TIMFriendshipManager();

    private final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    private final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    final Set<String> joinedGroups = new LinkedHashSet<>();
    private final V2TIMUserFullInfo selfInfo = new V2TIMUserFullInfo();
    private volatile boolean initialized;
    private volatile String loginUser;
    private Object offlinePushState = 0;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return INSTANCE.messageManager;
    }

    public static V2TIMSignalingManager getSignalingManager() {
        return INSTANCE.signalingManager;
    }

    public static V2TIMConversationManager getConversationManager() {
        return INSTANCE.conversationManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return INSTANCE.groupManager;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return INSTANCE.friendshipManager;
    }

    /** Callbacks reach the app on the main thread, as the SDK's do. */
    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    static void succeed(final V2TIMCallback callback) {
        if (callback != null) {
            post(callback::onSuccess);
        }
    }

    static <T> void succeed(final V2TIMValueCallback<T> callback, final T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    static void fail(final V2TIMCallback callback, final int code, final String desc) {
        if (callback != null) {
            post(() -> callback.onError(code, desc));
        }
    }

    static void fail(final V2TIMValueCallback<?> callback, final int code, final String desc) {
        if (callback != null) {
            post(() -> callback.onError(code, desc));
        }
    }

    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        if (sdkAppID <= 0) {
            return false;
        }
        initialized = true;
        post(() -> {
            for (V2TIMSDKListener listener : sdkListeners) {
                listener.onConnecting();
                listener.onConnectSuccess();
            }
        });
        return true;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (listener != null && !sdkListeners.contains(listener)) {
            sdkListeners.add(listener);
        }
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) {
        sdkListeners.remove(listener);
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        if (listener != null && !groupListeners.contains(listener)) {
            groupListeners.add(listener);
        }
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        groupListeners.remove(listener);
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!initialized) {
            fail(callback, ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
            return;
        }
        if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            fail(callback, ERR_INVALID_PARAMETERS, "invalid userID or userSig");
            return;
        }
        loginUser = userID;
        succeed(callback);
        conversationManager.syncServer();
    }

    public void logout(V2TIMCallback callback) {
        loginUser = null;
        synchronized (joinedGroups) {
            joinedGroups.clear();
        }
        succeed(callback);
    }

    public String getLoginUser() {
        return loginUser;
    }

    boolean isLoggedIn() {
        return loginUser != null;
    }

    static boolean checkLogin(V2TIMCallback callback) {
        if (INSTANCE.isLoggedIn()) {
            return true;
        }
        fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
        return false;
    }

    static boolean checkLogin(V2TIMValueCallback<?> callback) {
        if (INSTANCE.isLoggedIn()) {
            return true;
        }
        fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
        return false;
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (groupID == null || groupID.isEmpty()) {
            fail(callback, ERR_INVALID_PARAMETERS, "invalid groupID");
            return;
        }
        synchronized (joinedGroups) {
            joinedGroups.add(groupID);
        }
        succeed(callback);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        boolean removed;
        synchronized (joinedGroups) {
            removed = joinedGroups.remove(groupID);
        }
        if (removed) {
            succeed(callback);
        } else {
            fail(callback, ERR_NOT_GROUP_MEMBER, "not group member");
        }
    }

    public void callExperimentalAPI(String api, Object param, V2TIMValueCallback<Object> callback) {
        if ("getOfflinePushState".equals(api)) {
            succeed(callback, offlinePushState);
        } else if ("setOfflinePushState".equals(api) && param instanceof Integer) {
            offlinePushState = param;
            succeed(callback, null);
        } else {
            fail(callback, ERR_INVALID_PARAMETERS, "unsupported api: " + api);
        }
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (!checkLogin(callback)) {
            return;
        }
        List<V2TIMUserFullInfo> result = new ArrayList<>();
        if (userIDList != null) {
            for (String userID : userIDList) {
                V2TIMUserFullInfo info = new V2TIMUserFullInfo();
                if (userID != null && userID.equals(loginUser)) {
                    synchronized (selfInfo) {
                        info.setNickname(selfInfo.getNickName());
                        info.setFaceUrl(selfInfo.getFaceUrl());
                    }
                }
                result.add(info);
            }
        }
        succeed(callback, result);
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (info == null) {
            fail(callback, ERR_INVALID_PARAMETERS, "invalid info");
            return;
        }
        final V2TIMUserFullInfo updated = new V2TIMUserFullInfo();
        synchronized (selfInfo) {
            if (info.getNickName() != null) {
                selfInfo.setNickname(info.getNickName());
            }
            if (info.getFaceUrl() != null) {
                selfInfo.setFaceUrl(info.getFaceUrl());
            }
            updated.setNickname(selfInfo.getNickName());
            updated.setFaceUrl(selfInfo.getFaceUrl());
        }
        succeed(callback);
        post(() -> {
            for (V2TIMSDKListener listener : sdkListeners) {
                listener.onSelfInfoUpdated(updated);
            }
        });
    }
}
