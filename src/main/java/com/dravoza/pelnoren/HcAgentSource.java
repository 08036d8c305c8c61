/*
 * Lists the client apps allowed to use HcAgent, each with a label used in access-error messages,
 * and maps an exact package name to one of them.
 */
package com.dravoza.pelnoren;

import android.text.TextUtils;

/**
 * 供应商<br />
 */
enum HcAgentSource {
    // 未知
    MC_UNKNOWN(""),
    // 麦唱艺人
    MC_TEACHER("Teacher"),
    // 麦唱歌房
    MC_PARTY("Party"),
    // 麦唱歌房(海外)
    MC_PARTY_ABROAD("PartyAbroad");

    private final String singName;

    HcAgentSource(String singName) {
        this.singName = singName;
    }

    public String getSingName() {
        return singName;
    }

    /**
     * 查找供应商
     */
    public static HcAgentSource look(String packageName) {
        // Gives null, not MC_UNKNOWN, for empty or unlisted names; HcAgent treats null as no right
        // to use the SDK.
        HcAgentSource returnValue = null;

        if (!TextUtils.isEmpty(packageName)) {
            if ("com.pelnoren.chunk".equals(packageName)) {
                returnValue = HcAgentSource.MC_PARTY;
            } else if ("com.wu.main".equals(packageName)) {
                returnValue = HcAgentSource.MC_TEACHER;
            } else if ("com.pelnoren.party".equals(packageName)) {
                returnValue = HcAgentSource.MC_PARTY_ABROAD;
            }
        }
        return returnValue;
    }
}
