/*
 * Keeps a process-wide set of user ids added by invite; duplicates collapse, and the ids stay
 * until clearAll runs.
 */
package com.pelnoren.chunk.controller.activity.share.guess

/**
 * @description 操作记录集合
 */
object ShareInviteGuessSingleton {
    private val mDataByInvite by lazy { mutableSetOf<String>() }

    fun clearAll() = mDataByInvite.clear()

    fun addUserIdByInvite(tagId : String) {
        mDataByInvite.add(tagId)
    }

    fun getUserIdsByInvite(): Set<String> = mDataByInvite
}
