/*
 * Turns downward drags on an ImageClipView into a fade and a shrink, and into a close request once
 * the drag goes far enough. While dragging, onImageDragging derives alpha and an extra touch scale
 * from the vertical distance dy. onImageDragEnd applies the same mapping once more and may call
 * the CloseListener. updateAlpha sends alpha to two weakly held views and keeps it in the alpha
 * field, so onRestoreDragStarted can record it and restore updates can blend it back to 1.
 */
package com.pelnoren.chunk.controller.activity.image.tools;

import android.view.View;

import com.pelnoren.chunk.app.widget.image.ImageClipView;

import java.lang.ref.WeakReference;

/**
 * receive & process image dragging location info
 */
public final class ImageLookUpDragHelper implements ImageClipView.ImageDraggedLocationCallback{

    public interface CloseListener {
        void onClose();
    }

    /**
     * Held weakly so this helper does not keep the views alive; a view that has been collected is
     * skipped.
     */
    private final WeakReference<View> ALPHA_VIEW1;
    private final WeakReference<View> ALPHA_VIEW2;

    private final float ALPHA_RANGE;
    private final float CLOSE_RANGE;
    private final float SCALE_RANGE;

    private final CloseListener mCloseListener;

    /**
     * Alpha when a restore animation begins; restore updates blend from this value.
     */
    private float restoreStartAlpha;
    /**
     * Last alpha applied; it starts at 0 and lets updateAlpha skip values that did not change.
     */
    private float alpha;

    private boolean processAlphaWhileRestore;

    /**
     * ImageLookUpDragHelper
     * @param closeRange when drag distance > this, do close action.
     * @param alphaRange do alpha=1-dragDis/alphaRange
     * @param alphaView1 alphaView
     * @param alphaView2 alpha & closeView
     * @param scaleRange do scale=1-dragDis/scaleRange
     * @param closeListener close action
     */
    public ImageLookUpDragHelper(float closeRange, float alphaRange,
                                 View alphaView1, View alphaView2,
                                 float scaleRange, CloseListener closeListener) {
        this.ALPHA_VIEW1 = new WeakReference<>(alphaView1);
        this.ALPHA_VIEW2 = new WeakReference<>(alphaView2);

        this.ALPHA_RANGE = alphaRange;
        this.CLOSE_RANGE = closeRange;
        this.SCALE_RANGE = scaleRange;
        this.mCloseListener = closeListener;

        this.processAlphaWhileRestore = true;
    }

    /**
     * set if process alpha while restore
     */
    public void setProcessAlphaWhileRestore(boolean processAlphaWhileRestore) {
        this.processAlphaWhileRestore = processAlphaWhileRestore;
    }

    /**
     * on image dragging
     * @return if processed alpha & scale
     */
    @Override
    public boolean onImageDragging(ImageClipView view, float px, float py, float dx, float dy, float totalDx, float totalDy, float velocityX, float velocityY) {
        // Only a drag that is downward both in total and in dy, and more vertical than horizontal,
        // is handled. E.g. with ALPHA_RANGE 500, dy 100 gives alpha 0.8, while dy 600 gives -0.2,
        // which is clamped to 0.
        boolean processed = totalDy > 0 && dy > 0 && Math.abs(dy) > Math.abs(dx);
        if(processed) {
            updateAlpha(1f - dy / ALPHA_RANGE);
            view.addExtraTouchScale(1f - dy / SCALE_RANGE, px, py);
        } else {
            // Any other drag undoes the effect, so dragging back up or sideways restores full
            // alpha and scale.
            updateAlpha(1f);
            view.removeExtraTouchScale();
        }
        return processed;
    }

    /**
     * on image dragged end
     */
    @Override
    public void onImageDragEnd(ImageClipView view, float px, float py, float dx, float dy, float totalDx, float totalDy, float velocityX, float velocityY) {
        boolean close = false;
        // Unlike during the drag, the horizontal component is not compared here.
        if(totalDy > 0 && dy > 0) {
            updateAlpha(1f - dy / ALPHA_RANGE);
            view.addExtraTouchScale(1f - dy / SCALE_RANGE, px, py);
            // Close only past CLOSE_RANGE; the listener runs after alpha and scale are applied.
            close = dy > CLOSE_RANGE;
        } else {
            updateAlpha(1f);
            view.removeExtraTouchScale();
        }

        if (close && null != mCloseListener) {
            mCloseListener.onClose();
        }
    }

    @Override
    public void onRestoreDragStarted() {
        restoreStartAlpha = alpha;
    }

    @Override
    public void onRestoreDragUpdated(float fraction) {
        // E.g. starting at 0.4 with fraction 0.5 gives 0.4 + 0.6 * 0.5 = 0.7; fraction 1 reaches
        // full alpha.
        if(processAlphaWhileRestore)
            updateAlpha(restoreStartAlpha + (1f - restoreStartAlpha) * fraction);
    }

    @Override
    public void onRestoreDragEnded() {
        if(processAlphaWhileRestore)
            updateAlpha(1f);
    }

    /**
     * Clamps to [0, 1] and touches the views only when the value changed.
     */
    private void updateAlpha(float alpha){
        if(alpha > 1f){
            alpha = 1f;
        } else if(alpha < 0f){
            alpha = 0f;
        }
        if(this.alpha != alpha) {
            this.alpha = alpha;

            final View alphaView1 = ALPHA_VIEW1.get();
            if(null != alphaView1) {
                alphaView1.setAlpha(alpha);
            }
            final View alphaView2 = ALPHA_VIEW2.get();
            if(null != alphaView2){
                alphaView2.setAlpha(alpha);
            }
        }
    }
}
