package com.pelnoren.chunk.controller.adapter.guess.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.guess.VoiceChatRoomUserEntity
import com.pelnoren.chunk.model.guess.history.GuessHistoryEntity
import com.pelnoren.chunk.model.guess.history.GuessUserEntity
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.party.R

/**
 * The user's guess-song history: one header row with the user's totals, then one row per game with
 * its players. Paging continues from [lastItemId], the start time of the last game shown.
 */
class MyGuessHistoryAdapter : LoadMoreAdapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_ITEM = 1
    }

    interface IMyGuessHistoryAdapter {
        fun onAvatarClick(entity: VoiceChatRoomUserEntity)

        fun onAvatarClick(entity: PanelUserEntity)
    }

    private var guessUserEntity: GuessUserEntity? = null
    private val historyList = arrayListOf<GuessHistoryEntity>()
    private var listener: IMyGuessHistoryAdapter? = null

    private val playerBuilder = GuessHistoryPlayerViewHolderBuilder()
    private val avatarOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()

    /**
     * The start time of the last game in the list, or null while the list is empty.
     */
    val lastItemId: Long?
        get() = historyList.lastOrNull()?.playStartTime

    /**
     * Avatars carry their player in the tag; clicks on anything else are ignored.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (val tag = v?.tag) {
                is VoiceChatRoomUserEntity -> listener?.onAvatarClick(tag)
                is PanelUserEntity -> listener?.onAvatarClick(tag)
            }
        }
    }

    fun setMyGuessHistoryAdapter(listener: IMyGuessHistoryAdapter?) {
        this.listener = listener
    }

    fun setData(guessUserEntity: GuessUserEntity, list: ArrayList<GuessHistoryEntity>?) {
        val count = itemCount
        this.guessUserEntity = guessUserEntity
        historyList.clear()
        list?.filter { it.assertSelfNonNull() }?.let { historyList.addAll(it) }
        notify(count)
    }

    fun addDataInTail(list: ArrayList<GuessHistoryEntity>) {
        val valid = list.filter { it.assertSelfNonNull() }
        if (valid.isEmpty()) {
            return
        }
        val start = itemCount
        historyList.addAll(valid)
        notifyItemRangeInserted(start, valid.size)
    }

    private fun headerCount(): Int = if (guessUserEntity != null) 1 else 0

    override fun getItemCount(): Int = headerCount() + historyList.size

    override fun getItemViewType(position: Int): Int {
        return if (position < headerCount()) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_HEADER) {
            HeaderViewHolder(inflater.inflate(R.layout.item_my_guess_history_header, parent, false))
        } else {
            HistoryViewHolder(inflater.inflate(R.layout.item_my_guess_history_record, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            guessUserEntity?.let { holder.bind(it) }
        } else if (holder is HistoryViewHolder) {
            historyList.getOrNull(position - headerCount())?.let { holder.bind(it) }
        }
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val myGuessHistoryHeader_tv_playNum: TextView? = view.findViewById(R.id.myGuessHistoryHeader_tv_playNum)
        private val myGuessHistoryHeader_tv_mvpNum: TextView? = view.findViewById(R.id.myGuessHistoryHeader_tv_mvpNum)
        private val myGuessHistoryHeader_tv_correctNum: TextView? = view.findViewById(R.id.myGuessHistoryHeader_tv_correctNum)
        private val myGuessHistoryHeader_tv_winRate: TextView? = view.findViewById(R.id.myGuessHistoryHeader_tv_winRate)

        fun bind(entity: GuessUserEntity) {
            myGuessHistoryHeader_tv_playNum?.text = (entity.playNum ?: 0).toString()
            myGuessHistoryHeader_tv_mvpNum?.text = (entity.mvpNum ?: 0).toString()
            myGuessHistoryHeader_tv_correctNum?.text = (entity.correctNum ?: 0).toString()
            myGuessHistoryHeader_tv_winRate?.text = "${entity.winRate ?: 0}%"
        }
    }

    inner class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val myGuessHistoryRecord_tv_time: TextView? = view.findViewById(R.id.myGuessHistoryRecord_tv_time)
        private val myGuessHistoryRecord_tv_playNum: TextView? = view.findViewById(R.id.myGuessHistoryRecord_tv_playNum)
        private val myGuessHistoryRecord_ll_players: LinearLayout? = view.findViewById(R.id.myGuessHistoryRecord_ll_players)

        fun bind(entity: GuessHistoryEntity) {
            myGuessHistoryRecord_tv_time?.text = TimeFormat.getCommonFormatTime2ByServer(entity.playStartTime ?: 0L)
            myGuessHistoryRecord_tv_playNum?.text = (entity.playNum ?: 0).toString()
            myGuessHistoryRecord_ll_players?.let { container ->
                container.removeAllViews()
                entity.playerUserList?.forEach { player ->
                    container.addView(
                        playerBuilder.generatePlayer(
                            container.context, container, player,
                            entity.mvpUserId, entity.tacitUserId,
                            avatarOptions, null, clickListener, 0
                        )
                    )
                }
            }
        }
    }
}
