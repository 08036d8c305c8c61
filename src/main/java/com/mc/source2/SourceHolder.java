/*
 * Wraps a DataSource built through a Builder, which takes either a DataSource as given or a File
 * that it wraps in a FileDataSource.
 */
package com.mc.source2;

import com.mc.datasource.DataSource;
import com.mc.datasource.FileDataSource;

import java.io.File;

public final class SourceHolder {

    public final DataSource source;

    /**
     * The holder takes the builder's source, so holders built from one builder share it.
     */
    public SourceHolder(Builder builder) {
        this.source = Builder.getSource(builder);
    }

    public static class Builder {
        public final DataSource source;

        public Builder(DataSource source) {
            this.source = source;
        }

        public Builder(File source) {
            this.source = new FileDataSource(source);
        }

        public static DataSource getSource(Builder builder) {
            return builder.source;
        }
    }
}
