/*
 * Shows a list of song-snippet cards for the singer duel and tracks which card has been picked.
 * The adapter keeps its own copy of the entities, and each holder subscribes to the entity it
 * shows through a lazily created binder. Selection changes come back through that binder to update
 * the card, and they reach the listener as well. A bind notification only sets the team-coloured
 * highlight, while a live change also sets the adapter-wide isSelfSelected flag and plays a
 * fade-and-slide animation. That flag makes every holder's click handler stop forwarding taps,
 * because it belongs to the adapter rather than to one holder.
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

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.party.R

import java.lang.ref.WeakReference

/**
 *
 *    desc   : 歌手对决歌曲选择卡片的适配器
 */
class SingerDuelSingCardSelectSongAdapter(val selectSongPartListener: ISingerSelectSongPartListener?) :
    BaseRecyclerViewAdapter<SingerDuelSingCardSelectSongAdapter.SongViewHolder>() {

    /**
     * 是否已经决定演唱这首歌了
     */
    var isSelfSelected: Boolean = false

    /**
     * Owned by the adapter and changed only by setData, which replaces its whole contents.
     */
    private val mDataList = mutableListOf<SingerDuelGameSelectSongEntity>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
        return LayoutInflater.from(parent.context).inflate(
            R.layout.singer_duel_sing_card_select_song_item, parent, false
        ).let {
            SongViewHolder(it)
        }
    }

    override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
        holder.bindData(mDataList[position], position)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    /**
     * The old count is read before clearing so that notify receives the size the list had before
     * the swap. A null array leaves the list empty.
     */
    fun setData(dataList: Array<SingerDuelGameSelectSongEntity>?) {
        val itemCount = itemCount
        mDataList.clear()
        dataList?.let { mDataList.addAll(it) }
        notify(itemCount)
    }

    inner class SongViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val singerDuelSelectSong_cl_root: View =
            itemView.findViewById(R.id.singerDuelSelectSong_cl_root)
        private val singerDuelSelectSong_v_selectBg: View =
            itemView.findViewById(R.id.singerDuelSelectSong_v_selectBg)
        private val singerDuelSelectSong_iv_icon: ImageView =
            itemView.findViewById(R.id.singerDuelSelectSong_iv_icon)
        private val singerDuelSelectSong_tv_singerName: BaseTextView =
            itemView.findViewById(R.id.singerDuelSelectSong_tv_singerName)
        private val singerDuelSelectSong_tv_lyric: BaseTextView =
            itemView.findViewById(R.id.singerDuelSelectSong_tv_lyric)
        private val singerDuelSelectSong_iv_leftShade: View =
            itemView.findViewById(R.id.singerDuelSelectSong_iv_leftShade)
        private val singerDuelSelectSong_iv_rightShade: View =
            itemView.findViewById(R.id.singerDuelSelectSong_iv_rightShade)
        private val singerDuelSelectSong_cl_select: View =
            itemView.findViewById(R.id.singerDuelSelectSong_cl_select)
        private val singerDuelSelectSong_iv_selected: View =
            itemView.findViewById(R.id.singerDuelSelectSong_iv_selected)

        /**
         * Created on first use and then reused for every entity this holder binds, so each holder
         * has only one binder.
         */
        private val _binder by lazy { Binder(this) }

        /**
         * Holds the entity currently shown. bindData compares it by snippetId to decide whether a
         * rebind is needed.
         */
        private var _bindingSnippet: SingerDuelGameSelectSongEntity? = null
        /**
         * Holds the subscription from the last bind so the next refresh can release it.
         */
        private var _dataBindingSubscription: DataBindingSubscription? = null

        inner class Binder(holder: SongViewHolder) :
            SingerDuelGameSelectSongEntity.SingerDuelGameSelectSongBinder {
            /**
             * Because the holder is held only weakly, the binder does not keep the holder alive on
             * its own.
             */
            private val _holderRef: WeakReference<SongViewHolder> = WeakReference(holder)
            override fun onSelectedStateChanged(
                isBindNotify: Boolean, selectedSeat: SingerDuelSeatEntity?
            ) {
                // If the holder has already been collected, the UI update is skipped, but the
                // owner check below still runs.
                _holderRef.get()?.run {
                    processSelectedStateChanged(isBindNotify, selectedSeat)
                }
                var isOwnerSelected = false
                // The selection counts as the user's own only when the seat has a user whose id
                // matches the id from SingerDuelConfig.
                if (selectedSeat != null && null != selectedSeat.user && selectedSeat.user!!.userId == SingerDuelConfig.User.provideSelfUserId()) {
                    isOwnerSelected = true
                }
                // The listener hears about the user's own selection only for live changes, never
                // for the notification sent during binding.
                if (isOwnerSelected && !isBindNotify) {
                    selectSongPartListener?.onSelfSelectedSong()
                }
            }
        }

        init {
            // The tag is written in refreshBindingSnippet. Taps are forwarded only when the tag is
            // a part entity and no live selection has set isSelfSelected.
            singerDuelSelectSong_cl_root.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    val tag: Any? = v?.getTag(R.id.tag_1)
                    if (tag is SingerDuelGameSelectSongPartEntity) {
                        if (!isSelfSelected) {
                            selectSongPartListener?.onSelectSongPart(tag)
                        }
                    }
                }
            })
            //左遮罩
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_room_skill_detail_veins3.webp",
                singerDuelSelectSong_iv_leftShade, false
            )
            //右遮罩
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_room_skill_detail_veins4.webp",
                singerDuelSelectSong_iv_rightShade, false
            )
            //选中图标
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_text_img_selected.webp",
                singerDuelSelectSong_iv_selected, true
            )
            //音乐图标
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_room_topic_icn_music.webp",
                singerDuelSelectSong_iv_icon, false
            )
        }

        /**
         * The holder is refreshed only when snippetId changes. For example, binding the same
         * snippet again after a scroll keeps the existing subscription. A first entity with a null
         * partEntity or snippetId compares equal to the initial null, so it does not trigger a
         * refresh.
         */
        fun bindData(songEntity: SingerDuelGameSelectSongEntity?, position: Int) {
            val oldSnippetId = _bindingSnippet?.partEntity?.snippetId
            val newSnippetId = songEntity?.partEntity?.snippetId
            if (oldSnippetId != newSnippetId) {
                _bindingSnippet = songEntity
                refreshBindingSnippet()
            }
        }

        private fun refreshBindingSnippet() {
            // The previous subscription is released first so that the entity bound before no
            // longer drives this holder's views.
            _dataBindingSubscription?.unbind()
            _dataBindingSubscription = null

            val bindingSnippet = _bindingSnippet
            if (bindingSnippet == null) {
                singerDuelSelectSong_tv_singerName.text = ""
                singerDuelSelectSong_tv_lyric.text = ""
                // Clearing the entity also hides the selection background and makes the select
                // layer transparent.
                processSelectedStateChanged(false, null)
            } else {
                val snippetEntity = bindingSnippet.partEntity
                singerDuelSelectSong_cl_root.setTag(
                    R.id.tag_1, snippetEntity
                )
                singerDuelSelectSong_tv_singerName.text = snippetEntity?.buildBeatNameAndSingerNam()
                    ?: ""
                singerDuelSelectSong_tv_lyric.text = snippetEntity?.lyric ?: ""
                // From here on, selection changes for this entity arrive in
                // Binder.onSelectedStateChanged.
                _dataBindingSubscription =
                    bindingSnippet.bind(0, _binder, true)
            }
        }

        private fun processSelectedStateChanged(
            isBindNotify: Boolean, selectedSeat: SingerDuelSeatEntity?
        ) {
            // With no seat, the card shows as unselected. No animation runs and the flag is left
            // unchanged.
            if (selectedSeat == null) {
                singerDuelSelectSong_v_selectBg.visibility = View.GONE
                singerDuelSelectSong_cl_select.alpha = 0f
            } else {
                singerDuelSelectSong_v_selectBg.visibility = View.VISIBLE
                // Both layers start transparent for live changes so the fade-in can run; a bind
                // notification shows them directly.
                singerDuelSelectSong_v_selectBg.alpha = if (isBindNotify) 1f else 0f
                singerDuelSelectSong_cl_select.alpha = if (isBindNotify) 1f else 0f
                // Team 2 gets the blue highlight, and every other seatTeam value gets the red one.
                if (selectedSeat.seatTeam == 2) {
                    SingerDuelConfig.Resources.displayViewBackground(
                        "music_killers_room_img_choose_blue_large.webp",
                        singerDuelSelectSong_v_selectBg,
                        false
                    )
                } else {
                    SingerDuelConfig.Resources.displayViewBackground(
                        "music_killers_room_img_choose_red_large.webp",
                        singerDuelSelectSong_v_selectBg,
                        false
                    )
                }
                // Only a live change marks the adapter as selected and plays the animation. Bind
                // notifications keep the static state set above.
                if (!isBindNotify) {
                    isSelfSelected = true
                    runSelectAnimation()
                }
            }
        }

        /**
         * 播放选中动画
         */
        private fun runSelectAnimation() {
            // The three animators run together and all end at 350 ms. The two fades take 350 ms
            // each, and the slide takes 200 ms after a 150 ms delay.
            val animatorSet = AnimatorSet()
            val bgAnimator = ObjectAnimator.ofPropertyValuesHolder(
                singerDuelSelectSong_v_selectBg, PropertyValuesHolder.ofFloat(
                    "alpha", 0f, 1f
                )
            )
            bgAnimator.duration = 350L
            bgAnimator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            val selectWrapperAnimator = ObjectAnimator.ofPropertyValuesHolder(
                singerDuelSelectSong_cl_select, PropertyValuesHolder.ofFloat(
                    "alpha", 0f, 1f
                )
            )
            selectWrapperAnimator.duration = 350L
            selectWrapperAnimator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            // This offset moves the icon so its right edge sits at the parent's left edge. For
            // example, left 40 and width 60 give -100, which puts the icon's left edge at -60 and
            // its right edge at 0.
            val start: Float =
                -(singerDuelSelectSong_iv_selected.left + singerDuelSelectSong_iv_selected.width).toFloat()
            // The offset is set before starting so the icon already sits off to the left during
            // the 150 ms start delay.
            singerDuelSelectSong_iv_selected.translationX = start
            val selectedWrapperAnimator = ObjectAnimator.ofPropertyValuesHolder(
                singerDuelSelectSong_iv_selected, PropertyValuesHolder.ofFloat(
                    "translationX", start, 0f
                )
            )
            selectedWrapperAnimator.duration = 200L
            selectedWrapperAnimator.startDelay = 150L
            selectedWrapperAnimator.interpolator =
                SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The set's listeners are removed once it ends, so the finish callback fires
                    // once for this animation set.
                    animation.removeAllListeners()
                    selectSongPartListener?.onSelectSongFinish()
                }
            })
            animatorSet.playTogether(bgAnimator, selectWrapperAnimator, selectedWrapperAnimator)
            animatorSet.start()
        }
    }

    /**
     * Implemented by the owner of the adapter. The adapter calls onSelectSongPart on a permitted
     * tap, onSelfSelectedSong when the user's own live selection arrives, and onSelectSongFinish
     * after the selection animation ends.
     */
    interface ISingerSelectSongPartListener {
        /**
         * 选歌歌段变化回调
         */
        fun onSelectSongPart(selectSongPartEntity: SingerDuelGameSelectSongPartEntity?)

        /**
         * 选歌控件选歌完成回调
         */
        fun onSelectSongFinish()

        /**
         * 该条歌段被自己选中
         */
        fun onSelfSelectedSong()
    }
}
