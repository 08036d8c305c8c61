/*
 * One album photo, which comes either from a remote address (TYPE_URL) or from device storage
 * (TYPE_URI_OR_PATH), plus its selection flag and selection order number. setSelectIndex and the
 * two-argument setSelected raise UPDATE_NUMBER_STATE through notifyDataChanged, and next handles
 * that flag by passing selectIndex to the binder. getUri turns type, id and path into a string a
 * loader can use, and caches it. As a Parcelable, the parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.pelnoren.chunk.controller.album.info;

import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.binding.Bindable;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class LocalAlbumEntity extends Bindable<LocalAlbumEntity.LocalAlbumEntityBinder> implements Parcelable{


    /**
     * path holds a remote address; getUri drops anything from the first "?" onward.
     */
    public static final int TYPE_URL = 1;

    /**
     * path holds a local file path, and id may hold a media store id.
     */
    public static final int TYPE_URI_OR_PATH = 3;

    /**
     * 资源类型
     */
    @Type
    public final int type ;

    /**
     * Source retention only, so the annotation is gone at runtime and nothing checks the value
     * given.
     */
    @Retention( RetentionPolicy.SOURCE )
    public @interface Type{
    }


    /**
     * Flag passed to notifyDataChanged when the selection number changes and matched in next.
     */
    public static final int UPDATE_NUMBER_STATE = 1;
    /**
     * 照片ID
     */
    private String id;
    /**
     * 名称
     */
    private String name;
    /**
     * 时间
     */
    private long dateTime;
    /**
     * 路径
     */
    private String path;
    /**
     * 是否选中
     */
    private boolean selected = false;
    /**
     * 选中的排序
     */
    private int selectIndex = 0;




    /**
     * path is the base url followed by the JSON "url" field. For example, base "base/" and field
     * "a.jpg?w=1" give "base/a.jpg?w=1", which getUri later trims to "base/a.jpg". A missing key
     * makes optString return an empty string.
     */
    public LocalAlbumEntity(JSONObject jsonObject, String url){
        this.type = TYPE_URL;
        id = jsonObject.optString("photoId");
        path = url + jsonObject.optString("url");
    }


    //预览传参构建模型
    public LocalAlbumEntity(String id , String path){
        // name stays null and dateTime stays 0 for photos built this way.
        this.type = TYPE_URL;
        this.id = id;
        this.path = path;
    }


    public LocalAlbumEntity(String id, String name, long dateTime, String path) {
        this.type = TYPE_URI_OR_PATH;
        this.id = id;
        this.name = name;
        this.dateTime = dateTime;
        this.path = path;
    }

    public LocalAlbumEntity(@Type int type, String path) {
        this.type = type;
        this.path = path;
    }

    /**
     * The order mirrors writeToParcel, with type read last; the final field is assigned here.
     */
    protected LocalAlbumEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
        dateTime = in.readLong();
        path = in.readString();
        selected = in.readByte() != 0;
        selectIndex = in.readInt();
        type = in.readInt();
    }

    @Override
    protected void next(int stateFlag, LocalAlbumEntityBinder binder, Object extras) {
        // Only the number-state flag is handled; the binder gets the current selectIndex.
        if (UPDATE_NUMBER_STATE == stateFlag) {
            binder.onUpdateNumberStateChanged(selectIndex);
        }
    }

    @Override
    protected void checkBinder(int stateFlag,LocalAlbumEntityBinder binder) throws IllegalArgumentException {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        // The binder is notified only when the value actually changes, so setting the same index
        // twice gives one callback.
        if (this.selectIndex != selectIndex) {
            this.selectIndex = selectIndex;
            notifyDataChanged(UPDATE_NUMBER_STATE);
        }
    }

    /**
     * This variant does not notify any binder.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelected(boolean selected, int selectIndex) {
        // A change to either field triggers one notification, but the binder receives only
        // selectIndex.
        if (this.selected != selected || this.selectIndex != selectIndex) {
            this.selected = selected;
            this.selectIndex = selectIndex;
            notifyDataChanged(UPDATE_NUMBER_STATE);
        }
    }

    /**
     * Cached result of getUri. No setter resets it, so it is kept once computed.
     */
    private String mUri ;
    /**
     * 获取内容的位置
     *
     * @return 可以被loader加载的url
     */
    public String getUri() {
        // A null or empty cache is recomputed. When a TYPE_URL path is null, the result stays null
        // and is recomputed on every call.
        if (mUri == null || mUri.length() <= 0) {
            if(type == TYPE_URL){
                mUri = path;
                if(null!=mUri){
                    int index = mUri.indexOf("?");
                    if(index > -1){
                        mUri = path.substring(0,index);
                    }

                }

            }else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !TextUtils.isEmpty(id)) {
                    Uri uri = Uri.parse(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                    + File.separator + id);
                    mUri = uri.toString();
                } else {
                    mUri = "file://" + path;
                }
            }



        }

        return mUri;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mUri is not written, so an unparcelled copy computes it again on first use.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeLong(dateTime);
        dest.writeString(path);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(selectIndex);
        dest.writeInt(type);
    }

    public static final Creator<LocalAlbumEntity> CREATOR = new Creator<LocalAlbumEntity>() {
        @Override
        public LocalAlbumEntity createFromParcel(Parcel in) {
            return new LocalAlbumEntity(in);
        }

        @Override
        public LocalAlbumEntity[] newArray(int size) {
            return new LocalAlbumEntity[size];
        }
    };

    /**
     * Receives the entity's new selection number whenever UPDATE_NUMBER_STATE is handled.
     */
    public interface LocalAlbumEntityBinder{
        void onUpdateNumberStateChanged(int newNumber);
    }

}
