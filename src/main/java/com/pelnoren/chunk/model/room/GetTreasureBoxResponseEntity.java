/*
 * Parses the result of opening a treasure box: two long counts, a user and a multi-language text.
 * It reports itself valid only when the user exists and passes its own check and both counts are
 * non-negative.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONObject;

public class GetTreasureBoxResponseEntity implements IEntity {
    private long receiveKdNum;
    private long kdNum;
    private BaseUserEntity user;
    private MultiLanguageString content;

    public GetTreasureBoxResponseEntity(JSONObject jsonInfo){
        initSelf(jsonInfo);
    }

    @Override
    public void initSelf(JSONObject jsonData) {
        if (jsonData != null){
            // Read with optLong to match the long fields. Missing keys give 0, which still
            // passes the >= 0 check.
            receiveKdNum = jsonData.optLong("receiveKdNum");
            kdNum = jsonData.optLong("kdNum");
            user = new BaseUserEntity(jsonData.optJSONObject("user"));
            content = new MultiLanguageString(jsonData.optJSONObject("content"));
        }else{
            // -1 marks null input, so assertSelfNonNull returns false; content is not assigned in
            // this branch.
            receiveKdNum = -1;
            kdNum = -1;
            user = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // The null test comes first, so the user's own check is never called on null.
        return user != null && user.assertSelfNonNull() && receiveKdNum >= 0 && kdNum >= 0;
    }

    public long getReceiveKdNum() {
        return receiveKdNum;
    }

    public long getKdNum() {
        return kdNum;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public MultiLanguageString getContent() {
        return content;
    }
}
