/*
 * Sends user feedback with optional attached images. The constructor fills a parameter map with
 * the content, an optional contact, a "filesInfo" array with name and size for each image, and an
 * optional device string. start adds supportProvider=1 and posts to the guest or the logged-in
 * suggestions endpoint, depending on type. A successful result is passed to startUpload; a failure
 * goes to onError.
 */
package com.pelnoren.chunk.app.tools.v2.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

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
 * 反馈上传
 */
public final class FeedbackUpload extends Upload {

    private final HashMap<String, String> param;
    private final String type;

    /**
     * With a null or empty fileList the constructor returns early. In that case neither filesInfo
     * nor device is set, even when device is given.
     */
    FeedbackUpload(final String content, final String contact, ArrayList<LocalAlbumEntity> fileList, final String device, String type) {
        this.param = new HashMap<>();
        this.type = type;

        param.put("content", content);

        if (!TextUtils.isEmpty(contact)) {
            param.put("contact", contact);
        }

        if (null == fileList || fileList.size() == 0) {
            return;
        }

        JSONArray filesInfo = new JSONArray();
        for (int i = 0; i < fileList.size(); i++) {
            LocalAlbumEntity entity = fileList.get(i);
            // Null entries are skipped. An entry that throws below is dropped, while the others
            // are kept.
            if (null == entity) {
                continue;
            }
            try {
                JSONObject picObj = new JSONObject();
                // On Android 10 and later the filename is a content URI built from the external
                // images collection and the entity id. Earlier versions use the raw path. The size
                // is read from the path in both cases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    picObj.put("filename", Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + entity.getId()));
                } else {
                    picObj.put("filename", entity.getPath());
                }
                picObj.put("size", SDCardUtils.getFileSize(entity.getPath()));
                filesInfo.put(picObj);
            } catch (Exception ignored) {
            }
        }
        param.put("filesInfo", filesInfo.toString());
        // device is sent only when type is empty, so it is never sent for "login" feedback.
        if (!TextUtils.isEmpty(device) && TextUtils.isEmpty(type)) {
            param.put("device", device);
        }
    }

    @Override
    public CancelTask start(final Context context, final V2AppLogs.LogsModule appLogs, final FileUploadCallback callback) {
        param.put("supportProvider", String.valueOf(1));

        final CancelTask cancelTask = new CancelTask();
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject result) {
                startUpload(context,appLogs,result,cancelTask,callback);
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if (null != callback) {
                    callback.onError(errorCode, reason);
                }
            }
        })
                .interfaceName((!TextUtils.isEmpty(type) && TextUtils.equals(type, "login")) ? "/api/app/guest/suggestions" : "/api/upload/suggestions")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param)
                .buildOwn().enqueue();

        return cancelTask;
    }


}
