/*
 * Plugs MoodStickerCategoryEntity into the generic categories-response parent as the factory for
 * each category JSON object. It passes the file generator and simplifiedConvertUtils on unchanged,
 * so each sticker category gets the same helpers as a music category.
 */
package com.pelnoren.chunk.model.mood.edit;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;

import org.json.JSONObject;

public class MoodStickerCategoriesResponseEntity extends AbsMoodResourcesCategoriesResponseEntity<MoodStickerCategoryEntity> {

    public MoodStickerCategoriesResponseEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        super(json, fileGenerator, simplifiedConvertUtils);
    }

    @Override
    protected MoodStickerCategoryEntity generateResourceEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        return new MoodStickerCategoryEntity(json, fileGenerator, simplifiedConvertUtils);
    }
}
