/*
 * Wraps the optional remind settings of a room's collect configuration and keeps them only when
 * they pass their own validity check.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONObject;

public final class NormalRoomCollectConfigEntity implements IEntity {

    private NormalRoomCollectConfigRemindEntity remind;

    public NormalRoomCollectConfigEntity(final JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(final JSONObject jsonObject) {
        // Cleared first so that a repeated initSelf never keeps an earlier remind. A missing
        // "remind" key passes null on, which yields an invalid entity and leaves remind null.
        remind = null;
        if (jsonObject != null) {
            NormalRoomCollectConfigRemindEntity mRemind = new NormalRoomCollectConfigRemindEntity(jsonObject.optJSONObject("remind"));
            if (mRemind.assertSelfNonNull()) {
                remind = mRemind;
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return remind != null;
    }

    public NormalRoomCollectConfigRemindEntity getRemind() {
        return remind;
    }
}
