/*
 * Drives a family search screen: when the view is created it loads saved search history, and each
 * non-blank search saves the trimmed key to history and asks the model for matching families,
 * passing results or failures to the view. Each plaza entry has three actions: the button sends a
 * join or apply request and sets the entry's button status from the result or error code; the
 * activity action fetches the family's running rooms and either enters the only room or lists them
 * in a reused dialog; the home action opens the family's home screen. The last search key is
 * shared state, used to repeat a search and to tell whether the input has changed. View work goes
 * through the inherited mView and data work through the inherited mModel.
 */
package com.pelnoren.chunk.controller.activity.family.search

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.family.home.FamilyHomeActivity
import com.pelnoren.chunk.controller.activity.family.search.FamilySearchContract.IPresenter
import com.pelnoren.chunk.controller.activity.family.search.FamilySearchContract.IModel.IQueryAllHistoryCallback
import com.pelnoren.chunk.controller.activity.family.search.FamilySearchContract.IModel.ISaveSearchStringCallback
import com.pelnoren.chunk.controller.activity.family.search.FamilySearchContract.IModel.IRequestFamilySearchCallback
import com.pelnoren.chunk.controller.activity.family.search.FamilySearchContract.IModel.IFamilyMemberCallback
import com.pelnoren.chunk.controller.activity.family.search.FamilySearchContract.IModel.IFamilyRunningActivityCallback
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.adapter.family.search.StringFlowItemAdapter.StringKeywordEntity
import com.pelnoren.chunk.controller.dialog.family.plaza.FamilyRunningActivityDialog
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.chunk.model.family.plaza.FamilyPlazaEntity
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R
import android.content.Intent

class FamilySearchPresenter : IPresenter(){

    /**
     * Created on first use and reused for later activity clicks; it stays bound to the activity it
     * was first given.
     */
    private var mFamilyRunningActivityDialog: FamilyRunningActivityDialog? = null
    /**
     * Null until the first non-blank search, then always holds a trimmed, non-empty key.
     */
    private var mLastSearchKey: String? = null

    override fun onIViewCreated() {
        super.onIViewCreated()

        mModel.queryAllHistory(object : IQueryAllHistoryCallback{
            override fun onQuerySuccess(list: MutableList<StringKeywordEntity>) {
                mView.onReceivedShowSearchHistory(list)
            }

            override fun onQueryFail(errno: Int, errMsg: String?) {
                // A failed history load hides the keyword area instead of showing an empty list.
                mView.onReceivedHideFlowKeywordViewGroup()
            }

        })
    }

    override fun onSearchClick() {
        // Before any search this does nothing, because there is no key to repeat.
        if(mLastSearchKey != null){
            onSearchClick(mLastSearchKey!!)
        }
    }

    override fun onSearchClick(searchKey: String) {
        val content: FragmentActivity = mView.onProvideViewInstance()
        // Whitespace-only input is ignored, and no loading state is shown; input "  abc " is
        // stored and sent as "abc".
        if(searchKey.trim().isNotEmpty()){
            mLastSearchKey = searchKey.trim()
            mView.onReceivedDisplayLoadingInstructions()
            // Saving and searching run independently: a failed save is ignored and never blocks
            // the search, and history gains an item only when the save succeeds.
            mModel.saveSearchString(mLastSearchKey!!, object : ISaveSearchStringCallback{
                override fun onSaveSuccess(string: StringKeywordEntity) {
                    mView.onReceivedAddSearchHistory(string)
                }

                override fun onSaveFail(errno: Int, errMsg: String?) {

                }

            })
            mModel.requestFamilySearch(content, mLastSearchKey!!, object : IRequestFamilySearchCallback{
                override fun onRequestSuccess(list: List<FamilyPlazaEntity>) {
                    mView.onReceivedSearchSuccess(list)
                }

                override fun onRequestFail(errno: Int, errMsg: String?) {
                    mView.onReceivedSearchFail()
                }
            })
        }
    }

    override fun onClearHistoryClick() {
        DialogHint.make(
            DialogConfig.Type.Cancelable,
            4,
            mView.onProvideViewInstance(),
            R.string.accompany_search_recently_search_clear_hint,
            R.string.confirm,
            {
                // Passing null empties the displayed history before the model clears its store, so
                // the list clears as soon as the user confirms.
                mView.onReceivedShowSearchHistory(null)
                mModel.clearHistoryClick()
                           },
            R.string.cancel,
            null).show()
    }

    override fun onPlazaButtonClick(familyPlazaEntity: FamilyPlazaEntity) {
        // Only the Join and Apply statuses send a request; a tap on any other status does nothing.
        val status = FamilyConfig.PlazaStatus.look(familyPlazaEntity.buttonStatus)
        if(status == FamilyConfig.PlazaStatus.Join
            || status == FamilyConfig.PlazaStatus.Apply){
            // With no activity available, no request is sent.
            val activity = mView.provideFragmentAct()
            activity?.let {
                mModel.requestFamily(it, familyPlazaEntity.familyEntity.familyId, object : IFamilyMemberCallback{
                    override fun onRequestSuccess(result: Int, availableNum: Int) {
                        // The server result is written back into the entry before the view update,
                        // so the button shows the new status even when no other branch below
                        // applies.
                        familyPlazaEntity.buttonStatus = result
                        mView.onReceivedUpdatePlazaEntity(familyPlazaEntity)
                        val plazaStatus = FamilyConfig.PlazaStatus.look(result)
                        when{
                            plazaStatus == FamilyConfig.PlazaStatus.Joined -> {
                                // Joining finishes the screen with RESULT_OK and the family id
                                // under "family_id", so the caller can act on the joined family.
                                mView.onReceivedFinishInstructions(
                                    Activity.RESULT_OK,
                                    Intent().apply { putExtra("family_id", familyPlazaEntity.familyEntity.familyId) }
                                )
                            }
                            plazaStatus == FamilyConfig.PlazaStatus.Applied -> {
                                DialogHint.make(
                                    DialogConfig.Type.UnCancelable,
                                    4,
                                    it,
                                    CommonUtils.fromHtml(it.resources, R.string.family_plaza_apply_success_content, availableNum) ?: "",
                                    R.string.str_confirm,
                                    null
                                ).title(R.string.family_plaza_apply_success_title).show()
                            }
                        }
                    }

                    override fun onRequestFail(errno: Int, errMsg: String?) {
                        // Only these three codes change anything; any other failure is dropped
                        // silently, and the entry keeps its old status.
                        when(errno){
                            460007 -> {
                                mView.onReceivedToastNotify(errMsg)
                                // The server message is shown, and the entry is set to Full
                                // locally without a new request.
                                familyPlazaEntity.buttonStatus = FamilyConfig.PlazaStatus.Full.type
                                mView.onReceivedUpdatePlazaEntity(familyPlazaEntity)
                            }
                            460036 -> {
                                // Finishes the same way as a successful join, with RESULT_OK and
                                // the family id.
                                mView.onReceivedFinishInstructions(
                                    Activity.RESULT_OK,
                                    Intent().apply { putExtra("family_id", familyPlazaEntity.familyEntity.familyId) }
                                )
                            }
                            460039 -> {
                                // The entry is set to Applied without showing the apply-success
                                // dialog.
                                familyPlazaEntity.buttonStatus = FamilyConfig.PlazaStatus.Applied.type
                                mView.onReceivedUpdatePlazaEntity(familyPlazaEntity)
                            }
                        }
                    }

                })
            }
        }
    }

    override fun onPlazaActivityClick(familyPlazaEntity: FamilyPlazaEntity) {
        val activity = mView.provideFragmentAct()
        activity?.let { it ->
            mModel.requestFamilyRunningActivity(it, familyPlazaEntity.familyEntity.familyId, object : IFamilyRunningActivityCallback{
                override fun onRequestSuccess(rooms: List<FamilyRoomEntity>) {
                    // Exactly one room is entered directly, tagged with source "familySquare";
                    // zero or several rooms open the dialog, so an empty result shows a dialog
                    // with no rooms.
                    if(rooms.size == 1){
                        val familyRoomEntity = rooms[0]
                        EnterRoomUtils(it).enterRoomWithTag(
                            EnterRoomConfig.Builder(familyRoomEntity.roomId, RoomConfig.RoomTypeEnum.look(familyRoomEntity.roomType))
                                .source("familySquare")
                                .build(),
                            familyRoomEntity.getTagsEntity(),
                            null
                        )
                    }else{
                        if(mFamilyRunningActivityDialog == null){
                            mFamilyRunningActivityDialog = FamilyRunningActivityDialog().apply {
                                setDependentActivity(it)
                            }
                        }else{
                            // A dialog that is still open is dismissed first, so the same instance
                            // can be shown again.
                            if(mFamilyRunningActivityDialog!!.isShowing){
                                mFamilyRunningActivityDialog!!.dismiss()
                            }
                        }
                        mFamilyRunningActivityDialog?.let {
                            DialogHint.make(it).show()
                        }
                    }
                    // Runs in both branches; after a single-room entry it refreshes an existing
                    // dialog's list, and it does nothing if no dialog has been created yet.
                    mFamilyRunningActivityDialog?.setRoomList(rooms)
                }

                override fun onRequestFail(errno: Int, errMsg: String?) {
                }

            })
        }
    }

    override fun onFamilyHomeClick(plazaEntity: FamilyPlazaEntity) {
        val activity = mView.provideFragmentAct()
        activity?.let {
            FamilyHomeActivity.open(it, plazaEntity.familyEntity.familyId)
        }
    }

    override fun provideIsSearchKeyChanged(inputTextString: String): Boolean {
        val lastSearchKey = mLastSearchKey
        // With no previous search there is nothing to compare, so the key never counts as changed.
        if(lastSearchKey == null || lastSearchKey.isEmpty()){
            return false
        }

        // The check is case-sensitive and the input is not trimmed: if the last key is "abc", the
        // input "abc " or "ABC" counts as changed.
        return !lastSearchKey.equals(inputTextString, false)
    }

}
