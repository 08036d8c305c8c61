/*
 * Model of one user's gift sends: the sending user plus a list of GiftsInfo, filled either from a
 * JSON object with user and gifts keys or built locally by buildSendInfo. isSend tells the two
 * origins apart, and assertSelfNonNull accepts an entity only with a sender and a list that
 * CollectionUtils does not report as empty.
 */
package com.pelnoren.chunk.model.mood.gift;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 礼物赠送信息
 */
public class GiftSendEntity implements IEntity {
    private BaseUserEntity userEntity;
    private ArrayList<GiftsInfo> giftList;

    private boolean isSend; // 是否为本地构建的赠送信息

    /**
     * 构建发送礼物本地实体，仅返回一个dto
     */
    public static ArrayList<GiftSendEntity> buildSendInfo(BaseUserEntity sender, int gid, String iconUrl, String anmiUrl, long sendCount) {
        // Returns a one-element list holding one entity with a single gift of the given id, icon,
        // animation and quantity.
        ArrayList<GiftSendEntity> sends = new ArrayList<>(1);
        ArrayList<GiftsInfo> singles = new ArrayList<>(1);
        GiftsInfo info = new GiftsInfo(gid, iconUrl, sendCount, anmiUrl);
        singles.add(info);
        GiftSendEntity sendEntity = new GiftSendEntity(sender, singles);
        // Only this factory sets isSend; both constructors leave it false.
        sendEntity.isSend = true;
        sends.add(sendEntity);
        return sends;
    }

    public GiftSendEntity(BaseUserEntity baseUserEntity, ArrayList<GiftsInfo> gifts) {
        this.userEntity = baseUserEntity;
        this.giftList = gifts;
    }

    public GiftSendEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A user entity is always created here, so userEntity is non-null even when the user key
        // is missing.
        this.userEntity = new BaseUserEntity(jsonObject.optJSONObject("user"));
        JSONArray sendGiftArray = jsonObject.optJSONArray("gifts");
        // With no gifts array or an empty one, giftList keeps its previous value, null for a newly
        // built entity, so assertSelfNonNull returns false.
        if (sendGiftArray != null && sendGiftArray.length() > 0) {
            int giftCount = sendGiftArray.length();
            giftList = new ArrayList<>(giftCount);
            for (int i = 0; i < giftCount; i++) {
                GiftsInfo gInfo = new GiftsInfo(sendGiftArray.optJSONObject(i));
                giftList.add(gInfo);

            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return userEntity != null && !CollectionUtils.isEmpty(giftList);
    }

    public BaseUserEntity getUserEntity() {
        return userEntity;
    }

    public ArrayList<GiftsInfo> getGiftList() {
        return giftList;
    }

    public GiftSendEntity setGiftList(ArrayList<GiftsInfo> giftList) {
        this.giftList = giftList;
        return this;
    }

    public boolean isSend() {
        return isSend;
    }
}
