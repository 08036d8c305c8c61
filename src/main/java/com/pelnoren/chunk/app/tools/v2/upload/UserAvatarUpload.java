/*
 * Uploads a user avatar in three steps. A POST of the image's metadata to the portrait endpoint
 * opens a transaction, and startUpload transfers the file through the provider named in the reply.
 * A PUT to the same endpoint then reports the transaction id and the CDN results. The caller's
 * callback is wrapped so its onComplete fires only after the PUT succeeds, while failure and
 * cancel from the transfer pass straight through. The param map is shared state: it holds the POST
 * fields until the transfer completes, then is cleared and refilled for the PUT.
 */
package com.pelnoren.chunk.app.tools.v2.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAvatarUpload extends Upload {

    /**
     * Reused for both requests: filled for the POST in the constructor and in start, then cleared
     * and refilled for the PUT in onCompleteCallback.
     */
    private final HashMap<String, String> param = new HashMap<>();

    /**
     * Encodes the file the same way as the playlist cover upload. From Android 10 an image with an
     * id is named by its content URI, otherwise by its path. An exception leaves filesInfo unset.
     */
    public UserAvatarUpload(AlbumImageInfo albumImage){
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (albumImage.id == null) {
                    jsonObject.put("filename", albumImage.getPath());
                } else {
                    Uri mediaUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + albumImage.id);
                    jsonObject.put("filename", mediaUri);
                }
            } else {
                jsonObject.put("filename", albumImage.getPath());
            }
            jsonObject.put("size", SDCardUtils.getFileSize(albumImage.getPath()));
            jsonArray.put(jsonObject);
            param.put("filesInfo", jsonArray.toString());
        } catch (Exception e){

        }
    }

    @Override
    public CancelTask start(final Context context, final V2AppLogs.LogsModule appLogs, final FileUploadCallback callback) {
        // Added on the first request only, because onCompleteCallback clears the map before the
        // PUT.
        param.put("supportProvider", String.valueOf(1));

        final CancelTask cancelTask = new CancelTask();
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestFailed(int error, String message) {
                if (callback!= null) {
                    callback.onFailed();
                }
            }

            @Override
            protected void onRequestSuccess(final JSONObject object) {
                // The wrapper holds back the caller's onComplete until the PUT has succeeded.
                // Without it, the caller would see completion before the second request had run.
                startUpload(context, appLogs, object, cancelTask, new FileUploadCallback() {
                    @Override
                    public void onComplete(UploadResultParamEntity resultParamEntity) {
                        // The transfer's result entity supplies the transaction id and CDN array
                        // for the follow-up request.
                        onCompleteCallback(context, object, resultParamEntity, callback);
                    }

                    @Override
                    public void onFailed() {
                        if (callback!= null) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback!= null) {
                            callback.onCancel();
                        }
                    }
                });
            }
        }).interfaceName("/api/upload/user/portrait")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param)
                .isShowToast(false)
                .buildOwn().enqueue();
        return cancelTask;
    }

    private void onCompleteCallback(Context context, JSONObject object ,final UploadResultParamEntity resultParamEntity, final FileUploadCallback callback){
        // Clearing drops filesInfo and supportProvider, so the PUT carries only transactionId and,
        // when present, cdn.
        param.clear();
        param.put("transactionId", resultParamEntity.getTransactionId());
        JSONArray cdnResponseArray = resultParamEntity.getCdnResponseArray();
        if (cdnResponseArray != null) {
            // Sent as the array's JSON text, so a missing array leaves the PUT with only
            // transactionId.
            param.put("cdn", cdnResponseArray.toString());
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                if (callback != null){
                    // The caller gets the same result entity the transfer produced, not anything
                    // from the PUT reply.
                    callback.onComplete(resultParamEntity);
                }
            }

            @Override
            protected void onRequestFailed(int error, String message) {
                if (callback!= null) {
                    // A failed PUT is reported as onFailed even though the file transfer itself
                    // had finished.
                    callback.onFailed();
                }
            }
        }).interfaceName("/api/upload/user/portrait")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param)
                .isShowToast(false)
                .buildOwn().enqueue();

    }
}
