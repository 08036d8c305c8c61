/*
 * Carries a room user, a list of MicqueueRemoveReasonEntity reasons and an isSinger flag, created
 * by its Builder from received JSON or from values given in code. Both parsing and serialisation
 * drop reason entries whose hasContent is false, and the flag travels as the integer 1 or 0. The
 * message is valid only with a user that passes assertSelfNonNull and a non-null reason list.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberMicQueueDeleteReasonMessage extends AbsRoomMessage {

    public static final String ACTION = "MIC_QUEUE_DELETE_REASON";

    private static final int VERSION = 1;
    protected volatile BaseUserEntity user;
    protected volatile List<MicqueueRemoveReasonEntity> reason;
    protected volatile boolean isSinger;

    protected MemberMicQueueDeleteReasonMessage(int minIMVersion, JSONObject json) throws JSONException {
        super(minIMVersion, json);
        // getJSONObject throws on a missing content object, which turns into a null result from
        // the Builder.
        JSONObject content = json.getJSONObject("content");
        if(content != null){
            this.user = new BaseUserEntity(content.optJSONObject("user"));
            // Only 1 means singer; an absent key, 0 or any other number gives false.
            this.isSinger = content.optInt("isSinger",0) == 1 ;
            JSONArray jsonArray = content.optJSONArray("reason");
            // Without a reason array the list stays null, which makes isValid false. With one,
            // empty entries are skipped, so an array of a, an empty entry and b becomes a two-item
            // list.
            if(jsonArray != null){
                this.reason = new ArrayList<>();
                if(jsonArray.length()>0){
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject obj = jsonArray.optJSONObject(i);
                        MicqueueRemoveReasonEntity item = new MicqueueRemoveReasonEntity(obj);
                        if(item.hasContent()){
                            this.reason.add(item);
                        }
                    }
                }
            }
        }

    }

    protected MemberMicQueueDeleteReasonMessage(MemberMicQueueDeleteReasonMessage.Builder builder) {
        super(builder, ACTION,VERSION);
        this.user = builder.user;
        // The caller's list is assigned, not copied, so later changes to it show up in this
        // message.
        this.reason = builder.reasons;
        this.isSinger = builder.isSinger;
    }

    @Override
    public boolean isValid() {
        return user != null && user.assertSelfNonNull() && reason != null && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject content = new JSONObject();
        // Requires a non-null user, which isValid checks; user and isSinger are written
        // unconditionally.
        content.put("user",user.toBaseJsonObject());
        content.put("isSinger",isSinger ? 1 : 0);
        JSONArray jsonArray = new JSONArray();
        // With a null list the reason key is left out entirely rather than written as an empty
        // array.
        if(reason != null){
            for(MicqueueRemoveReasonEntity item : reason){
                if(item.hasContent()){
                    jsonArray.put(item.toJsonObject());
                }
            }
            content.put("reason",jsonArray);
        }
        return content;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public List<MicqueueRemoveReasonEntity> getReason() {
        return reason;
    }

    public boolean isSinger() {
        return isSinger;
    }

    public long getTime(){
        return sendTime;
    }

    public static class Builder extends AbsRoomMessage.Builder<MemberMicQueueDeleteReasonMessage,Builder> {
        private volatile BaseUserEntity user;
        private volatile List<MicqueueRemoveReasonEntity> reasons;
        private volatile boolean isSinger;

        public Builder(int minIMVersion, JSONObject json) {
            super(minIMVersion, json);
        }

        public Builder(BaseUserEntity user,List<MicqueueRemoveReasonEntity> reasons,boolean isSinger) {
            super(1);
            this.user = user;
            this.reasons = reasons;
            this.isSinger = isSinger;
        }

        @Override
        public MemberMicQueueDeleteReasonMessage build() {
            // Received JSON takes precedence; a JSONException makes build return null.
            if(jsonObject != null) {
                try {
                    return new MemberMicQueueDeleteReasonMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return new MemberMicQueueDeleteReasonMessage(this);
            }
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

    }
}
