/*
 * Handles a portrait tap in the singing selection panel by opening a solo or chorus recording
 * screen for the current mood.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.app.Activity
import android.text.TextUtils
import android.util.Pair

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.controller.activity.mood.SingingSelectionPanelDialog
import com.pelnoren.chunk.controller.activity.mood.record.chorus.ChorusMoodRecordActivity
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordPartInfo
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

/**
 * 演唱选择面板中点击头像的回调
 */
class SingingPanelPortraitListener(private val moodInfo: BaseMoodInfo, private val viewInstance: FragmentActivity) : SingingSelectionPanelDialog.OnPortraitListener {
    /**
     * Picks the screen from two inputs: whether the pair's first element is empty, and the mood's
     * type. Types other than 1 and 4 open nothing in either branch.
     */
    override fun clickPortrait(mPair: Pair<String?, BaseUserEntity?>) {
        val clickString = mPair.first
        val user = mPair.second
        val moodType = moodInfo.getType()
        // A null or empty first element means solo. Any other value is passed on as the chorus
        // choice together with the user.
        if (TextUtils.isEmpty(clickString)) {//独唱
            when (moodType) {
                // Type 1 opens part mode and needs moodInfo to be a SongsMoodRecordPartInfo, or
                // the cast throws. Filter and magic ids are passed only for MV moods.
                1 -> SongsMoodRecordActivity.openWithPartMode(viewInstance, null, moodInfo.relatedAccompany, false, if (moodInfo.isMv()) VideoSameStyleEntity(moodInfo.filterId, moodInfo.magicId) else null, null, moodInfo as SongsMoodRecordPartInfo?, true, 2)
                4 -> SongsMoodRecordActivity.openWithAllMode(viewInstance, null, moodInfo.relatedAccompany, false, if (moodInfo.isMv()) VideoSameStyleEntity(moodInfo.filterId, moodInfo.magicId) else null, null, true, 2)
            }
        } else {
            when (moodType) {
                // Both types open the same chorus screen; the only difference is moodType == 1,
                // true for type 1 and false for type 4. A null user throws here.
                1 -> ChorusMoodRecordActivity.open(viewInstance as Activity, moodInfo.feedId, clickString, user!!, null, moodInfo.relatedAccompany, moodInfo as SongsMoodRecordPartInfo?, moodType == 1, 1)
                4 -> ChorusMoodRecordActivity.open(viewInstance as Activity, moodInfo.feedId, clickString, user!!, null, moodInfo.relatedAccompany, moodInfo as SongsMoodRecordPartInfo?, moodType == 1, 1)
            }
        }
    }
}
