/*
 * Reads receiveKdNum and kdNum, each 0 when missing; jsonObject must be non-null.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONObject;

/**
 * 查询and领取红包 Response
 */
public final class RedPacketResultResponseEntity {
    public final long receiveKdNum;
    public final long kdNum;
    public RedPacketResultResponseEntity(JSONObject jsonObject) {
        receiveKdNum = jsonObject.optLong("receiveKdNum",0);
        kdNum = jsonObject.optLong("kdNum",0);
    }

}
