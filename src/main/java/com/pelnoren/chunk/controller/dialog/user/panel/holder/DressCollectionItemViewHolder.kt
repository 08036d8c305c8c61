/*
 * Draws one dress-category tile: a background image, a bordered count and a bordered name, all
 * styled by DressType. onBind chooses a branch by type. Each branch sets the background, gives
 * both texts one border color, fills the count from that type's field of UserPanelDressInfo and
 * sets the name string. It also attaches the shared click listener. A null type, or a type with no
 * branch, leaves the tile as it was last bound, including any earlier listener and tag.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.holder

import android.graphics.Typeface
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract.DressType
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract.DressType.*
import com.pelnoren.chunk.controller.dialog.user.panel.UserPanelDressInfo
import com.pelnoren.party.R

class DressCollectionItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val dressBg = itemView.findViewById<AppCompatImageView>(R.id.dressBg)
    /**
     * The count uses a bundled font, loaded from assets once each time a holder is created.
     */
    private val collectionNumber = itemView.findViewById<StrokeTextView>(R.id.dress_collection_number).apply {
        setTypeface(Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf"))
    }

    private val collectionName = itemView.findViewById<StrokeTextView>(R.id.dress_collection_name)

    /**
     * The passed-in listener is attached only when the type is not null.
     */
    fun onBind(dressType: DressType?, dressEntity: UserPanelDressInfo?, clickListener: OnBaseClickListener?) {

        dressType?.apply {
            itemView.setOnClickListener(clickListener)
            // The tile's DressType is stored under tag_1, so the listener can read from the
            // clicked view which type was tapped.
            itemView.setTag(R.id.tag_1, dressType)
            // Every branch applies the same count rule, shown here with Pendant. If isValid() is
            // false, the count shows the star string. If it is true, the count shows that type's
            // number. If dressEntity is null, the test becomes null == false, which is false, so
            // the else side runs and the text is set to null and shows empty.
            when (this) {
                Pendant -> {
                    dressBg.setImageResource(R.drawable.customize_collection_pendant)
                    collectionNumber.setBorderColor(ContextCompat.getColor(collectionNumber.context, R.color.color_ff7200))
                    collectionName.setBorderColor(ContextCompat.getColor(collectionName.context, R.color.color_ff7200))
                    collectionNumber.text = if (dressEntity?.isValid() == false) itemView.context.getString(R.string.user_panel_star) else dressEntity?.pendant?.toString()
                    collectionName.setText(R.string.dress_pendant)
                }

                Panel -> {
                    dressBg.setImageResource(R.drawable.customize_collection_background)
                    collectionNumber.setBorderColor(ContextCompat.getColor(collectionNumber.context, R.color.color_2c98ff))
                    collectionName.setBorderColor(ContextCompat.getColor(collectionName.context, R.color.color_2c98ff))
                    collectionNumber.text = if (dressEntity?.isValid() == false) itemView.context.getString(R.string.user_panel_star) else dressEntity?.panel?.toString()
                    collectionName.setText(R.string.dress_panel)
                }

                Car -> {
                    dressBg.setImageResource(R.drawable.customize_collection_car)
                    collectionNumber.setBorderColor(ContextCompat.getColor(collectionNumber.context, R.color.color_5c24ff))
                    collectionName.setBorderColor(ContextCompat.getColor(collectionName.context, R.color.color_5c24ff))
                    collectionNumber.text = if (dressEntity?.isValid() == false) itemView.context.getString(R.string.user_panel_star) else dressEntity?.car?.toString()
                    collectionName.setText(R.string.dress_car)
                }
                OnMicQueue -> {
                    dressBg.setImageResource(R.drawable.customize_collection_onmic)
                    collectionNumber.setBorderColor(ContextCompat.getColor(collectionNumber.context, R.color.color_df3123))
                    collectionName.setBorderColor(ContextCompat.getColor(collectionName.context, R.color.color_df3123))
                    // The OnMicQueue tile reads the onMicQueue field and is named with
                    // dress_on_wheat.
                    collectionNumber.text = if (dressEntity?.isValid() == false) itemView.context.getString(R.string.user_panel_star) else dressEntity?.onMicQueue?.toString()
                    collectionName.setText(R.string.dress_on_wheat)
                }

                InMicQueue -> {
                    dressBg.setImageResource(R.drawable.customize_collection_start_effect)
                    collectionNumber.setBorderColor(ContextCompat.getColor(collectionNumber.context, R.color.color_df00e1))
                    collectionName.setBorderColor(ContextCompat.getColor(collectionName.context, R.color.color_df00e1))
                    // The InMicQueue tile reads inMicQueue and uses the start-effect background.
                    collectionNumber.text = if (dressEntity?.isValid() == false) itemView.context.getString(R.string.user_panel_star) else dressEntity?.inMicQueue?.toString()
                    collectionName.setText(R.string.dress_in_the_wheat)
                }

                BUBBLE -> {
                    dressBg.setImageResource(R.drawable.customize_collection_bubble)
                    collectionNumber.setBorderColor(ContextCompat.getColor(collectionNumber.context, R.color.color_00c397))
                    collectionName.setBorderColor(ContextCompat.getColor(collectionName.context, R.color.color_00c397))
                    // The BUBBLE tile takes its count from chatEffect, not from a field named
                    // after the type.
                    collectionNumber.text = if (dressEntity?.isValid() == false) itemView.context.getString(R.string.user_panel_star) else dressEntity?.chatEffect?.toString()
                    collectionName.setText(R.string.dress_bubble)
                }

                //资料卡
                HOME -> {
                    // The HOME tile uses the floating-screen background and takes its count from
                    // profileEffect.
                    dressBg.setImageResource(R.drawable.customize_collection_floating_screen)
                    collectionNumber.setBorderColor(ContextCompat.getColor(collectionNumber.context, R.color.color_db6d00))
                    collectionName.setBorderColor(ContextCompat.getColor(collectionName.context, R.color.color_db6d00))
                    collectionNumber.text = if (dressEntity?.isValid() == false) itemView.context.getString(R.string.user_panel_star) else dressEntity?.profileEffect?.toString()
                    collectionName.setText(R.string.dress_profile)
                }

                //其余类型此处不显示
                else -> {
                }
            }
        }
    }

}
