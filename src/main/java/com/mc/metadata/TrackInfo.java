/*
 * Holds immutable details of a track: name, path, hash and size in bytes, plus optional MarkerTag
 * extras. The builder fixes the first four in its constructor. extras is the only field that can
 * be assigned afterwards and stays null unless set. TrackInfo copies all five values once, through
 * the builder's static getters, when it is constructed.
 */
package com.mc.metadata;

import com.mc.marker.MarkerTag;

public final class TrackInfo {
    public final String name;
    public final String path;
    public final String hash;
    public final long sizeBytes;
    public final MarkerTag extras;

    public TrackInfo(TrackInfoBuilder builder) {
        this.name = TrackInfoBuilder.getName(builder);
        this.path = TrackInfoBuilder.getPath(builder);
        this.hash = TrackInfoBuilder.getHash(builder);
        this.sizeBytes = TrackInfoBuilder.getSizeBytes(builder);
        this.extras = TrackInfoBuilder.getExtras(builder);
    }

    /**
     * Change extras before passing the builder to TrackInfo; changes made afterwards do not reach
     * the TrackInfo already built.
     */
    public static final class TrackInfoBuilder {
        public final String name;
        public final String path;
        public final String hash;
        public final long sizeBytes;
        public MarkerTag extras;

        public TrackInfoBuilder(String name, String path, String hash, long sizeBytes) {
            this.name = name;
            this.path = path;
            this.hash = hash;
            this.sizeBytes = sizeBytes;
        }

        public static String getName(TrackInfoBuilder builder) {
            return builder.name;
        }

        public static String getPath(TrackInfoBuilder builder) {
            return builder.path;
        }

        public static String getHash(TrackInfoBuilder builder) {
            return builder.hash;
        }

        public static long getSizeBytes(TrackInfoBuilder builder) {
            return builder.sizeBytes;
        }

        public static MarkerTag getExtras(TrackInfoBuilder builder) {
            return builder.extras;
        }
    }
}
