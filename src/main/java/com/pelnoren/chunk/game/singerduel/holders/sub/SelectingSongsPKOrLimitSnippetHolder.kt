/*
 * Shows one snippet row in a singer-duel song-selection list and keeps it in step with the
 * entity's selected seat. bindSnippet is the entry point: it fills the snippet and singer text
 * from the entity's part and then subscribes to the entity. The subscription goes through a Binder
 * that holds this holder only weakly. Each selection callback reaches processSelectedStateChanged,
 * which tells the optional listener and shows either the "not selected" label or the seat's avatar
 * and number, coloured by team. detach removes the row from its parent and binds null, which drops
 * the subscription and resets the row to unselected.
 */
package com.pelnoren.chunk.game.singerduel.holders.sub

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * PK或限制选歌片段 Item Holder
 */
class SelectingSongsPKOrLimitSnippetHolder(
    container: ViewGroup,
    private val avatarOptions: DisplayImageOptions?,
    private val selfCanSelectSong: Boolean,
    private val gameHolderListener: VoiceChatRoomGameHolderListener?,
    private val listener: SelectedStateListener?
) {
    /**
     * The snippet currently shown. The check in bindSnippet uses equals, so rebinding an equal
     * entity does nothing.
     */
    private var bindingSnippet: SingerDuelGameSelectSongEntity? = null
    /**
     * Lazy, so one Binder instance is shared by every subscription this holder makes.
     */
    private val binder by lazy { Binder(this) }
    /**
     * Kept so that the previous subscription can be unbound before a new one is made; otherwise an
     * old entity could keep pushing its selection into this row.
     */
    private var dataBindingSubscription: DataBindingSubscription? = null
    val root: View =
        LayoutInflater.from(container.context).inflate(
            R.layout.part_singer_duel_playing_holder_selecting_songs_pk_or_limit_snippet,
            container,
            false
        )
    private val singerDuelPlayingHolder_tv_notSelected =
        root.findViewById<TextView>(R.id.singerDuelPlayingHolder_tv_notSelected)
    private val singerDuelPlayingHolder_civ_selectedSeatAvatar =
        root.findViewById<CircleImageView>(R.id.singerDuelPlayingHolder_civ_selectedSeatAvatar)
    private val singerDuelPlayingHolder_tv_selectedSeatNo =
        root.findViewById<TextView>(R.id.singerDuelPlayingHolder_tv_selectedSeatNo)
    private val singerDuelPlayingHolder_tv_snippetName =
        root.findViewById<TextView>(R.id.singerDuelPlayingHolder_tv_snippetName)
    private val singerDuelPlayingHolder_tv_snippetSingerName =
        root.findViewById<TextView>(R.id.singerDuelPlayingHolder_tv_snippetSingerName)

    /**
     * 绑定数据
     *
     * @param snippet PK或限制唱选歌片段实体
     */
    fun bindSnippet(snippet: SingerDuelGameSelectSongEntity?) {
        if (bindingSnippet != snippet) {
            bindingSnippet = snippet
            refreshBindingSnippet()
        }
    }

    /**
     * 刷新Data数据集
     */
    private fun refreshBindingSnippet() {
        // The old subscription is unbound first, so only the current snippet can drive the
        // selected-state UI.
        dataBindingSubscription?.unbind()
        dataBindingSubscription = null
        val snippet = bindingSnippet
        if (snippet == null) {
            singerDuelPlayingHolder_tv_snippetName.text = ""
            singerDuelPlayingHolder_tv_snippetSingerName.text = ""
            // With no snippet the row is reset as unselected and the listener gets false; no sound
            // plays because the seat is null.
            processSelectedStateChanged(false, null)
        } else {
            val part = snippet.partEntity
            if (part == null) {
                singerDuelPlayingHolder_tv_snippetName.text = ""
                singerDuelPlayingHolder_tv_snippetSingerName.text = ""
            } else {
                singerDuelPlayingHolder_tv_snippetName.text = part.buildSnippetName()
                singerDuelPlayingHolder_tv_snippetSingerName.text = part.buildSingerName()
            }
            // For a non-null snippet the selected-state UI is not reset here. It is driven only by
            // the callbacks this subscription sends through the Binder.
            dataBindingSubscription = snippet.bind(0, binder, true)
        }
    }

    fun detach() {
        (root.parent as? ViewGroup)?.removeView(root)
        // Binding null unbinds the entity, clears the texts and reports unselected to the
        // listener.
        bindSnippet(null)
    }

    /**
     * A null seat shows the "not selected" label and hides the avatar and its click handler. A
     * non-null seat shows the avatar and number, dims the row when isBindNotify is true and may
     * play a sound otherwise.
     */
    private fun processSelectedStateChanged(isBindNotify: Boolean, selectedSeat: SingerDuelSeatEntity?) {
        if (selectedSeat == null) {
            listener?.onSelectedStateChanged(false)
            root.alpha = 1F
            singerDuelPlayingHolder_tv_notSelected.visibility =  View.VISIBLE
            singerDuelPlayingHolder_civ_selectedSeatAvatar.setOnClickListener(null)
            singerDuelPlayingHolder_civ_selectedSeatAvatar.visibility = View.INVISIBLE
            singerDuelPlayingHolder_tv_selectedSeatNo.visibility = View.GONE
        } else {
            listener?.onSelectedStateChanged(true)
            // A selection reported with isBindNotify true shows at 40% opacity; any other
            // selection is fully opaque.
            root.alpha = if (isBindNotify) 0.4F else 1F
            ImageLoader.ins().displayImage(selectedSeat.user?.getPortrait(), singerDuelPlayingHolder_civ_selectedSeatAvatar, avatarOptions)
            // seatIndex is zero-based, so it is shown one-based: seatIndex 0 displays "1".
            // Locale.ENGLISH keeps the digits ASCII.
            singerDuelPlayingHolder_tv_selectedSeatNo.text = String.format(Locale.ENGLISH, "%d", selectedSeat.seatIndex + 1)
            // Team 1 and team 2 each get their own border colour and badge background. Any other
            // team gets a transparent border and no badge background.
            when (selectedSeat.seatTeam) {
                1 -> singerDuelPlayingHolder_civ_selectedSeatAvatar.apply {
                    setBorderColor(ContextCompat.getColor(context, R.color.color_fc95ff))
                    visibility = View.VISIBLE
                    singerDuelPlayingHolder_tv_selectedSeatNo.apply {
                        setBackgroundResource(R.drawable.shape_solid_c54cc9_stroke_fc95ff_1dp_oval)
                        visibility = View.VISIBLE
                    }
                }
                2 -> singerDuelPlayingHolder_civ_selectedSeatAvatar.apply {
                    setBorderColor(ContextCompat.getColor(context, R.color.color_87d2f3))
                    visibility = View.VISIBLE
                    singerDuelPlayingHolder_tv_selectedSeatNo.apply {
                        setBackgroundResource(R.drawable.shape_solid_30a6cc_stroke_87d2f3_1dp_oval)
                        visibility = View.VISIBLE
                    }
                }
                else -> singerDuelPlayingHolder_civ_selectedSeatAvatar.apply {
                    setBorderColor(Color.TRANSPARENT)
                    visibility = View.VISIBLE
                    singerDuelPlayingHolder_tv_selectedSeatNo.apply {
                        background = null
                        visibility = View.INVISIBLE
                    }
                }
            }
            singerDuelPlayingHolder_tv_notSelected.visibility =  View.GONE
            singerDuelPlayingHolder_civ_selectedSeatAvatar.visibility = View.VISIBLE
            singerDuelPlayingHolder_tv_selectedSeatNo.visibility = View.VISIBLE
            // Sound effect 2 plays only for a selection with isBindNotify false, and only when
            // this user cannot select songs.
            if (!isBindNotify && !selfCanSelectSong) {
                SingerDuelGameModule.soundPool()?.playEffect(2)
            }
        }
    }

    interface SelectedStateListener {
        /**
         * 片段被选中状态改变时调用
         *
         * @param isSelected 是否被选中
         */
        fun onSelectedStateChanged(isSelected: Boolean)
    }

    /**
     * Forwards the entity's selection callbacks to the holder on the main class.
     */
    private class Binder(holder: SelectingSongsPKOrLimitSnippetHolder) :
        SingerDuelGameSelectSongEntity.SingerDuelGameSelectSongBinder {

        /**
         * The weak reference keeps the entity's subscription from holding the holder alive. Once
         * the holder is collected, get() returns null and callbacks are dropped.
         */
        private val _holderRef: WeakReference<SelectingSongsPKOrLimitSnippetHolder> =
            WeakReference(holder)

        override fun onSelectedStateChanged(isBindNotify: Boolean, selectedSeat: SingerDuelSeatEntity?) {
            _holderRef.get()?.processSelectedStateChanged(isBindNotify, selectedSeat)
        }
    }
}
