/*
 * Holds a button label and a tip text from an item's "msg" JSON. It is valid only when both are
 * non-empty, and BackpackItemDetailEntity keeps it only then.
 */
package com.pelnoren.chunk.model.user.backpack;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public final class BackpackItemMsgEntity implements IEntity {

    private String button;
    private String tip;

    public BackpackItemMsgEntity(JSONObject json) {
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            // Missing keys give "" rather than null, which still fails assertSelfNonNull.
            button = json.optString("button");
            tip = json.optString("tip");
        } else {
            button = null;
            tip = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return button != null && !TextUtils.isEmpty(button)
                && tip != null && !TextUtils.isEmpty(tip);
    }

    public String getButton() {
        return button;
    }

    public String getTip() {
        return tip;
    }
}
