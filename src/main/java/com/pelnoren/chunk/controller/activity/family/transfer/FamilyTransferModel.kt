/*
 * Sends the two network requests behind the family transfer screen and reports each result to a
 * single stored callback. One request fetches a page of family members and the other changes the
 * family owner. A successful ownership change also updates the signed-in user's locally cached
 * role and title in that family before the callback is told about the success.
 */
package com.pelnoren.chunk.controller.activity.family.transfer

import android.content.Context

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.family.FamilyMembersEntity
import com.pelnoren.chunk.model.family.GroupRoleEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

/**
 * FamilyTransferModel
 *
 */
open class FamilyTransferModel :
    FamilyTransferContract.IModel {
    /**
     * Holds the one listener for results; setting it again replaces the earlier one, and if it is
     * null, results are silently dropped.
     */
    private var mCallback: FamilyTransferContract.IModel.ITransferFamilyCallback? = null
    override fun provideSource(): FamilyConfig.Source {
        return FamilyConfig.Source.Transfer
    }

    override fun setCallback(mCallback: FamilyTransferContract.IModel.ITransferFamilyCallback) {
        this.mCallback = mCallback
    }

    override fun requestFamilyMember(context: Context?, familyId: String?, keyword: String?, orderBy: String?, orderType: String?, offset: Int) {
        // A null context or a null or empty familyId fails at once with errno -1, and nothing is
        // sent.
        if (context == null || familyId.isNullOrEmpty()) {
            mCallback?.onRequestFamilyMemberFailed(-1, "context is null", orderBy)
            return
        }
        val builder=OwnRequest.OwnRequestBuilder(context, object :
            OwnRequest.OwnRequestCallback<FamilyMembersEntity>() {
            override fun onParseData(jsonObject: JSONObject?): FamilyMembersEntity {
                return FamilyMembersEntity(jsonObject)
            }

            override fun onRequestSuccess(t: FamilyMembersEntity) {
                // Marks the page as the first when offset was 0: offset 0 gives true and offset 20
                // gives false.
                mCallback?.onRequestFamilyMemberSuccess(offset==0,t,orderBy)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onRequestFamilyMemberFailed(errno, errMsg,orderBy)
            }
        })
            .interfaceName("/v2/api/family/members").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(
            HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("source",provideSource().source())
            .param("familyId",familyId).param("offset",offset.toString())
        // Optional filters are added only when they are not null, so the server uses its defaults
        // for any that are left out.
        keyword?.let {
            builder.param("keyword",it)
        }
        orderBy?.let {
            builder.param("orderBy",it)
        }
        orderType?.let {
            builder.param("orderType",it)
        }
        builder.buildOwn().enqueue()
    }

    override fun requestTransferFamily(context: Context?, familyId: String?, targetUserId: String?) {
        // This uses the same early failure as the member request, reporting errno -1 without a
        // network call.
        if (context == null || familyId.isNullOrEmpty()) {
            mCallback?.onRequestTransferFamilyFailed(-1, "context is null")
            return
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(t: JSONObject) {
                // Looks for entries in userChanges for the current user. When the cached family
                // matches familyId, it stores the new role and title from that entry.
                kotlin.run {
                    val changes = t.optJSONArray("userChanges")
                    // Returning from the run block only skips the update, so the success callback
                    // below still fires when userChanges is missing or empty.
                    if (changes == null || changes.length() <= 0) return@run
                    val length = changes.length()
                    for (i in 0 until length) {
                        val changed = changes.optJSONObject(i)
                        if (changed.optInt("userId") != BaseUserConfig.ins().userIdInt) continue
                        val userFamily = BaseUserConfig.ins().userFamily
                        // Entries are skipped when the user's cached family is a different one, or
                        // when no family is cached at all.
                        if (familyId != userFamily?.familyId?.toString()) continue
                        val role = changed.optString("role")
                        val title = changed.optString("title")
                        BaseUserConfig.ins().updateUserFamily(userFamily,
                            GroupRoleEntity(role, title)
                        )
                    }
                }
                // The success callback fires only after any cached role change has been applied.
                mCallback?.onRequestTransferFamilySuccess()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onRequestTransferFamilyFailed(errno, errMsg)
            }

        }).interfaceName("/v2/api/family/owner").httpMethodEnum(
            HttpMethodEnum.PATCH).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("targetUserId",targetUserId?:"").param("familyId", familyId).buildOwn().enqueue()


    }

}
