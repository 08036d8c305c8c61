/*
 * Keeps a replaceable list of play-mode panel infos and supplies one holder per entry, each built
 * with the shared listener so that every row reports its clicks to the same receiver. refresh
 * swaps the list and works out range notifications from the old and new sizes, while update
 * redraws one entry.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.model.wantplay.WantPlayPanelInfo
import com.pelnoren.party.R

/**
 * Description：玩法列表Adapter
 */
internal class RoomWantPlayDialogPlayModeAdapter(private val _listener: RoomWantPlayDialogPlayModeAdapterListener?): RecyclerView.Adapter<RoomWantPlayDialogPlayModeHolder>() {

    private var _wantPlayInfos: List<WantPlayPanelInfo>? = null

    internal fun refresh(wantPlayInfos: List<WantPlayPanelInfo>) {
        // Read before the swap so that it holds the old size. For example, 3 to 5 items marks
        // positions 0–2 changed and inserts 3–4, while 5 to 2 marks 0–1 changed and removes 2–4.
        val lastTotal = itemCount
        _wantPlayInfos = wantPlayInfos

        val currentTotal = itemCount

        if (lastTotal == 0) {
            if (currentTotal != 0) {
                notifyItemRangeInserted(0, currentTotal)
            }
        }else if (currentTotal == 0) { // 更新后，列表数据为空
            notifyItemRangeRemoved(0, lastTotal)
        }else if (currentTotal > lastTotal) {
            notifyItemRangeChanged(0, lastTotal)
            notifyItemRangeInserted(lastTotal, currentTotal - lastTotal)
        }else {
            notifyItemRangeChanged(0, currentTotal)
            // When the sizes are equal the difference is zero, so only the change range is sent.
            if (lastTotal - currentTotal > 0) {
                notifyItemRangeRemoved(currentTotal, lastTotal - currentTotal)
            }
        }
    }

    internal fun update(wantPlayInfo: WantPlayPanelInfo) {
        // indexOf matches by equals and finds only the first match; with no match or no list,
        // nothing is notified.
        val bindingIndex = _wantPlayInfos?.indexOf(wantPlayInfo) ?: -1
        if (bindingIndex != -1) {
            notifyItemChanged(bindingIndex)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomWantPlayDialogPlayModeHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_room_want_play_dialog_play_mode_list, parent, false)
        return RoomWantPlayDialogPlayModeHolder(view, _listener)
    }

    override fun getItemCount(): Int {
        return _wantPlayInfos?.size ?: 0
    }

    override fun onBindViewHolder(holder: RoomWantPlayDialogPlayModeHolder, position: Int) {
        // getOrNull gives null for an index past the end, and the holder then hides the row.
        holder.bind(position, _wantPlayInfos?.getOrNull(position))
    }
}
