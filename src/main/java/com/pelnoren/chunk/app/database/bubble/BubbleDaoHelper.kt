/*
 * Looks up one bubble record by id through a new BubbleDaoManager.
 */
package com.pelnoren.chunk.app.database.bubble

import android.content.Context

object BubbleDaoHelper {

    @JvmStatic
    fun getAnimUrlById(context: Context, id: Int): BubbleDataInfo? = BubbleDaoManager(context).findItem(id)

}
