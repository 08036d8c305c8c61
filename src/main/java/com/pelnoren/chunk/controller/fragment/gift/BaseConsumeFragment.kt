/*
 * Gives gift fragments a showLoading call that passes through to the host activity. The call goes
 * through only when the host is a GiftStatisticsActivity and the fragment is created or further
 * along.
 */
package com.pelnoren.chunk.controller.fragment.gift

import androidx.lifecycle.Lifecycle
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.controller.activity.users.gift.GiftStatisticsActivity

abstract class BaseConsumeFragment : BaseFragment() {
    fun showLoading(show : Boolean){
        // The lifecycle check lets only CREATED, STARTED or RESUMED through, so INITIALIZED and
        // DESTROYED are skipped. The call is tagged with the subclass's simple name.
        if(activity is GiftStatisticsActivity && (Lifecycle.State.CREATED == lifecycle.currentState || Lifecycle.State.STARTED == lifecycle.currentState || Lifecycle.State.RESUMED == lifecycle.currentState)){
            (activity as GiftStatisticsActivity).showRefreshLoading(show,javaClass.simpleName)
        }
    }
}
