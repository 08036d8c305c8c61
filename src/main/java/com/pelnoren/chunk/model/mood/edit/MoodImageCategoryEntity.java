/*
 * Holds one category of image resources, built from an item list and a title, from server JSON, or
 * from a Parcel. Per-item work goes through generateResourceEntity and generateParcelableCreator,
 * which fix the item type to MoodImageEntity. Items made from JSON use the file-generator
 * constructor. The SimplifiedConvertUtils argument reaches the parent but is not handed to the
 * items. A separate counter of extra local items is kept beside the list.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;

import java.util.List;

import org.json.JSONObject;

public class MoodImageCategoryEntity extends AbsMoodResourceCategoryEntity<MoodImageEntity> {
    //已购动新增本地item数
    private int fanciedLocalItemSize;

    public MoodImageCategoryEntity(List<MoodImageEntity> items, String title) {
        super(items, title);
    }

    public MoodImageCategoryEntity(JSONObject jsonObject, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        super(jsonObject, fileGenerator, simplifiedConvertUtils);
    }

    public int getFanciedLocalItemSize() {
        return fanciedLocalItemSize;
    }

    /**
     * Only ever adds one, and there is no setter or reset, so the count starts at zero and only
     * grows. writeToParcel writes just the parent's state, so a category recreated from a Parcel
     * starts at zero again.
     */
    public void insFanciedLocalItemSize() {
        this.fanciedLocalItemSize += 1;
    }

    @Override
    protected MoodImageEntity generateResourceEntity(JSONObject jsonObject, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        // simplifiedConvertUtils is dropped here because image items are built from the JSON and
        // the file generator alone.
        return new MoodImageEntity(jsonObject, fileGenerator);
    }

    @Override
    protected Parcelable.Creator<MoodImageEntity> generateParcelableCreator() {
        // Supplies the MoodImageEntity creator for the generic item type.
        return MoodImageEntity.CREATOR;
    }

    protected MoodImageCategoryEntity(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<MoodImageCategoryEntity> CREATOR = new Parcelable.Creator<MoodImageCategoryEntity>() {
        @Override
        public MoodImageCategoryEntity createFromParcel(Parcel in) {
            return new MoodImageCategoryEntity(in);
        }

        @Override
        public MoodImageCategoryEntity[] newArray(int size) {
            return new MoodImageCategoryEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
