/*
 * A process-wide singleton that queries MediaStore for JPEG and PNG images, groups them by parent
 * directory into folders, and tracks which images the user has picked. init gives it a
 * LoaderManager and listener; the loader callback fills mResultFolder once, guarded by hasFolder,
 * and reports it to the listener. Selection lives in two places: the select flag on each
 * AlbumImageInfo in the folders, set by onMark, and the mAlbumImageInfo list kept by setSelectPic,
 * which getElectAllPic prunes to still-selected entries. onChangeCheckState combines them with the
 * MAX_NUMBER cap and a pixel-size check. clear() drops the singleton, so the next _ins() starts
 * empty.
 */
package com.pelnoren.chunk.controller.activity.users.pic.album;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.chunk.model.ablum.AlbumListInfo;
import com.pelnoren.party.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalAlbumManager {
    private static volatile LocalAlbumManager instance;

    /**
     * 10 MiB in bytes: 1024 * 1024 * 10 = 10485760.
     */
    private static long MAX_FILE_SIZE = 1024 * 1024 * 10; // 10M

    /**
     * Static, so the cap is shared by every caller. It holds a count of images, written and read
     * through setMaxFileSize and getMaxFileSize.
     */
    private static int MAX_NUMBER = 9;

    private static final int LOADER_ALL = 0;
    private static final int LOADER_CATEGORY = 1;

    /**
     * Once true, later onLoadFinished deliveries neither add folders nor notify the listener
     * again, so folders come from the first non-null cursor only.
     */
    private boolean hasFolder = false;

    private ArrayList<AlbumListInfo> mResultFolder = new ArrayList<>();

    /**
     * Column order matters: the queries and getters use index 0 for the file path, 1 for display
     * name, 2 for date added (also the sort key), 3 for MIME type and 4 for size.
     */
    private final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media._ID};

    /**
     * Held weakly so the singleton does not keep the host's LoaderManager alive; if it has been
     * collected, initLoadAlbum does nothing.
     */
    private WeakReference<LoaderManager> mLoaderManager;

    private LoaderAlbumListener mLoaderAlbumListener;

    private List<AlbumImageInfo> mAlbumImageInfo = new ArrayList<>();//单例集合，保存本地相册选择的图片

    public LocalAlbumManager() {
    }

    /**
     * Double-checked locking; instance is volatile so a thread outside the lock sees a fully built
     * object.
     */
    public static LocalAlbumManager _ins() {
        if (instance == null) {
            synchronized (LocalAlbumManager.class) {
                if (instance == null) {
                    instance = new LocalAlbumManager();
                }
            }
        }
        return instance;
    }

    public ArrayList<AlbumListInfo> getAlbumAllPhotosData() {
        return mResultFolder;
    }

    public void init(LoaderManager mLoader, LoaderAlbumListener loaderAlbumListener) {
        // The listener is stored before loading starts because the loader callback reads it when
        // results arrive.
        mLoaderAlbumListener = loaderAlbumListener;
        mLoaderManager = new WeakReference<>(mLoader);
        initLoadAlbum();
    }

    private void initLoadAlbum() {
        if (mLoaderManager != null) {
            LoaderManager loaderManager = mLoaderManager.get();
            if (loaderManager != null) {
                // restartLoader discards any earlier loader with the LOADER_ALL id, so each init
                // runs a fresh query.
                loaderManager.restartLoader(LOADER_ALL, null, new LoaderManager.LoaderCallbacks<Cursor>() {
                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        CursorLoader cursorLoader = null;
                        if (id == LOADER_ALL) {
                            // Keeps rows with a size above zero whose MIME type is image/jpeg or
                            // image/png, newest first.
                            cursorLoader = new CursorLoader(BaseApplication.getContext(),
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    IMAGE_PROJECTION,
                                    IMAGE_PROJECTION[4] + ">0 AND (" + IMAGE_PROJECTION[3] + "=? OR " + IMAGE_PROJECTION[3] + "=?) ",
                                    new String[]{"image/jpeg", "image/png"},
                                    IMAGE_PROJECTION[2] + " DESC");
                        } else if (id == LOADER_CATEGORY) {
                            // Filters by path substring with LIKE "%path%", so args must carry a
                            // "path" string.
                            cursorLoader = new CursorLoader(BaseApplication.getContext(),
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    IMAGE_PROJECTION,
                                    IMAGE_PROJECTION[4] + ">0 AND " + IMAGE_PROJECTION[0] + " like ?",
                                    new String[]{"%" + args.getString("path") + "%"},
                                    IMAGE_PROJECTION[2] + " DESC");
                        }
                        return cursorLoader;
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                        if (data != null) {
                            if (data.getCount() > 0) {
                                // moveToFirst is needed before the do-while so the first row is
                                // read. A continue inside jumps to moveToNext, so skipped rows do
                                // not end the loop.
                                data.moveToFirst();
                                do {
                                    String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                                    String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                                    long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                                    String fileName = SDCardUtils.getFilenameWithPath(path);
                                    // Rows with no file name are skipped; an empty display name
                                    // falls back to the file name.
                                    if (TextUtils.isEmpty(fileName)) {
                                        continue;
                                    }
                                    if (TextUtils.isEmpty(name)) {
                                        name = fileName;
                                    }
                                    AlbumImageInfo info = new AlbumImageInfo(path, name, dateTime);

                                    if (!hasFolder) {
                                        // Images whose parent directory is missing on disk are
                                        // skipped and belong to no folder.
                                        File folderFile = new File(path).getParentFile();
                                        if (folderFile == null || !folderFile.exists()) {
                                            continue;
                                        }
                                        String fp = folderFile.getAbsolutePath();
                                        AlbumListInfo f = getFolderByPath(fp);
                                        // The first image seen for a directory becomes its cover,
                                        // which is the newest one because of the DESC sort.
                                        if (f == null) {
                                            AlbumListInfo folder = new AlbumListInfo();
                                            folder.name = folderFile.getName();
                                            folder.path = fp;
                                            folder.cover = info;
                                            List<AlbumImageInfo> imageList = new ArrayList<>();
                                            imageList.add(info);
                                            folder.images = imageList;
                                            mResultFolder.add(folder);
                                        } else {
                                            f.images.add(info);
                                        }
                                    }
                                } while (data.moveToNext());
                                // The cursor is closed here only when a listener is set.
                                if (!hasFolder) {
                                    if (mLoaderAlbumListener != null) {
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
                            } else {
                                // An empty cursor gives the listener null rather than an empty
                                // list, and still sets hasFolder.
                                if (mLoaderAlbumListener != null) {
                                    mLoaderAlbumListener.onAlbumData(null);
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

    public interface LoaderAlbumListener {
        void onAlbumData(ArrayList<AlbumListInfo> data);
    }

    public AlbumListInfo getAlbumAllChild(int index) {
        AlbumListInfo info = null;
        try {
            // An out-of-range index or a missing list returns null instead of throwing.
            info = mResultFolder != null && index >= 0 && mResultFolder.size() > index ? mResultFolder.get(index) : null;
        } catch (Exception ignored) {
        }
        return info;
    }

    public void setMaxFileSize(int number) {
        MAX_NUMBER = number;
    }

    public int getMaxFileSize() {
        return MAX_NUMBER;
    }

    /**
     * 获取所有被选择的图片;
     *
     * @return list
     */
    public synchronized List<AlbumImageInfo> getElectAllPic() {
        // Besides returning the selected entries, this rewrites mAlbumImageInfo to keep only them
        // in their order. Entries deselected through onSelectSettings are dropped here, and the
        // returned size is the current selection count.
        List<AlbumImageInfo> array = new ArrayList<>();
        for (AlbumImageInfo info : mAlbumImageInfo) {
            if (info.isSelect()) {
                array.add(info);
            }
        }
        mAlbumImageInfo.clear();
        mAlbumImageInfo.addAll(array);
        return array;
    }

    /**
     * 选中或者反选标记;
     *
     * @param path     路径;
     * @param isSelect 是否选中;
     */
    private synchronized void onMark(String path, boolean isSelect) {
        // An empty path does nothing. Only the first image whose path matches is changed; both
        // loops stop there.
        if (!TextUtils.isEmpty(path)) {
            boolean booRet = false;
            for (AlbumListInfo info : mResultFolder) {
                if (info != null) {
                    List<AlbumImageInfo> images = info.getImages();
                    if (images != null) {
                        for (AlbumImageInfo img : images) {
                            if (TextUtils.equals(img.getPath(), path)) {
                                img.setSelect(isSelect);
                                booRet = true;
                                break;
                            }
                        }
                    }
                }
                if (booRet) {
                    break;
                }
            }
        }
    }

    public synchronized void onUnMarkAlbum(String path) {
        onMark(path, false);
    }

    public synchronized void onMarkAlbum(String path) {
        onMark(path, true);
    }

    /**
     * clean runs on the old object before the reference is cleared, so its lists and loader are
     * released.
     */
    public static synchronized void clear() {
        if (instance != null) {
            synchronized (LocalAlbumManager.class) {
                if (instance != null) {
                    LocalAlbumManager oldInstance = instance;
                    oldInstance.clean();
                    instance = null;
                }
            }
        }
    }

    /**
     * The lists are set to null, not just emptied, so this object is left without its data;
     * callers get a new one through _ins() after clear().
     */
    private synchronized void clean() {
        if (mResultFolder != null) {
            mResultFolder.clear();
            mResultFolder = null;
        }
        if (mLoaderManager != null) {
            LoaderManager loaderManager = mLoaderManager.get();
            if (loaderManager != null) {
                // Destroying the loader stops further MediaStore deliveries to the callback.
                loaderManager.destroyLoader(LOADER_ALL);
                mLoaderManager.clear();
            }
            mLoaderManager = null;
        }
        if (mLoaderAlbumListener != null) {
            mLoaderAlbumListener = null;
        }
        if (mAlbumImageInfo != null) {
            mAlbumImageInfo.clear();
            mAlbumImageInfo = null;
        }
    }

    /**
     * 选中单个图片;
     *
     * @param info     Info;
     * @param isSelect 是否选中;
     */
    public synchronized void setSelectPic(AlbumImageInfo info, boolean isSelect) {
        if (isSelect) {//选中添加
            // New selections go to the front. Nothing here checks for duplicates;
            // onChangeCheckState decides whether a selection is allowed.
            mAlbumImageInfo.add(0, info);
        } else {//反选删除
            // Removal uses AlbumImageInfo equality and removes only the first equal entry.
            mAlbumImageInfo.remove(info);
        }
    }

    /**
     * 切换图片的选中状态
     *
     * @return 是否切换成功
     */
    public boolean onChangeCheckState(AlbumImageInfo tag, List<AlbumImageInfo> mInfo) {
        // Called first because it also prunes deselected entries, making checkAllPic's size the
        // real count. With MAX_NUMBER 9 and 9 selected, selecting another returns false, while
        // deselecting one still succeeds.
        List<AlbumImageInfo> checkAllPic = getElectAllPic();
        boolean returnValue = false;
        if (tag != null && checkAllPic != null) {
            String path = tag.getPath();
            if (TextUtils.isEmpty(path)) {
                return false;
            }

            // The direction comes from tag's flag, not from the matching item's. Only the first
            // item in the caller's list with the same path is changed.
            for (AlbumImageInfo info : mInfo) {
                String newPath = info.getPath();
                if (TextUtils.equals(path, newPath)) {
                    if (tag.isSelect()) {
                        info.setSelect(false);
                        returnValue = true;
                        _ins().setSelectPic(info, false);
                    } else {
                        if (checkAllPic.size() >= MAX_NUMBER) {
                            returnValue = false;
                        } else {
                            if (checkImageLegitimacy(info)) {
                                returnValue = true;
                                info.setSelect(true);
                                _ins().setSelectPic(info, true);
                            }else{
                                returnValue = false;
                            }
                        }
                    }
                    break;
                }
            }
        }
        return returnValue;
    }

    private boolean checkImageLegitimacy(AlbumImageInfo info) {
        boolean isCheck = false;
        if (info != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is decoded, so size is known without loading pixels; outWidth and
            // outHeight of -1 mean the file could not be decoded.
            options.inJustDecodeBounds = true;//只读边,不读内容

            BitmapFactory.decodeFile(info.getPath(), options);
            int width = options.outWidth;
            int height = options.outHeight;
            if (width == -1 && height == -1) {
                ToastUtils.showText(R.string.str_pic_error);
                isCheck = false;
            } else if (width >= 500 && height >= 500) {
                if(width <= 6000&& height <= 6000){
                    isCheck = true;
                }else{
                    isCheck = false;
                    ToastUtils.showText(R.string.str_max_file_max);
                }

            } else{
                isCheck = false;
                ToastUtils.showText(R.string.str_max_file_min);
            }
        }
        return isCheck;
    }


    /**
     * 获取被选中的所有图片路径
     *
     * @return 路径集合;
     */
    @Deprecated
    public synchronized List<AlbumImageInfo> getSelectAllPic() {
        List<AlbumImageInfo> array = new ArrayList<>();
        // The labelled break leaves both loops once MAX_NUMBER flagged images are found, walking
        // folders and images in stored order.
        label:
        for (AlbumListInfo info : mResultFolder) {
            if (info != null) {
                List<AlbumImageInfo> images = info.getImages();
                if (images != null) {
                    for (AlbumImageInfo img : images) {
                        if (img.isSelect()) {
                            array.add(img);
                            if (array.size() == MAX_NUMBER) {
                                break label;
                            }
                        }
                    }
                }
                if (array.size() == MAX_NUMBER) {
                    break label;
                }
            }
        }
        return array;
    }

    public synchronized boolean getElect(String path) {
        boolean selected = false;
        if (!TextUtils.isEmpty(path)) {
            // Returns the flag of the first entry with this path in the selection list, and false
            // if the path is empty or absent.
            for (AlbumImageInfo img : mAlbumImageInfo) {
                if (TextUtils.equals(path, img.getPath())) {
                    selected = img.isSelect();
                    break;
                }
            }
        }
        return selected;
    }

    public synchronized void onSelectSettings(boolean isSelect, String path) {
        if (!TextUtils.isEmpty(path)) {
            for (AlbumImageInfo img : mAlbumImageInfo) {
                if (TextUtils.equals(img.getPath(), path)) {
                    // Only the flag changes; the entry stays in the list until getElectAllPic
                    // prunes it.
                    img.setSelect(isSelect);
                    break;
                }
            }
        }
    }

    private AlbumListInfo getFolderByPath(String path) {
        if (mResultFolder != null) {
            // Linear search by absolute directory path, returning null when no folder matches or
            // the list is gone.
            for (AlbumListInfo folder : mResultFolder) {
                if (TextUtils.equals(folder.path, path)) {
                    return folder;
                }
            }
        }
        return null;
    }

    public void onChildDelete(AlbumImageInfo info) {
        if (info != null) {
            // The steps clear the selection entry, then the flag in the folders, then any
            // remaining equal entry. List.remove drops only the first occurrence, so together two
            // equal copies are removed.
            setSelectPic(info, false);
            onUnMarkAlbum(info.getPath());
            onRestoreSetting(info);
        }
    }

    public void onRestoreSetting(AlbumImageInfo mInfo) {
        // Removes the first entry equal to mInfo, if present.
        if (mAlbumImageInfo.contains(mInfo)) {
            mAlbumImageInfo.remove(mInfo);
        }
    }
}
