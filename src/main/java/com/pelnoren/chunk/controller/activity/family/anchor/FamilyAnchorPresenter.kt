/*
 * Coordinates the family anchor screen between the activity and FamilyAnchorModel. When the view
 * receives its intent, the "family_id" extra is handed to the model, and when the view is created
 * the first page is requested. Results from the model are forwarded to the view with their offset,
 * count and list as received; guide and avatar taps open dialogs on the view's activity.
 */
package com.pelnoren.chunk.controller.activity.family.anchor

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.family.anchor.FamilyAnchorGuideDialog
import com.pelnoren.chunk.model.family.FamilyMemberEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig

class FamilyAnchorPresenter: FamilyAnchorContract.IPresenter() {

	override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
		super.onIViewReceivedIntent(intent, isRestored, savedState)
		// With no intent the model keeps its family id of 0.
		intent?.let {
			val mFamilyId: Int? = it.getIntExtra("family_id", 0)
			mModel.onChangeFamilyId(mFamilyId ?: 0)
		}
	}

	override fun onIViewCreated() {
		super.onIViewCreated()
		requestAnchorList()
	}

	override fun onGuideClick() {
		val mActivity: FragmentActivity = mView.onProvideViewInstance()
		val mDialog: FamilyAnchorGuideDialog? = FamilyAnchorGuideDialog()
		mDialog?.setDependentActivity(mActivity)
		DialogHint.make(mDialog).show()
	}

	override fun requestAnchorList(offset: Int?) {
		val mActivity: FragmentActivity = mView.onProvideViewInstance()
		// Only an explicit offset 0 shows the loading state; a null offset is still sent as 0 by
		// the model but skips it.
		if (offset != null && offset == 0) {
			mView.onReceivedDisplayLoadingInstructions()
		}
		mModel.requestAnchorList(mActivity, offset, object : FamilyAnchorContract.IModel.IRequestAnchorListCallback {
			override fun onRequestSuccess(offset: Int, anchorNum: Int, list: ArrayList<FamilyMemberEntity>) {
				mView.onReceivedAnchorListSuccess(offset, anchorNum, list)
			}

			override fun onRequestFail(offset: Int, errno: Int, errMsg: String?) {
				mView.onReceivedAnchorListFail(offset, errno, errMsg)
			}
		})
	}

	override fun onAvatarClick(user: BaseUserEntity) {
		UserPanelDialog.show(mView.onProvideViewInstance(), "from_family_anchor",
				user.userId, user, false, FollowConfig.FollowSource.FAMILY_FOLLOW, null)
	}

}
