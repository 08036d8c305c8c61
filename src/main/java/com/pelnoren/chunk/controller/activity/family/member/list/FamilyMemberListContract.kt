/*
 * Declares the view, presenter and model types of the member list screen on top of the family
 * transfer contract. The view and presenter add nothing of their own. The model adds four member
 * operations, and each one reports back through one of three callback interfaces, so role,
 * kick-out and title results stay apart.
 */
package com.pelnoren.chunk.controller.activity.family.member.list

import android.content.Context

import com.pelnoren.chunk.controller.activity.family.transfer.FamilyTransferContract
import com.pelnoren.chunk.controller.activity.family.transfer.FamilyTransferModel
import com.pelnoren.chunk.controller.activity.family.transfer.FamilyTransferPresenter
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity

class FamilyMemberListContract {

    interface IView : FamilyTransferContract.IView {

    }

    abstract class IPresenter : FamilyTransferPresenter<IView, IModel>() {

    }

    abstract class IModel : FamilyTransferModel() {

        /**
         * The action string is sent unchanged as the request's action parameter.
         */
        abstract fun requestDeputy(context: Context, familyId: String, userId: Int, action: String, callback: ISetDeputyCallback)

        abstract fun requestKickOutCheck(context: Context, familyId: String, userId: Int, callback: ISetKickOutCallback)

        abstract fun requestKickOutFamily(context: Context, familyId: String, userId: Int, callback: ISetKickOutCallback)

        abstract fun requestSetTitle(context: Context, familyId: String, userId: Int, title: String?, callback: ISetTitleCallback)

        interface ISetDeputyCallback {

            fun requestDeputySuccess(changedTitle: String?)

            fun requestDeputyFail(error: Int, errMsg: String?)
        }

        /**
         * Shared by the kick-out check and the kick-out itself; failures of both arrive through
         * requestDeputyFail.
         */
        interface ISetKickOutCallback {

            fun requestKickOutCheckSuccess(rooms: List<FamilyRoomEntity>, hasActivity: Boolean, reJoinTime: Long)

            fun requestKickOutSuccess()

            fun requestDeputyFail(error: Int, errMsg: String?)
        }

        interface ISetTitleCallback {

            fun requestTitleSuccess(title: String?)

            fun requestTitleFail(error: Int, errMsg: String?)
        }
    }
}
