/*
 * Declares the contract for the cosplay dress screen as three nested types: IModel holds dress,
 * store, match and fragment data, IView is the FragmentActivity-bound surface, and IPresenter is
 * the abstract class that joins them through MVPFrameContract. View events reach IPresenter, which
 * calls IModel request methods with a Context and a per-call callback. Each nested callback
 * reports either a success payload or a failure as an Int errno with a nullable errMsg, and the
 * presenter then drives IView refresh and show methods. State that changes over time, such as the
 * current outfit, newly got items and the step history, is exposed through Observer registrations
 * tied to a LifecycleOwner. IPresenter repeats those registrations with the same signatures.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.content.Context
import android.util.SparseArray
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.cosplay.info.DressStoreCategoriesInfo
import com.pelnoren.chunk.app.cosplay.info.EnablePurchaseInfo
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.activity.dress.DressTabView
import com.pelnoren.chunk.controller.dialog.user.fashions.DressShopDialog
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity
import com.pelnoren.chunk.model.cosplay.DressCategoryInfo
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.chunk.model.cosplay.DressMatchInfo
import com.pelnoren.chunk.model.cosplay.DressShopItemInfo
import com.pelnoren.chunk.model.dress.CosPlayStoreDetailInfo
import com.pelnoren.chunk.model.dress.CosPlayStoreSuitsInfo
import com.pelnoren.chunk.model.dress.DressCompound
import com.pelnoren.chunk.model.dress.DressMineInfo
import com.pelnoren.chunk.model.dress.StoreCategoryRemindInfo

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * Only groups IModel, IView and IPresenter; it has no members of its own besides these nested
 * types.
 */
class CosPlayContract {

    /**
     * Most asynchronous methods take a Context first and a dedicated callback last. Methods such
     * as lastStep, nextStep, putOnMatch and cleanDress return Unit, so any change they make is
     * seen only through observers or getters, not through a return value.
     */
    interface IModel : MVPFrameContract.IModel {

        /**
         * [IModel.setCurrentDressObserver]
         * [IModel.setNewGotAssistObserver]
         * [IModel.setPrevStepObserver]
         * [IModel.setNextStepObserver]
         * 设置观察者监听数据变化
         */

        fun setCurrentDressObserver(owner: LifecycleOwner, observer: Observer<SparseArray<DressItemInfo>>)

        /**
         * Unlike setNewGotAssistObserver, this delivers a flat List rather than nested
         * SparseArrays, the same element type that getAllFragmentList returns.
         */
        fun setNewGotAssistFragmentObserver(owner: LifecycleOwner, observer: Observer<List<DressItemInfo>>)

        /**
         * The payload nests two SparseArray levels, so reaching a DressItemInfo takes two int
         * lookups; SparseArray.get returns null for a missing key at either level.
         */
        fun setNewGotAssistObserver(owner: LifecycleOwner, observer: Observer<SparseArray<SparseArray<DressItemInfo>>>)

        /**
         * Each history entry has the same SparseArray<DressItemInfo> shape as the payload of
         * setCurrentDressObserver.
         */
        fun setPrevStepObserver(owner: LifecycleOwner, observer: Observer<List<SparseArray<DressItemInfo>>>)

        /**
         * Uses exactly the same payload type as setPrevStepObserver, so one Observer instance fits
         * either registration.
         */
        fun setNextStepObserver(owner: LifecycleOwner, observer: Observer<List<SparseArray<DressItemInfo>>>)

        /**
         * [IModel.getCurrentDressList] 获取当前派装数据
         */
        fun getCurrentDressList(): SparseArray<DressItemInfo>?

        /**
         * [IModel.putOnMatch] 十六派换装
         */
        fun putOnMatch(matchId: Int, list: List<DressItemInfo>)

        /***
         * [IModel.lastStep] 获取上一步派装数据
         */
        fun lastStep()

        /**
         * Counterpart of lastStep; it takes no arguments and returns nothing.
         */
        fun nextStep()

        /**
         * [IModel.resetAllData] 重置所有数据，包括用户信息，重置当前用户派装信息、左侧栏信息、右侧栏信息
         * [IModel.resetDressData] 重置用户派装信息
         * [IModel.resetStoreData] 重置商城信息
         */
        fun resetAllData()
        /**
         * Narrower than resetAllData; use it when only the dress side has to be cleared.
         */
        fun resetDressData()
        /**
         * Narrower than resetAllData; it touches store data only, while resetStoreCategoriesInfo
         * is a separate reset for the category info.
         */
        fun resetStoreData()

        /**
         * [IModel.cleanCategoryDetail] 清除当前分类列表
         */
        fun cleanCategoryDetail()

        /**
         * [IModel.cleanFragmentList] 切到碎片清除集合
         */
        fun cleanFragmentList()

        /***
         * [IModel.cleanDress] 一键清空派装、赛装中的装备（当前已生效的装备不受影响）
         */
        fun cleanDress()

        /**
         * 当前派装是否已保存至服务器
         */
        fun hasSaveCurrentAssist(): Boolean

        /**
         * [IModel.onAssistClick] 装备点击触发，可使用或取消使用
         * @param dressItemInfo 装备
         * @param newItemClickCallback  newItemClickCallback
         * @param vailOnTakeOf 是否校验生效
         * @return true 开始执行加载或替换操作， false 无法加载或替换，需传入 @param newItemClickCallback 里的 IDressNewGotAssistCallback 执行后续操作
         */
        fun onAssistClick(context: Context, dressItemInfo: DressItemInfo, newItemClickCallback: IDressNewGotAssistCallback, vailOnTakeOf: Boolean = true): Boolean

        /**
         * [IModel.isTakeOn] 判断当前装备是否生效
         * @param dressItemInfo
         */
        fun isTakeOn(dressItemInfo: DressItemInfo): Boolean

        /**
         * items may be null. buildCanvas has no callback parameter; IBuildCanvasCallBack, the
         * canvas callback type declared here, is attached separately through
         * setBuildCanvasCallBack.
         */
        fun buildCanvas(context: Context, items: IntArray?)

        /***
         * 合成
         */
        fun requestCompound(context: Context, itemId: Int, compoundCallback: ICompoundCallback)

        /**
         * Takes one listener outside any request call, unlike the per-request callbacks used
         * elsewhere in IModel.
         */
        fun setBuildCanvasCallBack(callback: IBuildCanvasCallBack)

        /**
         * A second standing listener that is set apart from individual requests, in the same way
         * as setBuildCanvasCallBack.
         */
        fun setMatchActionCallBack(callback: IMatchActionCallBack)

        /**
         * offset is echoed back by OnRequestDressStoresCallback on both success and failure, so
         * the caller can tell which page a response belongs to.
         */
        fun requestStoresSuitsList(context: Context, offset: Int, callback: OnRequestDressStoresCallback)
        /**
         * [IModel.requestStoreNewItem] 非一键试装，只做newItem相关操作，但是会触发列表数据刷新
         */
        fun requestStoreNewItem(context: Context, itemIds: JSONArray, newItemAssistCallback: IDressStoreNewItemAssistCallback)

        /**
         * [IModel.onTrySuits] 一键试装
         */
        fun onTrySuits(context: Context, storeDetail: CosPlayStoreDetailInfo, newItemAssistCallback: IDressStoreNewItemAssistCallback)

        /**
         * On success, vipDiscount arrives as a non-null String with the category list, while
         * getVipDiscount and getStoreCategories return nullable values that callers must check.
         */
        fun requestStoreCategoriesList(context: Context, callback: IStoreCategoriesListCallback)

        /***
         * [IModel.requestMine] 获取玩家信息
         */
        fun requestMine(context: Context, mineDataCallBack: IMineDataCallback)

        /***
         * [IModel.requestMineDressInfo] 获取玩家派装信息
         * 玩家当前装备
         */
        fun requestMineDressInfo(context: Context, callback: IMineDressInfoCallback)


        /**
         * dressId is a String here, while the other item ids in IModel are Int; the result comes
         * back as a flat list.
         */
        fun requestDressInfo(context: Context, dressId: String, callback: IDressInfoCallback)

        /***
         * [IModel.requestStoresDetail] 获取分类
         * @param storeCategoryId       商城分类id
         * @param callback              IOnRequestDressStoreDetailCallback
         */
        fun requestStoresDetail(context: Context, storeCategoryId: Int, offset: Int, orderBy: Int, showLoading: Boolean, callback: IOnRequestDressStoreDetailCallback)


        /***
         * [IModel.requestCategoryList] 获取二级菜单的列表
         * @param redCache     为true时，优先使用缓存的分类列表，不调用接口
         */
        fun requestCategoryList(context: Context, redCache: Boolean, callback: ICategoryListCallback)
        /**
         * [IModel.offerDressMineInfo] 获取到当前已穿戴的派装信息
         */
        fun offerDressMineInfo(): DressMineInfo?

        /**
         * [IModel.requestCategoryDetail] 获取总分类的排序信息
         */
        fun requestCategoryDetail(context: Context, categoryId: Int, offset: Int, orderType: String, isRequestList: Boolean, callback: IRequestCategoryDetailCallback)

        /***
         * [IModel.requestFragmentList] 拉取碎片集合
         */
        fun requestFragmentList(context: Context, offset: Int, callback: IRequestFragmentCallback)

        /**
         * This getter and the two after it take no Context or callback and return nullable values,
         * so callers must handle null.
         */
        fun getCurrentCosPlayStoreDetailInfo(): CosPlayStoreDetailInfo?

        fun getCosPlayStoreSuitsInfo(): CosPlayStoreSuitsInfo?

        fun getDressMatchInfo(): DressMatchInfo?

        fun onDestroy()

        /**
         * Takes a Context and a matchId but no callback, so the outcome is not delivered to the
         * caller directly.
         */
        fun onRequestMatchDetail(context: Context, matchId: Int)

        /**
         * Returns a non-null ArrayList, so "no fragments" is an empty list rather than null;
         * IPresenter.getAllFragmentList has the same signature.
         */
        fun getAllFragmentList(): ArrayList<DressItemInfo>
        /**
         * [IModel.requestNewItem] 请求newItem接口，同时刷新生效数据
         */
        fun requestNewItem(context: Context, dressItemInfo: DressItemInfo, dressNewGotAssistCallback: IDressNewGotAssistCallback)

        /**
         * [IModel.signDelMatch] 删除十六派时回调调用
         */
        fun signDelMatch(matchId: Int)

        /**
         * requestDelMatch takes no matchId; signDelMatch is the only deletion-related method here
         * that receives one.
         */
        fun cancelDelMatch()

        /**
         * [IModel.getStoreCategories] 获取商城分类信息
         */
        fun getStoreCategories(): List<DressStoreCategoriesInfo>?

        /**
         * [IModel.resetStoreCategoriesInfo] 重置商城分类信息
         */
        fun resetStoreCategoriesInfo()

        /**
         * [IModel.getVipDiscount] 获取vip折扣分类
         */
        fun getVipDiscount(): String?

        /**
         * [IModel.getStoreDetailById] 根据 storeId 获取 商品详情信息
         */

        fun getStoreDetailById(storeId: Int): CosPlayStoreDetailInfo?
        /**
         * [IModel.requestSwitchGender] 切换性别
         */
        fun requestSwitchGender(context: Context, switchGenderCallBack: ISwitchGenderCallback)

        /**
         * matchName is supplied by the caller, and ISaveMatchBack reports success with no payload.
         */
        fun requestSaveMatch(context: Context, matchName: String, callback: ISaveMatchBack)

        /**
         * Takes no matchId, unlike signDelMatch; success carries no payload.
         */
        fun requestDelMatch(context: Context, callback: IDelMatchBack)

        /**
         * onMatchListSuccess may receive a null DressMatchInfo, so the callback must handle an
         * absent list.
         */
        fun requestMatchList(context: Context, callback: IMatchListBack)

        /**
         * Takes only a Context and returns nothing.
         */
        fun buildCurrentDressInfo(context: Context)

        fun hasTempDelMatch(): Boolean

        /**
         * The item ids travel as one String alongside a non-null SparseArray of the items. Besides
         * failure, ISaveDressCallback reports three outcomes: disabled purchase with an item list,
         * enable purchase with an EnablePurchaseInfo, or success with a raw JSONObject.
         */
        fun saveDress(context: Context, itemIds: String, dressItemInfoList: SparseArray<DressItemInfo>, saveDressCallback: ISaveDressCallback)

        /**
         * Map keys are Strings and each value is a list of Int ids; IDressBuyListener reports
         * success or failure with no payload.
         */
        fun requestBuyAssists(context: Context, map: HashMap<String, ArrayList<Int>>, callback: IDressBuyListener)
        /**
         * Its outcomes match saveDress, except that success carries no JSONObject. Here the
         * SparseArray may be null, while saveDress requires one.
         */
        fun dressCheck(context: Context, itemIds: String, dressItemInfo: SparseArray<DressItemInfo>?, callback: IDressCheckCallback)

        /**
         * Takes only a Context; no callback is passed.
         */
        fun requestPackInfo(context: Context)

        /**
         * 生成画布回调
         */
        interface IBuildCanvasCallBack {
            // The Context may be null, so the code calling this hook has to handle a missing
            // Context.
            fun provideContext(): Context?

            fun onStartBuildCanvas()

            // Receives the drawn CrossDressDrawEntity together with an Int progress;
            // IView.onRefreshDress takes the same entity type, so a presenter can forward it
            // unchanged.
            fun onBuildCanvasSuccess(crossDresses: CrossDressDrawEntity, progress: Int)

            // Declared separately from onBuildCanvasFailed, so this case can be handled apart from
            // a failure.
            fun onBuildCanvasRepeat()

            fun onBuildCanvasFailed()

        }

        /**
         * Shared by requestStoreNewItem and onTrySuits. On success, storeHasNew and itemIds match
         * the parameters of IView.refreshStoreDetailItemNewAcquire, and itemIds has the same
         * JSONArray type that requestStoreNewItem takes.
         */
        interface IDressStoreNewItemAssistCallback {
            fun onStoreNewItemFail(errno: Int, errMsg: String?)

            /**
             * list          分类remind集合
             */
            fun onStoreNewItemSuccess(storeHasNew: Boolean, itemIds: JSONArray, list: SparseArray<StoreCategoryRemindInfo>)
        }

        /**
         * Used by onAssistClick and requestNewItem. The two flags passed to onNewItemSuccess match
         * IView.onRefreshRemind, and the fragment flag is nullable in both.
         */
        interface IDressNewGotAssistCallback {

            fun onNewItemFail(errno: Int, errMsg: String?)

            fun onNewItemSuccess(allCategoryRemind: Boolean, isFragmentRemind: Boolean?)
        }

        /**
         * Failure carries the offset, matching the parameters of IView.storeDetailFailed, so a
         * failure can be tied to the page that was requested.
         */
        interface IOnRequestDressStoreDetailCallback {

            fun onRequestDressStoreDetailFail(offset: Int, errno: Int, errMsg: String?)

            /**
             * hasMore     是否还有更多数据
             */
            fun onRequestDressStoreDetailSuccess(cosPlayStoreDetailInfo: CosPlayStoreDetailInfo?, classifyId: Int, hasMore: Boolean)
        }

        /**
         * Success echoes categoryId, offset and orderType from requestCategoryDetail, so a
         * response can be checked against the current selection; failure echoes none of them.
         */
        interface IRequestCategoryDetailCallback {
            fun onRequestCategoryDetailFailed(errno: Int, errMsg: String?)

            /**
             * hasMore      是否还有更多数据
             */
            fun onRequestCategoryDetailSuccess(categoryId: Int, offset: Int, orderType: String, dressItems: List<DressItemInfo>, hasMore: Boolean)
        }

        /**
         * Unlike the category detail callback, failure here carries the offset, which
         * IView.onRequestFragmentFailed also takes.
         */
        interface IRequestFragmentCallback {
            fun onRequestFragmentFailed(offset: Int, errno: Int, errMsg: String?)

            /**
             * hasRemind        碎片是否有remind
             * hasMore          是否还有更多数据
             */
            fun onRequestFragmentSuccess(dressItems: List<DressItemInfo>, hasMore: Boolean, hasRemind: Boolean)
        }

        /**
         * Both outcomes carry no list payload; success has no arguments at all.
         */
        interface IDelMatchBack {
            fun onDelMatchFail(errno: Int, errMsg: String?)

            fun onDelMatchSuccess()
        }

        interface IMatchListBack {
            fun onMatchListFailed(errno: Int, errMsg: String?)

            /**
             * matchInfo    十六派列表数据
             */
            fun onMatchListSuccess(matchInfo: DressMatchInfo?)
        }

        interface ISaveMatchBack {
            fun onSaveMatchFail(errno: Int, errMsg: String?)

            fun onSaveMatchSuccess()
        }

        interface IDressBuyListener {

            fun onDressBuyFail(errno: Int, errMsg: String?)

            fun onDressBuySuccess()
        }

        /**
         * The four outcomes are the same as ISaveDressCallback's, except that success carries
         * nothing.
         */
        interface IDressCheckCallback {

            fun onDressCheckFail(errno: Int, errMsg: String?)

            fun onDisabledPurchase(assistList: ArrayList<DressItemInfo>)

            fun onEnablePurchase(enablePurchaseInfo: EnablePurchaseInfo)

            fun onDressCheckSuccess()
        }

        /**
         * Success returns a non-null List, so an empty list is the only way "no items" can be
         * reported.
         */
        interface IDressInfoCallback{
            fun onDressInfoSuccess(list: List<DressItemInfo>)

            fun onDressInfoFailed(errno: Int, errMsg: String?)
        }

        /**
         * Same shape as IDressInfoCallback, but used for the player's current items from
         * requestMineDressInfo.
         */
        interface IMineDressInfoCallback {
            fun onMineDressInfoSuccess(list: List<DressItemInfo>)

            fun onMineDressInfoFailed(errno: Int, errMsg: String?)
        }

        interface IStoreCategoriesListCallback {

            fun onIStoreCategoriesListSuccess(vipDiscount: String, storeCategories: List<DressStoreCategoriesInfo>)

            fun onIStoreCategoriesListFailed(errno: Int, errMsg: String?)
        }

        interface ISaveDressCallback {

            fun onSaveFail(errno: Int, errMsg: String?)

            fun onDisabledPurchase(dressItemInfo: ArrayList<DressItemInfo>)

            fun onEnablePurchase(enablePurchaseInfo: EnablePurchaseInfo)

            fun onSaveSuccess(jsonObject: JSONObject)
        }

        interface ICategoryListCallback {
            fun onCategoryListSuccess(categoryInfoList: List<DressCategoryInfo>)

            fun onCategoryListFailed(errno: Int, errMsg: String?)
        }

        interface ICompoundCallback {
            fun onCompoundSuccess(compound: DressCompound)

            fun onCompoundFail(errno: Int, errMsg: String?)
        }

        /**
         * The failure method is named onDressDataFail, not after "mine"; it is the failure path
         * for requestMine.
         */
        interface IMineDataCallback {
            fun onMineDataSuccess(mineInfo: DressMineInfo)

            fun onDressDataFail(errno: Int, errMsg: String?)
        }

        /**
         * Success returns a full DressMineInfo, the same type that IMineDataCallback delivers.
         */
        interface ISwitchGenderCallback {
            fun onSwitchGenderSuccess(mineInfo: DressMineInfo)

            fun onSwitchGenderFailed(errno: Int, errMsg: String?)
        }

        /**
         * count is delivered with the offset and a nullable suits info; failure also echoes the
         * offset.
         */
        interface OnRequestDressStoresCallback {

            fun onDressStoreListSuccess(offset: Int, cosPlayStoreSuitsInfo: CosPlayStoreSuitsInfo?, count: Int)

            fun onDressStoreListFail(offset: Int, errno: Int, errMsg: String?)
        }
    }

    /**
     * Many refresh and show methods take an Int status together with their data. beforeViewClick
     * and onViewClick form a two-step click path that mirrors
     * IPresenter.beforeOnViewClickListener.
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {

        fun onReceiveStateFrameLayoutStatus(@StateFrameLayout.StateRef state: Int)

        fun onReceiveRightBarStateFrameLayoutStatus(@StateFrameLayout.StateRef state: Int)

        fun onViewClick(v: View)

        /**
         * Unlike onViewClick, the View may be null here, matching
         * IPresenter.beforeOnViewClickListener.
         */
        fun beforeViewClick(v: View?)

        fun onRightFragmentRequestSuccess(fragmentList: MutableList<DressItemInfo>, hasMore: Boolean)

        fun onNewItemSuccess(@IRightTabType rightTab: Int)

        fun refreshRightMatchList(dressMatchInfo: DressMatchInfo?, isEdit: Boolean, status: Int)

        fun refreshStoreList(storeSuitsInfo: CosPlayStoreSuitsInfo?, status: Int, hasMore:Boolean)

        /**
         * hasSuits and hasMore are separate flags, and storeDetail may be null.
         */
        fun refreshStoreDetail(storeDetail: CosPlayStoreDetailInfo?, status: Int, hasSuits: Boolean, hasMore: Boolean)

        fun refreshStoreCategories(vipDiscount: String, storeCategories: MutableList<DressStoreCategoriesInfo>)

        fun storeDetailFailed(offset: Int, errno: Int, errMsg: String?)

        fun refreshStoreDetailItemNewAcquire(storeHasNew: Boolean, itemIds: JSONArray)

        fun refreshVipStatus()

        fun onBuyDress(classifyId: Int, type: Int, dressShopItemInfo: ArrayList<DressShopItemInfo>)

        fun onStoreAreBanned()

        fun onStoreAssistInfoBuySuccess(storeId: Int, itemId: ArrayList<Int>)

        /**
         * Carries two gold amounts, a map of the same shape that requestBuyAssists takes, the
         * items, and a DressShopDialog.IBuyListener for the result; toShare is passed on the same
         * way to onReceivedCannotBuy.
         */
        fun onBuyAndSaveDress(goldCount: Int, vipGoldCount: Int, map: HashMap<String, ArrayList<Int>>, dressShopItemInfo: ArrayList<out DressItemInfo>, toShare: Boolean, dressShopDialogListener: DressShopDialog.IBuyListener)

        fun onReceivedCannotBuy(dressItemInfo: ArrayList<DressItemInfo>, toShare: Boolean)

        fun onShowCurrentDressTab(showCurrentDressTab: Boolean)

        /* 打开右侧齿轮面板 */
        fun openSideBar(mineInfo: DressMineInfo?)

        fun closeSideBar()

        fun /**
         * showRightMatchList 展示十六套界面
         * dressMatchInfo 十六套数据
         * isEdit 是否编辑状态
         */
                showRightMatchList(dressMatchInfo: DressMatchInfo?, isEdit: Boolean, status: Int)

        fun showRightMatchDetailList(matchId: Int, matchDressItemList: MutableList<DressItemInfo>)

        /**
         * Overloaded: this form takes an Int id and the next takes a nullable String message.
         */
        fun showSaveDressDialog(errMsgId: Int)

        fun showSaveDressDialog(errMsg: String?)

        fun onMatchLitExitEditStatus()

        fun showRightMore()

        /**
         * (商城界面)查看所有分类界面
         */
        fun showRightStoreCategoriesList(status: Int, vipDiscount: String?, categories: MutableList<DressStoreCategoriesInfo>?)

        fun showRightStoreList(storeSuitsInfo: CosPlayStoreSuitsInfo?, status: Int)

        fun showRightStoreDetailList(status: Int)

        fun showRightFragment()

        fun showRightCurrentDress(currentDressList: MutableList<DressItemInfo>)

        fun showEmptyPage()

        fun /**
         * showRightCategoryList 展示当前点击左侧tab的二级分类数据列表
         */
                showRightCategoryList(categoryList: MutableList<out DressCategoryInfo>?, status: Int)

        fun showRightCategoryDetail(categoryId: Int, assistList: MutableList<DressItemInfo>, @IDressAcquireStatusType attireType: Int, @IAttireOrderType attireOrderType: Int, hasMore: Boolean)

        fun ontRightCategoryDetailFailed(errno: Int, errMsg: String?)

        fun onGoldNotEnough()

        fun onRefreshMineUI(mineInfo: DressMineInfo?)

        fun dismissLoading()

        fun showLoading()

        fun dismissInputDialog()

        fun clearStoreDetailData()

        fun resetListPosition()

        fun onRequestMatchDetailFailed()

        /**
         * Takes the same CrossDressDrawEntity type that IBuildCanvasCallBack.onBuildCanvasSuccess
         * delivers.
         */
        fun onRefreshDress(crossDresses: CrossDressDrawEntity)

        fun onRequestFragmentFailed(offset: Int)

        /**
         * Its parameters mirror IDressNewGotAssistCallback.onNewItemSuccess, including the
         * nullable fragment flag.
         */
        fun onRefreshRemind(allRemind: Boolean, fragmentRemind: Boolean?)

        fun onRefreshFragmentNumber(fragmentId: Int, fragmentNum: Int)

        fun onRefreshFragmentRemind(fragmentRemind: Boolean)

        fun onRefreshStoreRemind(storeRemind: Boolean)

        fun onRightStoreCategoriesFail(errno: Int, errMsg: String?)

        /**
         * Carries the offset, like OnRequestDressStoresCallback.onDressStoreListFail.
         */
        fun onRightStoreFail(offset: Int, errno: Int, errMsg: String?)

    }

    /**
     * An abstract class rather than an interface, so it can declare the protected abstract
     * requestMineDress and requestMine, which an interface could not. View and model types are
     * fixed to IView and IModel through MVPFrameContract.IPresenter.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun buyVip()

        /** 跳转到箱子页面 */
        abstract fun toBoxActivity()

        /**
         * 左上角tab点击或当前tab的空白处点击触发，收起右侧bar，加载对应数据
         * @param index tabIndex 当前tab
         */
        abstract fun blankViewClick(@DressTabView.ItemType index: Int)

        /**
         * @param index tabIndex 目标tab
         * 切换dressTabView tab前执行
         */
        abstract fun beforeTabChang(@DressTabView.ItemType index: Int)

        abstract fun finish()

        abstract fun reload()

        abstract fun cleanDress()

        /** 关闭右侧bar */
        abstract fun closeRightSideBar()

        abstract fun openRightSideBar()

        abstract fun getAllFragmentList(): ArrayList<DressItemInfo>

        abstract fun offerDressMineInfo(): DressMineInfo?

        abstract fun requestCategoryList(readCache: Boolean)

        /**
         * loadCache defaults to true, so requestCategoryDetail(id, offset) is the same as passing
         * true.
         */
        abstract fun requestCategoryDetail(id: Int, offset: Int, loadCache: Boolean = true)

        abstract fun requestFragmentList(offset: Int)

        /** 重新加载商城 */
        abstract fun onReloadStoreInfo()

        /** 重新获取商品详情 */
        abstract fun onReloadStoreDetailInfo()

        /**
         * 分类点击 classifyId 分类id
         */
        abstract fun onStoreCategoryClick(classifyId: Int)

        /**
         * 点击查看分类
         * @param classifyId 分类ID
         */
        abstract fun orderStore(classifyId: Int, orderType: Int)

        /** 前往充值页面 */
        abstract fun goldRecharge()

        /** 直接跳转web页面 */
        abstract fun toWebIntent(link: String)

        /**
         * 十六派换装
         */
        abstract fun matchDetail(matchId: Int)

        /**
         * actionView may be null, matching IView.beforeViewClick.
         */
        abstract fun beforeOnViewClickListener(actionView: View?)

        /**
         * 切换美男/性感女神
         */
        abstract fun switchGender(addNotAutoRightSideBar: Boolean)

        /** 设置十六套列表的编辑状态 */
        abstract fun setMatchListStatus(edit: Boolean)

        /**
         * 请求dress
         */
        protected abstract fun requestMineDress()

        /**
         * 用户信息
         */
        protected abstract fun requestMine()

        /**
         * 点击试装
         *
         * @param storeDetail 商城详情
         */
        abstract fun onTryAllSuits(storeDetail: CosPlayStoreDetailInfo)


        abstract fun onShopAssistClick(shopItemInfo: DressShopItemInfo)

        abstract fun dressShopCount(classifyId: Int)

        abstract fun signDelMatch(matchId: Int)

        abstract fun toShare()

        abstract fun reloadMatchDetail()

        /**
         * listType and orderType are limited by the same annotations used in
         * IView.showRightCategoryDetail.
         */
        abstract fun requestCategorySort(categoryId: Int, @IDressAcquireStatusType listType: Int, @IAttireOrderType orderType: Int)

        abstract fun nextStep()

        abstract fun lastStep()

        /**
         * This registration and the four after it repeat the IModel observer signatures one for
         * one, so they can be forwarded to the model unchanged.
         */
        abstract fun setNextStepObserver(owner: LifecycleOwner, observer: Observer<List<SparseArray<DressItemInfo>>>)

        abstract fun setPrevStepObserver(owner: LifecycleOwner, observer: Observer<List<SparseArray<DressItemInfo>>>)

        abstract fun setNewGotAssistObserver(owner: LifecycleOwner, observer: Observer<SparseArray<SparseArray<DressItemInfo>>>)

        abstract fun setNewGotAssistFragmentObserver(owner: LifecycleOwner, observer: Observer<List<DressItemInfo>>)

        abstract fun setCurrentDressObserver(owner: LifecycleOwner, observer: Observer<SparseArray<DressItemInfo>>)

        abstract fun verifyDressMatch(): Boolean

        abstract fun reloadMatchList()

        abstract fun requestSaveMatch(matchName: String)

        abstract fun requestDelMatch()

        abstract fun cancelDelMatch()

        abstract fun requestMatchList()

        abstract fun saveDressInfo()

        /**
         * Both extra parameters have defaults, so requestBuyAssists(map) passes requestSave as
         * false and storeNewItemIds as null; the map has the same shape as in
         * IModel.requestBuyAssists.
         */
        abstract fun requestBuyAssists(map: HashMap<String, ArrayList<Int>>, requestSave: Boolean = false, storeNewItemIds: JSONArray? = null)

        abstract fun verifyDress(): Boolean

        /**
         * dressItemInfo may be null here, while IModel.onAssistClick requires a non-null item, so
         * null must be handled before forwarding; takeOff defaults to true, like vailOnTakeOf
         * there.
         */
        abstract fun assistClick(dressItemInfo: DressItemInfo?, requestItemNewApi: Boolean, takeOff: Boolean = true)

        /**
         * This and the next method take only categoryId and offset, with no order type, unlike
         * IModel.requestCategoryDetail.
         */
        abstract fun requestCategoryHasGotDetail(categoryId: Int, offset: Int)
        abstract fun requestCategoryNotGotDetail(categoryId: Int, offset: Int)

        abstract fun requestStoresSuits(offset: Int)

        /**
         * forceRequest is passed explicitly by every caller, because it has no default value.
         */
        abstract fun requestStoreDetail(classifyId: Int, offset: Int, forceRequest: Boolean)

        /**
         * Takes a single Int id; IModel.requestCompound also needs a Context and an
         * ICompoundCallback.
         */
        abstract fun requestCompound(assistId: Int)

        abstract fun requestStoreCategoriesList()

    }
}
