/*
 * Presenter that tags user panels opened from here as coming from family member.
 */
package com.pelnoren.chunk.controller.activity.family.member.search

class FamilyMemberSearchPresenter: FamilyMemberSearchContract.IPresenter() {

    override fun onUserPanelOrigin(): String = "from_family_member"

}
