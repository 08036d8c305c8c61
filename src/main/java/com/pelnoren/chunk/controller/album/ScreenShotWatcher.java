/*
 * Detects new screenshots by watching the system image media store. start records a start time and
 * registers content observers on the internal and external image URIs. Each change is handled on
 * the main looper: the newest image row is queried, and its path, date and size must pass three
 * tests. The image must be taken since start and within the last ten seconds, must not be larger
 * than the screen in either orientation, and its path must contain a screenshot keyword. A match
 * that is not among the recently reported paths goes to the listener. stop unregisters the
 * observers and also clears the listener, which start does not set again.
 */
package com.pelnoren.chunk.controller.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.WindowManager;

import com.pelnoren.chunk.app.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 屏幕截屏
 */
public class ScreenShotWatcher {
    private final String TAG = "ScreenShot";
    /**
     * Columns used below SDK 16; only path and date are read there, and the size comes from
     * decoding the file's bounds.
     */
    private final String[] MEDIA_PROJECTIONS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
    };
    /**
     * On SDK 16 and above, width and height are read directly from the media row.
     */
    private final String[] MEDIA_PROJECTIONS_API_16 = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
    };
    /**
     * Each keyword is tested as a substring of the lower-cased file path; any single hit is
     * enough.
     */
    private final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };
    private final int mHistoryMaxSize = 20;
    /**
     * Paths already sent to the listener, oldest first; checkCallback uses them to drop repeat
     * notifications for the same file.
     */
    private final List<String> mHistoryOfPath = new ArrayList<>(mHistoryMaxSize + 1);
    private final Context mContext;
    private final Handler mWatcherHandler;
    private ScreenShotListener mListener;
    private MediaContentObserver mInternalObserver;
    private MediaContentObserver mExternalObserver;
    /**
     * Reset to zero by stop; an image dated earlier than this fails the time test.
     */
    private long mStartTimeMillis;
    private Point mRealScreenSize;

    public interface ScreenShotListener {
        void onShot(String imagePath);
    }

    public ScreenShotWatcher(Context context, ScreenShotListener listener) {
        mContext = context;
        // Observer callbacks are posted to the main looper, so queries, the history list and the
        // listener call all run on the main thread.
        mWatcherHandler = new Handler(Looper.getMainLooper());
        mListener = listener;
        initRealScreenSize();
    }

    private void initRealScreenSize() {
        if (mRealScreenSize != null) {
            return;
        }

        // getRealSize gives the whole display's pixel size, without subtracting system bars.
        mRealScreenSize = initRealScreenSize(mContext);
        if (mRealScreenSize != null) {
            LogUtil.d(TAG, "Screen Real Size: " + mRealScreenSize.x + " * " + mRealScreenSize.y);
        } else {
            LogUtil.w(TAG, "Get screen real size failed.");
        }
    }

    private Point initRealScreenSize(Context context) {
        Point screenSize = null;

        try {
            screenSize = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getRealSize(screenSize);
            }
        } catch (Exception e) {
        }

        // If the window service is unavailable or the call throws, the returned Point stays at 0
        // by 0.
        return screenSize;
    }

    public void start() {
        initRealScreenSize();

        // 记录开始监听的时间戳
        mStartTimeMillis = System.currentTimeMillis();

        // 创建内容变化的观察者:
        mInternalObserver = new MediaContentObserver(this, MediaStore.Images.Media.INTERNAL_CONTENT_URI, mWatcherHandler);
        mExternalObserver = new MediaContentObserver(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mWatcherHandler);

        // 注册内容观察者
        ContentResolver contentResolver = mContext.getContentResolver();
        // Each registration is wrapped on its own, so a failure on one URI still lets the other be
        // observed. With notifyForDescendants set to false, changes notified on individual item
        // URIs below it do not fire.
        try {
            contentResolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, mInternalObserver);
        } catch (Exception ignore) {
            //ignore
        }
        try {
            contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mExternalObserver);
        } catch (Exception ignore) {
            //ignore
        }
    }

    public void stop() {
        ContentResolver contentResolver = mContext.getContentResolver();

        if (mInternalObserver != null) {
            try {
                // 移除Android内容监听器
                contentResolver.unregisterContentObserver(mInternalObserver);
            } catch (Exception ignore) {
                //ignore
            }
            // Observers are nulled after they are unregistered, so a second stop skips them.
            mInternalObserver = null;
        }

        if (mExternalObserver != null) {
            try {
                // 移除Android外部存储器内容监听器
                contentResolver.unregisterContentObserver(mExternalObserver);
            } catch (Exception ignore) {
                //ignore
            }
            mExternalObserver = null;
        }

        mStartTimeMillis = 0;
        // Once the listener is cleared, matches are logged but never delivered, and checkCallback
        // is not reached.
        mListener = null;
    }

    private static class MediaContentObserver extends ContentObserver {

        private final Uri mContentUri;
        /**
         * The weak reference lets the watcher be collected while its observers are still
         * registered; after that, changes are ignored.
         */
        private final WeakReference<ScreenShotWatcher> mScreenShotWatcher;

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        MediaContentObserver(ScreenShotWatcher watcher, Uri contentUri, Handler handler) {
            super(handler);

            mContentUri = contentUri;
            mScreenShotWatcher = new WeakReference<>(watcher);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            final ScreenShotWatcher watcher = mScreenShotWatcher.get();
            if (watcher != null) {
                watcher.handleMediaContentChange(mContentUri);
            }
        }
    }

    /**
     * 此方法是在假设媒体内容观察者被出发或通过查询数据库显示一个新的媒体文件时调用
     *
     * @param contentUri 内容路径
     */
    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        // The sort clause ends with "limit 1", so each change looks only at the most recently
        // added image, whichever image actually changed.
        try {
            // 数据改变时查询数据库中最后加入的一条数据。这里需要注意Android   多媒体库的版本兼容问题
            cursor = mContext.getContentResolver().query(
                    contentUri,
                    Build.VERSION.SDK_INT < 16 ? MEDIA_PROJECTIONS : MEDIA_PROJECTIONS_API_16,
                    null,
                    null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1"
            );

            // A null cursor and an empty result both end handling without a callback.
            if (cursor == null) {
                LogUtil.d(TAG, "Deviant logic.");
                return;
            }
            if (!cursor.moveToFirst()) {
                LogUtil.d(TAG, "Cursor no data.");
                return;
            }

            // The date is read from the DATE_TAKEN column on every Android version.
            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int width = -1;
            int height = -1;

            if (Build.VERSION.SDK_INT >= 16) {
                width = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                height = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
            }

            String data = cursor.getString(dataIndex);
            long dateTaken = cursor.getLong(dateTakenIndex);
            int imageWidth;
            int imageHeight;

            // A negative index means the size column was not requested or not found, so the size
            // is decoded from the file's bounds; otherwise width and height are read from the row.
            if (width < 0 || height < 0) {
                Point imageSize = getImageSize(data);
                imageWidth = imageSize.x;
                imageHeight = imageSize.y;
            } else {
                imageWidth = cursor.getInt(width);
                imageHeight = cursor.getInt(height);
            }

            handleMediaRowData(data, dateTaken, imageWidth, imageHeight);
        } catch (Exception e) {
            // Any failure while reading the row is logged and that change is dropped; the finally
            // block still closes the cursor.
            LogUtil.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private Point getImageSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, with no pixel allocation; if decoding fails, outWidth and
        // outHeight are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return new Point(options.outWidth, options.outHeight);
    }

    private void handleMediaRowData(String data, long dateTaken, int width, int height) {
        if (hasScreenShotMedia(data, dateTaken, width, height)) {
            LogUtil.d(TAG, "ScreenShot: path = " + data + "; size = " + width + " * " + height + "; date = " + dateTaken);
            // With no listener, checkCallback is skipped, so the path is not added to the history.
            if (mListener != null && !checkCallback(data)) {
                mListener.onShot(data);
            }
        } else {
            // 如果在观察区间媒体数据库有数据改变，又不符合截屏规则，则输出该次变更的详细情况
            LogUtil.w(TAG, "Media content changed, but not screenshot: path = " + data + "; size = " + width + " * " + height + "; date = " + dateTaken);
        }
    }

    private boolean hasScreenShotMedia(String data, long dateTaken, int width, int height) {
        // 判断依据一: 时间判断
        if (dateTaken < mStartTimeMillis || System.currentTimeMillis() - dateTaken > 10000) {
            return false;
        }

        // 判断依据二: 尺寸判断
        if (mRealScreenSize != null) {
            // An image is rejected only if it is too large both as is and rotated. On a 1080x1920
            // screen, 1920x1080 passes the swapped comparison, while 2000x1000 fails because 2000
            // exceeds 1920.
            if ((width > mRealScreenSize.x || height > mRealScreenSize.y)) {
                if (height > mRealScreenSize.x || width > mRealScreenSize.y) {
                    return false;
                }
            }
        }

        // 判断依据三: 关键字判断
        if (TextUtils.isEmpty(data)) {
            return false;
        }

        // Locale.ENGLISH makes the lower-casing the same whatever the device language, so the
        // keyword letters compare consistently.
        data = data.toLowerCase(Locale.ENGLISH);
        for (String keyWork : KEYWORDS) {
            if (data.contains(keyWork)) {
                return true;
            }
        }

        return false;
    }

    private boolean checkCallback(String imagePath) {
        // A path that was already reported returns true, which suppresses the callback; a new path
        // is recorded and returns false.
        if (mHistoryOfPath.contains(imagePath)) {
            LogUtil.d(TAG, "ScreenShot: imgPath has done; imagePath = " + imagePath);
            return true;
        }
        // 大概缓存15~20条记录便可
        if (mHistoryOfPath.size() >= mHistoryMaxSize) {
            // When the history holds 20 paths, the five oldest are removed before the new one is
            // added, so it drops to 16 and never exceeds 20.
            for (int i = 0; i < 5; i++) {
                mHistoryOfPath.remove(0);
            }
        }
        mHistoryOfPath.add(imagePath);
        return false;
    }
}
