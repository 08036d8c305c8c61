/*
 * Checks availability, feeds media into a MediaExtractor, and releases held resources.
 */
package com.mc.datasource;

import android.media.MediaExtractor;

import java.io.IOException;

public interface DataSource {
    boolean isAvailable();

    void setDataSource(MediaExtractor extractor) throws IOException;

    void release();
}
