/*
 * Shows chorus participants' portraits in a row of circular image views, aligning the users to the
 * end of the row and hiding any unused leading views.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.view.View
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.AvatarOverlappingLayout
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.model.home.mood.ChorusSing
import com.pelnoren.party.R

/**
 * AvatarOverlappingLayout 显示合唱用户头像的回调
 */
class ChorusUserAvatarListener(private val chorusSing: ChorusSing) : AvatarOverlappingLayout.ShowAvatarListener {
    override fun showImageView(imageViewList: List<CircleImageView>) {
        val size = imageViewList.size
        // users must not be null here; the !! throws otherwise.
        val userCount = chorusSing.users!!.size
        val colorOffset = size - userCount
        for (index in 0 until size) {
            if (index >= colorOffset) {
                // The index expression reduces to index - colorOffset. With 5 views and 3 users,
                // views 0-1 are hidden and views 2-4 show users 0-2. With 3 views and 5 users,
                // colorOffset is -2 and users 2-4 fill all three views.
                val user = chorusSing.users!![userCount -1 - (userCount - (index - colorOffset) - 1)]
                ImageLoader.ins().displayImage(user.portrait, imageViewList[index], LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build())
                imageViewList[index].visibility = View.VISIBLE
            } else {
                imageViewList[index].visibility = View.GONE
            }
        }
    }
}
