/*
 * Uploads a single image file whose path is the task argument, with a one-megabyte cap, and turns
 * the server's completion JSON into an Avatar. Its overrides supply a descriptor list naming the
 * file and its size, optional room data, the size itself and the path for any file name. They also
 * handle parsing the completion reply, which holds either portrait URLs or a room cover URL.
 */
package com.pelnoren.chunk.app.tools.fileupload;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.accompany.Avatar;

import org.json.JSONArray;
import org.json.JSONObject;

class UploadAvatarTask extends FilesUploadTask<String, Avatar> {

    private String roomId;
    /**
     * Shared by all instances. getFilesInfo adds room data only when this ordinal equals 2.
     */
    private static int type = BucketEnum.AVATAR.ordinal();
    /**
     * 1024 * 1024 = 1,048,576 bytes. The constructor copies it into maxSize, which getFiles
     * compares the file size against.
     */
    protected static long IMAGE_MAX_SIZE = 1024 * 1024; //图片大小最大限制

    public UploadAvatarTask(Context context, OnUploadListener<String, Avatar> finishListener, String path, OnFinishListener sdkFinishListener, String roomId) {
        super(context, path, type, FileModel.ContentType.image, finishListener, sdkFinishListener);
        this.roomId = roomId;
        maxSize = IMAGE_MAX_SIZE;
    }

    @Override
    protected String getFiles() {
        String returnValue = null;
        String path = SDCardUtils.getFilenameWithPath(argument, true);
        // When the file name cannot be derived from the path, null is returned instead of a
        // descriptor list.
        if (TextUtils.isEmpty(path)) {
            returnValue = null;
        } else {
            JSONObject file = JsonUtils.buildJsonObject("filename", path);
            long size = calculateFileSize();
            // Oversized files also yield null; for example, a 2,000,000-byte image exceeds the
            // 1,048,576-byte cap.
            if (size > maxSize) {
                returnValue = null;
            } else {
                // The result is a one-element array such as [{"filename":"a.jpg","size":"52000"}],
                // with the size stored as a string.
                file = JsonUtils.buildJsonObject(file, "size", String.valueOf(size));
                JSONArray array = new JSONArray();
                array.put(file);
                returnValue = array.toString();
            }
        }
        return returnValue;
    }

    @Override
    protected String getFilesInfo() {
        String returnValue = null;
        // Gives null unless the type ordinal is 2 and a room id was supplied. If building the JSON
        // gives null, an empty string is returned instead.
        if (type == 2 && roomId != null) {
            JSONObject roomJSON = JsonUtils.buildJsonObject("roomId", roomId);
            returnValue = roomJSON == null ? "" : roomJSON.toString();
        }
        return returnValue;
    }

    @Override
    protected long calculateFileSize() {
        // A zero totalSize falls back to reading the file's size from storage; otherwise the
        // stored total is reused.
        return totalSize == 0 ? SDCardUtils.getFileSize(argument) : totalSize;
    }

    @Override
    protected String getPathByName(String s) {
        // Only one file is uploaded, so every name maps back to the task's own path.
        return argument;
    }

    @Override
    protected Avatar parseCompleteResult(JSONObject json) {
        Avatar returnValue = null;
        int success = JsonUtils.getInt(json, "success");
        // A success value of 0 yields a null result.
        if (success == 0) {
            returnValue = null;
        } else {
            JSONObject avatarJSON = JsonUtils.getJSONObject(json, "portrait"); //头像
            returnValue = new Avatar();
            if (avatarJSON != null) {
                // The portrait object may wrap a nested portrait object, so one level is unwrapped
                // before the four size URLs are read.
                if (avatarJSON.has("portrait")) {
                    avatarJSON = JsonUtils.getJSONObject(avatarJSON, "portrait");
                }
                returnValue.setOriginal(JsonUtils.getString(avatarJSON, "original"));
                returnValue.setMiddle(JsonUtils.getString(avatarJSON, "middle"));
                returnValue.setNormal(JsonUtils.getString(avatarJSON, "normal"));
                returnValue.setMini(JsonUtils.getString(avatarJSON, "mini"));
            } else {
                //房间封面
                JSONObject roomCoverJson = JsonUtils.getJSONObject(json, "roomCover");
                // When neither a portrait nor a room cover object is present, an empty Avatar is
                // still returned.
                if (roomCoverJson != null) {
                    returnValue.setUrl(JsonUtils.getString(roomCoverJson, "url"));
                }
            }
        }
        return returnValue;
    }

    @Override
    public String getToken() {
        // The upload authenticates with the current user's token.
        return UserToken.get();
    }
}
