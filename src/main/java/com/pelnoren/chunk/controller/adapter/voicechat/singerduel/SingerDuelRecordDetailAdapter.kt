/*
 * Shows a RecyclerView list of singer-duel match records, with one row per match followed by a
 * footer row. Each row shows the match time, a blue side and a red side with one or two players
 * each, and a highlight on the winning side. setData, addData and clearAllData change mDatas and
 * needFooter, then send range notifications worked out by comparing the row count before and after
 * the change. getItemCount works out the footer from needFooter and a non-empty list and stores
 * the result in hasFooter, which getItemViewType then reads. The nested view holder binds each
 * row, and one shared click listener sends root taps to the settlement screen and avatar taps to
 * listener.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.singerduel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.party.R
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig.Resources
import com.pelnoren.chunk.game.singerduel.settlement.SingerDuelSettlementActivity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelUserRecordDetailEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelUserRecordEntity

import java.util.ArrayList

/**
 * Positions 0 to mDatas.size - 1 are record rows, and position mDatas.size is the footer when one
 * is counted, so the footer is always the last row.
 */
class SingerDuelRecordDetailAdapter : LoadMoreAdapter<RecyclerView.ViewHolder>() {

    /**
     * Set to true by any non-null setData and to false by clearAllData, while addData leaves it
     * unchanged, so records appended before any setData show without a footer.
     */
    private var needFooter = false
    /**
     * Written on every getItemCount call, and true only when needFooter is set and mDatas is
     * non-empty; getItemViewType trusts the value from the latest count.
     */
    private var hasFooter = false
    /**
     * Record rows in display order; the last element's createTime is what getLastOffsetTime
     * returns.
     */
    private val mDatas = ArrayList<SingerDuelUserRecordEntity>()
    /**
     * Receives avatar taps only; while it is null, avatar taps do nothing.
     */
    var listener: IonSingerDuelRecordDetailListener? = null

    /**
     * The old count is read before the list changes so the diff below can compare row counts,
     * footer included. A null list returns early after the clear, reporting the old rows as
     * removed, and needFooter stays as it was. A non-null list, even an empty one, turns
     * the footer on.
     */
    fun setData(list: List<SingerDuelUserRecordEntity>?) {
        val itemCount = itemCount
        mDatas.clear()
        if (list == null && itemCount > 0) {
            notifyItemRangeRemoved(0, itemCount)
        }
        list?.let {
            needFooter = true
            mDatas.addAll(it)

            val itemCount2 = this.itemCount
            // Shrink case. Example: 4 records plus footer gives 5 rows; a new list of 2 gives 3
            // rows, so positions 3 and 4 (2 rows) are removed and rows 0 to 2 are rebound. A
            // non-null empty list gives 0 rows, so every old row is removed and nothing is
            // rebound.
            if (itemCount > itemCount2) {
                notifyItemRangeRemoved(itemCount2, itemCount - itemCount2)
                if (itemCount2 > 0) {
                    notifyItemRangeChanged(0, itemCount2)
                }
            } else if (itemCount < itemCount2) {
                if (itemCount > 0) {
                    notifyItemRangeChanged(0, itemCount)
                }
                notifyItemRangeInserted(itemCount, itemCount2 - itemCount)
            } else if (itemCount2 > 0) {
                notifyItemRangeChanged(0, itemCount2)
            }
        }
    }

    /**
     * Appends after the current records and leaves needFooter as it is. The before and after
     * counts are compared in the same way as in setData. Example: 3 records plus footer gives 4
     * rows; adding 2 gives 6, so rows 0 to 3 are rebound (position 3 changes from footer to
     * record) and positions 4 and 5 are inserted. A null list does nothing.
     */
    fun addData(list: List<SingerDuelUserRecordEntity>?) {
        val itemCount = itemCount
        list?.let {
            mDatas.addAll(it)
            val itemCount2 = this.itemCount
            if (itemCount > itemCount2) {
                notifyItemRangeRemoved(itemCount2, itemCount - itemCount2)
                if (itemCount2 > 0) {
                    notifyItemRangeChanged(0, itemCount2)
                }
            } else if (itemCount < itemCount2) {
                if (itemCount > 0) {
                    notifyItemRangeChanged(0, itemCount)
                }
                notifyItemRangeInserted(itemCount, itemCount2 - itemCount)
            } else if (itemCount2 > 0) {
                notifyItemRangeChanged(0, itemCount2)
            }
        }
    }

    /**
     * The count, footer included, is read before the clear so that the size handed to notify
     * matches what the view showed. Because needFooter is reset, later addData calls show no
     * footer until setData runs again.
     */
    fun clearAllData() {
        val size = itemCount
        mDatas.clear()
        needFooter = false
        notify(size)
    }

    /**
     * Returns 0 when there are no records, or when the last record has no createTime; otherwise it
     * returns the createTime of the last record in list order.
     */
    fun getLastOffsetTime(): Long {
        if (mDatas.size == 0)
            return 0
        return mDatas[mDatas.size - 1]?.createTime ?: 0
    }

    /**
     * Any view type other than TYPE_NORMAL gets the footer layout, which carries no data.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_NORMAL) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_singer_duel_record_detail, parent, false)
            holder = SingerDuelRecordDetailViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_singer_duel_record_detail_footer, parent, false)
            holder = SingerDuelRecordDetailFooterViewHolder(view)
        }
        return holder
    }


    /**
     * Besides counting, this stores the footer decision in hasFooter. Examples: needFooter true
     * with 3 records gives 4 and a footer; needFooter true with 0 records gives 0, so a footer
     * never shows on its own; needFooter false with 3 records gives 3.
     */
    override fun getItemCount(): Int {
        return when {
            needFooter -> {
                if (mDatas.size > 0) {
                    hasFooter = true
                    mDatas.size + 1
                } else {
                    hasFooter = false
                    mDatas.size
                }
            }
            else -> {
                hasFooter = false
                mDatas.size
            }
        }
    }

    /**
     * Only the last position can be the footer, and only when the most recent count included one.
     * If hasFooter is false the check short-circuits and itemCount is not read again.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            hasFooter && position == itemCount - 1 -> {
                TYPE_FOOTER
            }
            else -> {
                TYPE_NORMAL
            }
        }
    }

    /**
     * One instance is shared by every row and tells the tapped views apart by id. The row root
     * carries the whole record in its tag, and each avatar carries its BaseUserEntity in its tag.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // Every view other than the row root, and a null view, is treated as an avatar. A null
            // tag, which happens when the record had no user, ends the click silently.
            if (v == null || v.id != R.id.clSingerDuelRecordDetailRoot) {//点击头像
                (v?.tag as BaseUserEntity?)?.let {
                    listener?.onAvatarClick(it)
                }
            } else {//点击空白处
                // A root tap without a record tag stops here. Otherwise the settlement screen
                // opens with the match's playId and mode, and null for the other arguments.
                val tag = v.tag as SingerDuelUserRecordEntity? ?: return
                //对局详情页
                SingerDuelSettlementActivity.open(v.context, null, tag.playId, tag.is1v1Mode(), null)
            }
        }
    }

    /**
     * Footer holders need no binding. A record position is used directly as the mDatas index,
     * which holds because the footer only ever sits after the last record.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SingerDuelRecordDetailViewHolder) {
            holder.onBindUI(mDatas[position], mOnBaseClickListener)
        }
    }

    /**
     * All child views are looked up once, when the holder is created, and reused for every record
     * the holder is recycled through.
     */
    class SingerDuelRecordDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Pixel sizes are converted once per holder and used only for the avatar margins that
         * onBindUI sets for each mode.
         */
        private val dp40 = DipPxConversion.dip2px(40f)

        private val dp10 = DipPxConversion.dip2px(10f)

        private val dp3 = DipPxConversion.dip2px(3f)

        private val tvSingerDuelRecordDetailTime: BaseTextView = itemView.findViewById(R.id.tvSingerDuelRecordDetailTime)
        private val tvSingerDuelRecordDetailSongHint: BaseTextView = itemView.findViewById(R.id.tvSingerDuelRecordDetailSongHint)
        private val tvSingerDuelRecordDetailDamage: BaseTextView = itemView.findViewById(R.id.tvSingerDuelRecordDetailDamage)

        private val clSingerDuelRecordDetailRoot: ConstraintLayout = itemView.findViewById(R.id.clSingerDuelRecordDetailRoot)

        private val clSingerDuelRecordDetailBlueRoot: ConstraintLayout = itemView.findViewById(R.id.clSingerDuelRecordDetailBlueRoot)
        private val ivSingerDuelRecordDetailBlueBg: View = itemView.findViewById(R.id.ivSingerDuelRecordDetailBlueBg)
        private val ivSingerDuelRecordDetailBlueLeftBg: ImageView = itemView.findViewById(R.id.ivSingerDuelRecordDetailBlueLeftBg)
        private val ivSingerDuelRecordDetailBlueTeam: ImageView = itemView.findViewById(R.id.ivSingerDuelRecordDetailBlueTeam)

        private val clSingerDuelRecordDetailBlueOneRoot: ConstraintLayout = itemView.findViewById(R.id.clSingerDuelRecordDetailBlueOneRoot)
        private val pavSingerDuelRecordDetailBlueLeftOneAvatar: PendantAvatarView = itemView.findViewById(R.id.pavSingerDuelRecordDetailBlueLeftOneAvatar)
        private val ivSingerDuelRecordDetailBlueLeftOneRun: ImageView = itemView.findViewById(R.id.ivSingerDuelRecordDetailBlueLeftOneRun)
        private val ivSingerDuelRecordDetailBlueLeftOneMvp: ImageView = itemView.findViewById(R.id.ivSingerDuelRecordDetailBlueLeftOneMvp)
        private val nnvSingerDuelRecordDetailBlueLeftOneName: NicknameView = itemView.findViewById(R.id.nnvSingerDuelRecordDetailBlueLeftOneName)
        private val tvSingerDuelRecordDetailBlueLeftOneSongNum: BaseTextView = itemView.findViewById(R.id.tvSingerDuelRecordDetailBlueLeftOneSongNum)
        private val tvSingerDuelRecordDetailBlueLeftOneDamageNum: BaseTextView = itemView.findViewById(R.id.tvSingerDuelRecordDetailBlueLeftOneDamageNum)

        private val clSingerDuelRecordDetailBlueTwoRoot: ConstraintLayout = itemView.findViewById(R.id.clSingerDuelRecordDetailBlueTwoRoot)
        private val pavSingerDuelRecordDetailBlueLeftTwoAvatar: PendantAvatarView = itemView.findViewById(R.id.pavSingerDuelRecordDetailBlueLeftTwoAvatar)
        private val ivSingerDuelRecordDetailBlueLeftTwoRun: ImageView = itemView.findViewById(R.id.ivSingerDuelRecordDetailBlueLeftTwoRun)
        private val ivSingerDuelRecordDetailBlueLeftTwoMvp: ImageView = itemView.findViewById(R.id.ivSingerDuelRecordDetailBlueLeftTwoMvp)
        private val nnvSingerDuelRecordDetailBlueLeftTwoName: NicknameView = itemView.findViewById(R.id.nnvSingerDuelRecordDetailBlueLeftTwoName)
        private val tvSingerDuelRecordDetailBlueLeftTwoSongNum: BaseTextView = itemView.findViewById(R.id.tvSingerDuelRecordDetailBlueLeftTwoSongNum)
        private val tvSingerDuelRecordDetailBlueLeftTwoDamageNum: BaseTextView = itemView.findViewById(R.id.tvSingerDuelRecordDetailBlueLeftTwoDamageNum)

        private val clSingerDuelRecordDetailRedRoot: ConstraintLayout = itemView.findViewById(R.id.clSingerDuelRecordDetailRedRoot)
        private val ivSingerDuelRecordDetailRedBg: View = itemView.findViewById(R.id.ivSingerDuelRecordDetailRedBg)
        private val ivSingerDuelRecordDetailRedLeftBg: ImageView = itemView.findViewById(R.id.ivSingerDuelRecordDetailRedLeftBg)
        private val ivSingerDuelRecordDetailRedTeam: ImageView = itemView.findViewById(R.id.ivSingerDuelRecordDetailRedTeam)

        private val clSingerDuelRecordDetailRedOneRoot: ConstraintLayout = itemView.findViewById(R.id.clSingerDuelRecordDetailRedOneRoot)
        private val pavSingerDuelRecordDetailRedLeftOneAvatar: PendantAvatarView = itemView.findViewById(R.id.pavSingerDuelRecordDetailRedLeftOneAvatar)
        private val ivSingerDuelRecordDetailRedLeftOneRun: ImageView = itemView.findViewById(R.id.ivSingerDuelRecordDetailRedLeftOneRun)
        private val ivSingerDuelRecordDetailRedLeftOneMvp: ImageView = itemView.findViewById(R.id.ivSingerDuelRecordDetailRedLeftOneMvp)
        private val nnvSingerDuelRecordDetailRedLeftOneName: NicknameView = itemView.findViewById(R.id.nnvSingerDuelRecordDetailRedLeftOneName)
        private val tvSingerDuelRecordDetailRedLeftOneSongNum: BaseTextView = itemView.findViewById(R.id.tvSingerDuelRecordDetailRedLeftOneSongNum)
        private val tvSingerDuelRecordDetailRedLeftOneDamageNum: BaseTextView = itemView.findViewById(R.id.tvSingerDuelRecordDetailRedLeftOneDamageNum)

        private val clSingerDuelRecordDetailRedTwoRoot: ConstraintLayout = itemView.findViewById(R.id.clSingerDuelRecordDetailRedTwoRoot)
        private val pavSingerDuelRecordDetailRedLeftTwoAvatar: PendantAvatarView = itemView.findViewById(R.id.pavSingerDuelRecordDetailRedLeftTwoAvatar)
        private val ivSingerDuelRecordDetailRedLeftTwoRun: ImageView = itemView.findViewById(R.id.ivSingerDuelRecordDetailRedLeftTwoRun)
        private val ivSingerDuelRecordDetailRedLeftTwoMvp: ImageView = itemView.findViewById(R.id.ivSingerDuelRecordDetailRedLeftTwoMvp)
        private val nnvSingerDuelRecordDetailRedLeftTwoName: NicknameView = itemView.findViewById(R.id.nnvSingerDuelRecordDetailRedLeftTwoName)
        private val tvSingerDuelRecordDetailRedLeftTwoSongNum: BaseTextView = itemView.findViewById(R.id.tvSingerDuelRecordDetailRedLeftTwoSongNum)
        private val tvSingerDuelRecordDetailRedLeftTwoDamageNum: BaseTextView = itemView.findViewById(R.id.tvSingerDuelRecordDetailRedLeftTwoDamageNum)

        private val ivSingerDuelRecordDetailBlueMvp: ImageView = itemView.findViewById(R.id.ivSingerDuelRecordDetailBlueMvp)
        private val ivSingerDuelRecordDetailRedMvp: ImageView = itemView.findViewById(R.id.ivSingerDuelRecordDetailRedMvp)

        /**
         * Team badges and run-away icons are the same for every record, so they are loaded once
         * here; binding only changes whether the run-away icons are visible.
         */
        init {
            Resources.displayImageResource("music_killers_record_blueteam.webp", ivSingerDuelRecordDetailBlueTeam, true)
            Resources.displayImageResource("music_killers_record_redteam.webp", ivSingerDuelRecordDetailRedTeam, true)
            Resources.displayImageResource("music_killers_room_icn_run.webp", ivSingerDuelRecordDetailBlueLeftOneRun, false)
            Resources.displayImageResource("music_killers_room_icn_run.webp", ivSingerDuelRecordDetailBlueLeftTwoRun, false)
            Resources.displayImageResource("music_killers_room_icn_run.webp", ivSingerDuelRecordDetailRedLeftOneRun, false)
            Resources.displayImageResource("music_killers_room_icn_run.webp", ivSingerDuelRecordDetailRedLeftTwoRun, false)
        }

        /**
         * Because holders are recycled, every bind resets slot and run-away visibility before
         * choosing what to show. A null record leaves the row exactly as its previous bind left
         * it.
         */
        fun onBindUI(singerDuelRecordEntity: SingerDuelUserRecordEntity?, onBaseClickListener: OnBaseClickListener) {
            singerDuelRecordEntity?.let {
                clSingerDuelRecordDetailRoot.setOnClickListener(onBaseClickListener)
                clSingerDuelRecordDetailRoot.tag = it


                tvSingerDuelRecordDetailTime.text = TimeFormat.getTime(it.createTime, TimeFormat.Pattern.yyyy_MM_dd_HH_mm)


                //默认都不可见，等数据返回可见
                clSingerDuelRecordDetailBlueOneRoot.visibility = View.INVISIBLE
                // Second slots are GONE and first slots are INVISIBLE, so a row with no player
                // records still keeps the height of one slot per side.
                clSingerDuelRecordDetailBlueTwoRoot.visibility = View.GONE
                clSingerDuelRecordDetailRedOneRoot.visibility = View.INVISIBLE
                clSingerDuelRecordDetailRedTwoRoot.visibility = View.GONE
                ivSingerDuelRecordDetailBlueLeftOneRun.visibility = View.GONE
                ivSingerDuelRecordDetailBlueLeftTwoRun.visibility = View.GONE
                ivSingerDuelRecordDetailRedLeftOneRun.visibility = View.GONE
                ivSingerDuelRecordDetailRedLeftTwoRun.visibility = View.GONE


                // In 1v1 mode each player record goes to the first slot of its own team. If
                // several records belong to the same team, the later one overwrites the earlier
                // one.
                if (it.is1v1Mode()) {
                    if (!it.records.isNullOrEmpty()) {
                        clSingerDuelRecordDetailBlueOneRoot.visibility = View.VISIBLE
                        clSingerDuelRecordDetailRedOneRoot.visibility = View.VISIBLE
                        it.records?.forEach { user ->
                            if (user.isBlueTeam) {
                                setUserInfoBlueOne(user, onBaseClickListener)
                            } else {
                                setUserInfoRedOne(user, onBaseClickListener)
                            }
                        }
                    }

                    (pavSingerDuelRecordDetailBlueLeftOneAvatar.layoutParams as ViewGroup.MarginLayoutParams).setMargins(dp40, dp10, 0, dp10)
                    // Avatar margins are changed in place on the existing layout params, so
                    // requestLayout is needed for them to take effect. 1v1 mode uses a 10dp bottom
                    // margin, and it is set even when there are no records.
                    pavSingerDuelRecordDetailBlueLeftOneAvatar.requestLayout()
                    (pavSingerDuelRecordDetailRedLeftOneAvatar.layoutParams as ViewGroup.MarginLayoutParams).setMargins(dp40, dp10, 0, dp10)
                    pavSingerDuelRecordDetailRedLeftOneAvatar.requestLayout()
                } else {
                    // In team mode all four slots are shown once any record exists, and a record's
                    // slot is chosen by its index and its team: indexes 0 and 2 use the first slot
                    // of their team, and 1 and 3 use the second. Example: [blue, blue, red, red]
                    // fills blue one, blue two, red one, red two. Indexes past 3 are ignored.
                    if (!it.records.isNullOrEmpty()) {
                        (pavSingerDuelRecordDetailBlueLeftOneAvatar.layoutParams as ViewGroup.MarginLayoutParams).setMargins(dp40, dp10, 0, dp3)
                        pavSingerDuelRecordDetailBlueLeftOneAvatar.requestLayout()
                        (pavSingerDuelRecordDetailRedLeftOneAvatar.layoutParams as ViewGroup.MarginLayoutParams).setMargins(dp40, dp10, 0, dp3)
                        pavSingerDuelRecordDetailRedLeftOneAvatar.requestLayout()

                        clSingerDuelRecordDetailBlueOneRoot.visibility = View.VISIBLE
                        clSingerDuelRecordDetailBlueTwoRoot.visibility = View.VISIBLE
                        clSingerDuelRecordDetailRedOneRoot.visibility = View.VISIBLE
                        clSingerDuelRecordDetailRedTwoRoot.visibility = View.VISIBLE

                        it.records?.forEachIndexed { index, user ->
                            when (index) {
                                0 -> {
                                    if (user.isBlueTeam) {
                                        setUserInfoBlueOne(user, onBaseClickListener)
                                    } else {
                                        setUserInfoRedOne(user, onBaseClickListener)
                                    }
                                }
                                1 -> {
                                    if (user.isBlueTeam) {
                                        setUserInfoBlueTwo(user, onBaseClickListener)
                                    } else {
                                        setUserInfoRedTwo(user, onBaseClickListener)
                                    }
                                }
                                2 -> {
                                    if (user.isBlueTeam) {
                                        setUserInfoBlueOne(user, onBaseClickListener)
                                    } else {
                                        setUserInfoRedOne(user, onBaseClickListener)
                                    }
                                }
                                3 -> {
                                    if (user.isBlueTeam) {
                                        setUserInfoBlueTwo(user, onBaseClickListener)
                                    } else {
                                        setUserInfoRedTwo(user, onBaseClickListener)
                                    }
                                }
                            }
                        }
                    }
                }

                //谁赢了，突出谁的背景
                if (it.isBlueWinner) {

                    // The winning side shows the word badge and its side background at full
                    // opacity, while the losing side's background drops to 0.2. Both branches set
                    // the same two gradient drawables; only the alpha and the nine-patch images
                    // differ.
                    ivSingerDuelRecordDetailBlueMvp.visibility = View.VISIBLE
                    Resources.displayImageResource("music_killers_record_word01.webp", ivSingerDuelRecordDetailBlueMvp, true)

                    ivSingerDuelRecordDetailRedMvp.visibility = View.GONE

                    // The left backgrounds switch between each side's win and lost images, so
                    // binding after a recycle never keeps a stale result.
                    Resources.displayNineResource("music_killers_img_record_blue_win_9.9.png", ivSingerDuelRecordDetailBlueLeftBg, false)
                    Resources.displayNineResource("music_killers_img_record_red_lost_9.9.png", ivSingerDuelRecordDetailRedLeftBg, false)
                    ivSingerDuelRecordDetailBlueBg.setBackgroundResource(R.drawable.shape_gradient_6669c1cb_1aa5f5ff_radius_right_15dp)
                    ivSingerDuelRecordDetailBlueBg.alpha = 1.0f
                    ivSingerDuelRecordDetailRedBg.setBackgroundResource(R.drawable.shape_gradient_cb69cb_ffa5ed_radius_right_15dp)
                    ivSingerDuelRecordDetailRedBg.alpha = 0.2f
                } else {

                    // When isBlueWinner is false, red is treated as the winner; there is no
                    // separate case for a match with no winner.
                    ivSingerDuelRecordDetailBlueMvp.visibility = View.GONE
                    ivSingerDuelRecordDetailRedMvp.visibility = View.VISIBLE
                    Resources.displayImageResource("music_killers_record_word01.webp", ivSingerDuelRecordDetailRedMvp, true)

                    Resources.displayNineResource("music_killers_img_record_blue_lost_9.9.png", ivSingerDuelRecordDetailBlueLeftBg, false)
                    Resources.displayNineResource("music_killers_img_record_red_win_9.9.png", ivSingerDuelRecordDetailRedLeftBg, false)
                    ivSingerDuelRecordDetailBlueBg.setBackgroundResource(R.drawable.shape_gradient_6669c1cb_1aa5f5ff_radius_right_15dp)
                    ivSingerDuelRecordDetailBlueBg.alpha = 0.2f
                    ivSingerDuelRecordDetailRedBg.setBackgroundResource(R.drawable.shape_gradient_cb69cb_ffa5ed_radius_right_15dp)
                    ivSingerDuelRecordDetailRedBg.alpha = 1.0f
                }

            }
        }

        /**
         * A null record leaves the slot as it was. The avatar's tag is set to the user so that the
         * shared click listener can hand that user to listener.
         */
        private fun setUserInfoBlueOne(recordDetail: SingerDuelUserRecordDetailEntity?, onBaseClickListener: OnBaseClickListener) {
            recordDetail?.let {
                pavSingerDuelRecordDetailBlueLeftOneAvatar.tag = it.user
                pavSingerDuelRecordDetailBlueLeftOneAvatar.setOnClickListener(onBaseClickListener)
                pavSingerDuelRecordDetailBlueLeftOneAvatar.displayAvatarAndPendant(it.user?.portrait, it.pendant)

                // Both alpha values are set explicitly so that a recycled holder does not keep the
                // 0.3 dimming from an earlier player who ran away.
                if (it.isRunAway) {
                    pavSingerDuelRecordDetailBlueLeftOneAvatar.setAvatarAndPendantAlpha(0.3f)
                } else {
                    pavSingerDuelRecordDetailBlueLeftOneAvatar.setAvatarAndPendantAlpha(1.0f)
                }
                // The MVP mark and the run-away icon are re-decided on every bind, because
                // onBindUI only resets the run-away icons.
                ivSingerDuelRecordDetailBlueLeftOneMvp.setVisibility(if (it.isMvp) View.VISIBLE else View.GONE)
                nnvSingerDuelRecordDetailBlueLeftOneName.setNickname(it.user)
                // snippetNum and damage are shown as plain numbers, with no formatting.
                tvSingerDuelRecordDetailBlueLeftOneSongNum.text = it.snippetNum.toString()
                tvSingerDuelRecordDetailBlueLeftOneDamageNum.text = it.damage.toString()
                ivSingerDuelRecordDetailBlueLeftOneRun.visibility = if (it.isRunAway) View.VISIBLE else View.GONE
            }
        }

        /**
         * Same steps as the blue first slot, except that the avatar is forced visible first.
         */
        private fun setUserInfoBlueTwo(recordDetail: SingerDuelUserRecordDetailEntity?, onBaseClickListener: OnBaseClickListener) {
            recordDetail?.let {
                pavSingerDuelRecordDetailBlueLeftTwoAvatar.visibility = View.VISIBLE
                pavSingerDuelRecordDetailBlueLeftTwoAvatar.tag = it.user
                pavSingerDuelRecordDetailBlueLeftTwoAvatar.setOnClickListener(onBaseClickListener)
                pavSingerDuelRecordDetailBlueLeftTwoAvatar.displayAvatarAndPendant(it.user?.portrait,it.pendant)

                if (it.isRunAway) {
                    pavSingerDuelRecordDetailBlueLeftTwoAvatar.setAvatarAndPendantAlpha(0.3f)
                } else {
                    pavSingerDuelRecordDetailBlueLeftTwoAvatar.setAvatarAndPendantAlpha(1.0f)
                }
                ivSingerDuelRecordDetailBlueLeftTwoMvp.setVisibility(if (it.isMvp) View.VISIBLE else View.GONE)
                nnvSingerDuelRecordDetailBlueLeftTwoName.setNickname(it.user)
                tvSingerDuelRecordDetailBlueLeftTwoSongNum.text = it.snippetNum.toString()
                tvSingerDuelRecordDetailBlueLeftTwoDamageNum.text = it.damage.toString()
                ivSingerDuelRecordDetailBlueLeftTwoRun.visibility = if (it.isRunAway) View.VISIBLE else View.GONE
            }
        }

        /**
         * Same steps as the blue first slot, applied to the red side's first slot.
         */
        private fun setUserInfoRedOne(recordDetail: SingerDuelUserRecordDetailEntity?, onBaseClickListener: OnBaseClickListener) {
            recordDetail?.let {
                pavSingerDuelRecordDetailRedLeftOneAvatar.tag = it.user
                pavSingerDuelRecordDetailRedLeftOneAvatar.setOnClickListener(onBaseClickListener)
                pavSingerDuelRecordDetailRedLeftOneAvatar.displayAvatarAndPendant(it.user?.portrait,it.pendant)

                if (it.isRunAway) {
                    pavSingerDuelRecordDetailRedLeftOneAvatar.setAvatarAndPendantAlpha(0.3f)
                } else {
                    pavSingerDuelRecordDetailRedLeftOneAvatar.setAvatarAndPendantAlpha(1.0f)
                }
                ivSingerDuelRecordDetailRedLeftOneMvp.setVisibility(if (it.isMvp) View.VISIBLE else View.GONE)
                nnvSingerDuelRecordDetailRedLeftOneName.setNickname(it.user)
                tvSingerDuelRecordDetailRedLeftOneSongNum.text = it.snippetNum.toString()
                tvSingerDuelRecordDetailRedLeftOneDamageNum.text = it.damage.toString()
                ivSingerDuelRecordDetailRedLeftOneRun.visibility = if (it.isRunAway) View.VISIBLE else View.GONE
            }
        }

        /**
         * Same steps as the blue second slot, including forcing the avatar visible, applied to the
         * red side.
         */
        private fun setUserInfoRedTwo(recordDetail: SingerDuelUserRecordDetailEntity?, onBaseClickListener: OnBaseClickListener) {
            recordDetail?.let {
                pavSingerDuelRecordDetailRedLeftTwoAvatar.visibility = View.VISIBLE
                pavSingerDuelRecordDetailRedLeftTwoAvatar.tag = it.user
                pavSingerDuelRecordDetailRedLeftTwoAvatar.setOnClickListener(onBaseClickListener)
                pavSingerDuelRecordDetailRedLeftTwoAvatar.displayAvatarAndPendant(it.user?.portrait,it.pendant)

                if (it.isRunAway) {
                    pavSingerDuelRecordDetailRedLeftTwoAvatar.setAvatarAndPendantAlpha(0.3f)
                } else {
                    pavSingerDuelRecordDetailRedLeftTwoAvatar.setAvatarAndPendantAlpha(1.0f)
                }
                ivSingerDuelRecordDetailRedLeftTwoMvp.setVisibility(if (it.isMvp) View.VISIBLE else View.GONE)
                nnvSingerDuelRecordDetailRedLeftTwoName.setNickname(it.user)
                tvSingerDuelRecordDetailRedLeftTwoSongNum.text = it.snippetNum.toString()
                tvSingerDuelRecordDetailRedLeftTwoDamageNum.text = it.damage.toString()
                ivSingerDuelRecordDetailRedLeftTwoRun.visibility = if (it.isRunAway) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Holds only the footer layout; onBindViewHolder skips it.
     */
    class SingerDuelRecordDetailFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    //点击头像的接口
    interface IonSingerDuelRecordDetailListener {
        /**
         * Receives the user stored in the tag of the tapped avatar; it is never called with null.
         */
        fun onAvatarClick(user: BaseUserEntity)
    }

    companion object {
        /**
         * Only the two values being different matters. The footer is recognized only through
         * getItemViewType and onCreateViewHolder.
         */
        private const val TYPE_NORMAL: Int = 2
        private const val TYPE_FOOTER: Int = 1
    }
}
