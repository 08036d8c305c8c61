/*
 * Presenter for one backpack type that loads items in pages, keeps the selected item in step with
 * each reload, and routes use and preview actions by item kind. The view's lifecycle drives it.
 * onIViewReceivedIntent fixes backpackType. onIViewCreated subscribes to the model and registers
 * the result launcher. The first onIViewResumed loads page 0, and onIViewDestroyed unsubscribes.
 * Requests go out through mModel, results come back on mModelSubscriber, and that subscriber
 * forwards them to mView and updates the shared selection. Refresh state is kept in
 * currentRefreshing and posted to the host activity as a fragment result.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.backpack

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.other.RemindManager
import com.pelnoren.chunk.controller.activity.couple.CPHouseActivity
import com.pelnoren.chunk.controller.activity.users.backpack.box.BackpackDistributeBoxActivity
import com.pelnoren.chunk.controller.activity.users.backpack.record.BackpackRecordActivity
import com.pelnoren.chunk.controller.activity.users.social.CoupleInviteActivity
import com.pelnoren.chunk.controller.dialog.BackpackUseDecorationDialog
import com.pelnoren.chunk.controller.dialog.BackpackUseMementoDialog
import com.pelnoren.chunk.getSerializableExtraCompat
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity
import com.pelnoren.chunk.model.user.backpack.BackpackUseItemEntity
import com.pelnoren.party.R

class BackpackListPresenter : BackpackListContract.IPresenter() {

    /**
     * Created in onIViewCreated and cancelled and nulled in onIViewDestroyed, so model results
     * stop reaching this presenter once the view is destroyed.
     */
    private var mModelSubscription: Subscription? = null

    /**Model层回调*/
    private val mModelSubscriber: BackpackListContract.IModel.Subscriber = object : BackpackListContract.IModel.Subscriber {
        // Only a first-page response (offset 0) re-runs the selection logic against that page's
        // items; later pages leave the selection as it is.
        override fun onRequestBackpackItemsSucceed(offset: Long, items: ArrayList<BackpackItemDetailEntity>) {
            // Not compelled, so the hidden state is posted only while the fragment is resumed, but
            // currentRefreshing is always updated and is re-posted on the next resume.
            notifyRefreshState(false)
            mView.onReceivedRequestBackpackItemsSucceed(offset, items)
            if (0L != offset) {
                return
            }
            // The previously selected id is looked up in the fresh page so the selection points at
            // the new entity. For example, with id 7 selected, page [3, 7, 9] reselects 7 and page
            // [3, 9] falls back to 3. An empty page or no prior selection clears it.
            mSelectingBackpackItem?.let { selecting ->
                items.let {
                    if (it.size > 0) {
                        var targetItem = it[0]
                        for (item in it) {
                            if (selecting.itemId == item.itemId) {
                                targetItem = item
                                break
                            }
                        }
                        // isUserClick is false, so handleBackpackItem's tap-to-deselect rule
                        // cannot apply here even when the ids match.
                        handleBackpackItem(targetItem, false)
                    } else {
                        handleBackpackItem(null, false)
                    }
                }
            } ?: run {
                handleBackpackItem(null, false)
            }
        }

        override fun onRequestBackpackItemsFailed(offset: Long, errno: Int, errMsg: String?) {
            notifyRefreshState(false)
            mView.onReceivedRequestBackpackItemsFailed(offset)
        }

        override fun onRequestUseBackpackDecorationSucceed(detailEntity: BackpackUseItemEntity, isDress: Boolean) {
            val config = BaseUserConfig.ins()
            val decorationInfo = detailEntity.item?.decorationInfo
            // Local dressing state changes only when dressing and decorationInfo is present. The
            // type string picks the slot. Both mic-queue types store dressEffect's effectId,
            // "panel" and "panelEffect" share one slot, the rest store the decoration, and unknown
            // types change nothing.
            if (decorationInfo != null && isDress) {
                decorationInfo.type?.let { type ->
                    when (type) {
                        "profileEffect" -> {
                            detailEntity.decoration?.let {
                                config.updateUsingProfileDecoration(it)
                            }
                        }
                        "chatEffect" -> {
                            detailEntity.decoration?.let {
                                config.updateUsingBubbleDecoration(it)
                            }
                        }
                        "car" -> {
                            detailEntity.decoration?.let {
                                config.updateUsingCarDecoration(it)
                            }
                        }
                        "pendant" -> {
                            detailEntity.decoration?.let {
                                config.updateUsingPendantDecoration(it)
                            }
                        }
                        "onMicQueue" -> {
                            detailEntity.dressEffect?.let {
                                config.updateUsingOnMicDecorationAnimationId(it.effectId)
                            }
                        }
                        "inMicQueue" -> {
                            detailEntity.dressEffect?.let {
                                config.updateUsingInMicDecorationAnimationId(it.effectId)
                            }
                        }
                        "panel", "panelEffect" -> {
                            detailEntity.decoration?.let {
                                config.updateUsingPanelDecoration(it)
                            }
                        }
                    }
                }
            }
            //Toast通知结果
            mView.onReceivedToastNotify(R.string.back_pack_limit_time_dress_use_success)
            // A count of zero means the item is used up, so the selection is cleared. Otherwise
            // the returned entity replaces the selection so the view shows its updated data.
            if (detailEntity.item?.num == 0) {
                mSelectingBackpackItem?.let { selecting ->
                    if (selecting.itemId == detailEntity.item?.itemId) {
                        mSelectingBackpackItem = null
                    }
                }
                handleBackpackItem(null, false)
            } else {
                handleBackpackItem(detailEntity.item, false)
            }
            // Sent after the selection update whether or not the item is null.
            mView.onReceivedRefreshDecoration(detailEntity.item)
        }

        override fun onRequestUseBackpackDecorationFailed(errno: Int, errMsg: String?) {
        }

        override fun onRequestCheckCoupleSucceed(item: BackpackItemDetailEntity) {
            // The panel's onUse callback runs later, so the context is re-read at that moment and
            // the request is skipped if the fragment is no longer attached.
            mView.onReceivedUseMementoPanel(item, object : BackpackUseMementoDialog.IUseMementoListener {
                override fun onUse(num: Int, isWear: Boolean) {
                    val activity = mView.onProvideViewInstance().context
                    activity?.let {
                        mModel.requestUseCoupleMemento(it, item.mementoInfo?.mementoId, num, isWear)
                    }
                }
            })
        }

        override fun onRequestUseCoupleMementoSucceed(itemId: String, coupleNum: Int, mementoNum: Int, isWear: Boolean) {
            // The message text is chosen by isWear and is formatted with coupleNum. The view then
            // receives the memento's new count for itemId.
            mView.onReceivedToastNotify(mView.onProvideViewInstance().resources.getString(
                if(isWear) {
                    R.string.backpack_use_wear_couple_memento_tips
                } else {
                    R.string.backpack_use_couple_memento_tips
                }
            , coupleNum))
            mView.onReceivedRefreshMemento(itemId, mementoNum)
        }

        override fun onRequestCheckCoupleFailed(errno: Int, errMsg: String?) {
            // The error code selects the response. One code shows the server message as a toast.
            // Two others show a cancelable confirm dialog (priority 200) whose confirm button
            // opens an invite or house screen. Any other code is ignored.
            when(errno) {
                460102 -> {
                    mView.onReceivedToastNotify(errMsg)
                }
                460107 -> {
                    mView.onProvideViewInstance().activity?.let {
                        // The dialog is built only while the activity is not finishing.
                        if (!it.isFinishing) {
                            DialogHint.make(DialogConfig.Type.Cancelable, 1, it, errMsg ?: "", R.string.confirm,
                                {
                                    val context = mView.onProvideViewInstance().context
                                    context?.let {
                                        val intent = Intent(it, CoupleInviteActivity::class.java)
                                        mView.onReceivedOpenActivityInstructions(intent, false)
                                        // Set only once the invite screen has been requested.
                                        // onIViewRestarted reads it to clear the selection and
                                        // reload page 0 when the user returns.
                                        isGoToInviteCp = true
                                    }
                                }, R.string.cancel, null)
                                .priority(200)
                                .redefineSureTextColor(R.color.color_ff583c)
                                .show()
                        }
                    }
                }
                460108 -> {
                    mView.onProvideViewInstance().activity?.let{
                        if (!it.isFinishing) {
                            DialogHint.make(DialogConfig.Type.Cancelable, 1, it, errMsg ?: "", R.string.backpack_couple_check,
                                {
                                    val context = mView.onProvideViewInstance().context
                                    context?.let {
                                        CPHouseActivity.open(it, null)
                                    }
                                }, R.string.cancel, null)
                                .priority(200)
                                .redefineSureTextColor(R.color.color_ff583c)
                                .show()
                        }
                    }
                }
            }
        }
    }

    /**使用背包道具页面的结果回调*/
    private var mUseBackpackItemLauncher: ActivityResultLauncher<Intent>? = null
    /**背包类型*/
    private var backpackType: String = "treasure"
    /**当前列表中已选中的背包项实体*/
    private var mSelectingBackpackItem: BackpackItemDetailEntity? = null
    /**是否已加载数据*/
    private var isLoad: Boolean = false
    /**前去邀请心动CP*/
    private var isGoToInviteCp: Boolean = false

    /**当前正在刷新*/
    private var currentRefreshing: Boolean = false

    /**接收上一页面的传参*/
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // Only a non-empty "back_pack_type" extra replaces the "treasure" default, so a missing or
        // empty extra keeps it. The value drives the load request, reminder clearing on pause and
        // offerRefreshMode.
        intent?.getStringExtra("back_pack_type")?.let {
            if (!TextUtils.isEmpty(it)) {
                backpackType = it
            }
        }
    }

    override fun onIViewCreated() {
        // Subscribing before any request is issued ensures the first page's result has a
        // subscriber.
        mModelSubscription = mModel.subscribe(mModelSubscriber)
        (mView.onProvideViewInstance() as Fragment).let {
            // AndroidX requires registerForActivityResult before the fragment starts, which is why
            // it is done at creation. The cast assumes the view instance is a Fragment.
            mUseBackpackItemLauncher = it.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val activity = it.activity
                if (activity != null && !activity.isFinishing) {
                    result?.data?.let { intent ->
                        val consumeItem = intent.getSerializableExtraCompat("box_consume_info", HashMap::class.java) as HashMap<Int, Int>?
                        consumeItem?.let { consume ->
                            try {
                                val keys = consume.keys
                                // The first key with a non-null value triggers one reload of page
                                // 0 and the return ends the loop. No data, a missing map or
                                // all-null values leave the list unchanged.
                                for (key in  keys) {
                                    consume[key]?.let {
                                        requestBackpackItems(0)
                                        return@registerForActivityResult
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // isLoad restricts the automatic load to the first resume. Every resume re-posts the
        // current refresh state with compel set, so the host sees it even if an earlier post was
        // suppressed.
        if (!isLoad) {
            requestBackpackItems(0)
            isLoad = true
        }
        notifyRefreshState(currentRefreshing, true)
    }

    override fun onIViewRestarted() {
        super.onIViewRestarted()
        // The flag is consumed right away so that only the restart following the invite flow
        // resets the selection and reloads.
        if (isGoToInviteCp) {
            isGoToInviteCp = false
            handleBackpackItem(null, false)
            requestBackpackItems(0)
        }
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        // The view's reminders are always cleared. The RemindManager reminder is cleared only for
        // the four known types, and any other type clears nothing there.
        mView.onReceivedClearRemind()
        when(backpackType) {
            "gift" -> {
                RemindManager.instance().clearBackPackFreeGiftRemind()
            }
            "treasure" -> {
                RemindManager.instance().clearBackPackTreasureRemind()
            }
            "decoration" -> {
                RemindManager.instance().clearBackPackDecorationRemind()
            }
            "memento" -> {
                RemindManager.instance().clearBackPackMementoRemind()
            }
        }
    }

    override fun onIViewDestroyed() {
        mModelSubscription?.unsubscribe()
        mModelSubscription = null
    }

    /**请求背包数据*/
    override fun requestBackpackItems(offset: Long) {
        (mView.onProvideViewInstance() as Fragment).activity?.let {
            if (!it.isFinishing) {
                // Only page 0 shows the refresh indicator, and it is compelled so it posts even
                // before the fragment is resumed. Later pages load silently.
                if (0L == offset) {
                    notifyRefreshState(true, true)
                }
                mModel.requestKBeanProductInformation(it, backpackType, offset)
            }
        }
    }

    /**打开道具使用记录*/
    override fun openItemUsedRecord() {
        mView.onReceivedOpenActivityInstructions(BackpackRecordActivity::class.java, null, false)
    }

    /**用户点击处理列表中已选择的背包项*/
    override fun handleBackpackItem(item: BackpackItemDetailEntity?, isUserClick: Boolean) {
        // A user tap on the already-selected id deselects it. Every other case stores item as
        // given, including null. For example, with id 5 selected, a tap on 5 gives null, a tap on
        // 6 gives 6, and a non-user call with 5 keeps 5.
        mSelectingBackpackItem = if (isUserClick && null != mSelectingBackpackItem && null != item && mSelectingBackpackItem?.itemId == item.itemId) {
            null
        } else {
            item
        }
        mView.onReceivedBackpackItemSelected(mSelectingBackpackItem)
    }

    /**使用背包项*/
    override fun useBackpackItem(item: BackpackItemDetailEntity) {
        // Decorations open a dress panel, and mementos first go through a couple check whose
        // success opens the memento panel. Room gifts and treasure boxes open the distribute
        // screen through the launcher, so its result can trigger a reload. Other kinds only show
        // their msg tip, if present.
        if (item.isRoomGift || item.isDecoration || item.isTreasureBox || item.isMemento) {
            //满足使用条件
            mView.onProvideViewInstance().activity?.let { activity ->
                if (!activity.isFinishing) {
                    if(item.isDecoration) {
                        mView.onReceivedUseDecorationPanel(item, object : BackpackUseDecorationDialog.IBackpackUseDecorationDialogListener {
                            override fun onUse(num: Int, isDress: Boolean) {
                                // The decoration request takes itemId as a string, while the
                                // distribute screen receives intItemId.
                                mModel.requestUseDecoration(activity, item.itemId.toString(), num, isDress)
                            }
                        })
                    } else if (item.isMemento) {
                        mModel.requestCheckCouple(activity, item, item.mementoInfo?.mementoId)
                    } else {
                        //跳转到宝箱分发页面
                        mUseBackpackItemLauncher?.launch(BackpackDistributeBoxActivity.buildIntent(activity, item.intItemId))
                    }
                }
            }
        } else {
            item.msg?.let {
                mView.onReceivedToastNotify(it.tip)
            }
        }
    }

    override fun previewBackpackItem(item: BackpackItemDetailEntity) {
        mView.onProvideViewInstance().activity?.let {
            // Only decorations and mementos have a preview; each opens its info link in a web
            // intent, and every other kind is ignored.
            if (!it.isFinishing && !it.isDestroyed) {
                if (item.isDecoration) {
                    WebIntent.Builder(it).setData(item.decorationInfo?.link).build().show()
                } else if (item.isMemento) {
                    WebIntent.Builder(it).setData(item.mementoInfo?.link).build().show()
                }
            }
        }
    }

    override fun onSelected() {
        // The current selection is re-sent with isUserClick false, so the view is refreshed
        // without toggling it off.
        handleBackpackItem(mSelectingBackpackItem, false)
    }

    /**是否提供刷新模式*/
    override fun offerRefreshMode(): Boolean {
        // Only the "decoration" type offers refresh mode.
        return backpackType == "decoration"
    }

    override fun provideType(): String {
        return backpackType
    }

    private fun notifyRefreshState(isShow: Boolean, compel: Boolean = false) {
        currentRefreshing = isShow
        //通过Activity的FragmentManager通知刷新状态
        if (compel || mView.onProvideViewInstance().lifecycle.currentState == Lifecycle.State.RESUMED) {
            val activity = mView.provideFragmentAct()
            activity?.lifecycle?.currentState
            activity?.supportFragmentManager?.let {
                val bundle = Bundle()
                bundle.putBoolean("result_key", currentRefreshing)
                it.setFragmentResult("request_key", bundle)
            }
        }
    }
}
