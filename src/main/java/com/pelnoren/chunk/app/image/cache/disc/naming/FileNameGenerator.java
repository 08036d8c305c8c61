/*
 * Maps an image URI to the file name it is cached under.
 */
package com.pelnoren.chunk.app.image.cache.disc.naming;

/**
 * 根据imageUri生成文件名，文件将以这个名字保存到硬盘缓存中
 *
 */
public interface FileNameGenerator {
    String generate(String imageUri);
}
