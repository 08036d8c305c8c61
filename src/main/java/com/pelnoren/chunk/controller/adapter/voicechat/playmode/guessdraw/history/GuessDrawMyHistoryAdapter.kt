/*
 * Feeds a RecyclerView with one header row about the user held in BaseUserConfig, followed by one
 * row per guess-draw history record. Row 0 is always the header and is bound from a
 * GuessDrawHistoryInfoEntity; row n is bound from mDataArray[n - 1]. setData replaces both the
 * header data and the list, and addData appends more records to the list. Both row kinds choose
 * their layout, and the header also some colours, by whether the parent context is
 * VoiceChatRoomGuessDrawHomeActivity. Each clickable view carries the entity it stands for in its
 * tag, and the one shared mOnClickListener reads that tag back to call the
 * IGuessDrawMyHistoryAdapter set through setListener.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw.history

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.home.VoiceChatRoomGuessDrawHomeActivity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryInfoEntity
import com.pelnoren.party.R

/**
 * Adapter with a fixed header at position 0 and history rows after it, so adapter positions are
 * always one ahead of array indices.
 */
class GuessDrawMyHistoryAdapter : BaseRecyclerViewAdapter<GuessDrawMyHistoryAdapter.BaseViewHolder>() {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; only
     * position 0 gets VIEW_TYPE_INFO.
     */
    companion object {
        private const val VIEW_TYPE_INFO = 1
        private const val VIEW_TYPE_NORMAL = 2
    }

    /**
     * Callbacks fired by mOnClickListener; each receives the object stored in the tapped view's
     * tag, never the view itself.
     */
    interface IGuessDrawMyHistoryAdapter {
        fun onAvatarClick(panelEntity: PanelUserEntity)
        fun onTacitClick(userEntity: GuessDrawHistoryEntity.SimpleUserEntity)  // 默契
        fun onWorkClick(tag: GuessDrawHistoryEntity.SimpleWorkEntity)   // 作品
        fun onWorkDetailClick(entity: GuessDrawHistoryEntity) // 作品详情
    }
    /**
     * Null until setData runs; the header is still created and bound, with null, before that.
     */
    private var mInfoEntity: GuessDrawHistoryInfoEntity? = null    // 用户信息
    /**
     * Null until setData runs, and addData leaves it null in that state, so setData must be called
     * first for appended pages to show.
     */
    private var mDataArray: Array<GuessDrawHistoryEntity>? = null  // 历史数据
    /**
     * Optional; when unset, taps are still handled by mOnClickListener but no callback is made.
     */
    private var mListener: IGuessDrawMyHistoryAdapter? = null

    /**
     * Decides the type by position alone, so the header exists even when there are no records.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            VIEW_TYPE_INFO
        } else {
            VIEW_TYPE_NORMAL
        }
    }

    /**
     * The same activity check picks between two variants of each row layout, for example
     * item_guess_draw_my_history_top_home instead of item_guess_draw_my_history_top for the header
     * on the home screen.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val isHome = parent.context is VoiceChatRoomGuessDrawHomeActivity
        return when (viewType) {
            VIEW_TYPE_INFO -> InfoViewHolder(LayoutInflater.from(parent.context)
                    .inflate(if (isHome) R.layout.item_guess_draw_my_history_top_home else R.layout.item_guess_draw_my_history_top, parent, false))
            else -> ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(if (isHome) R.layout.item_guess_draw_my_history_home else R.layout.item_guess_draw_my_history, parent, false))
        }
    }

    /**
     * Position 0 gets the info entity and any other position gets the record one slot earlier;
     * either value may be null, and each holder then binds blank values.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (position == 0) {
            holder.bindData(mInfoEntity)
        } else {
            // Example: position 3 binds mDataArray[2]; when mDataArray is null the holder receives
            // null instead of throwing.
            holder.bindData(mDataArray?.get(position - 1))
        }
    }

    /**
     * One more than the record count, so the result is 1 with no data and 11 with ten records.
     */
    override fun getItemCount(): Int {
        return (mDataArray?.size ?: 0) + 1
    }

    /**
     * Reads the count before swapping in the new data, so the base adapter's notify receives the
     * old size to compare with the new one.
     */
    fun setData(infoEntity: GuessDrawHistoryInfoEntity, entityArray: Array<GuessDrawHistoryEntity>) {
        val itemCountOld = itemCount
        mInfoEntity = infoEntity
        mDataArray = entityArray
        notify(itemCountOld)
    }

    /**
     * Appends a page of records and notifies only the inserted range, leaving existing rows
     * unbound.
     */
    fun addData(entityArray: Array<GuessDrawHistoryEntity>) {
        val itemCountOld = itemCount
        // plus returns a new array, so rows already bound keep their entities; with a null
        // mDataArray the result stays null and nothing is added.
        mDataArray = mDataArray?.plus(entityArray)
        // Example: with 10 records the old count is 11; appending 5 makes it 16, so rows 11 to 15
        // are inserted, which map to array indices 10 to 14.
        notifyItemRangeInserted(itemCountOld, itemCount - itemCountOld)
    }

    /**
     * True both before setData and after it is given an empty array; the header row is not
     * counted.
     */
    val isItemDataEmpty: Boolean
        get() = mDataArray.isNullOrEmpty()

    fun setListener(listener: IGuessDrawMyHistoryAdapter) {
        mListener = listener
    }

    /**
     * Play time of the last record in the list, or 0 when the list is null or empty.
     */
    val lastItemPlayTime: Long
        get() = mDataArray?.let {
            it.lastOrNull()?.playTime ?: 0L
        } ?: 0L

    /**
     * Header row showing the stored user's avatar, pendant, name and level together with the
     * counts from GuessDrawHistoryInfoEntity.
     */
    inner class InfoViewHolder(itemView: View) : BaseViewHolder(itemView) {

        private val guessDrawMyHistoryAdapterInfoUserPendant: PendantAvatarView = itemView.findViewById(R.id.guessDrawMyHistoryAdapterInfo_userPendant)
        private val guessDrawMyHistoryAdapterInfoUserName: NicknameView = itemView.findViewById(R.id.guessDrawMyHistoryAdapterInfo_userName)
        private val guessDrawMyHistoryAdapterInfoUserLevelView: UserLevelView = itemView.findViewById(R.id.guessDrawMyHistoryAdapterInfo_userLevelView)
        private val guessDrawMyHistoryAdapterInfoTvTacitCount: BaseTextView = itemView.findViewById(R.id.guessDrawMyHistoryAdapterInfo_tv_tacitCount)
        private val guessDrawMyHistoryAdapterInfoTvChampionCount: BaseTextView = itemView.findViewById(R.id.guessDrawMyHistoryAdapterInfo_tv_championCount)
        private val guessDrawMyHistoryAdapterInfoTvTotalScoreCount: BaseTextView = itemView.findViewById(R.id.guessDrawMyHistoryAdapterInfo_tv_totalScoreCount)
        private val guessDrawMyHistoryAdapterInfoTvEmpty: BaseTextView = itemView.findViewById(R.id.guessDrawMyHistoryAdapterInfo_Tv_empty)
        /**
         * Loaded from the app's assets once per header holder and applied to the three count
         * fields in init.
         */
        private val typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")

        /**
         * Ignores any entity of another type, so a record passed by mistake leaves the header as
         * it was.
         */
        override fun bindData(entity: IEntity?) {
            if (entity == null || entity is GuessDrawHistoryInfoEntity) {
                // Avatar, pendant, nickname and level come from BaseUserConfig and not from the
                // entity, so they are filled in even when the entity is null.
                val userConfig = BaseUserConfig.ins()
                guessDrawMyHistoryAdapterInfoUserPendant.displayAvatarAndPendant(userConfig.userPortrait, userConfig.userDressPendantUri)
                // The click listener needs this PanelUserEntity in the tag before it will call
                // onAvatarClick.
                guessDrawMyHistoryAdapterInfoUserPendant.tag = userConfig.toNewPanelUserEntity()
                guessDrawMyHistoryAdapterInfoUserName.setNickname(userConfig.newUserEntity())
                guessDrawMyHistoryAdapterInfoUserLevelView.setUserLevel(userConfig.level)
                (entity as GuessDrawHistoryInfoEntity?).run {
                    guessDrawMyHistoryAdapterInfoTvTacitCount.text = this?.tacitCount?.toString()
                    guessDrawMyHistoryAdapterInfoTvChampionCount.text = this?.championCount?.toString()
                    guessDrawMyHistoryAdapterInfoTvTotalScoreCount.text = this?.totalScore?.toString()
                }
                // Reads the outer adapter's itemCount, so the header changes with the list: more
                // than one item means at least one record, and then the header wraps its content
                // and the empty hint is hidden.
                if (itemCount > 1) {
                    itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    guessDrawMyHistoryAdapterInfoTvEmpty.visibility = View.GONE
                } else {
                    // With no records the header fills the parent and shows the empty hint, so the
                    // hint takes the whole list area.
                    itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    guessDrawMyHistoryAdapterInfoTvEmpty.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Runs once per holder; mOnClickListener is already set here because it is a property of
         * the adapter, and holders are only created after the adapter exists.
         */
        init {
            if (itemView.context is VoiceChatRoomGuessDrawHomeActivity) {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.transparent))
                guessDrawMyHistoryAdapterInfoUserName.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
            }
            // Only the avatar and pendant view is clickable in the header; the listener matches it
            // by its view id.
            guessDrawMyHistoryAdapterInfoUserPendant.setOnClickListener(mOnClickListener)
            guessDrawMyHistoryAdapterInfoTvTacitCount.setTypeface(typeface)
            guessDrawMyHistoryAdapterInfoTvChampionCount.setTypeface(typeface)
            guessDrawMyHistoryAdapterInfoTvTotalScoreCount.setTypeface(typeface)
        }

    }


    /**
     * Row for one history record: play time, rank and score, up to three tacit pairs and up to
     * three works, plus a detail button.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

        private val guessDrawMyHistoryAdapterTvPlayTime: TextView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_tv_playTime)    // 聊天时间
        private val guessDrawMyHistoryAdapterTvRankAndScore: TextView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_tv_rankAndScore)   // 获奖记录

        /**
         * Container for all tacit slots; hidden as a whole when the record has no tacit pairs.
         */
        private val guessDrawMyHistoryAdapterClTacit: ConstraintLayout = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_cl_tacit)
        private val guessDrawMyHistoryAdapterIvTacitOneLeft: CircleImageView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_iv_tacitOneLeft)   // 默契第一组
        private val guessDrawMyHistoryAdapterIvTacitOneRight: CircleImageView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_iv_tacitOneRight)  // 默契第一组
        private val guessDrawMyHistoryAdapterIvTacitOne: ImageView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_iv_tacitOne)    // 默契第一组
        /**
         * Separator placed before the second tacit slot; it is hidden and shown together with that
         * slot, not with the first.
         */
        private val guessDrawMyHistoryAdapterVTacitOne: View = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_v_tacitOne)  // 默契第一组
        private val guessDrawMyHistoryAdapterIvTacitTwoLeft: CircleImageView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_iv_tacitTwoLeft)   // 默契第二组
        private val guessDrawMyHistoryAdapterIvTacitTwoRight: CircleImageView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_iv_tacitTwoRight)  // 默契第二组
        private val guessDrawMyHistoryAdapterIvTacitTwo: ImageView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_iv_tacitTwo)   // 默契第二组
        /**
         * Separator before the third tacit slot, toggled together with that slot.
         */
        private val guessDrawMyHistoryAdapterVTacitTwo: View = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_v_tacitTwo)
        private val guessDrawMyHistoryAdapterIvTacitThreeLeft: CircleImageView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_iv_tacitThreeLeft)  // 默契第三组
        private val guessDrawMyHistoryAdapterIvTacitThreeRight: CircleImageView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_iv_tacitThreeRight) // 默契第三组
        private val guessDrawMyHistoryAdapterIvTacitThree: ImageView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_iv_tacitThree)  // 默契第三组

        private val guessDrawMyHistoryAdapterIvWorkOne: ImageView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_iv_workOne)  // 作品第一组
        private val guessDrawMyHistoryAdapterVWorkOne: View = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_v_workOne)  // 作品第一组
        private val guessDrawMyHistoryAdapterTvWorkOne: BaseTextView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_tv_workOne)  // 作品第一组
        private val guessDrawMyHistoryAdapterTvWorkEggOne: TextView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_tv_egg_workOne)  // 作品第一组
        private val guessDrawMyHistoryAdapterTvWorkLikeOne: TextView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_tv_workLikeOne)  // 作品第一组
        private val guessDrawMyHistoryAdapterIvWorkTwo: ImageView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_iv_workTwo)  // 作品第二组
        private val guessDrawMyHistoryAdapterVWorkTwo: View = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_v_workTwo)  // 作品第二组
        private val guessDrawMyHistoryAdapterTvWorkTwo: BaseTextView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_tv_workTwo)  // 作品第二组
        private val guessDrawMyHistoryAdapterTvWorkEggTwo: TextView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_tv_egg_workTwo)  // 作品第二组
        private val guessDrawMyHistoryAdapterTvWorkLikeTwo: TextView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_tv_workLikeTwo)  // 作品第二组
        private val guessDrawMyHistoryAdapterIvWorkThree: ImageView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_iv_workThree)   // 作品第三组
        private val guessDrawMyHistoryAdapterVWorkThree: View = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_v_workThree)   // 作品第三组
        private val guessDrawMyHistoryAdapterTvWorkThree: BaseTextView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_tv_workThree)   // 作品第三组
        private val guessDrawMyHistoryAdapterTvWorkEggThree: TextView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_tv_egg_workThree)   // 作品第三组
        private val guessDrawMyHistoryAdapterTvWorkLikeThree: TextView = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_tv_workLikeThree)   // 作品第三组

        /**
         * The text and image detail views both carry the whole record in their tag and lead to
         * onWorkDetailClick.
         */
        private val guessDrawMyHistoryAdapterTvWorkDetail: View = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_tv_workDetail)
        private val guessDrawMyHistoryAdapterIvWorkDetail: View = itemView.findViewById(R.id.guessDrawMyHistoryAdapter_iv_workDetail)

        /**
         * Accepts null or a GuessDrawHistoryEntity and sets every slot's visibility and tag on
         * each call, because recycled holders keep what the last record set.
         */
        override fun bindData(entity: IEntity?) {
            if (entity == null || entity is GuessDrawHistoryEntity) {
                (entity as GuessDrawHistoryEntity?).run {
                    // A missing record or play time is formatted as 0.
                    guessDrawMyHistoryAdapterTvPlayTime.text = TimeFormat.getCommonFormatTime2ByServer(this?.playTime ?: 0)
                    // Rank and score are passed as format arguments to the string resource; with a
                    // null record both arguments are null.
                    guessDrawMyHistoryAdapterTvRankAndScore.text = guessDrawMyHistoryAdapterTvRankAndScore.context.getString(R.string.voice_chat_guess_draw_my_history_rank_and_score, this?.rank, this?.score)
                    val tacits: Array<Pair<GuessDrawHistoryEntity.SimpleUserEntity, GuessDrawHistoryEntity.SimpleUserEntity>>? = this?.tacits
                    // Null or empty hides the whole tacit container; the slot views inside keep
                    // their old state until a record with tacits is bound.
                    if (tacits.isNullOrEmpty()) {
                        guessDrawMyHistoryAdapterClTacit.visibility = View.GONE
                    } else {
                        guessDrawMyHistoryAdapterClTacit.visibility = View.VISIBLE
                        // Fills at most three slots from the array; pairs after index 2 are not
                        // shown.
                        for (index in 0..2) {
                            val item = tacits.getOrNull(index)
                            // getOrNull gives null past the end, so with two pairs slot index 2 is
                            // hidden together with its separator. Slot 0 is never missing in this
                            // branch because the array is non-empty here.
                            if (item == null) {
                                when (index) {
                                    0 -> {
                                        guessDrawMyHistoryAdapterIvTacitOneLeft.visibility = View.GONE
                                        guessDrawMyHistoryAdapterIvTacitOneRight.visibility = View.GONE
                                        guessDrawMyHistoryAdapterIvTacitOne.visibility = View.GONE
                                    }
                                    1 -> {
                                        guessDrawMyHistoryAdapterVTacitOne.visibility = View.GONE
                                        guessDrawMyHistoryAdapterIvTacitTwoLeft.visibility = View.GONE
                                        guessDrawMyHistoryAdapterIvTacitTwoRight.visibility = View.GONE
                                        guessDrawMyHistoryAdapterIvTacitTwo.visibility = View.GONE
                                    }
                                    2 -> {
                                        guessDrawMyHistoryAdapterVTacitTwo.visibility = View.GONE
                                        guessDrawMyHistoryAdapterIvTacitThreeLeft.visibility = View.GONE
                                        guessDrawMyHistoryAdapterIvTacitThreeRight.visibility = View.GONE
                                        guessDrawMyHistoryAdapterIvTacitThree.visibility = View.GONE
                                    }
                                }
                            } else {
                                when (index) {
                                    0 -> {
                                        guessDrawMyHistoryAdapterIvTacitOneLeft.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterIvTacitOneRight.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterIvTacitOne.visibility = View.VISIBLE
                                        // Each avatar keeps its own SimpleUserEntity, so tapping
                                        // the left or right face reports that user to
                                        // onTacitClick.
                                        guessDrawMyHistoryAdapterIvTacitOneLeft.tag = item.first
                                        guessDrawMyHistoryAdapterIvTacitOneRight.tag = item.second
                                        ImageLoader.ins().displayImage(item.first.portrait, guessDrawMyHistoryAdapterIvTacitOneLeft)
                                        ImageLoader.ins().displayImage(item.second.portrait, guessDrawMyHistoryAdapterIvTacitOneRight)
                                    }
                                    1 -> {
                                        guessDrawMyHistoryAdapterVTacitOne.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterIvTacitTwoLeft.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterIvTacitTwoRight.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterIvTacitTwo.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterIvTacitTwoLeft.tag = item.first
                                        guessDrawMyHistoryAdapterIvTacitTwoRight.tag = item.second
                                        ImageLoader.ins().displayImage(item.first.portrait, guessDrawMyHistoryAdapterIvTacitTwoLeft)
                                        ImageLoader.ins().displayImage(item.second.portrait, guessDrawMyHistoryAdapterIvTacitTwoRight)
                                    }
                                    2 -> {
                                        guessDrawMyHistoryAdapterVTacitTwo.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterIvTacitThreeLeft.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterIvTacitThreeRight.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterIvTacitThree.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterIvTacitThreeLeft.tag = item.first
                                        guessDrawMyHistoryAdapterIvTacitThreeRight.tag = item.second
                                        ImageLoader.ins().displayImage(item.first.portrait, guessDrawMyHistoryAdapterIvTacitThreeLeft)
                                        ImageLoader.ins().displayImage(item.second.portrait, guessDrawMyHistoryAdapterIvTacitThreeRight)
                                    }
                                }
                            }
                        }
                    }

                    // Work slots follow the same three-slot pattern, but an empty list and a short
                    // list are handled differently.
                    val works = this?.works
                    // No works at all: every work view is GONE, so the work area takes no space.
                    if (works.isNullOrEmpty()) {
                        for (index in 0..2) {
                            when (index) {
                                0 -> {
                                    guessDrawMyHistoryAdapterIvWorkOne.visibility = View.GONE
                                    guessDrawMyHistoryAdapterVWorkOne.visibility = View.GONE
                                    guessDrawMyHistoryAdapterTvWorkOne.visibility = View.GONE
                                    guessDrawMyHistoryAdapterTvWorkEggOne.visibility = View.GONE
                                    guessDrawMyHistoryAdapterTvWorkLikeOne.visibility = View.GONE
                                    // Clears the tag so a tap on a recycled view cannot report a
                                    // work from an earlier record; the listener ignores a null
                                    // tag.
                                    guessDrawMyHistoryAdapterIvWorkOne.tag = null
                                }
                                1 -> {
                                    guessDrawMyHistoryAdapterIvWorkTwo.visibility = View.GONE
                                    guessDrawMyHistoryAdapterVWorkTwo.visibility = View.GONE
                                    guessDrawMyHistoryAdapterTvWorkTwo.visibility = View.GONE
                                    guessDrawMyHistoryAdapterTvWorkEggTwo.visibility = View.GONE
                                    guessDrawMyHistoryAdapterTvWorkLikeTwo.visibility = View.GONE
                                    guessDrawMyHistoryAdapterIvWorkTwo.tag = null
                                }
                                2 -> {
                                    guessDrawMyHistoryAdapterIvWorkThree.visibility = View.GONE
                                    guessDrawMyHistoryAdapterVWorkThree.visibility = View.GONE
                                    guessDrawMyHistoryAdapterTvWorkThree.visibility = View.GONE
                                    guessDrawMyHistoryAdapterTvWorkEggThree.visibility = View.GONE
                                    guessDrawMyHistoryAdapterTvWorkLikeThree.visibility = View.GONE
                                    guessDrawMyHistoryAdapterIvWorkThree.tag = null
                                }
                            }
                        }
                    } else {
                        // Some works: missing slots become INVISIBLE rather than GONE, so they
                        // keep their space and the remaining slots stay in their positions.
                        for (index in 0..2) {
                            val item = works.getOrNull(index)
                            if (item == null) {
                                when (index) {
                                    0 -> {
                                        // Example: with two works, index 2 goes INVISIBLE and its
                                        // tag is cleared, while indices 0 and 1 are filled.
                                        guessDrawMyHistoryAdapterIvWorkOne.visibility = View.INVISIBLE
                                        guessDrawMyHistoryAdapterVWorkOne.visibility = View.INVISIBLE
                                        guessDrawMyHistoryAdapterTvWorkOne.visibility = View.INVISIBLE
                                        guessDrawMyHistoryAdapterTvWorkEggOne.visibility = View.INVISIBLE
                                        guessDrawMyHistoryAdapterTvWorkLikeOne.visibility = View.INVISIBLE
                                        guessDrawMyHistoryAdapterIvWorkOne.tag = null
                                    }
                                    1 -> {
                                        guessDrawMyHistoryAdapterIvWorkTwo.visibility = View.INVISIBLE
                                        guessDrawMyHistoryAdapterVWorkTwo.visibility = View.INVISIBLE
                                        guessDrawMyHistoryAdapterTvWorkTwo.visibility = View.INVISIBLE
                                        guessDrawMyHistoryAdapterTvWorkEggTwo.visibility = View.INVISIBLE
                                        guessDrawMyHistoryAdapterTvWorkLikeTwo.visibility = View.INVISIBLE
                                        guessDrawMyHistoryAdapterIvWorkTwo.tag = null
                                    }
                                    2 -> {
                                        guessDrawMyHistoryAdapterIvWorkThree.visibility = View.INVISIBLE
                                        guessDrawMyHistoryAdapterVWorkThree.visibility = View.INVISIBLE
                                        guessDrawMyHistoryAdapterTvWorkThree.visibility = View.INVISIBLE
                                        guessDrawMyHistoryAdapterTvWorkEggThree.visibility = View.INVISIBLE
                                        guessDrawMyHistoryAdapterTvWorkLikeThree.visibility = View.INVISIBLE
                                        guessDrawMyHistoryAdapterIvWorkThree.tag = null
                                    }
                                }
                            } else {
                                // Null counts are treated as 0 so the comparisons below work on
                                // plain Ints.
                                val like = item.like ?: 0
                                val egg = item.getDislike() ?: 0
                                // The V view is hidden only when both counts are 0. For example,
                                // like 3 and egg 0 keep it visible; like 0 and egg 0 make it
                                // INVISIBLE.
                                val visibility = if (like == 0 && egg == 0) View.INVISIBLE else View.VISIBLE
                                val context = itemView.context
                                when (index) {
                                    0 -> {
                                        guessDrawMyHistoryAdapterIvWorkOne.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterVWorkOne.visibility = visibility
                                        guessDrawMyHistoryAdapterTvWorkOne.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterIvWorkOne.tag = item
                                        ImageLoader.ins().displayImage(item.url, guessDrawMyHistoryAdapterIvWorkOne)
                                        guessDrawMyHistoryAdapterTvWorkOne.text = item.word
                                        // Each count label is shown only when its count is above
                                        // 0, and it uses the same number format and string
                                        // resource for likes and eggs; with like 3 and egg 0 the
                                        // like label shows the formatted 3 and the egg label is
                                        // GONE.
                                        if (like > 0) {
                                            guessDrawMyHistoryAdapterTvWorkLikeOne.visibility = View.VISIBLE
                                            guessDrawMyHistoryAdapterTvWorkLikeOne.text = context.getString(R.string.backpack_item_get_number, NumberUtil.formatNumber(context, like))
                                        } else {
                                            guessDrawMyHistoryAdapterTvWorkLikeOne.visibility = View.GONE
                                        }
                                        if (egg > 0) {
                                            guessDrawMyHistoryAdapterTvWorkEggOne.visibility = View.VISIBLE
                                            guessDrawMyHistoryAdapterTvWorkEggOne.text = context.getString(R.string.backpack_item_get_number, NumberUtil.formatNumber(context, egg))
                                        } else {
                                            guessDrawMyHistoryAdapterTvWorkEggOne.visibility = View.GONE
                                        }
                                    }
                                    1 -> {
                                        guessDrawMyHistoryAdapterIvWorkTwo.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterVWorkTwo.visibility = visibility
                                        guessDrawMyHistoryAdapterTvWorkTwo.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterIvWorkTwo.tag = item
                                        ImageLoader.ins().displayImage(item.url, guessDrawMyHistoryAdapterIvWorkTwo)
                                        guessDrawMyHistoryAdapterTvWorkTwo.text = item.word
                                        if (like > 0) {
                                            guessDrawMyHistoryAdapterTvWorkLikeTwo.visibility = View.VISIBLE
                                            guessDrawMyHistoryAdapterTvWorkLikeTwo.text = context.getString(R.string.backpack_item_get_number, NumberUtil.formatNumber(context, like))
                                        } else {
                                            guessDrawMyHistoryAdapterTvWorkLikeTwo.visibility = View.GONE
                                        }
                                        if (egg > 0) {
                                            guessDrawMyHistoryAdapterTvWorkEggTwo.visibility = View.VISIBLE
                                            guessDrawMyHistoryAdapterTvWorkEggTwo.text = context.getString(R.string.backpack_item_get_number, NumberUtil.formatNumber(context, egg))
                                        } else {
                                            guessDrawMyHistoryAdapterTvWorkEggTwo.visibility = View.GONE
                                        }
                                    }
                                    2 -> {
                                        guessDrawMyHistoryAdapterIvWorkThree.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterVWorkThree.visibility = visibility
                                        guessDrawMyHistoryAdapterTvWorkThree.visibility = View.VISIBLE
                                        guessDrawMyHistoryAdapterIvWorkThree.tag = item
                                        ImageLoader.ins().displayImage(item.url, guessDrawMyHistoryAdapterIvWorkThree)
                                        guessDrawMyHistoryAdapterTvWorkThree.text = item.word
                                        if (like > 0) {
                                            guessDrawMyHistoryAdapterTvWorkLikeThree.visibility = View.VISIBLE
                                            guessDrawMyHistoryAdapterTvWorkLikeThree.text = context.getString(R.string.backpack_item_get_number, NumberUtil.formatNumber(context, like))
                                        } else {
                                            guessDrawMyHistoryAdapterTvWorkLikeThree.visibility = View.GONE
                                        }
                                        if (egg > 0) {
                                            guessDrawMyHistoryAdapterTvWorkEggThree.visibility = View.VISIBLE
                                            guessDrawMyHistoryAdapterTvWorkEggThree.text = context.getString(R.string.backpack_item_get_number, NumberUtil.formatNumber(context, egg))
                                        } else {
                                            guessDrawMyHistoryAdapterTvWorkEggThree.visibility = View.GONE
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Both detail views get the whole record, or null when the record is null, in
                    // which case a tap is ignored.
                    guessDrawMyHistoryAdapterTvWorkDetail.tag = this
                    guessDrawMyHistoryAdapterIvWorkDetail.tag = this
                }
            }
        }

        /**
         * Listeners are attached once per holder; which record a tap refers to comes from the tags
         * that bindData sets.
         */
        init {
            guessDrawMyHistoryAdapterIvTacitOneLeft.setOnClickListener(mOnClickListener)
            guessDrawMyHistoryAdapterIvTacitOneRight.setOnClickListener(mOnClickListener)
            guessDrawMyHistoryAdapterIvTacitTwoLeft.setOnClickListener(mOnClickListener)
            guessDrawMyHistoryAdapterIvTacitTwoRight.setOnClickListener(mOnClickListener)
            guessDrawMyHistoryAdapterIvTacitThreeLeft.setOnClickListener(mOnClickListener)
            guessDrawMyHistoryAdapterIvTacitThreeRight.setOnClickListener(mOnClickListener)
            guessDrawMyHistoryAdapterIvWorkOne.setOnClickListener(mOnClickListener)
            guessDrawMyHistoryAdapterIvWorkTwo.setOnClickListener(mOnClickListener)
            guessDrawMyHistoryAdapterIvWorkThree.setOnClickListener(mOnClickListener)
            // Clips each work image to its view's outline, so the image follows the shape of the
            // view's background.
            guessDrawMyHistoryAdapterIvWorkOne.clipToOutline = true
            guessDrawMyHistoryAdapterIvWorkTwo.clipToOutline = true
            guessDrawMyHistoryAdapterIvWorkThree.clipToOutline = true
            guessDrawMyHistoryAdapterTvWorkDetail.setOnClickListener(mOnClickListener)
            guessDrawMyHistoryAdapterIvWorkDetail.setOnClickListener(mOnClickListener)
        }

    }

    /**
     * Shared base that lets onBindViewHolder pass either entity type through IEntity; each
     * subclass checks the type itself.
     */
    abstract inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindData(entity: IEntity?)
    }

    /**
     * One listener instance shared by every holder; it finds the action from the view id and its
     * argument from the view tag.
     */
    private val mOnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A null view or an unknown id falls through with no action.
            when (v?.id) {
                // User Pendant
                R.id.guessDrawMyHistoryAdapterInfo_userPendant -> {
                    // The tag type is checked before each callback, so an empty or cleared tag
                    // never reaches the listener.
                    v.tag?.let { tag ->
                        if (tag is PanelUserEntity) {
                            mListener?.onAvatarClick(tag)
                        }
                    }
                }
                // Tacit
                R.id.guessDrawMyHistoryAdapter_iv_tacitOneLeft, R.id.guessDrawMyHistoryAdapter_iv_tacitOneRight,
                R.id.guessDrawMyHistoryAdapter_iv_tacitTwoLeft, R.id.guessDrawMyHistoryAdapter_iv_tacitTwoRight,
                R.id.guessDrawMyHistoryAdapter_iv_tacitThreeLeft, R.id.guessDrawMyHistoryAdapter_iv_tacitThreeRight -> {
                    // Any of the six tacit avatars leads here; which user is reported depends only
                    // on that avatar's tag.
                    v.tag?.let { tag ->
                        if (tag is GuessDrawHistoryEntity.SimpleUserEntity) {
                            mListener?.onTacitClick(tag)
                        }
                    }
                }
                // Work
                R.id.guessDrawMyHistoryAdapter_iv_workOne, R.id.guessDrawMyHistoryAdapter_iv_workTwo,
                R.id.guessDrawMyHistoryAdapter_iv_workThree -> {
                    // The three work images share one branch; their tags hold the SimpleWorkEntity
                    // set in bindData, or null for an empty slot.
                    v.tag?.let { tag ->
                        if (tag is GuessDrawHistoryEntity.SimpleWorkEntity) {
                            mListener?.onWorkClick(tag)
                        }
                    }
                }
                // Tags on the detail views hold the whole GuessDrawHistoryEntity, which is passed
                // on unchanged.
                R.id.guessDrawMyHistoryAdapter_tv_workDetail, R.id.guessDrawMyHistoryAdapter_iv_workDetail -> {
                    v.tag?.let { tag ->
                        if (tag is GuessDrawHistoryEntity) {
                            mListener?.onWorkDetailClick(tag)
                        }
                    }
                }
            }
        }
    }

}
