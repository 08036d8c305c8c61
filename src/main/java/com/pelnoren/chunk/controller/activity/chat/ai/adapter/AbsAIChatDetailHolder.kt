/*
 * Abstract RecyclerView holder base that adds nothing; AIChatUserContentHolder extends it.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class AbsAIChatDetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
