/*
 * Parses a JSON captcha response into an id and a decoded Bitmap; the constructor hands the object
 * to initSelf, which fills both fields. A missing or undecodable image leaves image null while
 * captchaId may still be set, so assertSelfNonNull (id only) and isImageAvailable (bitmap only)
 * are checked separately.
 */
package com.pelnoren.chunk.model.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public final class ImageVerifyResponseEntity implements IEntity {

    //图片验证码id
    private String captchaId;

    //图片
    private Bitmap image;

    public ImageVerifyResponseEntity(JSONObject content) {
        initSelf(content);
    }

    @Override
    public void initSelf(JSONObject content) {
        if (content != null) {
            captchaId = content.optString("captchaId");
            // Cleared before decoding so a repeated initSelf with no usable image does not keep an
            // earlier bitmap.
            image = null;
            String imgCode =  content.optString("image");
            if (imgCode != null && imgCode.length() > 0) {
                try {
                    byte[] imgData = Base64.decode(imgCode, Base64.DEFAULT);
                    if (imgData != null && imgData.length > 0) {
                        // decodeByteArray returns null when the bytes are not a decodable image,
                        // which isImageAvailable then reports as false.
                        image = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                    }
                } catch (Exception e) {
                    // Any decode failure, such as malformed Base64, is treated as no image rather
                    // than failing the whole parse.
                    image = null;
                }
            }
        }else{
            captchaId = null;
            image = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return captchaId != null && captchaId.length() > 0;
    }

    public boolean isImageAvailable() {
        // A recycled bitmap can no longer be drawn, so it counts as unavailable.
        return image != null && !image.isRecycled();
    }

    public String getCaptchaId() {
        return captchaId;
    }

    public Bitmap getImage() {
        return image;
    }
}
