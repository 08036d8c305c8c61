/*
 * Performs the album's network operations: fetching a user's photos, reordering them singly or in
 * batch, and deleting some or all of them. Each method builds one OwnRequest with loading set to
 * HTTP_LOADING_NONE, enqueues it and returns at once. Results come back later through the stored
 * ICallback, which setCallback must supply before any request. The single-item sort uses an
 * ignoring callback, so its outcome never reaches the presenter.
 */
package com.pelnoren.chunk.controller.album.online

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.album.info.OnlineAlbumPhotoEntity
import com.pelnoren.chunk.controller.album.info.OnlineAlbumResponse
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray
import org.json.JSONObject

class OnlineAlbumModel : OnlineAlbumContract.IModel {
    /**
     * Stays null until setCallback runs. Because every use goes through a safe call, any result
     * that arrives while it is null is silently dropped.
     */
    private var callback: OnlineAlbumContract.IModel.ICallback? = null

    override fun setCallback(callback: OnlineAlbumContract.IModel.ICallback) {
        this.callback = callback
    }

    /**
     * isInitialRequest is captured by the anonymous callback and returned unchanged on success, so
     * the caller can tell a first load from a refresh.
     */
    override fun requestOnlineAlbum(context: Context, userIdInt: Int, isInitialRequest: Boolean) {
        val requestCallback: OwnRequest.OwnRequestCallback<OnlineAlbumResponse> =
            object : OwnRequest.OwnRequestCallback<OnlineAlbumResponse>() {
                override fun onRequestSuccess(result: OnlineAlbumResponse) {
                    callback?.onRequestOnlineAlbumSuccess(isInitialRequest, result)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.onRequestOnlineAlbumFailed(errno, errMsg)
                }

                // Turns the raw JSON reply into an OnlineAlbumResponse. The object passed in may
                // be null, and it is forwarded to the constructor as is.
                override fun onParseData(jsonObject: JSONObject?): OnlineAlbumResponse {
                    return OnlineAlbumResponse(jsonObject)
                }
            }
        OwnRequest.OwnRequestBuilder(context, requestCallback)
                .interfaceName("/api/user/photos")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("userId", userIdInt.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    override fun requestAlbumSortSingle(context: Context, id: String, previousId: String) {
        // IgnoreCallback is used here, so neither success nor failure of this PATCH is reported to
        // the presenter.
        val callback = OwnRequest.IgnoreCallback()
        OwnRequest.OwnRequestBuilder(context, callback)
                .interfaceName("/api/user/photos/sort")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("photoId", id)
                .param("previousId", previousId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    override fun requestAlbumSortMultiple(
        context: Context,
        album: List<OnlineAlbumPhotoEntity>,
        isCloseEdit: Boolean
    ) {
        // Only the photo ids are sent, as a JSON array string in the album's list order. For
        // example, photos with ids x and y in that order give ["x","y"].
        val s = JSONArray(album.map { it.photoId }).toString()
        val requestCallback: OwnRequest.SimpleCallback = object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(data: Any) {
                // On success, the list passed back is the same one that was sent, together with
                // isCloseEdit. Nothing from the server reply is returned.
                callback?.onRequestSortSuccess(album, isCloseEdit)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.onRequestSortFailed()
            }
        }
        OwnRequest.OwnRequestBuilder(context, requestCallback)
                .interfaceName("/api/user/photos/sort/batch")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("photoIds", s)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    override fun requestDelOnlineAlbum(context: Context, ids: Array<String>, isAll: Boolean) {
        // When isAll is true, the literal "all" is sent and ids are left out of the request.
        // Otherwise the ids go as a JSON array, so ids p and q become ["p","q"].
        val list = if (isAll) "all" else JSONArray(ids).toString()
        val requestCallback: OwnRequest.IgnoreCallback = object : OwnRequest.IgnoreCallback() {
            override fun onRequestSuccess(data: Any) {
                // ids and isAll are echoed back unchanged, so the receiver knows which photos the
                // delete covered.
                callback?.onRequestDelOnlineAlbumSuccess(ids, isAll)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.onRequestDelOnlineAlbumFailed()
            }
        }
        OwnRequest.OwnRequestBuilder(context, requestCallback)
                .interfaceName("/api/user/photos")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("photoIds", list)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }
}
