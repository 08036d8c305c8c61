/*
 * Binds the more area of the dress-up screen: a user-card entry, a gender-switch entry and two
 * images that show the selected gender. Views are looked up from rootView in property
 * initializers. The constructor then puts one shared click listener on both entries, and the
 * gender setter swaps the two image resources.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.party.R

/**
 * 换装界面更多区域
 */
class CosPlayMoreViewHolder: CosPlayBaseViewHolder {
    override fun layoutId() = R.layout.cos_play_more_layout

    private val cardLayout: LinearLayout =
        rootView.findViewById(R.id.card_layout) as LinearLayout

    private val changeGenderLayout: LinearLayout =
        rootView.findViewById(R.id.change_gender_layout) as LinearLayout

    private val genderImg2 : ImageView =
        rootView.findViewById(R.id.img2) as ImageView

    private val genderImg1 : ImageView =
        rootView.findViewById(R.id.img1) as ImageView

    constructor(container: ViewGroup, actionListener: IMoreActionListener? = null) : super(container.context) {
        // One listener serves both layouts and dispatches by view id. With a null actionListener,
        // clicks do nothing.
        onBaseClickListener = object :OnBaseClickListener(){
            override fun onBaseClick(v: View?) {
                when (v?.id) {
                    R.id.card_layout -> actionListener?.onUserCardClick()
                    R.id.change_gender_layout -> actionListener?.onGenderSwitch()
                }
            }
        }
        cardLayout.setOnClickListener(onBaseClickListener)
        changeGenderLayout.setOnClickListener(onBaseClickListener)
    }

    /**
     * The initial 0 does not run the setter, so the images keep what the layout shows until gender
     * is first assigned. After that, 2 puts the male image in img2, and any other value puts the
     * female image there.
     */
    var gender: Int = 0
        set(gender) {
            field = gender
            if (gender == 2) {
                //选择男性
                genderImg2.setImageResource(R.drawable.avatar_gold_rebate_select_male)
                genderImg1.setImageResource(R.drawable.avatar_gold_rebate_select_female)
            } else {
                //默认为女性
                genderImg2.setImageResource(R.drawable.avatar_gold_rebate_select_female)
                genderImg1.setImageResource(R.drawable.avatar_gold_rebate_select_male)
            }
        }


    val onBaseClickListener :  OnBaseClickListener

    interface IMoreActionListener{
        fun onGenderSwitch()
        fun onUserCardClick()
    }
}
