/*
 * Lists playable media for the accompany browser in two independent ways. An instance built with
 * an IScanListener reads one directory: scan posts a begin notice to the UI thread, runs innerScan
 * as a background Task, and posts the result back through task id 3 to onEndScan. An instance
 * built with a Context and LoaderManager queries MediaStore instead: loadMediaData reports the
 * start, the audio loader runs first, and its finished callback starts the video loader, which
 * merges both lists and hands them to the IMediaLoadListener. The two constructors fill separate
 * fields, so each instance only serves the path its constructor set up.
 */
package com.pelnoren.chunk.model.accompany;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FileBrowserData {
    private Context mContext;
    private LoaderManager mLoaderManager;

    private IMediaLoadListener mLoadListener;
    private final int LOADER_ID = 1;

    /**
     * The audio and video projections both ask only for the row id and the file path, which are
     * the only columns the two loaders read back.
     */
    private final String[] MEDIA_AUDIO_PROJECTION = new String[]{
            MediaStore.Audio.AudioColumns._ID,
            MediaStore.Audio.AudioColumns.DATA
    };

    private final String[] MEDIA_VIDEO_PROJECTION = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA
    };

    /**
     * Loader-side constructor. It sets only what loadMediaData needs, so mListener and
     * mITaskHandler stay null here.
     */
    public FileBrowserData(Context context, LoaderManager loaderManager) {
        mContext = context;
        mLoaderManager = loaderManager;
    }

    /**
     * 非强关联类调用这个
     */
    private IScanListener mListener;
    private ITaskHandler mITaskHandler;

    /**
     * Scan-side constructor. mContext and mLoaderManager stay null, so loadMediaData on such an
     * instance returns at once.
     */
    public FileBrowserData(IScanListener scanListener) {
        mListener = scanListener;

        // One handler serves all three task ids and dispatches on taskId. Each branch unpacks
        // objects by position and ignores an array of the wrong length without a word, so the
        // argument order given to new Task must match the casts here.
        mITaskHandler = new ITaskHandler() {
            @Override
            public void handler(Task task, int taskId, Object[] objects) {
                // Id 1 is posted to the UI thread and forwards hidden and path to onBeginScan.
                if (taskId == 1) {
                    if (objects != null && objects.length == 3) {
                        IScanListener listener = (IScanListener) objects[0];
                        boolean hidden = (boolean) objects[1];
                        File path = (File) objects[2];
                        listener.onBeginScan(hidden, path);
                    }
                } else if (taskId == 2) {
                    if (objects != null && objects.length == 3) {
                        FileBrowserData data = (FileBrowserData) objects[0];
                        File path = (File) objects[1];
                        boolean hidden = (boolean) objects[2];
                        List<MediaVideoInfo> infoList = data.innerScan(path, hidden);
                        new Task(3, this, data, infoList).postToUI();
                    }
                } else if (taskId == 3) {
                    // Id 3 delivers the finished list through the FileBrowserData instance that
                    // was carried in the task arguments.
                    if (objects != null && objects.length == 2) {
                        FileBrowserData data = (FileBrowserData) objects[0];
                        List<MediaVideoInfo> infoList = (List<MediaVideoInfo>) objects[1];
                        data.onCallbackResult(infoList);
                    }
                }
            }
        };
    }

    /**
     * The result is dropped when no listener is set.
     */
    private void onCallbackResult(List<MediaVideoInfo> infoList) {
        if (mListener != null) {
            mListener.onEndScan(infoList);
        }
    }

    /**
     * Same as scan(false, path).
     */
    public void scan(File path) {
        scan(false, path, false);
    }

    public void scan(boolean hidden, File path) {
        scan(hidden, path, false);
    }

    /**
     * 上面公有方法只是参数控制，此方法才是实际创建任务
     *
     * @param hidden
     * @param path
     * @param postToUI
     */
    private void scan(boolean hidden, File path, boolean postToUI) {
        // A null path starts nothing, so neither onBeginScan nor onEndScan fires.
        if (path == null) {
            return;
        }

        // The begin notice is posted before the background task is queued, and only when a
        // listener exists. The scan still runs without one, and its result is then dropped in
        // onCallbackResult.
        if (mListener != null) {
            new Task(1, mITaskHandler, mListener, hidden, path).postToUI();
        }

        Task task = new Task(2, mITaskHandler, this, path, postToUI);
        task.postToBackground();

    }

    /**
     * 后台执行
     * 单个文件夹扫描并排序，不递归。文件夹在前，文件在后，各自按文件名排序。
     *
     * @param path
     * @param hidden
     * @return
     */
    private List<MediaVideoInfo> innerScan(File path, boolean hidden) {
        // Returns an empty list, never null, when path is null, is not a directory, or cannot be
        // listed (listFiles returns null).
        List<MediaVideoInfo> mediaList = new ArrayList<>();
        if (path != null && path.isDirectory()) {
            File[] fileArray = path.listFiles();
            if (fileArray != null) {
                List<MediaVideoInfo> innerFileList = new ArrayList<>();
                List<MediaVideoInfo> outerFileList = new ArrayList<>();
                for (File file : fileArray) {
                    if (file == null) {
                        continue;
                    }
                    String filename = file.getName();
                    if (file.isDirectory()) {
                        // Sub-folders whose name starts with a dot are skipped. So are folders
                        // with no entries, and folders that cannot be listed, for which
                        // file.list() returns null. Only folders are filtered by the dot: a file
                        // named .song.mp3 is still kept.
                        if (!filename.startsWith(".")) {
                            String[] subFileArray = file.list();
                            if (subFileArray != null && subFileArray.length > 0) {
                                MediaVideoInfo mediaInfo = new MediaVideoInfo(file.getAbsolutePath());
                                outerFileList.add(mediaInfo);
                            }
                        }
                        continue;
                    }

                    try {
                        // The extension is the text from the last dot, lowercased with a fixed
                        // locale. For example, "Song.Live.MP3" gives ".mp3" and is kept, while a
                        // name without a dot, such as "README", is skipped.
                        int index = filename.lastIndexOf(".");
                        if (index > -1) {
                            String extendStr = filename.substring(index).toLowerCase(Locale.ENGLISH);
                            if (".m4a".equalsIgnoreCase(extendStr) ||
                                    ".mp3".equalsIgnoreCase(extendStr) ||
                                    ".mp4".equalsIgnoreCase(extendStr) ||
                                    ".aac".equalsIgnoreCase(extendStr)) {
                                MediaVideoInfo mediaInfo = new MediaVideoInfo(file.getAbsolutePath());
                                innerFileList.add(mediaInfo);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                //文件夹排序
                int size = outerFileList.size();
                // Folders and files are sorted separately and the folders are appended first, so
                // every folder precedes every file whatever the names.
                if (size > 1) {
                    try {
                        // A sort failure is only logged; the list is appended anyway, in whatever
                        // order it then has.
                        Collections.sort(outerFileList, new FileNameComparator());
                    } catch (Exception e) {
                        LogUtil.e("tag", e);
                    }
                }

                if (size > 0) {
                    mediaList.addAll(outerFileList);
                }

                //文件排序
                size = innerFileList.size();
                if (size > 1) {
                    try {
                        Collections.sort(innerFileList, new FileNameComparator());
                    } catch (Exception e) {
                        LogUtil.e("tag", e);
                    }
                }

                if (size > 0) {
                    mediaList.addAll(innerFileList);
                }
            }
        }

        return mediaList;
    }

    /**
     * Scan callbacks. The shown scan path posts both of them to the UI thread as tasks.
     */
    public static interface IScanListener {
        void onBeginScan(boolean hidden, File path);

        void onEndScan(List<MediaVideoInfo> data);
    }

    /**
     * Orders entries by the strings from MediaVideoInfo.getName() using String.compareTo, which is
     * case-sensitive. For example, "Zed.mp3" sorts before "alpha.mp3" because uppercase letters
     * have lower char values.
     */
    private static class FileNameComparator implements Comparator<MediaVideoInfo> {

        @Override
        public int compare(MediaVideoInfo lhs, MediaVideoInfo rhs) {
            String filenameA = lhs.getName();
            String filenameB = rhs.getName();
            return filenameA.compareTo(filenameB);
        }
    }

    /**
     * 查询回调仅在ui线程中执行。故无线程安全，必须在ui线程中调用。
     *
     * @param mediaLoadListener
     */
    public void setLoadListener(IMediaLoadListener mediaLoadListener) {
        mLoadListener = mediaLoadListener;
    }

    /**
     * Does nothing when the context or the loader manager is missing. Otherwise it reports the
     * audio content URI path as the start and begins the audio query; the video query starts only
     * from the audio loader's finished callback.
     */
    public void loadMediaData() {
        Context context = mContext;
        LoaderManager loaderManager = mLoaderManager;
        if (context == null || loaderManager == null) {
            return;
        }

        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        if (mLoadListener != null) {
            // A null URI is reported as an empty string.
            mLoadListener.onStartLoad(audioUri == null ? "" : audioUri.getPath());
        }

        loadAudioData();
    }

    private void loadAudioData() {
        // Loader ids LOADER_ID and LOADER_ID + 1 must not clash with other loaders on the same
        // LoaderManager. Because restartLoader replaces an existing loader, a repeat call queries
        // again.
        mLoaderManager.restartLoader(LOADER_ID, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
                // The query has no selection and is sorted by TITLE_KEY, so rows arrive in the
                // provider's title-key order rather than by file name.
                return new CursorLoader(mContext,
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MEDIA_AUDIO_PROJECTION,
                        null,
                        null,
                        MediaStore.Audio.AudioColumns.TITLE_KEY);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                // This stays null when the cursor is null, closed or empty, or when a column is
                // missing, and that null is passed on to loadVideoData.
                List<MediaVideoInfo> mediaList = null;
                try {
                    if (data != null && !data.isClosed() && data.getCount() > 0) {
                        mediaList = new ArrayList<>();

                        int id_index = data.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
                        int file_index = data.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);

                        if (id_index >= 0 && file_index >= 0) {
                            while (data.moveToNext()) {
                                String id = data.getString(id_index);
                                String filepath = data.getString(file_index);

                                // Rows without an id or path are skipped, as are names without a
                                // dot or with an extension other than m4a, mp3, mp4 or aac. For
                                // example, a path ending in "track.flac" is dropped.
                                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(filepath)) {
                                    continue;
                                }

                                MediaVideoInfo data1 = new MediaVideoInfo(filepath);
                                data1.setId(id);

                                String filename = data1.getName();
                                if (TextUtils.isEmpty(filename)) {
                                    continue;
                                }

                                int index = filename.lastIndexOf(".");
                                if (index <= -1) {
                                    continue;
                                }
                                String extendStr = filename.substring(index).toLowerCase(Locale.ENGLISH);
                                if (".m4a".equalsIgnoreCase(extendStr) ||
                                        ".mp3".equalsIgnoreCase(extendStr) ||
                                        ".mp4".equalsIgnoreCase(extendStr) ||
                                        ".aac".equalsIgnoreCase(extendStr)) {
                                    mediaList.add(data1);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                } finally {
                    // The finally block both closes the cursor and starts the video query, so the
                    // video step runs even when the audio step threw.
                    if (data != null && !data.isClosed()) {
                        data.close();
                    }

                    loadVideoData(mediaList);
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {

            }
        });
    }

    private void loadVideoData(final List<MediaVideoInfo> mediaAudioList) {
        // Uses the next loader id so it does not replace the audio loader; rows come back sorted
        // by title.
        mLoaderManager.restartLoader(LOADER_ID + 1, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
                return new CursorLoader(mContext,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MEDIA_VIDEO_PROJECTION,
                        null,
                        null,
                        MediaStore.Video.VideoColumns.TITLE);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                IMediaLoadListener listener = mLoadListener;
                // Without a listener there is nowhere to send the result, so it returns before
                // reading the cursor.
                if (listener == null) {
                    return;
                }

                List<MediaVideoInfo> mediaList = null;
                try {
                    if (data != null && !data.isClosed()) {
                        if (data.getCount() > 0) {
                            mediaList = new ArrayList<>();

                            int id_index = data.getColumnIndex(MediaStore.Video.Media._ID);
                            int file_index = data.getColumnIndex(MediaStore.Video.Media.DATA);
                            // Filters rows by the same id, path and extension rules as the audio
                            // pass.
                            while (data.moveToNext()) {
                                String id = data.getString(id_index);
                                String filepath = data.getString(file_index);

                                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(filepath)) {
                                    continue;
                                }

                                MediaVideoInfo data1 = new MediaVideoInfo(filepath);
                                data1.setId(id);

                                String filename = data1.getName();
                                if (TextUtils.isEmpty(filename)) {
                                    continue;
                                }

                                int index = filename.lastIndexOf(".");
                                if (index <= -1) {
                                    continue;
                                }
                                String extendStr = filename.substring(index).toLowerCase(Locale.ENGLISH);
                                if (".m4a".equalsIgnoreCase(extendStr) ||
                                        ".mp3".equalsIgnoreCase(extendStr) ||
                                        ".mp4".equalsIgnoreCase(extendStr) ||
                                        ".aac".equalsIgnoreCase(extendStr)) {
                                    mediaList.add(data1);
                                }
                            }
                        }

                        // Audio entries go in front of video entries: audio [a1, a2] and video
                        // [v1] give [a1, a2, v1]. If the video list is null or empty, the audio
                        // list is passed on as it is.
                        if (!CollectionUtils.isEmpty(mediaAudioList)) {
                            if (!CollectionUtils.isEmpty(mediaList)) {
                                mediaList.addAll(0, mediaAudioList);
                            } else {
                                mediaList = mediaAudioList;
                            }
                        }

                        // Reached only when the video cursor is open. The list can still be null,
                        // for example when both queries return no rows, or empty when no audio
                        // arrived and every video row was filtered out.
                        listener.onEndLoad(mediaList);
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                } finally {
                    if (data != null && !data.isClosed()) {
                        data.close();
                    }
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {

            }
        });
    }

    /**
     * Load callbacks. onStartLoad receives the audio content URI path, and onEndLoad receives the
     * merged audio-then-video list, which may be null.
     */
    public interface IMediaLoadListener {
        void onStartLoad(String filePath);

        void onEndLoad(List<MediaVideoInfo> data);
    }
}
