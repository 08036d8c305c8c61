/*
 * Shows sticker messages on a fixed number of slots inside a FrameLayout, one InnerHolder per
 * slot, each with its own inflated view. insertSticker binds a message and pops the view in with a
 * scale animation; if the slot is already on screen it first pops out, then mReplaceListener
 * rebinds and pops in. removeSticker pops out and mRemoveListener detaches the view, while
 * clearSticker detaches every slot at once without animating. A pivot X above 0 marks a view that
 * has been laid out: a one-time layout listener sets the pivots, and until then fade-ins wait on
 * isWaitingFadeIn and fade-outs do nothing.
 */
package com.pelnoren.chunk.controller.activity.room.view.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedGifDisplayer;
import com.pelnoren.chunk.app.image.core.display.SimpleGifDisplayer;
import com.pelnoren.chunk.app.image.core.imageaware.GifImageViewAware;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

/**
 * 贴纸
 */

public class StickerTrackHolder {
    private final long TWO_FRAME_DURATION = 84; // 两帧时间/2
    private final FrameLayout mContainer; // 父容器
    private final InnerHolder[] mHolders; // 显示贴纸用的Holder列表
    private final DisplayImageOptions mSquareStickerOptions,// 方形贴纸显示option
            mOtherStickerOptions; // 非方形贴纸显示option
    private final FadeOutAnimListener mReplaceListener, // 替换贴纸-淡出动画监听器
            mRemoveListener; // 移除贴纸-淡出动画监听器

    public StickerTrackHolder(FrameLayout container, int pathCount) {
        mContainer = container;
        // A negative pathCount gives an empty array, so every index is rejected and clearSticker
        // loops over nothing; only slots 0 and 1 are pinned to the start and end edges, and any
        // further slots keep the layout's own gravity.
        mHolders = new InnerHolder[Math.max(0, pathCount)];
        if (pathCount > 0) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            for (int i = 0; i < mHolders.length; i++) {
                mHolders[i] = new InnerHolder(inflater.inflate(R.layout.part_normal_room_sticker, container, false));
                if (i == 0) {
                    ViewGroup.LayoutParams layoutParams = mHolders[i].mRoot.getLayoutParams();
                    if (layoutParams instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                    }
                } else if (i == 1) {
                    ViewGroup.LayoutParams layoutParams = mHolders[i].mRoot.getLayoutParams();
                    if (layoutParams instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                    }
                }
            }
        }
        // Options for square stickers round the corners of bitmaps by 5dp and of GIFs by 4dp;
        // neither option set keeps images in memory cache.
        mSquareStickerOptions = LoadImageUtils.getBuilder(R.drawable.input_expression_dynamic)
                .setDuplicateLoadUriToDisplay(true)
                .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5)))
                .gifDisplayer(new RoundedGifDisplayer(1, DipPxConversion.dip2px(4)))
                .cacheInMemory(false)
                .build();
        mOtherStickerOptions = LoadImageUtils.getBuilder(R.drawable.input_expression_dynamic)
                .setDuplicateLoadUriToDisplay(true)
                .gifDisplayer(new SimpleGifDisplayer(1))
                .cacheInMemory(false)
                .build();
        // Runs after the old sticker has popped out: it frees the old GIF before binding the new
        // message, then pops the view back in.
        mReplaceListener = new FadeOutAnimListener() {
            @Override
            public void onFadeOutCompleted(InnerHolder holder, RoomChatStickerMessage message) {
                SimpleGifDisplayer.recycle(holder.mStickerView);
                holder.refresh(message);
                holder.startFadeInAnim();
            }
        };
        // Detaches the slot's view and frees its GIF; the holder stays in mHolders, so a later
        // insertSticker sees no parent and adds it again.
        mRemoveListener = new FadeOutAnimListener() {
            @Override
            public void onFadeOutCompleted(InnerHolder holder, RoomChatStickerMessage message) {
                ViewParent removeView = holder.mRoot.getParent();
                if (removeView instanceof ViewGroup) {
                    ((ViewGroup) removeView).removeView(holder.mRoot);
                }
                SimpleGifDisplayer.recycle(holder.mStickerView);
            }
        };
    }

    public void insertSticker(RoomChatStickerMessage message, int index) {
        // Indexes outside the slot range are ignored.
        if (index < 0 || index >= mHolders.length) {
            return;
        }
        final InnerHolder holder = mHolders[index];
        if (holder == null) {
            return;
        }
        View view = holder.mRoot;
        // A detached view is bound and added straight away. An attached one fades out first, and
        // mReplaceListener then shows the new message; before its first layout (pivot still 0)
        // there is nothing to fade out, so mReplaceListener shows it at once.
        if (view.getParent() == null) {
            holder.refresh(message);
            mContainer.addView(view);
            holder.startFadeInAnim();
        } else if (view.getPivotX() > 0) {
            holder.startFadeOutAnim(mReplaceListener, message);
        } else {
            mReplaceListener.onFadeOutCompleted(holder, message);
        }
    }

    public void removeSticker(int index) {
        if (index < 0 || index >= mHolders.length) {
            return;
        }
        final InnerHolder holder = mHolders[index];
        if (holder == null) {
            return;
        }
        // If the view has not been laid out yet (pivot X still 0), startFadeOutAnim does nothing
        // and the view stays attached.
        holder.startFadeOutAnim(mRemoveListener, null);
    }

    public void clearSticker() {
        for (InnerHolder holder : mHolders) {
            // Stopping first drops any pending fade-out listener, so a replace or remove callback
            // cannot fire after the view has been detached here.
            holder.stopAllAnim();
            ViewParent removeView = holder.mRoot.getParent();
            if (removeView instanceof ViewGroup) {
                ((ViewGroup) removeView).removeView(holder.mRoot);
            }
            SimpleGifDisplayer.recycle(holder.mStickerView);
        }

    }

    /**
     * 淡出动画监听器接口
     */
    private interface FadeOutAnimListener {
        void onFadeOutCompleted(InnerHolder holder, RoomChatStickerMessage message);
    }

    /**
     * 显示贴纸用的Holder
     */
    private class InnerHolder implements AnimationListener {
        private final View mRoot; // 根View
        private final NicknameView mNicknameView; // 用户昵称
        private final ImageView mStickerView; // 贴纸
        private final GifImageViewAware mImageAware; // 贴纸包装类
        private final ObjectAnimator mFadeInAnimator, // 淡入动画
                mFadeOutAnimator; // 淡出动画

        /**
         * Set when a fade-in is requested before the first layout, so the layout listener can
         * start it once the pivots are known.
         */
        private boolean isWaitingFadeIn;

        private InnerHolder(View view) {
            mRoot = view;
            mNicknameView = (NicknameView) view.findViewById(R.id.normalRoomStickerPart_itv_nickname);
            // After lookup the child ids are cleared, so later id lookups across the container do
            // not match these inflated copies.
            mNicknameView.setId(View.NO_ID);
            mStickerView = (ImageView) view.findViewById(R.id.normalRoomStickerPart_iv_sticker);
            mStickerView.setId(View.NO_ID);
            mImageAware = new GifImageViewAware(mStickerView, this);
            // Pop-in scales both axes 0 → 1.1 → 1.0 linearly over 84 ms, overshooting slightly
            // before settling; the pop-out below runs the reverse shape.
            mFadeInAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.1f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.1f, 1.0f));
            mFadeInAnimator.setDuration(TWO_FRAME_DURATION);
            mFadeInAnimator.setInterpolator(new LinearInterpolator());
            mFadeOutAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f, 0.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f, 0.0f));
            mFadeOutAnimator.setDuration(TWO_FRAME_DURATION);
            mFadeOutAnimator.setInterpolator(new LinearInterpolator());
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the pivots are set from the first layout
                    // only.
                    CommonUtils.removeGlobalOnLayoutListener(mRoot, this);
                    // Centers the pivot so the scale animations grow from the middle; a
                    // 120-pixel-wide view gets a pivot X of 60, which is also the "laid out"
                    // signal that the fade methods test.
                    mRoot.setPivotX(mRoot.getWidth() / 2.0f);
                    mRoot.setPivotY(mRoot.getHeight() / 2.0f);
                    if (isWaitingFadeIn) {
                        startFadeInAnim();
                    }
                }
            });
        }

        private void startFadeInAnim() {
            stopAllAnim();
            // Scale is set to 0 right away, so the view stays invisible while it waits for its
            // first layout.
            mRoot.setScaleX(0.0f);
            mRoot.setScaleY(0.0f);
            if (mRoot.getPivotX() > 0) {
                isWaitingFadeIn = false;
                mFadeInAnimator.start();
            } else {
                isWaitingFadeIn = true;
            }
        }

        private void startFadeOutAnim(final FadeOutAnimListener listener, final RoomChatStickerMessage next) {
            stopAllAnim();
            isWaitingFadeIn = false;
            // The listener is attached only for this run. If the view has not been laid out yet,
            // neither the animation nor the listener runs.
            if (mRoot.getPivotX() > 0) {
                if (listener != null) {
                    mFadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Clearing the listeners here makes each callback fire once, so the
                            // next fade-out does not call an earlier listener too.
                            animation.removeAllListeners();
                            listener.onFadeOutCompleted(InnerHolder.this, next);
                        }
                    });
                }
                mFadeOutAnimator.start();
            }
        }

        private void stopAllAnim() {
            if (mFadeOutAnimator.isRunning()) {
                // Listeners are removed before end() because end() would otherwise deliver
                // onAnimationEnd, which would run a replace or remove for an animation that was
                // cut short.
                mFadeOutAnimator.removeAllListeners();
                mFadeOutAnimator.end();
            }
            if (mFadeInAnimator.isRunning()) {
                mFadeInAnimator.removeAllListeners();
                mFadeInAnimator.end();
            }
        }

        /**
         * A null message or a message without a sender leaves the previous nickname and image in
         * place. Equal image width and height pick the rounded square options; for example 200×200
         * is square and 200×100 is not.
         */
        private void refresh(RoomChatStickerMessage message) {
            BaseUserEntity sender = null;
            String effectImage = null;
            if (message != null) {
                sender = message.getSender();
                effectImage = message.getEffectImage();
            }
            if (sender != null) {
                mNicknameView.setNickname(sender);
                ImageLoader.ins().displayGifImage2(effectImage, mImageAware, message.getEffectImageWidth() == message.getEffectImageHeight() ? mSquareStickerOptions : mOtherStickerOptions, null, null);
            }
        }

        /**
         * Registered through mImageAware as the GIF's animation listener: when a loop completes,
         * the GIF is stopped and rewound to its first frame, unless it has already been recycled.
         */
        @Override
        public void onAnimationCompleted(int loopNumber) {
            Drawable drawable = mStickerView.getDrawable();
            if (drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                if (!gifDrawable.isRecycled()) {
                    gifDrawable.stop();
                    gifDrawable.seekTo(0);
                }
            }
        }
    }
}
