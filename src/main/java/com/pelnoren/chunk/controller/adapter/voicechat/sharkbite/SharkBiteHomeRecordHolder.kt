/*
 * Shared base ViewHolder that lets the record adapter treat card, empty, header and footer rows
 * alike.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.sharkbite

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class SharkBiteHomeRecordHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
