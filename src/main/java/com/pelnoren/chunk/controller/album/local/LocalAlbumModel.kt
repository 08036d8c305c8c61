/*
 * Loads device images from MediaStore into an in-memory list, groups them by parent folder into
 * album entries, and tracks the user's ordered picks in the choice array held by
 * AlbumEntityStaticDataTransfer, outside this instance. queryAllAlbums fills the image cache
 * through a LoaderManager, and queryAllItemAlbums then builds folders from that cache. The
 * selection methods keep each picked image's selectIndex in step with its place in the choice
 * array. requestUploadSignature uploads the picked files, and noticeUploadUserPicComplete then
 * sends a PUT with the returned transaction id. Every result goes to the IModelDataCallback, so
 * calls made before setIModelDataCallback report nothing.
 */
package com.pelnoren.chunk.controller.album.local

import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils

import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback
import com.pelnoren.chunk.app.tools.v2.upload.Upload
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.controller.album.info.AlbumEntityStaticDataTransfer
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.info.LocalAlbumListEntity
import com.pelnoren.chunk.model.ablum.AlbumImageInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class LocalAlbumModel : LocalAlbumContract.IModel {

    /** 本地所有图片 **/
    private var memoryCacheLocalAlbumEntity = ArrayList<LocalAlbumEntity>()

    /** 相册分类 **/
    private var memoryCacheLocalAlbumListEntity = arrayListOf<LocalAlbumListEntity>()

    /** 上传取消任务 **/
    private var uploadCancelTask: CancelTask? = null

    private var callback: LocalAlbumContract.IModelDataCallback? = null

    /**
     * The choice array outlives earlier model instances, so it is emptied here to give a new model
     * no selection.
     */
    init {
        AlbumEntityStaticDataTransfer.clearChoiceArray()
        memoryCacheLocalAlbumEntity.clear()
        memoryCacheLocalAlbumListEntity.clear()
    }

    override fun setIModelDataCallback(callback: LocalAlbumContract.IModelDataCallback) {
        this.callback = callback
    }

    /**
     * 相册分类
     */
    override fun queryAllItemAlbums(context: Context) {
        // Folders are built once and then reused. If this runs before the image cache is filled,
        // it reports an empty list, and a later call builds the folders.
        if (memoryCacheLocalAlbumListEntity.size == 0) {
            memoryCacheLocalAlbumListEntity.clear()

            // The first cached image is the cover, and the folder holds the cache list itself
            // rather than a copy, so clearing the cache also empties this folder.
            if (memoryCacheLocalAlbumEntity.size != 0) {
                val entity = memoryCacheLocalAlbumEntity[0]
                val allAlbumFolder = LocalAlbumListEntity()
                allAlbumFolder.name = context.getString(R.string.all_photos)
                allAlbumFolder.path = entity.path
                allAlbumFolder.cover = entity
                allAlbumFolder.images = memoryCacheLocalAlbumEntity
                memoryCacheLocalAlbumListEntity.add(allAlbumFolder)
            }
            for (entity in memoryCacheLocalAlbumEntity) {
                var imageFile: File? = null
                try {
                    // A path with no parent, or an exception here, leaves the image only in "all
                    // photos".
                    imageFile = File(entity.path).parentFile
                } catch (e: Exception) {
                }
                if (imageFile != null) {
                    try {
                        val folderPath = imageFile.absolutePath
                        // Linear search over the folders built so far. Example:
                        // /sdcard/DCIM/Camera/a.jpg then b.jpg gives one folder "Camera" with
                        // cover a.jpg and images [a, b].
                        var folder = getFolderByPath(folderPath)
                        if (folder == null) {
                            // 如果该相册文件夹不存在，则新建一个文件夹类，并把当前图片作为其第一张图
                            folder = LocalAlbumListEntity()
                            folder.name = imageFile.name
                            folder.path = folderPath
                            folder.cover = entity
                            val imageList = ArrayList<LocalAlbumEntity>()
                            imageList.add(entity)
                            folder.images = imageList
                            memoryCacheLocalAlbumListEntity.add(folder)
                        } else {
                            // 如果该相册文件夹已存在，将图片添加到文件夹中
                            val data = folder.images
                            // If a folder's images list is null, the image is dropped without
                            // notice.
                            data?.add(entity)
                        }
                    } catch (e: Exception) {
                        BuglyManager.report(e)
                    }

                }
            }
        }
        // Reported on every call, whether the list was just built or reused.
        callback?.recoverQueryAllItemAlbums(memoryCacheLocalAlbumListEntity)
    }

    /**
     * Toggles one image. Picks A(1), B(2), C(3): tapping B matches B by id and by selectIndex, so
     * B is removed and reset to 0, and C becomes 2. Tapping an unpicked image whose selectIndex is
     * 0 matches nothing and appends it.
     */
    override fun updateLocalAlbumChoice(info: LocalAlbumEntity?, checked: Boolean) {
        if (info != null) {
            val choiceAlbums = AlbumEntityStaticDataTransfer.getChoiceArray()

            // With no picks yet, the image is appended and takes the index that addChoiceArray
            // returns.
            if (choiceAlbums.size == 0) {
                info.selectIndex = AlbumEntityStaticDataTransfer.addChoiceArray(info)
            } else {
                var isChoice = false
                var isMoveForward = false
                val iterator = choiceAlbums.iterator()
                while (iterator.hasNext()) {
                    val choicedInfo = iterator.next()
                    if (choicedInfo.id == info.id) {
                        isChoice = true
                    }

                    // Removal matches on selectIndex, not id, so the loop relies on picked entries
                    // having distinct non-zero indexes.
                    if (choicedInfo.selectIndex == info.selectIndex) {
                        isMoveForward = true
                        choicedInfo.selectIndex = 0
                        iterator.remove()
                    } else {
                        // Every entry after the removed one shifts down by one, so the numbering
                        // keeps no gap.
                        if (isMoveForward) choicedInfo.selectIndex = choicedInfo.selectIndex - 1
                    }
                }

                // Appended only when no entry had the same id, so a removal pass never re-adds the
                // tapped image.
                if (!isChoice) info.selectIndex = AlbumEntityStaticDataTransfer.addChoiceArray(info)
            }
        }

        // Reported even when info is null, with the unchanged array.
        if (callback != null) callback?.recoverUpdateLocalAlbumChoiceSuccess(
                AlbumEntityStaticDataTransfer.getChoiceArray())
    }

    /**
     * Removes the pick whose selectIndex equals the given entity's and shifts later picks down, as
     * updateLocalAlbumChoice does. A null entity, or an index no pick holds, removes nothing.
     */
    override fun inspectChangeLocalAlbumChoice(itemCurrentLocalAlbumEntity: LocalAlbumEntity?) {
        val choiceAlbums = AlbumEntityStaticDataTransfer.getChoiceArray()
        var isMoveForward = false
        val iterator = choiceAlbums.iterator()
        while (iterator.hasNext()) {
            val choicedInfo = iterator.next()
            if (itemCurrentLocalAlbumEntity != null && choicedInfo.selectIndex == itemCurrentLocalAlbumEntity.selectIndex) {
                isMoveForward = true
                choicedInfo.selectIndex = 0
                iterator.remove()
            } else {
                if (isMoveForward) choicedInfo.selectIndex = choicedInfo.selectIndex - 1
            }
        }
        // The cancel callback with the shortened array fires only when something was removed;
        // otherwise only the "inspect" cancel fires.
        if (isMoveForward) {
            if (callback != null) callback?.recoverUpdateLocalAlbumChoiceCancel(choiceAlbums)
        } else {
            if (callback != null) callback?.recoverInspectChangeLocalAlbumChoiceCancel()
        }
    }

    override fun getSelectedCount(): Int {
        return AlbumEntityStaticDataTransfer.getChoiceArray().size
    }

    /**
     * Stored in the shared holder and read back by queryPreviewedLocalAlbumEntity.
     */
    override fun addPreviewedLocalAlbumEntity(images: ArrayList<LocalAlbumEntity>?) {
        AlbumEntityStaticDataTransfer.set(images)
    }

    /**
     * Index 0 is "all photos" once folders are built. An index past the folder count, or an empty
     * cache, falls back to the cache list. The index must not be negative.
     */
    override fun querySelectedListAlbums(displayClassificationItemAlbumsIndex: Int): ArrayList<LocalAlbumEntity>? {
        return when {
            memoryCacheLocalAlbumEntity.size == 0 -> memoryCacheLocalAlbumEntity
            memoryCacheLocalAlbumListEntity.size > displayClassificationItemAlbumsIndex -> memoryCacheLocalAlbumListEntity[displayClassificationItemAlbumsIndex].images
            else -> memoryCacheLocalAlbumEntity
        }
    }

    /**
     * Rebuilds the choice array from the cache, taking every image with a non-zero selectIndex.
     * Example: indexes 0, 3, 1 give the array [1, 3].
     */
    override fun refreshSelectedAlbumsUi() {
        AlbumEntityStaticDataTransfer.clear()
        val iterator = memoryCacheLocalAlbumEntity.iterator()
        val choiceAlbums = ArrayList<LocalAlbumEntity>()

        while (iterator.hasNext()) {
            val info = iterator.next()
            if (info.selectIndex != 0) choiceAlbums.add(info)
        }
        AlbumEntityStaticDataTransfer.clearChoiceArray()
        // An ascending sort by selectIndex restores pick order whatever the cache order is.
        choiceAlbums.sortWith(Comparator { lhs, rhs ->
            when {
                lhs.selectIndex == rhs.selectIndex -> 0
                lhs.selectIndex < rhs.selectIndex -> -1
                else -> 1
            }
        })

        AlbumEntityStaticDataTransfer.updateChoiceArray(choiceAlbums)

        if (callback != null) callback?.recoverRefreshSelectedAlbumsUi(choiceAlbums)
    }

    override fun requestUploadSignature(context: Context) {
        val choiceAlbums = AlbumEntityStaticDataTransfer.getChoiceArray()
        // With nothing picked, no upload starts and only the no-choice callback fires.
        if (choiceAlbums.size == 0) {
            if (callback != null) callback?.recoverRequestUploadSignatureNoChoice()
        } else {

            val list = ArrayList<AlbumImageInfo>()

            // Only path and id are copied, in pick order.
            for (localAlbumEntity in choiceAlbums) {
                val albumImageInfo = AlbumImageInfo()
                albumImageInfo.path = localAlbumEntity.path
                albumImageInfo.id = localAlbumEntity.id
                list.add(albumImageInfo)
            }
            // The dialog callback fires before the upload starts, so progress callbacks arrive
            // after it.
            if (callback != null) callback?.recoverUpdateShowDialog()

            // The returned task is kept for cancelUpload and for the check in
            // noticeUploadUserPicComplete.
            uploadCancelTask = Upload.fileAlbumImageUpload(list).start(context,
                    V2AppLogs.LogsModule.photoUpload, object : FileUploadCallback() {

                override fun onComplete(resultParamEntity: UploadResultParamEntity) {
                    val params = HashMap<String, String>()
                    if (resultParamEntity.transactionId != null) {
                        params["transactionId"] = resultParamEntity.transactionId
                    }
                    if (resultParamEntity.cdnResponseArray != null) {
                        params["cdn"] = resultParamEntity.cdnResponseArray.toString()
                    }
                    // Success depends only on a non-null transactionId; the cdn array is passed on
                    // even when it is null.
                    if (resultParamEntity.transactionId != null) {
                        if (callback != null) callback?.recoverRequestUploadSignatureSuccess(
                                resultParamEntity.transactionId,
                                resultParamEntity.cdnResponseArray)
                    } else {
                        if (callback != null) callback?.recoverRequestUploadSignatureFail()
                    }
                }

                override fun onProgress(progress: Float) {
                    if (callback != null) callback?.recoverUpdateLocalAlbumProgress(progress)
                }

                override fun onFailed() {
                    if (callback != null) callback?.recoverRequestUploadSignatureFail()
                }
            })
        }
    }

    /**
     * Hands back the current picks unchanged.
     */
    override fun requestAssemblyDataReturn(context: Context) {
        if (callback != null) callback?.recoverRequestAssemblyDataReturnSuccess(
                AlbumEntityStaticDataTransfer.getChoiceArray())
    }

    /**
     * Restores an earlier selection. For each old entry in order, cache images matching both id
     * and path are appended, so the new numbering follows the old order. It does not clear the
     * array first, so it is meant to follow queryAllAlbums, which clears it.
     */
    override fun onCompareOldDataSign(oldDataSelected: ArrayList<LocalAlbumEntity>) {
        if (oldDataSelected.size != 0) {
            if (memoryCacheLocalAlbumEntity.size != 0) {
                for (oldLocalAlbumEntity in oldDataSelected){
                    for (localAlbumEntity in memoryCacheLocalAlbumEntity){
                        if (localAlbumEntity.id == oldLocalAlbumEntity.id && localAlbumEntity.path == oldLocalAlbumEntity.path){
                            // 找到对比相同对象的数据，并且添加到选中标识索引中
                            localAlbumEntity.selectIndex = AlbumEntityStaticDataTransfer.addChoiceArray(
                                    localAlbumEntity)
                        }
                    }
                }
            }
            // No callback fires for an empty old list. With an empty cache, the callback still
            // fires with the current array.
            if (callback != null) callback?.recoverUpdateLocalAlbumChoiceSuccess(
                    AlbumEntityStaticDataTransfer.getChoiceArray())
        }
    }

    override fun onCheckSelectedTips(): Boolean {
        return (AlbumEntityStaticDataTransfer.getChoiceArray().size != 0)
    }

    /**
     * Drops the upload task without cancelling it, so a running upload keeps reporting, but
     * noticeUploadUserPicComplete then does nothing.
     */
    override fun clear() {
        uploadCancelTask = null
        memoryCacheLocalAlbumListEntity.clear()
        memoryCacheLocalAlbumEntity.clear()
        AlbumEntityStaticDataTransfer.clearChoiceArray()
    }

    /**
     * Does nothing if no upload has been started or after clear.
     */
    override fun cancelUpload() {
        uploadCancelTask?.cancel()
    }

    override fun noticeUploadUserPicComplete(context: Context, transactionId: String, cdnResponseArray: JSONArray?) {
        // The PUT is skipped if the upload was cancelled or cleared in the meantime. The request
        // shows no loading indicator, and its outcome reaches the callback as noticeUploadSuccess
        // or noticeUploadFail.
        if (uploadCancelTask != null && !uploadCancelTask!!.isCancel) {
            val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
                override fun onRequestSuccess(jsonObject: JSONObject) {
                    if (callback != null) callback?.noticeUploadSuccess()
                }

                override fun onRequestFailed(errno: Int, errMsg: String) {
                    if (callback != null) callback?.noticeUploadFail(errno, errMsg)
                }
            }).interfaceName("/api/upload/user/photos").httpMethodEnum(HttpMethodEnum.PUT).param("transactionId",
                    transactionId).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            if (cdnResponseArray != null) builder.param("cdn", cdnResponseArray.toString())
            builder.buildOwn().enqueue()
        }
    }

    override fun querySelectedAlbums(): ArrayList<LocalAlbumEntity> {
        return AlbumEntityStaticDataTransfer.getChoiceArray()
    }

    override fun queryPreviewedLocalAlbumEntity(): ArrayList<LocalAlbumEntity> {
        return AlbumEntityStaticDataTransfer.get()
    }

    /**
     * TextUtils.equals treats two null paths as equal.
     */
    private fun getFolderByPath(path: String): LocalAlbumListEntity? {
        for (folder in memoryCacheLocalAlbumListEntity) {
            if (TextUtils.equals(folder.path, path)) return folder
        }
        return null
    }

    /**
     * 查询所有图片数据
     */
    override fun queryAllAlbums(context: Context, loader: LoaderManager) {
        // Empties the cache, folders, selection and upload task before each query, so any earlier
        // selection must be restored afterwards with onCompareOldDataSign.
        clear()

        // 首先查看是否有数据缓存,如果有,就读缓存
        if (memoryCacheLocalAlbumEntity.size != 0) {
            if (callback != null) callback?.recoverQueryAllAlbumsSuccess(memoryCacheLocalAlbumEntity)
        }
        val queryStrings = arrayListOf<String>()
        queryStrings.add("image/jpeg")
        queryStrings.add("image/jpg")
        queryStrings.add("image/png")

        // In SQL, AND binds tighter than OR, so the mime types are grouped in brackets and the
        // _size>0 check applies to every type. Each ? takes one entry of
        // queryStrings in order, so the list and the placeholders must stay the same length.
        var selection = "_size>0 AND (mime_type=? OR mime_type=? OR mime_type=? "
        // HEIC is queried only on API 28 and up. The value and its placeholder are added together,
        // so that case has four ? and four arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            queryStrings.add("image/heic")
            selection += " OR mime_type=? "
        }
        selection += ") "
        // restartLoader with id 0 drops any earlier loader of that id, so every call runs a fresh
        // query.
        loader.restartLoader(0, null, object : LoaderManager.LoaderCallbacks<Cursor> {

            override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
                // No sort order is given, so rows come in the provider's default order.
                return CursorLoader(
                        context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        arrayOf(
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.DATE_ADDED,
                                MediaStore.Images.Media.MIME_TYPE,
                                MediaStore.Images.Media.SIZE,
                                MediaStore.Images.Media._ID
                        ),
                        selection,
                        queryStrings.toTypedArray(), null
                )
            }

            override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
                // A null, closed or empty cursor fires no callback at all, neither success nor
                // failure.
                if (data != null && !data.isClosed && data.count > 0) {
                    // Once the cache is filled, later deliveries from the same loader are ignored
                    // until clear empties it.
                    if (memoryCacheLocalAlbumEntity.size != 0) return
                    // moveToFirst is needed because the do-while reads a row before it first calls
                    // moveToNext.
                    data.moveToFirst()
                    try {
                        val directoryIndex = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        val idIndex = data.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                        val displayNameIndex = data.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                        val dateAddedIndex = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
                        var imageList = ArrayList<LocalAlbumEntity>()

                        do {
                            val path = data.getString(directoryIndex)
                            val id = data.getString(idIndex)
                            var name = data.getString(displayNameIndex)
                            val time = data.getLong(dateAddedIndex)

                            // 没有显示名时从路径中取文件名，仍为空则跳过
                            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(SDCardUtils.getFilenameWithPath(path).also { name = it })) continue
                            // Only rows with a non-empty name get here. A skipped row's continue
                            // still runs moveToNext, so the loop advances.
                            val item = LocalAlbumEntity(id, name, time, path)
                            imageList.add(item)

                        } while (data.moveToNext())

                        // The cache is replaced only after every row is read, so an exception
                        // inside the loop leaves it empty.
                        memoryCacheLocalAlbumEntity.clear()
                        // Cursor rows [a, b, c] become [c, b, a] in the cache.
                        imageList.reverse()
                        memoryCacheLocalAlbumEntity.addAll(imageList)

                        // imageList is a separate list with the same contents as the cache.
                        if (callback != null) callback?.recoverQueryAllAlbumsSuccess(imageList)
                    } catch (e: Exception) {
                        if (callback != null) callback?.recoverQueryAllAlbumsFail()
                    }
                }
            }

            override fun onLoaderReset(loader: Loader<Cursor>) {}
        })
    }
}
