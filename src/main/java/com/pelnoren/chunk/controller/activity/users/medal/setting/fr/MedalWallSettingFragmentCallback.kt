/*
 * Lets the host supply the first page, reshape each loaded page before it is shown, and hear which
 * medal was tapped.
 */
package com.pelnoren.chunk.controller.activity.users.medal.setting.fr

import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity

interface MedalWallSettingFragmentCallback {
    fun onSelectedMedalWallChange(medalWallEntity: MedalWallsEntity)
    fun onRequestFirstPage(): ArrayList<MedalWallsEntity>?
    fun onRequestSelectPage(medals: ArrayList<MedalWallsEntity>?) : ArrayList<MedalWallsEntity>?
}
