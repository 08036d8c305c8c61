/*
 * Footer row holder with no bound data; its layout shows unchanged.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.room.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GoldenMelodyRoomAdapterNonHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
