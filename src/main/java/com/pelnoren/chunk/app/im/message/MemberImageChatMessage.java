/*
 * Represents a room chat message that carries an image, filled from received JSON, from a Builder,
 * or by reuse of a pooled instance, and written out as path, url, width and height. It also serves
 * as the upload handle for that image. An uploader reports progress, success or failure here, and
 * each report fans out to subscribers held only through weak references in a concurrent queue. A
 * subscriber registers with subscribeUploadState, is given the current progress at once, and hears
 * later changes until it unsubscribes or is garbage collected. On success the remote url replaces
 * the local file path.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberImageChatMessage extends AbsRoomChatMessage<MemberImageChatMessage.Builder> implements ImageMessageUploadInterface {
    public static final String ACTION = "MEMBER_CHAT_IMAGE";
    private static final int VERSION = 1;
    /**
     * Backs the synchronized display-flavour getter and setter, which share this object's lock;
     * both reuse paths and JSON parsing reset it to false.
     */
    private boolean isBarrageUnused = false;
    /**
     * Local file of the image; onUploadSucceed sets it to null, so getImageFilePath returns null
     * after a successful upload.
     */
    private String path;
    /**
     * 接收到的或上传后得到的图片URL
     */
    private String url;
    private int width;
    private int height;
    /**
     * Subscribers are held by weak reference, so this message does not keep them alive. The
     * queue's weakly consistent iterators let the notification loops run while other threads
     * subscribe or unsubscribe, without a ConcurrentModificationException.
     */
    private final LinkedBlockingQueue<WeakReference<ImageUploadSubscriber>> mSubscriberReferences = new LinkedBlockingQueue<>();
    /**
     * Last reported progress: updateUploadProgress compares against it to drop repeats, and
     * subscribeUploadState replays it to each new subscriber.
     */
    private int uploadProgress;

    protected MemberImageChatMessage(MemberImageChatMessage.Builder builder) {
        super(builder, ACTION, VERSION);
    }

    public MemberImageChatMessage(int minIMVersion, JSONObject json, int originType) throws JSONException{
        super(minIMVersion, json, originType);
    }

    /**
     * Re-initialises a pooled instance from received JSON. The image fields are re-read only when
     * a content object is present; otherwise they keep the values this instance already held.
     */
    final void reuse(int minIMVersion, JSONObject json, int originType) {
        super.reuse(json, originType);
        this.action = ACTION;
        this.minIMVersion = minIMVersion;
        JSONObject content = json.optJSONObject("content");
        if(content != null){
            parseSelfValue(content);
        }
    }

    final void reuse(int minIMVersion, BaseUserEntity sender, String nickName, String avatarUrl, String clientId, long sendTime,
                     String roomId, String iconText, int roomType, FamilyNameplateGroupEntity fanciedNameplate, GroupRoleEntity familyRole, UserExtraEntity userExtra, boolean isMember,
                     String path, String url, int width, int height){

        super.reuse(minIMVersion, sender, nickName, avatarUrl, clientId, sendTime, roomId, iconText, roomType, null,fanciedNameplate, familyRole, userExtra, isMember);
        this.isBarrageUnused = false;
        this.action = ACTION;
        this.minIMVersion = VERSION;

        // Image fields are taken as given; uploadProgress is not reset on this path, unlike JSON
        // parsing.
        this.path = path;
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void parseSelfValue(JSONObject json) {
        this.action = ACTION;
        this.isBarrageUnused = false;
        //状态速度初始化为0
        this.uploadProgress = 0;

        if(json != null){
            // Absent keys give an empty string for path and url and 0 for width and height,
            // through org.json's opt accessors.
            this.path = json.optString("path");
            this.url = json.optString("url");
            this.width = json.optInt("width");
            this.height = json.optInt("height");
        }
    }

    @Override
    protected void parseSelfValue(Builder builder) {
        this.path = builder.path;
        this.url = builder.url;
        this.width = builder.width;
        this.height = builder.height;
    }

    @Override
    protected void appendSelfValue(JSONObject json) throws JSONException {
        if (!isValid()) {
            throw new JSONException("MemberImageChatMessage can't create content");
        }

        if (json != null) {
            json.put("path",path);
            json.put("url" ,url);
            json.put("width",width);
            json.put("height",height);
        }
    }

    @Override
    public final synchronized boolean isAnotherDisplayFlavourUnused() {
        return isBarrageUnused;
    }

    @Override
    public final synchronized void setAnotherDisplayFlavourUnused(boolean unused) {
        this.isBarrageUnused = unused;
    }

    @Override
    public String getImageUrl() {
        return url;
    }

    @Override
    public String getImageFilePath() {
        return path;
    }

    @Override
    public void onUploadSucceed(String url) {
        // The new url is stored and the local path dropped before any subscriber is called, so a
        // callback that reads getImageUrl already sees the remote value.
        this.url = url;
        this.path = null;
        //昭示天下
        for (Iterator<WeakReference<ImageUploadSubscriber>> iterator = mSubscriberReferences.iterator(); iterator.hasNext();){
            final WeakReference<ImageUploadSubscriber> reference = iterator.next();
            if(reference != null){
                ImageUploadSubscriber subscriber = reference.get();
                if(subscriber != null){
                    subscriber.onUploadStateSucceed(this);
                }
            } else {
                iterator.remove();
            }
        }
    }

    @Override
    public void updateUploadProgress(int progress) {
        // Only a changed value notifies. Calls with 40 and then 40 again fire the callbacks once;
        // 40 and then 55 fire them twice.
        if(uploadProgress != progress){
            uploadProgress = progress;

            for (Iterator<WeakReference<ImageUploadSubscriber>> iterator = mSubscriberReferences.iterator(); iterator.hasNext();){
                final WeakReference<ImageUploadSubscriber> reference = iterator.next();
                if(reference != null){
                    ImageUploadSubscriber subscriber = reference.get();
                    if(subscriber != null){
                        subscriber.onUploadProgressUpdated(this, progress);
                    }
                } else {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onUploadFailed() {
        //昭示天下
        for (Iterator<WeakReference<ImageUploadSubscriber>> iterator = mSubscriberReferences.iterator(); iterator.hasNext();){
            final WeakReference<ImageUploadSubscriber> reference = iterator.next();
            if(reference != null){
                ImageUploadSubscriber subscriber = reference.get();
                if(subscriber != null){
                    subscriber.onUploadStateFailed(this);
                }
            } else {
                iterator.remove();
            }
        }
    }

    @Override
    public int getImageWidth() {
        return width;
    }

    @Override
    public int getImageHeight() {
        return height;
    }

    @Override
    public void subscribeUploadState(ImageUploadSubscriber subscriber) {
        // Current progress is pushed at once so a subscriber joining mid-upload shows the right
        // state. A null subscriber is still queued but receives no callback.
        mSubscriberReferences.offer(new WeakReference<>(subscriber));

        if(subscriber != null){
            subscriber.onUploadProgressUpdated(this, uploadProgress);
        }
    }

    @Override
    public void unsubscribeUploadState(ImageUploadSubscriber subscriber) {
        // Removes every entry whose referent is this subscriber, compared by identity, so
        // duplicates from repeated subscribes all go. Cleared references met on the way are pruned
        // too.
        for (Iterator<WeakReference<ImageUploadSubscriber>> iterator = mSubscriberReferences.iterator(); iterator.hasNext();){
            final WeakReference<ImageUploadSubscriber> reference = iterator.next();
            if(reference != null){
                ImageUploadSubscriber obj = reference.get();
                if(obj == null || obj == subscriber){
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }
    }

    @Override
    public int getMessageType() {
        return 5;
    }

    @Override
    public CharSequence getTextContent() {
        // An image message has no text, so an empty sequence is returned.
        return "";
    }

    /**
     * Collects image fields for a message made in code, or wraps a received JSON object; build
     * takes the JSON path whenever jsonObject is set.
     */
    public static class Builder extends AbsRoomChatMessage.Builder<MemberImageChatMessage, Builder>{
        private String path;
        private String url;
        private int width = 0;
        private int height = 0;
        public Builder(int type) {
            super(1, type);
        }

        public Builder(int minIMVersion, JSONObject json) {
            super(minIMVersion, json);
        }

        public Builder(String path, String url, int width, int height) {
            super(1, 2);
            sender = RoomChatMessageConfig.mFanciedSystemSender;
            this.path = path;
            this.url = url;
            this.width = width;
            this.height = height;
        }

        @Override
        public MemberImageChatMessage build() {
            // A JSONException while parsing makes build return null rather than throw, so callers
            // must check the result.
            if( jsonObject != null) {
                try {
                    return new MemberImageChatMessage(minIMVersion, jsonObject, type);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return new MemberImageChatMessage(this);
            }
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
