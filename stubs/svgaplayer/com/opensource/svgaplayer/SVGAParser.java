// Stand-in for SVGAPlayer's SVGAParser (com.opensource.svgaplayer is not served by Maven Central): checks that a source is an SVGA movie (zip or zlib stream) and reports the result on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {

    private static final SVGAParser SHARED = new SVGAParser(null);
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "SVGAParser");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile Context context;

    public SVGAParser(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static SVGAParser shareParser() {
        return SHARED;
    }

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void decodeFromFile(final File file, final ParseCompletion callback) {
        EXECUTOR.execute(() -> {
            boolean valid = false;
            if (file != null && file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    valid = isMovie(in);
                } catch (IOException ignored) {
                }
            }
            deliver(valid ? new SVGAVideoEntity(file.getAbsolutePath()) : null, callback);
        });
    }

    public void decodeFromAssets(final String name, final ParseCompletion callback, PlayCallback playCallback) {
        final Context ctx = context;
        EXECUTOR.execute(() -> {
            boolean valid = false;
            if (ctx != null && name != null && !name.isEmpty()) {
                try (InputStream in = ctx.getAssets().open(name)) {
                    valid = isMovie(in);
                } catch (IOException ignored) {
                }
            }
            deliver(valid ? new SVGAVideoEntity("asset:" + name) : null, callback);
        });
    }

    private static void deliver(final SVGAVideoEntity entity, final ParseCompletion callback) {
        if (callback == null) {
            return;
        }
        MAIN.post(() -> {
            if (entity != null) {
                callback.onComplete(entity);
            } else {
                callback.onError();
            }
        });
    }

    /** An SVGA 1.x movie is a zip with movie.spec or movie.binary; a 2.x movie is a zlib stream. */
    private static boolean isMovie(InputStream source) throws IOException {
        InputStream in = new BufferedInputStream(source);
        in.mark(4);
        int b0 = in.read();
        int b1 = in.read();
        in.reset();
        if (b0 == 'P' && b1 == 'K') {
            ZipInputStream zip = new ZipInputStream(in);
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                if (name.equals("movie.spec") || name.equals("movie.binary")) {
                    return true;
                }
            }
            return false;
        }
        if (b0 != 0x78) {
            return false;
        }
        Inflater inflater = new Inflater();
        try {
            byte[] input = new byte[8192];
            byte[] output = new byte[8192];
            int read;
            while (!inflater.finished() && (read = in.read(input)) > 0) {
                inflater.setInput(input, 0, read);
                while (!inflater.needsInput() && !inflater.finished()) {
                    inflater.inflate(output);
                }
            }
            return inflater.finished() && inflater.getTotalOut() > 0;
        } catch (DataFormatException e) {
            return false;
        } finally {
            inflater.end();
        }
    }

    public interface ParseCompletion {

        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public interface PlayCallback {
    }
}
