/*
 * Holds the newbie guidance and teaching state from JSON as raw ints, with isNoviceTeaching also
 * giving a boolean view.
 */
package com.pelnoren.chunk.model.guess.home;

import org.json.JSONObject;

public class NewbieInfo {
    private int hasNewbie;//0=没有新手引导，1=有新手引导（但不在设定限制时间内），2=有新手引导（在设定限制时间内）
    private int dayNoviceTeachingLimit;//全局新手教学次数限制，0则不限制
    private int perClientNoviceTeachingLimit;//每个设备是否只有一次教学权限(0=不限制；1=需要限制)
    private int isNoviceTeaching;//用户今日是否允许新手教学（0=否，1=是）

    public NewbieInfo(JSONObject data) {
        // A null object leaves all four values at 0. GuessSongHomeInfo then reports no guidance
        // and no teaching.
        if (null != data) {
            hasNewbie = data.optInt("hasNewbie");
            dayNoviceTeachingLimit = data.optInt("dayNoviceTeachingLimit");
            perClientNoviceTeachingLimit = data.optInt("perClientNoviceTeachingLimit");
            isNoviceTeaching = data.optInt("isNoviceTeaching");
        }
    }

    public int getHasNewbie() {
        return hasNewbie;
    }

    public int getDayNoviceTeachingLimit() {
        return dayNoviceTeachingLimit;
    }

    public int getPerClientNoviceTeachingLimit() {
        return perClientNoviceTeachingLimit;
    }

    public int getIsNoviceTeaching() {
        return isNoviceTeaching;
    }

    /**
     * Only 1 enables teaching, so a missing key or any other value gives false.
     */
    public boolean isNoviceTeaching(){
        return isNoviceTeaching == 1;
    }
}
