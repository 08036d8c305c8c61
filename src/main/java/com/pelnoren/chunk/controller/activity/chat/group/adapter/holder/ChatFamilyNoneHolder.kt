package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 *  聊天区 拟化类型
 */
class ChatFamilyNoneHolder(itemView: View):RecyclerView.ViewHolder(itemView) {

}
