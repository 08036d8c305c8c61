/*
 * Extends the simple medal-wall entry with a display name and an acquired flag read from the same
 * JSON after the parent has parsed it.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;

import org.json.JSONObject;

public class MedalWallRecordEntity extends SimpleMedalWallEntity {

    private String name;
    private int isAcquired;

    public MedalWallRecordEntity(JSONObject json) {
        super(json);
        if (json != null) {
            name = json.optString("name");
            isAcquired = json.optInt("isAcquired");
        }
    }

    public String getName() {
        return name;
    }

    public boolean isAcquired() {
        // Only the value 1 counts as acquired; a missing key reads as 0 through optInt, which
        // gives false.
        return 1 == isAcquired;
    }

}
