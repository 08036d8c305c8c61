/*
 * Splits one file upload into Block requests built from the params' "blocks" array and sends them
 * one after another, stopping at the first non-success result. Each block's offset is the sum of
 * the chunk sizes before it, so the block JSON must be listed in file order.
 */
package com.pelnoren.chunk.app.tools.fileupload;

import com.pelnoren.chunk.app.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件按照指定大小进行分块，使用分块上传。
 */
class Blocks extends FileModel {
    private ArrayList<Block> blocks = new ArrayList<>();

    Blocks(JSONObject params, String filepath, OnWriteStreamListener listener) {
        super(params, filepath, listener);
        ArrayList<JSONObject> jsonObjectList = JsonUtils.getJsonObjectList(JsonUtils.getJSONArray(params, "blocks"));
        Block block;
        // Example: chunk sizes 100, 100 and 50 give offsets 0, 100 and 200.
        int offset = 0;
        for (JSONObject object : jsonObjectList) {
            block = new Block(object, filepath, offset, listener);
            offset += block.getBlockSize();
            blocks.add(block);
        }
    }

    @Override
    OnUploadListener.UploadCodeEnum upload() {
        // With an empty block list nothing is sent and success is returned.
        OnUploadListener.UploadCodeEnum resultEnum = OnUploadListener.UploadCodeEnum.success;
        for (Block block : blocks) {
            resultEnum = block.upload();
            if (OnUploadListener.UploadCodeEnum.success != resultEnum)
                return resultEnum;
        }
        return resultEnum;
    }

    @Override
    JSONObject getResponse() {
        // Blocks that never ran after an earlier failure still appear here, with code 0.
        JSONObject jsonObject = JsonUtils.buildJsonObject("mode", "block");
        jsonObject = JsonUtils.buildJsonObject(jsonObject, "filename", filename);
        JSONArray jsonArray = new JSONArray();
        for (Block block : blocks) {
            jsonArray.put(block.getResponse());
        }
        jsonObject = JsonUtils.buildJsonObject(jsonObject, "response", jsonArray);
        return jsonObject;
    }
}
