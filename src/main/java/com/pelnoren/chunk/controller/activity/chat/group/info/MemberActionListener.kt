package com.pelnoren.chunk.controller.activity.chat.group.info

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.controller.adapter.chat.group.MemberGridViewAdapter
import com.pelnoren.chunk.model.family.GroupMemberSimpleEntity
import java.lang.ref.WeakReference

/**
 * Member grid clicks of the group info screens: a tapped member opens that member's panel through
 * the screen's presenter. The screen is held weakly so the adapter does not keep it alive.
 */
class MemberActionListener(
    activity: BaseMVPFrameActivity<ChatGroupContract.IPresenter, ChatGroupContract.IModel>
) : MemberGridViewAdapter.IActionListener {

    private val mActivityReference = WeakReference(activity)

    override fun onUserClick(memberEntity: GroupMemberSimpleEntity) {
        val activity = mActivityReference.get() ?: return
        if (activity.isFinishing) {
            return
        }
        val user = memberEntity.user ?: return
        activity.mPresenter?.showUserPanel(user)
    }
}
