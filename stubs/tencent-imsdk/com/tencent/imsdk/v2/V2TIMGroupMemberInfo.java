// Stand-in for Tencent IM SDK's V2TIMGroupMemberInfo (not served for the JVM: native library).
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {

    private String userID;

    public String getUserID() {
        return userID;
    }
}
