/*
 * Adds a user's dress info to the base user fields. The entity counts as complete only when the
 * base check passes and the dress info has parsed.
 */
package com.pelnoren.chunk.model.user.fashions;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class OtherFashionsResponseEntity extends BaseUserEntity implements IEntity {
    private DressInfo dressInfo;

    public OtherFashionsResponseEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            DressInfo tmp = new DressInfo(jsonObject.optJSONObject("dressInfo"));
            // A missing "dressInfo" object is still passed to DressInfo, and an invalid result is
            // replaced by null. getDressInfo therefore returns either null or a DressInfo that
            // passed its own check.
            dressInfo = tmp.assertSelfNonNull() ? tmp : null;
        } else {
            dressInfo = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull() && dressInfo != null;
    }

    public DressInfo getDressInfo() {
        return dressInfo;
    }
}
