/*
 * Declares the MVP contract for the account-bind check screen and wires presenter, view and model
 * together. The presenter offers the login types and reacts to bind clicks, while the model sends
 * the bind request, the panel stat reports and the profile-replace requests. Results come back
 * only through the two nested listener interfaces.
 */
package com.pelnoren.chunk.controller.activity.users.login

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.other.base.OtherConfig
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity
import com.pelnoren.chunk.model.login.AccountBindInfo

interface LoginCheckContract {
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * Supplies the login types the screen offers; onBindClick receives one of these when the
         * user picks a provider to bind.
         */
        abstract fun provideLoginTypeList(): List<OtherConfig.LoginType>
        abstract fun onBindClick(type: OtherConfig.LoginType)
    }
    interface IView : MVPFrameContract.IView<FragmentActivity> {}
    interface IModel : MVPFrameContract.IModel {
        fun requestBindThirdFlavour(
            context: Context,
            loginType: OtherConfig.LoginType,
            platformUserInfo: TripartiteUserInfo?,
            interfaceName: String?,
            callListener: IRequestBindListener
        )

        //        - reportBindShow: 绑定面板曝光
//        - reportChangeShow：替换信息弹窗曝光
//        - reportChangeReplaceClick: 替换信息弹窗点击
        fun reportBindShow(context: Context, interfaceName:String?)
        fun reportChangeShow(context: Context, interfaceName:String?)
        fun reportChangeReplaceClick(context: Context)
        /**
         * Both replace calls report through IReplaceListener. In LoginCheckModel the avatar path
         * fills only resultParamEntity, and replaceInformation fills only updateGender and
         * nickname.
         */
        fun replaceAvatar(context: Context, avatarUrl:String, replaceListener: IReplaceListener)
        fun replaceInformation(context: Context, gender:String?, nickname:String?, replaceListener: IReplaceListener)

        interface IReplaceListener{
            fun onRequestSuccess(resultParamEntity: UploadResultParamEntity?, updateGender: Int?, nickname: String?)
            fun onRequestFail()
        }

        /**
         * Both callbacks carry back the loginType that was requested, so one listener can tell the
         * providers' results apart.
         */
        interface IRequestBindListener {
            /**
             * 请求绑定成功
             *
             * @param loginType
             * @param bindInfo
             */
            fun onRequestBindSuccess(
                loginType: OtherConfig.LoginType,
                bindInfo: AccountBindInfo
            )

            /**
             * 请求绑定失败
             *
             * @param loginType
             * @param errno
             * @param errMsg
             */
            fun onRequestBindFail(loginType: OtherConfig.LoginType, errno: Int, errMsg: String?)
        }
    }
}
