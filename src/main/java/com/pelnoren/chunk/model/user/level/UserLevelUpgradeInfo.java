/*
 * Parses the level-upgrade guide: five intro texts taken by position from the "upgradeIntro" array
 * plus a daily points limit string.
 */
package com.pelnoren.chunk.model.user.level;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户升级数据实体
 */

public class UserLevelUpgradeInfo {
    private String roomAudit;
    private String onWheat;
    private String gift;
    private String box;
    private String criticalBeans;
    private String dailyIntegralLimit;


    public UserLevelUpgradeInfo(JSONObject upgradeJson) {
        if (upgradeJson == null) return;
        JSONArray upgradeIntro = upgradeJson.optJSONArray("upgradeIntro");
        // The array needs at least five entries; with four or fewer all five intro fields stay
        // null, and entries past index 4 are ignored. Positions are fixed: 0 room audit, 1
        // on-wheat, 2 gift, 3 box, 4 critical beans.
        if (upgradeIntro != null && upgradeIntro.length() >= 5) {
            this.roomAudit = upgradeIntro.optString(0);
            this.onWheat = upgradeIntro.optString(1);
            this.gift = upgradeIntro.optString(2);
            this.box = upgradeIntro.optString(3);
            this.criticalBeans = upgradeIntro.optString(4);
        }
        // Read even when the intro array is short or missing, giving an empty string for an absent
        // key.
        this.dailyIntegralLimit = upgradeJson.optString("dailyIntegralLimit");
    }

    public String getRoomAudit() {
        return roomAudit;
    }

    public String getOnWheat() {
        return onWheat;
    }

    public String getGift() {
        return gift;
    }

    public String getDailyIntegralLimit() {
        return dailyIntegralLimit;
    }

    public String getBox() {
        return box;
    }

    public String getCriticalBeans() {
        return criticalBeans;
    }
}
