/*
 * Preview variant of the status-sync card that also reads a treasure block: the parent's initSelf
 * runs first, then the treasure count and type are set from the block, or reset to 0 and null when
 * the JSON or the block is missing. Validity is the parent's rule unchanged.
 */
package com.pelnoren.chunk.model.guess;

import org.json.JSONObject;

public final class VoiceChatCardPreviewEntity extends VoiceChatStatusSyncEntity {

    public VoiceChatCardPreviewEntity(JSONObject json) {
        super(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        super.initSelf(json);
        if (json != null) {
            JSONObject treasureObj = json.optJSONObject("treasure");
            if (treasureObj != null) {
                treasureNum = treasureObj.optInt("num", 0);
                // The null fallback makes a missing type null rather than an empty string.
                treasureType = treasureObj.optString("type", null);
            } else {
                treasureNum = 0;
                treasureType = null;
            }
        } else {
            treasureNum = 0;
            treasureType = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull();
    }

    // 藏宝图信息
    private int treasureNum; //藏宝图的个数
    private String treasureType; //藏宝图的类型

    @Override
    public int getTreasureNum() {
        return treasureNum;
    }

    public String getTreasureType() {
        return treasureType;
    }
}
