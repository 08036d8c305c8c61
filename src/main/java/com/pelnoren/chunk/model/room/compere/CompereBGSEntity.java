/*
 * Describes one downloadable host background sound in a category: effect id, multi-language name,
 * download url and md5, plus a local file that the generator derives from id and md5. Three
 * mutable UI flags, for downloading, editing and favorites, each fire their own event code through
 * Bindable when they change. checkBinder rejects a binder that lacks the matching sub-interface,
 * and next sends each event to that sub-interface's callback. The package-private constructor
 * means entities are built during category parsing.
 */
package com.pelnoren.chunk.model.room.compere;

import com.pelnoren.chunk.app.tools.binding.Bindable;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import java.io.File;

import org.json.JSONObject;

/**
 * 主持背景词
 */
public final class CompereBGSEntity extends Bindable<CompereBGSEntity.CompereBGSBinder> implements IEntity {

    /**
     * Event codes for notifyDataChanged; each pairs with one binder sub-interface in checkBinder
     * and next.
     */
    public static final int DOWNLOAD_STATE = 1;

    public static final int EDIT_STATE = 2;

    public static final int FAVORITES_STATE = 3;

    /**
     * 分类ID
     */
    private final int classifyId;

    /**
     * 分类颜色
     */
    private final int color;

    /**
     * 特效ID
     */
    private int effectId;

    /**
     * 多语言名称
     */
    private MultiLanguageString name;

    /**
     * 下载链接
     */
    private String url;

    /**
     * 文件md5值
     */
    private String md5;

    /**
     * 特效文件保存地址
     */
    public final File localFile;

    /**
     * 编辑状态（如是：在删除或收藏状态下）
     */
    private boolean isEditing;

    /**
     * 是否已经加入常用词
     */
    private boolean isAddedToFavorites;

    /**
     * 下载状态
     */
    private boolean isDownloading;


    CompereBGSEntity(RoomCompereBGSFileGenerator generator, int classifyId, int color, JSONObject jsonObject) {
        this.classifyId = classifyId;
        this.color = color;
        initSelf(jsonObject);
        // Must run after initSelf because it needs the parsed effectId and md5; with null JSON the
        // generator receives -1 and null.
        localFile = generator.generateEffectFile(effectId, md5);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {

        if (jsonObject != null) {
            // A missing id gives -1, which fails assertSelfNonNull.
            effectId = jsonObject.optInt("effectId", -1);
            name = new MultiLanguageString(jsonObject.optJSONObject("names"));
            // Missing keys give empty strings, which assertSelfNonNull rejects by length.
            url = jsonObject.optString("url");
            md5 = jsonObject.optString("md5");
        } else {
            effectId = -1;
            name = null;
            url = null;
            md5 = null;
        }

    }

    @Override
    public boolean assertSelfNonNull() {
        //影响这里标志的字段如下：
        //effectId、name、url、md5
        if (effectId >= 0 && (name != null && name.hasContent()) && (url != null && url.length() > 0) && (md5 != null && md5.length() > 0)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void next(int earlyData, CompereBGSBinder tuneCompereBinder, Object param) {
        // Each event reaches only a binder of the matching sub-interface, and other binders are
        // skipped here.
        if (earlyData == DOWNLOAD_STATE) {
            if (tuneCompereBinder instanceof CompereBGSDownloadStatusBinder)
                ((CompereBGSDownloadStatusBinder) tuneCompereBinder).onDownloadStatusChanged(this, isDownloading);
        } else if (earlyData == EDIT_STATE) {
            if (tuneCompereBinder instanceof CompereBGSEditStatusBinder)
                ((CompereBGSEditStatusBinder) tuneCompereBinder).onEditStatusChanged(this, isEditing);
        } else if (FAVORITES_STATE == earlyData) {
            if (tuneCompereBinder instanceof CompereBGSFavoritesStatusBinder)
                ((CompereBGSFavoritesStatusBinder) tuneCompereBinder).onFavoritesStatusChanged(this, isAddedToFavorites);
        }
    }

    @Override
    protected void checkBinder(int earlyData, CompereBGSBinder binder) throws IllegalArgumentException {
        // Throws when a binder is registered for an event its type cannot handle; unknown event
        // codes pass.
        if (earlyData == DOWNLOAD_STATE) {
            if (!(binder instanceof CompereBGSDownloadStatusBinder)) {
                throw new IllegalArgumentException();
            }
        } else if (earlyData == EDIT_STATE) {
            if (!(binder instanceof CompereBGSEditStatusBinder)) {
                throw new IllegalArgumentException();
            }
        } else if (FAVORITES_STATE == earlyData) {
            if (!(binder instanceof CompereBGSFavoritesStatusBinder)) {
                throw new IllegalArgumentException();
            }
        }
    }

    public int getClassifyId() {
        return classifyId;
    }

    public int getColor() {
        return color;
    }

    public int getEffectId() {
        return effectId;
    }

    public MultiLanguageString getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean editing) {
        // Only a real change of value notifies, and the same holds for the favorites and download
        // setters.
        if (isEditing != editing) {
            this.isEditing = editing;
            notifyDataChanged(EDIT_STATE);
        }
    }

    public boolean isAddedToFavorites() {
        return isAddedToFavorites;
    }

    public void setAddedToFavorites(boolean addedToFavorites) {
        if (this.isAddedToFavorites != addedToFavorites) {
            this.isAddedToFavorites = addedToFavorites;
            notifyDataChanged(FAVORITES_STATE);
        }
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        if (isDownloading != downloading) {
            isDownloading = downloading;
            notifyDataChanged(DOWNLOAD_STATE);
        }
    }

    /**
     * Marker base type; binders implement one or more of the sub-interfaces below to receive
     * specific events.
     */
    public interface CompereBGSBinder {

    }

    public interface CompereBGSDownloadStatusBinder extends CompereBGSBinder {
        public void onDownloadStatusChanged(CompereBGSEntity compereBGSEntity, boolean idDownloading);
    }

    public interface CompereBGSEditStatusBinder extends CompereBGSBinder {
        public void onEditStatusChanged(CompereBGSEntity compereBGSEntity, boolean enableEdit);
    }

    public interface CompereBGSFavoritesStatusBinder extends CompereBGSBinder {
        public void onFavoritesStatusChanged(CompereBGSEntity compereBGSEntity, boolean isAdded);
    }

}
