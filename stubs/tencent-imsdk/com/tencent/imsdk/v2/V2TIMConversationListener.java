// Stand-in for Tencent IM SDK's V2TIMConversationListener (not served for the JVM: native library).
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMConversationListener {

    public void onSyncServerStart() {
    }

    public void onSyncServerFinish() {
    }

    public void onSyncServerFailed() {
    }

    public void onConversationChanged(List<V2TIMConversation> conversationList) {
    }
}
