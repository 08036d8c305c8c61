/*
 * After each resume, a UI task posted with a delay of 300 registers this fragment with the helper
 * app as the next home-page launch target.
 */
package com.pelnoren.chunk.controller.fragment.homepage

import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.HelperUtils

abstract class AbsStartFragment:BaseFragment(),HomeRedirection {
    override fun onResume() {
        super.onResume()
        Task(0, { curTask, _, _ ->
            HelperUtils.getHelperAppInstance().setNextLaunchHomePageTarget(this@AbsStartFragment)
        }).postToUI(300)
    }

}
