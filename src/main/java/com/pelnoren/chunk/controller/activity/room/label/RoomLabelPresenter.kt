/*
 * Drives the room label screen. It reads the room id and name from the intent, loads the labels
 * once the view exists, and relays results and errors to the view. Label clicks enforce single
 * selection over the adapter's list and may show a one-time hint for special labels. The ids of
 * labels whose hint was turned off are stored in BaseUserConfig. Saving sends the checked tag and
 * the typed name through the model, which calls back into this class.
 */
package com.pelnoren.chunk.controller.activity.room.label

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.controller.activity.room.label.RoomLabelConsole.IModel.RoomLabelCallback
import com.pelnoren.chunk.controller.activity.room.label.RoomLabelConsole.IPresenter
import com.pelnoren.chunk.controller.adapter.room.label.RoomLabelAdapter
import com.pelnoren.chunk.model.room.RoomLabelEntity
import com.pelnoren.chunk.model.room.RoomLabelListEntity
import com.pelnoren.party.R

import org.json.JSONArray

class RoomLabelPresenter : IPresenter(), RoomLabelCallback {
    //Activity对象
    private val mActivity by lazy{ mView.onProvideViewInstance() }
    //房间Id
    private var mRoomId: String? = null
    //房间名称
    private var mRoomName: String? = null

    /**
     * mRoomId and mRoomName are read here, so onIViewReceivedIntent must already have set them.
     * The callback is registered before startRequest so that the list response reaches this
     * presenter.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.setCallback(this)

        //请求网络数据
        startRequest()

        //如果房间名称不为空则展示房间名称
        if (!mRoomName.isNullOrBlank()) {
            mView.onReceivedRoomName(mRoomName!!)
        }
    }

    //标签列表请求成功
    override fun onRequestLabelListSuccess(data: RoomLabelEntity?) {
        //将默认标签选中
        data?.run {
            // Checks each tag whose id matches the room's current tagId. For example, a current
            // tagId of 5 checks the tag with tagId 5.
            tags?.forEach {
                if (it.tagId == data.tagId) {
                    it.isChecked = true
                }
            }
        }

        //通知View对象标签请求成功
        mView.onRequestLabelSuccess(data)
    }

    //标签列表请求失败
    override fun onRequestLabelListFailed(errno: Int, errMsg: String?) {
        //通知View对象标签请求失败
        mView.onRequestLabelFailed(errno, errMsg)
    }

    override fun onRequestSaveLabelSuccess() {
        mView.onRequestSaveLabelSuccess()
    }

    override fun onRequestSaveLabelFailed(errno: Int, errMsg: String?) {
        // 130011 shows a cancelable single-button dialog with the server message. 140059 shows a
        // fixed toast and reloads the list, because the labels are stale. 140058 and all other
        // codes toast the server message.
        when(errno) {
            130011 ->
                mView.onReceivedSingleDialogNotify(
                    DialogConfig.Type.Cancelable,
                    200,
                    errMsg,
                    R.string.confirm,
                    null)

            140059 -> {
                //标签已失效，请重新获取最新数据
                mView.onReceivedToastNotify(R.string.room_label_disable)

                //请求网络数据
                startRequest()
            }

            140058 ->
                mView.onReceivedToastNotify(errMsg)

            else -> mView.onReceivedToastNotify(errMsg)
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // A missing extra leaves the earlier value in place instead of clearing it.
        intent?.run {
            //房间ID
            if (hasExtra("room_id")) {
                mRoomId = getStringExtra("room_id")
            }
            //房间名称
            if (hasExtra("room_name")) {
                mRoomName = getStringExtra("room_name")
            }
        }
    }

    //重试
    override fun retry() {
        //请求网络数据
        startRequest()
    }

    //标签单项被选中触发事件
    override fun onLabelItemClick(data: RoomLabelListEntity, list: List<RoomLabelListEntity>) {
        //如果是特殊标签需要弹窗提示
        if (data.type == RoomLabelAdapter.LabelType.SPECIAL.type && !data.isChecked) {
            // Held as the text of a JSON array of tag ids, for example "[3, 7]". An empty value
            // means no hint has been turned off yet.
            val hintStatus = BaseUserConfig.ins().roomLabelHintStatus
            val tempHint = mutableListOf<Int>()
            if (!TextUtils.isEmpty(hintStatus)) {
                val jsonArray = JSONArray(hintStatus)
                for (i in 0 until jsonArray.length()) {
                    val hint = jsonArray.optInt(i)
                    tempHint.add(hint)
                }
            }
            //如果没提示过则进行提示
            if (!tempHint.contains(data.tagId)) {
                // The hint appears only when an unchecked special label is about to be checked and
                // its id is not yet stored. The selection below is toggled whether or not the
                // dialog is shown.
                DialogHint.make(
                    DialogConfig.Type.UnCancelable,
                    1,
                    mActivity,
                    mActivity.resources.getString(R.string.room_label_special_hint, LangManager.instance().findValidText(data.names)),
                    R.string.song_home_not_tips,
                    {
                        // The song_home_not_tips button stores this id. For example, [3] with id 7
                        // becomes [3, 7], and the list's toString gives "[3, 7]", which JSONArray
                        // parses back the next time.
                        tempHint.add(data.tagId)
                        BaseUserConfig.ins().roomLabelHintStatus = tempHint.toString()
                    },
                    R.string.room_label_hint_know,
                    null).show()
            }
        }

        //选中状态更替
        list.forEach {
            // Reads data.isChecked inside the loop, so the matching item flips and all others
            // become false, which leaves at most one label checked.
            if (it.tagId == data.tagId) {
                it.isChecked = !data.isChecked
            }else {
                it.isChecked = false
            }
        }
    }

    //保存标签
    override fun onSaveLabel(list: List<RoomLabelListEntity>, roomName: String) {
        // -1 for an empty list, which makes the model leave tagId out. 0 for a list with nothing
        // checked. Otherwise it is the first checked id, so [2 unchecked, 9 checked] gives 9.
        var tagId = if(list.isEmpty()) -1 else 0
        //循环数组拿到选中标签
        for (tag in list) {
            if (tag.isChecked) {
                tagId = tag.tagId
                break
            }
        }
        // Without a room id nothing is sent, and only a toast is shown.
        if (!TextUtils.isEmpty(mRoomId)) {
            mModel.requestSaveRoomInfo(mActivity, mRoomId!!, tagId, roomName)
        }else {
            //保存失败请重试
            mView.onReceivedToastNotify(R.string.room_label_save_failed)
        }
    }

    //开始请求
    private fun startRequest() {
        // Without a room id the list cannot be requested, so the error UI is shown in place of
        // loading. This is also why retry does nothing useful in that case.
        if (!TextUtils.isEmpty(mRoomId)) {
            mView?.showLoadingUI()
            mModel.requestLabelList(mActivity, mRoomId!!)
        }else {
            mView?.showNetErrorUI()
        }
    }
}
