/*
 * Plugs MoodMusicCategoryEntity into the generic categories-response parent as the factory for
 * each category JSON object. Unlike the image item factory, it forwards simplifiedConvertUtils
 * along with the file generator, so each category can hand it on to its music items.
 */
package com.pelnoren.chunk.model.mood.edit;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;

import org.json.JSONObject;

public class MoodMusicCategoriesResponseEntity extends AbsMoodResourcesCategoriesResponseEntity<MoodMusicCategoryEntity> {

    public MoodMusicCategoriesResponseEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        super(json, fileGenerator, simplifiedConvertUtils);
    }

    @Override
    protected MoodMusicCategoryEntity generateResourceEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        return new MoodMusicCategoryEntity(json, fileGenerator, simplifiedConvertUtils);
    }
}
