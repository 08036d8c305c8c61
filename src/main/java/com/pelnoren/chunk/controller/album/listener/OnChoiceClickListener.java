/*
 * Callbacks for a photo grid: tapping an item by position and toggling a photo's selection.
 */
package com.pelnoren.chunk.controller.album.listener;

import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity;

public interface OnChoiceClickListener {

    /**
     * 点击条目
     */
    void onClickItem(int position );

    /**
     * 选取照片
     */
    void choice(LocalAlbumEntity photo,boolean isChoice);

}
