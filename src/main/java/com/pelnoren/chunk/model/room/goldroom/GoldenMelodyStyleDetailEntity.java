/*
 * Extends a style with a multi-language description, an image set and a quick-start flag, parsed
 * from JSON or restored from a Parcel. The inherited constructor calls initSelf, which this class
 * overrides, so description and images are parsed during super construction and isQuickStyle is
 * assigned only afterward. buildQuickStyleEntity makes the quick-start entry from a built-in JSON
 * literal.
 */
package com.pelnoren.chunk.model.room.goldroom;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>功能描述：</b>抢麦单一风格详情信息<br>
 */
public class GoldenMelodyStyleDetailEntity extends GoldenMelodyStyleEntity implements Parcelable {

    /**
     * These two fields have no initializers, so the values initSelf sets during the super
     * constructor are not overwritten when this class's own field setup runs.
     */
    private MultiLanguageString description;
    private MultiLanguageString images;
    private final boolean isQuickStyle;

    public GoldenMelodyStyleDetailEntity(JSONObject jsonObject) {
        this(false, jsonObject);
    }

    public GoldenMelodyStyleDetailEntity(boolean isQuickStyle, JSONObject jsonObject) {
        // The overridden initSelf below has already run by this point, so initSelf must not read
        // isQuickStyle, which is still false there.
        super(jsonObject);
        this.isQuickStyle = isQuickStyle;
    }

    /**
     * The parent reads styleId, name and isMatchable first; the three reads here must follow the
     * order writeToParcel uses after its super call.
     */
    protected GoldenMelodyStyleDetailEntity(Parcel in) {
        super(in);
        description = in.readParcelable(MultiLanguageString.class.getClassLoader());
        images = in.readParcelable(MultiLanguageString.class.getClassLoader());
        isQuickStyle = in.readByte() != 0;
    }


    /**
     * Has its own CREATOR so that unparceling yields this subclass rather than the base style.
     */
    public static final Creator<GoldenMelodyStyleDetailEntity> CREATOR = new Creator<GoldenMelodyStyleDetailEntity>() {
        @Override
        public GoldenMelodyStyleDetailEntity createFromParcel(Parcel in) {
            return new GoldenMelodyStyleDetailEntity(in);
        }

        @Override
        public GoldenMelodyStyleDetailEntity[] newArray(int size) {
            return new GoldenMelodyStyleDetailEntity[size];
        }
    };

    /**
     * 根据JSON更新或初始化自身
     */
    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            //description
            MultiLanguageString tempDescription = new MultiLanguageString(jsonObject.optJSONObject("description"));
            // A description without content is not stored, so any earlier value stays in place;
            // images below follow the same rule.
            if (tempDescription.hasContent()) {
                description = tempDescription;
            }
            //images
            MultiLanguageString tempImages = new MultiLanguageString(jsonObject.optJSONObject("images"));
            if (tempImages.hasContent()) {
                images = tempImages;
            }
        }else {
            description = null;
            images = null;
        }
    }

    /**
     * 判断对象本身及其包含的所有对象validate
     */
    @Override
    public boolean assertSelfNonNull() {
        // A style parsed without description or images is invalid, and this is how the response
        // list drops it.
        return super.assertSelfNonNull() && description != null && images != null;
    }

    public MultiLanguageString getDescription() {
        return description;
    }

    public MultiLanguageString getImages() {
        return images;
    }

    public boolean isQuickStyle() {
        return isQuickStyle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(description, flags);
        dest.writeParcelable(images, flags);
        dest.writeByte((byte) (isQuickStyle ? 1 : 0));
    }

    public static GoldenMelodyStyleDetailEntity buildQuickStyleEntity(){
        GoldenMelodyStyleDetailEntity result = null;
        try{
            // optInt coerces the string values in the literal, so styleId becomes 1 and
            // isMatchable becomes true.
            result = new GoldenMelodyStyleDetailEntity(true,
                    new JSONObject("{\"styleId\":\"1\",\"name\":{\"cn\":\"快速开始\",\"hk\":\"快速開始\",\"tw\":\"快速開始\",\"en\":\"shduwad\"},\"description\":{\"cn\":\"1\",\"hk\":\"1\",\"tw\":\"1\",\"en\":\"sedfawidiawi\"},\"images\":{\"cn\":\"https:\\/\\/img.example\\/grab\\/style\\/201906\\/1561438759.png\",\"hk\":\"https:\\/\\/img.example\\/grab\\/style\\/201906\\/1561438761.png\",\"tw\":\"https:\\/\\/img.example\\/grab\\/style\\/201906\\/1561438763.png\",\"en\":\"https:\\/\\/img.example\\/grab\\/style\\/202101\\/a2ed8d3b1b22f0453636d36f5567420a.jpg\"},\"isMatchable\":\"1\"}"));
        }catch (JSONException e){
            // A literal that fails to parse yields null, so callers must handle a null result.
            result = null;
        }
        return  result;
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
