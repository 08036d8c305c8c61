package com.pelnoren.chunk.controller.activity.family.create

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.model.family.information.FamilyInformationEntity

class CreateFamilyContract {

    interface IView : MVPFrameContract.IView<FragmentActivity> {

        /**
         * 初始化Views
         */
        fun onInitViews()

        /**
         * 接收到家族头像 Path
         */
        fun onReceivedFamilyCoverPath(familyCoverPath: String)

        /**
         * 接收到家族头像 Uri
         */
        fun onReceivedFamilyCoverUri(uriPath: String?)

        /**
         * 接收到家族名称
         */
        fun onReceivedFamilyName(familyName: String, familyNameLength: Int, familyNameMaxLength: Int, updateName: Boolean)

        /**
         * 接收到家族名牌
         */
        fun onReceivedFamilyNameplate(nameplate: String, nameplateLength: Int, nameplateMaxLength: Int, updateNameplate: Boolean)

        /**
         * 接收到预览名牌
         */
        fun onReceivedPreviewFamilyNameplate(isEditMode: Boolean, nameplate: String, level: Int, nameplateId: Int?)

        /**
         * 接收到创建家族按钮是否可用
         */
        fun onReceivedCreateFamilyEnable(enable: Boolean)

        /**
         * 是否是编辑界面
         */
        fun onReceivedTitle(isEditMode: Boolean)

        /**
         * 设置底部文本
         */
        fun onReceivedButton(isEditMode: Boolean)

    }

    interface IModel : MVPFrameContract.IModel {

        /**
         * Has two onRequestSuccess overloads: one carries only the family id, and the other also
         * returns name, nameplate and cover, each nullable. Which one fires is up to the model
         * implementation.
         */
        interface ICreateFamilyCallback {

            fun onRequestSuccess(familyId: Int)

            fun onRequestSuccess(familyId: Int, name: String?, nameplate: String?, cover: String?)

            fun onRequestFail(errno: Int, errMsg: String?)

        }

        /**
         * Returns the same three numbers, in the same order, that CreateFamilyActivity.buildBundle
         * takes.
         */
        interface ICreateFamilyConfigCallback {

            fun onRequestSuccess(goldNumOfCreate: Int, charmNumOfCreate: Int, goldNumOfModifyInfo: Int)

            fun onRequestFail(errno: Int, errMsg: String?)

        }

        /**
         * 创建或者修改家族
         */
        fun onCreateOrModifyFamily(context: Context, callback: ICreateFamilyCallback)

        /**
         * 获取创建家族配置
         */
        fun requestCreateFamilyConfig(context: Context, callback: ICreateFamilyConfigCallback)

        /**
         * 修改家族名称
         */
        fun onChangeFamilyName(familyName: String)

        /**
         * 修改家族名牌
         */
        fun onChangeFamilyNameplate(familyNameplate: String)

        /**
         * 修改家族头像地址
         */
        fun onChangeFamilyCoverPath(familyCoverPath: String)

        /**
         * 修改家族创建魅力值
         */
        fun onChangeCreateFamilyCharm(createFamilyCharm: Int)

        /**
         * 修改家族创建消耗的金币
         */
        fun onChangeCreateFamilyCostCoin(createFamilyCostCoin: Int)

        /**
         * 修改家族修改消耗的金币
         */
        fun onChangeModifyFamilyCostCoin(modifyFamilyCostCoin: Int)

        /**
         * 修改编辑名牌信息
         */
        fun onChangeEditFamilyNameplate(editFamilyNameplate: String)

        /**
         * 修改是否是编辑模式
         */
        fun onChangeIsEditMode(isEditMode: Boolean)

        /**
         * 提供家族名称
         */
        fun provideFamilyName(): String

        /**
         * 提供家族名牌
         */
        fun provideFamilyNameplate(): String

        /**
         * 提供家族名牌 Id
         */
        fun provideFamilyNameplateId(): Int?

        /**
         * 提供家族头像路径
         */
        fun provideFamilyCoverPath(): String

        /**
         * 提供是否是编辑模式
         */
        fun provideIsEditMode(): Boolean

        /**
         * 提供创建家族消耗多少金币
         */
        fun provideCreateFamilyCostCoin(): Int

        /**
         * 提供修改家族消耗多少金币
         */
        fun provideModifyFamilyCostCoin(): Int

        /**
         * 提供创建家族魅力值
         */
        fun provideCreateFamilyCharm(): Int

        /**
         * 提供等级
         */
        fun provideFamilyLevel(): Int {
            // Default body, so implementers get level 1 unless they override it.
            return 1
        }

        /**
         * 检查名称和名牌是否有修改
         */
        fun isNameChanged(): Boolean

        /**
         * Checks the nameplate alone, in the same way isNameChanged and isCoverChanged each check
         * a single field.
         */
        fun isNameplateChanged(): Boolean

        fun isCoverChanged(): Boolean

        /**
         * 检查输入框内容是否为空
         */
        fun isAllEditNotEmpty(): Boolean

        /**
         * 校验输入框内容
         */
        fun provideFamilyInputTextValid(): FormatRulesUtils.NickRuleException?

        /**
         * 设置家族设置相关的数据
         */
        fun setFamilySettingData(familyInformationEntity: FamilyInformationEntity?)

        /**
         * 提供家族设置相关的数据
         */
        fun provideFamilySettingData(): FamilyInformationEntity?

    }

    /**
     * An abstract class rather than an interface, since it extends the base
     * MVPFrameContract.IPresenter class bound to this IView and IModel.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /**
         * 创建家族按钮点击
         */
        abstract fun onCreateFamilyClick()

        /**
         * 按钮预览名牌点击
         */
        abstract fun onPreviewFamilyNameplateClick(nameplate: String?)

        /**
         * 家族头像框点击
         */
        abstract fun onChooseFamilyCoverClick()

        /**
         * 处理昵称输入框内容变化
         */
        abstract fun onFamilyNameChange(familyName: String)

        /**
         * 处理名牌输入框内容变化
         */
        abstract fun onFamilyNameplateChange(familyNameplate: String)

        /**
         * 提供创建家族消耗多少金币
         */
        abstract fun provideCreateFamilyCostCoin(): Int

        /**
         * 提供修改家族消耗多少金币
         */
        abstract fun provideModifyFamilyCostCoin(): Int

        /**
         * 提供创建家族兑换多少魅力值
         */
        abstract fun provideCreateFamilyCharm(): Int

    }

    /**
     * Gives static access to the family data through its companion object; it holds no instance
     * state.
     */
    class FamilySettingDataHolder {

        companion object {

            /**
             * A single companion var, so every reader sees the last value written. It stays set
             * until something overwrites it, with null or a new entity.
             */
            var mFamilyHomeEntity: FamilyInformationEntity? = null

        }

    }

}
