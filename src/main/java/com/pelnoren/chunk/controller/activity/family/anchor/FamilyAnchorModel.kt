/*
 * Fetches one page of a family's anchors with a GET to /v2/api/family/anchors, sending the stored
 * family id and the offset. The family id is 0 until onChangeFamilyId sets it. The JSON body is
 * parsed into a pair of the total anchor count and the page's members, which is handed to the
 * callback together with the requested offset, a null offset becoming 0.
 */
package com.pelnoren.chunk.controller.activity.family.anchor

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.family.FamilyMemberEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONArray
import org.json.JSONObject

class FamilyAnchorModel: FamilyAnchorContract.IModel {

	private var mFamilyId: Int = 0

	override fun onChangeFamilyId(familyId: Int) {
		mFamilyId = familyId
	}

	override fun requestAnchorList(context: Context, offset: Int?, callback: FamilyAnchorContract.IModel.IRequestAnchorListCallback) {
		OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Pair<Int, ArrayList<FamilyMemberEntity>>>() {
			override fun onParseData(jsonObject: JSONObject?): Pair<Int, ArrayList<FamilyMemberEntity>>? {
				if (jsonObject == null) {
					return null
				}
				// A missing anchorNum counts as 0; a missing or empty anchors array yields an
				// empty list with that count rather than a failure.
				val mAnchorNum: Int = jsonObject.optInt("anchorNum", 0)
				val mAnchorArray: JSONArray? = jsonObject.optJSONArray("anchors")
				val mList: ArrayList<FamilyMemberEntity> = ArrayList()
				if (mAnchorArray == null || mAnchorArray.length() == 0) {
					return Pair(mAnchorNum, mList)
				}
				for (index in 0 until mAnchorArray.length()) {
					val mAnchorItem: FamilyMemberEntity? = FamilyMemberEntity(mAnchorArray.optJSONObject(index))
					mAnchorItem?.let {
						mList.add(it)
					}
				}
				return Pair(mAnchorNum, mList)
			}

			override fun onRequestSuccess(t: Pair<Int, ArrayList<FamilyMemberEntity>>) {
				callback.onRequestSuccess(offset ?: 0, t.first, t.second)
			}

			override fun onRequestFailed(errno: Int, errMsg: String?) {
				callback.onRequestFail(offset ?: 0, errno, errMsg)
			}

		})
				.httpMethodEnum(HttpMethodEnum.GET)
				.interfaceName("/v2/api/family/anchors")
				.param("familyId", mFamilyId.toString())
				.param("offset", (offset ?: 0).toString())
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.buildOwn()
				.enqueue()
	}

}
