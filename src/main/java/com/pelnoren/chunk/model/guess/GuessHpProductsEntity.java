/*
 * Holds one stamina product offered for purchase: its ID, stamina amount and gold price, plus a UI
 * selection flag. initSelf fills the three numeric fields from JSON, each defaulting to 0, and
 * leaves the selection flag alone, so a flag set before parsing survives it.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GuessHpProductsEntity implements IEntity {

    private int productId;
    private int hpNum;
    private int goldNum;

    private boolean select;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getHpNum() {
        return hpNum;
    }

    public void setHpNum(int hpNum) {
        this.hpNum = hpNum;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
    }

    @Override
    public void initSelf(JSONObject data) {
        if(data != null) {
            productId = data.optInt("productId");
            hpNum = data.optInt("hpNum");
            goldNum = data.optInt("goldNum");
        }

    }

    @Override
    public boolean assertSelfNonNull() {
        // No field is required, so even an entry parsed from null counts as valid.
        return true;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
