/*
 * The result of a successful want-play enrollment. It adds reserved info and tip text, and takes
 * the join and expire times from the top level of the response.
 */
package com.pelnoren.chunk.model.wantplay;

import org.json.JSONObject;

public class WantPlayEnrollForSuccessInfo extends RoomListWantPlayInfo{
    private String reservedInfo;
    private String showTips;

    public WantPlayEnrollForSuccessInfo(String playMode) {
        super(playMode);
    }

    public WantPlayEnrollForSuccessInfo(JSONObject data){
        super(data);
    }

    /**
     * The top-level "joinTime" and "expireTime" overwrite any values the parent read from "mine".
     * optLong gives 0 when they are absent, so they end as 0 even if "mine" had them.
     */
    @Override
    public void initSelf(JSONObject data) {
        super.initSelf(data);
        if(data != null){
            joinTimeForMe = data.optLong("joinTime");
            expireTimeForMe = data.optLong("expireTime");
            reservedInfo = data.optString("reservedInfo");
            showTips = data.optString("showTips");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    public void setPlayMode(String playMode){
        this.playMode = playMode;
    }

    public String getReservedInfo() {
        return reservedInfo;
    }

    public String getShowTips() {
        return showTips;
    }
}
