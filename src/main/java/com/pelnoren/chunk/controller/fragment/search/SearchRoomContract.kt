/*
 * Declares the view, model and presenter interfaces for the room search screen, plus the callback
 * the model uses to report a search. Unlike party search, there is no paging offset. The model
 * reports start, success with the keyword echoed back, or one of two failure forms: one with no
 * details and one with an error number and message.
 */
package com.pelnoren.chunk.controller.fragment.search

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.BaseRoomInfo

import java.util.ArrayList

import org.json.JSONArray

class SearchRoomContract {


    /**
     * 接口
     */
    interface IView: MVPFrameContract.IView<Fragment> {

        fun onReceivedSearchResultSuccess(keyWord:String,list: ArrayList<BaseRoomInfo>)

        fun onReceivedSearchResultFail()

        fun onReceivedHideInput()

        fun onReceivedAutoHideInput()

        fun onIViewResumed()
    }

    /**
     * model
     */
    interface IModel: MVPFrameContract.IModel {
        fun search(context: Context?,keyWord:String?,listener:IModelSearchResult?)

        /**
         * The implementation appends type to finalArray, or to a new array when it is null, and
         * stores the result for the current user.
         */
        fun setSpecialRoomList(type: String, finalArray: JSONArray?)
    }

    interface IModelSearchResult {
        fun onSearchRoomSuccess(keyWord:String,list: ArrayList<BaseRoomInfo>)
        fun onSearchFailed()
        /**
         * Used for request errors; the form with no details is used when the model gets a null
         * context or keyword.
         */
        fun onSearchFailed(errno: Int, errMsg: String?)
        fun onSearchStart()

    }

    /**
     * presenter
     */
    abstract class IPresenter: MVPFrameContract.IPresenter<IView,IModel>(){

        abstract fun search(keyWord: String?)
        abstract fun onEnterRoom(entity: BaseRoomInfo)
    }


}
