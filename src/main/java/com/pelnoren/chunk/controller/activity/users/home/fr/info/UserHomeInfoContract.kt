/*
 * Defines the view, model and presenter contract for a user home info fragment: the presenter
 * takes user actions and the loaded user info, and answers through the view's loading, label,
 * interest and album callbacks. The model side declares no members, and the presenter also reports
 * whether the label and interest panels are open.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.info

import android.view.View
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.InterestEntity
import com.pelnoren.chunk.model.room.UserInformationEntity

interface UserHomeInfoContract {

    interface IView: MVPFrameContract.IView<Fragment> {

        fun onUILoading()

        fun onUISuccess()

        fun onUIFailure()

        fun onRequestUserInfo(isSelf: Boolean, userInfo: UserInformationEntity?)

        fun onRequestUserInfoFailed(errno: Int, errMsg: String?)

        fun onLabelOpen()
        fun onLabelClose()

        /**
         * Elements are nullable here, but the presenter in this document only passes a non-null,
         * non-empty list.
         */
        fun onInterestOpen(interests: List<InterestEntity?>)
        fun onInterestClose()

        /**
         * The presenter in this document calls this when the album page it started returns a
         * result.
         */
        fun clearAlbumEntity()

    }

    interface IModel: MVPFrameContract.IModel {


        interface IModelCallback {

        }
    }

    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun openOrCloseLabel()

        abstract fun openOrCloseInterest()

        abstract fun enterAlbum()

        abstract fun inviteAddPhoto()

        abstract fun lookBigPhoto(v: View, url: String)

        abstract fun onReceivedClickLookUserRelationship()

        abstract fun onRequestUserInfoFailed(errno: Int, errMsg: String?)

        /**
         * These report the open state last sent to the view by the toggle methods.
         */
        abstract val labelIsOpen: Boolean
        abstract val interestIsOpen: Boolean

        abstract fun onDecorationBubbleClick()
        abstract fun onDecorationProfileClick()

        abstract fun onDecorationCar()

        abstract fun onDecorationPendant()

        abstract fun onDecorationPanel()

        abstract fun onDecorationOnMicQueue()

        abstract fun onDecorationInMicQueue()

        abstract fun openCpHouse()

        abstract fun openFamily(familyId: Int)

        abstract fun setUserInfo(mUserInfo: UserInformationEntity)
    }
}
