// Stand-in for Tencent IM SDK's V2TIMGroupInfo (not served for the JVM: native library).
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {

    private final String groupID;
    private String groupType;

    V2TIMGroupInfo(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupType() {
        return groupType;
    }
}
