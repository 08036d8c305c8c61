/*
 * Loads every JPEG and PNG image with a positive size from the external MediaStore, newest first,
 * and groups the images into folders by parent directory. The result is kept in a process-wide
 * singleton. A caller supplies a LoaderManager and a listener through init; the loader callback
 * fills mResultFolder, reports it once through the listener, and sets hasFolder so later loads add
 * nothing. The screens then read folders and images by index through getChild until clear drops
 * the instance, after which getInstance builds a new, empty one.
 */
package com.pelnoren.chunk.controller.activity.album;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.chunk.model.ablum.AlbumListInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlbumManagement {
    /**
     * Held weakly so the singleton does not keep the owning screen's loader manager alive; clean
     * destroys the loader only if the manager is still reachable.
     */
    private WeakReference<LoaderManager> mLoaderManager;
    /**
     * Set after the first finished load; once it is true, later cursors are still walked, but no
     * images are added and the listener is not called again.
     */
    private boolean hasFolder = false;
    private ArrayList<AlbumListInfo> mResultFolder = new ArrayList<>();
    private LoaderAlbumListener mLoaderAlbumListener;

    private static final int LOADER_ALL = 0x000000;

    private static final int LOADER_CATEGORY = 0x000001;
    /**
     * Column order matters, because the queries and the row reader refer to entries by index: 0
     * path, 1 display name, 2 date added, 3 MIME type, 4 size.
     */
    private final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.ImageColumns._ID};

    private static volatile AlbumManagement instance;

    /**
     * Uses double-checked creation; the volatile field makes a fully built instance visible to
     * other threads.
     */
    public static AlbumManagement getInstance() {
        if (instance == null) {
            synchronized (AlbumManagement.class) {
                if (instance == null) {
                    instance = new AlbumManagement();
                }
            }
        }
        return instance;
    }

    /**
     * After clean the old instance's list is null, so the instance itself is discarded and the
     * next getInstance starts from an empty list.
     */
    public static void clear() {
        if (instance != null) {
            synchronized (AlbumManagement.class) {
                if (instance != null) {
                    instance.clean();
                    instance = null;
                }
            }
        }
    }

    private void clean() {
        if (mResultFolder != null) {
            mResultFolder.clear();
            mResultFolder = null;
        }
        if (mLoaderManager != null) {
            LoaderManager loaderManager = mLoaderManager.get();
            if (loaderManager != null) {
                loaderManager.destroyLoader(LOADER_ALL);
                mLoaderManager.clear();
            }
            mLoaderManager = null;
        }
        if (mLoaderAlbumListener != null) {
            mLoaderAlbumListener = null;
        }
    }

    /**
     * Returns the live list, not a copy; it stays empty until a load finishes.
     */
    public ArrayList<AlbumListInfo> getAllAlbum() {
        return mResultFolder;
    }

    /**
     * Returns null for a negative index, an index past the end, or after clean.
     */
    public AlbumListInfo getChild(int index) {
        if (mResultFolder != null && index >= 0 && mResultFolder.size() > index) {
            return mResultFolder.get(index);
        }
        return null;
    }

    /**
     * Resolves the folder first and then the image inside it; null at either level yields null.
     */
    public AlbumImageInfo getChild(int parentIndex, int index) {
        AlbumListInfo child = getChild(parentIndex);
        if (null != child) {
            List<AlbumImageInfo> images = child.images;
            if (null != images && index >= 0 && images.size() > index) {
                return images.get(index);
            }
        }
        return null;
    }

    /**
     * Replaces any earlier listener and loader manager before starting the query.
     */
    public void init(LoaderManager loaderManager, LoaderAlbumListener loaderAlbumListener) {
        mLoaderAlbumListener = loaderAlbumListener;
        mLoaderManager = new WeakReference<>(loaderManager);
        init();
    }

    private void init() {
        if (mLoaderManager != null) {
            LoaderManager loaderManager = mLoaderManager.get();
            if (loaderManager != null) {
                // restartLoader discards any earlier load with the same id, so each call queries
                // the media store anew.
                loaderManager.restartLoader(LOADER_ALL, null, new LoaderManager.LoaderCallbacks<Cursor>() {
                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        CursorLoader cursorLoader = null;
                        if (id == LOADER_ALL) {
                            // The selection reads size>0 AND (mime_type=? OR mime_type=?), with
                            // the two MIME types as arguments, and rows are sorted by date added
                            // in descending order.
                            cursorLoader = new CursorLoader(
                                    BaseApplication.getContext(),
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    IMAGE_PROJECTION,
                                    IMAGE_PROJECTION[4] + ">0 AND ("
                                            + IMAGE_PROJECTION[3] + "=? OR "
                                            + IMAGE_PROJECTION[3] + "=?) ",
                                    new String[]{"image/jpeg", "image/png"},
                                    IMAGE_PROJECTION[2] + " DESC");
                        } else if (id == LOADER_CATEGORY) {
                            cursorLoader = new CursorLoader(
                                    BaseApplication.getContext(),
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    IMAGE_PROJECTION,
                                    IMAGE_PROJECTION[4] + ">0 AND "
                                            + IMAGE_PROJECTION[0] + " like ?",
                                    new String[]{"%" + args.getString("path") + "%"},
                                    IMAGE_PROJECTION[2] + " DESC");
                        }
                        return cursorLoader;
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                        // A null or empty cursor leads to no callback, so the listener is never
                        // called when no images match.
                        if (data != null && data.getCount() > 0) {
                            data.moveToFirst();
                            do {
                                String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                                String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                                long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));

                                String mFilenameWithPath = SDCardUtils.getFilenameWithPath(path);
                                if (TextUtils.isEmpty(mFilenameWithPath)) {
                                    // Inside a do-while, continue still runs moveToNext, so only
                                    // this row is skipped and the loop goes on.
                                    continue;
                                }

                                if (TextUtils.isEmpty(name)) {
                                    // Falls back to the value from SDCardUtils when the display
                                    // name is empty.
                                    name = mFilenameWithPath;
                                }

                                AlbumImageInfo image = new AlbumImageInfo(path, name, dateTime);
                                if (!hasFolder) {
                                    // 获取文件夹名称
                                    File imageFile = null;
                                    try {
                                        imageFile = new File(path);
                                    } catch (Exception e) {
                                    } finally {
                                        if (null != imageFile) {
                                            imageFile = imageFile.getParentFile();
                                        }
                                    }
                                    // Images whose parent directory cannot be resolved or does not
                                    // exist on disk are left out.
                                    if (imageFile == null || !imageFile.exists()) {
                                        continue;
                                    }

                                    String folderPath = imageFile.getAbsolutePath();
                                    // Example: /a/b/x.jpg and /a/b/y.jpg share the folder path
                                    // /a/b. The first creates a folder named b with x as its
                                    // cover, and the second is appended. Because rows arrive
                                    // newest first, each folder's cover is its newest image.
                                    AlbumListInfo folder = getFolderByPath(folderPath);
                                    if (folder == null) {
                                        folder = new AlbumListInfo();
                                        folder.name = imageFile.getName();
                                        folder.path = folderPath;
                                        folder.cover = image;
                                        List<AlbumImageInfo> imageList = new ArrayList<AlbumImageInfo>();
                                        imageList.add(image);
                                        folder.images = imageList;
                                        mResultFolder.add(folder);
                                    } else {
                                        List<AlbumImageInfo> imageList = folder.images;
                                        imageList.add(image);
                                    }
                                }
                            } while (data.moveToNext());

                            // The listener is called only if one is set, but hasFolder is set
                            // either way, so results from a load without a listener are kept and
                            // never reported.
                            if (!hasFolder) {
                                if (null != mLoaderAlbumListener) {
                                    mLoaderAlbumListener.onAlbumData(mResultFolder);

                                    if (!data.isClosed()) {
                                        data.close();
                                    }
                                    if (loader.isReset()) {
                                        loader.reset();
                                    }
                                }
                                hasFolder = true;
                            }
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {

                    }
                });
            }
        }
    }

    interface LoaderAlbumListener {
        void onAlbumData(ArrayList<AlbumListInfo> mResultFolder);
    }

    /**
     * Linear scan using TextUtils.equals; it runs once per image, so grouping cost grows with the
     * number of folders times the number of images.
     */
    private AlbumListInfo getFolderByPath(String path) {
        if (mResultFolder != null) {
            for (AlbumListInfo folder : mResultFolder) {
                if (TextUtils.equals(folder.path, path)) {
                    return folder;
                }
            }
        }
        return null;
    }
}
