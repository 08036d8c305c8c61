// Stand-in for Tencent IM SDK's V2TIMConversation (not served for the JVM: native library).
package com.tencent.imsdk.v2;

public class V2TIMConversation {

    public static final int V2TIM_GROUP = 2;

    private int type;
    private String groupID;
    private String groupType;
    private V2TIMMessage lastMessage;

    public int getType() {
        return type;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupType() {
        return groupType;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }
}
