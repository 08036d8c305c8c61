/*
 * Reads a red packet's id and its remaining time before expiry from JSON. Missing keys or a null
 * object leave both at 0, and assertSelfNonNull accepts the entity only when the id is positive.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONObject;

/**
 * user_token关联红包
 */

public class PromoRedPacketCreatorEntity implements IEntity {
    private long redpacketId;//int64 redpacketId = 1;红包ID
    private long overdueTime;//int64 overdueTime = 2;过期剩余时间(毫秒)

    public PromoRedPacketCreatorEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            redpacketId = jsonObject.optLong("redpacketId");
            overdueTime = jsonObject.optLong("overdueTime");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return redpacketId > 0;
    }

    public long getRedPacketId() {
        return redpacketId;
    }

    public long getOverdueTime() {
        return overdueTime;
    }
}
