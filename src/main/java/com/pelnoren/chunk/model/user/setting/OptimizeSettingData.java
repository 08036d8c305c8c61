/*
 * Reads two integer performance settings from a JSON object, falling back to 0 and 2 when the
 * object or a key is missing, and reports itself valid while both are non-negative.
 */
package com.pelnoren.chunk.model.user.setting;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class OptimizeSettingData implements IEntity {
    private int performance;
    private int performanceMode;

    public OptimizeSettingData(JSONObject jsonObject){
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(null != jsonObject){
            performance         = jsonObject.optInt("performance", 0);
            performanceMode     = jsonObject.optInt("performanceMode", 2);
        }else{
            performance         = 0;
            performanceMode     = 2;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // The defaults pass this check; only a negative value taken from the JSON fails it, e.g.
        // performanceMode -1 gives false.
        return performance >= 0 && performanceMode >= 0;
    }

    public int getPerformance() {
        return performance;
    }

    public int getPerformanceMode() {
        return performanceMode;
    }
}
