/*
 * Plain holder for the header view the banner adapter puts at position 0.
 */
package com.pelnoren.chunk.controller.fragment.homepage.profile.banner

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class UserProfileBannerBottomNullAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
