/*
 * Turns user and system chat messages into styled danmaku on one background thread.
 * buildUserBaseDanmaku and buildSystemBaseDanmaku wrap a caller's target BaseDanmaku and its text
 * in a pooled BarrageCreator, then put it on a work queue. The worker thread takes one creator at
 * a time and fills in the danmaku's padding, size, colour and spannable text: an optional avatar,
 * a coloured nickname, then the content. It passes the result to the callback, returns the creator
 * to the recycle queue and sleeps for the configured interval. release stops the thread and drops
 * pending work.
 */
package com.pelnoren.chunk.controller.activity.room.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.WorkerThread;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageSize;
import com.pelnoren.chunk.app.image.utils.MemoryCacheUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.danmuku.CircularImage;
import com.pelnoren.chunk.danmuku.StringTruncateUtil;
import com.pelnoren.chunk.danmuku.VerticalImageSpan;
import com.pelnoren.party.R;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * 弹幕生成工厂，非抽象接口
 *
 */

public class BarrageFactory {
    private final int CONTENT_COLOR_RES_ID = R.color.black;
    private final int NICK_COLOR_RES_ID = R.color.red;
    /**
     * Placeholder text that the avatar image span covers; it is empty when avatars are off, so
     * every span offset below starts at zero.
     */
    private final String avatarSpace;
    /**
     * Must equal avatarSpace.length(), because the nickname colour span starts right after the
     * placeholder and the gap.
     */
    private final int avatarSpaceLength;
    /**
     * Gap between the avatar image and the nickname, counted by avatarTextSpaceLength when the
     * colour span start is computed.
     */
    private final String avatarTextSpace;
    private final int avatarTextSpaceLength;
    /**
     * Pixel values converted from dp once here, so every barrage uses the same padding (8dp), text
     * size (14dp) and avatar size (25dp).
     */
    private final int DANMU_PADDING;
    private final float DANMU_TEXT_SIZE;
    private final int AVATAR_SIZE;

    private BarrageFactoryCallback mCallback;
    private Context mContext;

    /**
     * Unbounded queue of creators waiting for the worker, so offer from a caller never blocks or
     * is refused.
     */
    private final LinkedBlockingQueue<BarrageCreator> mWorkerQueue;
    /**
     * Creators that have finished a build. A creator is put here only after its callback has run,
     * so a caller that polls one never overwrites a build still in progress.
     */
    private final LinkedBlockingQueue<BarrageCreator> mRecyclerQueue;
    /**
     * One span instance is shared by every barrage this factory builds.
     */
    private final ForegroundColorSpan mNickNameColorSpan;
    private final VerticalImageSpan mSystemAvatarSpan;
    private final String mSystemNickName;
    private final VerticalImageSpan mUserDefaultAvatarSpan;
    private final ImageSize mUserAvatarSize;
    private final boolean showAvatar;
    /**
     * Milliseconds the worker sleeps after each barrage, which limits output to about one barrage
     * per interval plus build time.
     */
    private final long mInterval;
    private final Thread mWorkerThread;

    public BarrageFactory(Context context, boolean showAvatar , long interval) {
        this.mWorkerThread = new Thread("BarrageFactoryWorker") {
            @Override
            public void run() {
                // The loop ends on an interrupt in either of two places. In take() the interrupt
                // throws. During SystemClock.sleep the interrupt is deferred and the flag
                // restored, so isInterrupted sees it on the next pass.
                while (!isInterrupted()) {
                    BarrageCreator creator = null;
                    try {
                        creator = mWorkerQueue.take();
                        if(creator == null) {
                            continue;
                        }
                    } catch (InterruptedException e) {
                        break;
                    }

                    BaseDanmaku result = creator.create();

                    // The callback is read once into a local, so a setCallback(null) from another
                    // thread between the null check and the call cannot cause a null dereference.
                    BarrageFactoryCallback callback = mCallback;
                    if(callback != null) {
                        callback.onBuildBarrageSucceed(result);
                    }
                    // The creator is recycled only after its danmaku has been handed off; the next
                    // update replaces its target, so the returned danmaku is no longer touched.
                    mRecyclerQueue.offer(creator);
                    SystemClock.sleep(mInterval);
                }
            }
        };

        mContext = context;
        this.showAvatar = showAvatar;
        // With avatars on, the text starts with "avatar" plus three spaces, so the nickname begins
        // at offset 9. With avatars off, it begins at 0.
        this.avatarSpace = showAvatar ? "avatar" : "";
        this.avatarSpaceLength = showAvatar ? 6 : 0;
        this.avatarTextSpace = showAvatar ? "   " : "";
        this.avatarTextSpaceLength = showAvatar ? 3 : 0;
        this.DANMU_PADDING = DipPxConversion.dip2px(context, 8.0F);
        this.DANMU_TEXT_SIZE = DipPxConversion.dip2px(context, 14.0F);
        this.AVATAR_SIZE = DipPxConversion.dip2px(context, 25.0F);
        mWorkerQueue = new LinkedBlockingQueue<>();
        mRecyclerQueue = new LinkedBlockingQueue<>();
        mInterval = interval;

        final Resources resources = context.getResources();
        mNickNameColorSpan = new ForegroundColorSpan(resources.getColor(NICK_COLOR_RES_ID));

        Drawable systemAvatarDrawable = resources.getDrawable(R.drawable.home_room_icon_system_message);
        systemAvatarDrawable.setBounds(0, 0, AVATAR_SIZE, AVATAR_SIZE);
        mSystemAvatarSpan = new VerticalImageSpan(context, systemAvatarDrawable, AVATAR_SIZE, AVATAR_SIZE);

        Drawable defaultUserAvatarDrawable = resources.getDrawable(R.drawable.public_default_head);

        mSystemNickName = resources.getString(R.string.system);
        defaultUserAvatarDrawable.setBounds(0, 0, AVATAR_SIZE, AVATAR_SIZE);
        this.mUserDefaultAvatarSpan = new VerticalImageSpan(context, defaultUserAvatarDrawable, AVATAR_SIZE, AVATAR_SIZE);

        mUserAvatarSize = new ImageSize(AVATAR_SIZE, AVATAR_SIZE);
        // Started last so that both queues, the spans and the sizes the worker reads are already
        // assigned when it first runs.
        mWorkerThread.start();
    }

    /**
     * The callback runs on the worker thread. Null means finished barrages are built but not
     * reported.
     */
    public void setCallback(BarrageFactoryCallback callback) {
        this.mCallback = callback;
    }

    /**
     * A null target is ignored. The avatar URL is only stored here and resolved later on the
     * worker thread, so this call never touches the image caches.
     */
    public void buildUserBaseDanmaku(BaseDanmaku target, String avatarUrl, String nickname, CharSequence content) {
        if(target != null) {
            BarrageCreator creator = mRecyclerQueue.poll();
            if(creator == null) {
                creator = new BarrageCreator(target, avatarUrl, nickname, content, false);
            } else {
                creator.update(target, avatarUrl, nickname, content, false);
            }

            mWorkerQueue.offer(creator);
        }
    }

    /**
     * Empty URL and nickname are stored because the system branch of create uses the fixed system
     * avatar span and the system name from resources instead.
     */
    public void buildSystemBaseDanmaku(BaseDanmaku target, CharSequence content) {
        if(target != null) {
            BarrageCreator creator = mRecyclerQueue.poll();
            if(creator == null) {
                creator = new BarrageCreator(target, "", "", content, true);
            } else {
                creator.update(target, "", "", content, true);
            }

            mWorkerQueue.offer(creator);
        }
    }

    /**
     * Holds the inputs for one build. It is mutable so instances can cycle between the recycle
     * queue and the work queue instead of being reallocated.
     */
    private class BarrageCreator {
        private BaseDanmaku baseDanmaku;
        private String avatarUrl;
        private String nickName;
        private CharSequence content;
        private boolean isSystem;

        public BarrageCreator(BaseDanmaku baseDanmaku, String avatarUrl, String nickname, CharSequence content, boolean isSystem) {
            this.baseDanmaku = baseDanmaku;
            this.avatarUrl = avatarUrl;
            this.nickName = nickname;
            this.content = content;
            this.isSystem = isSystem;
        }

        /**
         * Called on the caller's thread before the creator is offered; handing it over through the
         * blocking queue makes these writes visible to the worker.
         */
        public void update(BaseDanmaku baseDanmaku, String avatarUrl, String nickname, CharSequence content, boolean isSystem) {
            this.baseDanmaku = baseDanmaku;
            this.avatarUrl = avatarUrl;
            this.nickName = nickname;
            this.content = content;
            this.isSystem = isSystem;
        }

        /**
         * Mutates and returns the same target object. Both branches set identical style fields and
         * differ only in the avatar span and the nickname source.
         */
        public BaseDanmaku create() {
            if(isSystem) {
                baseDanmaku.padding = DANMU_PADDING;
                baseDanmaku.priority = 1;
                baseDanmaku.isLive = false;
                baseDanmaku.textSize = DANMU_TEXT_SIZE;
                baseDanmaku.textColor = mContext.getResources().getColor(CONTENT_COLOR_RES_ID);

                baseDanmaku.textShadowColor = 0;
                baseDanmaku.text = "";

                SpannableStringBuilder spannableString = new SpannableStringBuilder(avatarSpace);
                if(showAvatar) {
                    spannableString.setSpan(mSystemAvatarSpan, 0, avatarSpaceLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.append(avatarTextSpace);
                }
                spannableString.append(mSystemNickName);
                spannableString.append(" ");
                spannableString.append(content);
                // Example: with avatars on and a two-character system name, the colour covers
                // offsets [9, 11), leaving the space and the content in the content colour. With
                // avatars off, it covers [0, 2).
                spannableString.setSpan(mNickNameColorSpan, avatarSpaceLength + avatarTextSpaceLength, avatarSpaceLength + mSystemNickName.length() + avatarTextSpaceLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                baseDanmaku.text = spannableString;
                return baseDanmaku;
            } else {
                baseDanmaku.padding = DANMU_PADDING;
                baseDanmaku.priority = 1;
                baseDanmaku.isLive = false;
                baseDanmaku.textSize = DANMU_TEXT_SIZE;
                baseDanmaku.textColor = mContext.getResources().getColor(CONTENT_COLOR_RES_ID);

                baseDanmaku.textShadowColor = 0;
                baseDanmaku.text = "";

                // The colour span end below uses the truncated name's length, so the highlight
                // covers exactly the name text that is shown.
                String txt_name = StringTruncateUtil.StringTruncate(nickName, 6, "...");
                SpannableStringBuilder spannableString = new SpannableStringBuilder(avatarSpace);
                if(showAvatar) {
                    // A new avatar span is resolved for every user barrage. This may decode a file
                    // synchronously, which is why it runs on the worker thread.
                    spannableString.setSpan(buildUserAvatar(avatarUrl), 0, avatarSpaceLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.append(avatarTextSpace);
                }
                spannableString.append(txt_name);
                spannableString.append(" ");
                spannableString.append(content);
                spannableString.setSpan(mNickNameColorSpan, avatarSpaceLength + avatarTextSpaceLength, avatarSpaceLength + txt_name.length() + avatarTextSpaceLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                baseDanmaku.text = spannableString;
                return baseDanmaku;
            }
        }
    }

    /**
     * Looks up the avatar in the memory cache first, keyed by URL and the 25dp size, then in the
     * disk cache. A disk file is decoded synchronously and rounded. On any miss it starts an
     * asynchronous load with no listener, and this barrage falls back to the default avatar span.
     */
    private VerticalImageSpan buildUserAvatar(final String avatarUrl) {
        VerticalImageSpan returnValue = null;
        final String key = MemoryCacheUtils.generateKey(avatarUrl, mUserAvatarSize);
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(key);
        if(bitmap == null || bitmap.isRecycled()) {
            File localFile = ImageLoader.getInstance().getDiskCache().get(avatarUrl);
            if(localFile != null && localFile.exists()) {
                Bitmap fileBitmap = ImageLoader.getInstance().loadImageSync("file://" + localFile.getAbsolutePath(), mUserAvatarSize);
                if(fileBitmap == null || fileBitmap.isRecycled()) {
                    // The disk file could not be decoded, so it is requested again from the URL.
                    ImageLoader.getInstance().loadImage(avatarUrl, mUserAvatarSize, null);
                } else {
                    // The decoded file bitmap is stored under the same key, so the next barrage
                    // from this user hits the memory cache.
                    ImageLoader.getInstance().getMemoryCache().put(key, fileBitmap);
                    returnValue = new VerticalImageSpan(mContext, CircularImage.toRoundBitmap(fileBitmap), AVATAR_SIZE, AVATAR_SIZE);
                }
            } else {
                ImageLoader.getInstance().loadImage(avatarUrl, mUserAvatarSize, null);
            }
        } else {
            returnValue = new VerticalImageSpan(mContext, CircularImage.toRoundBitmap(bitmap), AVATAR_SIZE, AVATAR_SIZE);
        }

        if(returnValue == null) {
            returnValue = mUserDefaultAvatarSpan;
        }

        return returnValue;
    }

    /**
     * The thread is final and is not restarted, so the factory cannot be used after this. Queued
     * creators are dropped without callbacks. The callback is not cleared, so a build already
     * running can still report.
     */
    public void release() {
        mWorkerThread.interrupt();
        mWorkerQueue.clear();
        mRecyclerQueue.clear();
    }

    public interface BarrageFactoryCallback {
        /**
         * Invoked on the worker thread; implementations must switch threads themselves before
         * touching views.
         */
        @WorkerThread void onBuildBarrageSucceed(BaseDanmaku result);
    }
}
