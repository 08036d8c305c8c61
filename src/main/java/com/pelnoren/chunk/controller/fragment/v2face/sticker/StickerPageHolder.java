/*
 * Sets the contract for a sticker page controller: start loading stickers, switch among the
 * loading, succeeded and failed displays, and refresh the parts that depend on VIP status.
 */
package com.pelnoren.chunk.controller.fragment.v2face.sticker;

import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;

import java.util.List;

public abstract class StickerPageHolder {

    public abstract void requestStickers();

    public abstract void refreshToLoadingState();

    public abstract void refreshToSucceedState(List<TextureInfo> textures);

    public abstract void refreshToFailedState();

    public abstract void refreshVipState();

}
