/*
 * Fills one AI chat list row. It picks a styling set from the entity's userId, then sets the chat
 * count, name, description and button text, and attaches the shared click listener with the entity
 * as the tag. AiChatListActivity reads that tag when a row is tapped, so it must be set on every
 * bind. Views are looked up once in the field initializers and reused on each bind.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.list

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.party.R

class AiChatListAdapterHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {
    private val aiChatListAdapterName: BaseTextView = itemView.findViewById<BaseTextView>(R.id.aiChatListAdapter_name)

    private val ivLogo: ImageView = itemView.findViewById<ImageView>(R.id.ivLogo)
    private val ivAiSex: ImageView = itemView.findViewById<ImageView>(R.id.ivAiSex)
    private val tvChatNumber: BaseTextView = itemView.findViewById<BaseTextView>(R.id.tvChatNumber)
    private val aiChatListAdapterNote: BaseTextView = itemView.findViewById<BaseTextView>(R.id.aiChatListAdapter_note)

    private val aiChatListAdapterChat: BaseTextView = itemView.findViewById<BaseTextView>(R.id.aiChatListAdapter_chat)
    private val itemChatBtn: View = itemView.findViewById<View>(R.id.itemChatBtn)
    /**
     * This icon sits inside itemChatBtn and is hidden only by the -3 styling.
     */
    private val ivChatBtn: ImageView = itemView.findViewById<ImageView>(R.id.ivChatBtn)
    private val options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load).displayer(CircleBitmapDisplayer()).build()

    /**
     * Styling is chosen by entity.userId and covers -3, -7, -5 and -8. Any other id takes the -3
     * styling, so a recycled holder never keeps the look of whatever row it last showed.
     */
    fun onBind(entity: AiChatEntity, click: OnBaseClickListener){
        // For example, userId -5 stays -5 and userId 12 becomes -3. Each branch sets the same nine
        // view properties: logo, row background, button icon visibility, sex icon image and
        // visibility, button background, note line limit, count background and count color. A
        // property added to one branch must be added to every branch, or a recycled row keeps the
        // previous value.
        when(if (entity.userId in intArrayOf(-7, -5, -8)) entity.userId else -3){
            -3 ->{
                // Unlike the other three branches, this one hides both the sex icon and the button
                // icon and limits the note to one line.
                ivLogo.setImageResource(R.drawable.chat_ai_img1)
                itemView.setBackgroundResource(R.drawable.chat_ai_img2)
                ivChatBtn.visibility = View.GONE
                ivAiSex.setImageResource(R.drawable.chat_ai_female)
                ivAiSex.visibility = View.GONE
                itemChatBtn.setBackgroundResource(R.drawable.shape_gradient_9fc2ff_78b7fe_radius_half_circle)
                aiChatListAdapterNote.setMaxLines(1)
                tvChatNumber.setBackgroundResource(R.drawable.shape_solid_white_50_stroke_d1e6ff_w_1dp_radius_left_8_5dp)
                tvChatNumber.setTextColor(ContextCompat.getColor(tvChatNumber.getContext(), R.color.color_7ab6fe))
            }

            -7 ->{
                ivLogo.setImageResource(R.drawable.chat_ai_img5)
                itemView.setBackgroundResource(R.drawable.chat_ai_img6)
                ivChatBtn.visibility = View.VISIBLE
                ivAiSex.setImageResource(R.drawable.chat_ai_male)
                ivAiSex.visibility = View.VISIBLE
                itemChatBtn.setBackgroundResource(R.drawable.shape_gradient_ffa4e1_cf8fff_radius_half_circle)
                aiChatListAdapterNote.setMaxLines(2)
                tvChatNumber.setBackgroundResource(R.drawable.shape_solid_white_50_stroke_ffe8f5_w_1dp_radius_left_8_5dp)
                tvChatNumber.setTextColor(ContextCompat.getColor(tvChatNumber.getContext(), R.color.color_f591b4))
            }

            -5 ->{
                ivLogo.setImageResource(R.drawable.chat_ai_img3)
                itemView.setBackgroundResource(R.drawable.chat_ai_img4)
                ivChatBtn.visibility = View.VISIBLE
                ivAiSex.setImageResource(R.drawable.chat_ai_female)
                ivAiSex.visibility = View.VISIBLE
                itemChatBtn.setBackgroundResource(R.drawable.shape_gradient_ffa4e1_cf8fff_radius_half_circle)
                aiChatListAdapterNote.setMaxLines(2)
                tvChatNumber.setBackgroundResource(R.drawable.shape_solid_white_50_stroke_ffe8f5_w_1dp_radius_left_8_5dp)
                tvChatNumber.setTextColor(ContextCompat.getColor(tvChatNumber.getContext(), R.color.color_f591b4))
            }

            -8 ->{
                // -8 shares the row background, male icon and pink colors of -7 but has its own
                // logo.
                ivLogo.setImageResource(R.drawable.chat_ai_img_chenzixuan)
                itemView.setBackgroundResource(R.drawable.chat_ai_img6)
                ivChatBtn.visibility = View.VISIBLE
                ivAiSex.setImageResource(R.drawable.chat_ai_male)
                ivAiSex.visibility = View.VISIBLE
                itemChatBtn.setBackgroundResource(R.drawable.shape_gradient_ffa4e1_cf8fff_radius_half_circle)
                aiChatListAdapterNote.setMaxLines(2)
                tvChatNumber.setBackgroundResource(R.drawable.shape_solid_white_50_stroke_ffe8f5_w_1dp_radius_left_8_5dp)
                tvChatNumber.setTextColor(ContextCompat.getColor(tvChatNumber.getContext(), R.color.color_f591b4))
            }
        }
        // NumberUtil formats the member count first, and the result is then placed into the
        // chat_ai_chatted_number string.
        var chatNumber:String? =  NumberUtil.formatNumber(tvChatNumber.getContext(), entity.chatMembers)
        tvChatNumber.text = tvChatNumber.getContext().getString(R.string.chat_ai_chatted_number, chatNumber)

        aiChatListAdapterChat.setText(entity.resId)
        aiChatListAdapterName.text = entity.name
        aiChatListAdapterNote.text = entity.description
        // The listener and tag are set again on every bind, so a recycled row always reports the
        // entity it currently shows.
        itemView.setOnClickListener(click)
        itemView.setTag(entity)
    }

}
