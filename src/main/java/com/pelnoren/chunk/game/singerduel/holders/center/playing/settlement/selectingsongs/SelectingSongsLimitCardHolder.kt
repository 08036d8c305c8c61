/*
 * Shows one row per selectable song inside a LinearLayout, with 1dp dividers between rows, and
 * controls a start-singing button from the number of songs that have a selected seat.
 * setSelectableSongs stores the seats, the songs and the self-can-select flag, then rebuilds every
 * row through refreshSelectingSongs. onViewCreated and onDetached run the same rebuild. Each row
 * holder receives the shared avatar options, the outer listener and a selection listener that
 * compares the selected count with the seat count.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.selectingsongs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.AbsSingerDuelPlayingProcessCardSettlementHolder
import com.pelnoren.chunk.game.singerduel.holders.sub.SelectingSongsPKOrLimitSnippetHolder
import com.pelnoren.party.R

/**
 * Limit 模式 card
 */
class SelectingSongsLimitCardHolder(
        container: ViewGroup?,
        private val _listener: VoiceChatRoomGameHolderListener?
) : AbsSingerDuelPlayingProcessCardSettlementHolder(container) {

    /**
     * Built once on first access and handed to every row holder that later rebuilds create.
     */
    private val _avatarOptions: DisplayImageOptions by lazy { LoadImageUtils.getBuilder(R.drawable.public_default_head).build() }
    /**
     * One lazily created instance is shared by all row holders. Only a change to selected triggers
     * the check, and a deselection leaves the button visibility as it was.
     */
    private val _selectedStateListener: SelectingSongsPKOrLimitSnippetHolder.SelectedStateListener by lazy { object : SelectingSongsPKOrLimitSnippetHolder.SelectedStateListener {
        @Suppress("NestedLambdaShadowedImplicitParameter")
        override fun onSelectedStateChanged(isSelected: Boolean) {
            if (isSelected) {
                val seatCount = _selectSongSeats?.size ?: 0
                // With no songs stored, the button is left untouched.
                if (!_selectableSongs.isNullOrEmpty()) {
                    val selectedCount = _selectableSongs!!.count { it.selectedSeat != null }
                    // With 2 seats and 1 song holding a selectedSeat, 2 > 1 hides the button, and
                    // with 2 selected it becomes visible. A null seat array counts as 0 seats, so
                    // any song list shows the button.
                    singerDuelPlayingHolder_tv_startSinging?.visibility = if (seatCount > selectedCount) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
            }
        }
    } }

    /**
     * Stays null until onViewCreated, which makes refreshSelectingSongs return early before then.
     */
    private var singerDuelPlayingHolder_ll_selectableSongsContainer: LinearLayout? = null
    private var singerDuelPlayingHolder_tv_startSinging: TextView? = null

    /**
     * Only its size is read, by the selection listener.
     */
    private var _selectSongSeats: Array<SingerDuelSeatEntity>? = null
    private var _selectableSongs: Array<SingerDuelGameSelectSongEntity>? = null
    /**
     * Read only when row holders are built, so a new value takes effect on the next rebuild.
     */
    private var _selfCanSelectSong = false

    /**
     * The rows currently shown, kept so the next rebuild can detach them.
     */
    private var _snippetHolders: List<SelectingSongsPKOrLimitSnippetHolder>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = inflater.inflate(R.layout.part_singer_duel_playing_holder_selecting_songs_limit_card, container, false)

    override fun onViewCreated(rootView: View) {
        singerDuelPlayingHolder_ll_selectableSongsContainer = rootView.findViewById(R.id.singerDuelPlayingHolder_ll_selectableSongsContainer)
        singerDuelPlayingHolder_tv_startSinging = rootView.findViewById(R.id.singerDuelPlayingHolder_tv_startSinging)
        // Draws data that setSelectableSongs may have stored before the view existed.
        refreshSelectingSongs()
    }

    override fun onAttached() {
    }

    override fun onDetached() {
        // Clearing only the songs before rebuilding empties the container and detaches every row
        // holder, while the seats and the flag stay stored.
        _selectableSongs = null
        refreshSelectingSongs()
    }

    fun setSelectableSongs(selectSongSeats: Array<SingerDuelSeatEntity>, selectableSongs: Array<SingerDuelGameSelectSongEntity>, selfCanSelectSong: Boolean) {
        _selectSongSeats = selectSongSeats
        _selectableSongs = selectableSongs
        _selfCanSelectSong = selfCanSelectSong
        refreshSelectingSongs()
    }

    private fun refreshSelectingSongs() {
        // Before onViewCreated this returns without drawing, and the stored data is drawn once the
        // view exists.
        val container = singerDuelPlayingHolder_ll_selectableSongsContainer ?: return

        container.removeAllViews()

        // Previous holders are detached and dropped before any new ones are made.
        _snippetHolders?.forEach { it.detach() }
        _snippetHolders = null

        val snippetHolders = mutableListOf<SelectingSongsPKOrLimitSnippetHolder>()

        // Dividers go only between rows, so 3 songs give row, divider, row, divider, row.
        var firstChild = true
        _selectableSongs?.forEach { singerDuelGameSelectSongEntity ->
            if (firstChild) {
                firstChild = false
            } else {
                View(container.context).let { divider ->
                    divider.setBackgroundResource(R.drawable.shape_solid_a6a9ee_20_stroke_none_radius_1dp)
                    // Full width and 1dp high, converted to pixels.
                    container.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, DipPxConversion.dip2px(1.0f))
                }
            }
            SelectingSongsPKOrLimitSnippetHolder(container, _avatarOptions, _selfCanSelectSong, _listener, _selectedStateListener).also { holder ->
                holder.bindSnippet(singerDuelGameSelectSongEntity)
                container.addView(holder.root)
                snippetHolders.add(holder)
            }
        }

        // Replaced as a whole so the next rebuild sees exactly the holders now on screen.
        _snippetHolders = snippetHolders
    }

}
