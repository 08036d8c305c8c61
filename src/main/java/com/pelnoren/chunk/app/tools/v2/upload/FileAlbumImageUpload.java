/*
 * Uploads album images. The constructor converts a list of AlbumImageInfo into FilesInfo entries,
 * each with a filename and a size. start adds supportProvider=1 and the serialized entries to the
 * parameters, posts them to /api/upload/user/photos, and passes a successful result to
 * startUpload. A request failure calls only onFailed.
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
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.chunk.model.user.pic.FilesInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description: 相册（图片）文件上传
 */
class FileAlbumImageUpload extends Upload {

    private final HashMap<String, String> param = new HashMap<>();

    private final ArrayList<FilesInfo> arrayList = new ArrayList<>();

    /**
     * A null or empty list leaves arrayList empty. On Android 10 and later, the path field of each
     * passed AlbumImageInfo with a non-empty id is overwritten with a content URI, so the caller's
     * objects are changed.
     */
    public FileAlbumImageUpload(ArrayList<AlbumImageInfo> fileIds) {
        if (null != fileIds && fileIds.size() != 0) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                for (int i = 0; i < fileIds.size(); i++) {
                    AlbumImageInfo imageInfo = fileIds.get(i);
                    if (!TextUtils.isEmpty(imageInfo.id)) {
                        imageInfo.path = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + imageInfo.id).toString();
                    }
                }
            }
            for (AlbumImageInfo info : fileIds) {
                FilesInfo filesInfo = new FilesInfo();
                filesInfo.setFilename(info.getPath());
                // The size is read from the same path value, which on Android 10 and later is the
                // content URI string set above.
                filesInfo.setSize(SDCardUtils.getFileSize(info.getPath()));
                arrayList.add(filesInfo);
            }
        }
    }

    @Override
    public CancelTask start(final Context context, final V2AppLogs.LogsModule appLogs, final FileUploadCallback callback) {
        // The parameters are written on every start, so calling start again overwrites the same
        // keys rather than adding new ones.
        param.put("supportProvider", String.valueOf(1));

        JSONArray filesInfoArray = FilesInfo.toJson(arrayList);
        // filesInfo is sent only when FilesInfo.toJson returns a non-null array.
        if (null != filesInfoArray) {
            param.put("filesInfo", filesInfoArray.toString());
        }

        final CancelTask cancelTask = new CancelTask();

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject result) {
                startUpload(context, appLogs, result, cancelTask, callback);
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if (null != callback) {
                    callback.onFailed();
                }
            }
        })
                .interfaceName("/api/upload/user/photos")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param(param)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue();

        return cancelTask;
    }
}
