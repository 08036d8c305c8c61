/*
 * Lets a record list fragment hand a clicked reward item, or a clicked special reward item with
 * its Boolean flag, to its host.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record

import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardSingleItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySpecialRewardItemEntity

interface GoldenMelodyRecordFragmentCallback {
    fun onClickedRecordItem(tag: GoldenMelodyRewardSingleItemEntity)
    fun onClickedSpecialRecordItem(tag: GoldenMelodySpecialRewardItemEntity, tag1: Boolean)
}
