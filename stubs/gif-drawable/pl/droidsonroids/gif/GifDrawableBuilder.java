// Stand-in for android-gif-drawable's GifDrawableBuilder (the served 1.2.28 decodes in a native library that cannot load on the JVM).
package pl.droidsonroids.gif;

import java.io.IOException;

public class GifDrawableBuilder {

    private String path;

    public GifDrawableBuilder from(String filePath) {
        this.path = filePath;
        return this;
    }

    public GifDrawable build() throws IOException {
        if (path == null) {
            throw new NullPointerException("Source is not set");
        }
        return new GifDrawable(path);
    }
}
