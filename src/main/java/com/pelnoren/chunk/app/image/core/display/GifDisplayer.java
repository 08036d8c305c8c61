package com.pelnoren.chunk.app.image.core.display;

import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;

import java.io.File;

/**
 * 决定如何显示Gif图片
 */
public interface GifDisplayer {
    /**
     * 显示Gif图片到ImageAware内容中
     * @param gif gif文件
     * @param imageAware imageAware ，该实例为通过源载体包装为指定的显示图片的载体,如{@link android.widget.ImageView}
     * @param loadedFrom 从哪个源加载的图片
     */
    void display(File gif, ImageAware imageAware, LoadedFrom loadedFrom);
}
