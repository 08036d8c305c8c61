/*
 * Tells sticker pages whether the current user has VIP status.
 */
package com.pelnoren.chunk.controller.fragment.v2face.sticker;

public interface StickerPageHolderProvider {

    boolean isVipUser();

}
