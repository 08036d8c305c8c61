/*
 * Parses and carries one possible prize (id, name, cover image, decoration, detail image URLs)
 * together with a degree value. The JSON may be either an outer object holding "degree" and a
 * nested "prize", or the prize object itself; the Parcel constructor and writeToParcel move the
 * same six fields in one fixed order. An entity counts as valid only when a positive id was read.
 */
package com.pelnoren.chunk.model.claw;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可能获得的娃娃
 * 解析时可传入外层对象（含 degree 与 prize）或直接传入 prize 对象
 */
public class ClawDollPrizesEntity implements IEntity, Parcelable {
    public static final Creator<ClawDollPrizesEntity> CREATOR = new Creator<ClawDollPrizesEntity>() {
        @Override
        public ClawDollPrizesEntity createFromParcel(Parcel in) {
            return new ClawDollPrizesEntity(in);
        }

        @Override
        public ClawDollPrizesEntity[] newArray(int size) {
            return new ClawDollPrizesEntity[size];
        }
    };
    private final List<String> detailImages = new ArrayList<>();
    private int degree;
    private int id;
    private String name;
    private String coverImage;
    private DecorationEntity decoration;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either order without
     * the other shifts every later field.
     */
    protected ClawDollPrizesEntity(Parcel in) {
        degree = in.readInt();
        id = in.readInt();
        name = in.readString();
        coverImage = in.readString();
        decoration = in.readParcelable(DecorationEntity.class.getClassLoader());
        // The list is final and starts empty, so the strings are filled into it rather than
        // replacing it.
        in.readStringList(detailImages);
    }

    public ClawDollPrizesEntity(JSONObject entity) {
        initSelf(entity);
    }

    public int getDegree() {
        return degree;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public List<String> getDetailImages() {
        return detailImages;
    }

    @Override
    public void initSelf(JSONObject entity) {
        if (null == entity) return;
        if (entity.has("degree")) {
            degree = entity.optInt("degree");
        }
        JSONObject prize;
        if (entity.has("prize")) {
            prize = entity.optJSONObject("prize");
        } else {
            prize = entity;
        }
        if (null != prize) {
            id = prize.optInt("id");
            name = prize.optString("name");
            coverImage = prize.optString("coverImage");
            // A decoration is created whenever a prize object exists, even if "decoration" is
            // absent and null is passed in.
            decoration = new DecorationEntity(prize.optJSONObject("decoration"));
            JSONArray detailImages = prize.optJSONArray("detailImages");
            if (null != detailImages) {
                int length = detailImages.length();
                for (int i = 0; i < length; i++) {
                    String image = detailImages.optString(i);
                    // Null and empty entries are skipped; the list is only appended to here, never
                    // cleared.
                    if (!TextUtils.isEmpty(image)) this.detailImages.add(image);
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return id > 0;
    }

    public DecorationEntity getDecoration() {
        return decoration;
    }

    public void setDecoration(DecorationEntity decoration) {
        this.decoration = decoration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(degree);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(coverImage);
        dest.writeParcelable(decoration, flags);
        dest.writeStringList(detailImages);
    }
}
