/*
 * Callback pair reporting the currently selected texture item and the current page index.
 */
package com.pelnoren.chunk.controller.fragment.v2face.config;

import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;

public interface IFaceIndicatorListener {
    void onCurrentItem(TextureInfo info);

    void onCurrentPage(int position);
}
