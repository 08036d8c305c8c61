/*
 * Holds one chartlet category: its id, icon image, name, a VIP flag and its TextureInfo entries.
 * An instance is built from JSON, restored from a Parcel, or made a placeholder through the no-arg
 * constructor plus setDef. Each embedded TextureInfo is tagged with this category's id. The Parcel
 * writer and reader must keep the same field order, with name last.
 */
package com.pelnoren.chunk.controller.fragment.v2face.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipTextureInfo implements Parcelable {
    private int categoryId;
    private String image;
    private String name;
    private boolean isVipUseage;
    private ArrayList<TextureInfo> list;

    public static final String DEF_IMAGE = "def";

    public VipTextureInfo(JSONObject jsonObject) {
        // A null object leaves every field at its default, including a null list.
        if (jsonObject != null) {
            categoryId = jsonObject.optInt("categoryId");
            image = jsonObject.optString("image");
            name = jsonObject.optString("name");
            // Only the integer 1 counts as VIP, and a missing key gives 0 and so false.
            isVipUseage = jsonObject.optInt("isVipUseage") == 1;

            JSONArray jsonArray = jsonObject.optJSONArray("chartlets");
            // The list is created whenever the object is non-null, so a missing chartlets array
            // still yields an empty list.
            list = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempJson = jsonArray.optJSONObject(i);
                    if (tempJson != null) {
                        list.add(new TextureInfo(tempJson, categoryId));
                    }
                }
            }
        }
    }

    public VipTextureInfo() {
    }

    public VipTextureInfo setDef() {
        // Placeholder identity: categoryId becomes Integer.MAX_VALUE and image the DEF_IMAGE
        // marker, while name and list keep their defaults.
        categoryId = Integer.MAX_VALUE;
        image = DEF_IMAGE;
        return this;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public boolean isVipUseage() {
        return isVipUseage;
    }

    public ArrayList<TextureInfo> getList() {
        return list;
    }

    public void setList(List<TextureInfo> list) {
        // Copies into the existing list object rather than replacing it, so a reference obtained
        // earlier from getList sees the new entries.
        this.list.clear();
        this.list.addAll(list);
    }


    protected VipTextureInfo(Parcel in) {
        categoryId = in.readInt();
        image = in.readString();
        isVipUseage = in.readByte() != 0;
        list = in.createTypedArrayList(TextureInfo.CREATOR);
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeString(image);
        dest.writeByte((byte) (isVipUseage ? 1 : 0));
        dest.writeTypedList(list);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VipTextureInfo> CREATOR = new Creator<VipTextureInfo>() {
        @Override
        public VipTextureInfo createFromParcel(Parcel in) {
            return new VipTextureInfo(in);
        }

        @Override
        public VipTextureInfo[] newArray(int size) {
            return new VipTextureInfo[size];
        }
    };
}
