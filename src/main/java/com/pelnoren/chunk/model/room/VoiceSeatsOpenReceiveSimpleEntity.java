/*
 * Reads the claim state of a noble seat from JSON into four values that a subclass may overwrite
 * later. Each value defaults to ungained or zero when the object or a key is missing.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONObject;

/**
 * 领取贵族座的信息数据 - （简版数据）
 *
 * @see VoiceSeatsOpenReceiveEntity 领取贵族座的信息 - （详版数据）
 */
public class VoiceSeatsOpenReceiveSimpleEntity {

    protected VoiceSeatsStatus status;// 状态
    protected long remainTime;// 倒计时时间
    protected int remainCount;// 剩余领取次数
    protected float progression;// 解锁进度

    public VoiceSeatsOpenReceiveSimpleEntity(JSONObject jsonObject) {
        if (jsonObject != null) {
            // An unknown status string also maps to ungained through getStatus, so status is never
            // null after construction.
            status = VoiceSeatsStatus.getStatus(jsonObject.optString("status", VoiceSeatsStatus.ungained.name()));
            remainTime = jsonObject.optLong("remainTime", 0);
            remainCount = jsonObject.optInt("remainCount", 0);
            // optDouble gives a double, which is narrowed to float. A missing key gives 0.
            progression = (float) jsonObject.optDouble("progression", 0);
        } else {
            status = VoiceSeatsStatus.ungained;
            remainTime = 0;
            remainCount = 0;
            progression = 0.0f;
        }
    }

    public VoiceSeatsStatus getStatus() {
        return status;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public float getProgression() {
        return progression;
    }
}
