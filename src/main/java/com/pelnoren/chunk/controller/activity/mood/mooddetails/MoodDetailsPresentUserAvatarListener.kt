/*
 * Forwards taps in the present-user avatar row to the detail activity's presenter: the hand item
 * calls onPresent, an avatar tap calls onRankAvatarClick with that user, and a null user is
 * ignored.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import com.pelnoren.chunk.controller.adapter.mood.MoodDetailsPresentUserAvatarAdapter
import com.pelnoren.chunk.model.room.BaseUserEntity

class MoodDetailsPresentUserAvatarListener(private val detailActivity: MoodDetailV2Activity) : MoodDetailsPresentUserAvatarAdapter.OnItemChildClickListener{

    override fun onHandSelClick() {
        (detailActivity.mPresenter as MoodDetailV2Presenter).onPresent()
    }

    override fun onAvatarClick(baseUserEntity: BaseUserEntity?) {
        baseUserEntity?.let {
            (detailActivity.mPresenter as MoodDetailV2Presenter).onRankAvatarClick(it)
        }
    }
}
