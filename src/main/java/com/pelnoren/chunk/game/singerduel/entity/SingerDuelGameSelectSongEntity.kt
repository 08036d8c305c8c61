/*
 * Holds the song-selection state: the chosen seat index, the seat object and the song snippet.
 * Binders receive a selection callback whenever updateSelectedSeat changes the seat.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.app.tools.binding.MainThreadBindable
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SingerDuelGameSelectSongEntity(jonsObj: JSONObject?) : MainThreadBindable<SingerDuelGameSelectSongEntity.SingerDuelGameSelectSongBinder>(), IEntity {

    var selectedSeatIndex: Int = -1
    var selectedSeat: SingerDuelSeatEntity? = null
    /**
     * Built even when snippet is absent. In that case it is made from null, so its beatId stays -1
     * and assertSelfNonNull fails.
     */
    var partEntity: SingerDuelGameSelectSongPartEntity? = null

    companion object {
        const val BIND_TYPE_SELECTED_STATE = 0
    }

    init {
        initSelf(jonsObj)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jonsObj: JSONObject?) {
        if (jonsObj != null) {
            // A one-based seat number. A missing key defaults to 0 and gives -1, meaning no seat.
            selectedSeatIndex = jonsObj.optInt("selectedSeatNo", 0) - 1
            partEntity = SingerDuelGameSelectSongPartEntity(jonsObj.optJSONObject("snippet"))
        } else {
            selectedSeatIndex = -1
            partEntity = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Validity depends only on the snippet part, and a null part counts as invalid.
        return partEntity?.assertSelfNonNull() ?: false
    }

    override fun checkBinder(type: Int, view: SingerDuelGameSelectSongBinder?) {

    }

    override fun next(type: Int, view: SingerDuelGameSelectSongBinder, extraObj: Any?) {
        when (type) {
            BIND_TYPE_SELECTED_STATE -> {
                // isBindNotify is false when extraObj is this entity, which is what
                // updateSelectedSeat passes, and true for any other extraObj, including null.
                view.onSelectedStateChanged(extraObj != this, selectedSeat)
            }
        }
    }

    /**
     * The index is always stored. The seat and the notification change only when the seatIndex
     * differs, so going from null to null, or to a seat with the same index, sends no
     * notification.
     */
    fun updateSelectedSeat(selectedSeatIndex: Int, seat: SingerDuelSeatEntity?) {
        this.selectedSeatIndex = selectedSeatIndex
        if (selectedSeat?.seatIndex != seat?.seatIndex) {
            this.selectedSeat = seat
            notifyDataChanged(BIND_TYPE_SELECTED_STATE, this)
        }
    }

    interface SingerDuelGameSelectSongBinder {

        fun onSelectedStateChanged(isBindNotify: Boolean, selectedSeat: SingerDuelSeatEntity?)
    }
    

}
