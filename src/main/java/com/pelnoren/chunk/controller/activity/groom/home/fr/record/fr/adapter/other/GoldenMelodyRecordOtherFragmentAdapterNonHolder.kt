/*
 * Holds the placeholder row that the adapter shows when there are no songs.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.other

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GoldenMelodyRecordOtherFragmentAdapterNonHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun onBind() {
    }
}
