/*
 * Presenter for party search. It passes a keyword and paging offset to the model and turns the
 * model's callbacks into view calls. An offset of 0 is treated as a fresh search and any larger
 * offset as loading more. Joining a party sends the entity and its list position through the
 * model, and on success hands that position back so the view can update the matching row.
 */
package com.pelnoren.chunk.controller.fragment.search

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.model.home.PartyInfo
import com.pelnoren.chunk.model.home.SearchUserEntity

import java.util.ArrayList

class SearchPartyPresenter: SearchPartyContract.IPresenter() {


    override fun search(keyWord: String?, offset: Int) {
        val activity = mView?.provideFragmentAct()
        // The failure is reported and the search stops, so the model is never called with a null
        // activity or keyword.
        if(keyWord == null || activity == null || activity.isFinishing){
            mView?.onReceivedSearchResultFail()
            return
        }
        mModel?.search(activity,keyWord,offset,object : SearchPartyContract.IModelSearchResult{
            override fun onSearchStart() {
                // Only the first page shows the loading indicator; later pages load without it.
                if(offset == 0){
                    mView?.onReceivedDisplayLoadingInstructions()
                }
            }

            override fun onSearchPartySuccess(keyWord: String, list: ArrayList<SearchUserEntity>) {
                mView?.onReceivedSearchResultSuccess(keyWord,list,offset)
            }

            // The failure without details is shown only for the first page; for later pages it is
            // dropped and the list keeps its items.
            override fun onSearchFailed() {
                if(offset == 0){
                    mView?.onReceivedSearchResultFail()
                }
            }

            override fun onSearchFailed(errno: Int, errMsg: String?) {
                // For a later page, only errors that ErrorCodeConfig counts as base network errors
                // reach the view; any other error is ignored.
                if(offset > 0){
                    if(ErrorCodeConfig.hasBaseNetError(errno)){
                        mView?.onReceivedSearchMoreResultFail()
                    }
                }else{
                    mView?.onReceivedSearchResultFail()
                }
            }
        })
    }

    override fun partyJoin(entity: PartyInfo?, position: Int) {
        // A null entity returns at once, so the view gets no failure callback.
        if(entity == null){
            return
        }
        mModel?.requestJoinParty(mView?.provideFragmentAct(),entity,position,object : SearchPartyContract.IModel.IJoinParty{
            override fun onJoinPartyFail(errno: Int, errMsg: String?) {
                mView?.onReceivedPartyJoinFail(entity,errno,errMsg)
            }

            override fun onJoinPartySuccess(info: PartyInfo) {
                // The position given to partyJoin is captured here, not read from the model's
                // result, so it refers to the row that was tapped.
                mView?.onJoinPartySuccess(position,info)
            }

        })
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // The view is asked to hide input before its own resume handling runs.
        mView?.onReceivedAutoHideInput()
        mView?.onIViewResumed()
    }


}
