/*
 * Callbacks for tapping a text face, tapping a texture with its page and VIP flag, or buying VIP.
 */
package com.pelnoren.chunk.controller.fragment.v2face.config;

import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;

public interface IOnClickFaceListener {
    void onClick(String str);
    void onClick(TextureInfo info, int page, boolean isVip);

    void onBuyVipClicked();
}
