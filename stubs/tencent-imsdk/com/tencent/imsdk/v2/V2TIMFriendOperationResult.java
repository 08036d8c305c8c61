// Stand-in for Tencent IM SDK's V2TIMFriendOperationResult (not served for the JVM: native library).
package com.tencent.imsdk.v2;

public class V2TIMFriendOperationResult {

    private final String userID;

    V2TIMFriendOperationResult(String userID) {
        this.userID = userID;
    }
}
