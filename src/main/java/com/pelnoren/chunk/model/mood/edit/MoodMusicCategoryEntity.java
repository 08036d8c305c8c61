/*
 * Holds one category of music resources, optionally with a second view of its items that puts an
 * exclusive track first. buildItemsWithScriptExclusiveMusic remembers the track and builds that
 * view. refreshItems rebuilds the view from the new items, and appendItems extends it in step with
 * the plain list. getItemsWithScriptExclusiveMusic returns the view when one exists and the plain
 * items otherwise. Items are built as MoodMusicEntity, with the converter passed through.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoodMusicCategoryEntity extends AbsMoodResourceCategoryEntity<MoodMusicEntity> {

    /**
     * A copy of getItems() with mExclusiveMusic at index 0, or null when no exclusive track is
     * set.
     */
    private List<MoodMusicEntity> mItemsWithScriptExclusiveMusic;
    private MoodMusicEntity mExclusiveMusic;

    public MoodMusicCategoryEntity(JSONObject jsonObject, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        super(jsonObject, fileGenerator, simplifiedConvertUtils);
    }

    @Override
    protected MoodMusicEntity generateResourceEntity(JSONObject jsonObject, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        return new MoodMusicEntity(jsonObject, fileGenerator, simplifiedConvertUtils);
    }

    public List<MoodMusicEntity> getItemsWithScriptExclusiveMusic() {
        // With items [A, B] and exclusive track X this returns [X, A, B]; without X it returns the
        // parent's own list.
        return null != mItemsWithScriptExclusiveMusic ? mItemsWithScriptExclusiveMusic : getItems();
    }

    @Override
    public void refreshItems(List<MoodMusicEntity> items) {
        super.refreshItems(items);
        // Rebuilds from the stored track so that it stays first after a refresh; with no track
        // stored the view stays null.
        buildItemsWithScriptExclusiveMusic(mExclusiveMusic);
    }

    @Override
    public void appendItems(List<MoodMusicEntity> items) {
        super.appendItems(items);
        if(null != mItemsWithScriptExclusiveMusic){
            // New items go after the existing entries, so the exclusive track stays at index 0;
            // when no view exists, only the plain list grows.
            mItemsWithScriptExclusiveMusic.addAll(items);
        }
    }

    public void buildItemsWithScriptExclusiveMusic(MoodMusicEntity mExclusiveMusic){
        this.mExclusiveMusic = mExclusiveMusic;
        if(null != mExclusiveMusic){
            List<MoodMusicEntity> items = getItems();
            // Copies the list so that adding the track leaves getItems() unchanged; a null list
            // gives a view holding only the track.
            if(null != items) mItemsWithScriptExclusiveMusic = new ArrayList<>(items);
            else mItemsWithScriptExclusiveMusic = new ArrayList<>();

            mItemsWithScriptExclusiveMusic.add(0, mExclusiveMusic);
        }else{
            // Passing null clears both the remembered track and the view.
            mItemsWithScriptExclusiveMusic = null;
        }
    }

    @Override
    protected Parcelable.Creator<MoodMusicEntity> generateParcelableCreator() {
        return MoodMusicEntity.CREATOR;
    }

    protected MoodMusicCategoryEntity(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<MoodMusicCategoryEntity> CREATOR = new Parcelable.Creator<MoodMusicCategoryEntity>() {
        @Override
        public MoodMusicCategoryEntity createFromParcel(Parcel in) {
            return new MoodMusicCategoryEntity(in);
        }

        @Override
        public MoodMusicCategoryEntity[] newArray(int size) {
            return new MoodMusicCategoryEntity[size];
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
