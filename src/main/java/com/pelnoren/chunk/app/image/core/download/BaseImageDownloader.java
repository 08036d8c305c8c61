package com.pelnoren.chunk.app.image.core.download;

import android.content.Context;
import android.net.Uri;

import com.pelnoren.chunk.app.image.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络(http/https)、文件、content、assets和资源id读取图片数据
 */
public class BaseImageDownloader implements ImageDownloader {
    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;
    private static final int MAX_REDIRECTS = 5;
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    protected final Context context;

    public BaseImageDownloader(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException, IODownloadException {
        switch (Scheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                return getStreamFromNetwork(imageUri);
            case FILE:
                return new BufferedInputStream(new FileInputStream(Scheme.FILE.crop(imageUri)), IoUtils.BUFFER_SIZE);
            case CONTENT:
                InputStream stream = context.getContentResolver().openInputStream(Uri.parse(imageUri));
                if (stream == null) {
                    throw new IOException("No content for " + imageUri);
                }
                return stream;
            case ASSETS:
                return context.getAssets().open(Scheme.ASSETS.crop(imageUri));
            case DRAWABLE:
                return context.getResources().openRawResource(Integer.parseInt(Scheme.DRAWABLE.crop(imageUri)));
            default:
                throw new IOException("Unsupported image URI: " + imageUri);
        }
    }

    /**
     * Redirects are followed by hand, so one from http to https is followed too. Any final
     * status other than 200 throws an IODownloadException carrying that status.
     */
    protected InputStream getStreamFromNetwork(String imageUri) throws IOException, IODownloadException {
        HttpURLConnection conn = createConnection(imageUri);
        int redirects = 0;
        while (conn.getResponseCode() / 100 == 3 && redirects++ < MAX_REDIRECTS) {
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            conn = createConnection(new URL(conn.getURL(), location).toString());
        }
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            String message = conn.getResponseMessage();
            IoUtils.closeSilently(conn.getErrorStream());
            conn.disconnect();
            throw new IODownloadException(code, message);
        }
        return new BufferedInputStream(conn.getInputStream(), IoUtils.BUFFER_SIZE);
    }

    protected HttpURLConnection createConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(Uri.encode(url, ALLOWED_URI_CHARS)).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setInstanceFollowRedirects(false);
        return conn;
    }
}
