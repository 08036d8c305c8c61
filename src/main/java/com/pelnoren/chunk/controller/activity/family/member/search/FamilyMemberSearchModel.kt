/*
 * Member-search model that reuses the member-list model and reports the member list as its source.
 */
package com.pelnoren.chunk.controller.activity.family.member.search

import com.pelnoren.chunk.controller.activity.family.FamilyConfig

class FamilyMemberSearchModel: FamilyMemberSearchContract.IModel() {

    override fun provideSource(): FamilyConfig.Source = FamilyConfig.Source.MemberList

}
