/*
 * Lets the host give medal wall fragments their first-page data and per-position categories,
 * receive item clicks and control a shared refreshing indicator.
 */
package com.pelnoren.chunk.controller.activity.users.medal.fr

import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity

interface MedalWallFragmentCallback {
    fun onClickedItem(tag: MedalWallsEntity)

    fun onRequestFirstPage(): ArrayList<MedalWallsEntity>?

    fun getCallWallCategories(pos: Int): WallCategoriesEntity?

    fun setRefreshing(isRefreshing: Boolean)

    fun hasActivity():Boolean
}
