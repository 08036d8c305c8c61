/*
 * Declares the view, presenter and model roles of the family anchor screen. The presenter calls
 * IModel.requestAnchorList with a callback and passes its results on to the matching IView
 * methods; the offset travels through every step so the view can tell a first page from a later
 * one.
 */
package com.pelnoren.chunk.controller.activity.family.anchor

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.family.FamilyMemberEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

class FamilyAnchorContract {

	interface IView: MVPFrameContract.IView<FragmentActivity> {
		fun onReceivedAnchorListSuccess(offset: Int, anchorNum: Int, list: ArrayList<FamilyMemberEntity>)
		fun onReceivedAnchorListFail(offset: Int, errno: Int, errMsg: String?)
	}

	abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>() {
		abstract fun onGuideClick()
		/**
		 * The default 0 requests the first page.
		 */
		abstract fun requestAnchorList(offset: Int? = 0)
		abstract fun onAvatarClick(user: BaseUserEntity)
	}

	interface IModel: MVPFrameContract.IModel {
		fun onChangeFamilyId(familyId: Int)
		fun requestAnchorList(context: Context, offset: Int?, callback: IRequestAnchorListCallback)

		interface IRequestAnchorListCallback {
			fun onRequestSuccess(offset: Int, anchorNum: Int, list: ArrayList<FamilyMemberEntity>)
			fun onRequestFail(offset: Int, errno: Int, errMsg: String?)
		}

	}

}
