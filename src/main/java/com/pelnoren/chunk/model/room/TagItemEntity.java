/*
 * A selectable label item with an id, title and highlight color, parsed from JSON and passed as a
 * Parcelable. The caller supplies a default color before parsing, and a valid "highlightColor"
 * string replaces it. Selection is plain mutable state changed through setSelect. Two items are
 * equal when their ids match.
 */
package com.pelnoren.chunk.model.room;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class TagItemEntity implements IEntity, Parcelable {
    public static final Creator<TagItemEntity> CREATOR = new Creator<TagItemEntity>() {
        @Override
        public TagItemEntity createFromParcel(Parcel in) {
            return new TagItemEntity(in);
        }

        @Override
        public TagItemEntity[] newArray(int size) {
            return new TagItemEntity[size];
        }
    };

    private int itemId;

    private String title;

    //是否被选中
    private boolean select;

    //当被选中时，字体的颜色
    private int highlightColor;

    public TagItemEntity(JSONObject dataObject, int defaultHighLightColor) {
        // Set before initSelf so that a missing, empty or unparseable color leaves this default in
        // place.
        highlightColor = defaultHighLightColor;
        initSelf(dataObject);
    }

    /**
     * select is not in the parcel, so a restored item starts unselected.
     */
    protected TagItemEntity(Parcel in) {
        itemId = in.readInt();
        title = in.readString();
        highlightColor = in.readInt();
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public void initSelf(JSONObject dataObject) {
        if(dataObject != null){
            itemId = dataObject.optInt("itemId");
            title = dataObject.optString("title");
            if(dataObject.has("highlightColor")){
                String tempColorString = dataObject.optString("highlightColor");
                if(!TextUtils.isEmpty(tempColorString)){
                    try{
                        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and
                        // throws IllegalArgumentException for anything else, which the catch
                        // absorbs.
                        highlightColor = Color.parseColor(tempColorString);
                    }catch (Exception e){
                        //如果解析错误，保持原有的默认颜色不变
                    }
                }
            }
        }else{
            // itemId and highlightColor keep their values; the null title makes assertSelfNonNull
            // return false.
            title = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return title != null;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if(o == this)  return true;
        if(!(o instanceof TagItemEntity)) return false;
        return !(((TagItemEntity)o).itemId != itemId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeString(title);
        dest.writeInt(highlightColor);
    }

    public int getHighLightColor() {
        return highlightColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
