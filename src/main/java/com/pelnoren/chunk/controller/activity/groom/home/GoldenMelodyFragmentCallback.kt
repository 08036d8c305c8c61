/*
 * Declares what the Golden Melody fragments need from their host: the notice response, page
 * finishing, permission prompts, reminder display, refresh state, and forwarding of record, reward
 * and collect actions. Six of its methods share names and parameters with the presenter's abstract
 * methods in GoldenMelodyHomeContract, so a host can pass those straight through.
 */
package com.pelnoren.chunk.controller.activity.groom.home

import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.ResponseGoldenMelodyEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardSingleItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolRewardEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySpecialRewardItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.GoldenMelodyRecordOtherFragment

interface GoldenMelodyFragmentCallback {

    /**
     * Nullable, so fragments must handle the case where no notice data is available.
     */
    val responseEntity: ResponseGoldenMelodyEntity?

    fun finishPage()

    fun onReceivedRequestPermission(voiceSeatsBluetooth: PermissionsTypeV2, simpleIonDialogClickListener: SimpleIonDialogClickListener)

    fun onRequestCollectAccompany(pool: GoldenMelodySongPoolEntity, pos: Int)

    fun onClickedSpecialRecordItem(tag: GoldenMelodySpecialRewardItemEntity, go: Boolean, currentItem: Int)

    fun onClickedRecordItem(tag: GoldenMelodyRewardSingleItemEntity, currentItem: Int)

    fun onClickedSongPoolSpecialRecordItem(tag: GoldenMelodySongPoolRewardEntity)

    fun onDisplayReminderLight(count: Int)

    /**
     * Overload of the count version that takes the whole notice response instead of a count.
     */
    fun onDisplayReminderLight(entity: ResponseGoldenMelodyEntity)

    fun onReceivedGoldenMelodyNotice()

    fun onClickedRecord()

    /**
     * Results come back on the given SongPoolCallBack, not through this interface, and the model
     * echoes offsetTime into the success call.
     */
    fun onRequestGoldenMelodyRecordOtherFragment(offsetTime: Long, callback: GoldenMelodyRecordOtherFragment.SongPoolCallBack)

    fun setRefreshing(refreshing: Boolean)

    fun hasReceivedGoldenMelodyNotice(): Boolean
}
