/*
 * Maps the server's status string for a private seat onto three states.
 */
package com.pelnoren.chunk.model.room;

import android.text.TextUtils;

/**
 ** 私密座状态
 */
public enum VoiceSeatsStatus {

    active,// 激活
    inactive,// 已过期
    ungained;// 未获得

    public static VoiceSeatsStatus getStatus(String status) {
        // Matching is exact and case-sensitive. null, "Active" or any other text falls through to
        // ungained, so the result is never null.
        if (TextUtils.equals(status, active.name())) {
            return active;
        } else if (TextUtils.equals(status, inactive.name())) {
            return inactive;
        } else if (TextUtils.equals(status, ungained.name())) {
            return ungained;
        }
        return ungained;
    }
}
