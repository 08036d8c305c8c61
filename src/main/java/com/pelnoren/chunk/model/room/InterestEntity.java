/*
 * Parses an interest category with a name, icon, highlight color, default text and a list of tag
 * items. Only items that pass their own check are kept, and each kept item can be reported to a
 * callback during parsing. Every public constructor leads to the three-argument one, which sets
 * the final assertEmptyItems flag before parsing. The raw JSON is kept for getInfoJSON but is not
 * parceled.
 */
package com.pelnoren.chunk.model.room;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterestEntity implements IEntity,Parcelable {

    private int categoryId;
    private String name;
    private String icon;
    private int highlightColor;
    private String defaultText;
    private ArrayList<TagItemEntity> items;
    private JSONObject jsonInfo;
    /**
     * True by default through the shorter constructors; when true, assertSelfNonNull also needs at
     * least one item.
     */
    private final boolean assertEmptyItems;

    private int open; //展开状态： 1：展开 0：合并

    /**
     * During initSelf this is called once for each kept item, in array order.
     */
    public interface DataParseCallback{
        void onAddItem(TagItemEntity entity);
    }

    /**
     * Reads the fields in writeToParcel order; jsonInfo is not in the Parcel, so a restored copy
     * returns null from getInfoJSON.
     */
    protected InterestEntity(Parcel in) {
        this.categoryId = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
        this.highlightColor = in.readInt();
        this.defaultText = in.readString();
        this.items = in.createTypedArrayList(TagItemEntity.CREATOR);
        this.open = in.readInt();
        this.assertEmptyItems = in.readByte() != 0;
    }

    public static final Creator<InterestEntity> CREATOR = new Creator<InterestEntity>() {
        @Override
        public InterestEntity createFromParcel(Parcel in) {
            return new InterestEntity(in);
        }

        @Override
        public InterestEntity[] newArray(int size) {
            return new InterestEntity[size];
        }
    };

    public InterestEntity(){
        this(null,null);
    }

    public InterestEntity(JSONObject jsonInfo){
        this(jsonInfo,null);
    }

    public InterestEntity(JSONObject jsonInfo,DataParseCallback callback){
        this(jsonInfo,callback,true);
    }

    public InterestEntity(JSONObject jsonInfo,boolean assertEmptyItems){
        this(jsonInfo,null,assertEmptyItems);
    }

    public InterestEntity(JSONObject jsonInfo,DataParseCallback callback,boolean assertEmptyItems){
        // Assigned before initSelf because the field is final and must be set by every
        // constructor.
        this.assertEmptyItems = assertEmptyItems;
        initSelf(jsonInfo,callback);
    }

    @Override
    public void initSelf(JSONObject jsonInfo) {
        initSelf(jsonInfo,null);
    }

    public void initSelf(JSONObject jsonInfo,DataParseCallback callback){
        if (jsonInfo != null){
            this.jsonInfo = jsonInfo;
            categoryId = jsonInfo.optInt("categoryId");
            name = jsonInfo.optString("name");
            icon = jsonInfo.optString("icon");
            String color = jsonInfo.optString("highlightColor");
            // Reset first, so a missing or empty color string gives 0 rather than a value from an
            // earlier call.
            highlightColor = 0;
            if (!TextUtils.isEmpty(color)){
                try {
                    highlightColor = Color.parseColor(color);
                } catch (Exception e) {
                    // an unparsable color leaves highlightColor at 0
                }
            }
            defaultText = jsonInfo.optString("defaultText");
            items = new ArrayList<TagItemEntity>();
            JSONArray jsonItems = jsonInfo.optJSONArray("items");
            if (jsonItems != null && jsonItems.length() > 0){
                for (int i = 0; i < jsonItems.length(); i++) {
                    JSONObject jsonItem = jsonItems.optJSONObject(i);
                    // Each item is given the category's parsed color, which is why the color is
                    // parsed before the items.
                    TagItemEntity itemEntity = new TagItemEntity(jsonItem,highlightColor);
                    // Items that fail their own check are dropped, and the callback is not called
                    // for them.
                    if (itemEntity.assertSelfNonNull()){
                        items.add(itemEntity);
                        if (callback != null){
                            callback.onAddItem(itemEntity);
                        }
                    }
                }
            }
        }else{
            // Null input clears the text fields and the list, so assertSelfNonNull is false;
            // categoryId, open and the stored JSON keep their values.
            name = null;
            icon = null;
            highlightColor = 0;
            defaultText = null;
            items = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // optString returns an empty string for a missing key, so the text checks pass for any
        // parsed input and the result depends on the items. With no valid items and
        // assertEmptyItems true, the empty list makes this false; with assertEmptyItems false it
        // is true.
        return null != name && null != icon && null != defaultText && items != null && (!assertEmptyItems || items.size() > 0);
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public List<TagItemEntity> getItems() {
        return items;
    }

    public void setItems(ArrayList<TagItemEntity> items) {
        this.items = items;
    }

    public JSONObject getInfoJSON() {
        return jsonInfo;
    }

    public boolean isOpen() {
        return open == 1;
    }

    public void setOpen(boolean open) {
        this.open = open?1:0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.categoryId);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeInt(this.highlightColor);
        dest.writeString(this.defaultText);
        dest.writeTypedList(this.items);
        dest.writeInt(this.open);
        dest.writeByte((byte) (this.assertEmptyItems ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
