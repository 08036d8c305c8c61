/*
 * Lists the song snippets a player can pick on a singer duel PK card and passes row taps to the
 * listener given to the constructor. setData replaces the whole list, and each SongViewHolder
 * fills its texts from the entity's part and subscribes its Binder to that entity. Selection
 * changes come back through Binder.onSelectedStateChanged, which paints the row in the seat's team
 * colours. It then either dims the row or plays the slide-in animation. The adapter-wide
 * isSelfSelected flag is shared by every holder: once a live selection arrives, no row passes taps
 * on any more.
 */
package com.pelnoren.chunk.game.singerduel.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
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
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class SingerDuelPkCardSelectSongAdapter(val selectSongPartListener: ISingerSelectSongPartListener?) : BaseRecyclerViewAdapter<SingerDuelPkCardSelectSongAdapter.SongViewHolder>() {
    /**
     * Backing list, replaced in full by setData; rows read it directly by position.
     */
    private val mDataList = mutableListOf<SingerDuelGameSelectSongEntity>()
    /**
     * Starts false and is set to true by a holder when a selection arrives outside a bind
     * notification. Nothing in this class sets it back, so from then on taps on any row no longer
     * reach onSelectSongPart.
     */
    var isSelfSelected: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.singer_duel_pk_card_select_song_item, parent, false)
        return SongViewHolder(itemView)
    }

    fun setData(dataList: Array<SingerDuelGameSelectSongEntity>?) {
        // Read before clear() because itemCount reads mDataList and would already be 0 afterwards.
        val oldSize = itemCount
        mDataList.clear()
        // A null array leaves the list empty.
        if (null != dataList) {
            mDataList.addAll(dataList)
        }
        notify(oldSize)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
        holder.bindData(mDataList[position], position)
    }

    inner class SongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val singerDuelSelectSong_cl_root: View = itemView.findViewById(R.id.singerDuelSelectSong_cl_root)
        private val singerDuelSelectSong_v_selectBg: View = itemView.findViewById(R.id.singerDuelSelectSong_v_selectBg)
        private val singerDuelSelectSong_v_selectUserBg: View = itemView.findViewById(R.id.singerDuelSelectSong_v_selectUserBg)
        private val singerDuelSelectSong_iv_icon: ImageView = itemView.findViewById(R.id.singerDuelSelectSong_iv_icon)
        private val singerDuelSelectSong_tv_singerName: BaseTextView = itemView.findViewById(R.id.singerDuelSelectSong_tv_singerName)
        private val singerDuelSelectSong_tv_lyric: BaseTextView = itemView.findViewById(R.id.singerDuelSelectSong_tv_lyric)
        private val singerDuelSelectSong_avatar: CircleImageView = itemView.findViewById(R.id.singerDuelSelectSong_avatar)
        private val singerDuelSelectSong_iv_leftShade: View = itemView.findViewById(R.id.singerDuelSelectSong_iv_leftShade)
        private val singerDuelSelectSong_iv_rightShade: View = itemView.findViewById(R.id.singerDuelSelectSong_iv_rightShade)
        private val singerDuelSelectSong_tv_selectedSeatNo: BaseTextView = itemView.findViewById(R.id.singerDuelSelectSong_tv_selectedSeatNo)
        private val singerDuelSelectSong_cl_select: View = itemView.findViewById(R.id.singerDuelSelectSong_cl_select)
        private val singerDuelSelectSong_iv_selected: View = itemView.findViewById(R.id.singerDuelSelectSong_iv_selected)

        private var _bindingSnippet: SingerDuelGameSelectSongEntity? = null
        private var _dataBindingSubscription: DataBindingSubscription? = null

        /**
         * Created once per holder and handed to every entity it binds, so rebinding reuses the
         * same binder.
         */
        private val _binder: Binder by lazy {
            Binder(this)
        }

        init {
            // The part is read from the root's tag at tap time rather than captured here, so the
            // listener gets the snippet bound at that moment. An unbound row has a null tag and
            // the tap is ignored.
            singerDuelSelectSong_cl_root.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    v?.getTag(R.id.tag_1)?.let { tag ->
                        if (tag is SingerDuelGameSelectSongPartEntity && !isSelfSelected) {
                            selectSongPartListener?.onSelectSongPart(tag)
                        }
                    }
                }

            })
            // 头像
            SingerDuelConfig.Resources.displayViewBackground("music_killers_img_head_default.webp", singerDuelSelectSong_avatar, false)
            // 左边阴影
            SingerDuelConfig.Resources.displayViewBackground("music_killers_room_skill_detail_veins3.webp", singerDuelSelectSong_iv_leftShade, false)
            // 右边阴影
            SingerDuelConfig.Resources.displayViewBackground("music_killers_room_skill_detail_veins4.webp", singerDuelSelectSong_iv_rightShade, false)
            // 选中效果
            SingerDuelConfig.Resources.displayViewBackground("music_killers_text_img_selected.webp", singerDuelSelectSong_iv_selected, true)
            // 音乐图标
            SingerDuelConfig.Resources.displayViewBackground("music_killers_room_topic_icn_music.webp", singerDuelSelectSong_iv_icon, false)
        }

        /**
         * Refreshes only when the snippet id changes, so a holder bound again to the same snippet
         * keeps its subscription and current selection look. For example, old id 7 and new id 7
         * skip the refresh even if the entity object differs, while 7 to 9 or 7 to null refresh.
         * Two entities without a part both give null and count as equal.
         */
        fun bindData(entity: SingerDuelGameSelectSongEntity?, position: Int) {
            val oldSnippetId = _bindingSnippet?.partEntity?.snippetId
            val newSnippetId = entity?.partEntity?.snippetId
            if (oldSnippetId != newSnippetId) {
                _bindingSnippet = entity
                refreshBindingSnippet()
            }
        }

        private fun refreshBindingSnippet() {
            // The old subscription is dropped first so the previous entity's selection changes
            // stop reaching this holder before the new entity is bound.
            _dataBindingSubscription?.unbind()
            _dataBindingSubscription = null
            val entity = _bindingSnippet
            if (null == entity) {
                singerDuelSelectSong_tv_singerName.text = ""
                singerDuelSelectSong_tv_lyric.text = ""
                singerDuelSelectSong_cl_root.setTag(R.id.tag_1, null)
                processSelectedStateChanged(false, null)
            } else {
                val partEntity = entity.partEntity
                singerDuelSelectSong_tv_singerName.text = partEntity?.buildBeatNameAndSingerNam() ?: ""
                singerDuelSelectSong_tv_lyric.text = partEntity?.lyric ?: ""
                singerDuelSelectSong_cl_root.setTag(R.id.tag_1, partEntity)
                // Hidden here; the seat number only reappears when the binder reports a selected
                // seat.
                singerDuelSelectSong_tv_selectedSeatNo.visibility = View.GONE
                // The returned subscription is kept so the next refresh can unbind it; from here
                // on, selection state reaches this holder through _binder.
                _dataBindingSubscription = entity.bind(0, _binder, true)
            }
        }

        /**
         * With isBindNotify true the row is shown as already taken, dimmed and unclickable,
         * without animation. With false it is a live selection, so it marks isSelfSelected and
         * plays the animation.
         */
        private fun processSelectedStateChanged(isBindNotify: Boolean, selectedSeat: SingerDuelSeatEntity?) {
            if (null == selectedSeat) {
                singerDuelSelectSong_v_selectBg.visibility = View.GONE
                // Besides hiding the overlays, this path restores the root to full alpha and makes
                // it clickable again, which a recycled holder needs after showing a taken snippet.
                singerDuelSelectSong_cl_select.alpha = 0f
                singerDuelSelectSong_v_selectUserBg.setBackgroundResource(R.drawable.shape_solid_59575d_stroke_none_radius_10dp)
                singerDuelSelectSong_tv_selectedSeatNo.visibility = View.GONE
                // 根节点
                refreshSelectRootBg(false)
            } else {
                singerDuelSelectSong_v_selectBg.visibility = View.VISIBLE
                // Both overlays start transparent and only runSelectAnimation fades them to 1, so
                // in the bind-notify path they stay at alpha 0.
                singerDuelSelectSong_v_selectBg.alpha = 0f
                singerDuelSelectSong_cl_select.alpha = 0f
                // Team 1 gets the pink badge, background, image and avatar border; any other team
                // value, including 0, gets the blue set.
                if (selectedSeat.seatTeam == 1) {
                    singerDuelSelectSong_tv_selectedSeatNo.setBackgroundResource(R.drawable.shape_solid_c54cc9_stroke_fc95ff_1dp_oval)
                    singerDuelSelectSong_v_selectUserBg.setBackgroundResource(R.drawable.shape_solid_fc95ff_stroke_none_radius_10dp)
                    SingerDuelConfig.Resources.displayViewBackground("music_killers_room_img_choose_red_large.webp", singerDuelSelectSong_v_selectBg, false)
                    singerDuelSelectSong_avatar.borderColor = ContextCompat.getColor(singerDuelSelectSong_avatar.context, R.color.color_fc95ff)
                } else {
                    singerDuelSelectSong_tv_selectedSeatNo.setBackgroundResource(R.drawable.shape_solid_30a6cc_stroke_87d2f3_1dp_oval)
                    singerDuelSelectSong_v_selectUserBg.setBackgroundResource(R.drawable.shape_solid_87d2f3_stroke_none_radius_10dp)
                    SingerDuelConfig.Resources.displayViewBackground("music_killers_room_img_choose_blue_large.webp", singerDuelSelectSong_v_selectBg, false)
                    singerDuelSelectSong_avatar.borderColor = ContextCompat.getColor(singerDuelSelectSong_avatar.context, R.color.color_87d2f3)
                }
                ImageLoader.ins().displayImage(selectedSeat.user?.portrait, singerDuelSelectSong_avatar)
                // seatIndex is zero-based, so index 0 shows "1" and index 7 shows "8".
                singerDuelSelectSong_tv_selectedSeatNo.text = "${selectedSeat.seatIndex + 1}"
                singerDuelSelectSong_tv_selectedSeatNo.visibility = View.VISIBLE
                if (isBindNotify) {
                    refreshSelectRootBg(true)
                } else {
                    // Set for whichever seat arrives in a live notification, so from here on taps
                    // are ignored in every holder of this adapter.
                    isSelfSelected = true
                    runSelectAnimation()
                }
            }
        }

        private fun refreshSelectRootBg(isSelected: Boolean) {
            if (isSelected) {
                singerDuelSelectSong_cl_root.alpha = 0.4f
                // With clicks disabled the root's OnBaseClickListener no longer fires, so a taken
                // snippet cannot be picked.
                singerDuelSelectSong_cl_root.isClickable = false
            } else {
                singerDuelSelectSong_cl_root.alpha = 1f
                singerDuelSelectSong_cl_root.isClickable = true
            }
        }

        /**
         * Runs three animators together. Two fades go from 0 to 1 over 350 ms, and a slide waits
         * 150 ms and then runs 200 ms. All three end at 350 ms, and the set's end callback
         * follows.
         */
        private fun runSelectAnimation() {
            val animatorSet = AnimatorSet()
            val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
            val selectBgAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(singerDuelSelectSong_v_selectBg, alphaHolder)
            selectBgAlphaAnimator.duration = 350L
            selectBgAlphaAnimator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            val selectAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(singerDuelSelectSong_cl_select, PropertyValuesHolder.ofFloat("alpha", 0f, 1f))
            selectAlphaAnimator.duration = 350L
            selectAlphaAnimator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            // 从左侧屏幕外滑入
            val selectedLeft = -(singerDuelSelectSong_iv_selected.run { left + width })
            // Applied before start so the view does not show at its layout position during the 150
            // ms start delay.
            singerDuelSelectSong_iv_selected.translationX = selectedLeft.toFloat()
            val selectedHolder = PropertyValuesHolder.ofFloat("translationX", selectedLeft.toFloat(), 0f)
            val selectedAnimator = ObjectAnimator.ofPropertyValuesHolder(singerDuelSelectSong_iv_selected, selectedHolder)
            selectedAnimator.duration = 200L
            selectedAnimator.startDelay = 150L
            selectedAnimator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Listeners are removed so onSelectSongFinish is delivered once for this set.
                    animation.removeAllListeners()
                    selectSongPartListener?.onSelectSongFinish()
                }
            })
            animatorSet.playTogether(selectBgAlphaAnimator, selectAlphaAnimator, selectedAnimator)
            animatorSet.start()
        }

        /**
         * Entity-side callback for one holder, reached through a weak reference. If get() returns
         * null, the view update is skipped but the local-user check below still runs.
         */
        inner class Binder(holder: SongViewHolder) : SingerDuelGameSelectSongEntity.SingerDuelGameSelectSongBinder {

            private val _holderRef = WeakReference<SongViewHolder>(holder)

            override fun onSelectedStateChanged(isBindNotify: Boolean, selectedSeat: SingerDuelSeatEntity?) {
                _holderRef.get()?.processSelectedStateChanged(isBindNotify, selectedSeat)
                // Compares the seat's user id with the local user's id; a null seat or user gives
                // a null id on the left.
                val selectSelf = selectedSeat?.user?.userId == SingerDuelConfig.User.provideSelfUserId()
                // onSelfSelectedSong fires only for live notifications about the local user. It
                // comes after processSelectedStateChanged has started the animation, so when the
                // holder is reachable it arrives before onSelectSongFinish.
                if (selectSelf && !isBindNotify) {
                    this@SingerDuelPkCardSelectSongAdapter.selectSongPartListener?.onSelfSelectedSong()
                }
            }
        }

    }

    /**
     * Row callbacks: onSelectSongPart on a tap while isSelfSelected is false, onSelfSelectedSong
     * when a live selection belongs to the local user, and onSelectSongFinish when the selection
     * animation ends.
     */
    interface ISingerSelectSongPartListener {
        /**
         * 选中歌曲片段
         */
        fun onSelectSongPart(selectSongPartEntity: SingerDuelGameSelectSongPartEntity?)

        /**
         * 自己选中歌曲后的通知
         */
        fun onSelfSelectedSong()

        /**
         * 选中歌曲完成
         */
        fun onSelectSongFinish()
    }

}
