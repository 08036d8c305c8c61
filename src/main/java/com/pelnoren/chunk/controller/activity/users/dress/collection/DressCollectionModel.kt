/*
 * Backs a dress-up collection screen. It loads each type's item list from the server, applies or
 * removes items, and fetches the viewed user's panel data through two requests, the second started
 * by the first. It also tracks which car, pendant, on-mic and in-mic items are applied and starts
 * an animation download when they change. requestDressCollection caches each type's extra entity
 * for provideDressExtraEntity, setDressInfo and setDressUpdate share the four applied-item slots,
 * and the three progress mappers share currentProgress. setDressInfo must have stored a DressInfo
 * before setDressUpdate changes a slot.
 */
package com.pelnoren.chunk.controller.activity.users.dress.collection

import android.content.Context
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationEntity
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.animation.AnimationManagerV2
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.DressInfo
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.chunk.model.user.DressCollectionEntity
import com.pelnoren.chunk.model.user.UserPartInfo2
import com.pelnoren.chunk.model.user.dress.DecorationInfo
import com.pelnoren.chunk.model.user.dress.DressCollectionExtraEntity
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.ceil

/**
 * 装扮页数据加载
 */
class DressCollectionModel : DressCollectionContract.IModel {

    /**
     * Called by setDressUpdate after a slot changes, and by the part2 user request when the doll
     * visibility flips.
     */
    internal var dressInfoUpdateCallback: DressCollectionContract.IModel.IDressInfoUpdateCallback? = null

    /**
     * 是否显示使用者的小人
     */
    var isShowUserDoll:Boolean? = null

    /**
     * - 当前装扮的使用者
     * - 预览者的id
     */
    var userId: String? = null

    /**
     * Set to the same object as panelUser once both user-info requests succeed.
     */
    var user: BaseUserEntity? = null

    var panelUser: PanelUserEntity? = null

    /**
     * Read and written only through setDressSource/provideDressSource while holding sourceLock.
     */
    private var sourceDress: String? = null

    private var sourceDecoration: String? = null

    /**
     * One lock guards both source strings, so a dress read never overlaps a decoration write.
     */
    private val sourceLock = ReentrantLock()

    /**
     * Last progress value returned by any of the three provide*Progress mappers. It lets repeats
     * be dropped, and it carries over between phases.
     */
    private var currentProgress = 0

    var dressType: DressCollectionContract.DressType = DressCollectionContract.DressType.UnDefine

    /**
     * Start offset of the decompress phase. The download phase fills 0..90 (100 × 0.9), so
     * decompress covers 90..95.
     */
    val progressConfigDecompressingInt = 90

    /**
     * Start offset of the combine phase, which covers 95..100 after download (90) and decompress
     * (5).
     */
    val progressConfigCombiningInt = 95

    /**
     * Returned unchanged by providePreviewPageRequestCode.
     */
    private val previewRequestCode = 1000
    /**
     * 是否请求UserInfo
     */
    var isUserPanelEntityRequested:Boolean? = null

    /**
     * The three phase weights add up to 1.0, so a full run of all phases reaches 100.
     */
    private val progressConfigDownloading = 0.9F
    private val progressConfigDecompressing = 0.05F
    private val progressConfigCombining = 0.05F

    /**
     * Last DressInfo accepted by setDressInfo. The next call compares against it, and
     * setDressUpdate passes it on with a non-null assertion.
     */
    var dressInfo: DressInfo? = null

    var currentAnimationEntity: DressCollectionAnimationEntity? = null

    /**
     * The applied item of each type. setDressInfo sets them from the applied list, setDressUpdate
     * changes one at a time, and downloadAnim reads the car decorationId and the mic effectIds.
     */
    var carInfo: DressDetailsInfo? = null

    var pendantInfo: DressDetailsInfo? = null

    var inMicInfo: DressDetailsInfo? = null

    var onMicInfo: DressDetailsInfo? = null

    /**
     * Extra entities below are filled per type when requestDressCollection succeeds and are read
     * back by provideDressExtraEntity; each stays null until then.
     */
    internal var pendantExtraEntity: DressCollectionExtraEntity? = null

    internal var panelExtraEntity: DressCollectionExtraEntity? = null

    internal var onMicExtraEntity: DressCollectionExtraEntity? = null

    internal var inMicExtraEntity: DressCollectionExtraEntity? = null

    internal var carExtraEntity: DressCollectionExtraEntity? = null

    internal var bubbleExtraEntity: DressCollectionExtraEntity? = null

    internal var profileExtraEntity: DressCollectionExtraEntity? = null

    /**
     * An existing value is kept as it is. Otherwise an empty or null userId means the user's own
     * page, which follows the stored dress switch, and any other userId shows the doll.
     */
    override fun initDressDoll() {
        isShowUserDoll = if (isShowUserDoll != null) {
            isShowUserDoll
        } else {
            when(userId.isNullOrEmpty()){
                //自己
                true-> BaseUserConfig.ins().hasDressSwitch()
                // 他人
                false->true
            }
        }
    }

    /**
     * Each setter and getter takes sourceLock and releases it in finally, so the lock is freed
     * even if the body throws.
     */
    override fun setDressSource(source: String?) {
        sourceLock.lock()
        try {
            sourceDress = source
        } finally {
            sourceLock.unlock()
        }
    }

    override fun provideDressSource(): String? {
        sourceLock.lock()
        try {
            return sourceDress
        } finally {
            sourceLock.unlock()
        }
    }

    override fun setDressDecoration(source: String?) {
        sourceLock.lock()
        try {
            sourceDecoration = source
        } finally {
            sourceLock.unlock()
        }
    }

    override fun provideDressDecoration(): String? {
        sourceLock.lock()
        try {
            return sourceDecoration
        } finally {
            sourceLock.unlock()
        }
    }

    /**
     * UnDefine fails at once without a network call. On success the extra entity is cached for its
     * type before the listener runs, so provideDressExtraEntity already returns it inside
     * onRequestSuccess.
     */
    override fun requestDressCollection(context: Context, dressType: DressCollectionContract.DressType, listener: DressCollectionContract.IModel.IDressCollectionListener) {
        if (dressType == DressCollectionContract.DressType.UnDefine) {
            listener.onRequestFail(dressType)
            return
        }
        val builder = OwnRequest.OwnRequestBuilder<DressCollectionEntity>(context, object : OwnRequest.OwnRequestCallback<DressCollectionEntity>() {

            override fun onRequestSuccess(t: DressCollectionEntity) {
                when (dressType) {
                    DressCollectionContract.DressType.Pendant->pendantExtraEntity = t.dressCollectionExtraEntity
                    DressCollectionContract.DressType.Panel->panelExtraEntity = t.dressCollectionExtraEntity
                    DressCollectionContract.DressType.Car->carExtraEntity = t.dressCollectionExtraEntity
                    DressCollectionContract.DressType.InMicQueue->inMicExtraEntity = t.dressCollectionExtraEntity
                    DressCollectionContract.DressType.OnMicQueue->onMicExtraEntity = t.dressCollectionExtraEntity
                    DressCollectionContract.DressType.BUBBLE->bubbleExtraEntity = t.dressCollectionExtraEntity
                    DressCollectionContract.DressType.HOME->profileExtraEntity = t.dressCollectionExtraEntity
                    else -> {}
                }
                listener.onRequestSuccess(dressType, t.userEntity, t.appliedList, t.acquiredList, t.timeLimitList, t.dressInfo, t.isShowCreateTime, t.decorationJson,t.dressCollectionExtraEntity)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener.onRequestFail(dressType)
            }

            // A null body parses to null instead of building an entity.
            override fun onParseData(jsonObject: JSONObject?): DressCollectionEntity? {
                return if (jsonObject != null) DressCollectionEntity(jsonObject) else null
            }
        })
                .interfaceName("/api/user/decoration/treasure")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("type", dressType.type)
        // userId is sent only when it is non-empty; otherwise the request carries just the type.
        if (!userId.isNullOrEmpty()){
            builder.param("userId", userId)
        }
        builder
                .buildOwn()
                .enqueue()
    }

    /**
     * Maps the type to an endpoint and id key. The five decoration types POST to the decorations
     * apply endpoint with decorationId. The two mic-queue types POST to the effect endpoint with
     * effectId. Any other type fails at once without a request.
     */
    override fun requestApply(context: Context, dressType: DressCollectionContract.DressType, id: Int, source: String, listener: DressCollectionContract.IModel.IDressApplyListener) {
        var interfaceName = ""
        var httpMethodEnum: HttpMethodEnum? =  null
        var idKey = ""
        var isDecorationTemp = false
        when (dressType) {
            DressCollectionContract.DressType.Car, DressCollectionContract.DressType.Pendant, DressCollectionContract.DressType.BUBBLE, DressCollectionContract.DressType.HOME, DressCollectionContract.DressType.Panel -> {
                interfaceName = "/api/user/decorations/apply"
                httpMethodEnum = HttpMethodEnum.POST
                idKey = "decorationId"
                isDecorationTemp = true
            }
            DressCollectionContract.DressType.OnMicQueue -> {
                interfaceName = "/api/dress/effect/apply"
                idKey = "effectId"
                httpMethodEnum = HttpMethodEnum.POST
            }
            DressCollectionContract.DressType.InMicQueue -> {
                interfaceName = "/api/dress/effect/apply"
                idKey = "effectId"
                httpMethodEnum = HttpMethodEnum.POST
            }
            else -> {
            }
        }
        // Read-only copy captured by the callback below.
        val isDecoration = isDecorationTemp
        if (interfaceName.isEmpty() || idKey.isEmpty()) {
            listener.onRequestFail(dressType)
            return
        }

        // Non-null for every type that gets past the empty check, because each reachable branch
        // sets POST.
        val httpMethodEnumTemp = httpMethodEnum
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Any>() {

            override fun onRequestSuccess(t: Any) {
                listener.onRequestSuccess(dressType)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener.onRequestFail(dressType, errMsg, errno)
            }

            override fun onParseData(jsonObject: JSONObject?): Any? {
                if (jsonObject == null) {
                    return null
                }
                // Decoration types replace the locally stored applied set with the server's
                // applyingDecorations array. Mic-queue types store the applied id locally instead.
                if (isDecoration) {
                    val jsonArray = jsonObject.optJSONArray("applyingDecorations")
                    BaseUserConfig.ins().updateAllUsingDressInfo(jsonArray)
                } else {
                    if (dressType == DressCollectionContract.DressType.OnMicQueue) {
                        BaseUserConfig.ins().updateUsingOnMicDecorationAnimationId(id)
                    } else if (dressType == DressCollectionContract.DressType.InMicQueue) {
                        BaseUserConfig.ins().updateUsingInMicDecorationAnimationId(id)
                    }
                }
                // Any non-null value signals a parsed response. Only a null body yields null.
                return Any()
            }
        })
                .interfaceName(interfaceName)
                .httpMethodEnum(httpMethodEnumTemp)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(900019,900015,450014)
                .param("type", dressType.type)
                .param(idKey, id.toString())
                .param("source", source)
                .buildOwn()
                .enqueue()
    }

    /**
     * Mirrors requestApply. Decoration types POST to the unapply endpoint, while mic-queue types
     * send DELETE to the same effect apply endpoint. No source parameter is sent. The initial
     * DELETE default is overwritten in every branch that sets an endpoint.
     */
    override fun requestClearApply(context: Context, dressType: DressCollectionContract.DressType, id: Int, listener: DressCollectionContract.IModel.IDressApplyListener) {
        var interfaceName = ""
        var httpMethodEnum: HttpMethodEnum =  HttpMethodEnum.DELETE
        var idKey = ""
        var isDecorationTemp = false
        when (dressType) {
            DressCollectionContract.DressType.Car, DressCollectionContract.DressType.Pendant, DressCollectionContract.DressType.BUBBLE, DressCollectionContract.DressType.HOME, DressCollectionContract.DressType.Panel -> {
                interfaceName = "/api/user/decorations/unapply"
                httpMethodEnum = HttpMethodEnum.POST
                idKey = "decorationId"
                isDecorationTemp = true
            }
            DressCollectionContract.DressType.OnMicQueue -> {
                interfaceName = "/api/dress/effect/apply"
                idKey = "effectId"
                httpMethodEnum = HttpMethodEnum.DELETE
            }
            DressCollectionContract.DressType.InMicQueue -> {
                interfaceName = "/api/dress/effect/apply"
                idKey = "effectId"
                httpMethodEnum = HttpMethodEnum.DELETE
            }
            else -> {
            }
        }
        val isDecoration = isDecorationTemp
        if (interfaceName.isEmpty() || idKey.isEmpty()) {
            listener.onRequestFail(dressType)
            return
        }

        val httpMethodEnumTemp = httpMethodEnum
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Any>() {

            override fun onRequestSuccess(t: Any) {
                listener.onRequestSuccess(dressType)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener.onRequestFail(dressType, errMsg, errno)
            }

            override fun onParseData(jsonObject: JSONObject?): Any? {
                if (jsonObject == null) {
                    return null
                }
                if (isDecoration) {
                    val jsonArray = jsonObject.optJSONArray("applyingDecorations")
                    BaseUserConfig.ins().updateAllUsingDressInfo(jsonArray)
                } else {
                    if (dressType == DressCollectionContract.DressType.OnMicQueue) {
                        // On removal the locally stored on-mic id becomes 0, not the id that was
                        // removed.
                        BaseUserConfig.ins().updateUsingOnMicDecorationAnimationId(0)
                    } else if (dressType == DressCollectionContract.DressType.InMicQueue) {
                        BaseUserConfig.ins().updateUsingInMicDecorationAnimationId(0)
                    }
                }
                return Any()
            }
        })
                .interfaceName(interfaceName)
                .httpMethodEnum(httpMethodEnumTemp)
                .param("type", dressType.type)
                .param(idKey, id.toString())
                .filterErrorCode(900019,900015,450014)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    override fun setDressInfoUpdateCallback(dressInfoUpdateCallback: DressCollectionContract.IModel.IDressInfoUpdateCallback) {
        this.dressInfoUpdateCallback = dressInfoUpdateCallback
    }

    /**
     * Synchronized so concurrent calls cannot interleave the compare and the slot writes. The
     * equality test checks only gender, the queue fields and item count. Two infos with the same
     * number of different items count as equal, so only a slot change can then trigger a reload.
     */
    @Synchronized
    override fun setDressInfo(context: Context, info: DressInfo, appliedList: ArrayList<DressDetailsInfo>?, callback: AnimationManagerV2.Companion.OnDownloadDressCollectListener) {
        val dressInfo = this.dressInfo
        val isEqual =
                if (dressInfo != null) {
                    dressInfo.gender == info.gender && dressInfo.inMicQueue == info.inMicQueue && dressInfo.onMicQueue == info.onMicQueue && dressInfo.items?.size ==  info.items?.size

                } else {
                    false
                }

        val animationDecorationInfo = provideAnimationInfo(appliedList)
        // isDressDetailChange returns null when both sides are null; the == true check treats that
        // as no change.
        val isStateChange = isDressDetailChange(animationDecorationInfo.first.first, carInfo) == true ||
                isDressDetailChange(animationDecorationInfo.first.second, pendantInfo) == true ||
                isDressDetailChange(animationDecorationInfo.second.first, onMicInfo) == true ||
                isDressDetailChange(animationDecorationInfo.second.second, inMicInfo) == true

        // On any difference the info and all four slots are replaced together before the download
        // starts, so downloadAnim reads the new ids.
        if (!isEqual || isStateChange) {
            this.dressInfo = info
            carInfo = animationDecorationInfo.first.first
            pendantInfo = animationDecorationInfo.first.second
            onMicInfo = animationDecorationInfo.second.first
            inMicInfo = animationDecorationInfo.second.second
            downloadAnim(context, callback)
        }
    }

    /**
     * Nothing is downloaded when the optimize check below holds. The pendant id is not passed;
     * only the car decorationId and the two mic effectIds are.
     */
    override fun downloadAnim(context: Context, callback: AnimationManagerV2.Companion.OnDownloadDressCollectListener) {
        if (isOptimizeSateWithOutModule()) {
            return
        }
        AnimationManagerV2.getDressCollectionAnim(context, carInfo?.decorationId, onMicInfo?.effectId, inMicInfo?.effectId, callback)
    }

    /**
     * True only when the global optimize state is on and the preview module contains type 14.
     */
    private fun isOptimizeSateWithOutModule():Boolean{
        val checkOptimizeSateWithOutModule = OptimizeOpenConfig.checkOptimizeSateWithOutModule()
        val containOneTypeTYPE_OTHER = OptimizeOpenConfig.ModuleType.Preview.containOneType(14)
        return checkOptimizeSateWithOutModule && containOneTypeTYPE_OTHER
    }

    /**
     * Picks first if it is applied, else second if it is applied, else null, which clears the
     * slot. For example, a first that is not applied and a second that is applied gives second.
     * Only car, pendant and the two mic queues change a slot and notify. Other types are ignored.
     * dressInfo must already be set.
     */
    override fun setDressUpdate(dressType: DressCollectionContract.DressType, changedDressInfo: Pair<DressDetailsInfo?, DressDetailsInfo?>) {
        val decorationInfo = if (changedDressInfo.first?.hasApply() == true) {
            changedDressInfo.first
        } else {
            changedDressInfo.second?.takeIf {
                it.hasApply()
            }
        }
        var isUsedChange = false
        when(dressType){
            DressCollectionContract.DressType.Car->{
                carInfo = decorationInfo
                isUsedChange = true
            }
            DressCollectionContract.DressType.Pendant->{
                pendantInfo = decorationInfo
                isUsedChange = true
            }
            DressCollectionContract.DressType.OnMicQueue->{
                onMicInfo = decorationInfo
                isUsedChange = true
            }
            DressCollectionContract.DressType.InMicQueue->{
                inMicInfo = decorationInfo
                isUsedChange = true
            }
            else -> {}
        }
        if (isUsedChange) {
            dressInfoUpdateCallback?.refreshDressInfo(dressInfo!!, carInfo, pendantInfo, onMicInfo, inMicInfo)
        }
    }

    /**
     * Scans the applied list into ((car, pendant), (onMic, inMic)). When a type appears twice, the
     * later item wins. Items of other types and a null or empty list leave the slots null.
     */
    private fun provideAnimationInfo(list: ArrayList<DressDetailsInfo>?):Pair<Pair<DressDetailsInfo?, DressDetailsInfo?>, Pair<DressDetailsInfo?, DressDetailsInfo?>>{
        var carInfo:DressDetailsInfo? = null
        var onMicInfo:DressDetailsInfo? = null
        var inMicInfo:DressDetailsInfo? = null
        var pendantInfo:DressDetailsInfo? = null
        if (list != null) {
            if (list.isNotEmpty()){
                list.forEach {
                    when(it.type){
                        DressCollectionContract.DressType.Car.type -> {
                            carInfo = it
                        }
                        DressCollectionContract.DressType.OnMicQueue.type -> {
                            onMicInfo = it
                        }
                        DressCollectionContract.DressType.InMicQueue.type -> {
                            inMicInfo = it
                        }
                        DressCollectionContract.DressType.Pendant.type -> {
                            pendantInfo = it
                        }
                    }
                }
            }
        }
        return Pair(Pair(carInfo, pendantInfo), Pair(onMicInfo, inMicInfo))
    }

    /**
     * Three-valued result. It is null when both are null and true when exactly one is null. When
     * both exist, it compares only type, decorationId and effectId.
     */
    private fun isDressDetailChange(first: DressDetailsInfo?, second:DressDetailsInfo?):Boolean?{
        return if (first != null && second != null) {
            first.type != second.type || first.decorationId != second.decorationId || first.effectId != second.effectId
        } else if (first == null && second == null) {
            null
        } else {
            true
        }
    }

    /**
     * Runs only when the flag is exactly false, so its initial null also skips; a caller must set
     * false first. The flag becomes true before sending and no failure path resets it, so later
     * calls do nothing until it is set back to false.
     */
    override fun requestUserPanelEntity(context: Context) {
        if (isUserPanelEntityRequested != false){
            return
        }
        isUserPanelEntityRequested = true
        // Only a null userId falls back to the logged-in user's id. An empty string is sent as is.
        val requestUid: String = userId ?: BaseUserConfig.ins().userId
        OwnRequest.OwnRequestBuilder<PanelUserEntity?>(context, object : OwnRequest.OwnRequestCallback<PanelUserEntity>() {
            override fun onParseData(jsonObject: JSONObject?): PanelUserEntity? {
                if (jsonObject == null) {
                    return null
                }
                return PanelUserEntity(jsonObject)
            }
            // The second request merges part2 data into the same entity returned by the panel
            // request, so both end up in one object.
            override fun onRequestSuccess(panelUserEntity: PanelUserEntity) {
                OwnRequest.OwnRequestBuilder<PanelUserEntity?>(context, object : OwnRequest.OwnRequestCallback<PanelUserEntity>() {
                    override fun onParseData(jsonObject: JSONObject?): PanelUserEntity {
                        panelUserEntity.updatePart2Information(UserPartInfo2(jsonObject))
                        // The merged entity is saved to the user config only when it passes
                        // assertSelfNonNull and requestUid is the logged-in user.
                        if (panelUserEntity.assertSelfNonNull()) {
                            val config = BaseUserConfig.ins()
                            if (config.isLogin(requestUid)) {
                                config.onSave(panelUserEntity)
                            }
                        }
                        return panelUserEntity
                    }
                    override fun onRequestSuccess(result: PanelUserEntity) {
                        user = panelUserEntity
                        this@DressCollectionModel.panelUser = panelUserEntity
                        // Notifies only when the server's visibility differs from the current
                        // value, which avoids redundant redraws.
                        if (isShowUserDoll != panelUserEntity.showDressInfo()){
                            isShowUserDoll = panelUserEntity.showDressInfo()
                            dressInfoUpdateCallback?.refreshByUserDollChanged()
                        }
                        IMManagerParty.instance().syncPrivateFriend(panelUserEntity, panelUserEntity.relationShip)
                    }
                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                    }
                })
                        .interfaceName("/api/user/information/part2")
                        .httpMethodEnum(HttpMethodEnum.GET)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                        .param("userId", requestUid)
                        .param("source", "profile")
                        .isShowToast(false)
                        .buildOwn()
                        .enqueue()
            }
            override fun onRequestFailed(errno: Int, errMsg: String?) {
            }
        })
                .interfaceName("/api/user/panel")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("userId", requestUid)
                .buildOwn()
                .enqueue()
    }

    /**
     * Fetches one item's details by id and type with toasts off. A null body parses to null.
     */
    override fun requestMicEffectInfo(context: Context, dressType: DressCollectionContract.DressType, id: Int, listener: DressCollectionContract.IModel.IDressDetailListener) {
        OwnRequest.OwnRequestBuilder<DecorationInfo?>(context, object : OwnRequest.OwnRequestCallback<DecorationInfo>() {
            override fun onParseData(jsonObject: JSONObject?): DecorationInfo? {
                if (jsonObject == null) {
                    return null
                }
                return DecorationInfo(jsonObject)
            }
            override fun onRequestSuccess(decorationInfo: DecorationInfo) {
                listener.onRequestSuccess(decorationInfo)
            }
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener.onRequestFail()
            }
        })
                .interfaceName("/api/decoration/info")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("id", id.toString())
                .param("type", dressType.type)
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }

    override fun providePreviewPageRequestCode(): Int = previewRequestCode

    /**
     * Maps raw 0..100 into 0..90; for example, 100 gives 90. A value equal to the last one
     * returned gives null, so callers can skip redundant updates.
     */
    override fun provideDownloadProgress(progress: Int): Int? {
        var result: Int? = ceil(progress * progressConfigDownloading).toInt()
        if (currentProgress == result) {
            result = null
        } else {
            currentProgress = result!!
        }
        return result
    }

    override fun provideDownloadDecompressProgress(progress: Int): Int? {
        // Maps 0..100 into 90..95; for example, 100 gives 90 + 5 = 95. Because currentProgress is
        // shared, an input of 0 right after a download ending at 90 also gives 90 and returns
        // null.
        var result: Int? = progressConfigDecompressingInt + ceil(progress * progressConfigDecompressing).toInt()
        if (currentProgress == result) {
            result = null
        } else {
            currentProgress = result!!
        }
        return result
    }

    override fun provideDownloadCombineProgress(progress: Int): Int? {
        // Maps 0..100 into 95..100; for example, 100 gives 95 + 5 = 100. Equal to the last value
        // returned means null.
        var result: Int? =progressConfigCombiningInt + ceil(progress * progressConfigCombining).toInt()
        if (currentProgress == result) {
            result = null
        } else {
            currentProgress = result!!
        }
        return result
    }

    override fun provideCurrentProgress(): Int = currentProgress

    /**
     * Returns what the last successful requestDressCollection cached for that type, or null for an
     * uncached or unlisted type.
     */
    override fun provideDressExtraEntity(dressType: DressCollectionContract.DressType): DressCollectionExtraEntity? {
        return when (dressType) {
            DressCollectionContract.DressType.Pendant -> pendantExtraEntity
            DressCollectionContract.DressType.Panel -> panelExtraEntity
            DressCollectionContract.DressType.OnMicQueue -> onMicExtraEntity
            DressCollectionContract.DressType.InMicQueue -> inMicExtraEntity
            DressCollectionContract.DressType.Car -> carExtraEntity
            DressCollectionContract.DressType.BUBBLE -> bubbleExtraEntity
            DressCollectionContract.DressType.HOME -> profileExtraEntity
            else -> null
        }
    }

    class DressCollectionAnimationEntity(val carDecorationAnimationEntity: CarDecorationAnimationEntity?, val onMicQueueAnimationEntity: BeginSingAnimationEntity?, val inMicQueueAnimationEntity: AbsLottieAnimationEntity?, val pendantDetailsInfo: DressDetailsInfo?)
}
