/*
 * Holds a memento's slice, enter and standby URLs plus, for the enter and standby animations, the
 * downloaded file, an old flag and a failed-download flag. The query methods combine URL emptiness
 * with these fields to report whether animations exist, whether loading has finished, and whether
 * every needed file is present.
 */
package com.pelnoren.chunk.model.cp

import android.text.TextUtils
import java.io.File

class MementoResourceInfo(val mementoId:Int,val sliceUrl:String,val enterUrl:String,val standbyUrl:String) {
    var enterFile:File? = null
    var enterFileIsOld = false
    var enterFileDownLoadFailed = false
    var standbyFile:File? = null
    var standbyFileIsOld = false
    var standbyFileDownLoadFailed = false

    fun hasEnterAnim():Boolean
    {
        return !TextUtils.isEmpty(enterUrl) && enterFile != null
    }

    fun hasStandbyAnim():Boolean
    {
        return !TextUtils.isEmpty(standbyUrl) && standbyFile != null
    }

    fun hasAnimResource():Boolean
    {
        return hasEnterAnim() || hasStandbyAnim()
    }

    fun hasAnim():Boolean
    {
        return !TextUtils.isEmpty(enterUrl) || !TextUtils.isEmpty(standbyUrl)
    }

    /**
     * A side counts as finished if its URL is set and its file exists, if its download failed, or
     * if its URL is empty and it has no file. For example, an empty enterUrl and a failed standby
     * download give true here but false in isReadyAllResource.
     */
    fun resourceLoadComplete():Boolean
    {
        /**
         * 1.  url 为空
         * 2.  url 不为空  并且加载成功
         * 3.  url 不为空  并且加载失败
         */

        return (!TextUtils.isEmpty(enterUrl) && enterFile != null || enterFileDownLoadFailed || TextUtils.isEmpty(enterUrl) && enterFile == null) &&
                (!TextUtils.isEmpty(standbyUrl) && standbyFile != null || standbyFileDownLoadFailed || TextUtils.isEmpty(standbyUrl) && standbyFile == null)

    }

    /**
     * Unlike resourceLoadComplete, a failed download never counts. A side with an empty URL but a
     * non-null file also makes this false.
     */
    fun isReadyAllResource():Boolean
    {
        /**
         * 1.  url 为空
         * 2.  url 不为空  并且加载成功
         */

        return (!TextUtils.isEmpty(enterUrl) && enterFile != null || TextUtils.isEmpty(enterUrl) && enterFile == null) &&
                (!TextUtils.isEmpty(standbyUrl) && standbyFile != null || TextUtils.isEmpty(standbyUrl) && standbyFile == null)

    }
}
