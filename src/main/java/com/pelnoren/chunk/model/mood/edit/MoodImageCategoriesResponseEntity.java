/*
 * Parses a mood image categories response by fixing the element type of the generic categories
 * response to MoodImageCategoryEntity.
 */
package com.pelnoren.chunk.model.mood.edit;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;

import org.json.JSONObject;

public class MoodImageCategoriesResponseEntity extends AbsMoodResourcesCategoriesResponseEntity<MoodImageCategoryEntity> {


    public MoodImageCategoriesResponseEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        super(json, fileGenerator, simplifiedConvertUtils);
    }

    /**
     * Factory hook that builds each image category from its JSON, using the file generator and
     * converter it is given.
     */
    @Override
    protected MoodImageCategoryEntity generateResourceEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        return new MoodImageCategoryEntity(json, fileGenerator, simplifiedConvertUtils);
    }


}
