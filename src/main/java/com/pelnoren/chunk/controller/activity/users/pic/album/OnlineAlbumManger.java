/*
 * A process-wide singleton holding a user's online photo list and each photo's elect flag.
 * setUserOnlinePic replaces the list contents. The toggle, select-all, select-none and delete
 * methods change flags or remove items in place, and getUserPicElect returns the flagged items.
 * mHost is a string stored beside the list, starting empty. clear() empties the list and drops the
 * instance so the next getInstance() builds a new one.
 */
package com.pelnoren.chunk.controller.activity.users.pic.album;

import android.text.TextUtils;

import com.pelnoren.chunk.model.user.pic.PicInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 在线相册管理类
 */
public class OnlineAlbumManger {

    private String mHost;

    private static volatile OnlineAlbumManger instance;

    /**
     * setUserOnlinePic copies entries into this list and getUserOnlinePic returns it directly, so
     * callers holding it see later changes until clean assigns a new list.
     */
    private ArrayList<PicInfo> mPicInfo = new ArrayList<>();

    public static OnlineAlbumManger getInstance() {
        if (instance == null) {
            synchronized (OnlineAlbumManger.class) {
                if (instance == null) {
                    instance = new OnlineAlbumManger();
                }
            }
        }
        return instance;
    }

    public OnlineAlbumManger() {
        mHost = "";
    }

    public void setHost(String mHost) {
        this.mHost = mHost;
    }

    public String getHost() {
        return mHost;
    }

    /**
     * 设置在线相册数据集合;
     *
     * @param mPicInfo Info;
     */
    public synchronized void setUserOnlinePic(ArrayList<PicInfo> mPicInfo) {
        // Clearing first means a null argument leaves the list empty.
        this.mPicInfo.clear();
        if (mPicInfo != null) {
            this.mPicInfo.addAll(mPicInfo);
        }
    }


    public static synchronized void clear() {
        if (instance != null) {
            synchronized (OnlineAlbumManger.class) {
                if (instance != null) {
                    OnlineAlbumManger oldInstance = instance;
                    oldInstance.clean();
                    instance = null;
                }
            }
        }
    }

    private synchronized void clean() {
        if (mPicInfo != null) {
            mPicInfo.clear();
        }
        mPicInfo = new ArrayList<>();
        instance = null;
    }

    /**
     * 获取缩略图数据源;
     *
     * @return PicInfo;
     */
    public synchronized ArrayList<PicInfo> getUserOnlinePic() {
        return mPicInfo;
    }

    /**
     * 获取大图数据源;
     *
     * @return PicInfo;
     */
    public synchronized ArrayList<PicInfo> getUserOnlinePicBig() {
        // Builds new PicInfo objects carrying only photo id and URL, so elect flags are not
        // copied. A query string is cut off, e.g. "a.jpg?w=100" becomes "a.jpg".
        ArrayList<PicInfo> mInfo = new ArrayList<>();
        for (PicInfo info : mPicInfo) {
            if (info == null) {
                continue;
            }
            PicInfo picInfo = new PicInfo();
            String url = info.getUrl();
            picInfo.setPhotoId(info.getPhotoId());
            if (!TextUtils.isEmpty(url) && url.contains("?")) {
                String substring = url.substring(0, url.indexOf("?"));
                picInfo.setUrl(substring);
            } else {
                picInfo.setUrl(url);
            }

            mInfo.add(picInfo);
        }
        return mInfo;
    }

    /**
     * 对在线相册选中图片进行标记,再次点击进行取消标记，反之取消标记在点击变为标记;
     *
     * @param userPicElect PicInfo;
     */
    public synchronized void setUserPicElect(PicInfo userPicElect) {
        if (mPicInfo.size() == 0) {
            return;
        }
        if (userPicElect != null) {
            // contains uses PicInfo equality, then the item is matched by photo id; only the first
            // match has its flag flipped.
            if (mPicInfo.contains(userPicElect)) {
                for (PicInfo info : mPicInfo) {
                    if (info != null) {
                        if (TextUtils.equals(info.getPhotoId(), userPicElect.getPhotoId())) {
                            if (info.isElect()) {
                                info.setElect(false);
                            } else {
                                info.setElect(true);
                            }
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * 删除在线相册选中数据集合;
     *
     * @param picInfo Info;
     */
    public synchronized void deleteUserPicElect(PicInfo picInfo) {
        if (mPicInfo.size() == 0) {
            return;
        }

        if (picInfo != null) {
            // Removes every item with the same photo id, not just the first.
            Iterator<PicInfo> iterator = mPicInfo.iterator();
            while (iterator.hasNext()) {
                PicInfo info = iterator.next();
                if (info != null && TextUtils.equals(picInfo.getPhotoId(), info.getPhotoId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 删除在线相册选中图片;
     */
    public synchronized void deleteUserPicElect() {
        if (mPicInfo == null || mPicInfo.size() == 0) {
            return;
        }

        try {
            // Removes every flagged item through the iterator; any exception is swallowed and
            // leaves the items processed so far removed.
            Iterator<PicInfo> iterator = mPicInfo.iterator();
            while (iterator.hasNext()) {
                PicInfo item = iterator.next();
                if (item != null) {
                    if (item.isElect()) {
                        iterator.remove();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 设置相册中全部为选中;
     */
    public synchronized void setUserPicElectAll() {
        if (mPicInfo.size() == 0) {
            return;
        }
        for (PicInfo info : mPicInfo) {
            if (info != null) {
                info.setElect(true);
            }
        }
    }

    /**
     * 取消选中相册所有的图片;
     */
    public synchronized void setUserPicElectNotAll() {
        if (mPicInfo.size() == 0) {
            return;
        }
        for (PicInfo info : mPicInfo) {
            if (info != null) {
                info.setElect(false);
            }
        }
    }

    /**
     * 获取选中的图片数据源
     *
     * @return PicInfo
     */
    public synchronized ArrayList<PicInfo> getUserPicElect() {
        // Returns a new list holding the same PicInfo objects, so changing their flags affects the
        // stored list.
        ArrayList<PicInfo> mInfo = new ArrayList<>();
        mInfo.clear();
        if (mPicInfo.size() == 0) {
            return mInfo;
        }

        for (PicInfo info : mPicInfo) {
            if (info != null) {
                if (info.isElect()) {
                    mInfo.add(info);
                }
            }
        }
        return mInfo;
    }
}
