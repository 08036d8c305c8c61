/*
 * Shows claw-machine rooms as a list of cards, each with a cover image, a name, a price with a
 * currency icon, and several status badges. setData fills mDatas, and onBindViewHolder passes each
 * entry to the holder's bindUI together with adapter-wide settings: the isReal flag, the margins,
 * the image options and one shared click listener. bindUI stores the room in the item view's tag,
 * and the shared listener reads it back and forwards it to whatever listener was registered
 * through setOnClawDollHomeClickListener. The isReal flag is only read at bind time, so changing
 * it does not refresh rows that are already shown.
 */
package com.pelnoren.chunk.controller.adapter.claw.home

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.CustomizeCircleImageView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.claw.home.ClawDollHomeRoomEntity
import com.pelnoren.party.R

/**
 * 娃娃机首页列表
 */
class ClawDollHomeAdapter : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * Chooses which name each card shows: prizeName when true, awardName when false.
     */
    private var isReal = false

    fun setIsReal(isReal: Boolean) {
        this.isReal = isReal
    }

    /**
     * 存放数据
     */
    private val mDatas = mutableListOf<ClawDollHomeRoomEntity>()

    /**
     * 加载图片
     *
     */
    private val mOptions = LoadImageUtils.getBuilder(R.drawable.c_public_img_load_room)
        .setDuplicateLoadUriToDisplay(false)
        .build()

    // 左右间距
    private val lrDistance: Int = DipPxConversion.dip2px(5f)

    // 上下间距
    private val tbDistance: Int = DipPxConversion.dip2px(10f)

    /**
     * 设置数据
     */
    fun setData(info: ArrayList<ClawDollHomeRoomEntity>?) {
        info?.let {
            // The old size is captured before clearing so notify gets the count from before the
            // replacement, not 0.
            val itemCount = itemCount
            mDatas.clear()
            mDatas.addAll(info)
            notify(itemCount)
        }
    }

    /**
     * 娃娃机首页列表点击监听
     */
    interface OnClawDollHomeClickListener {
        fun onClawDollClick(info: ClawDollHomeRoomEntity)
    }

    /**
     * While this is null, taps on cards are received but not reported.
     */
    private var mOnClawDollHomeClickListener: OnClawDollHomeClickListener? = null

    // 设置点击事件
    fun setOnClawDollHomeClickListener(mOnClawDollHomeClickListener: OnClawDollHomeClickListener?) {
        this.mOnClawDollHomeClickListener = mOnClawDollHomeClickListener
    }

    /**
     * 设置点击
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                // The room comes from the tag set in bindUI. A null tag gives null, and nothing is
                // reported.
                val bean = v.tag as ClawDollHomeRoomEntity?
                bean?.let {
                    mOnClawDollHomeClickListener?.onClawDollClick(bean)
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_claw_doll_home_layout, parent, false)
        return ClawDollHomeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ClawDollHomeViewHolder) {
            // Every row shares the same options, margins and listener instances rather than
            // creating new ones per bind.
            val bean = mDatas[position]
            holder.bindUI(
                bean, isReal, lrDistance, tbDistance, mOptions, mOnBaseClickListener
            )
        }
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * item 显示
     */
    inner class ClawDollHomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // 跟布局
        private val mItemClawDollHomeRoot = itemView.findViewById<ConstraintLayout>(R.id.mItemClawDollHomeRoot)

        //娃娃机描述
        private val mItemClawDollHomeDescription = itemView.findViewById<BaseTextView>(R.id.mItemClawDollHomeDescription)

        //娃娃机价格
        private val mItemClawDollPrice = itemView.findViewById<BaseTextView>(R.id.mItemClawDollPrice)

        // 娃娃机显示照片
        private val mItemClawDollHomeImg = itemView.findViewById<CustomizeCircleImageView>(R.id.mItemClawDollHomeImg)

        // 维修 休息
        private val mItemClawDollHomeState = itemView.findViewById<BaseTextView>(R.id.mItemClawDollHomeState)

        // 待机 开玩
        private val mItemClawDollGaming = itemView.findViewById<BaseTextView>(R.id.mItemClawDollGaming)

        // 双人助力
        private val mItemClawDollDoubleTeamingRoot =
            itemView.findViewById<BaseTextView>(R.id.mItemClawDollDoubleTeamingRoot)

        // 捏捏机
        private val mItemClawDollPinch = itemView.findViewById<ImageView>(R.id.mItemClawDollPinch)

        // 自动下爪机
        private val mItemClawDollLabel = itemView.findViewById<ImageView>(R.id.mItemClawDollLabel)

        init {
            // The font is loaded from assets once per holder, not on every bind.
            mItemClawDollPrice.typeface =
                Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
        }

        /**
         * 绑定UI
         */
        fun bindUI(
            info: ClawDollHomeRoomEntity?,
            isReal: Boolean,
            lrDistance: Int,
            tbDistance: Int,
            mOptions: DisplayImageOptions,
            mOnBaseClickListener: OnBaseClickListener
        ) {
            // This tag is the only way the shared click listener learns which room was tapped.
            itemView.tag = info
            itemView.setOnClickListener(mOnBaseClickListener)

            val params = mItemClawDollHomeRoot.layoutParams as RecyclerView.LayoutParams
            // Only positions 0 and 1 get a top margin. For example, position 0 gets
            // 5dp/10dp/5dp/10dp in px, while position 2 gets a top margin of 0, so the gaps below
            // those rows come only from the bottom margins above them.
            if (layoutPosition == 0 || layoutPosition == 1) {
                params.setMargins(lrDistance, tbDistance, lrDistance, tbDistance)
            }else {
                params.setMargins(lrDistance, 0, lrDistance, tbDistance)
            }

            // Margins are changed on a possibly recycled view, so a new layout pass is requested
            // for them to take effect.
            mItemClawDollHomeRoot.requestLayout()

            // With a null room, the tag and margins are still updated but every other view keeps
            // what a previous bind set.
            info?.let {
                /**
                 * 捏捏机 不显示阴影背景
                 * */
                if (info.isPinchState) {
                    // Pinch machines show their marker and drop the shadow background.
                    mItemClawDollPinch.visibility = View.VISIBLE
                    mItemClawDollHomeRoot.background = null
                } else {
                    mItemClawDollPinch.visibility = View.GONE
                    // The shadow is set again here because a recycled view may have had its
                    // background cleared by a pinch machine.
                    mItemClawDollHomeRoot.background = ContextCompat.getDrawable(
                        mItemClawDollDoubleTeamingRoot.context,
                        R.drawable.c_home_roomshadow
                    )
                }

                /**
                 * 双人助力还差多少  0 隐藏
                 */
                if (info.promiseTarget!! > 0) {
                    // Shown only when promiseTarget is above zero, with the value formatted into
                    // the string.
                    mItemClawDollDoubleTeamingRoot.visibility = View.VISIBLE
                    mItemClawDollDoubleTeamingRoot.text = mItemClawDollDoubleTeamingRoot.context.getString(
                        R.string.claw_doll_home_safeguard_first, info.promiseTarget
                    )
                } else {
                    mItemClawDollDoubleTeamingRoot.visibility = View.GONE
                }

                //商品描述
                mItemClawDollHomeDescription.text =
                    if (isReal) info.prizeName else info.awardName
                //商品价格
                val drawable = ContextCompat.getDrawable(
                    itemView.context,
                    if(info.isToken) R.drawable.c_home_nav_icon_coin else R.drawable.c_home_nav_icon_ticket
                )
                // setCompoundDrawables uses the drawable's bounds as given, so without an 18dp
                // square here the icon would not size itself.
                drawable?.setBounds(0,0,DipPxConversion.dip2px(18f), DipPxConversion.dip2px(18f))
                // The coin value is shown as a plain number with no formatting.
                mItemClawDollPrice.text = "${info.coin}"
                mItemClawDollPrice.setCompoundDrawables(drawable, null, null ,null)
                //娃娃机封面图片
                ImageLoader.ins().displayImage(
                    info.coverImage,
                    mItemClawDollHomeImg,
                    mOptions
                )

                // 3:维修中 4:休息中
                val status = info.status
                // Each branch sets the visibility of both the state badge and the gaming badge, so
                // a recycled row never keeps a stale badge.
                when (status) {
                    3 -> {
                        // Status 3 shows the repair label and hides the gaming badge.
                        mItemClawDollHomeState.visibility = View.VISIBLE
                        mItemClawDollHomeState.setText(R.string.crane_machine_rank_repair)

                        mItemClawDollGaming.visibility = View.GONE
                    }
                    4 -> {
                        // Status 4 shows the rest label, with the same hiding rule as status 3.
                        mItemClawDollHomeState.visibility = View.VISIBLE
                        mItemClawDollHomeState.setText(R.string.crane_machine_rank_rest)

                        mItemClawDollGaming.visibility  = View.GONE
                    }
                    else -> {
                        // Any other status, including null, hides the state badge and shows the
                        // gaming badge instead.
                        mItemClawDollHomeState.visibility = View.GONE


                        mItemClawDollGaming.visibility = View.VISIBLE
                        // isGamingState picks between the playing text on an orange background and
                        // the idle text on a green background.
                        if (info.isGamingState) {
                            mItemClawDollGaming.setText(R.string.crane_machine_rank_playing)
                            mItemClawDollGaming.background = ContextCompat.getDrawable(
                                mItemClawDollGaming.context,
                                R.drawable.shape_solid_ff8e4c_radius_24dp
                            )
                        } else {
                            mItemClawDollGaming.setText(R.string.crane_machine_rank_idle)
                            mItemClawDollGaming.background = ContextCompat.getDrawable(
                                mItemClawDollGaming.context,
                                R.drawable.shape_solid_00cd82_radius_24dp
                            )
                        }

                    }
                }

                // 自动下爪机
                mItemClawDollLabel.visibility = if (info.isAutoDismountState) View.VISIBLE else View.GONE
            }
        }

    }

}
