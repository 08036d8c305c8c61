/*
 * Footer row holder with no data or behaviour of its own.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.sharkbite

import android.view.View

class SharkBiteHomeRecordFooterHolder(itemView: View) : SharkBiteHomeRecordHolder(itemView)
