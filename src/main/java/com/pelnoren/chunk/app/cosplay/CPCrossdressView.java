/*
 * Stacks three full-size bitmap layers and two looping animation views into one box, whose shape
 * follows a fixed width-to-height ratio when only one side is exact. display swaps in a
 * CPCrossDressDrawEntity: it recycles the previous entity and sets the three bitmaps. For each
 * side it then either keeps the running animation (same resource path) or moves that view to the
 * requested layer, positions it, and asks LottieCosPlayAnimationManager to build the animation
 * asynchronously. The current entity is shared state, read by onLayout to place the animation
 * views and by the build callbacks to drop results that no longer match.
 */
package com.pelnoren.chunk.app.cosplay;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.pelnoren.chunk.app.cosplay.animation.LottieCosPlayAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.model.cosplay.CPCrossDressAnimationEntity;
import com.pelnoren.chunk.model.cosplay.CPCrossDressDrawEntity;

import java.io.File;

public class CPCrossdressView extends ViewGroup {
    /**
     * Width divided by height, used in onMeasure when one dimension must be derived from the
     * other.
     */
    private static final float designRatios = 1.0698276F;
    /**
     * Full-size bitmap layers whose relative drawing order is fixed here; the animation views are
     * the ones moved between them.
     */
    private final ImageView above,center,below;
    private final AutoHeightDefaultAnimationView mLeftAnimationView, mRightAnimationView;


    public CPCrossdressView(Context context) {
        this(context,null);
    }

    public CPCrossdressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CPCrossdressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        above = new ImageView(context);
        above.setScaleType(ImageView.ScaleType.FIT_CENTER);
        center = new ImageView(context);
        center.setScaleType(ImageView.ScaleType.FIT_CENTER);
        below = new ImageView(context);
        below.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mLeftAnimationView = new AutoHeightDefaultAnimationView(context);
        mLeftAnimationView.setLoop(true);
        mRightAnimationView = new AutoHeightDefaultAnimationView(context);
        mRightAnimationView.setLoop(true);
        // Insertion order sets the initial drawing order from back to front: below, right
        // animation, left animation, center, above.
        addView(below);
        addView(mRightAnimationView);
        addView(mLeftAnimationView);
        addView(center);
        addView(above);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode,heightMode;
        int widthSize,heightSize;
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = 0,height = 0;
        // When both sides are exact, the given size is used as is. Otherwise each missing side is
        // derived from the other exact side, e.g. an exact width of 1000 with a non-exact height
        // gives height (int)(1000 / 1.0698276 + .5) = 935. If neither side is exact and positive,
        // both stay 0.
        if(widthMode == MeasureSpec.EXACTLY && widthSize > 0 &&
                heightMode == MeasureSpec.EXACTLY && heightSize > 0){
            width = widthSize;
            height = heightSize;
        }else{
            if(widthMode == MeasureSpec.EXACTLY && widthSize > 0){
                width = widthSize;
            }else if(heightMode == MeasureSpec.EXACTLY && heightSize > 0){
                width = (int) (heightSize * designRatios + .5f);
            }
            if(heightMode == MeasureSpec.EXACTLY && heightSize > 0){
                height = heightSize;
            }else if(widthMode == MeasureSpec.EXACTLY && widthSize > 0){
                height = (int) (widthSize / designRatios + .5f);
            }
        }
        // The child dimension is non-negative, so these are exact specs of width and height. Only
        // the image layers are measured here; the animation views are measured and placed in
        // onLayout.
        int widthSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, width);
        int heightSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, height);
        below.measure(widthSpec, heightSpec);
        center.measure(widthSpec,heightSpec);
        above.measure(widthSpec,heightSpec);
        // Reports the computed size with EXACTLY specs, so the measured size is width by height
        // whatever the incoming modes were.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                ,MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        below.layout(0,0,width,height);
        center.layout(0,0,width,height);
        above.layout(0,0,width,height);
        CPCrossDressDrawEntity entity = mDrawEntity;
        // The entity's layout sizes and places each animation view, with the boolean telling it
        // which side is being placed. With no entity, both views collapse to zero size at the
        // origin so nothing shows.
        if(entity != null) {
            entity.layout.layoutAnimationView(width, height, mLeftAnimationView, true);
            entity.layout.layoutAnimationView(width, height, mRightAnimationView, false);
        }else{
            int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            mLeftAnimationView.measure(measureSpec,measureSpec);
            mLeftAnimationView.layout(0,0,0,0);
            mRightAnimationView.measure(measureSpec,measureSpec);
            mRightAnimationView.layout(0,0,0,0);
        }
    }



    private CPCrossDressDrawEntity mDrawEntity;

    /**
     * Passing the instance already shown does nothing; passing null clears all three bitmaps and
     * both animations.
     */
    public void display(CPCrossDressDrawEntity drawEntity) {
        CPCrossDressDrawEntity oldEntity = mDrawEntity;
        if(oldEntity == drawEntity) return;
        mDrawEntity = drawEntity;
        // The old entity is recycled once it is no longer current, but its animation descriptors
        // are still read below to decide whether a side can keep playing.
        if(oldEntity != null){
            oldEntity.recycle();
        }
        if(drawEntity == null){
            mLeftAnimationView.clear();
            mRightAnimationView.clear();
            below.setImageBitmap(null);
            center.setImageBitmap(null);
            above.setImageBitmap(null);
            return;
        }
        below.setImageBitmap(drawEntity.below);
        center.setImageBitmap(drawEntity.center);
        above.setImageBitmap(drawEntity.above);
        final CPCrossDressAnimationEntity leftAnimation = drawEntity.leftAnimation;
        // A side is restarted only when its resource path differs from the previous entity's same
        // side (TextUtils.equals treats two nulls as equal). With an unchanged path the running
        // animation is kept, and onLayout repositions it.
        if(leftAnimation != null){
            boolean play = true;
            if(oldEntity != null && oldEntity.leftAnimation != null &&
                    TextUtils.equals(oldEntity.leftAnimation.animation.getResourcePath(),
                            leftAnimation.animation.getResourcePath())){
                play = false;
            }
            if(play) {
                // Layer, then layout, then clear, so the view already has its new stacking
                // position and size before the asynchronous build delivers a result.
                changeAnimationViewLayer(mLeftAnimationView,leftAnimation.layer);
                drawEntity.layout.layoutAnimationView(getWidth(),getHeight(),mLeftAnimationView,true);
                mLeftAnimationView.clear();
                LottieCosPlayAnimationManager.ins().generateCosPlayAnim(
                        leftAnimation.animation.getItemId(),
                        new File(leftAnimation.animation.getResourcePath()),
                        leftAnimation.animation.getEffectType(), false,
                        new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                            @Override
                            public void onBuildFinished(AbsLottieAnimationEntity result) {
                                if(result != null){
                                    CPCrossDressDrawEntity e = mDrawEntity;
                                    // Drops stale builds: if display has since switched to an
                                    // entity whose left animation is absent or has another item
                                    // id, the result is ignored.
                                    if(e != null && e.leftAnimation != null && e.leftAnimation.animation.getItemId() == leftAnimation.animation.getItemId()){
                                        mLeftAnimationView.prepareAndPlayAnimation(result);
                                    }
                                }
                            }
                        });
            }
        }else{
            // The new entity has no left animation, so anything still playing from the previous
            // one is cleared.
            mLeftAnimationView.clear();
        }
        final CPCrossDressAnimationEntity rightAnimation = drawEntity.rightAnimation;
        if(rightAnimation != null){
            boolean play = true;
            if(oldEntity != null && oldEntity.rightAnimation != null &&
                    TextUtils.equals(oldEntity.rightAnimation.animation.getResourcePath(),
                            rightAnimation.animation.getResourcePath())){
                play = false;
            }
            if(play) {
                changeAnimationViewLayer(mRightAnimationView,rightAnimation.layer);
                drawEntity.layout.layoutAnimationView(getWidth(),getHeight(),mRightAnimationView,false);
                mRightAnimationView.clear();
                LottieCosPlayAnimationManager.ins().generateCosPlayAnim(rightAnimation.animation.getItemId(),
                        new File(rightAnimation.animation.getResourcePath()),
                        rightAnimation.animation.getEffectType(), false,
                        new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                            @Override
                            public void onBuildFinished(AbsLottieAnimationEntity result) {
                                if(result != null){
                                    CPCrossDressDrawEntity e = mDrawEntity;
                                    if(e != null && e.rightAnimation != null &&
                                            e.rightAnimation.animation.getItemId() ==  rightAnimation.animation.getItemId()){
                                        mRightAnimationView.prepareAndPlayAnimation(result);
                                    }
                                }
                            }
                        });
            }
        }else{
            mRightAnimationView.clear();
        }
    }

    /**
     * Acts only on a direct child. The view is removed before the index lookup, so positions count
     * the remaining children. From below, right, left, center, above, moving left to layer 1 finds
     * below at 0 and inserts at 1, giving below, left, right, center, above. Layer 0 puts it
     * behind everything, 2 just above center, and any other value on top.
     */
    private void changeAnimationViewLayer(AutoHeightDefaultAnimationView view, int layer) {
        ViewParent parent = view == null ? null : view.getParent();
        if(parent == this){
            removeView(view);
            switch (layer){
                case 0:
                    addView(view,0);
                    break;
                case 1:
                    addView(view,indexOfChild(below) + 1);
                    break;
                case 2:
                    addView(view,indexOfChild(center) + 1);
                    break;
                default:
                    addView(view,indexOfChild(above) + 1);
                    break;
            }
        }
    }
}
