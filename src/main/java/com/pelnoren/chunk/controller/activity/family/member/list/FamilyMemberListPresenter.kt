/*
 * Supplies the member list presenter's search action and the origin tag for user panels opened
 * from this screen.
 */
package com.pelnoren.chunk.controller.activity.family.member.list

import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

import com.pelnoren.chunk.controller.activity.family.member.search.FamilyMemberSearchActivity

class FamilyMemberListPresenter : FamilyMemberListContract.IPresenter() {

    override fun onSearchClick(mActivityLauncher: ActivityResultLauncher<Intent>) {
        // Without a family id the search screen is not opened; otherwise the id, chat flag, group
        // id and the caller's launcher go to FamilyMemberSearchActivity.
        val fid = mFamilyId ?: return
        FamilyMemberSearchActivity.open(mView.onProvideViewInstance(),
                familyId = fid,
                isFromChat = isFromChat,
                groupId = groupId,
                activityLauncher = mActivityLauncher)
    }

    override fun onUserPanelOrigin(): String = "from_family_member"
}
