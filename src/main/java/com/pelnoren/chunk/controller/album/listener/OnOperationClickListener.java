/*
 * Per-photo actions: deleting an entity, or viewing a photo by index.
 */
package com.pelnoren.chunk.controller.album.listener;

import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity;

public interface OnOperationClickListener {

    void delete(LocalAlbumEntity entity);
    void see(int index);

}
