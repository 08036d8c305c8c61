/*
 * The contract for the CP house screen, in three parts. The view interface receives display and
 * status events. The abstract presenter exposes the user's actions. The model interface sends
 * three requests: house data, check-in and wearing a token. The model reports every result only
 * through a CPHouseCallback, so setCallback must be called before any request. In CPHouseModel, a
 * null callback means results are silently dropped.
 */
package com.pelnoren.chunk.controller.activity.couple

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.couple.info.CPHouseCoupleEntity
import com.pelnoren.chunk.controller.activity.couple.info.CPHouseEntity
import com.pelnoren.chunk.controller.activity.couple.info.CoupleCheckInEntity
import com.pelnoren.chunk.controller.activity.couple.info.CoupleInvitedUserEntity
import com.pelnoren.chunk.controller.activity.couple.info.CoupleTokenEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

import java.util.ArrayList

/**
 *cp之家相关描述
 */
interface CPHouseContract {
    /**
     * view 的规范
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        /**
         * The type matches the launcher parameter of CoupleCottageSettingActivity.open, which uses
         * it when non-null and falls back to startActivity otherwise.
         */
        fun provideLauncher(): ActivityResultLauncher<Intent>

        fun onReceivedCpHouseFail()

        fun onReceivedNoCpHouse()

        /**
         * Both arguments are nullable, so implementations must handle missing couple data and a
         * missing memento list.
         */
        fun onReceiveShowCPHouse(cpHouseCoupleEntity: CPHouseCoupleEntity?, mementoList: ArrayList<CoupleTokenEntity>?)

        fun onReceiveShowCPHouseUninvitedStatus(desc: String?)

        fun onReceiveShowCPHouseInvitedStatus(invitedUserEntity: CoupleInvitedUserEntity?, desc: String?)

        fun onReceivedRefreshCheckInStatus(coupleCheckInEntity: CoupleCheckInEntity)

        fun onReceivedWearTokenSuccess(tokenId: String)

        fun onReceivedCheckInStatusChanged(checkInStatus: Int)

        /**
         * forceHide is passed together with the couple entity, so an implementation can hide the
         * dress whatever the entity says.
         */
        fun changeCpDressVisibility(forceHide: Boolean, cpHouseCoupleEntity: CPHouseCoupleEntity?)
    }

    /**
     * presenter 的规范
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onRequestCpHouseData()

        abstract fun onBackClick()

        abstract fun onCpSetClick()

        //点击CP值说明
        abstract fun lookForCPValueDesc(anchor: View)

        abstract fun onCpDescClick()

        //点亮两个房间
        abstract fun checkOnCP()

        //请求邀请Cp
        abstract fun inviteCp()

        //聊天
        abstract fun chatToCp(userEntity: BaseUserEntity)

        //打开背包
        abstract fun openKnapsack()

        //查看信物
        abstract fun previewCpToken(entity: CoupleTokenEntity)

        abstract fun openUserPanelLeft()

        abstract fun openUserPanelRight()

        abstract fun openUserPanel(userEntity: BaseUserEntity)

        /**
         * 设置 cp 装扮是否可见
         */
        abstract fun changeCpDressVisibility(showDress: Boolean)
    }

    /**
     * model 的规范
     */
    interface IModel : MVPFrameContract.IModel {
        fun setCallback(callback: CPHouseCallback)
        /**
         * In CPHouseModel, a null context or cpId ends the call at once with
         * onRequestCpHouseFail(2, "") and sends no request.
         */
        fun requestCPHouseData(context: Context?, cpId: Int?)
        fun requestCheckOnCp(context: Context?, coupleId: Int?)
        /**
         * tokenId is nullable here, but CPHouseModel sends nothing and calls back nothing when it
         * is null or empty.
         */
        fun requestWearToken(context: Context?, coupleId: Int?, tokenId: String?)

        /**
         * There is one success/failure pair for each request, and failures carry the server errno
         * and an optional message.
         */
        interface CPHouseCallback {
            fun onRequestCpHouseSuccess(cpHouseEntity: CPHouseEntity)
            fun onRequestCpHouseFail(errno: Int, errMsg: String?)
            fun onRequestCheckInCpSuccess(coupleCheckInEntity: CoupleCheckInEntity)
            fun onRequestCheckInCpFail(errno: Int, errMsg: String?)
            // tokenId is the id that was sent with the request, not a value read from the
            // response.
            fun onRequestWearTokenSuccess(tokenId: String)
            fun onRequestWearTokenFail(errno: Int, errMsg: String?)
        }
    }
}
