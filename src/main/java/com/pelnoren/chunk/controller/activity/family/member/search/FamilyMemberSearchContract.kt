/*
 * Declares the member-search contract as empty subtypes. The model reuses the member-list model,
 * and the view and presenter reuse the family transfer contract, so member search inherits their
 * behaviour unchanged.
 */
package com.pelnoren.chunk.controller.activity.family.member.search

import com.pelnoren.chunk.controller.activity.family.member.list.FamilyMemberListModel
import com.pelnoren.chunk.controller.activity.family.transfer.FamilyTransferContract
import com.pelnoren.chunk.controller.activity.family.transfer.FamilyTransferPresenter

class FamilyMemberSearchContract {

    abstract class IModel: FamilyMemberListModel() {

    }

    interface IView: FamilyTransferContract.IView {

    }

    abstract class IPresenter: FamilyTransferPresenter<IView, IModel>() {

    }
}
