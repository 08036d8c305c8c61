/*
 * Asks the server whether the logged-in user has a given role (owner, admin or member) in a family
 * and reports the result to a listener. Each public check passes the user id from BaseUserConfig,
 * its role string and its own filter codes to checkFamilyManageImp. That method rejects bad
 * arguments locally, then posts the check and forwards the outcome. Success is judged only by the
 * request succeeding; the response body is never read.
 */
package com.pelnoren.chunk.controller.activity.family

import android.content.Context
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class FamilyManageCheckModel {
    private val actionOwner = "owner" //建立者
    private val actionAmin = "admin" //管理者
    private val actionMember = "member" //成员

    fun checkFamilyOwner(
        context: Context,
        familyId: Int,
        listener: FamilyManageCheckListener?
    ) {
        checkFamilyManageImp(
            context,
            BaseUserConfig.ins().userIdInt,
            familyId,
            actionOwner,
            listener,
            460018,
            460017
        )
    }

    fun checkFamilyAdministrator(
        context: Context,
        familyId: Int,
        listener: FamilyManageCheckListener?
    ) {
        checkFamilyManageImp(
            context, BaseUserConfig.ins().userIdInt, familyId, actionAmin, listener,
            460020,
            460017
        )
    }

    fun checkFamilyMember(context: Context, familyId: Int, listener: FamilyManageCheckListener?) {
        checkFamilyManageImp(
            context, BaseUserConfig.ins().userIdInt, familyId, actionMember, listener,
            460017
        )
    }

    /**
     * filterCode is spread into filterErrorCode unchanged, so the owner and admin checks pass two
     * codes and the member check passes one.
     */
    private fun checkFamilyManageImp(
        context: Context,
        checkedUserId: Int,
        familyId: Int,
        action: String,
        listener: FamilyManageCheckListener?,
        vararg filterCode: Int
    ) {
        // A zero user id, a zero family id or an empty action fails at once with error code 0, and
        // no request is sent.
        if (checkedUserId == 0 || familyId == 0 || action.isEmpty()) {
            listener?.onCheckError(0, "参数检测不合法")
            return
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(t: JSONObject) {
                // Any successful response counts as a pass, whatever the JSON contains.
                listener?.onCheckPass()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener?.onCheckError(errno, errMsg)
            }
        })
            .interfaceName("/v2/api/family/manage/check")
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("userId", checkedUserId.toString())
            .param("familyID", familyId.toString())
            .param("action", action)
            .filterErrorCode(*filterCode)
            .buildOwn()
            .enqueue()
    }

    /**
     * The listener is nullable in every check: with null, the request still runs but its result is
     * dropped.
     */
    interface FamilyManageCheckListener {
        //检测失败
        fun onCheckError(error: Int, errMsg: String?)

        //检测通过
        fun onCheckPass()
    }
}
