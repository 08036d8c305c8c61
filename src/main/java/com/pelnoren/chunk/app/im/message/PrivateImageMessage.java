/*
 * Models a private image chat message and holds its image URL, fix-wish flag, rotation and extra
 * image JSON. There are three ways to create one: parse a received payload through Builder when it
 * has a jsonObject, build an outgoing message from Builder with a url, or restore one from stored
 * content JSON with a target user and msgId. getSubContentJson writes the content for sending, and
 * getSubContentJsonDb adds the url for the local store. generateOriginalImageUri picks the display
 * URI by icon type: received messages use the imgExtJson variants that toContentJson parses, and
 * sent messages use the local path. The static onParseImageElemToList overloads turn IM SDK image
 * data into that same JSON array shape.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.tencent.imsdk.v2.V2TIMImageElem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateImageMessage extends PrivateAbstractMessage {

    private static final String KEY_TYPE = "type";
    private static final String KEY_IMG_EXT_JSON = "imgExtJson";
    public static final String KEY_FIX_WISH = "fixWish";
    public static final String KEY_ROTATION = "rotation";
    private static final String KEY_URL = "url";
    /**
     * This is the value that needFixWish and getPushDes test for, so writing it through
     * Builder.setFixWish marks a message as a fix-wish message.
     */
    public static final int DEFAULT_VALUE_KEY_FIX_WISH = 1;

    private volatile String url;
    private volatile int fixWish = 0;//默认不是修复心愿, 1才是修复心愿
    private volatile int type;
    private volatile int rotation;

    private String imgExtJson;

    /**
     * The null and -1 values mean nothing is cached until cacheImageInformation is called. These
     * fields are never written by getSubContentJson or getSubContentJsonDb, so they last only as
     * long as this object.
     */
    private String cachedUri = null;
    private int cachedWidth = -1;
    private int cachedHeight = -1;

    /**
     * This is the received-message path, used by Builder.build when a jsonObject is present. A
     * null or key-less content object throws JSONException, and build turns that into a null
     * result.
     */
    private PrivateImageMessage(int platformType, JSONObject jsonObject, JSONObject contentJsonObj) throws JSONException {
        super(platformType, jsonObject, ContentType.IMAGE);
        if (contentJsonObj == null || contentJsonObj.length() == 0) {
            throw new JSONException("content json is empty");
        }

        // optString gives "" and optInt gives 0 for missing keys, so a payload without fixWish is
        // treated as a normal image.
        url = contentJsonObj.optString(KEY_URL);
        fixWish = contentJsonObj.optInt(KEY_FIX_WISH);
        rotation = contentJsonObj.optInt(KEY_ROTATION);

        this.mIconType = IconType.IMAGE_RECEIVE;
        this.mContentType = ContentType.IMAGE;
        // Status 53 with UNREAD marks an incoming message, while the two send paths use status 2
        // and READ.
        this.mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    /**
     * This is the outgoing-message path, reached only when Builder.build has no jsonObject and has
     * a non-empty url. type is taken from the content type code so getType matches what
     * getSubContentJson writes.
     */
    private PrivateImageMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        this.mIconType = IconType.IMAGE_SEND;
        this.mContentType = ContentType.IMAGE;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;

        this.url = builder.url;
        this.fixWish = builder.fixWish;
        this.rotation = builder.rotation;
        type = getContentType().Code;
    }

    /**
     * Restores a message from content JSON in the shape written by getSubContentJsonDb, including
     * url, which the wire format leaves out. Malformed JSON is swallowed, so url and imgExtJson
     * stay null and isValid reports false.
     */
    public PrivateImageMessage(BaseUserEntity targetUser, long msgId, String contentJson) {
        super(targetUser, "CHAT_PRIVATE", msgId, 1);

        this.mIconType = IconType.IMAGE_SEND;
        this.mContentType = ContentType.IMAGE;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
        if (!TextUtils.isEmpty(contentJson)) {
            try {
                JSONObject jsonObject = new JSONObject(contentJson);
                type = jsonObject.optInt(KEY_TYPE);
                url = jsonObject.optString(KEY_URL);
                fixWish = jsonObject.optInt(KEY_FIX_WISH);
                imgExtJson = jsonObject.optString(KEY_IMG_EXT_JSON);
                rotation = jsonObject.optInt(KEY_ROTATION);
            } catch (JSONException e) {

            }
        }
    }


    public String getImgExtJson() {
        return imgExtJson;
    }

    public void setImgExtJson(String imgExtJson) {
        this.imgExtJson = imgExtJson;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * Never returns null, so callers such as generateOriginalImageUri can concatenate it safely.
     */
    public String getUrl() {
        if (url == null)
            return "";
        else
            return url;
    }


    public boolean needFixWish() {
        return fixWish == 1;
    }


    /**
     * The values are stored as given, with no checks, so a caller can reuse a URI and size it has
     * already resolved instead of recomputing them.
     */
    public void cacheImageInformation(String uri, int width, int height) {
        this.cachedUri = uri;
        this.cachedWidth = width;
        this.cachedHeight = height;
    }

    public String getCachedUri() {
        return cachedUri;
    }

    public int getCachedWidth() {
        return cachedWidth;
    }

    public int getCachedHeight() {
        return cachedHeight;
    }

    /**
     * 生成图片显示的uri 选择最大的一张图来显示
     */
    public String generateOriginalImageUri() {
        String result = "";
        switch (mIconType) {
            case IMAGE_RECEIVE:
            case IMAGE_RECEIVE_WITH_TIME:
            case IMAGE_SEND_FROM_SERVER:
                // A null or invalid imgExtJson gives an empty list, so the method falls through to
                // an empty result.
                ArrayList<PrivateImageMessage.ImageInfo> imageInfos = toContentJson(getImgExtJson());
                int maxWidth = 0, maxHeight = 0;
                for (int i = 0; i < imageInfos.size(); i++) {
                    ImageInfo item = imageInfos.get(i);
                    if (item != null) {
                        int wid = (int) item.getWidth();
                        int height = (int) item.getHeight();
                        // Width and height must both be strictly larger than the current best, so
                        // an image that is wider but shorter never replaces it.
                        if (wid > 0 && wid > maxWidth && height > 0 && height > maxHeight) {
                            maxWidth = wid;
                            maxHeight = height;
                            result = item.getUrl();
                        }
                    }
                }
                if (result != null && result.length() > 0)
                    return result;
                for (int i = 0; i < imageInfos.size(); i++) {
                    ImageInfo item = imageInfos.get(i);
                    if (item != null) {
                        result = item.getUrl();
                        if (result != null && result.length() > 0)
                            return result;
                    }
                }
                break;
            case IMAGE_SEND:
            case IMAGE_SEND_WITH_TIME:
                result = "file://" + getUrl();
                break;
            default:
                break;
        }
        return result;

    }


    public int getType() {
        return type;
    }


    public int getFixWish() {
        return fixWish;
    }

    public int getRotation() {
        return rotation;
    }

    @Override
    public boolean isValid() {
        // Valid only when the base check passes and at least one of url or imgExtJson is
        // non-empty.
        boolean result = super.isValid();
        if (result) {
            if (!(TextUtils.isEmpty(url) && TextUtils.isEmpty(imgExtJson))) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_TYPE, getContentType().Code);
        jsonObject.put(KEY_IMG_EXT_JSON, imgExtJson != null ? imgExtJson : "");
        jsonObject.put(KEY_FIX_WISH, fixWish);
        jsonObject.put(KEY_ROTATION, rotation);
        return jsonObject;
    }

    /**
     * Builds on the wire content and adds url, which the targetUser constructor reads back when
     * restoring.
     */
    public JSONObject getSubContentJsonDb() throws JSONException {
        JSONObject jsonObject = getSubContentJson();
        if (jsonObject != null) {
            jsonObject.put(KEY_URL, url != null ? url : "");
            jsonObject.put(KEY_FIX_WISH, fixWish);
        }
        return jsonObject;
    }

    /**
     * Each array entry becomes one ImageInfo. Missing numbers become 0 and missing strings become
     * "". uuid is read with getString, so an entry without it throws, which stops parsing and
     * keeps only the entries already added. Null or invalid JSON gives an empty list.
     */
    public ArrayList<ImageInfo> toContentJson(String imageInfoJson) {
        ArrayList<ImageInfo> list = new ArrayList<>();
        if (imageInfoJson != null) {
            try {
                JSONArray jsonArray = new JSONArray(imageInfoJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ImageInfo info = new ImageInfo();
                    JSONObject item = jsonArray.optJSONObject(i);
                    info.setHeight(item.optInt("height"));
                    info.setWidth(item.optInt("width"));
                    info.setIdentifier(item.optString("identifier"));
                    info.setSize(item.optInt("size"));
                    info.setType(item.optInt("type"));
                    info.setUrl(item.optString("url"));
                    info.setUuid(item.getString("uuid"));
                    list.add(info);
                }
            } catch (JSONException e) {

            }

        }
        return list;
    }

    /**
     * Writes one object per SDK image with the lower-case keys that toContentJson reads
     * (identifier is not written). A null element gives null, and so does any exception thrown
     * while converting.
     */
    public static JSONArray onParseImageElemToList(V2TIMImageElem v2TIMImageElem) {
        if (v2TIMImageElem != null) {
            try {
                List<V2TIMImageElem.V2TIMImage> list = v2TIMImageElem.getImageList();
                JSONArray ja = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    V2TIMImageElem.V2TIMImage v2TIMImage = list.get(i);
                    JSONObject obj = new JSONObject();
                    obj.put("url", v2TIMImage.getUrl());
                    obj.put("height", v2TIMImage.getHeight());
                    obj.put("width", v2TIMImage.getWidth());
                    obj.put("size", v2TIMImage.getSize());
                    obj.put("type", v2TIMImage.getType());
                    obj.put("uuid", v2TIMImage.getUUID());
                    ja.put(obj);
                }
                return ja;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Converts entries with capitalized keys (URL, Height, Width, Size, Type) into the lower-case
     * format and stamps the same uuid on every entry. Null array entries are skipped, and a null
     * array or any exception gives null.
     */
    public static JSONArray onParseImageElemToList(String uuid, JSONArray ja) {
        if (ja != null) {
            try {
                JSONArray jaoResult = new JSONArray();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.optJSONObject(i);
                    if (obj != null) {
                        JSONObject v2TIMImage = new JSONObject();
                        v2TIMImage.put("url", obj.optString("URL"));
                        v2TIMImage.put("height", obj.optLong("Height"));
                        v2TIMImage.put("width", obj.optLong("Width"));
                        v2TIMImage.put("size", obj.optLong("Size"));
                        v2TIMImage.put("type", obj.optInt("Type"));
                        v2TIMImage.put("uuid", uuid);
                        jaoResult.put(v2TIMImage);
                    }
                }
                return jaoResult;
            } catch (Exception e) {
                return null;
            }

        }
        return null;
    }

    @Override
    public String getPushDes() {
        // Fix-wish images get their own push text instead of the generic image text.
        if (fixWish == 1) {
            return ChatMessageTextUtil.createIMFixWishMsgText();
        } else {
            return ChatMessageTextUtil.createIMOverImagePrivateMsgText();
        }

    }

    /**
     * Collects either a received payload (jsonObject plus content object) or outgoing fields (url,
     * fixWish, rotation), and build picks the matching constructor.
     */
    public static class Builder extends PrivateAbstractMessage.Builder<PrivateImageMessage, Builder> {

        protected String url;

        private int fixWish;
        private int rotation;

        public Builder(int minIMVersion, String msgId, JSONObject jsonObject, JSONObject contentJsonObject) {
            super(minIMVersion, msgId, jsonObject, contentJsonObject);
        }

        public Builder() {
            super(1);
        }

        protected Builder(int minIMVersion, String chatType) {
            super(minIMVersion, chatType);
        }


        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public PrivateImageMessage build() {
            // A jsonObject takes precedence, so any url set on the builder is ignored. msgId is
            // applied after construction because the parsing constructor does not take it.
            if (jsonObject != null) {
                try {
                    PrivateImageMessage message = new PrivateImageMessage(minIMVersion, jsonObject, jsonContentObject);
                    message.setMsgId(msgId);
                    return message;
                } catch (JSONException e) {
                    return null;
                }
            } else if (!TextUtils.isEmpty(url)) {
                return new PrivateImageMessage(this);
            }
            return null;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return getSubBuilder();
        }

        public Builder setFixWish(int fixWish) {
            this.fixWish = fixWish;
            return getSubBuilder();
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return getSubBuilder();
        }
    }

    /**
     * Holds one size variant of an image as parsed by toContentJson. Dimensions are kept as long
     * and narrowed to int in generateOriginalImageUri.
     */
    public static class ImageInfo {
        private String url;
        private String uuid;
        private long size;
        private long height;
        private long width;
        private String identifier = "";
        private int type;

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public long getHeight() {
            return height;
        }

        public void setHeight(long height) {
            this.height = height;
        }

        public long getWidth() {
            return width;
        }

        public void setWidth(long width) {
            this.width = width;
        }
    }
}
