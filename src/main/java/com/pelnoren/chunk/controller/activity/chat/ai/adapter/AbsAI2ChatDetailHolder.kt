/*
 * Abstract RecyclerView holder base that only adds a mutable mAICharacter integer.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class AbsAI2ChatDetailHolder(itemView: View, var mAICharacter:Int) : RecyclerView.ViewHolder(itemView) {

}
