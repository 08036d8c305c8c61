/*
 * One wait-time option for want-play: a period and its display text, valid only when the period is
 * positive.
 */
package com.pelnoren.chunk.model.wantplay;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class WantPlayTimeConfigInfo implements IEntity{
    private int period;
    private String show;
    private boolean isSelected = false;

    public WantPlayTimeConfigInfo(JSONObject data){
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        // data must be non-null, because it is dereferenced here without a check.
        period = data.optInt("period");
        show = data.optString("show");
    }

    @Override
    public boolean assertSelfNonNull() {
        // A missing or non-numeric period parses as 0, which makes the option invalid.
        return period > 0;
    }

    public int getPeriod() {
        return period;
    }

    public String getShow() {
        return show;
    }

    private boolean isSelected() {
        return isSelected;
    }

    private void setSelect(boolean select) {
        isSelected = select;
    }
}
