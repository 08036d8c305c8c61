/*
 * Parses a short lesson or lesson-set entry from JSON in initSelf, which the constructor calls. On
 * null input every field keeps its default, and assertSelfNonNull then rejects the entry because
 * both ids are 0.
 */
package com.pelnoren.chunk.model.vocal;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class LessonsBaseInfo implements IEntity {
    private int lessonId;
    private String name;
    private String picture;
    /**
     * Read with optInt, so a fractional price such as 9.9 becomes 9.
     */
    private int price;
    private int view;
    private int lessonSetId;
    private int isBuy;
    private String productId;
    private String productCode;
    /*
        套课编号 大于0，则代表是套课
        非套课代表普通课程
    */


    public LessonsBaseInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            lessonId = jsonObject.optInt("lessonId");
            name = jsonObject.optString("name");
            picture = jsonObject.optString("picture");
            price = jsonObject.optInt("price");
            view = jsonObject.optInt("view");
            lessonSetId = jsonObject.optInt("lessonSetId");
            isBuy = jsonObject.optInt("isBuy");
            productId = jsonObject.optString("productId");
            productCode = jsonObject.optString("productCode");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid when either id is positive: lessonId 0 with lessonSetId 12 passes, while both at 0
        // fails.
        return lessonId > 0 || lessonSetId > 0;
    }

    public int getLessonId() {
        return lessonId;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public int getPrice() {
        return price;
    }

    public int getViewCount() {
        return view;
    }

    public int getLessonSetId() {
        return lessonSetId;
    }
    public boolean isBuy(){
        return isBuy == 1;
    }
    /**
     * Stores 1 or 0 so that isBuy() reads back the same value; only this object changes.
     */
    public void setBuy(boolean isBuy){
        this.isBuy = isBuy ? 1:0;
    }

    public boolean isSetLesson(){
        return lessonSetId > 0;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductCode() {
        return productCode;
    }
}
