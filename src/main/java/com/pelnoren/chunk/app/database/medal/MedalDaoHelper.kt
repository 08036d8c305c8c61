/*
 * Fetches one medal by id, creating a new MedalDaoManger for each call and returning its findItem
 * result, which may be null.
 */
package com.pelnoren.chunk.app.database.medal

import android.content.Context
import com.pelnoren.chunk.model.medal.MedalEntity

object MedalDaoHelper {
    /**
     * 依據id 抓取勳章
     * @param id
     * @return [MedalEntity]
     */
    @JvmStatic
    fun getEntityById(context: Context, id: Int): MedalEntity? {
        return MedalDaoManger(context).findItem(id)
    }
}
