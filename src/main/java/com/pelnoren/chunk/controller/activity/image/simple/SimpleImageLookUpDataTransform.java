/*
 * Passes viewer arguments from open() to the presenter through one static slot. A later save
 * overwrites any unread one, and load hands it out only once.
 */
package com.pelnoren.chunk.controller.activity.image.simple;

import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProvider;

/**
 * 简单的放大图片查看，数据传输
 */
final class SimpleImageLookUpDataTransform {
    
    static void save(SimpleImageProvider imageProvider, boolean canSave){
        holder = new Holder(imageProvider, canSave);
    }
    
    static Holder load(){
        Holder holder = SimpleImageLookUpDataTransform.holder;
        // Clearing the slot means a second load returns null, and the presenter then closes the
        // viewer.
        SimpleImageLookUpDataTransform.holder = null;
        return holder;
    }

    static class Holder {
        /**
         * 图片提供器
         */
        public final SimpleImageProvider imageProvider;
        /**
         * 是否支持存储
         */
        public final boolean canSave;
        
        public Holder(SimpleImageProvider imageProvider, boolean canSave) {
            this.imageProvider = imageProvider;
            this.canSave = canSave;
        }
    }
    
    private static Holder holder;
}
