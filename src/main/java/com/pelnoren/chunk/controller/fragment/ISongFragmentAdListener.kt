/*
 * Declares one callback that returns a nullable View to its caller.
 */
package com.pelnoren.chunk.controller.fragment

import android.view.View

interface ISongFragmentAdListener {
    //获取广告View
    fun obtainView() : View?
}
