/*
 * Reads a treasure box query result from JSON: an optional TreasureEntity, the box count and a
 * version, with -1 standing for a missing count or version.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONObject;

public class QueryTreasureBoxResponseEntity implements IEntity{

    private TreasureEntity treasure;		// 宝箱状态信息，有效时才发，即treasureNum大于0
    private int treasureNum;    				//总宝箱数量
    private long treasureVersion;			// 宝箱信息版本

    public QueryTreasureBoxResponseEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // The treasure is built only when the key exists; otherwise it stays null, which the
            // validity check treats as the zero-box case.
            if(jsonObject.has("treasure")) {
                treasure = new TreasureEntity(jsonObject.optJSONObject("treasure"));
            }
            treasureNum = jsonObject.optInt("treasureNum",-1);
            treasureVersion = jsonObject.optLong("treasureVersion",-1);
        }
    }

    /**
     * Example: treasureNum 3 with a valid treasure passes, and treasureNum 0 with no treasure
     * passes; a missing count (-1) or a count of 2 without a treasure fails.
     */
    @Override
    public boolean assertSelfNonNull() {
        //判断treasureNum = 0表示未积攒宝箱的情况；TreasureEntity对象里，也满足条件
        return (treasure != null && treasure.assertSelfNonNull() && treasureNum > 0) ||
                (treasure == null && treasureNum == 0);
    }

    public TreasureEntity getTreasure() {
        return treasure;
    }

    public int getTreasureNum() {
        return treasureNum;
    }

    public long getTreasureVersion() {
        return treasureVersion;
    }
}
