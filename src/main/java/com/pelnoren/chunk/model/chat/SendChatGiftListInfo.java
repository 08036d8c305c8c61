package com.pelnoren.chunk.model.chat;

import org.json.JSONObject;

/**
 * A gift that can be sent in a private chat (/api/chat/v2/gifts): what it costs, the charm it
 * gives the receiver, its discount, and its image, gif and animation.
 */
public class SendChatGiftListInfo {
    private String giftId;
    private String name;
    private String image;
    private String gif;
    private String animation;
    private int price;
    private int charm;
    private int discount;

    /**
     * A null json leaves every field at its default.
     */
    public SendChatGiftListInfo(JSONObject json) {
        if (json != null) {
            this.giftId = json.optString("giftId");
            this.name = json.optString("name");
            this.image = json.optString("image");
            this.gif = json.optString("gif");
            this.animation = json.optString("animation");
            this.price = json.optInt("price");
            this.charm = json.optInt("charm");
            this.discount = json.optInt("discount");
        }
    }

    public String getGiftId() {
        return giftId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getGif() {
        return gif;
    }

    public String getAnimation() {
        return animation;
    }

    public int getPrice() {
        return price;
    }

    public int getCharm() {
        return charm;
    }

    public int getDiscount() {
        return discount;
    }
}
