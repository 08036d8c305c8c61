/*
 * Shows one animated effect at a time, either a Lottie animation or a video effect, in a container
 * whose height follows the effect's own aspect ratio at the given width. A prepare call stores the
 * entity and a one-shot layout listener. The next layout pass sizes the children and shows only
 * the matching one, and then the listener sets the composition or starts the video. Both players
 * report start, repeat, end and cancel through their own listener objects, which all funnel into
 * four methods that post the event to the queue of outside EffectAnimationListeners. A transparent
 * child over the Lottie view is sized and placed from the entity's close-area rectangle.
 */
package com.pelnoren.chunk.app.tools.hint.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.TextDelegate;
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListener;
import com.mc.videokit.kit.widget.MCVideoEffectView;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class AutoHeightDefaultAnimationView extends ViewGroup {


    protected final LottieAnimationView mLottieResourcesAnimationView;
    private final View mCloseArea;
    private final MCVideoEffectView mVideoResourcesAnimationView;
    protected AbsLottieAnimationEntity mEntity;
    /**
     * Outside listeners are kept in the order they were added. Because offer accepts duplicates, a
     * listener added twice is notified twice, and remove takes out one copy. The queue's weakly
     * consistent iterator lets the posted callbacks remove entries while walking it without a
     * ConcurrentModificationException.
     */
    private final LinkedBlockingQueue<EffectAnimationListener> mOutsideAnimatorListeners = new LinkedBlockingQueue<>();
    /**
     * One-shot action set by the prepare methods and run from onLayout once the view has a
     * non-zero size. It sets this field to null itself when it acts.
     */
    private LayoutChangeListener mLayoutChangedListener;
    private final Animator.AnimatorListener mLottieAnimatorListener = new LottieAnimatorListenerAdapter() {
        // Android calls onAnimationEnd right after onAnimationCancel, so this flag marks that end
        // as part of a cancel and keeps it from also being reported as finished.
        private boolean hasCancelEnd = false;

        @Override
        public void onAnimationStart(Animator animation) {
            // Reset on start so that a cancel from an earlier run cannot swallow the next natural
            // end.
            hasCancelEnd = false;
            callbackAnimationStarted();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            hasCancelEnd = true;
            callbackAnimationCanceled();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The end that follows a cancel is dropped, and the flag is cleared so the next real
            // end is reported.
            if(hasCancelEnd){
                hasCancelEnd = false;
                return;
            }
            callbackAnimationFinished();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            callbackAnimationRepeated();
        }
    };
    /**
     * Video effect events map one to one onto the same four callbacks as Lottie, so outside
     * listeners see one event stream whichever player runs.
     */
    private final MCVideoEffectView.VideoEffectListener mVideoAnimatorListener = new MCVideoEffectView.VideoEffectListener() {
        @Override
        public void onEffectStarted() {
            callbackAnimationStarted();
        }

        @Override
        public void onEffectRepeated() {
            callbackAnimationRepeated();
        }

        @Override
        public void onEffectFinished() {
            callbackAnimationFinished();
        }

        @Override
        public void onEffectCanceled() {
            callbackAnimationCanceled();
        }
    };

    public AutoHeightDefaultAnimationView(Context context) {
        this(context, null);
    }

    public AutoHeightDefaultAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AutoHeightDefaultAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLottieResourcesAnimationView = new LottieAnimationView(context);
        mLottieResourcesAnimationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mLottieResourcesAnimationView.addAnimatorListener(mLottieAnimatorListener);
        mVideoResourcesAnimationView = new MCVideoEffectView(context);
        mVideoResourcesAnimationView.setListener(mVideoAnimatorListener);
        mCloseArea = new View(context);
        mCloseArea.setBackgroundColor(Color.TRANSPARENT);
        // Children are added in this order, so the close area is drawn above both players and
        // receives touches first where it overlaps them.
        addView(mLottieResourcesAnimationView);
        addView(mVideoResourcesAnimationView);
        addView(mCloseArea);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When an entity is set, only the width comes from the parent and the height is derived
        // from it, so the parent's height limit is ignored.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        if (mEntity != null) {
            final int orgWidth = mEntity.getWidth();
            final int orgHeight = mEntity.getHeight();
            // For a width of 1080 and an entity of 750 by 1334, widthScale is 1.44 and newHeight
            // is (int)(1920.96 + 0.5) = 1921; the added 0.5 rounds to nearest.
            float widthScale = width * 1.0f / (float) orgWidth;
            int newHeight = (int) (widthScale * orgHeight + 0.5F);
            // Exact specs make this view's measured size width by newHeight.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
            // Visibility is switched during measure so that only the child matching the effect
            // type is shown; the others are given empty bounds in onLayout.
            if (mEntity.isLottieEffect()) {
                mLottieResourcesAnimationView.setVisibility(VISIBLE);
                mCloseArea.setVisibility(VISIBLE);
                mVideoResourcesAnimationView.setVisibility(GONE);
                // getChildMeasureSpec with a non-negative child size always returns an EXACTLY
                // spec of that size, so the first argument has no effect here.
                mLottieResourcesAnimationView.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, width),
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, newHeight));
                final ClickAreaConfig closeArea = mEntity.getCloseArea();
                if (closeArea != null) {
                    // The close area is scaled by the same factors as the view. With the sizes
                    // above, a close width of 100 becomes (int)(100 / 750 * 1080 + 0.5) = 144.
                    int closeWidth = (int) (closeArea.width * 1.0f / (float) orgWidth * width + 0.5f);
                    int closeHeight = (int) (closeArea.height * 1.0f / (float) orgHeight * newHeight + 0.5f);
                    mCloseArea.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, closeWidth),
                            getChildMeasureSpec(MeasureSpec.EXACTLY, 0, closeHeight));
                }
            } else if(mEntity.isVideoEffect()){
                mLottieResourcesAnimationView.setVisibility(GONE);
                mCloseArea.setVisibility(GONE);
                mVideoResourcesAnimationView.setVisibility(VISIBLE);
                mVideoResourcesAnimationView.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, width),
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, newHeight));
            } else {
                // An entity that is neither kind hides all three children, while the view still
                // takes the derived height.
                mLottieResourcesAnimationView.setVisibility(GONE);
                mCloseArea.setVisibility(GONE);
                mVideoResourcesAnimationView.setVisibility(GONE);
            }
        } else {
            // With no entity, the parent's specs are used as given and only the Lottie child is
            // measured to fill them.
            final int height = MeasureSpec.getSize(heightMeasureSpec);
            mLottieResourcesAnimationView.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, width),
                    getChildMeasureSpec(MeasureSpec.EXACTLY, 0, height));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final AbsLottieAnimationEntity entity = mEntity;
        if (entity == null) {
            // Empty bounds keep unused children from taking space or receiving touches.
            mLottieResourcesAnimationView.layout(0, 0, 0, 0);
            mCloseArea.layout(0, 0, 0, 0);
            mVideoResourcesAnimationView.layout(0, 0, 0, 0);
        } else if (entity.isLottieEffect()) {
            // r - l and b - t equal the exact sizes set in onMeasure, so the close area is placed
            // against the same numbers it was measured with.
            final int width = r - l;
            final int height = b - t;
            mLottieResourcesAnimationView.layout(0, 0,
                    mLottieResourcesAnimationView.getMeasuredWidth(),
                    mLottieResourcesAnimationView.getMeasuredHeight());
            ClickAreaConfig closeArea = mEntity.getCloseArea();
            if (closeArea != null) {
                // With the 750-wide entity in a 1080-wide view, a close left of 650 lands at
                // (int)(650 / 750 * 1080 + 0.5) = 936.
                int realLeft = (int) (closeArea.left * 1.0f / (float) entity.getWidth()
                        * width + 0.5F);
                int realTop = (int) (closeArea.top * 1.0f / (float) entity.getHeight()
                        * height + 0.5F);
                mCloseArea.layout(realLeft, realTop,
                        realLeft + mCloseArea.getMeasuredWidth(),
                        realTop + mCloseArea.getMeasuredHeight());
            } else {
                mCloseArea.layout(0, 0, 0, 0);
            }
            mVideoResourcesAnimationView.layout(0, 0, 0, 0);
            // Read into a local because the listener sets the field to null while it runs. It acts
            // only on the first layout with a positive size for the entity it was made for.
            final LayoutChangeListener listener = mLayoutChangedListener;
            if (listener != null) {
                listener.onLayoutChanged(width, height);
            }
        } else if(entity.isVideoEffect()){
            final int width = r - l;
            final int height = b - t;
            mLottieResourcesAnimationView.layout(0, 0, 0, 0);
            mCloseArea.layout(0, 0, 0, 0);
            mVideoResourcesAnimationView.layout(0, 0,
                    mVideoResourcesAnimationView.getMeasuredWidth(),
                    mVideoResourcesAnimationView.getMeasuredHeight());
            final LayoutChangeListener listener = mLayoutChangedListener;
            if (listener != null) {
                listener.onLayoutChanged(width, height);
            }
        }else {
            mLottieResourcesAnimationView.layout(0, 0, 0, 0);
            mCloseArea.layout(0, 0, 0, 0);
            mVideoResourcesAnimationView.layout(0, 0, 0, 0);
        }
    }

    /**
     * Plays with no text swap and a null font.
     */
    public void prepareAndPlayAnimation(AbsLottieAnimationEntity entity) {
        prepareAndPlayAnimation(entity, null, null, null);
    }

    public void prepareAndPlayAnimation(final AbsLottieAnimationEntity entity, final String changeText,
                                        final String changeToText, final Typeface font) {
        // Clearing first cancels both players and drops the Lottie composition before the new
        // entity is stored.
        clear();
        mEntity = entity;
        if (entity != null) {
            // Work waits until onLayout reports a non-zero size. The mEntity == entity check makes
            // a listener from an earlier call do nothing if another entity has been set since.
            mLayoutChangedListener = new LayoutChangeListener() {
                @Override
                void onLayoutChanged(int width, int height) {
                    if (width > 0 && height > 0 && mEntity == entity) {
                        mLayoutChangedListener = null;
                        if(entity.isLottieEffect()){
                            // The image folder is the entity's local folder for local animations
                            // and the fixed folder name given here otherwise.
                            mLottieResourcesAnimationView.setImageAssetsFolder(
                                    entity.isLocalAnim() ? entity.getLocalAssetImagesFolder() : "fancied");
                            // Entities of one animation id share its composition, and Lottie keeps
                            // the bitmap a delegate gave on the composition's image asset, asking
                            // no delegate again while one is there: each entity's own pictures
                            // are asked for anew (a second give card shows its own picture).
                            for (LottieImageAsset asset : entity.getAnimationContent().composition.getImages().values()) {
                                asset.setBitmap(null);
                            }
                            mLottieResourcesAnimationView.setComposition(entity.getAnimationContent().composition);
                            // Bitmaps for image assets come from the entity; a null asset yields
                            // null without asking it.
                            mLottieResourcesAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                                @Override
                                public Bitmap fetchBitmap(LottieImageAsset lottieImageAsset) {
                                    return lottieImageAsset == null ? null
                                            : entity.delegateBitmapLoading(lottieImageAsset);
                                }
                            });
                            mLottieResourcesAnimationView.setFontAssetDelegate(new FontAssetDelegate() {
                                @Override
                                public Typeface fetchFont(String fontFamily) {
                                    // The same font, which may be null, is returned for every font
                                    // family the animation asks for.
                                    return font;
                                }
                            });
                            // The text swap is set only when both strings are non-empty; otherwise
                            // no TextDelegate is set here.
                            if (!TextUtils.isEmpty(changeText) && !TextUtils.isEmpty(changeToText)) {
                                TextDelegate delegate = new TextDelegate(mLottieResourcesAnimationView);
                                delegate.setText(changeText, changeToText);
                                mLottieResourcesAnimationView.setTextDelegate(delegate);
                            }
                            mLottieResourcesAnimationView.playAnimation();
                        } else if(entity.isVideoEffect()){
                            // A null or absent video file is reported as a finished animation, so
                            // listeners waiting for the end still get one.
                            final File file = entity.getVideoResourcesFile();
                            if(file == null || !file.exists()){
                                callbackAnimationFinished();
                                return;
                            }
                            mVideoResourcesAnimationView.start(file);
                        } else {
                            // An entity that is neither kind is reported as finished at once.
                            callbackAnimationFinished();
                        }
                    }
                }
            };
        }
        // forceLayout marks this view for a new measure and layout. requestLayout is asked for
        // only when the view already has a size; otherwise the first layout pass that gives it a
        // size runs the listener.
        forceLayout();
        if (getWidth() > 0 || getHeight() > 0) {
            requestLayout();
        }
    }


    /**
     * Sets up the entity like prepareLottieAnimation, but without calling clear(), so nothing is
     * cancelled and the old composition stays until the listener replaces it.
     */
    public void oncePrepareAnimation(final AbsLottieAnimationEntity entity, final int frame) {
        mEntity = entity;
        if (entity != null) {
            mLayoutChangedListener = new LayoutChangeListener() {
                @Override
                void onLayoutChanged(int width, int height) {
                    if (width > 0 && height > 0 && mEntity == entity) {
                        mLayoutChangedListener = null;
                        if(entity.isLottieEffect()){
                            mLottieResourcesAnimationView.setImageAssetsFolder(
                                    entity.isLocalAnim() ? entity.getLocalAssetImagesFolder() : "fancied");
                            mLottieResourcesAnimationView.setComposition(entity.getAnimationContent().composition);
                            mLottieResourcesAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                                @Override
                                public Bitmap fetchBitmap(LottieImageAsset lottieImageAsset) {
                                    return lottieImageAsset == null ? null
                                            : entity.delegateBitmapLoading(lottieImageAsset);
                                }
                            });
                            // setFrame only moves the Lottie view to that frame; nothing here
                            // starts playback.
                            mLottieResourcesAnimationView.setFrame(frame);
                        } else if(entity.isVideoEffect()){
                            final File file = entity.getVideoResourcesFile();
                            if(file == null || !file.exists()){
                                callbackAnimationFinished();
                                return;
                            }
                            mVideoResourcesAnimationView.start(file);
                        } else {
                            callbackAnimationFinished();
                        }
                    }
                }
            };
        }
        forceLayout();
        if (getWidth() > 0 || getHeight() > 0) {
            requestLayout();
        }
    }

    /**
     * Prepares like prepareAndPlayAnimation but with no text or font delegates. It shows a fixed
     * frame instead of playing, though a video entity still starts its video.
     */
    public void prepareLottieAnimation(final AbsLottieAnimationEntity entity, final int frame) {
        clear();
        mEntity = entity;
        if (entity != null) {
            mLayoutChangedListener = new LayoutChangeListener() {
                @Override
                void onLayoutChanged(int width, int height) {
                    if (width > 0 && height > 0 && mEntity == entity) {
                        mLayoutChangedListener = null;
                        if(entity.isLottieEffect()){
                            mLottieResourcesAnimationView.setImageAssetsFolder(
                                    entity.isLocalAnim() ? entity.getLocalAssetImagesFolder() : "fancied");
                            mLottieResourcesAnimationView.setComposition(entity.getAnimationContent().composition);
                            mLottieResourcesAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                                @Override
                                public Bitmap fetchBitmap(LottieImageAsset lottieImageAsset) {
                                    return lottieImageAsset == null ? null
                                            : entity.delegateBitmapLoading(lottieImageAsset);
                                }
                            });
                            mLottieResourcesAnimationView.setFrame(frame);
                        } else if(entity.isVideoEffect()){
                            final File file = entity.getVideoResourcesFile();
                            if(file == null || !file.exists()){
                                callbackAnimationFinished();
                                return;
                            }
                            mVideoResourcesAnimationView.start(file);
                        } else {
                            callbackAnimationFinished();
                        }
                    }
                }
            };
        }
        forceLayout();
        if (getWidth() > 0 || getHeight() > 0) {
            requestLayout();
        }
    }

    /**
     * Replays only when a Lottie entity is set; it does nothing for a video entity or no entity.
     */
    public void playLottieAnimationAgain() {
        final AbsLottieAnimationEntity entity = mEntity;
        if (entity == null || !entity.isLottieEffect()) {
            return;
        }
        mLottieResourcesAnimationView.playAnimation();
    }

    /**
     * Cancels both players whichever is showing. The Lottie cancel goes through
     * mLottieAnimatorListener, which reports a cancel and not a finish.
     */
    public void cancelAnimation() {
        mLottieResourcesAnimationView.cancelAnimation();
        mVideoResourcesAnimationView.cancel();
    }

    /**
     * Only the Lottie player is paused; a running video goes on.
     */
    public void pauseAnimation(){
        mLottieResourcesAnimationView.pauseAnimation();
    }

    /**
     * Sets both players at once. The Lottie view repeats forever or plays once, and the video view
     * gets -1 or 0.
     */
    public void setLoop(boolean loop) {
        if (loop) {
            mLottieResourcesAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            mVideoResourcesAnimationView.setLoopCount(-1);
        } else {
            mLottieResourcesAnimationView.setRepeatCount(0);
            mVideoResourcesAnimationView.setLoopCount(0);
        }
    }

    public void addAnimatorListener(EffectAnimationListener l) {
        if (l != null) {
            mOutsideAnimatorListeners.offer(l);
        }
    }

    public void removeAnimatorListener(EffectAnimationListener l) {
        if (l != null) {
            mOutsideAnimatorListeners.remove(l);
        }
    }

    /**
     * Update listeners attach only to the Lottie player and are not called for video effects.
     */
    public void addUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        mLottieResourcesAnimationView.addAnimatorUpdateListener(listener);
    }

    public void removeUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        mLottieResourcesAnimationView.removeUpdateListener(listener);
    }

    /**
     * After this, mEntity is null, so a pending layout listener stays in its field but never runs.
     * onLayout only calls it when an entity is set, and the listener checks that its entity is
     * still current.
     */
    public void clear() {
        cancelAnimation();
        if (mLottieResourcesAnimationView.getDrawable() instanceof LottieDrawable) ((LottieDrawable) mLottieResourcesAnimationView.getDrawable()).clearComposition();
        mEntity = null;
    }

    /**
     * Frame of the Lottie player only; it gives nothing about video progress.
     */
    public int getFrame() {
        return mLottieResourcesAnimationView.getFrame();
    }

    /**
     * True while either player is running.
     */
    public boolean isRunning() {
        return mLottieResourcesAnimationView.isAnimating() || mVideoResourcesAnimationView.isRunning();
    }

    /**
     * Matches by id rather than by instance, and returns false if either side is null.
     */
    public boolean isSameEntity(AbsLottieAnimationEntity entity) {
        return entity != null && mEntity != null && entity.getId() == mEntity.getId();
    }

    /**
     * Affects the Lottie player only.
     */
    public void forceUseHardwareMode(){
        mLottieResourcesAnimationView.setRenderMode(RenderMode.HARDWARE);
    }

    /**
     * Each callback is posted to run later on the view's UI thread, so listeners are called after
     * the player's own callback has returned, in queue order.
     */
    private void callbackAnimationStarted() {
        post(new Runnable() {
            @Override
            public void run() {
                final LinkedBlockingQueue<EffectAnimationListener> listeners = mOutsideAnimatorListeners;
                final Iterator<EffectAnimationListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    final EffectAnimationListener listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                    } else {
                        listener.onAnimationStart();
                    }
                }
            }
        });
    }

    /**
     * Finish is also sent by the prepare listeners when there is no playable effect, so
     * onAnimationEnd can arrive without a preceding onAnimationStart.
     */
    private void callbackAnimationFinished() {
        post(new Runnable() {
            @Override
            public void run() {
                final LinkedBlockingQueue<EffectAnimationListener> listeners = mOutsideAnimatorListeners;
                final Iterator<EffectAnimationListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    final EffectAnimationListener listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                    } else {
                        listener.onAnimationEnd();
                    }
                }
            }
        });
    }

    /**
     * Sent for a Lottie cancel, and for a video cancel when the video view reports one.
     */
    private void callbackAnimationCanceled() {
        post(new Runnable() {
            @Override
            public void run() {
                final LinkedBlockingQueue<EffectAnimationListener> listeners = mOutsideAnimatorListeners;
                final Iterator<EffectAnimationListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    final EffectAnimationListener listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                    } else {
                        listener.onAnimationCancel();
                    }
                }
            }
        });
    }

    /**
     * Sent on each loop when setLoop has turned repeating on.
     */
    private void callbackAnimationRepeated() {
        post(new Runnable() {
            @Override
            public void run() {
                final LinkedBlockingQueue<EffectAnimationListener> listeners = mOutsideAnimatorListeners;
                final Iterator<EffectAnimationListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    final EffectAnimationListener listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                    } else {
                        listener.onAnimationRepeat();
                    }
                }
            }
        });
    }

    /**
     * Called from onLayout with the laid-out width and height.
     */
    private static abstract class LayoutChangeListener {
        abstract void onLayoutChanged(int w, int h);
    }

    /**
     * Limits only the Lottie player's played range; the values are passed through unchanged.
     */
    public void setMinAndMaxProgress(float minProgress, float maxProgress) {
        mLottieResourcesAnimationView.setMinAndMaxProgress(minProgress,maxProgress);
    }
}
