/*
 * Plugs MoodImageEntity into the generic resource-response parent as the per-item factory. Each
 * item JSON becomes an image through the file-generator constructor, and simplifiedConvertUtils is
 * not passed on.
 */
package com.pelnoren.chunk.model.mood.edit;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;

import org.json.JSONObject;

public class MoodImagesResponseEntity extends AbsMoodResourcesResponseEntity<MoodImageEntity> {

    public MoodImagesResponseEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        super(json, fileGenerator, simplifiedConvertUtils);
    }

    @Override
    protected MoodImageEntity generateResourceEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        return new MoodImageEntity(json, fileGenerator);
    }
}
