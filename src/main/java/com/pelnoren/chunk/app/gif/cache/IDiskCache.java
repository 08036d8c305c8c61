/*
 * Contract for a disk cache of files keyed by image URI, with save, lookup, removal and clearing.
 */
package com.pelnoren.chunk.app.gif.cache;

import java.io.File;
import java.io.IOException;

public interface IDiskCache {

    File getDirectory();


    File get(String imageUri);


    boolean save(String imageUri, File file) throws IOException;

    boolean remove(String imageUri);

    void close();

    void clear();
}
