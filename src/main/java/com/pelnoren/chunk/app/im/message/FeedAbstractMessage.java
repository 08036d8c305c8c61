/*
 * Base for feed messages that can also act as push notifications. Subclasses must supply the push
 * description and extension bytes, while the title here is always null. One constructor parses
 * received JSON; the other builds from a builder with an explicit action and version.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新鲜事消息
 */

public abstract class FeedAbstractMessage extends AbsRoomMessage implements IPush {

    /**
     * Action value that subclasses write into the push extension body to mark it as a system push.
     */
    final String IM_PUSH_ACTION_OF_SYSTEM = "SYSTEM_PUSH_MESSAGE"; // 推送消息类型 - 系统提示消息

    FeedAbstractMessage(int minIMVersion, JSONObject rootObj) throws JSONException {
        super(minIMVersion, rootObj);
    }

    FeedAbstractMessage(AbsRoomMessage.Builder builder, String action, int version) {
        super(builder, action, version);
    }

    @Override
    public abstract String getPushDes();

    @Override
    public abstract byte[] getPushExt();

    @Override
    public String getPushTitle() {
        return null;
    }
}
