// Stand-in for Tencent IM SDK's V2TIMConversationManager (not served for the JVM: native library): the server sync finds no conversations.
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMConversationManager {

    private final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMConversationManager() {
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        listeners.remove(listener);
    }

    void syncServer() {
        V2TIMManager.post(() -> {
            for (V2TIMConversationListener listener : listeners) {
                listener.onSyncServerStart();
            }
            for (V2TIMConversationListener listener : listeners) {
                listener.onSyncServerFinish();
            }
        });
    }
}
