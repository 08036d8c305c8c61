/*
 * Builds the song rows for this card, one holder per selectable song, and starts a fade-in
 * animation for each row as it is added. setSelectableSongs stores the songs and the
 * self-can-select flag, then rebuilds. onViewCreated also rebuilds, and onDetached clears the
 * songs before rebuilding so the list empties. Rows get 2dp Space views instead of dividers, and
 * each rebuild detaches the previous holders first.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.selectingsongs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.AbsSingerDuelPlayingProcessCardSettlementHolder
import com.pelnoren.chunk.game.singerduel.holders.sub.SelectingSongsSingOrExamineSnippetHolder
import com.pelnoren.party.R

/**
 * 我唱快评卡片的 holder
 */
class SelectingSongsSingOrExamineCardHolder(
        container: ViewGroup?,
        private val _listener: VoiceChatRoomGameHolderListener?
) : AbsSingerDuelPlayingProcessCardSettlementHolder(container) {

    /**
     * Built lazily once and reused by all row holders.
     */
    private val _avatarOptions: DisplayImageOptions by lazy { LoadImageUtils.getBuilder(R.drawable.public_default_head).build() }

    private var singerDuelPlayingHolder_ll_selectableSongsContainer: LinearLayout? = null

    private var _selectableSongs: Array<SingerDuelGameSelectSongEntity>? = null
    private var _selfCanSelectSong = false

    /**
     * Previous rows, detached at the start of the next rebuild.
     */
    private var _snippetHolders: List<SelectingSongsSingOrExamineSnippetHolder>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = inflater.inflate(R.layout.part_singer_duel_playing_holder_selecting_songs_sing_or_examine_card, container, false)

    override fun onViewCreated(rootView: View) {
        singerDuelPlayingHolder_ll_selectableSongsContainer = rootView.findViewById(R.id.singerDuelPlayingHolder_ll_selectableSongsContainer)
        refreshSelectingSongs()
    }

    override fun onAttached() {
    }

    override fun onDetached() {
        // Only the songs are cleared, and the flag stays stored.
        _selectableSongs = null
        refreshSelectingSongs()
    }

    fun setSelectableSongs(selectableSongs: Array<SingerDuelGameSelectSongEntity>, selfCanSelectSong: Boolean) {
        _selectableSongs = selectableSongs
        _selfCanSelectSong = selfCanSelectSong
        refreshSelectingSongs()
    }

    private fun refreshSelectingSongs() {
        // Nothing is drawn until onViewCreated has set the container.
        val container = singerDuelPlayingHolder_ll_selectableSongsContainer ?: return

        container.removeAllViews()

        _snippetHolders?.forEach { it.detach() }
        _snippetHolders = null

        val snippetHolders = mutableListOf<SelectingSongsSingOrExamineSnippetHolder>()

        var firstChild = true
        // Zero-based position of the song passed to the animation builder. It is incremented after
        // each song, so 3 songs give 0, 1, 2.
        var snippetIndex = 0
        _selectableSongs?.forEach { singerDuelGameSelectSongEntity ->
            if (firstChild) {
                firstChild = false
            } else {
                // Each Space is inserted at index 0, ahead of the existing children, so 3 songs
                // yield Space, Space, row, row, row.
                container.addView(Space(container.context), 0, DipPxConversion.dip2px(2.0f))
            }
            SelectingSongsSingOrExamineSnippetHolder(container, _avatarOptions, _selfCanSelectSong, _listener).also { holder ->
                holder.bindSnippet(singerDuelGameSelectSongEntity)
                container.addView(holder.root)
                // Built and started right after the row joins the container. This happens on every
                // rebuild, including those from setSelectableSongs and onViewCreated.
                SingerDuelConfig.Animation.Others.buildSelectableSnippetFadeInAnimation(holder.root, snippetIndex).start()
                snippetHolders.add(holder)
            }
            snippetIndex++
        }

        // Holds the rows just built so the next rebuild can detach them.
        _snippetHolders = snippetHolders
    }

}
