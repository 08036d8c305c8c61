/*
 * Presenter for a screen that hands out backpack boxes (gold, silver and copper) into a room. It
 * takes the initial selection from the launching Intent, loads the three box entities through
 * mModel, and pushes them to mView. Selected type, count and chosen time live in mModel, which
 * these methods read and change. A distribute click runs requestCheckDistributeBox; its success
 * opens a confirm dialog, and confirming calls requestDistributeBox. Each network request, dialog
 * and limit toast first checks that the view's activity is neither finishing nor destroyed.
 */
package com.pelnoren.chunk.controller.activity.users.backpack.box

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity
import com.pelnoren.party.R
import java.util.HashMap

/**
 * 版本功能：资源管理-宝箱-分发宝箱
 */
class BackpackDistributeBoxPresenter : BackpackDistributeBoxContract.IPresenter() {

    /**
     * Starts as the Normal room type, may be replaced from the Intent, and is what defaultType
     * returns.
     */
    private var roomType: String = RoomConfig.RoomTypeEnum.Normal.type

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // When the Intent carries both extras, initDefaultSelectBox runs twice: first with the id
        // and a null code, then with a null id and the room code. getIntExtra yields 0 if the id
        // extra is not an int.
        if (intent?.hasExtra("id") == true) {
            this.mModel.initDefaultSelectBox(intent.getIntExtra("id", 0), null)
        }

        if (intent?.hasExtra("roomCode") == true) {
            this.mModel.initDefaultSelectBox(null, intent.getStringExtra("roomCode"))
        }

        if (intent?.hasExtra("roomType") == true) {
            // getStringExtra can still return null when the key exists but holds another type, so
            // the Normal type is kept as the fallback.
            this.roomType = intent.getStringExtra("roomType")
                ?: RoomConfig.RoomTypeEnum.Normal.type
        }
    }

    override fun defaultType(): String = roomType

    override fun requestAllBox() {
        // The view instance must be a FragmentActivity; any other type makes this cast throw.
        val viewInstance = this.mView.onProvideViewInstance() as FragmentActivity
        if (isActivityAvailable(viewInstance)) {
            this.mModel.requestAllBox(viewInstance, object : BackpackDistributeBoxContract.IModule.IRequestInfoCallback {

                override fun onRequestSuccess(
                    goldBox: BackpackItemDetailEntity?,
                    sliverBox: BackpackItemDetailEntity?,
                    copperBox: BackpackItemDetailEntity?
                ) {
                    // The view is told of success before the refresh. The selected type falls back
                    // to 0 when the model has none, and the count is the model's current one.
                    mView.onRequestBoxDetailSuccess()

                    mView.freshBoxView(
                        goldBox,
                        sliverBox,
                        copperBox,
                        mModel.provideCurrentSelectType() ?: 0,
                        mModel.provideDistributeBoxCount()
                    )

                    // 默认房间号
                    val roomCode = mModel.provideDefaultRoomCode()
                    // A null or empty default room code leaves the view's room field untouched.
                    if (!roomCode.isNullOrEmpty()) {
                        this@BackpackDistributeBoxPresenter.mView.freshRoomCode(roomCode)
                    }
                }

                override fun onRequestFail(errno: Int, errMsg: String?) {
                    // Only the view's failure hook runs; errno and errMsg are not used here.
                    mView.onRequestBoxDetailFail()
                }
            })
        }
    }

    /**
     * 请求检测分发宝箱信息（房主信息等）
     */
    override fun requestCheckDistributeBox(roomType: String, itemId: String, num: String, roomCode: String) {
        val viewInstance = this.mView.onProvideViewInstance() as FragmentActivity
        if (isActivityAvailable(viewInstance)) {
            this.mModel.requestCheckDistributeBox(viewInstance, roomType, itemId, num, roomCode, object : BackpackDistributeBoxContract.IModule.IRequestCheckDistributeBoxCallback {
                // The non-null assertions below need the check response to carry a room code, id
                // and name. The model must also hold a distribute time and a current box with a
                // name, or the dialog construction throws.
                override fun onRequestCheckSuccess(roomCode: String?, roomId: Int?, name: String?) {
                    this@BackpackDistributeBoxPresenter.mView.onRequestCheckSuccess(roomCode, roomId, name)

                    // The activity is checked again because it may have closed while the check
                    // request ran.
                    if (isActivityAvailable(viewInstance)) {
                        DialogHint.make(BackpackDistributeConfirmDialog(
                                activity = viewInstance,
                                roomCode = roomCode!!,
                                roomType = roomType,
                                roomId = roomId!!,
                                roomName = name!!,
                                dateStamp = mModel.provideDistributeTime()!!,
                                name = mModel.provideCurrentBoxEntity()?.name!!,
                                count = mModel.provideDistributeBoxCount(),
                                callback = object : BackpackDistributeConfirmDialog.ICallback {
                                    // Confirming reuses the roomType, itemId and num given to the
                                    // check and the roomId from its response. The time is read
                                    // from the model again at click time.
                                    override fun onConfirmClick() {
                                        // 请求分发宝箱接口
                                        this@BackpackDistributeBoxPresenter.requestDistributeBox(
                                            roomType,
                                            itemId,
                                            num,
                                            roomId,
                                            mModel.provideDistributeTime()!!
                                        )
                                    }
                                }
                        )).show()
                    }
                }

                override fun onRequestCheckFail(errno: Int, errMsg: String?) {
                    // The view hears of the failure first; a toast follows only when the message
                    // is non-empty.
                    this@BackpackDistributeBoxPresenter.mView.onRequestCheckFail(errno = errno, errMsg = errMsg)

                    // 检测信息接口失败，Toast提示
                    if (!errMsg.isNullOrEmpty()) {
                        this@BackpackDistributeBoxPresenter.mView.onReceivedToastNotify(errMsg)
                    }
                }
            })
        }
    }

    /**
     * 请求分发宝箱接口
     */
    override fun requestDistributeBox(roomType: String, itemId: String, num: String, roomId: Int, time: Long) {
        val viewInstance = this.mView.onProvideViewInstance() as FragmentActivity
        if (isActivityAvailable(viewInstance)) {
            this.mModel.requestDistributeBox(viewInstance, roomType, itemId, num, roomId, time, object : BackpackDistributeBoxContract.IModule.IRequestDistributeBoxCallback {
                override fun onRequestDistributeSuccess(goldBox: BackpackItemDetailEntity?, sliverBox: BackpackItemDetailEntity?, copperBox: BackpackItemDetailEntity?) {
                    // 清空提交成功后，上次的时间记录
                    mModel.changeDistributeTime(null)
                    // 刷新宝箱数量后
                    this@BackpackDistributeBoxPresenter.mView.onRequestDistributeSuccess()

                    // The refresh uses the box entities from the distribute response rather than
                    // the model's provideFirst/Second/ThirdBoxEntity.
                    mView.freshBoxView(
                        goldBox,
                        sliverBox,
                        copperBox,
                        mModel.provideCurrentSelectType() ?: 0,
                        mModel.provideDistributeBoxCount()
                    )

                    // 分发成功，Toast提示
                    this@BackpackDistributeBoxPresenter.mView.onReceivedToastNotify(R.string.backpack_distribute_box_submit_success)
                }

                override fun onRequestDistributeFail(errno: Int, errMsg: String?) {
                    this@BackpackDistributeBoxPresenter.mView.onRequestDistributeFail(errno = errno, errMsg = errMsg)

                    if (!errMsg.isNullOrEmpty()) {
                        this@BackpackDistributeBoxPresenter.mView.onReceivedToastNotify(errMsg)
                    }
                }
            })
        }
    }

    /**
     * A null activity counts as unavailable, as does one that is finishing or destroyed.
     */
    private fun isActivityAvailable(activity: Activity?): Boolean {
        return activity != null && !activity.isDestroyed && !activity.isFinishing
    }

    /**
     * 宝箱种类点击
     */
    override fun onBoxTypeClick(type: Int) {
        // Only when the model reports a changed selection is the count reset and the view
        // refreshed. A false result does nothing further.
        if (this.mModel.onCurrentSelectTypeChange(type)) {
            this.mModel.resetDistributeBoxCount(true)

            this.mView.freshBoxView(
                this.mModel.provideFirstBoxEntity(),
                this.mModel.provideSecondBoxEntity(),
                this.mModel.provideThirdBoxEntity(),
                this.mModel.provideCurrentSelectType() ?: 0,
                this.mModel.provideDistributeBoxCount()
            )
        }
    }

    /**
     * 宝箱数量加一
     */
    override fun onBoxCountAddClick() {
        // first is the new count or null. second is null when no limit was hit; otherwise it is a
        // pair of the limit value and whether to toast. For example, (99, true) formats 99 into
        // the max-limit message.
        val result = this.mModel.onBoxCountAdd()

        if (result.second != null) {
            // Upper limit reached: the second flag is set and the first is left null.
            this.mView.onReceiveDistributeCountLimit(null, true)

            // 宝箱数量已达上限，Toast提示
            if (result.second!!.second) {
                val viewInstance = this.mView.onProvideViewInstance() as FragmentActivity
                if (isActivityAvailable(viewInstance)) {
                    this.mView.onReceivedToastNotify(viewInstance.getString(R.string.backpack_distribute_box_max_limit, result.second!!.first))
                }
            }
        } else {
            // A successful add clears the first (lower-limit) flag and leaves the upper one null.
            this.mView.onReceiveDistributeCountLimit(false, null)
        }

        // 显示当前宝箱数量
        if (result.first != null) {
            this.mView.onReceiveDistributeCountChange(result.first!!)
        }
    }

    /**
     * 宝箱数量减一
     */
    override fun onBoxCountReduceClick() {
        // The reduce result has the same shape as the add result; only the presence of second is
        // used here.
        val result = this.mModel.onBoxCountReduce()

        if (result.second != null) {
            // 宝箱数量已达到最小限制
            this.mView.onReceiveDistributeCountLimit(true, null)
        } else {
            // A successful reduce clears the second (upper-limit) flag.
            this.mView.onReceiveDistributeCountLimit(null, false)
        }

        // 显示当前宝箱数量
        if (result.first != null) {
            this.mView.onReceiveDistributeCountChange(result.first!!)
        }
    }

    override fun onBoxDistributeTimeClick() {
        val viewInstance = this.mView.onProvideViewInstance() as FragmentActivity
        if (isActivityAvailable(viewInstance)) {
            // The picker opens seeded with the stored time, which may be null when none has been
            // chosen.
            DialogHint.make(BackpackDistributeTimePickDialog(
                    activity = viewInstance,
                    dateStamp = this.mModel.provideDistributeTime(),
                    callback = object : BackpackDistributeTimePickDialog.ICallback {
                        override fun onDataChange(timeStamp: Long) {
                            // The model is updated before the view is notified, so anything the
                            // view reads back sees the new time.
                            this@BackpackDistributeBoxPresenter.mModel.changeDistributeTime(timeStamp)

                            this@BackpackDistributeBoxPresenter.mView.onReceiveSelectTimeClick(timeStamp)
                        }
                    })).show()
        }
    }

    /**
     * 宝箱分发点击
     */
    override fun onBoxDistributeClick(roomType: String, num: String?, roomCode: String?) {
        // Both fields must be non-empty and a current box must exist. Otherwise the click does
        // nothing, with no message.
        if (!num.isNullOrEmpty() && !roomCode.isNullOrEmpty()) {
            val currentBoxEntity = this.mModel.provideCurrentBoxEntity()
            if (currentBoxEntity != null) {
                val itemId = currentBoxEntity.itemId
                // 宝箱分发前的检测（房主信息检测）
                this@BackpackDistributeBoxPresenter.requestCheckDistributeBox(
                    roomType = roomType,
                    itemId = itemId,
                    num = num!!,
                    roomCode = roomCode!!
                )
            }
        }
    }

    /**
     * 验证宝箱数量和时间格式可用，提供给分发按钮的可用状态
     */
    override fun provideIsBoxCountAndTimeAvailable(): Boolean {
        // 1. 宝箱数量大于0
        // 2. 选择时间不为空
        return (this.mModel.provideDistributeBoxCount() > 0)
                && (this.mModel.provideDistributeTime() != null)
    }

    /**
     * 提供消耗的宝箱信息
     */
    override fun provideConsumedBoxInfo(): HashMap<Int, Int> {
        // Passes the model's map straight through.
        return this.mModel.provideConsumedBoxInfo()
    }

    /**
     * +-按钮点击状态
     */
    override fun initDistributeCountAddOrReduceValidStatus() {
        val distributeStatus = this.mModel.provideDistributeStatus()
        // Each status flag is negated into a limit flag, so true in the status means that
        // direction is allowed. For example, (true, false) becomes (false, true): reduce stays
        // enabled and add is at its limit.
        this.mView.onReceiveDistributeCountLimit(!distributeStatus.first, !distributeStatus.second)
    }


}
