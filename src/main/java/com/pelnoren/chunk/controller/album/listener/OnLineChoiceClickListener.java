/*
 * Callbacks for a sortable photo list: item taps, selection with its order number, the full list
 * after a drag reorder, and a swapped pair.
 */
package com.pelnoren.chunk.controller.album.listener;

import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity;

import java.util.ArrayList;

public interface OnLineChoiceClickListener {

    /**
     * 点击条目
     */
    void onClickItem(int position );

    /**
     * 选取照片
     */
    void choice(LocalAlbumEntity photo,int selectIndex,boolean isChoice);

    /**
     * 拖动刷新
     */
    void onUpdateSort(ArrayList<LocalAlbumEntity> entitys);

    void onItemSwapped(LocalAlbumEntity oldItem, LocalAlbumEntity newItem);

}
