package com.pelnoren.chunk.app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.display.BitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.download.IODownloadException;
import com.pelnoren.chunk.app.image.core.imageaware.ImageViewAware;
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener;
import com.pelnoren.party.AppStart;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Images as the app loads them: the loader set up by LoadImageUtils.initImageLoader, options from
 * LoadImageUtils.getBuilder, the image served by a server on 127.0.0.1 started here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadImageUtilsTest {
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private String baseUrl;
    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        LoadImageUtils.initImageLoader(app);
        byte[] png = png(solid(Color.RED));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/avatar.png", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.createContext("/missing.png", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // The port differs in each test, so no test finds another's image in the caches.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void imageLandsInTheViewAndComesFromTheCacheTheSecondTime() throws InterruptedException {
        String url = baseUrl + "/avatar.png";
        ImageView first = new ImageView(app);
        Result result = display(url, first);
        assertNotNull(result.loaded);
        assertEquals(Color.RED, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(5, 5));

        ImageView second = new ImageView(app);
        assertNotNull(display(url, second).loaded);
        assertEquals(Color.RED, ((BitmapDrawable) second.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals(1, hits.get());
    }

    @Test
    public void notFoundReachesTheListenerAsIoError() throws InterruptedException {
        Result result = display(baseUrl + "/missing.png", new ImageView(app));
        assertEquals(FailReason.FailType.IO_ERROR, result.failReason.getType());
        assertEquals(404, ((IODownloadException) result.failReason.getCause()).getResponseCode());
    }

    @Test
    public void sameFileNameWithQueryInAnotherFolderIsNotTakenFromTheCache() throws InterruptedException {
        byte[] blue = png(solid(Color.BLUE));
        server.createContext("/b/avatar.png", exchange -> {
            exchange.sendResponseHeaders(200, blue.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(blue);
            }
        });
        assertNotNull(display(baseUrl + "/avatar.png?s=1", new ImageView(app)).loaded);

        ImageView other = new ImageView(app);
        assertNotNull(display(baseUrl + "/b/avatar.png?s=1", other).loaded);
        assertEquals(Color.BLUE, ((BitmapDrawable) other.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void circleAndRoundedDisplayersCutTheCornersOut() {
        assertCornersCutOut(new CircleBitmapDisplayer());
        assertCornersCutOut(new RoundedBitmapDisplayer(8));
    }

    private void assertCornersCutOut(BitmapDisplayer displayer) {
        ImageView view = new ImageView(app);
        displayer.display(solid(Color.BLUE), new ImageViewAware(view), LoadedFrom.NETWORK);
        Drawable drawable = view.getDrawable();
        Bitmap out = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(out));
        assertEquals(0, Color.alpha(out.getPixel(0, 0)));
        assertEquals(0, Color.alpha(out.getPixel(39, 39)));
        assertEquals(Color.BLUE, out.getPixel(20, 20));
    }

    private Result display(String url, ImageView view) throws InterruptedException {
        Result result = new Result();
        ImageLoader.ins().displayImage(url, view, LoadImageUtils.getBuilder().build(), result);
        // Callbacks run on the main looper, which only moves when the test idles it.
        AppStart.waitFor(() -> result.done.getCount() == 0);
        assertTrue("no callback within 20 s", result.done.getCount() == 0);
        return result;
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private static class Result extends SimpleImageLoadingListener {
        final CountDownLatch done = new CountDownLatch(1);
        Bitmap loaded;
        FailReason failReason;

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            loaded = loadedImage;
            done.countDown();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason reason) {
            failReason = reason;
            done.countDown();
        }
    }
}
