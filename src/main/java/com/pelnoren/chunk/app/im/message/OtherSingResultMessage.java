/*
 * Parses and rebuilds the chat-room notice that reports the result of a sing task: the
 * accompaniment name, a task id, reward and gift counts, and optional charm rewards, a decoration
 * buff and a top-gifter list. The Builder passes the raw message JSON to the private constructor,
 * which reads every field from its "content" object. getSubContentJson writes the same keys back
 * out. The scalar fields are final and set once; the two lists are null when their arrays are
 * absent or empty, so callers must null-check them or use hasReward.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationBuffEntity;
import com.pelnoren.chunk.model.room.SendGiftTopEntity;
import com.pelnoren.chunk.model.room.SketchDecorationEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室内显示的演唱信息Result
 */

public class OtherSingResultMessage extends AbsRoomMessage {

    public static final String ACTION = "OTHER_SING_RESULT";
    private static final int VERSION = 1;

    private final String accompanyName;//伴奏名称

    private final String taskId;

    private final int receiveKdNum;//K点奖励的礼物KD

    private final long charm;//魅力值

    private final int sendGiftCount;//送礼个数

    private final int kdNum;//直接增加的kd

    private final long giftPrice;

    private final int sendGiftUserCount;

    private volatile List<SketchDecorationEntity> charmReward;

    private DecorationBuffEntity decorationBuff;

    private volatile List<SendGiftTopEntity> sendGiftTop;

    /**
     * The required keys are read with get* calls, so a missing or wrongly typed accompanyName,
     * taskId, receiveKdNum, charm, sendGiftCount, kdNum or giftPrice throws JSONException, and
     * Builder.build then returns null.
     */
    private OtherSingResultMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        // The superclass gets the whole message, but only the nested "content" object is read
        // here; getJSONObject throws when it is absent.
        jsonObject = jsonObject.getJSONObject("content");
        accompanyName = jsonObject.getString("accompanyName");
        taskId = jsonObject.getString("taskId");
        receiveKdNum = jsonObject.getInt("receiveKdNum");
        charm = jsonObject.getLong("charm");
        sendGiftCount = jsonObject.getInt("sendGiftCount");
        kdNum = jsonObject.getInt("kdNum");
        giftPrice = jsonObject.getLong("giftPrice");
        JSONArray jsonArray = jsonObject.optJSONArray("charmReward");
        // An absent or empty array leaves charmReward null rather than an empty list, and
        // hasReward treats both cases as no reward.
        if(jsonArray != null && jsonArray.length() > 0){
            charmReward = new ArrayList<>();
            try{
                for(int i=0;i<jsonArray.length();i++){
                    // getJSONObject throws JSONException for a non-object element, which aborts
                    // the whole parse instead of skipping that entry.
                    JSONObject jsonReward = jsonArray.getJSONObject(i);
                    SketchDecorationEntity reward = new SketchDecorationEntity(jsonReward);
                    // Entries that fail the entity's assertSelfNonNull check are dropped, so the
                    // list can be shorter than the array: three elements with one failing give two
                    // rewards.
                    if(reward.assertSelfNonNull()) {
                        charmReward.add(reward);
                    }
                }
            }catch(IndexOutOfBoundsException e){

            }

        }

        // This key is optional, and optInt gives 0 when it is missing or not numeric.
        sendGiftUserCount = jsonObject.optInt("sendGiftUserCount");
        JSONObject buffJsonObject = jsonObject.optJSONObject("decorationBuff");
        if(buffJsonObject != null) {
            decorationBuff = new DecorationBuffEntity(buffJsonObject);
        }
        JSONArray sendGiftTopArray = jsonObject.optJSONArray("sendGiftTop");
        // This follows the same null-for-empty rule as charmReward. For a non-object element,
        // optJSONObject returns null instead of throwing, and that null goes to the entity
        // constructor.
        if(sendGiftTopArray != null && sendGiftTopArray.length() > 0){
            sendGiftTop = new ArrayList<>();
            for(int i=0,length=sendGiftTopArray.length();i<length;i++){
                JSONObject sendGiftTopJsonObject = sendGiftTopArray.optJSONObject(i);
                SendGiftTopEntity sendGiftTopEntity = new SendGiftTopEntity(sendGiftTopJsonObject);
                if(sendGiftTopEntity.assertSelfNonNull()) {
                    sendGiftTop.add(sendGiftTopEntity);
                }
            }
        }

    }

    public String getAccompanyName() {
        return accompanyName;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getReceiveKdNum() {
        return receiveKdNum;
    }

    public long getCharm() {
        return charm;
    }

    public int getSendGiftCount() {
        return sendGiftCount;
    }

    public int getKdNum() {
        return kdNum;
    }

    /**
     * Returns true only when the list exists and holds at least one entry, which covers the null
     * the constructor leaves.
     */
    public boolean hasReward(){
        return charmReward != null && charmReward.size() > 0;
    }

    public List<SketchDecorationEntity> getCharmRewards() {
        return charmReward;
    }

    public long getGiftPrice() {
        return giftPrice;
    }

    public int getSendGiftUserCount() {
        return sendGiftUserCount;
    }

    public DecorationBuffEntity getDecorationBuff() {
        return decorationBuff;
    }

    public List<SendGiftTopEntity> getSendGiftTop() {
        return sendGiftTop;
    }

    @Override
    public boolean isValid() {
        return accompanyName != null && taskId != null && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accompanyName",accompanyName == null ? "" : accompanyName);
        jsonObject.put("taskId",taskId == null ? "" : taskId);
        jsonObject.put("receiveKdNum",String.valueOf(receiveKdNum));
        jsonObject.put("charm",String.valueOf(charm));
        jsonObject.put("sendGiftCount",String.valueOf(sendGiftCount));
        jsonObject.put("kdNum",String.valueOf(kdNum));
        jsonObject.put("giftPrice",String.valueOf(giftPrice));

        if(hasReward()){
            JSONArray charmRewardJsonArray = new JSONArray();
            try{
                SketchDecorationEntity sketchDecorationEntity;
                for(int i=0;i<charmReward.size();i++){
                    sketchDecorationEntity = charmReward.get(i);
                    // Each reward is written with only its title, type, image and name.
                    charmRewardJsonArray.put(new JSONObject()
                            .put("title",sketchDecorationEntity.getTitle())
                            .put("type",sketchDecorationEntity.getType())
                            .put("image",sketchDecorationEntity.getImage())
                            .put("name",sketchDecorationEntity.getName()));
                }
            }catch(IndexOutOfBoundsException e){

            }

            jsonObject.put("charmReward",charmRewardJsonArray);
        }
        jsonObject.put("sendGiftUserCount",String.valueOf(sendGiftUserCount));
        if(decorationBuff != null){
            JSONObject buffJsonObject = new JSONObject();
            buffJsonObject.put("charm",decorationBuff.getCharm());
            buffJsonObject.put("buff",decorationBuff.getBuff());
            jsonObject.put("decorationBuff",buffJsonObject);
        }

        if(sendGiftTop != null && sendGiftTop.size() > 0){
            JSONArray jsonArray = new JSONArray();
            for(int i=0,length=sendGiftTop.size();i<length;i++){
                SendGiftTopEntity sendGiftTopEntity = sendGiftTop.get(i);
                BaseUserEntity userEntity = sendGiftTopEntity.getUserEntity();
                // Top-gifter entries without a user are skipped. If every entry is skipped, an
                // empty sendGiftTop array is still written.
                if(userEntity != null){

                    JSONObject userJsonObject = new JSONObject();
                    userJsonObject.put("userId",userEntity.getUserId());
                    userJsonObject.put("nickname",userEntity.getNickname());
                    userJsonObject.put("portrait",userEntity.getPortrait());
                    userJsonObject.put("gender",userEntity.getGender());
                    userJsonObject.put("level",userEntity.getLevel());
                    userJsonObject.put("vipExpires",userEntity.getVipExpires());
                    userJsonObject.put("isDisplayVip",userEntity.getDisplayVip());

                    JSONObject sendGiftTopJsonObject = new JSONObject()
                            .put("user", userJsonObject)
                            .put("kdNum", sendGiftTopEntity.getKdNum());

                    jsonArray.put(sendGiftTopJsonObject);
                }
            }
            jsonObject.put("sendGiftTop",jsonArray);
        }
        return jsonObject;
    }

    public static class Builder extends AbsRoomMessage.Builder<OtherSingResultMessage,Builder>{

        public Builder(int minRoomVersion, JSONObject jsonObject){
            super(minRoomVersion,jsonObject);
        }

        @Override
        public OtherSingResultMessage build() {
            // Returns null when no JSON was given or parsing threw. No path builds this message
            // from setter values.
            OtherSingResultMessage result = null;
            if(jsonObject != null) {
                try{
                    result = new OtherSingResultMessage(minIMVersion,jsonObject);
                }catch(JSONException e){

                }
            }
            return result;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

}
