package com.pelnoren.chunk.controller.adapter.voicechat.sharkbite

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** 锯齿鲨 - 排行榜 RecyclerView 的 ViewHolder */
abstract class SharkBiteRankHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
