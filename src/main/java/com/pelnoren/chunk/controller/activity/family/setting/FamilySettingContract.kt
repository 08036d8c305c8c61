/*
 * Defines the view, presenter and model roles of the family settings screen and how they talk to
 * each other. The presenter receives clicks and the permission check from the view. The model
 * sends single-field change requests and reports each result through ChangeListener. The presenter
 * pushes results back into the view through the onReceived callbacks. A companion-held slot keeps
 * one family entity that can be shared outside any single instance.
 */
package com.pelnoren.chunk.controller.activity.family.setting

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.family.information.FamilyInformationEntity

class FamilySettingContract {
    /**
     * These are the callbacks the presenter uses to draw the load result and each successful
     * settings change.
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedCheckSuccess(homeEntity: FamilyInformationEntity)

        fun onReceivedCheckError()

        /**
         * 族群申请类型更改通知。
         */
        fun onReceivedJoinTypeChange(applyTitle: String)

        /**
         * 族群申请条件更改通知。
         */
        fun onReceivedJoinConditionChange(applyLevel: Int)

        /**
         * 族群简介更改通知。
         */
        fun onReceivedIntroductionChange(intro: String)
    }

    /**
     * The view calls these methods: onCheckManage on retry, and the rest from row clicks, with the
     * join handlers receiving the values the view currently shows.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * 权限检查。
         */
        abstract fun onCheckManage()

        /**
         * 编辑旗帜按钮点击事件。
         */
        abstract fun onEditClick()

        /**
         * 族群介绍点击事件。
         */
        abstract fun onIntroductionClick()

        /**
         * 加入族群方式点击事件。
         *
         * @param curSelectJoinType 当前选择的加入方式。
         */
        abstract fun onJoinTypeClick(curSelectJoinType: String)

        /**
         * 加入族群条件点击事件。
         *
         * @param curSelectJoinLevel 当前选择的加入等级。
         */
        abstract fun onJoinConditionClick(curSelectJoinLevel: Int)

        /**
         * 族群管理日志点击事件。
         */
        abstract fun onManageLogClick()

        /**
         * 转让族群点击事件。
         */
        abstract fun onTransferClick()
    }

    /**
     * Every request changes exactly one family field and reports back through its own
     * ChangeListener.
     */
    interface IModel : MVPFrameContract.IModel {
        /**
         * 请求修改【族群申请类型】。
         */
        fun requestChangeApplyType(context: Context, familyId: Int, isApply: Boolean, changeListener: ChangeListener)

        /**
         * 请求修改【族群申请条件】。
         */
        fun requestChangeApplyCondition(context: Context, familyId: Int, level: Int, changeListener: ChangeListener)

        /**
         * 请求修改【族群简介】
         */
        fun requestChangeIntro(context: Context, familyId: Int, intro: String, changeListener: ChangeListener)

        /**
         * 请求修改【族群封面】
         */
        fun requestChangeCover(context: Context, familyId: Int, cover: String, changeListener: ChangeListener)

        /**
         * 请求修改【族群旗号】
         */
        fun requestChangeNameplate(context: Context, familyId: Int, nameplate: String, changeListener: ChangeListener)

        /**
         * 请求修改【族群名称】
         */
        fun requestChangeName(context: Context, familyId: Int, name: String, changeListener: ChangeListener)

        /**
         * 族群设置项修改监听器。
         */
        interface ChangeListener {
            // The model passes the intro from the response when the response has one, and null
            // otherwise, whichever field was changed.
            fun onChangeSuccess(intro: String?)
            // This receives the error number and message exactly as the request failure reported
            // them.
            fun onChangeFail(error: Int, errMsg: String?)
        }
    }

    class FamilySettingDataHolder {
        companion object {
            /**
             * This lives in a companion object, so one value is shared across the whole process
             * and stays until it is reassigned.
             */
            var mFamilyHomeEntity: FamilyInformationEntity? = null
        }
    }
}
