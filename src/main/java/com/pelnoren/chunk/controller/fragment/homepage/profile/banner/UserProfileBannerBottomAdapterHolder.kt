/*
 * Binds one banner entity to a row: it shows the name and icon, stores the entity in the view's
 * tag for the adapter's shared click listener, and hides the content when the entity is blank.
 */
package com.pelnoren.chunk.controller.fragment.homepage.profile.banner

import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity
import com.pelnoren.party.R

class UserProfileBannerBottomAdapterHolder(itemView: View, var mOnBaseClickListener: OnBaseClickListener, var mOptions: DisplayImageOptions, itemSelector: Int) : RecyclerView.ViewHolder(itemView) {
    var img_view: ImageView = itemView.findViewById(R.id.img_view)
    var tv_name: BaseTextView = itemView.findViewById(R.id.tv_name)
    var contentView: View = itemView.findViewById(R.id.contentView)

    init {
        // The background is fixed per holder because the adapter chooses it from the view type at
        // creation.
        itemView.setBackgroundResource(itemSelector)
    }

    fun onBind(info: RoomMoreDialogAdvertisementEntity) {
        // Content is hidden only when every text field is empty, the banner id is 0 and
        // isDefaultResId is set; name, tag and image are still applied either way.
        if (TextUtils.isEmpty(info.link) && TextUtils.isEmpty(info.iconUrl)
            && TextUtils.isEmpty(info.name) && info.getBannerId() == 0 && info.isDefaultResId) {
            contentView.visibility = View.GONE
        } else {
            contentView.visibility = View.VISIBLE
        }
        tv_name.setText(info.name)
        itemView.tag = info
        ImageLoader.ins().displayImage(info.iconUrl, img_view, mOptions)
        itemView.setOnClickListener(mOnBaseClickListener)
    }
}
