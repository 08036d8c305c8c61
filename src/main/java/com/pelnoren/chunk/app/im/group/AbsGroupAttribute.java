/*
 * Holds one group's attribute snapshot parsed from JSON. The constructor reads the change time
 * from "_t" and then hands the "_d" object to the subclass's initSelf. toJson(JSONObject) wraps a
 * subclass's data back under "_d", next to "_t", "_groupId" and "_groupType". Group id and type
 * come from the caller, not from the parsed JSON. Builder carries the id, type and raw JSON that a
 * subclass builds from.
 */
package com.pelnoren.chunk.app.im.group;

import com.pelnoren.chunk.app.config.GroupConfig;
import com.pelnoren.chunk.app.im.IValid;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsGroupAttribute implements IValid {

    /**
     * 群id
     */
    protected final String groupId;
    /**
     * 群属性扩展 变化的时间
     */
    private final long time;

    /**
     * 群类型
     */
    @GroupConfig.GroupType
    protected final int groupType;

    /**
     * initSelf runs before subclass field initializers, so subclass fields filled there must be
     * declared without initial values, or they would be reset after this constructor returns. A
     * missing "_t" or "_d" throws JSONException.
     */
    AbsGroupAttribute(String groupId, @GroupConfig.GroupType int groupType, JSONObject json) throws JSONException {

        this.groupId = groupId;
        this.groupType = groupType;
        time = json.getLong("_t");
        initSelf(json.getJSONObject("_d"));
    }

    abstract void initSelf(JSONObject dataJson) throws JSONException;

    public long getTime() {
        return time;
    }

    public String getGroupId() {
        return groupId;
    }

    @GroupConfig.GroupType
    public int getGroupType() {
        return groupType;
    }

    @Override
    public boolean isValid() {
        // Valid needs a non-empty id, a positive type and a change time above a fixed cutoff.
        return groupId != null && groupId.length() > 0
                && groupType > 0
                && time > 1701406092393L
                ;
    }

    public abstract JSONObject toJson();

    public final JSONObject toJson(JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("_t", time);
            json.put("_groupId", groupId);
            json.put("_groupType", groupType);
        } catch (JSONException e) {
        } finally {
            // The data is added in finally, so it is still attached if a header put failed. When
            // data is null the result has no "_d", and passing it back to the constructor would
            // throw.
            try {
                if (data != null) {
                    json.put("_d", data);
                }
            } catch (JSONException e) {
            }
        }
        return json;
    }

    /**
     * Builder's isValid checks only the data JSON; the concrete build methods also reject an empty
     * id.
     */
    public static abstract class Builder<
            T extends AbsGroupAttribute,
            SubBuilder extends Builder<T, SubBuilder>> implements IValid {
        /**
         * 群id
         */
        protected final String groupId;
        /**
         * 群类型
         */
        @GroupConfig.GroupType
        protected final int groupType;

        /**
         * 群属性扩展 json对象
         */
        protected final JSONObject dataJson;

        public Builder(@GroupConfig.GroupType int groupType, String groupId, JSONObject dataJson) {
            this.groupId = groupId;
            this.groupType = groupType;
            this.dataJson = dataJson;
        }

        @Override
        public boolean isValid() {
            return dataJson != null;
        }

        protected abstract SubBuilder getSubBuilder();

        public abstract T build();
    }
}
