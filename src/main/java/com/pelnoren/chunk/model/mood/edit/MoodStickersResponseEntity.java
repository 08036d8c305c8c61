/*
 * Sticker form of the resource response: the base parses the JSON, and the hook below turns each
 * item into a MoodStickerEntity.
 */
package com.pelnoren.chunk.model.mood.edit;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;

import org.json.JSONObject;

/**
 * 表情贴纸资源集合实体类
 */
public class MoodStickersResponseEntity extends AbsMoodResourcesResponseEntity<MoodStickerEntity>{

    public MoodStickersResponseEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        super(json, fileGenerator, simplifiedConvertUtils);
    }

    @Override
    protected MoodStickerEntity generateResourceEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        // Only the JSON and the file generator are used; the conversion utility is ignored.
        return new MoodStickerEntity(json, fileGenerator);
    }
}
