// Stand-in for Tencent IM SDK's V2TIMGroupListener (not served for the JVM: native library).
package com.tencent.imsdk.v2;

import java.util.Map;

public abstract class V2TIMGroupListener {

    public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
    }

    public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
    }

    public void onReceiveRESTCustomData(String groupID, byte[] customData) {
    }

    public void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason) {
    }
}
