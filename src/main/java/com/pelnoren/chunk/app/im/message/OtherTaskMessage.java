/*
 * Carries a chat-room task notice made of a message text and a numeric task id. When the Builder
 * has JSON, it parses both keys from the "content" object. Without JSON, it creates an instance
 * through the superclass builder constructor with the ACTION and VERSION constants, and that
 * instance leaves message and taskId null.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室内显示的任务消息
 */

public class OtherTaskMessage extends AbsRoomMessage {

    public static final String ACTION = "OTHER_TASK";
    private static final int VERSION = 1;

    private volatile String message;//消息内容

    private volatile Integer taskId;//任务id


    /**
     * Both keys are required: a missing message or taskId throws JSONException, and build then
     * returns null.
     */
    private OtherTaskMessage(int minIMVersion, JSONObject jsonObject) throws JSONException{
        super(minIMVersion, jsonObject);
        jsonObject = jsonObject.getJSONObject("content");
        message = jsonObject.getString("message");
        taskId = jsonObject.getInt("taskId");
    }

    private OtherTaskMessage(Builder builder){
        super(builder,ACTION,VERSION);
    }

    public String getMessage() {
        return message;
    }

    public int getTaskId() {
        return taskId;
    }

    @Override
    public boolean isValid() {
        return message != null && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject jsonObject = null;
        // Returns null instead of an object when there is no message, as for an instance made
        // without JSON.
        if(message != null){
            jsonObject = new JSONObject();
            jsonObject.put("message",message);
            jsonObject.put("taskId",taskId);
        }
        return jsonObject;
    }


    public static class Builder extends AbsRoomMessage.Builder<OtherTaskMessage,Builder>{

        public Builder(int minRoomVersion, JSONObject jsonObject){
            super(minRoomVersion,jsonObject);
        }

        @Override
        public OtherTaskMessage build() {
            OtherTaskMessage result = null;
            if(jsonObject != null) {
                try{
                    result = new OtherTaskMessage(minIMVersion,jsonObject);
                }catch(JSONException e){

                }
            }else{
                result = new OtherTaskMessage(this);
            }
            return result;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

}
