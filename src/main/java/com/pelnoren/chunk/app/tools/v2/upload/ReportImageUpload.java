/*
 * Builds a report request from a type, an id, text and an optional list of local images. It posts
 * the request to the report upload endpoint, and on success passes the reply to startUpload in
 * Upload for the file transfer. File metadata is encoded once, in the constructor, as a JSON array
 * under filesInfo, and start only adds supportProvider. No transaction id is sent to the callback
 * before the transfer, and a failed request reaches the callback only as onFailed.
 */
package com.pelnoren.chunk.app.tools.v2.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 举报上传
 */
class ReportImageUpload extends Upload {

    private final HashMap<String, String> param = new HashMap<>();

    ReportImageUpload(String type, String id, String content, ArrayList<LocalAlbumEntity> imageList){
        param.put("type", type);
        param.put("id", id);
        param.put("content", content);

        // A null or empty list leaves filesInfo out of the parameters.
        if (imageList != null && imageList.size() != 0){
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < imageList.size(); i++) {
                LocalAlbumEntity imageInfo = imageList.get(i);
                // Null entries are skipped, so if every entry is null an empty array is still
                // sent.
                if (imageInfo != null){
                    try {
                        // An entry that throws while being encoded is dropped, so the array can
                        // hold fewer items than the list.
                        JSONObject jsonObject = new JSONObject();
                        // From Android 10 the filename is a MediaStore content URI built from the
                        // entry's id: id 42 gives the external images URI plus "/42". Older
                        // versions send the file path instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Uri mediaUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + imageInfo.getId());
                            jsonObject.put("filename", mediaUri);
                        } else {
                            jsonObject.put("filename", imageInfo.getPath());
                        }
                        // Size is read from the file path on every API level, even when the
                        // filename is a URI.
                        jsonObject.put("size", SDCardUtils.getFileSize(imageInfo.getPath()));
                        jsonArray.put(jsonObject);
                    } catch (Exception e) {

                    }
                }
            }
            param.put("filesInfo", jsonArray.toString());
        }
    }

    @Override
    public CancelTask start(final Context context, final V2AppLogs.LogsModule appLogs, final FileUploadCallback callback) {
        param.put("supportProvider", String.valueOf(1));
        final CancelTask cancelTask = new CancelTask();
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestFailed(int error, String message) {
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            protected void onRequestSuccess(final JSONObject jsonObject) {
                startUpload(context, appLogs, jsonObject, cancelTask, callback);
            }
        })
                .interfaceName("/api/upload/report")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param)
                .isShowToast(false).buildOwn().enqueue();
        return cancelTask;
    }
}
