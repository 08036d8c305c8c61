// Stand-in for Tencent IM SDK's V2TIMGroupManager (not served for the JVM: native library): groups carry no attributes.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMGroupManager {

    V2TIMGroupManager() {
    }

    public void getGroupAttributes(String groupID, List<String> keyList, V2TIMValueCallback<Map<String, String>> callback) {
        if (V2TIMManager.checkLogin(callback)) {
            V2TIMManager.succeed(callback, new HashMap<String, String>());
        }
    }

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        if (!V2TIMManager.checkLogin(callback)) {
            return;
        }
        List<V2TIMGroupInfo> groups = new ArrayList<>();
        synchronized (V2TIMManager.getInstance().joinedGroups) {
            for (String groupID : V2TIMManager.getInstance().joinedGroups) {
                groups.add(new V2TIMGroupInfo(groupID));
            }
        }
        V2TIMManager.succeed(callback, groups);
    }
}
