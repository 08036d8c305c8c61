/*
 * Keeps the online photo list of one user's album in memory and serves selection queries and edits
 * over it. The list is filled from a GET /api/user/photos response or from
 * AlbumEntityStaticDataTransfer. Each network method builds an OwnRequestBuilder with an anonymous
 * callback: onParseData turns the JSON into a Pair of entities and a count, and onRequestSuccess
 * replaces the cache before it notifies the registered IModelDataCallback. The selection methods
 * read and flip isSelected on the cached entities, and deletion sends the selected ids. Results
 * reach the caller only if setIModelDataCallback was called first, because every notification goes
 * through a null-safe call.
 */
package com.pelnoren.chunk.controller.album.line

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.network.OwnRequest.OwnRequestBuilder
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.controller.album.info.AlbumEntityStaticDataTransfer
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.line.OnLineAlbumContract.IModelDataCallback
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONArray
import org.json.JSONObject

class OnLineAlbumModel : OnLineAlbumContract.IModel {
    /**
     * 在线相册数据
     */
    private val memoryCachePreviewedLineAlbumEntity = ArrayList<LocalAlbumEntity>()
    /**
     * 回调接口
     */
    private var callback: IModelDataCallback? = null

    init {
        memoryCachePreviewedLineAlbumEntity.clear()
    }

    /**
     * 设置回调
     * @param callback IModelDataCallback
     */
    override fun setIModelDataCallback(callback: IModelDataCallback) {
        // Only one callback is kept, so a later call replaces the earlier receiver.
        this.callback = callback
    }

    /**
     * 刷新请求用户在线相册
     * @param context Context
     * @param userIdInt Int 用户编号
     */
    override fun onRefreshRequestUserOnlinePhoto(context: Context, userIdInt: Int) {
        // Refresh variant: it parses the same response as onRequestUserOnlinePhotoShowTips but
        // reports through the recoverRefresh callback methods and shows no loading indicator.
        OwnRequestBuilder<Pair<ArrayList<LocalAlbumEntity>, Int>>(context, object : OwnRequest.OwnRequestCallback<Pair<ArrayList<LocalAlbumEntity>, Int>>() {
            /**
             * 请求成功
             * @param t Pair<ArrayList<LocalAlbumEntity>, Int>
             */
            override fun onRequestSuccess(t: Pair<ArrayList<LocalAlbumEntity>, Int>) {
                // The cache is cleared before addAll so that it holds exactly the latest response
                // and no entities from an earlier load. Selection flags from before are gone with
                // the old entities.
                memoryCachePreviewedLineAlbumEntity.clear()
                memoryCachePreviewedLineAlbumEntity.addAll(t.first)
                callback?.apply {
                    // The callback gets t.first, a list separate from the cache. Both lists hold
                    // the same entity objects, so a change to isSelected through either one shows
                    // in both.
                    recoverRefreshRequestUserOnlinePhotoSuccess(t.first, t.second)
                }
            }
            /**
             * 请求失败
             * @param errno Int
             * @param errMsg String?
             */
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // On failure the cache keeps whatever it held before.
                callback?.apply {
                    recoverRefreshRequestUserOnlinePhotoFailed(errno, errMsg)
                }
            }
            /**
             * 解析数据
             * @param jsonObject JSONObject?
             * @return Pair<ArrayList<LocalAlbumEntity>, Int>
             */
            override fun onParseData(jsonObject: JSONObject?): Pair<ArrayList<LocalAlbumEntity>, Int> {
                // count comes from the top level and is separate from the photos array. For
                // example, {"count":12,"album":{"host":…,"photos":[a,b]}} yields two entities and
                // 12. A missing count or a null body gives 0.
                val count = jsonObject?.optInt("count") ?: 0
                val album = jsonObject?.optJSONObject("album")
                val localAlbumEntities = ArrayList<LocalAlbumEntity>()
                album?.apply {
                    // host is read once per album and passed to the constructor of each entity.
                    val host = optString("host")
                    val photos = optJSONArray("photos")
                    photos?.apply {
                        for (i in 0 until length()) {
                            // getJSONObject throws JSONException when an element is not a JSON
                            // object, so one such element stops parsing of the whole array.
                            localAlbumEntities.add(LocalAlbumEntity(getJSONObject(i), host))
                        }
                    }
                }
                return Pair(localAlbumEntities, count)
            }

        })
                .interfaceName("/api/user/photos")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("userId", "$userIdInt")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    /**
     * 修改所有相片的选中状态
     * @param selected Boolean
     * @return Int 相片数量
     */
    override fun onUpdateSelectedStatus(selected: Boolean): Int {
        // The cached size is returned whether or not any flag changed, so an empty cache yields 0.
        if (memoryCachePreviewedLineAlbumEntity.size != 0) {
            val size: Int = memoryCachePreviewedLineAlbumEntity.size
            for (i in 0 until size) {
                memoryCachePreviewedLineAlbumEntity[i].isSelected = selected
            }
        }
        return memoryCachePreviewedLineAlbumEntity.size
    }

    /**
     * 查询是否全部选中
     */
    override fun onCheckSelectionAll(): Boolean {
        var isSelectCount = 0
        val localSize = memoryCachePreviewedLineAlbumEntity.size
        if (localSize != 0) {
            for (i in 0 until localSize) {
                if (memoryCachePreviewedLineAlbumEntity[i].isSelected) {
                    ++isSelectCount
                }
            }
        }
        // An empty cache gives 0 == 0, so it counts as all selected. With 3 cached and 2 selected,
        // 2 != 3 gives false.
        return isSelectCount == memoryCachePreviewedLineAlbumEntity.size
    }

    /**
     * 查询选中数量
     * @return Int
     */
    override fun onQueryAllSelected(): Int {
        var selectCount = 0
        val localSize = memoryCachePreviewedLineAlbumEntity.size
        if (localSize != 0) {
            for (i in 0 until localSize) {
                if (memoryCachePreviewedLineAlbumEntity[i].isSelected) {
                    ++selectCount
                }
            }
        }
        // Returns only the number of selected photos. onRequestDelUserOnlinePhoto gathers the
        // entities themselves.
        return selectCount
    }

    /**
     * 恢复在线相册数据
     */
    override fun onRefreshCacheUserOnlinePhoto() {
        // Replaces the cache with the entities from AlbumEntityStaticDataTransfer.get() and
        // involves no network.
        memoryCachePreviewedLineAlbumEntity.clear()
        memoryCachePreviewedLineAlbumEntity.addAll(AlbumEntityStaticDataTransfer.get())
        callback?.apply {
            // The callback receives the cache list itself rather than a copy. A later clear or
            // addAll in this model changes what the receiver holds.
            recoverUpdateUserOnlinePhoto(memoryCachePreviewedLineAlbumEntity)
        }
    }

    /**
     * 清空内存缓存数据
     */
    override fun onEmptyMemoryCacheData() {
        // No callback is notified, so a receiver that holds the list from
        // recoverUpdateUserOnlinePhoto sees it become empty.
        memoryCachePreviewedLineAlbumEntity.clear()
    }

    /**
     * 查询在线数据
     * @return ArrayList<LocalAlbumEntity>
     */
    override fun onQueryLineAlbumEntity(): ArrayList<LocalAlbumEntity> {
        // Returns the live cache. A caller that adds, removes or reorders items changes what the
        // selection and delete methods work on.
        return memoryCachePreviewedLineAlbumEntity
    }

    /**
     * 请求修改相片排序
     * @param context Context
     * @param id String
     * @param previousId String 指定排序前的相片
     */
    override fun onRequestDrag(context: Context, id: String, previousId: String) {
        // Only the server order changes here; success and failure are just logged. The local order
        // is updated separately through onUpdateSort.
        OwnRequestBuilder<Any>(context, object : OwnRequest.OwnRequestCallback<Any>() {
            /**
             * 请求成功
             * @param t Any
             */
            override fun onRequestSuccess(t: Any) {
                LogUtil.e("tag", "移动成功")
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                LogUtil.e("tag", "移动失败")
            }

            /**
             * 解析数据
             * @param jsonObject JSONObject?
             * @return Any
             */
            override fun onParseData(jsonObject: JSONObject?): Any {
                // The response body is not read, and a new Any meets the non-null return type.
                return Any()
            }
        })
                .interfaceName("/api/user/photos/sort")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("photoId", id)
                .param("previousId",if (previousId.isEmpty()) "" else previousId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()

    }

    /**
     * 获取用户在线相册
     * @param context Context
     * @param userIdInt Int
     */
    private fun onRequestUserOnlinePhotoShowTips(context: Context, userIdInt: Int, isShowTips: Boolean) {
        // isShowTips is captured by the anonymous callback and passed unchanged to
        // recoverRequestUserOnlinePhotoSuccess. The two public overloads below fix it to true or
        // false.
        OwnRequestBuilder<Pair<ArrayList<LocalAlbumEntity>, Int>>(context, object : OwnRequest.OwnRequestCallback<Pair<ArrayList<LocalAlbumEntity>, Int>>() {
            /**
             * 请求成功
             * @param t Pair<ArrayList<LocalAlbumEntity>, Int>
             */
            override fun onRequestSuccess(t: Pair<ArrayList<LocalAlbumEntity>, Int>) {
                // As in the refresh path, the cache is replaced wholesale before the receiver is
                // told.
                memoryCachePreviewedLineAlbumEntity.clear()
                memoryCachePreviewedLineAlbumEntity.addAll(t.first)
                callback?.apply {
                    recoverRequestUserOnlinePhotoSuccess(t.first, t.second, isShowTips)
                }
            }
            /**
             * 请求失败
             * @param errno Int
             * @param errMsg String?
             */
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.apply {
                    // Failures go to recoverRequestUserOnlinePhotoFailed, not to the refresh
                    // variant, so a receiver can tell the two loads apart.
                    recoverRequestUserOnlinePhotoFailed(errno, errMsg)
                }
            }
            /**
             * 解析数据
             * @param jsonObject JSONObject?
             * @return Pair<ArrayList<LocalAlbumEntity>, Int>
             */
            override fun onParseData(jsonObject: JSONObject?): Pair<ArrayList<LocalAlbumEntity>, Int> {
                val album = jsonObject?.optJSONObject("album")
                val count = jsonObject?.optInt("count") ?: 0
                val localAlbumEntities = ArrayList<LocalAlbumEntity>()
                album?.apply {
                    val host = optString("host")
                    val photos = optJSONArray("photos")
                    photos?.apply {
                        for (i in 0 until length()) {
                            localAlbumEntities.add(LocalAlbumEntity(getJSONObject(i), host))
                        }
                    }
                }
                return Pair(localAlbumEntities, count)
            }

        })
                .interfaceName("/api/user/photos")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("userId", "$userIdInt")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    override fun onUpdateSort(mInfo: ArrayList<LocalAlbumEntity>) {
        // The given list is copied by reference into the cache in its order, with no request sent.
        // This keeps the local order in line with onRequestDrag.
        memoryCachePreviewedLineAlbumEntity.clear()
        memoryCachePreviewedLineAlbumEntity.addAll(mInfo)
    }

    /**
     * 获取用户在线相册
     * @param context Context
     * @param userIdInt Int 用户编号
     */
    override fun onRequestUserOnlinePhotoShowTips(context: Context, userIdInt: Int) {
        onRequestUserOnlinePhotoShowTips(context, userIdInt, true)
    }

    /**
     * 获取用户在线相册
     * @param context Context
     * @param userIdInt Int 用户编号
     */
    override fun onRequestUserOnlinePhoto(context: Context, userIdInt: Int) {
        onRequestUserOnlinePhotoShowTips(context, userIdInt, false)
    }

    /**
     * 删除选中的在线相片
     * @param context Context
     */
    override fun onRequestDelUserOnlinePhoto(context: Context) {
        // The selected entities are gathered before the request is built, so the ids sent reflect
        // the selection at the time of the call.
        val list = ArrayList<LocalAlbumEntity>()
        val localSize = memoryCachePreviewedLineAlbumEntity.size
        if (localSize != 0) {
            for (i in 0 until localSize) {
                if (memoryCachePreviewedLineAlbumEntity[i].isSelected) {
                    list.add(memoryCachePreviewedLineAlbumEntity[i])
                }
            }
        }
        // This is the only request in this class with HTTP_LOADING_DEFAULT. On success it notifies
        // the receiver but does not remove the deleted entities from the cache.
        val builder = OwnRequestBuilder<Any>(context, object : OwnRequest.OwnRequestCallback<Any>() {
            /**
             * 请求成功
             * @param t Any
             */
            override fun onRequestSuccess(t: Any) {
                callback?.apply {
                    recoverRequestDelUserOnlinePhotoSuccess()
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {

            }

            /**
             * 解析数据
             * @param jsonObject JSONObject?
             * @return Any
             */
            override fun onParseData(jsonObject: JSONObject?): Any {
                return Any()
            }

        })
                .interfaceName("/api/user/photos")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)

        // When every cached photo is selected, the id list is replaced by the single value "all".
        // An empty selection never matches here, so deleting with nothing loaded does not send
        // "all".
        if (list.isNotEmpty() && list.size == memoryCachePreviewedLineAlbumEntity.size) {
            builder.param("photoIds", "all")
        } else {
            // Ids are sent as a JSON array of strings. For example, with 3 cached and the entities
            // with ids 5 and 9 selected, the value is ["5","9"]. With nothing selected the value
            // is [] and the request is still sent.
            val photoIdParams = JSONArray()
            val size = list.size
            for (i in 0 until size) {
                photoIdParams.put(i, list[i].id.toString())
            }
            builder.param("photoIds", photoIdParams.toString())
        }
        // The params must all be set on the builder before buildOwn, so this call comes after the
        // if/else.
        builder.buildOwn().enqueue()
    }
}
