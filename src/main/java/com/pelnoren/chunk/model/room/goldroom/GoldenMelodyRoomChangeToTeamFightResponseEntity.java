/*
 * Parses a style-change response into a style plus the room owner and the owner's leave time. The
 * result is valid only when both the style and the owner pass their own checks.
 */
package com.pelnoren.chunk.model.room.goldroom;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GoldenMelodyRoomChangeToTeamFightResponseEntity implements IEntity {

    private GoldenMelodyStyleEntity style;
    private BaseUserEntity owner;
    private long leaveTime;

    public GoldenMelodyRoomChangeToTeamFightResponseEntity(JSONObject data) {
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // The style is kept only if it validates, and stays null otherwise.
        GoldenMelodyStyleEntity style = new GoldenMelodyStyleEntity(jsonObject.optJSONObject("style"));
        if (style.assertSelfNonNull()) {
            this.style = style;
        }
        // leaveTime is read from inside the owner object, not from the top level. It defaults to 0
        // and is stored even when the owner fails validation.
        if (jsonObject.has("owner")) {
            JSONObject owner = jsonObject.optJSONObject("owner");
            if(owner != null){
                BaseUserEntity userEntity = new BaseUserEntity(owner);
                if (userEntity.assertSelfNonNull()) {
                    this.owner = userEntity;
                }
                this.leaveTime = owner.optLong("leaveTime", 0);
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return owner != null &&
                style != null;
    }

    public GoldenMelodyStyleEntity getStyle() {
        return style;
    }

    public BaseUserEntity getOwner() {
        return owner;
    }

    public long getLeaveTime() {
        return leaveTime;
    }
}
