/*
 * Declares the family search MVP contract. The presenter handles searching, clearing history and
 * clicks on plaza items. The model loads and saves search history and requests family data, and
 * the view receives outcomes through its onReceived methods. Every model call except
 * clearHistoryClick reports through a callback that has a success method and a failure method.
 * Each failure method carries an error number and an optional message.
 */
package com.pelnoren.chunk.controller.activity.family.search

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.adapter.family.search.StringFlowItemAdapter
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.chunk.model.family.plaza.FamilyPlazaEntity

class FamilySearchContract {

    interface IView: MVPFrameContract.IView<FragmentActivity> {
        /**
        展示所有的历史记录
         * */
        fun onReceivedShowSearchHistory(stringKeywordEntityList: List<StringFlowItemAdapter.StringKeywordEntity>?)

        /**
         * Takes the same entity type that ISaveSearchStringCallback.onSaveSuccess returns, so a
         * saved keyword can be passed straight to the view.
         */
        fun onReceivedAddSearchHistory(keywordEntity: StringFlowItemAdapter.StringKeywordEntity)

        fun onReceivedUpdatePlazaEntity(familyPlazaEntity: FamilyPlazaEntity)

        /**
         * Carries no error details; the errno and message from IRequestFamilySearchCallback stop
         * at the presenter.
         */
        fun onReceivedSearchFail()

        fun onReceivedSearchSuccess(familyPlazaEntityList: List<FamilyPlazaEntity>)

        /**
         * Paired with onReceivedHideFlowKeywordViewGroup to toggle the history keyword area.
         */
        fun onReceivedShowFlowKeywordViewGroup()

        fun onReceivedHideFlowKeywordViewGroup()

        fun onReceivedViewDestroy()

    }

    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun onSearchClick()

        /**
         * Overload that takes the key explicitly; the no-argument version takes no key.
         */
        abstract fun onSearchClick(searchKey: String)

        /**
        判断实时搜索是否改变
         * */
        abstract fun provideIsSearchKeyChanged(inputTextString: String): Boolean

        abstract fun onFamilyHomeClick(familyPlazaEntity: FamilyPlazaEntity)
        /**
        处理家族广场的按钮点击
         * */
        abstract fun onPlazaButtonClick(familyPlazaEntity: FamilyPlazaEntity)

        abstract fun onPlazaActivityClick(familyPlazaEntity: FamilyPlazaEntity)

        abstract fun onClearHistoryClick()
    }

    interface IModel: MVPFrameContract.IModel {
        /**
        返回所有的搜索记录
         * */
        fun queryAllHistory(callback: IQueryAllHistoryCallback)

        fun saveSearchString(searchKey: String, callback: ISaveSearchStringCallback)

        /**
         * Has no callback, so the caller gets no signal if clearing fails.
         */
        fun clearHistoryClick()

        /**
         * Family ids are Int in this contract, while FamilyMemberSearchActivity.open takes a
         * String id.
         */
        fun requestFamily(context: Context, familyId: Int, callback: IFamilyMemberCallback)

        fun requestFamilyRunningActivity(
            context: Context,
            familyId: Int,
            callback: IFamilyRunningActivityCallback
        )

        fun requestFamilySearch(
            context: Context,
            searchKey: String,
            callback: IRequestFamilySearchCallback
        )

        interface IRequestFamilySearchCallback {
            // Receives a non-null list; an empty result arrives here as success, not as failure.
            fun onRequestSuccess(familyPlazaEntityList: List<FamilyPlazaEntity>)
            fun onRequestFail(errno: Int, errMsg: String?)
        }

        interface IFamilyRunningActivityCallback {
            fun onRequestSuccess(list: List<FamilyRoomEntity>)
            fun onRequestFail(errno: Int, errMsg: String?)
        }


        interface IFamilyMemberCallback {
            fun onRequestSuccess(result: Int, availableNum: Int)
            fun onRequestFail(errno: Int, errMsg: String?)
        }

        interface IQueryAllHistoryCallback {
            /**
             * Delivers a non-null mutable list, while the view accepts a nullable read-only list.
             */
            fun onQuerySuccess(stringKeywordEntityList: MutableList<StringFlowItemAdapter.StringKeywordEntity>)

            fun onQueryFail(errno: Int, errMsg: String?)
        }

        interface ISaveSearchStringCallback {
            /**
             * Returns the stored entity so the presenter can add it to the view without querying
             * the whole history again.
             */
            fun onSaveSuccess(stringKeywordEntity: StringFlowItemAdapter.StringKeywordEntity)

            fun onSaveFail(errno: Int, errMsg: String?)
        }

    }
}
