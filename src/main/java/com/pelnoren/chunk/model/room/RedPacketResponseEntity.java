/*
 * Parses a red packet response that holds a "redpackets" array and a "promoRedPackets" object,
 * which in turn holds "receive" and "creator" arrays. Each array element becomes a
 * RedPacketEntity, and any that fails assertSelfNonNull is dropped. Only the first "creator"
 * element is used. A list stays null when its array is missing, so callers must null-check every
 * getter. Validation happens per element rather than in assertSelfNonNull.
 */
package com.pelnoren.chunk.model.room;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询and领取红包 Response
 */
public final class RedPacketResponseEntity implements IEntity {
    private List<RedPacketEntity> redpackets;
    private List<RedPacketEntity> promoRedPackets;
    private PromoRedPacketCreatorEntity promoRedPacketCreator;
    public RedPacketResponseEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }
    @Override
    public void initSelf(JSONObject jsonObject) {
        if(jsonObject != null){
            JSONArray jsonArray = jsonObject.optJSONArray("redpackets");
            if(jsonArray!=null){
                // count only sets the initial capacity; filtering can leave the list shorter.
                int count = jsonArray.length();
                redpackets = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    // optJSONObject gives null for elements that are not objects. The entity then
                    // gets type -1 and is filtered out.
                    RedPacketEntity entity = new RedPacketEntity(jsonArray.optJSONObject(i));
                    if(entity.assertSelfNonNull()){
                        redpackets.add(entity);
                    }
                }
            }
            JSONObject promoRedPacketsJsonObject = jsonObject.optJSONObject("promoRedPackets");
            if(promoRedPacketsJsonObject != null){
                JSONArray promoJsonArray = promoRedPacketsJsonObject.optJSONArray("receive");
                if(promoJsonArray!=null){
                    int count = promoJsonArray.length();
                    promoRedPackets = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        RedPacketEntity entity = new RedPacketEntity(promoJsonArray.optJSONObject(i));
                        if(entity.assertSelfNonNull()){
                            promoRedPackets.add(entity);
                        }
                    }
                }
                JSONArray creatorJsonArray = promoRedPacketsJsonObject.optJSONArray("creator");
                // An empty or missing array leaves promoRedPacketCreator null, and elements after
                // the first are ignored.
                if(creatorJsonArray!=null && creatorJsonArray.length()>0){
                    promoRedPacketCreator = new PromoRedPacketCreatorEntity(creatorJsonArray.optJSONObject(0));
                }
            }
        }else{
            // Only redpackets is reset here; the promo fields keep their null defaults.
            redpackets = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always true, so a response with no usable packets still counts as present.
        return true;
    }

    public List<RedPacketEntity> getRedPackets() {
        return redpackets;
    }

    public List<RedPacketEntity> getPromoRedPackets() {
        return promoRedPackets;
    }

    public PromoRedPacketCreatorEntity getPromoRedPacketCreator() {
        return promoRedPacketCreator;
    }
}
