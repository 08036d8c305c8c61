/*
 * Models the room-entry message, which carries the entering user's decoration id and two grab-game
 * counters. Its Builder has two paths: the JSON constructor leads build() into the parsing
 * constructor, while the int constructor plus the optional setters lead it into the
 * builder-copying constructor. getSubContentJson writes the same three keys the parser reads, so a
 * sent message round-trips.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomEnterMessage extends AbsRoomMessage {
    public static final String ACTION = "ROOM_ENTER";

    /**当前消息体协议版本**/
    private static final int VERSION = 1;

    /**用户的当前佩戴的飘屏id, 无则为 0**/
    private volatile int decorationId = 0;
    /**穿越火线的穿越次数**/
    private int grabPassedTimes;
    /**穿越火线成绩**/
    private int highestScore;



    public static class Builder extends AbsRoomMessage.Builder<RoomEnterMessage, Builder> {

        /**用户的当前佩戴的飘屏id, 无则为 0**/
        private  int decorationId = 0;
        /**穿越火线的穿越次数**/
        private  int grabPassedTimes = 0;
        /**穿越火线成绩**/
        private  int highestScore = 0;

        /**
         * 用于解析消息 JSONObject --> Message 构造时使用
         *
         * @param version    协议版本
         * @param jsonObject 协议数据
         */
        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        /**
         * 用于构造发送消息时使用
         */
        public Builder(int decorationId) {
            // Outgoing messages are stamped with this class's protocol VERSION of 1.
            super(VERSION);
            this.decorationId = decorationId;
        }

        public Builder setGrabPassedTimes(int grabPassedTimes){
            this.grabPassedTimes = grabPassedTimes;
            return this;
        }

        public Builder setGrabHighScore(int highestScore){
            this.highestScore = highestScore;
            return this;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public RoomEnterMessage build() {
            // A held JSON object selects the parse path. Any JSONException there is swallowed and
            // build() falls through to return null, so callers must null-check the result.
            if (null != jsonObject) {
                try {
                    return new RoomEnterMessage(minIMVersion,jsonObject);
                } catch (JSONException e) {

                }
            } else {
                return new RoomEnterMessage(this);
            }
            return null;
        }
    }

    private RoomEnterMessage(RoomEnterMessage.Builder builder) {
        // Passes the class VERSION directly rather than the builder's minIMVersion.
        super(builder, ACTION, VERSION);
        this.decorationId = builder.decorationId;
        this.grabPassedTimes = builder.grabPassedTimes;
        this.highestScore = builder.highestScore;
    }

    private RoomEnterMessage(int version, JSONObject jsonObject)throws JSONException {
        super(version, jsonObject);
        // Uses optJSONObject rather than getJSONObject, so a missing or non-object content leaves
        // all three fields at 0 instead of failing the parse.
        JSONObject contentJsonObject = jsonObject.optJSONObject("content");
        if(contentJsonObject != null){
            // Each key defaults to 0 when absent. For example, content {"decorationId":7} yields
            // decorationId 7, grabPassedTimes 0 and highestScore 0.
            this.decorationId = contentJsonObject.optInt("decorationId",0);
            this.grabPassedTimes = contentJsonObject.optInt("grabPassedTimes",0);
            this.highestScore = contentJsonObject.optInt("highestScore",0);
        }
    }

    @Override
    protected JSONObject getSubContentJson() {
        JSONObject subContent = new JSONObject();
        // Any JSONException from put is swallowed, so the method returns whatever keys were
        // written before it.
        try {
            subContent.put("decorationId",decorationId);
            subContent.put("grabPassedTimes",grabPassedTimes);
            subContent.put("highestScore",highestScore);
        }catch (JSONException e){

        }
        return subContent;
    }

    public int getDecorationId(){
        return decorationId;
    }

    /**
     * Returns grabPassedTimes, the value set by setGrabPassedTimes and carried under the key
     * grabPassedTimes.
     */
    public int getGrabSuccessTimes() {return grabPassedTimes;}

    public int getHighestScore() {return highestScore;}
}
