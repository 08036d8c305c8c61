/*
 * Passes one AlbumImageLocationProvider through a static slot. Saving overwrites any earlier
 * value. Loading returns the value and clears the slot, so a second load gets null.
 */
package com.pelnoren.chunk.controller.album.preview;

import com.pelnoren.chunk.controller.album.info.AlbumImageLocationProvider;

public final class PreviewTransformHolder {

    private static AlbumImageLocationProvider mProvider;

    public static void saveLocationProvider(AlbumImageLocationProvider provider){
        mProvider = provider;
    }

    static AlbumImageLocationProvider loadLocationProvider(){
        AlbumImageLocationProvider provider = mProvider;
        mProvider = null;
        return provider;
    }

}
