// Stand-in for Tencent IM SDK's V2TIMFriendshipManager (not served for the JVM: native library): keeps the black list in this process.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class V2TIMFriendshipManager {

    private final Set<String> blackList = new LinkedHashSet<>();

    V2TIMFriendshipManager() {
    }

    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        if (!V2TIMManager.checkLogin(callback)) {
            return;
        }
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        if (userIDList != null) {
            synchronized (blackList) {
                for (String userID : userIDList) {
                    blackList.add(userID);
                    results.add(new V2TIMFriendOperationResult(userID));
                }
            }
        }
        V2TIMManager.succeed(callback, results);
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        if (!V2TIMManager.checkLogin(callback)) {
            return;
        }
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        if (userIDList != null) {
            synchronized (blackList) {
                for (String userID : userIDList) {
                    blackList.remove(userID);
                    results.add(new V2TIMFriendOperationResult(userID));
                }
            }
        }
        V2TIMManager.succeed(callback, results);
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        if (!V2TIMManager.checkLogin(callback)) {
            return;
        }
        List<V2TIMFriendInfo> result = new ArrayList<>();
        synchronized (blackList) {
            for (String userID : blackList) {
                result.add(new V2TIMFriendInfo(userID));
            }
        }
        V2TIMManager.succeed(callback, result);
    }
}
