/*
 * Backs a photo-cropping screen. It looks up local album entries by index in a list taken from
 * AlbumEntityStaticDataTransfer when the model is built, and resolves each entry's file path. It
 * uploads a cropped image either as the user avatar or as an accompany group cover, and sends the
 * server a PUT request about the result. All results go back only through the callback given to
 * setIModelDataCallback, so with no callback set they are dropped. A cover upload runs in two
 * steps: the file upload finishes first, and only then does noticeAccompanyGroupCoverPicComplete
 * send the url and transactionId.
 */
package com.pelnoren.chunk.controller.album.cut

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback
import com.pelnoren.chunk.app.tools.v2.upload.Upload
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity
import com.pelnoren.chunk.app.utils.FileUtils
import com.pelnoren.chunk.controller.album.info.AlbumEntityStaticDataTransfer
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.model.ablum.AlbumImageInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.io.File
import org.json.JSONArray

class CutPhotosModel : CutPhotosContract.IModel {
    /**
     * 内存中的数据缓存【localAlbumDisplay】
     */
    private var memoryCacheDisplayLocalAlbumEntity: ArrayList<LocalAlbumEntity> = AlbumEntityStaticDataTransfer.get();
    /**
     * model层的回调
     */
    private var callback: CutPhotosContract.IModelDataCallback? = null;

    override fun setIModelDataCallback(callback: CutPhotosContract.IModelDataCallback) {
        this.callback = callback;
    }

    override fun queryFindByIdLocalAlbum(index: Int) {
        // When the index is past the end, no callback fires, so the caller hears nothing back.
        if (memoryCacheDisplayLocalAlbumEntity.size > index) {
            var result: LocalAlbumEntity? = memoryCacheDisplayLocalAlbumEntity[index];
            //恢复结果
            callback?.recoverQueryFindByIdLocalAlbumSuccess(result!!);
        }
    }

    /**
     * 直接查询出来对象
     */
    override fun queryFindByIdLocalAlbumInfo(index: Int): LocalAlbumEntity? {
        // Returns null when the index is past the end, for example index 5 in a list of 5 entries.
        var result: LocalAlbumEntity? = null;
        if (memoryCacheDisplayLocalAlbumEntity.size > index) {
            result = memoryCacheDisplayLocalAlbumEntity[index];
        }
        return result;
    }

    /**
     * 查询具体的本地路径
     */
    override fun queryFindByIdLocalAlbumUrl(localIndex: Int): String? {
        var resultPath: String? = null;
        if (memoryCacheDisplayLocalAlbumEntity.size > localIndex) {
            // On API 29 and above, an entry with an id is turned into a content URI, for example
            // id 42 becomes EXTERNAL_CONTENT_URI/42, and FileUtils.chatCopy gives the path that is
            // returned. Without an id, the stored path is used, as on older versions.
            resultPath = if (Build.VERSION.SDK_INT >= 29) {
                //android Q 上获取真实路径
                val tempEntity = memoryCacheDisplayLocalAlbumEntity[localIndex];
                if (!TextUtils.isEmpty(tempEntity.id)) {
                    FileUtils.chatCopy(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}${File.separator}${tempEntity.id}").toString());
                } else {
                    tempEntity.path;
                }
            } else {
                memoryCacheDisplayLocalAlbumEntity[localIndex].path;
            }
        }
        return resultPath;
    }

    override fun onRequestAvatarUpload(context: Context, path: File) {
        val entity: AlbumImageInfo = AlbumImageInfo();
        entity.path = path.absolutePath;

        Upload.UserAvatarUpload(entity).start(context, V2AppLogs.LogsModule.avatarUpload, object : FileUploadCallback() {
            override fun onComplete(resultParamEntity: UploadResultParamEntity) {
                // Only the url of the first completeInfo entry is reported. An empty list gives no
                // success or failure callback.
                resultParamEntity.completeInfo.takeIf { it.isNotEmpty() }?.get(0)?.apply {
                    callback?.recoverRequestAvatarUpload(url);
                }
            }

            override fun onFailed() {
                callback?.recoverRequestAvatarFail();
            }

        });

    }

    override fun noticeUploadUserPicComplete(context: Context, transactionId: String, cdnResponseArray: JSONArray?) {
        // Success and failure from the server go to noticeUploadSuccess and noticeUploadFail, with
        // no loading indicator shown.
        val builder: OwnRequest.OwnRequestBuilder<*> = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(json : Any) {
                callback?.noticeUploadSuccess();
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.noticeUploadFail(errno, errMsg);
            }
        }).interfaceName("/api/upload/user/photos")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .param("transactionId", transactionId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // The cdn parameter is added as the JSON text of the array only when it is non-null, and
        // it must be set before buildOwn so that it is sent.
        cdnResponseArray?.let {
            builder.param("cdn", it.toString());
        }
        builder.buildOwn().enqueue();
    }

    override fun onRequestAccompanyGroupCoverUpload(context: Context, playlistId: String?, path: File) {
        val entity: AlbumImageInfo = AlbumImageInfo();
        entity.path = path.absolutePath;
        // Unlike the avatar path, success here is not reported at once. It first needs the server
        // notice below, which also needs the upload's transactionId.
        Upload.accompanyGroupCoverUpload(entity, playlistId).start(context, V2AppLogs.LogsModule.accompanyGroupCoverUpload, object : FileUploadCallback() {
            override fun onComplete(resultParamEntity: UploadResultParamEntity) {
                resultParamEntity.completeInfo.takeIf { it.isNotEmpty() }?.get(0)?.let {
                    val url = it.url;
                    val transactionId = resultParamEntity.transactionId;
                    noticeAccompanyGroupCoverPicComplete(context, url, transactionId);
                }
            }

            override fun onFailed() {
                // A failed cover upload uses the avatar failure callback, so the listener sees the
                // same event for both kinds of upload.
                callback?.recoverRequestAvatarFail();
            }

        });
    }


    /**
     * 通知服务端修改伴奏封面
     * @transactionId 封面上传成功后,返回的交易id 【Upload#accompanyGroupCoverUpload】
     */
    private fun noticeAccompanyGroupCoverPicComplete(context: Context, url: String, transactionId: String) {
        // Uses the default loading indicator, and on success passes the uploaded url on so that
        // the cover can be shown.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(json :  Any) {
                callback?.noticeAccompanyGroupCoverUploadSuccess(url);
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.noticeUploadFail(errno, errMsg);
            }
        }).interfaceName("/api/upload/user/playlist")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("transactionId", transactionId)
                .buildOwn().enqueue();
    }
}
