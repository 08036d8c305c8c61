/*
 * Reports whether a given fragment is the current item.
 */
package com.pelnoren.chunk.controller.activity.chat.mood;

import androidx.fragment.app.Fragment;

public interface ChatStateFragmentCallback {
    public boolean currentItem(Fragment fragment);
}
