/*
 * Extends BaseUserEntity with QR code card data, read from the "qrcodeCardData" key in initSelf.
 */
package com.pelnoren.chunk.model.user;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public class UserQRCodeEntity extends BaseUserEntity {

    //暂存与我的二维码
    private String mQRCodeData;

    public UserQRCodeEntity(JSONObject userJson) {
        super(userJson);
    }

    @Override
    public void initSelf(JSONObject userJson) {
        super.initSelf(userJson);
        if(userJson != null){
            mQRCodeData = userJson.optString("qrcodeCardData");
        }
    }

    /**
     * optString yields an empty string for a missing key, so this is false only while the field is
     * unassigned, such as when initSelf received null JSON.
     */
    public boolean assertQRCodeNonNull(){
        return mQRCodeData != null;
    }

    public String getQRCodeData() {
        return mQRCodeData;
    }
}
