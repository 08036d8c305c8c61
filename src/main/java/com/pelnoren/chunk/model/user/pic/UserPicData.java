/*
 * Talks to the user photo endpoints using the Context given at construction. It lists one user's
 * album, deletes photos, and runs a two-step upload handshake on /api/upload/user/photos. Listing
 * and deleting report through listeners stored in fields and read only when the reply arrives,
 * while the upload-token request takes its listener as an argument. The POST returns a
 * transactionId with one BaseFileToken per file, and the PUT in uploadUserPicComplete takes such a
 * transactionId and only logs the outcome. No method returns a result; every result comes back
 * through callbacks.
 */
package com.pelnoren.chunk.model.user.pic;

import android.content.Context;

import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.chunk.app.tools.http.HttpRequestTask;
import com.pelnoren.chunk.app.tools.upload.base.BaseFileToken;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPicData {

    /**
     * Shared by every request builder in this class.
     */
    private Context mContext;
    private IOnUserPicListener mIOnUserPicListener;

    public UserPicData(Context context) {
        this.mContext = context;
    }

    public void setIOnUserPicListener(IOnUserPicListener iOnUserPicListener) {
        mIOnUserPicListener = iOnUserPicListener;
    }

    public interface IOnUserPicListener {
        void onSuccess(final UserPicInfo userPicInfo);

        void onError(int code, String message);
    }

    /**
     * Lists the photos of userId. The "album" object inside the response is handed to UserPicInfo;
     * if "album" is missing, UserPicInfo receives null, and its host and list stay null.
     */
    public void getUserPic(final String userId) {
        HashMap<String, String> parma = new HashMap<>();
        parma.put("userId", userId);
        HttpRequestTask httpRequestTask = new HttpRequestBuilder(mContext)
                .interfaceName("/api/user/photos")
                .param(parma)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        // A null response produces no callback.
                        if (response != null) {
                            JSONObject jsonObject = response.optJSONObject("album");
                            UserPicInfo userPicInfo = new UserPicInfo(jsonObject);
                            if (mIOnUserPicListener != null) {
                                mIOnUserPicListener.onSuccess(userPicInfo);
                            }
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errorno, String strerror) {
                        if (mIOnUserPicListener != null) {
                            mIOnUserPicListener.onError(errorno, strerror);
                        }
                    }
                }).build();
        httpRequestTask.execute();
    }

    public interface IOnDeleteUserPicListener {
        void onSuccess();

        void onError(int code, String message);
    }

    /**
     * Kept separate from mIOnUserPicListener, so deletion results go to their own callback.
     */
    private IOnDeleteUserPicListener mIOnDeleteUserPicListener;

    public void setIOnDeleteUserPicListener(IOnDeleteUserPicListener iOnDeleteUserPicListener) {
        mIOnDeleteUserPicListener = iOnDeleteUserPicListener;
    }

    /**
     * Deletes photos. When isAll is true, the literal "all" is sent and picInfos is ignored, so it
     * may be null or empty. Otherwise, PicInfo.toJson serializes the list into the photoIds text.
     * No loading indicator is requested.
     */
    public void deleteUserPic(ArrayList<PicInfo> picInfos, boolean isAll) {
        HashMap<String, String> parma = new HashMap<>();
        if (isAll) {
            parma.put("photoIds", "all");
        } else {
            parma.put("photoIds", PicInfo.toJson(picInfos).toString());
        }
        HttpRequestTask httpRequestTask = new HttpRequestBuilder(mContext)
                .interfaceName("/api/user/photos")
                .param(parma)
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        // Success is reported without looking at the response body.
                        if (mIOnDeleteUserPicListener != null) {
                            mIOnDeleteUserPicListener.onSuccess();
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errorno, String strerror) {
                        if (mIOnDeleteUserPicListener != null) {
                            mIOnDeleteUserPicListener.onError(errorno, strerror);
                        }
                    }
                }).build();
        httpRequestTask.execute();
    }

    public interface IOnAutographUserPicListener {
        void onSuccess(ArrayList<BaseFileToken> tokens, String transactionId);

        void onError(int code, String message);
    }

    /**
     * First step of an upload: it sends file descriptions and receives upload tokens. The listener
     * is given per call rather than stored in a field, so concurrent calls each keep their own
     * callback. When FilesInfo.toJson returns null, the filesInfo parameter is left out entirely.
     */
    public void autographUserPic(ArrayList<FilesInfo> filesInfos, final IOnAutographUserPicListener listener) {
        HashMap<String, String> parma = new HashMap<>();
        JSONArray jsonArray = FilesInfo.toJson(filesInfos);
        if (jsonArray != null) {
            parma.put("filesInfo", jsonArray.toString());
        }
        HttpRequestTask httpRequestTask = new HttpRequestBuilder(mContext)
                .interfaceName("/api/upload/user/photos")
                .param(parma)
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        if (response != null) {
                            String transactionId = response.optString("transactionId");
                            JSONArray filesInfos = response.optJSONArray("filesInfo");
                            // If the reply has no filesInfo array, neither onSuccess nor onError
                            // is called. Tokens keep the server's order, one per slot, so three
                            // slots give a list of three.
                            if (filesInfos != null) {
                                ArrayList<BaseFileToken> tokens = new ArrayList<>();
                                for (int i = 0; i < filesInfos.length(); i++) {
                                    tokens.add(new BaseFileToken(filesInfos.optJSONObject(i)));
                                }
                                if (listener != null) {
                                    listener.onSuccess(tokens, transactionId);
                                }
                            }
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errorno, String strerror) {
                        if (listener != null) {
                            listener.onError(errorno, strerror);
                        }
                    }
                }).build();
        httpRequestTask.execute();
    }

    /**
     * Final step of an upload: it sends a transactionId, such as the one autographUserPic passed
     * to onSuccess, with PUT to the same path used for the token request. Neither outcome reaches
     * the caller; both are only logged.
     */
    public void uploadUserPicComplete(String transactionId) {
        HashMap<String, String> parma = new HashMap<>();
        parma.put("transactionId", transactionId);
        HttpRequestTask httpRequestTask = new HttpRequestBuilder(mContext)
                .interfaceName("/api/upload/user/photos")
                .param(parma)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        LogUtil.e("tag", "" + response.toString());
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errorno, String strerror) {
                        LogUtil.e("tag", errorno + "   " + strerror);
                    }
                }).build();
        httpRequestTask.execute();
    }
}
