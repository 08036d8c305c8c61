/*
 * Fetches one family nameplate by id, creating a new FamilyNameplateDaoManager for each call and
 * returning its findItem result, which may be null.
 */
package com.pelnoren.chunk.app.database.nameplate

import android.content.Context
import com.pelnoren.chunk.model.family.nameplate.FamilyNameplateEntity

object FamilyNameplateDaoHelper {
    /**
     * 依據id 抓取道具
     * @param id 道具ID
     * @return [FamilyNameplateEntity]
     */
    @JvmStatic
    fun getEntityById(context: Context, id: Int): FamilyNameplateEntity? {
        return FamilyNameplateDaoManager(context).findItem(id)
    }
}
