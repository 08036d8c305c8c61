/*
 * Downloads an image from a network URL with ImageLoader, saves the decoded bitmap as a PNG in an
 * avatar folder under the file cache, and reports either the saved path or null through
 * OnImageDownloadListener. A non-network URL or a cancelled load reports null directly, without a
 * Task. A failed load reports from a Task posted to the background, and so does a successful load,
 * which also writes the file there.
 */
package com.pelnoren.chunk.app.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ImageDownloadUtil {
    /**
     * Ends with a slash, so the file name is appended directly both when writing and when building
     * the reported path.
     */
    private final String ALBUM_PATH = SDCardConfig.FILE_CACHE + "/avatar/";
    public void init(String url,OnImageDownloadListener listener){
        if(URLUtil.isNetworkUrl(url)){
            ImageLoader.ins().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if(listener != null){
                    new Task(0,(task, index, out) -> listener.onComplete(null)).postToBackground();}
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    new Task(0,(task, index, out) -> {
                    // The name comes from the current time in milliseconds, so 12345 gives
                    // avatar_12345.png; two saves in the same millisecond share a name, and the
                    // later one overwrites the earlier.
                    String newFileName = String.format(Locale.ENGLISH,  "avatar_%1$d.png", System.currentTimeMillis());
                    boolean isWriteFile = saveFile(loadedImage,newFileName);
                    if(listener != null) {
                        if (isWriteFile) {
                            listener.onComplete(ALBUM_PATH + newFileName);
                        }else {
                            listener.onComplete(null);
                        }
                    }
                    }).postToBackground();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if(listener != null)
                        listener.onComplete(null);

                }
            });
        } else {
            if(listener != null)
                listener.onComplete(null);
        }
    }
    private boolean saveFile(Bitmap bm, String newFileName) {
        boolean ret = true;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            File ff = new File(ALBUM_PATH);
            // The result of mkdirs is not checked; if the folder cannot be created, opening the
            // stream throws and the save returns false.
            if(!ff.exists()){
                ff.mkdirs();
            }
            File f = new File(ALBUM_PATH + newFileName);
            fos = new FileOutputStream(f);
            bos = new BufferedOutputStream(fos);
            // ret takes compress's own boolean. PNG is lossless, so the quality value of 80 is
            // ignored.
            ret = bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            ret = false;
        }finally {
            if (fos != null) {
                try {fos.close();} catch (IOException e) {/*ignore...*/}
            }
        }

        return ret;
    }
    public interface  OnImageDownloadListener{
        void onComplete(String path);
    }
}
