/*
 * Sticker form of the mood resource category: it passes JSON or Parcel input to the generic
 * category base and supplies the two hooks the base uses for its items, a factory that turns each
 * item JSON into a MoodStickerEntity and the creator used to read those items back from a Parcel.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;

import org.json.JSONObject;

/**
 * 表情贴纸分类实体类
 */
public class MoodStickerCategoryEntity extends AbsMoodResourceCategoryEntity<MoodStickerEntity>{

    /**
     * Rebuilding goes through the protected Parcel constructor, so all category state is restored
     * by the base class.
     */
    public static final Parcelable.Creator<MoodStickerCategoryEntity> CREATOR = new Parcelable.Creator<MoodStickerCategoryEntity>() {
        @Override
        public MoodStickerCategoryEntity createFromParcel(Parcel in) {
            return new MoodStickerCategoryEntity(in);
        }

        @Override
        public MoodStickerCategoryEntity[] newArray(int size) {
            return new MoodStickerCategoryEntity[size];
        }
    };

    /**
     * 分类实体类
     */
    public MoodStickerCategoryEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        super(json, fileGenerator, simplifiedConvertUtils);
    }

    protected MoodStickerCategoryEntity(Parcel in) {
        super(in);
    }

    @Override
    protected MoodStickerEntity generateResourceEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        // The conversion utility is not passed on; sticker items are built from their JSON and the
        // file generator only.
        return new MoodStickerEntity(json, fileGenerator);
    }

    @Override
    protected Parcelable.Creator<MoodStickerEntity> generateParcelableCreator() {
        return MoodStickerEntity.CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only base state is written, as this class adds no fields of its own.
        super.writeToParcel(dest, flags);
    }
}
