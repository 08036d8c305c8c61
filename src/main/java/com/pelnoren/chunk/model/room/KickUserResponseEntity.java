/*
 * Models the result of removing one user: the removed user, a reason text and a member count,
 * built either from a JSON object or from given values. The JSON path goes through initSelf, which
 * fills missing keys with empty or zero defaults, and assertSelfNonNull reports whether the user
 * and the reason were set.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONException;
import org.json.JSONObject;

public class KickUserResponseEntity implements IEntity {
    private BaseUserEntity user;
    private String kickedReason;
    private int memberNum;

    public KickUserResponseEntity() {
        // Passing null leaves user null, so assertSelfNonNull returns false for an instance made
        // here.
        initSelf(null);
    }

    public KickUserResponseEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public KickUserResponseEntity(String jsonString) throws JSONException {
        initSelf(new JSONObject(jsonString));
    }

    public KickUserResponseEntity(BaseUserEntity user, String kickedReason, int memberNum) {
        this.user = user;
        this.kickedReason = kickedReason;
        this.memberNum = memberNum;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(jsonObject != null) {
            // A missing or non-object "user" value still yields a BaseUserEntity, built from null.
            this.user = new BaseUserEntity(jsonObject.optJSONObject("user"));
            this.kickedReason = jsonObject.optString("kickedReason", "");
            this.memberNum = jsonObject.optInt("memberNum", 0);
        } else {
            this.kickedReason = "";
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return this.user!=null && this.kickedReason!=null;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public String getKickedReason() {
        return kickedReason;
    }

    public int getMemberNum() {
        return memberNum;
    }

}
