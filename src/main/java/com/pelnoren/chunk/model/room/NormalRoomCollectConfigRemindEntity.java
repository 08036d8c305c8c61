/*
 * Parses reminder settings: an on/off switch, an interval, and daily limits per user and per room.
 * Validity depends only on the three counters being present and non-negative.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONObject;

public final class NormalRoomCollectConfigRemindEntity implements IEntity {

    private int _switch;
    private int interval;
    private int userDailyMaxTimes;
    private int roomDailyMaxTimes;

    public NormalRoomCollectConfigRemindEntity(final JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(final JSONObject jsonObject) {
        if (jsonObject != null) {
            _switch = jsonObject.optInt("switch", 0);
            // Missing counters become -1 and fail assertSelfNonNull, while a missing switch
            // becomes 0, which reads as off.
            interval = jsonObject.optInt("interval", -1);
            userDailyMaxTimes = jsonObject.optInt("userDailyMaxTimes", -1);
            roomDailyMaxTimes = jsonObject.optInt("roomDailyMaxTimes", -1);
        } else {
            _switch = 0;
            interval = -1;
            userDailyMaxTimes = -1;
            roomDailyMaxTimes = -1;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // The switch is not checked, so a reminder that is off can still be valid, and 0 is
        // accepted for every counter.
        return interval >= 0 && userDailyMaxTimes >= 0 && roomDailyMaxTimes >= 0;
    }

    public boolean isSwitchOn() {
        // Only the value 1 means on; any other number, such as 2, reads as off.
        return _switch == 1;
    }

    public int getInterval() {
        return interval;
    }

    public int getUserDailyMaxTimes() {
        return userDailyMaxTimes;
    }

    public int getRoomDailyMaxTimes() {
        return roomDailyMaxTimes;
    }
}
