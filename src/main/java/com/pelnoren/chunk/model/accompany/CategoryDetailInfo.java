/*
 * Parses one category's detail from JSON: its total, multi-language title, image and the songs
 * under "beats", each tagged with source "theme" and the given category id. getName resolves the
 * title through LangManager for display. The Parcelable form writes and reads total, title and
 * image in the same order.
 */
package com.pelnoren.chunk.model.accompany;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryDetailInfo implements Parcelable {

    public static final Creator<CategoryDetailInfo> CREATOR = new Creator<CategoryDetailInfo>() {
        @Override
        public CategoryDetailInfo createFromParcel(Parcel in) {
            return new CategoryDetailInfo(in);
        }

        @Override
        public CategoryDetailInfo[] newArray(int size) {
            return new CategoryDetailInfo[size];
        }
    };
    private int total;
    private MultiLanguageString name;
    private String image;
    private List<AccompanyInfo> dataList;

    public CategoryDetailInfo(JSONObject jsonObject) {
        this(jsonObject, null);
    }

    public CategoryDetailInfo(JSONObject jsonObject, String categoryId) {
        // A null object leaves every field at its default, so dataList stays null and getName
        // returns null.
        if (jsonObject == null) return;
        this.total = jsonObject.optInt("total");
        this.name = new MultiLanguageString(jsonObject.optJSONObject("title"));
        this.image = jsonObject.optString("image");

        JSONArray beatArr = jsonObject.optJSONArray("beats");
        // The list is created for any non-null input, so callers get an empty list instead of null
        // when "beats" is missing or empty.
        dataList = new ArrayList<AccompanyInfo>();
        if (beatArr != null && beatArr.length() > 0) {
            for (int i = 0; i < beatArr.length(); i++) {
                JSONObject json = beatArr.optJSONObject(i);
                // Entries that are not objects are skipped, so dataList can hold fewer items than
                // the beats array or total.
                if (json != null) {
                    AccompanyInfo bean = new AccompanyInfo(json);
                    bean.setSource("theme");
                    bean.setCategoryId(categoryId);
                    dataList.add(bean);
                }
            }
        }
    }

    protected CategoryDetailInfo(Parcel in) {
        // The Parcel constructor reads total, title and image in the order writeToParcel writes
        // them. dataList is not read here and stays null.
        total = in.readInt();
        name = in.readParcelable(MultiLanguageString.class.getClassLoader());
        image = in.readString();
    }

    public int getTotal() {
        return total;
    }

    public List<AccompanyInfo> getDataList() {
        return dataList;
    }

    public String getName() {
        // A missing title gives null; otherwise LangManager chooses which language's text is
        // returned.
        return name != null ? LangManager.instance().findValidText(this.name) : null;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeParcelable(name, flags);
        dest.writeString(image);
    }
}
