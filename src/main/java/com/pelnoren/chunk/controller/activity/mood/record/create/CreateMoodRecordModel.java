/*
 * Adds to the shared script model one field holding the initial data; saveInitialData overwrites
 * it, and provideInitialData returns the last saved holder, or null before any save.
 */
package com.pelnoren.chunk.controller.activity.mood.record.create;

import com.pelnoren.chunk.controller.activity.mood.record.abs.others.script.AbsScriptMoodRecordModel;

final class CreateMoodRecordModel extends AbsScriptMoodRecordModel implements CreateMoodRecordContract.IModel {

    private CreateMoodRecordDataTransform.DataTransformHolder mInitialData;

    @Override
    public void saveInitialData(CreateMoodRecordDataTransform.DataTransformHolder mInitialData) {
        this.mInitialData = mInitialData;
    }

    @Override
    public CreateMoodRecordDataTransform.DataTransformHolder provideInitialData() {
        return mInitialData;
    }
}
