/*
 * Holds one item's layer, slice position and resource data for the COSPlay outfit code, and passes
 * it between Android components as a Parcelable. Remote URLs come in through the constructors.
 * Local paths and is-old flags are either passed in or set later through setters, and
 * defaultConfig fills a subset of fields from a JSON object. hasResourceAppendComplete compares
 * which slice URLs are present with which local paths are filled. writeToParcel, readFromParcel
 * and the Parcel constructor share one fixed field order, and clone rebuilds a copy through the
 * full constructor.
 */
package com.pelnoren.chunk.app.cosplay.info.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.cosplay.util.CosPlayConfig;
import com.pelnoren.chunk.app.tools.other.ResConfManager;

import org.json.JSONObject;

/**
 * <p>COSPlay中装扮辅助信息实体</p>
 *
 */
public class BaseAssistInfo implements Parcelable {

    private int itemId; // 产品编号
    private int gender; // 性别
    private int categoryId; // 产品类型
    private int layerUpper; // 上层
    private int layerLower; // 下层
    private int slicePosX; // 切图坐标系X
    private int slicePosY; // 切图坐标系Y
    private String upperSliceUrl; // 上层切图
    private String lowerSliceUrl; // 下层切图
    private int effectLayer; // 特效图层
    /**
     * hasEffect is true only when this is non-null and non-empty.
     */
    private String resourceUrl; // 资源包
    private String resourcePreviewUrl; // 预览资源
    /**
     * The short constructor sets this to an empty string, and defaultConfig fills it from the
     * picUp key; hasResourceAppendComplete reads it together with lowerSlicePath.
     */
    private String upperSlicePath;
    private boolean upperResourceIsOld; //是否已被覆盖
    private String lowerSlicePath;
    private boolean lowerResourceIsOld; //是否已被覆盖
    private String resourcePath;
    private boolean effectResourceIsOld; //是否已被覆盖
    private String resourcePreviewPath;
    private boolean effectPreviewResourceIsOld; //是否已被覆盖
    /**
     * The constructors set this to 1 for AssistType.PRODUCT, 2 for DEBRIS and 0 for anything else;
     * setEffectType and the Parcel readers store any value unchanged.
     */
    @ResConfManager.EffectType
    private int effectType;
    /**
     * Only the last constructor, setDefault and the Parcel readers set this. When it is true,
     * hasResourceAppendComplete ignores the URLs and checks only the slice paths.
     */
    private boolean isDefault;

    /**
     * Leaves every field at its Java default (0, null, false), unlike the short constructor, which
     * sets the path fields to empty strings.
     */
    public BaseAssistInfo() {
    }

    /**
     * Builds an item from URLs alone: all four local paths become empty strings and all four
     * is-old flags become false. As a result, hasResourceAppendComplete returns false until a
     * needed path is set through a setter.
     */
    public BaseAssistInfo(int itemId, int categoryId, int layerUpper, int layerLower, int gender, int slicePosX, int slicePosY, String upperSliceUrl, String lowerSliceUrl, int effectLayer, String resourceUrl, String resourcePreviewUrl, @AssistType int type) {
        this(itemId, categoryId, layerUpper, layerLower, gender,
                slicePosX, slicePosY, upperSliceUrl, "",false, lowerSliceUrl, "", false,
                effectLayer, resourceUrl, "", false, resourcePreviewUrl, "", false, type);
    }

    /**
     * BaseInfo数据构造方法
     *
     * @param itemId 产品编号
     * @param categoryId 产品类型
     * @param layerUpper 上层
     * @param layerLower 下层
     * @param gender 性别
     * @param slicePosX 切图坐标系X
     * @param slicePosY 切图坐标系Y
     * @param upperSliceUrl upperSliceUrl
     * @param upperSlicePath upperSlicePath
     * @param upperResourceIsOld 上层资源 是否被覆盖
     * @param lowerSliceUrl lowerSliceUrl
     * @param lowerSlicePath lowerSlicePath
     * @param lowerResourceIsOld 下层资源 是否被覆盖
     * @param effectLayer effectLayer
     * @param resourceUrl resourceUrl
     * @param resourcePath resourcePath
     * @param effectResourceIsOld 特效资源 是否被覆盖
     * @param resourcePreviewUrl resourcePreviewUrl
     * @param resourcePreviewPath resourcePreviewPath
     * @param effectPreviewResourceIsOld 预览资源 是否被覆盖
     */
    public BaseAssistInfo(int itemId, int categoryId, int layerUpper, int layerLower, int gender, int slicePosX, int slicePosY, String upperSliceUrl, String upperSlicePath, boolean upperResourceIsOld, String lowerSliceUrl, String lowerSlicePath, boolean lowerResourceIsOld, int effectLayer, String resourceUrl, String resourcePath, boolean effectResourceIsOld, String resourcePreviewUrl, String resourcePreviewPath, boolean effectPreviewResourceIsOld, @AssistType int type) {
        // Copies each argument straight into its field with no null or range checks; only type is
        // translated, by the switch below.
        this.itemId = itemId;
        this.categoryId = categoryId;
        this.layerUpper = layerUpper;
        this.layerLower = layerLower;
        this.gender = gender;
        this.slicePosX = slicePosX;
        this.slicePosY = slicePosY;
        this.upperSliceUrl = upperSliceUrl;
        this.upperSlicePath = upperSlicePath;
        this.upperResourceIsOld = upperResourceIsOld;
        this.lowerSliceUrl = lowerSliceUrl;
        this.lowerSlicePath = lowerSlicePath;
        this.lowerResourceIsOld = lowerResourceIsOld;
        this.effectLayer = effectLayer;
        this.resourceUrl = resourceUrl;
        this.resourcePath = resourcePath;
        this.effectResourceIsOld = effectResourceIsOld;
        this.resourcePreviewUrl = resourcePreviewUrl;
        this.resourcePreviewPath = resourcePreviewPath;
        this.effectPreviewResourceIsOld = effectPreviewResourceIsOld;
        // Maps the assist type to an effect type: PRODUCT (1) gives 1, DEBRIS (2) gives 2, and any
        // other value, such as 0 or 3, gives 0. The stored effectType is therefore always 0, 1 or
        // 2 after construction.
        switch (type){
            case AssistType.PRODUCT:
                this.effectType = 1;
                break;
            case AssistType.DEBRIS:
                this.effectType = 2;
                break;
            default:
                this.effectType = 0;
        }
    }

    /**
     * BaseInfo数据构造方法
     *
     * @param itemId 产品编号
     * @param categoryId 产品类型
     * @param layerUpper 上层
     * @param layerLower 下层
     * @param gender 性别
     * @param slicePosX 切图坐标系X
     * @param slicePosY 切图坐标系Y
     * @param upperSliceUrl upperSliceUrl
     * @param upperSlicePath upperSlicePath
     * @param upperResourceIsOld 上层资源 是否被覆盖
     * @param lowerSliceUrl lowerSliceUrl
     * @param lowerSlicePath lowerSlicePath
     * @param lowerResourceIsOld 下层资源 是否被覆盖
     * @param effectLayer effectLayer
     * @param resourceUrl resourceUrl
     * @param resourcePath resourcePath
     * @param effectResourceIsOld 特效资源 是否被覆盖
     * @param resourcePreviewUrl resourcePreviewUrl
     * @param resourcePreviewPath resourcePreviewPath
     * @param effectPreviewResourceIsOld 预览资源 是否被覆盖
     * @param effectType 特效类型
     * @param isDefault 是否为默认装扮
     */
    public BaseAssistInfo(int itemId, int categoryId, int layerUpper, int layerLower, int gender, int slicePosX, int slicePosY,
                          String upperSliceUrl, String upperSlicePath, boolean upperResourceIsOld, String lowerSliceUrl,
                          String lowerSlicePath, boolean lowerResourceIsOld, int effectLayer, String resourceUrl,
                          String resourcePath, boolean effectResourceIsOld, String resourcePreviewUrl,
                          String resourcePreviewPath, boolean effectPreviewResourceIsOld, @AssistType int effectType, boolean isDefault) {
        // Passes effectType in the type slot, so it goes through the same switch: 1 and 2 are kept
        // and any other value is stored as 0.
        this(itemId, categoryId, layerUpper, layerLower, gender, slicePosX, slicePosY, upperSliceUrl,
                upperSlicePath, upperResourceIsOld, lowerSliceUrl, lowerSlicePath, lowerResourceIsOld, effectLayer,
                resourceUrl, resourcePath, effectResourceIsOld, resourcePreviewUrl, resourcePreviewPath,
                effectPreviewResourceIsOld, effectType);
        // Set after delegation because the delegated constructor has no isDefault parameter and
        // leaves it false.
        this.isDefault = isDefault;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getLayerUpper() {
        return layerUpper;
    }

    public void setLayerUpper(int layerUpper) {
        this.layerUpper = layerUpper;
    }

    public int getLayerLower() {
        return layerLower;
    }

    public void setLayerLower(int layerLower) {
        this.layerLower = layerLower;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getSlicePosX() {
        return slicePosX;
    }

    public void setSlicePosX(int slicePosX) {
        this.slicePosX = slicePosX;
    }

    public int getSlicePosY() {
        return slicePosY;
    }

    public void setSlicePosY(int slicePosY) {
        this.slicePosY = slicePosY;
    }

    public String getUpperSliceUrl() {
        return upperSliceUrl;
    }

    public void setUpperSliceUrl(String upperSliceUrl) {
        this.upperSliceUrl = upperSliceUrl;
    }

    public String getLowerSliceUrl() {
        return lowerSliceUrl;
    }

    public void setLowerSliceUrl(String lowerSliceUrl) {
        this.lowerSliceUrl = lowerSliceUrl;
    }

    public int getEffectLayer() {
        return effectLayer;
    }

    public void setEffectLayer(int effectLayer) {
        this.effectLayer = effectLayer;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing or blank resource URL means no
     * effect.
     */
    public boolean hasEffect() {
        return !TextUtils.isEmpty(resourceUrl);
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getResourcePreviewUrl() {
        return resourcePreviewUrl;
    }

    public void setResourcePreviewUrl(String resourcePreviewUrl) {
        this.resourcePreviewUrl = resourcePreviewUrl;
    }

    public String getUpperSlicePath() {
        return upperSlicePath;
    }

    public boolean isUpperResourceIsOld() {
        return upperResourceIsOld;
    }

    public void setUpperResourceIsOld(boolean upperResourceIsOld) {
        this.upperResourceIsOld = upperResourceIsOld;
    }

    public boolean isLowerResourceIsOld() {
        return lowerResourceIsOld;
    }

    public void setLowerResourceIsOld(boolean lowerResourceIsOld) {
        this.lowerResourceIsOld = lowerResourceIsOld;
    }
    public boolean isEffectResourceIsOld() {
        return effectResourceIsOld;
    }

    public void setEffectResourceIsOld(boolean effectResourceIsOld) {
        this.effectResourceIsOld = effectResourceIsOld;
    }

    public void setUpperSlicePath(String upperSlicePath) {
        this.upperSlicePath = upperSlicePath;
    }

    public String getLowerSlicePath() {
        return lowerSlicePath;
    }

    public void setLowerSlicePath(String lowerSlicePath) {
        this.lowerSlicePath = lowerSlicePath;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * 默认装扮设置
     */
    public void defaultConfig(JSONObject data){
        // A null object leaves the item unchanged. Otherwise only the id, category, layers,
        // gender, upper slice path and, when present, the coordinates are overwritten; URLs, the
        // lower path, the flags, effectType and isDefault keep their values.
        if(null != data){

            // optInt returns 0 for a missing or non-numeric key, so absent keys reset these fields
            // to 0 rather than keeping their old values.
            this.itemId = data.optInt("id");
            this.categoryId = data.optInt("categoryId");
            this.layerUpper = data.optInt("layerUpper", 0);
            this.layerLower = data.optInt("layerLower", 0);
            this.gender = data.optInt("gender");

            // optString yields an empty string for a missing picUp, and that empty string is still
            // passed through CosPlayConfig.localPath.
            this.upperSlicePath = CosPlayConfig.localPath(data.optString("picUp"));

            JSONObject coordinate = data.optJSONObject("coordinate");

            // Without a coordinate object, the previous slicePosX and slicePosY are kept; with
            // one, a missing x or y becomes 0.
            if(null != coordinate){
                this.slicePosX = coordinate.optInt("x");
                this.slicePosY = coordinate.optInt("y");
            }
        }
    }

    public String getResourcePreviewPath() {
        return resourcePreviewPath;
    }

    public void setResourcePreviewPath(String resourcePreviewPath) {
        this.resourcePreviewPath = resourcePreviewPath;
    }

    public boolean getEffectPreviewResourceIsOld() {
        return effectPreviewResourceIsOld;
    }

    public void setEffectPreviewResourceIsOld(boolean effectPreviewResourceIsOld) {
        this.effectPreviewResourceIsOld = effectPreviewResourceIsOld;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    @ResConfManager.EffectType
    public int getEffectType() {
        return effectType;
    }

    /**
     * Stores the value as given; only the constructors remap it through the AssistType switch.
     */
    public void setEffectType(@ResConfManager.EffectType int effectType) {
        this.effectType = effectType;
    }

    /**
     * Decides completeness from whether the path strings are empty, choosing which paths to
     * require by which URLs are set; no file is checked on disk.
     */
    public boolean hasResourceAppendComplete(){
        // 默认衣服的情况
        if(isDefault()){
            // A default item needs at least one slice path, whichever URLs it has. For example, a
            // set upper path and an empty lower path give true.
            return !TextUtils.isEmpty(getUpperSlicePath()) || !TextUtils.isEmpty(getLowerSlicePath());
        }
        String upUrl = getUpperSliceUrl();
        String lowUrl = getLowerSliceUrl();
        // 上层不为空
        // 下层为空
        if(!TextUtils.isEmpty(upUrl) && TextUtils.isEmpty(lowUrl)){
            // Only the upper URL is set, so only the upper path matters. For example, a non-empty
            // upUrl, a null lowUrl and an empty upperSlicePath give false.
            return !TextUtils.isEmpty(getUpperSlicePath());
        }
        // 上层为空
        // 下层不为空
        else if(TextUtils.isEmpty(upUrl) && !TextUtils.isEmpty(lowUrl)){
            // Mirror case: only the lower URL is set, so only the lower path is checked.
            return !TextUtils.isEmpty(getLowerSlicePath());
        }
        // 上下都存在的情况
        else if(!TextUtils.isEmpty(upUrl) && !TextUtils.isEmpty(lowUrl)){
            // Both URLs are set, so both paths must be non-empty; one empty path gives false.
            return !TextUtils.isEmpty(getUpperSlicePath()) && !TextUtils.isEmpty(getLowerSlicePath());
        }
        // Neither URL is set, so a non-default item never counts as complete.
        return false;
    }

    /**
     * Builds a separate object through the full constructor, sharing the same immutable String
     * values. Because effectType passes through the type switch again, a value other than 1 or 2
     * set by setEffectType or read from a Parcel comes back as 0 in the copy.
     */
    @Override
    public BaseAssistInfo clone() {
        BaseAssistInfo info = new BaseAssistInfo(itemId, categoryId, layerUpper, layerLower, gender,
                slicePosX, slicePosY, upperSliceUrl, upperSlicePath, upperResourceIsOld, lowerSliceUrl,
                lowerSlicePath, lowerResourceIsOld, effectLayer, resourceUrl, resourcePath, effectResourceIsOld,
                resourcePreviewUrl, resourcePreviewPath, effectPreviewResourceIsOld, effectType, isDefault);
        return info;
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild instances from a Parcel
     * through the protected Parcel constructor, and to allocate typed arrays.
     */
    public static final Creator<BaseAssistInfo> CREATOR = new Creator<BaseAssistInfo>() {
        public BaseAssistInfo createFromParcel(Parcel source) {
            return new BaseAssistInfo(source);
        }

        public BaseAssistInfo[] newArray(int size) {
            return new BaseAssistInfo[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 22 values in a fixed order that readFromParcel and the Parcel constructor must read
     * back in exactly the same order. Adding, removing or reordering a value here without changing
     * both readers shifts every later value.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemId);
        dest.writeInt(this.categoryId);
        dest.writeInt(this.layerUpper);
        dest.writeInt(this.layerLower);
        dest.writeInt(this.gender);
        dest.writeInt(this.slicePosX);
        dest.writeInt(this.slicePosY);
        dest.writeString(this.upperSliceUrl);
        dest.writeString(this.lowerSliceUrl);
        dest.writeInt(this.effectLayer);
        dest.writeString(this.resourceUrl);
        dest.writeString(this.resourcePreviewUrl);
        dest.writeString(this.upperSlicePath);
        // Each boolean goes out as one byte, 1 for true and 0 for false; the readers treat any
        // non-zero byte as true.
        dest.writeByte((byte) (this.upperResourceIsOld ? 1 : 0));
        dest.writeString(this.lowerSlicePath);
        dest.writeByte((byte) (this.lowerResourceIsOld ? 1 : 0));
        dest.writeString(this.resourcePath);
        dest.writeByte((byte) (this.effectResourceIsOld ? 1 : 0));
        dest.writeString(this.resourcePreviewPath);
        dest.writeByte((byte) (this.effectPreviewResourceIsOld ? 1 : 0));
        // isDefault comes before effectType here, unlike the field and constructor order, and both
        // readers follow this order.
        dest.writeByte((byte) (this.isDefault ? 1 : 0));
        dest.writeInt(this.effectType);
    }

    /**
     * Refills this existing object from a Parcel in the write order, overwriting every field;
     * unlike the constructors, it reads effectType raw, without the type switch.
     */
    public void readFromParcel(Parcel source){
        this.itemId = source.readInt();
        this.categoryId = source.readInt();
        this.layerUpper = source.readInt();
        this.layerLower = source.readInt();
        this.gender = source.readInt();
        this.slicePosX = source.readInt();
        this.slicePosY = source.readInt();
        this.upperSliceUrl = source.readString();
        this.lowerSliceUrl = source.readString();
        this.effectLayer = source.readInt();
        this.resourceUrl = source.readString();
        this.resourcePreviewUrl = source.readString();
        this.upperSlicePath = source.readString();
        this.upperResourceIsOld = source.readByte() != 0;
        this.lowerSlicePath = source.readString();
        this.lowerResourceIsOld = source.readByte() != 0;
        this.resourcePath = source.readString();
        this.effectResourceIsOld = source.readByte() != 0;
        this.resourcePreviewPath = source.readString();
        this.effectPreviewResourceIsOld = source.readByte() != 0;
        this.isDefault = source.readByte() != 0;
        this.effectType = source.readInt();
    }

    /**
     * Used by CREATOR. It keeps the same read sequence as readFromParcel, so both must change
     * together with writeToParcel, and it takes effectType as written, without remapping.
     */
    protected BaseAssistInfo(Parcel dest) {
        this.itemId = dest.readInt();
        this.categoryId = dest.readInt();
        this.layerUpper = dest.readInt();
        this.layerLower = dest.readInt();
        this.gender = dest.readInt();
        this.slicePosX = dest.readInt();
        this.slicePosY = dest.readInt();
        this.upperSliceUrl = dest.readString();
        this.lowerSliceUrl = dest.readString();
        this.effectLayer = dest.readInt();
        this.resourceUrl = dest.readString();
        this.resourcePreviewUrl = dest.readString();
        this.upperSlicePath = dest.readString();
        this.upperResourceIsOld = dest.readByte() != 0;
        this.lowerSlicePath = dest.readString();
        this.lowerResourceIsOld = dest.readByte() != 0;
        this.resourcePath = dest.readString();
        this.effectResourceIsOld = dest.readByte() != 0;
        this.resourcePreviewPath = dest.readString();
        this.effectPreviewResourceIsOld = dest.readByte() != 0;
        this.isDefault = dest.readByte() != 0;
        this.effectType = dest.readInt();
    }
}
