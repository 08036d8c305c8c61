/*
 * Shows a room's paged treasure-chest records with a type filter. When the view resumes with no
 * data, the first page is requested, and the model fetches pages for the room id read from the
 * launching intent. onIViewCreated registers this presenter as the model's callback, and the
 * callbacks route results to the view as a first page, a further page, a failure or no permission.
 * A changed filter choice disables the sort button and reloads from offset 0, and each callback
 * enables the button again.
 */
package com.pelnoren.chunk.controller.activity.voicechat.pop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordTreasureInfo
import com.pelnoren.chunk.controller.popup.PopChooseTypeWindow
import java.util.ArrayList

class VoiceChatRoomPopTreasurePresenter : VoiceChatRoomPopTreasureContract.IPresenter(), VoiceChatRoomPopTreasureContract.IModel.IModelCallback {

    /**
     * Stays 0 when the intent is null or has no "roomId" extra.
     */
    private var roomId = 0

    /**
     * Null until the user picks a type in the popup; it is passed to the model as is, and on
     * first-page results the view is told whether it is still null.
     */
    private var mChoseType: PopChooseTypeWindow.PopChooseTypeEntity? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent != null) {
            roomId = intent.getIntExtra("roomId", 0)
        }
    }

    override fun onIViewCreated() {
        mModel.setCallback(this)
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // Only an empty list is loaded on resume, so coming back to a filled list keeps its pages.
        if (!mView.provideHasData()) {
            this.onRequestData(0)
        }
    }

    override fun onRequestData(lastOffset: Long) {
        val activity = mView.onProvideViewInstance().activity
        // Skips the request when the fragment has no activity or its activity is finishing.
        if (activity != null && !activity.isFinishing) {
            mModel.onRequestPopTreasureData(activity, roomId, lastOffset, mChoseType)
        }
    }

    override fun onOptionClick(anchorView: View, width: Int) {
        val activity = mView.onProvideViewInstance().activity
        if (activity != null && !activity.isFinishing) {
            val dates = mModel.provideChooseEntity(activity)
            // The earlier choice is matched by id, not by reference, to mark the selected entry.
            if (mChoseType != null) {
                for (each in dates) {
                    each.isSelect = TextUtils.equals(each.id, mChoseType!!.id)
                }
            }
            val pop = PopChooseTypeWindow(activity)
            pop.setData(dates, object : PopChooseTypeWindow.OnPopChooseTypeItemChooseListener {
                override fun onItemChoose(typeEntity: PopChooseTypeWindow.PopChooseTypeEntity) {
                    // With no earlier choice, picking the first entry counts as unchanged;
                    // otherwise the pick is compared by reference with the stored choice.
                    val notChange = if (mChoseType == null) {
                        dates[0] === typeEntity
                    } else {
                        mChoseType === typeEntity
                    }
                    mChoseType = typeEntity
                    mView.refreshSelectedChooseType(typeEntity)
                    if (!notChange) {
                        mView.setSortButtonEnable(false)
                        onRequestData(0)
                    }
                }

                override fun onCancel() {
                    mView.restoreArrow()
                }
            }).show(anchorView, width)
        }
    }

    override fun onReceivedPopTreasureChestSuccess(arrayList: ArrayList<RecordTreasureInfo>, mTips: String?, offset: Long, pageSize: Int) {
        // Offset 0 means a fresh first page that replaces the list; any other offset appends a
        // further page.
        if (offset == 0L) {
            mView.onReceivedDataSuccess(arrayList, mTips, pageSize, mChoseType == null)
        } else {
            mView.onReceivedDataMoreSuccess(arrayList, pageSize)
        }
        mView.setSortButtonEnable(true)
    }

    override fun onReceivedPopTreasureChestFailed(offset: Long) {
        mView.onReceivedDataFailed(offset)
        mView.setSortButtonEnable(true)
    }
    override fun onReceivedPopTreasureChestNoPermission() {
        mView.onReceivedPopTreasureChestNoPermission()
        mView.setSortButtonEnable(true)
    }
}
