/*
 * Holder for a banner row; it binds nothing beyond its item view.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import android.view.View

internal class AIChatBannerHolder(itemView: View) : AbsAIChatDetailHolder(itemView)
