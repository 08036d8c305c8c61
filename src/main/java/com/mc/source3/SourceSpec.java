/*
 * Holds a file and flags built from a SourceBuilder; the builder's type argument is not stored.
 */
package com.mc.source3;

import java.io.File;

public final class SourceSpec {
    public final File file;
    public final int flags;

    public SourceSpec(SourceBuilder builder) {
        flags = SourceBuilder.defaultFlags(builder);
        file = SourceBuilder.getFile(builder);
    }

    public static final class SourceBuilder {
        public final File file;

        public SourceBuilder(int type, File file) {
            this.file = file;
        }

        /**
         * Returns 0 for every builder, so flags is always 0.
         */
        public static int defaultFlags(SourceBuilder builder) {
            return 0;
        }

        public static File getFile(SourceBuilder builder) {
            return builder.file;
        }
    }
}
