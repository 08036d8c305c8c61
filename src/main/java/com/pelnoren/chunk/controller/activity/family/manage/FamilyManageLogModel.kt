/*
 * Fetches one page of family management logs with a GET request and parses its "logs" array into
 * ManageLogEntity objects. Results go to the single IManageLogCallback registered through
 * setCallback. An offsetTime of 0 marks the request as the first page.
 */
package com.pelnoren.chunk.controller.activity.family.manage

import android.content.Context
import android.text.TextUtils
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.family.manage.FamilyManageLogContract.IModel.IManageLogCallback
import com.pelnoren.chunk.model.family.manage.ManageLogEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray
import org.json.JSONObject

class FamilyManageLogModel : FamilyManageLogContract.IModel {
    /**
     * Must be registered before requestFamilyManageLog; while it is null, responses are dropped
     * without notice.
     */
    private var mCallback: IManageLogCallback? = null
    override fun setCallback(mCallback: IManageLogCallback) {
        this.mCallback = mCallback
    }

    override fun requestFamilyManageLog(context: Context?, familyId: String?, target: String?, offsetTime: Long) {
        // A missing context or an empty familyId fails at once with errno -1 and sends no request,
        // so the presenter shows its normal failure handling.
        if (context == null || TextUtils.isEmpty(familyId)) {
            if (this.mCallback != null) {
                this.mCallback?.onRequestFamilyManageLogFailed(-1, "context is null")
            }
            return
        }

        val builder1 = OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.OwnRequestCallback<List<ManageLogEntity>>() {
                    override fun onRequestSuccess(t: List<ManageLogEntity>) {
                        if (this@FamilyManageLogModel.mCallback != null) {
                            // isFirst comes from the offset. retry passes 0L, giving true, which
                            // leads to setData. loadMore passes the last item's offset, giving
                            // false, which leads to addData.
                            this@FamilyManageLogModel.mCallback?.onRequestFamilyManageLogSuccess(offsetTime == 0L, t)
                        }
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        if (mCallback != null) {
                            mCallback?.onRequestFamilyManageLogFailed(errno, errMsg)
                        }
                    }

                    // A null body or a missing "logs" array yields an empty list. On the first
                    // page, the presenter turns that into the empty state.
                    override fun onParseData(jsonObject: JSONObject?): List<ManageLogEntity> {
                        val list: MutableList<ManageLogEntity> = ArrayList()
                        if (jsonObject != null) {
                            val manageLogs: JSONArray? = jsonObject.optJSONArray("logs")
                            if (manageLogs != null) {
                                val len: Int = manageLogs.length()
                                for (i in 0 until len) {
                                    // optJSONObject returns null for a non-object element, and an
                                    // entity is still built from it and added, so the list count
                                    // always equals the array length.
                                    val manageLogJson: JSONObject? = manageLogs.optJSONObject(i)

                                    val manageLog: ManageLogEntity = ManageLogEntity(manageLogJson)
                                    list.add(manageLog)
                                }
                            }
                        }

                        return list
                    }
                })
                .interfaceName("/v2/api/family/admin/logs")
                .httpMethodEnum(HttpMethodEnum.GET)

                .filterErrorCode(460020)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("familyId", familyId)
                .param("offsetTime", offsetTime.toString())
        // The target parameter is sent only when it is non-null; otherwise the request carries
        // only familyId and offsetTime.
        if (target != null) {
            builder1.param("target", target)
        }
        val mRequest = builder1.buildOwn()
        // The request runs asynchronously, so the callbacks above fire later, after this method
        // returns.
        mRequest.enqueue()
    }
}
