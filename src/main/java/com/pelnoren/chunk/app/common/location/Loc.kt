package com.pelnoren.chunk.app.common.location

import android.content.Context

interface Loc {

    /**
     * Receives location fixes; locDuration is -1 when the fix comes from the cached last location.
     */
    interface Callback {
        /**
         * 定位成功
         * @param locTimestamp 定位时间戳
         * @param longitude 经度
         * @param latitude 纬度
         * @param locDuration 定位耗时
         */
        fun onLocGoogleSuccess(locTimestamp: Long, longitude: Double, latitude: Double, locDuration: Long)
    }

    /** 开始定位  */
    fun start(context: Context)

    /** 设置回调  */
    fun setCallback(callback: Callback?)
}
