/*
 * Passes album photo lists between screens through static fields that are shared across the whole
 * process. The previewed list is a one-shot hand-off. set or setOnlineAlbum stores it, and get or
 * getOnline returns it once and drops the reference, so a second read yields a fresh empty list.
 * The choice list stays until clearChoiceArray is called. Online photos are turned into
 * LocalAlbumEntity objects on the way in and rebuilt from id and path on the way out.
 */
package com.pelnoren.chunk.controller.album.info;

import java.util.ArrayList;
import java.util.List;

public class AlbumEntityStaticDataTransfer {
    private static ArrayList<LocalAlbumEntity> memoryCachePreviewedLocalAlbumEntity = new ArrayList<>();
    /**
     * 预览后所选中的数据
     */
    public static void set(ArrayList<LocalAlbumEntity> data) {
        // The caller's list object is stored as is, so later changes the caller makes to it show
        // up here.
        memoryCachePreviewedLocalAlbumEntity = data;
    }
    public static void setOnlineAlbum(List<OnlineAlbumPhotoEntity> data) {
        ArrayList<LocalAlbumEntity> list = new ArrayList<LocalAlbumEntity>();
        for (OnlineAlbumPhotoEntity onlineAlbumPhotoEntity : data) {
            // The two-string constructor marks each converted photo as TYPE_URL, with photoId as
            // id and url as path.
            list.add(new LocalAlbumEntity(onlineAlbumPhotoEntity.getPhotoId(),onlineAlbumPhotoEntity.getUrl()));
        }
        memoryCachePreviewedLocalAlbumEntity = list;
    }
    /**
     * 获取数据后清除掉，不再维护生命周期
     */
    public static ArrayList<LocalAlbumEntity> get() {

        // A null or empty cache both return a new empty list. An empty cached list is left in
        // place rather than nulled.
        if (null != memoryCachePreviewedLocalAlbumEntity && memoryCachePreviewedLocalAlbumEntity.size() != 0) {
            ArrayList<LocalAlbumEntity> data = memoryCachePreviewedLocalAlbumEntity;
            // Nulling the field after reading it makes the hand-off single-use.
            memoryCachePreviewedLocalAlbumEntity = null;
            return data;
        }
        return new ArrayList<>();
    }
    public static List<OnlineAlbumPhotoEntity> getOnline(){
        // getOnline uses the same cache as get, so after one set call only the first of the two
        // reads gets any data.
        if (null != memoryCachePreviewedLocalAlbumEntity && memoryCachePreviewedLocalAlbumEntity.size() != 0) {
            ArrayList<LocalAlbumEntity> data = memoryCachePreviewedLocalAlbumEntity;
            memoryCachePreviewedLocalAlbumEntity = null;
            List<OnlineAlbumPhotoEntity> list = new ArrayList<>();
            for (LocalAlbumEntity localAlbumEntity : data) {
                OnlineAlbumPhotoEntity onlineAlbumPhotoEntity = new OnlineAlbumPhotoEntity(localAlbumEntity.getId(),localAlbumEntity.getPath());
                list.add(onlineAlbumPhotoEntity);
            }

            return list;
        }
        return  new ArrayList<>();
    }

    /**
     * 清除数据
     */
    public static void clear() {
        if (null != memoryCachePreviewedLocalAlbumEntity) {
            // The list object itself is emptied, so a caller still holding the list passed to set
            // sees it emptied too.
            memoryCachePreviewedLocalAlbumEntity.clear();
        }
        memoryCachePreviewedLocalAlbumEntity = null;
    }



    /**
     * Selection list that persists between calls until clearChoiceArray; it becomes null after
     * clearing.
     */
    private static ArrayList<LocalAlbumEntity> memoryCacheDisplayLocalAlbumEntity = new ArrayList<>();

    /**
     * 获取数据
     */
    public static ArrayList<LocalAlbumEntity> getChoiceArray() {
        if (null != memoryCacheDisplayLocalAlbumEntity && memoryCacheDisplayLocalAlbumEntity.size() != 0) {
            // The live list is returned, not a copy, so callers that add or remove items change
            // the cache directly.
            return memoryCacheDisplayLocalAlbumEntity;
        } else {
            // An empty list is replaced by a new one, so an empty list returned earlier is no
            // longer the cached one.
            memoryCacheDisplayLocalAlbumEntity = new ArrayList<>();
        }
        return memoryCacheDisplayLocalAlbumEntity;
    }

    /**
     * 更新列表
     */
    public static void updateChoiceArray(ArrayList<LocalAlbumEntity> data) {
        memoryCacheDisplayLocalAlbumEntity = data;
    }

    /**
     * 添加数据
     */
    public static int addChoiceArray(LocalAlbumEntity data) {
        // The field is null after clearChoiceArray, so it is recreated here on demand.
        if (null == memoryCacheDisplayLocalAlbumEntity) {
            memoryCacheDisplayLocalAlbumEntity = new ArrayList<>();
        }
        memoryCacheDisplayLocalAlbumEntity.add(data);
        // The size after the add is returned, so the first add after a clear returns 1.
        return memoryCacheDisplayLocalAlbumEntity.size();
    }

    /**
     * 清除数据
     */
    public static void clearChoiceArray() {
        if (null != memoryCacheDisplayLocalAlbumEntity) {
            memoryCacheDisplayLocalAlbumEntity.clear();
        }
        memoryCacheDisplayLocalAlbumEntity = null;
    }
}
