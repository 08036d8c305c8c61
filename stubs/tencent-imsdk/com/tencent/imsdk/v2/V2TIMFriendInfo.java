// Stand-in for Tencent IM SDK's V2TIMFriendInfo (not served for the JVM: native library).
package com.tencent.imsdk.v2;

public class V2TIMFriendInfo {

    private final String userID;

    V2TIMFriendInfo(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
