/*
 * Holds the previewed photos for the preview screen and keeps the ordered photo selection, which
 * lives in AlbumEntityStaticDataTransfer and is shared with other code. On creation it copies the
 * static photo list into a per-instance cache and sorts the shared selection by selectIndex.
 * Selection changes renumber the remaining entries so that their indexes stay consecutive.
 * Deleting and reporting send network requests, and their outcomes come back through the callback,
 * as do all other results. updateLocalAlbum writes the cache, including any deletions, back to the
 * static holder.
 */
package com.pelnoren.chunk.controller.album.preview

import android.app.Activity

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.album.info.AlbumEntityStaticDataTransfer
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONArray

class PreviewModel : PreviewContract.IModel {
    /**
     * This stays null until setIModelDataCallback is called, and every result uses a safe call, so
     * results produced before that are dropped.
     */
    private var callback: PreviewContract.IModelDataCallback? = null
    /**
     * This is a per-instance copy, so deletions change only this list until updateLocalAlbum
     * publishes it.
     */
    private val memoryCachePreviewedLocalAlbumEntity: ArrayList<LocalAlbumEntity> = ArrayList()

    init {
        memoryCachePreviewedLocalAlbumEntity.clear()
        // This throws if the static holder has no list, so the holder must be filled before the
        // model is created.
        memoryCachePreviewedLocalAlbumEntity.addAll(AlbumEntityStaticDataTransfer.get()!!)
        // The ascending selectIndex order lets the removal loops renumber by decrementing only the
        // entries that come after the removed one.
        AlbumEntityStaticDataTransfer.getChoiceArray().sortWith(Comparator { lhs, rhs ->
            when {
                lhs.selectIndex == rhs.selectIndex -> 0
                lhs.selectIndex < rhs.selectIndex -> -1
                else -> 1
            }
        })
    }

    override fun setIModelDataCallback(callback: PreviewContract.IModelDataCallback) {
        this.callback = callback

    }

    override fun requestAllPhotos() {
        // This passes the cache itself, not a copy, and calls back synchronously.
        callback?.onRequestAllPhotosSucceed(memoryCachePreviewedLocalAlbumEntity)
    }

    override fun updateLocalAlbum() {
        AlbumEntityStaticDataTransfer.set(memoryCachePreviewedLocalAlbumEntity)
    }

    override fun updateLocalAlbumChoice(itemCurrentLocalAlbumEntity: LocalAlbumEntity?, isChecked: Boolean) {
        val choiceArray = AlbumEntityStaticDataTransfer.getChoiceArray()
        // This stays true unless an entry is removed, and once it turns false every later entry is
        // shifted down by one.
        var backSelect = true
        if (itemCurrentLocalAlbumEntity != null) {
            // With no selections yet, the photo is appended and takes the index that
            // addChoiceArray returns.
            if (choiceArray.size == 0) {
                itemCurrentLocalAlbumEntity.selectIndex = AlbumEntityStaticDataTransfer.addChoiceArray(itemCurrentLocalAlbumEntity)
            } else {
                var addNext = false
                val each = choiceArray.iterator()
                while (each.hasNext()) {
                    // 获取到选中的那个
                    val itemChoiceEntity = each.next()
                    if (itemChoiceEntity != null) {
                        // 找到被选中要操作的项
                        if (itemChoiceEntity.id == itemCurrentLocalAlbumEntity.id) {
                            addNext = true
                        }
                        // 看是不是要操作取消的项
                        if (itemChoiceEntity.selectIndex == itemCurrentLocalAlbumEntity.selectIndex) {
                            itemChoiceEntity.selectIndex = 0
                            each.remove()
                            backSelect = false
                            continue
                        }

                        // 如果该项不是要取消的项，并且已取消的项在它之前，则该项下标需要重新排序
                        if (!backSelect) {
                            itemChoiceEntity.selectIndex = itemChoiceEntity.selectIndex - 1
                        }
                    }
                }
                // A photo not found by id counts as a new selection and is appended at the end.
                if (!addNext) {
                    itemCurrentLocalAlbumEntity.selectIndex = AlbumEntityStaticDataTransfer.addChoiceArray(itemCurrentLocalAlbumEntity)
                }
            }
        }
        // 有项被取消时通知取消，否则通知选中数量
        if (!backSelect) {
            callback?.recoverUpdateLocalAlbumChoiceCancel()
        } else {
            // This reports the count after the change, for example 3 after a photo is added to two
            // existing selections.
            callback?.recoverUpdateLocalAlbumChoiceSelect(choiceArray.size)
        }
    }


    /**
     * Removes and renumbers in the same way as updateLocalAlbumChoice but never adds a photo, and
     * a null entity removes nothing.
     */
    override fun inspectChangeLocalAlbumChoice(itemCurrentLocalAlbumEntity: LocalAlbumEntity?) {
        var backSelect = true
        val each = AlbumEntityStaticDataTransfer.getChoiceArray().iterator()
        while (each.hasNext()) {
            val itemChoiceEntity = each.next()
            if (itemChoiceEntity != null) {
                if (itemCurrentLocalAlbumEntity != null && itemChoiceEntity.selectIndex == itemCurrentLocalAlbumEntity.selectIndex) {
                    itemChoiceEntity.selectIndex = 0
                    each.remove()

                    backSelect = false
                    continue
                }

                if (!backSelect) {
                    itemChoiceEntity.selectIndex = itemChoiceEntity.selectIndex - 1
                }
            }

        }
        // When nothing was removed the inspect-specific cancel is sent, while a removal reuses the
        // regular cancel callback.
        if (backSelect) {
            callback?.recoverInspectChangeLocalAlbumChoiceCancel()
        } else {
            callback?.recoverUpdateLocalAlbumChoiceCancel()
        }
    }

    override fun onDelLineAlbum(activity: Activity, currentItem: Int) {
        // Only positions below the list size send a request.
        if (currentItem < memoryCachePreviewedLocalAlbumEntity.size) {
            val delPhotoBean: ArrayList<LocalAlbumEntity> = ArrayList()
            // The entity is captured now so that success removes this same photo even if positions
            // shift while the request is in flight.
            val delAlbum = memoryCachePreviewedLocalAlbumEntity[currentItem]
            delPhotoBean.add(delAlbum)
            // The ids are sent as a JSON array of strings, for example ["42"] for id 42.
            val productIds = JSONArray()
            for (i in delPhotoBean.indices) {
                productIds.put(i, delPhotoBean[i].id.toString())
            }
            OwnRequest.OwnRequestBuilder(activity, object : OwnRequest.SimpleCallback() {
                override fun onRequestSuccess(o: Any) {
                    // The list passed on is the same cache instance that the view received from
                    // requestAllPhotos.
                    memoryCachePreviewedLocalAlbumEntity.remove(delAlbum)
                    callback?.recoverRequestDelUserAllOnlinePhotoSuccess(memoryCachePreviewedLocalAlbumEntity)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.recoverRequestDelUserAllOnlinePhotoFail(errno, errMsg)
                }
            })
                    .interfaceName("/api/user/photos")
                    .httpMethodEnum(HttpMethodEnum.DELETE)
                    .param("photoIds", productIds.toString())
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .buildOwn()
                    .enqueue()
        }
    }

    override fun onReportLineAlbum(onProvideActivity: Activity, currentItem: Int) {
        // The same position bound applies here, and no response data is used beyond success or
        // failure.
        if (currentItem < memoryCachePreviewedLocalAlbumEntity.size) {
            val videoBean = memoryCachePreviewedLocalAlbumEntity[currentItem]
            val builder = OwnRequest.OwnRequestBuilder(onProvideActivity, object : OwnRequest.SimpleCallback() {
                override fun onRequestSuccess(o: Any) {
                    callback?.onReportPhotoSucceed()
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.onReportPhotoFailed(errno, errMsg)
                }
            })
                    .interfaceName("/api/user/photos/report")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("photoId", videoBean.id)
            // Toasting is switched off and no loading indicator is requested, so any failure
            // feedback is left to onReportPhotoFailed.
            builder.isShowToast(false)
            builder.buildOwn()
                    .enqueue()
        }
    }

    override fun getSelectedCount(): Int {
        // This reads the shared static selection, so it reflects changes made through any holder
        // of that array.
        return AlbumEntityStaticDataTransfer.getChoiceArray().size
    }
}
