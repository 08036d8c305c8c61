/*
 * Static entry points that build a fresh AnimDaoManager for the given resource type on each call,
 * then return one animation by id or all of them.
 */
package com.pelnoren.chunk.app.database.anim

import android.content.Context
import com.pelnoren.chunk.app.cosplay.info.AnimInfo
import com.pelnoren.chunk.app.tools.other.ResConfManager
import kotlin.jvm.JvmStatic

/**
 * <pre>
 *     desc   : 辅助处理
 * </pre>
 */
object AnimDaoHelper {

    @JvmStatic
    fun getAnimUrlById(context: Context, id: Int, type: ResConfManager.Internal.Type): AnimInfo? {
        // Returns null when no row matches or the read fails.
        val manager = AnimDaoManager(context, type)
        return manager.findItem(id)
    }

    @JvmStatic
    fun getAnimList(context: Context, type: ResConfManager.Internal.Type): List<AnimInfo> {
        val manager = AnimDaoManager(context, type)
        return manager.findAnimList()
    }
}
