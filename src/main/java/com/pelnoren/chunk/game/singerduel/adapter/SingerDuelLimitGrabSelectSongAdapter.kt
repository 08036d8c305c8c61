/*
 * Shows song snippets for a timed grab round and passes a tap on a snippet to a listener, until
 * the local user's seat has grabbed one. setData resets the round state and replaces the list.
 * Each SongViewHolder subscribes to its entity through a Binder and redraws when the entity
 * reports which seat grabbed it. The Binder also tells the listener when the local user's seat
 * grabs a song outside a bind-time notify, and when the number of distinct grabbing seats reaches
 * the seat total set by setData.
 */
package com.pelnoren.chunk.game.singerduel.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.party.R

import java.lang.ref.WeakReference

/**
 * selfUserId is compared with the grabbing seat's user id to tell the local user's grabs from
 * others. With a null listener, taps and round events are simply dropped.
 */
class SingerDuelLimitGrabSelectSongAdapter(
    val selfUserId: Int,
    val selectSongPartListener: ISingerSelectSongPartListener?
) : BaseRecyclerViewAdapter<SingerDuelLimitGrabSelectSongAdapter.SongViewHolder>() {

    /**
     * Backing list for the rows, replaced as a whole by setData.
     */
    private val mDataList = ArrayList<SingerDuelGameSelectSongEntity>()

    /**
     * Number of distinct seat indexes reported as grabbing, compared against mSeatTotal to detect
     * the end of the round.
     */
    private var selectCount = 0
    /**
     * Seat indexes already counted in selectCount, so repeat reports for a seat are ignored.
     */
    private val countedSeatIndexes = HashSet<Int>()
    /**
     * Adapter-wide flag set by whichever holder shows the local user's grab, so it blocks taps on
     * every row, not only the grabbed one.
     */
    private var isSelfSelected = false
    /**
     * Expected number of grabs for the round; 0 or less disables the finish callback.
     */
    private var mSeatTotal = 0

    /**
     * One listener shared by all holders; it reads the part entity stored in tag_1 on the row
     * root. A grabbed row has that tag cleared, so the type check fails and its taps are ignored
     * too.
     */
    private val _onClickListener = View.OnClickListener { view ->
        val tag = view?.getTag(R.id.tag_1)
        if (tag is SingerDuelGameSelectSongPartEntity) {
            // After our own seat has grabbed a song, every further click is dropped. setData
            // clears this flag for each new list.
            if (!isSelfSelected) {
                // Only reports the tap; the grabbed look arrives later through the Binder when the
                // entity's state changes.
                selectSongPartListener?.onSelectSongPart(tag)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.singer_duel_limit_grab_select_song_item, parent, false)
        return SongViewHolder(v)
    }

    /**
     * A null array yields an empty list. The old item count is read before clearing and handed to
     * notify. Example: seatTotal 4 means onSelectSongFinish fires once 4 different seat indexes
     * have reported a grab.
     */
    fun setData(dataList: Array<SingerDuelGameSelectSongEntity>?, seatTotal: Int) {
        val len = itemCount
        selectCount = 0
        countedSeatIndexes.clear()
        isSelfSelected = false
        mSeatTotal = seatTotal
        mDataList.clear()
        dataList?.apply {
            mDataList.addAll(this)
        }
        notify(len)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
        holder.bindData(mDataList[position], position)
    }

    /**
     * onSelectSongPart fires on a tap, onSelfSelectedSong on a non-bind notify of the local user's
     * grab, and onSelectSongFinish on every notify that finds the count equal to the seat total.
     */
    interface ISingerSelectSongPartListener {
        fun onSelectSongPart(selectSongPartEntity: SingerDuelGameSelectSongPartEntity?)
        fun onSelfSelectedSong()
        fun onSelectSongFinish()
    }

    inner class SongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val singerDuelSelectSong_cl_root = itemView.findViewById<View>(R.id.singerDuelSelectSong_cl_root)
        private val singerDuelSelectSong_v_selectBg = itemView.findViewById<View>(R.id.singerDuelSelectSong_v_selectBg)
        private val singerDuelSelectSong_v_selectUserBg = itemView.findViewById<View>(R.id.singerDuelSelectSong_v_selectUserBg)
        private val singerDuelSelectSong_iv_icon = itemView.findViewById<ImageView>(R.id.singerDuelSelectSong_iv_icon)
        private val singerDuelSelectSong_tv_singerName = itemView.findViewById<BaseTextView>(R.id.singerDuelSelectSong_tv_singerName)
        private val singerDuelSelectSong_tv_lyric = itemView.findViewById<BaseTextView>(R.id.singerDuelSelectSong_tv_lyric)
        private val singerDuelSelectSong_avatar = itemView.findViewById<CircleImageView>(R.id.singerDuelSelectSong_avatar)
        private val singerDuelSelectSong_tv_selectedSeatNo = itemView.findViewById<BaseTextView>(R.id.singerDuelSelectSong_tv_selectedSeatNo)
        private val singerDuelSelectSong_iv_leftShade = itemView.findViewById<View>(R.id.singerDuelSelectSong_iv_leftShade)
        private val singerDuelSelectSong_iv_rightShade = itemView.findViewById<View>(R.id.singerDuelSelectSong_iv_rightShade)
        private val singerDuelSelectSong_cl_select = itemView.findViewById<View>(R.id.singerDuelSelectSong_cl_select)
        private val singerDuelSelectSong_iv_selected = itemView.findViewById<View>(R.id.singerDuelSelectSong_iv_selected)
        /**
         * The entity this holder shows and the subscription that pushes its state changes; the
         * subscription is released before any rebind.
         */
        private var _bindingSnippet: SingerDuelGameSelectSongEntity? = null
        private var _dataBindingSubscription: DataBindingSubscription? = null

        /**
         * Default artwork for the avatar, shades and icon is set once per holder, not on each
         * bind.
         */
        init {
            singerDuelSelectSong_cl_root.setOnClickListener(_onClickListener)
            SingerDuelConfig.Resources.displayViewBackground("music_killers_img_head_default.webp", singerDuelSelectSong_avatar, false)
            SingerDuelConfig.Resources.displayViewBackground("music_killers_room_skill_detail_veins3.webp", singerDuelSelectSong_iv_leftShade, false)
            SingerDuelConfig.Resources.displayViewBackground("music_killers_room_skill_detail_veins4.webp", singerDuelSelectSong_iv_rightShade, false)
            SingerDuelConfig.Resources.displayViewBackground("music_killers_room_topic_icn_music.webp", singerDuelSelectSong_iv_icon, false)
        }

        /**
         * One Binder per holder, reused for every subscription it makes; created only when a
         * non-null entity is first bound.
         */
        private val _binder: Binder by lazy { Binder(this) }

        fun bindData(data: SingerDuelGameSelectSongEntity?, position: Int) {
            val current = _bindingSnippet?.partEntity?.snippetId
            val new = data?.partEntity?.snippetId
            // Rebinds whenever a different entity object is supplied; a holder showing the same
            // entity keeps its subscription and current state. Two nulls also count as equal.
            if (current != new || _bindingSnippet !== data) {
                _bindingSnippet = data
                refreshBindingSnippet()
            }

        }

        /**
         * Unbinding first stops a previous entity from pushing state into this holder after it is
         * reused for another row.
         */
        private fun refreshBindingSnippet() {
            _dataBindingSubscription?.unbind()
            _dataBindingSubscription = null

            val bindingSnippet = _bindingSnippet
            // With no entity, texts are blanked and the row is reset to the ungrabbed look.
            if (bindingSnippet == null) {
                singerDuelSelectSong_tv_singerName.text = ""
                singerDuelSelectSong_tv_lyric.text = ""

                processSelectedStateChanged(null)
            } else {
                val part = bindingSnippet.partEntity
                singerDuelSelectSong_tv_singerName.text = part?.buildBeatNameAndSingerNam() ?: ""
                singerDuelSelectSong_tv_lyric.text = part?.lyric ?: ""

                //    Tag_1是挑选出来用来点击搞得数据
                singerDuelSelectSong_cl_root.setTag(R.id.tag_1, part)
                // The seat number stays hidden until a grab is reported for this entity.
                singerDuelSelectSong_tv_selectedSeatNo.visibility = View.GONE
                _dataBindingSubscription = bindingSnippet.bind(0, _binder, true)
            }
        }

        /**
         * null restores the ungrabbed look. A seat disables tapping on the row, colours it by
         * team, shows the 1-based seat number and a grabbed or robbed badge, loads the grabber's
         * portrait and starts the reveal animation.
         */
        private fun processSelectedStateChanged(selectedSeat: SingerDuelSeatEntity?) {
            if (selectedSeat == null) {
                singerDuelSelectSong_v_selectBg.visibility = View.GONE
                singerDuelSelectSong_cl_select.alpha = 0f
                singerDuelSelectSong_v_selectUserBg.setBackgroundResource(R.drawable.shape_solid_59575d_stroke_none_radius_10dp)
                singerDuelSelectSong_tv_selectedSeatNo.visibility = View.GONE
            } else {
                singerDuelSelectSong_cl_root.setTag(R.id.tag_1, null)//把data置null的意义，只是之前存了个对象，防止后期进行别的操作
                singerDuelSelectSong_v_selectBg.visibility = View.VISIBLE
                singerDuelSelectSong_v_selectBg.alpha = 0f
                singerDuelSelectSong_cl_select.alpha = 0f

                // Team 1 uses the red assets and colours; every other team value uses the blue
                // ones.
                if (selectedSeat.seatTeam == 1) {
                    singerDuelSelectSong_tv_selectedSeatNo.setBackgroundResource(R.drawable.shape_solid_c54cc9_stroke_fc95ff_1dp_oval)
                    SingerDuelConfig.Resources.displayViewBackground("music_killers_room_img_choose_red_large.webp", singerDuelSelectSong_v_selectBg, false)
                    singerDuelSelectSong_v_selectUserBg.setBackgroundResource(R.drawable.shape_solid_fc95ff_stroke_none_radius_10dp)
                    singerDuelSelectSong_avatar.setBorderColor(ContextCompat.getColor(singerDuelSelectSong_avatar.context, R.color.color_fc95ff))
                } else {
                    singerDuelSelectSong_tv_selectedSeatNo.setBackgroundResource(R.drawable.shape_solid_30a6cc_stroke_87d2f3_1dp_oval)
                    SingerDuelConfig.Resources.displayViewBackground("music_killers_room_img_choose_blue_large.webp", singerDuelSelectSong_v_selectBg, false)
                    singerDuelSelectSong_v_selectUserBg.setBackgroundResource(R.drawable.shape_solid_87d2f3_stroke_none_radius_10dp)
                    singerDuelSelectSong_avatar.setBorderColor(ContextCompat.getColor(singerDuelSelectSong_avatar.context, R.color.color_87d2f3))
                }
                // seatIndex is zero-based, so seat 0 is shown as "1".
                singerDuelSelectSong_tv_selectedSeatNo.text = (selectedSeat.seatIndex + 1).toString()
                singerDuelSelectSong_tv_selectedSeatNo.visibility = View.VISIBLE

                val selectedUser = selectedSeat.user
                val params = singerDuelSelectSong_iv_selected.layoutParams
                // A null user gives a null id, which never equals selfUserId, so such a seat takes
                // the robbed branch.
                val flag = selectedUser?.getUserId() == selfUserId
                if (!flag) {
                    params.width = DipPxConversion.dip2px(118f)//布局参数
                    params.height = DipPxConversion.dip2px(42f)
                    SingerDuelConfig.Resources.displayViewBackground("music_killers_text_img_robbed.webp", singerDuelSelectSong_iv_selected, true)
                } else {
                    // Setting this here blocks taps on all rows, since the flag lives in the
                    // adapter.
                    isSelfSelected = true
                    params.width = DipPxConversion.dip2px(167f)
                    params.height = DipPxConversion.dip2px(28f)
                    SingerDuelConfig.Resources.displayViewBackground("music_killers_text_img_grabbed.webp", singerDuelSelectSong_iv_selected, true)
                }
                // Assigning the params back makes the new badge size take effect in layout.
                singerDuelSelectSong_iv_selected.layoutParams = params
                ImageLoader.ins().displayImage(selectedUser?.getPortrait(), singerDuelSelectSong_avatar)
                runSelectAnimation()
            }
        }

        /**
         * Runs three animations together: the highlight and select group fade in over 350 ms,
         * while the badge slides in from the left over 200 ms after a 150 ms delay, so all three
         * end at 350 ms.
         */
        private fun runSelectAnimation() {
            val animatorSet = AnimatorSet()
            val v_bg_animator = ObjectAnimator.ofPropertyValuesHolder(singerDuelSelectSong_v_selectBg, PropertyValuesHolder.ofFloat("alpha", 0f, 1f))//属性动画
            v_bg_animator.duration = 350
            v_bg_animator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            val cl_animator = ObjectAnimator.ofPropertyValuesHolder(singerDuelSelectSong_cl_select, PropertyValuesHolder.ofFloat("alpha", 0f, 1f))
            cl_animator.duration = 350
            cl_animator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()//先移动到左边
            // Example: left 20 and width 100 give -120, which places the badge's right edge at the
            // parent's left edge before it slides to 0. If the badge has not been laid out yet,
            // both values are 0 and there is no slide.
            var translateLeftDistance = (singerDuelSelectSong_iv_selected.left + singerDuelSelectSong_iv_selected.width).toFloat()
            translateLeftDistance = -translateLeftDistance//平移起始位置
            singerDuelSelectSong_iv_selected.translationX = translateLeftDistance

            val v_selected_animator = ObjectAnimator.ofPropertyValuesHolder(singerDuelSelectSong_iv_selected, PropertyValuesHolder.ofFloat("translationX", translateLeftDistance, 0f))
            v_selected_animator.duration = 200
            v_selected_animator.startDelay = 150
            v_selected_animator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()

            animatorSet.playTogether(v_bg_animator, cl_animator, v_selected_animator)
            animatorSet.start()
        }

        /**
         * Holds the holder weakly so the entity's subscription does not keep the view alive; as an
         * inner class it still updates the adapter's counters when the holder is gone.
         */
        private inner class Binder(holder: SongViewHolder) : SingerDuelGameSelectSongEntity.SingerDuelGameSelectSongBinder {

            private val _holderRef: WeakReference<SongViewHolder>

            init {
                _holderRef = WeakReference<SongViewHolder>(holder)
            }

            /**
             * The row is redrawn first, then the self-grab callback runs, then counting and the
             * finish check.
             */
            override fun onSelectedStateChanged(isBindNotify: Boolean, selectedSeat: SingerDuelSeatEntity?) {
                val holder = _holderRef.get()
                holder?.processSelectedStateChanged(selectedSeat)
                val isSelfSeatSelected = selectedSeat != null && selectedSeat.user?.getUserId() == selfUserId//selectedSeat.user代表谁抢得
                // A bind-time notify only restores the look, so rebinding a row the local user
                // already grabbed does not announce it again.
                if (isSelfSeatSelected && !isBindNotify) {
                    selectSongPartListener?.onSelfSelectedSong()
                }
                // Counts each non-null seat with a non-negative index once, including bind-time
                // notifies, so a rebind that reports the same seat again does not count it twice.
                if (selectedSeat != null && selectedSeat.seatIndex >= 0 && countedSeatIndexes.add(selectedSeat.seatIndex)) {
                    selectCount += 1
                }
                // Example: with mSeatTotal 3, the third distinct seat index makes selectCount 3
                // and triggers the finish callback.
                if (mSeatTotal > 0 && selectCount == mSeatTotal) {
                    selectSongPartListener?.onSelectSongFinish()
                }
            }
        }

    }
}
