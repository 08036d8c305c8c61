/*
 * Holds one room personality item, made of an id, a text and a highlight color int, built
 * directly, from JSON or from a Parcel. initSelf turns the JSON color string into an Android color
 * int with Color.parseColor and uses 0 when the string cannot be parsed. A missing id becomes -1
 * and a missing title becomes an empty string. writeToParcel and the Parcel constructor use the
 * same int, string, int order.
 */
package com.pelnoren.chunk.model.room;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 房间个性物料实体
 */

public class PersonalityItemsEntity implements IEntity, Parcelable {
    private int itemId;// 个性物料id
    private String title;// 文案
    private int highlightColor;// 要高亮显示部分的文案的颜色

    public PersonalityItemsEntity(int itemId, String title, int highlightColor) {
        this.itemId = itemId;
        this.title = title;
        this.highlightColor = highlightColor;
    }

    public PersonalityItemsEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public PersonalityItemsEntity(Parcel in) {
        itemId = in.readInt();
        title = in.readString();
        highlightColor = in.readInt();
    }

    public static final Creator<PersonalityItemsEntity> CREATOR = new Creator<PersonalityItemsEntity>() {
        @Override
        public PersonalityItemsEntity createFromParcel(Parcel in) {
            return new PersonalityItemsEntity(in);
        }

        @Override
        public PersonalityItemsEntity[] newArray(int size) {
            return new PersonalityItemsEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            itemId = jsonObject.optInt("itemId", -1);
            title = jsonObject.optString("title", "");
            String colorStr = jsonObject.optString("highlightColor", "");
            // When highlightColor is absent or empty the field is not assigned, so a new instance
            // keeps 0 and a reused one keeps its previous color. Example: "#FF0000" parses to the
            // ARGB int 0xFFFF0000.
            if (!TextUtils.isEmpty(colorStr)) {
                int color = 0;
                try {
                    color = Color.parseColor(colorStr);
                } catch (Exception e) {
                    // 为防止服务器给乱数据，导致解析错误，捕获一下
                    color = 0x000000;
                }
                highlightColor = color;
            }
        } else {
            itemId = -1;
            title = "";
            highlightColor = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // True for every JSON-built instance, since title is at worst an empty string; only the
        // three-argument constructor can store a null title.
        return title != null;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeString(title);
        dest.writeInt(highlightColor);
    }
}
