/*
 * Records the downloaded left and right animation files for one effect, each with its own
 * old-version and download-failed flags. The has-checks test only whether a file is present, so
 * either file is enough for hasAnimResource.
 */
package com.pelnoren.chunk.model.room.card

import java.io.File

internal class FamilyRoomCardResourceInfo(
    val effectId: Int
) {

    var leftFile: File? = null
    var leftFileIsOld = false
    var leftFileDownLoadFailed = false

    var rightFile: File? = null
    var rightFileIsOld = false
    var rightFileDownLoadFailed = false

    fun hasLeftAnim(): Boolean {
        return leftFile != null
    }

    fun hasRightAnim(): Boolean {
        return rightFile != null
    }

    fun hasAnimResource(): Boolean {
        return hasLeftAnim() || hasRightAnim()
    }
}
