// Stand-in for SVGAPlayer's SVGAVideoEntity (com.opensource.svgaplayer is not served by Maven Central): a checked movie source, no frames are kept.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    private final String source;
    private boolean antiAlias = true;

    SVGAVideoEntity(String source) {
        this.source = source;
    }

    public boolean getAntiAlias() {
        return antiAlias;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    public SVGAVideoEntity copy() {
        SVGAVideoEntity copy = new SVGAVideoEntity(source);
        copy.antiAlias = antiAlias;
        return copy;
    }

    /** Releases decoded frames and sounds; this stand-in decodes none. */
    public void clear() {
    }
}
