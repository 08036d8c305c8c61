/*
 * Declares the MVP contract for a screen that edits an accompaniment group, splitting the work
 * into a view, a model and a presenter. The model runs three requests: load the group detail,
 * rename the group, and replace its beats. It reports each outcome only through the
 * IRequestListener given to setCallback. The abstract presenter is typed on IView and IModel and
 * connects the two. The view exposes page states (loading, success, fail, empty), list updates,
 * the rename dialog, cover reloads and play/pause feedback.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group.edit

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.UserAccompanyGroupDetailEntity

interface AccompanyGroupEditContract {

    interface IView : MVPFrameContract.IView<FragmentActivity> {

        fun onReceivedShowLoading()

        fun onReceivedShowSuccess()

        fun onReceivedShowFail()

        fun onReceivedShowEmpty()

        /**
         * A null list is allowed.
         */
        fun onReceivedAdapterData(mDataLists: ArrayList<AccompanyInfo>?)

        fun onReceivedAdapterRemoveData(info: AccompanyInfo)

        /**
         * The name and user may be null; collectNum and songsNum are plain counts with no nullable
         * form.
         */
        fun onReceivedBindDetail(name: String?, user: BaseUserEntity?, collectNum: Int, songsNum: Int)

        fun onReceivedShowChangeNameAccompanyGroupDialog()

        fun onReceivedShowChangeNameAccompanyGroupDialogDismiss()

        fun onReceivedShowChangeNameAccompanyGroupCancelLoading()

        fun onReceivedPortraitDialog(playlistId: String?)

        /**
         * Nullable, so callers must handle a view that supplies no launcher.
         */
        fun startActivityLauncher(): ActivityResultLauncher<Intent>?

        fun onReceivedReloadCover(url: String?)

        /**
         * Reports the play state for a single beat, keyed by its integer id.
         */
        fun onReceivePlayStartOrPause(beatId: Int, isPlay: Boolean)

        /**
         * The only view method that returns a value: the view decides a Boolean from the given
         * name.
         */
        fun onReceivedReNameIsDif(name: String?): Boolean
    }

    interface IModel : MVPFrameContract.IModel {

        /**
         * Each model request has a success/fail pair, and every failure carries an errno and a
         * nullable errMsg.
         */
        interface IRequestListener {

            fun onRequestAccompanyGroupDetailSuccess(detail: UserAccompanyGroupDetailEntity?)

            fun onRequestAccompanyGroupDetailFail(errno: Int, errMsg: String?)

            fun onRequestAccompanyGroupReNameSuccess(name: String?)

            fun onRequestAccompanyGroupReNameFail(errno: Int, errMsg: String?)

            fun onRequestChangeAccompanyGroupSuccess()

            fun onRequestChangeAccompanyGroupFail(errno: Int, errMsg: String?)
        }

        /**
         * Nullable; the shown model delivers through a safe call, so a null listener drops results
         * silently.
         */
        fun setCallback(callback: IRequestListener?)

        fun requestAccompanyGroupDetail(context: Context, playlistId: String?)

        fun requestAccompanyGroupReName(context: Context, playlistId: String?, groupName: String?)

        /**
         * The beat ids are passed as one pre-encoded string, not as a list.
         */
        fun requestChangeAccompany(context: Context, playlistId: String?, beatIds: String?)
    }

    /**
     * This is an abstract class rather than an interface because it extends the class
     * MVPFrameContract.IPresenter.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun getType(): AccompanyGroupEnum

        abstract fun getOperateEnum() : AccompanyOperateEnum

        abstract fun synchronousData()

        abstract fun requestAccompanyGroupDetail()

        abstract fun openAddAccompany()

        abstract fun removeAccompany(info: AccompanyInfo)

        abstract fun playOrPauseOriginal(info: AccompanyInfo)

        abstract fun showChangeNameAccompanyGroupDialog()

        abstract fun onShowPortraitDialog()

        abstract fun onChangeAccompanyGroupName(groupName: String?)

        abstract fun onChangeAccompanyGroup()

        abstract fun onHandleBackPressed()
    }

}
