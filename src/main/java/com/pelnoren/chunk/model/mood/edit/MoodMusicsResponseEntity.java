/*
 * Plugs MoodMusicEntity into the generic resource-response parent as the factory for each item
 * JSON object. It forwards both the file generator and simplifiedConvertUtils so the constructor
 * can convert each track name with s2t.
 */
package com.pelnoren.chunk.model.mood.edit;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;

import org.json.JSONObject;

public class MoodMusicsResponseEntity extends AbsMoodResourcesResponseEntity<MoodMusicEntity> {

    public MoodMusicsResponseEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        super(json, fileGenerator, simplifiedConvertUtils);
    }

    @Override
    protected MoodMusicEntity generateResourceEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        return new MoodMusicEntity(json, fileGenerator, simplifiedConvertUtils);
    }
}
