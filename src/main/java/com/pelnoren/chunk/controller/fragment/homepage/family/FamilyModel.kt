/*
 * Caches the user's family and a tri-state checked flag, and runs the asynchronous family info
 * request. On success it marks the flag and notifies the caller. It then lets BaseUserConfig
 * compare the new family with the stored one and applies each reported change (left, joined,
 * updated) to the IM chat layer, and finally caches the entity. On failure it clears the cache and
 * sets the flag from the error code before notifying the caller. Both plain callback overloads
 * delegate to the overloads that carry server time.
 */
package com.pelnoren.chunk.controller.fragment.homepage.family

import android.content.Context
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.chunk.model.family.update.FamilyUpdatedResult
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

/**
 * 功能作用：家族的主页 & 家族中心界面 Model
 */
class FamilyModel : FamilyContract.IModel {

    /**
     * 家族验证结果，
     * null --> 尚未校验
     * true --> 校验完成
     * false --> 校验失败
     */
    private var mFamilyChecked: Boolean? = null

    /**
     * 家族的缓存结果
     */
    private var mAbsGroupEntity: FamilyEntity? = null

    /**
     * 家族是否已校验
     */
    override fun provideIsFamilyChecked(): Boolean {
        // Both null and false give false; only an explicit true counts as checked.
        return mFamilyChecked != null && mFamilyChecked == true
    }

    override fun provideIsFamilyCheckedResult(): FamilyEntity? {
        return mAbsGroupEntity
    }

    override fun changeFamilyCheckedResult(family: FamilyEntity?) {
        // Lets the presenter overwrite the cache without a request, including setting it to null.
        mAbsGroupEntity = family
    }

    override fun requestFamilyCheck(context: Context, callback: FamilyContract.IModel.IFamilyCheckCallback) {
        // GET request with no loading UI, run asynchronously by enqueue; error code 460017 is
        // passed to filterErrorCode.
        OwnRequest.OwnRequestBuilder(
                context,
                object : OwnRequest.OwnRequestCallback<FamilyEntity>() {
                    override fun onRequestSuccess(t: FamilyEntity, serverTimeMillis: Long) {
                        // The flag is set before the caller is notified, so the caller already
                        // sees provideIsFamilyChecked as true.
                        mFamilyChecked = true
                        //验证家族成功
                        callback.onRequestSuccess(t)

                        // 之前没加入家族是 null ， 现在能查到家族信息，那么需要进行初始化，并将加入家族群 & 家族频道 & 通知构建大家族频道信息模型
                        val familyConfigChangeResult: FamilyUpdatedResult? = BaseUserConfig.ins().updateUserFamily(t, null)

                        // The three change kinds are checked independently, so one response can
                        // trigger leaving one group and joining another, in that order.
                        if (familyConfigChangeResult != null) {
                            // Leaves the old family's chat group by its groupId, stamped with the
                            // server time of this response.
                            if (familyConfigChangeResult.removedFamily != null) { // 退出了家族
                                IMManagerParty.instance()
                                        .extChat
                                        .callSyncLeaveFamilyChatGroupBecauseLeaveFamily(1, familyConfigChangeResult.removedFamily!!.groupId, serverTimeMillis)
                            }
                            if (familyConfigChangeResult.appendedFamily != null) { // 加入新的家族
                                IMManagerParty.instance()
                                        .extChat.initGroupConversationMemberModule(BaseUserConfig.ins().userIdInt, familyConfigChangeResult.appendedFamily) // 创建家族群组频道 和 更新父家族关系
                            }
                            if (familyConfigChangeResult.updatedFamily != null) { // 更新家族信息
                                IMManagerParty.instance()
                                        .extChat
                                        .callSyncFamilyGroupChatConversationFamilyInformation(familyConfigChangeResult.updatedFamily!!)
                            }
                        }

                        // Cached last, after the callback and the IM sync have already run with
                        // the new entity.
                        mAbsGroupEntity = t
                    }

                    override fun onRequestSuccess(t: FamilyEntity) {
                        // With no server time supplied, it uses a server time estimated from the
                        // local clock.
                        onRequestSuccess(t, TimeFormat.getServerTimeMillisByLocal())
                    }

                    // The flag becomes true only for error 460017; every other code sets it to
                    // false.
                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        //验证家族失败
                        mFamilyChecked = errno == 460017
                        //置空家族缓存
                        mAbsGroupEntity = null

                        callback.onRequestFail(errno, errMsg)
                    }

                    /**
                     * 解析家族数据
                     */
                    override fun onParseData(json: JSONObject?): FamilyEntity {
                        // Only the nested family object is read, and the server-time overload
                        // below ignores the time.
                        return FamilyEntity(json?.optJSONObject("family"))
                    }

                    override fun onParseData(json: JSONObject?, serverTimeMillis: Long): FamilyEntity {
                        return onParseData(json)
                    }

                }
        )
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName("/v2/api/user/family/info")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(460017)
                .buildWithSerTimeOwn()
                .enqueue()
    }

}
