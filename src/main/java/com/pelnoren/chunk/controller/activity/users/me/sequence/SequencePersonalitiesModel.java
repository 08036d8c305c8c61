/*
 * Holds the tag list given at launch for the reordering page.
 */
package com.pelnoren.chunk.controller.activity.users.me.sequence;

import com.pelnoren.chunk.model.room.TagItemEntity;

import java.util.ArrayList;

public class SequencePersonalitiesModel implements SequencePersonalitiesContract.IModel {
    private ArrayList<TagItemEntity> mSavedInitialTags;

    @Override
    public void saveInitialPersonalities(ArrayList<TagItemEntity> initials) {
        mSavedInitialTags = initials;
    }

    @Override
    public ArrayList<TagItemEntity> provideInitialPersonalities() {
        // A new list is returned on each call, and it is empty when nothing was saved. Reordering
        // the returned list in the view therefore leaves the saved list's own order unchanged.
        return mSavedInitialTags == null ? new ArrayList<TagItemEntity>() : new ArrayList<>(mSavedInitialTags);
    }
}
