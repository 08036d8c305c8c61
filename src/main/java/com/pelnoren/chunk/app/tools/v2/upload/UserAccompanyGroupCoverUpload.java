/*
 * Sends metadata for one image, plus a playlist id, to the playlist upload endpoint. On success it
 * passes the reply to startUpload for the file transfer. The parameters are built once, in the
 * constructor, and start adds nothing, so no supportProvider key is sent here, unlike in the
 * sibling uploads. A failed first request reaches the callback only as onFailed, and no
 * transaction id is reported to it before the transfer.
 */
package com.pelnoren.chunk.app.tools.v2.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAccompanyGroupCoverUpload extends Upload {

    private final HashMap<String, String> param = new HashMap<>();

    public UserAccompanyGroupCoverUpload(AlbumImageInfo albumImage, String playlistId){
        // Any exception, including one from a null albumImage, skips every put, and start then
        // sends the empty map.
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // From Android 10 an image with an id is named by its MediaStore content URI, for
            // example the external images URI plus "/7" for id 7. An image without an id falls
            // back to its file path, as on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (albumImage.id == null){
                    jsonObject.put("filename", albumImage.getPath());
                } else {
                    Uri mediaUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + albumImage.id);
                    jsonObject.put("filename", mediaUri);
                }
            } else {
                jsonObject.put("filename", albumImage.getPath());
            }
            // Size always comes from the file path, even when the filename is a URI.
            jsonObject.put("size", SDCardUtils.getFileSize(albumImage.getPath()));
            jsonArray.put(jsonObject);
            param.put("filesInfo", jsonArray.toString());
            // Added only after filesInfo, so a failure while encoding the image also leaves
            // playlistId out.
            param.put("playlistId", playlistId);
        } catch (Exception e){

        }
    }

    @Override
    public CancelTask start(final Context context, final V2AppLogs.LogsModule appLogs, final FileUploadCallback callback) {
        final CancelTask cancelTask = new CancelTask();
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject object) {
                startUpload(context, appLogs, object, cancelTask, callback);
            }

            @Override
            protected void onRequestFailed(int error, String message) {
                if (callback!= null) {
                    callback.onFailed();
                }
            }
        }).interfaceName("/api/upload/user/playlist")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param(param)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn().enqueue();
        return cancelTask;
    }
}
