/*
 * Holds the form state for creating a family or editing an existing one, and turns it into a cover
 * upload followed by a POST or PATCH request. The presenter writes input through the onChange*
 * setters and reads values through the provide* and is*Changed methods. The edit-mode flag decides
 * whether those readers use the typed input or the loaded FamilyInformationEntity. In edit mode,
 * onChangeIsEditMode and setFamilySettingData must be called before reading values or submitting,
 * because the readers and requestChangeFamily depend on the entity. onCreateOrModifyFamily uploads
 * the cover only when no uploaded URL is cached yet, then reports the result through
 * ICreateFamilyCallback.
 */
package com.pelnoren.chunk.controller.activity.family.create

import android.content.Context
import android.text.TextUtils
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.v2.upload.CommonUpload
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.app.utils.HashUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.model.CommonFileInfo
import com.pelnoren.chunk.model.family.information.FamilyInformationEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class CreateFamilyModel : CreateFamilyContract.IModel {

    /**
     * Holds the name the user typed, in both modes. The request methods trim it, but this field
     * keeps the raw text.
     */
    private var familyName = ""

    /**
     * In edit mode this is the starting nameplate. It is compared with familyNameplate to find out
     * whether the user changed it.
     */
    private var mEditFamilyNameplate = ""
    /**
     * Holds the nameplate the user typed, in both modes.
     */
    private var familyNameplate = ""

    /**
     * Holds the local file path of a newly picked cover. Empty means no new cover was picked, and
     * isCoverChanged and the edit-mode branch of onCreateOrModifyFamily rely on that.
     */
    private var familyCoverLocalPath = ""

    /**
     * Holds the URL returned by the cover upload. Empty means the current local file has not been
     * uploaded yet.
     */
    private var familyCoverNetUrl = ""

    //创建家族需要的金币数
    private var createFamilyCoin = 0

    //创建家族解锁的魅力数
    private var createFamilyCharm = 0

    //修改家族信息需要的金币数
    private var modifyFamilyCostCoin = 0

    private var mIsEditMode = false

    /**
     * In edit mode this is the loaded family. It is the baseline for name comparison and the
     * source of the id for the PATCH. When it is null, requestChangeFamily sends nothing.
     */
    private var mFamilyHomeEntity: FamilyInformationEntity? = null

    override fun requestCreateFamilyConfig(
        context: Context,
        callback: CreateFamilyContract.IModel.ICreateFamilyConfigCallback
    ) {
        // The three values are passed to the callback and are not stored here. The presenter must
        // feed them back through the onChange* setters if the provide* methods should return them.
        // A missing key reads as 0 through optInt.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(t: JSONObject) {
                callback.onRequestSuccess(
                    t.optInt("goldNumOfCreate"),
                    t.optInt("charmNumOfCreate"),
                    t.optInt("goldNumOfModifyInfo")
                )
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg)
            }
        })
            .httpMethodEnum(HttpMethodEnum.GET)
            .interfaceName("/v2/api/family/check")
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .buildOwn()
            .enqueue()
    }

    override fun provideFamilyName(): String {
        // Edit mode returns the loaded name rather than the typed name. An empty string is
        // returned when the entity or its name is absent.
        return if (mIsEditMode) {
            mFamilyHomeEntity?.familyEntity?.name ?: ""
        } else {
            familyName
        }
    }

    override fun provideFamilyNameplate(): String {
        return if (mIsEditMode) {
            // Edit mode returns the starting nameplate rather than the typed nameplate.
            mEditFamilyNameplate
        } else {
            this.familyNameplate
        }
    }

    /**
     * Create mode returns null because there is no existing nameplate id yet.
     */
    override fun provideFamilyNameplateId(): Int? {
        return if (mIsEditMode) {
            mFamilyHomeEntity?.familyEntity?.nameplateID
        } else {
            null
        }
    }

    override fun provideFamilyLevel(): Int {
        return if (mIsEditMode) {
            // Falls back to the interface's default level when no entity is loaded, and always
            // uses that default in create mode.
            mFamilyHomeEntity?.familyEntity?.level ?: super.provideFamilyLevel()
        } else {
            super.provideFamilyLevel()
        }
    }

    override fun provideModifyFamilyCostCoin(): Int {
        return if (mIsEditMode) {
            // The cost sent with the loaded entity takes priority over the value fetched from the
            // config request.
            mFamilyHomeEntity?.goldNumOfModifyInfo ?: modifyFamilyCostCoin
        } else {
            modifyFamilyCostCoin
        }
    }

    override fun provideCreateFamilyCostCoin(): Int {
        return createFamilyCoin
    }

    override fun provideCreateFamilyCharm(): Int {
        return createFamilyCharm
    }

    override fun provideIsEditMode(): Boolean {
        return mIsEditMode
    }

    override fun provideFamilyCoverPath(): String {
        // Edit mode returns the server cover from the entity, even after a new local cover has
        // been picked.
        return if (mIsEditMode) {
            mFamilyHomeEntity?.familyEntity?.cover ?: ""
        } else {
            familyCoverLocalPath
        }
    }

    override fun isCoverChanged(): Boolean {
        // Ignores the mode: any picked local path counts as a change.
        return familyCoverLocalPath.isNotEmpty()
    }

    override fun isNameChanged(): Boolean {
        if (mIsEditMode) {
            //编辑模式
            val lastName: String? = mFamilyHomeEntity?.familyEntity?.name
            // The trimmed input is compared with the stored name untrimmed. For example, stored
            // "Moon" and typed " Moon " count as unchanged, but a stored "Moon " would always
            // count as changed.
            if (!TextUtils.equals(lastName, familyName.trim())) {
                //名字变化
                return true
            }
        } else {
            //创建模式
            if (familyName.trim().isNotEmpty()) {
                // In create mode, any non-blank name counts as a change.
                return true
            }
        }
        return false
    }

    override fun isNameplateChanged(): Boolean {
        return if (mIsEditMode) {
            // Both sides are trimmed, so "A " against "A" counts as unchanged.
            !TextUtils.equals(mEditFamilyNameplate.trim(), familyNameplate.trim())
        } else {
            familyNameplate.trim().isNotEmpty()
        }
    }

    override fun onChangeFamilyName(familyName: String) {
        this.familyName = familyName
    }

    override fun onChangeEditFamilyNameplate(editFamilyNameplate: String) {
        mEditFamilyNameplate = editFamilyNameplate
    }

    override fun onChangeFamilyNameplate(familyNameplate: String) {
        this.familyNameplate = familyNameplate
    }

    override fun onChangeFamilyCoverPath(familyCoverPath: String) {
        // Picking a different file clears the cached URL, so the next submit uploads the new file.
        // Re-picking the same path keeps the URL, so the upload is skipped.
        if (familyCoverPath != this.familyCoverLocalPath) {
            familyCoverNetUrl = ""
        }
        this.familyCoverLocalPath = familyCoverPath
    }

    override fun onChangeCreateFamilyCostCoin(createFamilyCostCoin: Int) {
        this.createFamilyCoin = createFamilyCostCoin
    }

    override fun onChangeCreateFamilyCharm(createFamilyCharm: Int) {
        this.createFamilyCharm = createFamilyCharm
    }

    override fun onChangeModifyFamilyCostCoin(modifyFamilyCostCoin: Int) {
        this.modifyFamilyCostCoin = modifyFamilyCostCoin
    }

    override fun onChangeIsEditMode(isEditMode: Boolean) {
        mIsEditMode = isEditMode
    }

    override fun isAllEditNotEmpty(): Boolean {
        // Checks the typed fields in both modes, and whitespace-only input counts as empty.
        return familyName.trim().isNotEmpty() && familyNameplate.trim().isNotEmpty()
    }

    override fun provideFamilyInputTextValid(): FormatRulesUtils.NickRuleException? {
        // isNameValid reports failure by throwing NickRuleException. The nameplate is checked only
        // when the name check returns true, and its return value is ignored. The result is either
        // the caught exception or null when no exception was thrown.
        return try {
            if (FormatRulesUtils.isNameValid(familyName)) {
                FormatRulesUtils.isNameValid(familyNameplate)
            }
            null
        } catch (e: FormatRulesUtils.NickRuleException) {
            e
        }
    }

    override fun setFamilySettingData(familyInformationEntity: FamilyInformationEntity?) {
        this.mFamilyHomeEntity = familyInformationEntity
    }

    override fun provideFamilySettingData(): FamilyInformationEntity? {
        return mFamilyHomeEntity
    }

    override fun onCreateOrModifyFamily(context: Context, callback: CreateFamilyContract.IModel.ICreateFamilyCallback) {
        // In edit mode, the cover is uploaded only if a new local file was picked and has no
        // cached URL; otherwise the PATCH goes straight out. In create mode, the upload always
        // runs unless a URL is already cached.
        if (mIsEditMode) {
            if (familyCoverLocalPath.isNotEmpty()) {
                //封面有修改
                if (familyCoverNetUrl.isNotEmpty()) {
                    //有新上传的地址
                    requestChangeFamily(context, callback)
                } else {
                    //先上传封面
                    CommonUpload(
                        "familyCover",
                        listOf(
                            CommonFileInfo(
                                familyCoverLocalPath,
                                HashUtils().md5File(familyCoverLocalPath),
                                SDCardUtils.getFileSize(familyCoverLocalPath)
                            )
                        )
                    )
                        .start(
                            context,
                            V2AppLogs.LogsModule.FamilyCover,
                            object : FileUploadCallback() {
                                override fun onComplete(resultParamEntity: UploadResultParamEntity) {
                                    // The uploaded URL is cached, so a retry after a failed PATCH
                                    // skips the upload; it is reset when a different cover is
                                    // picked, so the new file is uploaded instead.
                                    familyCoverNetUrl = resultParamEntity.completeInfo[0].url
                                    // The PATCH is sent only after the upload has completed, so
                                    // requestChangeFamily can read the new URL.
                                    requestChangeFamily(context, callback)
                                }

                                override fun onFailed() {
                                    // Upload failure and cancel are both reported as errno -1 with
                                    // no message, the same as a request failure.
                                    callback.onRequestFail(-1, null)
                                }

                                override fun onCancel() {
                                    callback.onRequestFail(-1, null)
                                }
                            })
                }

            } else {
                //封面没有修改
                requestChangeFamily(context, callback)
            }
        } else {
            //创建模式(先上传封面)
            if (familyCoverNetUrl.isNotEmpty()) {
                // A URL cached from an earlier attempt lets a retry skip the upload and go
                // straight to the POST.
                requestCreateFamily(context, callback)
            } else {
                CommonUpload(
                    "familyCover",
                    listOf(
                        CommonFileInfo(
                            familyCoverLocalPath,
                            HashUtils().md5File(familyCoverLocalPath),
                            SDCardUtils.getFileSize(familyCoverLocalPath)
                        )
                    )
                )
                    .start(
                        context,
                        V2AppLogs.LogsModule.FamilyCover,
                        object : FileUploadCallback() {
                            override fun onComplete(resultParamEntity: UploadResultParamEntity) {
                                // Only one file is uploaded, so the first entry of completeInfo
                                // holds its URL.
                                familyCoverNetUrl = resultParamEntity.completeInfo[0].url
                                requestCreateFamily(context, callback)
                            }

                            override fun onFailed() {
                                callback.onRequestFail(-1, null)
                            }

                            override fun onCancel() {
                                callback.onRequestFail(-1, null)
                            }
                        })
            }

        }
    }

    /**
     * Sends the POST with the trimmed name and nameplate and the uploaded cover URL. On success it
     * reports the familyId from the response, which is 0 if that key is absent.
     */
    private fun requestCreateFamily(context: Context, callback: CreateFamilyContract.IModel.ICreateFamilyCallback) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(t: JSONObject) {
                callback.onRequestSuccess(t.optInt("familyId"))
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg)
            }
        })
            .interfaceName("/v2/api/family")
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .param("name", familyName.trim())
            .param("nameplate", familyNameplate.trim())
            .param("cover", familyCoverNetUrl)
            .filterErrorCode(460013, 460014, 450003)
            .buildOwn()
            .enqueue()
    }

    /**
     * Builds a PATCH containing only the fields that differ from the starting state. If no entity
     * is loaded, nothing is sent and the callback is never invoked.
     */
    private fun requestChangeFamily(context: Context, callback: CreateFamilyContract.IModel.ICreateFamilyCallback) {
        val familyHomeEntity = mFamilyHomeEntity
        if (familyHomeEntity != null) {
            var newName: String? = familyName.trim()
            // A name equal to the stored one becomes null, so it is left out of the request. For
            // example, stored "Moon" with input "Moon" sends no name field.
            newName = if (familyHomeEntity.familyEntity.name.equals(newName)) null else newName
            var newNameplate: String? = this.familyNameplate.trim()
            // The nameplate is sent only when its trimmed value differs from the trimmed starting
            // nameplate; otherwise it becomes null.
            newNameplate = if (this.mEditFamilyNameplate.trim() != newNameplate) newNameplate else null

            // An empty string here means no new cover was uploaded, so the cover parameter is
            // omitted.
            val newCover = if (this.familyCoverNetUrl.isNotEmpty()) this.familyCoverNetUrl else ""
            val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
                override fun onRequestSuccess(t: JSONObject) {
                    // Returns the values that were actually sent, so the caller can update its
                    // view. A null or empty value marks a field that was left unchanged.
                    callback.onRequestSuccess(t.optInt("familyId"), newName, newNameplate, newCover)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback.onRequestFail(errno, errMsg)
                }
            })
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .interfaceName("/v2/api/family")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(460013, 460014, 450003, 460018)
                .param("familyId", familyHomeEntity.familyEntity.familyId.toString())
            // A name that is null or blank after trimming is never sent, so clearing the field
            // does not erase the stored name.
            if (!newName.isNullOrEmpty()) {
                builder.param("name", newName!!)
            }
            if (!newNameplate.isNullOrEmpty()) {
                builder.param("nameplate", newNameplate!!)
            }
            if (newCover.isNotEmpty()) {
                builder.param("cover", newCover)
            }
            builder.buildOwn()
                .enqueue()
        }
    }
}
