/*
 * Lists the selectable songs as rows separated by 1dp dividers, with no start button and no seat
 * counting. setSelectableSongs stores the songs and the self-can-select flag, then rebuilds.
 * onViewCreated draws whatever was stored before the view existed, and onDetached clears the songs
 * and rebuilds, which leaves the container empty. Every rebuild detaches and discards the previous
 * row holders before it makes new ones.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.selectingsongs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.AbsSingerDuelPlayingProcessCardSettlementHolder
import com.pelnoren.chunk.game.singerduel.holders.sub.SelectingSongsPKOrLimitSnippetHolder
import com.pelnoren.party.R

/**
 * PK 模式 card
 */
class SelectingSongsPKCardHolder(
        container: ViewGroup?,
        private val _listener: VoiceChatRoomGameHolderListener?
) : AbsSingerDuelPlayingProcessCardSettlementHolder(container) {

    /**
     * Built on first use and shared by every row holder across rebuilds.
     */
    private val _avatarOptions: DisplayImageOptions by lazy { LoadImageUtils.getBuilder(R.drawable.public_default_head).build() }

    private var singerDuelPlayingHolder_ll_selectableSongsContainer: LinearLayout? = null

    private var _selectableSongs: Array<SingerDuelGameSelectSongEntity>? = null
    /**
     * Read only when rows are built, so a change applies at the next rebuild.
     */
    private var _selfCanSelectSong = false

    /**
     * Kept so the next rebuild can detach these holders.
     */
    private var _snippetHolders: List<SelectingSongsPKOrLimitSnippetHolder>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = inflater.inflate(R.layout.part_singer_duel_playing_holder_selecting_songs_pk_card, container, false)

    override fun onViewCreated(rootView: View) {
        singerDuelPlayingHolder_ll_selectableSongsContainer = rootView.findViewById(R.id.singerDuelPlayingHolder_ll_selectableSongsContainer)
        refreshSelectingSongs()
    }

    override fun onAttached() {
    }

    override fun onDetached() {
        // Only the songs are cleared, and the flag keeps its last value until the next
        // setSelectableSongs.
        _selectableSongs = null
        refreshSelectingSongs()
    }

    fun setSelectableSongs(selectableSongs: Array<SingerDuelGameSelectSongEntity>, selfCanSelectSong: Boolean) {
        _selectableSongs = selectableSongs
        _selfCanSelectSong = selfCanSelectSong
        refreshSelectingSongs()
    }

    private fun refreshSelectingSongs() {
        // Returns early until onViewCreated has found the container.
        val container = singerDuelPlayingHolder_ll_selectableSongsContainer ?: return

        container.removeAllViews()

        // Old holders are detached once their views have left the container.
        _snippetHolders?.forEach { it.detach() }
        _snippetHolders = null

        val snippetHolders = mutableListOf<SelectingSongsPKOrLimitSnippetHolder>()

        // A divider comes before every row except the first, so 2 songs give row, divider, row.
        var firstChild = true
        _selectableSongs?.forEach { singerDuelGameSelectSongEntity ->
            if (firstChild) {
                firstChild = false
            } else {
                View(container.context).let { divider ->
                    divider.setBackgroundResource(R.drawable.shape_solid_a6a9ee_20_stroke_none_radius_1dp)
                    container.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, DipPxConversion.dip2px(1.0f))
                }
            }
            // No selection listener is passed here, unlike the Limit card, so this card does not
            // react to row selection changes.
            SelectingSongsPKOrLimitSnippetHolder(container, _avatarOptions, _selfCanSelectSong, _listener, null).also { holder ->
                holder.bindSnippet(singerDuelGameSelectSongEntity)
                container.addView(holder.root)
                snippetHolders.add(holder)
            }
        }

        // Holds the new rows for detaching on the next rebuild.
        _snippetHolders = snippetHolders
    }

}
