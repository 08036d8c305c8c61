/*
 * Callbacks reporting a match request's result, with id and items or an error, plus try-suits and
 * cancel-delete actions.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import com.pelnoren.chunk.model.cosplay.DressItemInfo

interface IMatchActionCallBack{
    fun onRequestMatchSuccess(matchId: Int, matchDressItemList: List<DressItemInfo>)
    fun onRequestMatchFailed(error: Int, errorMsg: String?)
    fun onTrySuits()
    fun onCancelDelMatch()
}
