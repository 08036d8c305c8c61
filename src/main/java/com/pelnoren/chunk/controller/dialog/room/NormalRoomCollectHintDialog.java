/*
 * Shows a bottom sheet that invites the user to collect a room, with the owner's portrait, the
 * room name, a collect button and a close button. The static show method inflates the views, wraps
 * the dialog in a DialogHint and hands the hint back, so that clicks can dismiss through that
 * wrapper. The sheet is added to a weakly held parent at a fixed child index and slides up while a
 * shadow fades in. One ValueAnimator serves both ways: it is started for entry and reversed for
 * exit. When the reversed run ends and the in-flag is false, the root is removed from its parent.
 */
package com.pelnoren.chunk.controller.dialog.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public final class NormalRoomCollectHintDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider, DialogHint.Able2ListenViewAttachWindowStatusDialog {

    /**
     * Held weakly so the dialog does not keep the parent alive; if the parent has been collected,
     * show does nothing.
     */
    private final WeakReference<ViewGroup> mParentRef;
    /**
     * Child index passed to addView, which sets where the sheet sits among the parent's children.
     */
    private final int mIndex;
    private final String mRoomId;
    private final String mRoomName;
    private final BaseUserEntity mOwner;
    private final DisplayImageOptions mOptions;

    private View root;
    private LinearLayout normalRoomCollectHintDialog_ll_content;
    private View normalRoomCollectHintDialog_v_shadow;
    private LinearLayout normalRoomCollectHintDialog_ll_collect;
    private ImageView normalRoomCollectHintDialog_iv_header;
    private ImageView normalRoomCollectHintDialog_iv_close;
    private TextView normalRoomCollectHintDialog_tv_roomName;

    private ValueAnimator mAnim;
    /**
     * Distance the content starts below its rest place, taken from the content height once it is
     * known.
     */
    private float mTranslationY;
    /**
     * The header's own offset from the layout, read once at inflation so the animation moves the
     * header relative to it.
     */
    private float mHeaderViewInitialTranslationY;
    /**
     * True while the entry was the last direction asked for, and false after an exit; the end
     * listener and stopAnim rely on it.
     */
    private boolean isInAnim;
    private DialogHint mRef;

    private final NormalRoomCollectHintDialogListener mListener;
    private View.OnAttachStateChangeListener mAttachStateChangedListener;

    private final Animator.AnimatorListener mReleaseAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            // Removes the view only after an exit; the end of an entry run leaves the sheet
            // attached.
            if (!isInAnim) {
                ViewParent parent = root.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(root);
                }
            }
        }
    };

    private final ValueAnimator.AnimatorUpdateListener mAnimProgressListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            float progress = animator.getAnimatedFraction();

            // Fraction 0 puts the content a full height down and fraction 1 puts it at rest; with
            // a height of 300 and a fraction of 0.5 the offset is 150.
            float translationY = mTranslationY * (1 - progress);
            normalRoomCollectHintDialog_ll_content.setTranslationY(translationY);
            normalRoomCollectHintDialog_iv_close.setTranslationY(translationY);
            // The header keeps its layout offset added to the shared slide, so it moves together
            // with the content.
            normalRoomCollectHintDialog_iv_header.setTranslationY(translationY + mHeaderViewInitialTranslationY);
            normalRoomCollectHintDialog_v_shadow.setAlpha(progress);
        }
    };

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // A tap on the root or on the close button only dismisses; a tap on the collect button
            // first reports the room id, then dismisses.
            if (v == root || v == normalRoomCollectHintDialog_iv_close) {
                if (mRef != null) {
                    mRef.dismiss();
                }
            } else if (v == normalRoomCollectHintDialog_ll_collect) {
                if (mListener != null) {
                    mListener.onCollectClicked(mRoomId);
                }
                if (mRef != null) {
                    mRef.dismiss();
                }
            }
        }
    };

    /**
     * Inflates at once, so every view exists before show is called; parent must be non-null
     * because its context is read here.
     */
    private NormalRoomCollectHintDialog(ViewGroup parent, int index, String roomId, String roomName, BaseUserEntity owner, NormalRoomCollectHintDialogListener listener) {
        this.mParentRef = new WeakReference<>(parent);
        this.mIndex = index;
        this.mRoomId = roomId;
        this.mRoomName = roomName;
        this.mOwner = owner;
        this.mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
        this.mListener = listener;

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        onCreateView(layoutInflater, parent);
    }

    public static DialogHint show(ViewGroup parent, int index, String roomId, String roomName, BaseUserEntity owner, NormalRoomCollectHintDialogListener listener) {
        NormalRoomCollectHintDialog dialog = new NormalRoomCollectHintDialog(parent, index, roomId, roomName, owner, listener);
        // setRef must run before hint.show so that any click after the sheet appears can reach the
        // hint to dismiss.
        DialogHint hint = DialogHint.make(dialog);
        dialog.setRef(hint);
        hint.show();
        return hint;
    }

    private void setRef(DialogHint ref) {
        this.mRef = ref;
    }

    private void onCreateView(LayoutInflater layoutInflater, ViewGroup parent) {
        // Not attached here; show adds the root itself at mIndex.
        root = layoutInflater.inflate(R.layout.part_normal_room_collect_hint, parent, false);
        normalRoomCollectHintDialog_ll_content = (LinearLayout) root.findViewById(R.id.normalRoomCollectHintDialog_ll_content);
        normalRoomCollectHintDialog_v_shadow = root.findViewById(R.id.normalRoomCollectHintDialog_v_shadow);
        normalRoomCollectHintDialog_ll_collect = (LinearLayout) root.findViewById(R.id.normalRoomCollectHintDialog_ll_collect);
        normalRoomCollectHintDialog_iv_header = (ImageView) root.findViewById(R.id.normalRoomCollectHintDialog_iv_header);
        normalRoomCollectHintDialog_iv_close = (ImageView) root.findViewById(R.id.normalRoomCollectHintDialog_iv_close);
        normalRoomCollectHintDialog_tv_roomName = (TextView) root.findViewById(R.id.normalRoomCollectHintDialog_tv_roomName);

        mHeaderViewInitialTranslationY = normalRoomCollectHintDialog_iv_header.getTranslationY();

        mAnim = ValueAnimator.ofFloat(0, 1);
        mAnim.addUpdateListener(mAnimProgressListener);
        mAnim.addListener(mReleaseAnimListener);
        mAnim.setDuration(250);

        root.setOnClickListener(mClickListener);
        normalRoomCollectHintDialog_iv_close.setOnClickListener(mClickListener);
        normalRoomCollectHintDialog_ll_collect.setOnClickListener(mClickListener);

        // Passes attach and detach events on to the single listener set through
        // addAttachStatusListener; that setter replaces any earlier listener.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mAttachStateChangedListener != null) {
                    mAttachStateChangedListener.onViewAttachedToWindow(v);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mAttachStateChangedListener != null){
                    mAttachStateChangedListener.onViewDetachedFromWindow(v);
                }
            }
        });

        // A null owner gives an empty image address, and mOptions is built with the default head
        // drawable.
        ImageLoader.ins().displayImage(mOwner == null ? "" : mOwner.getPortrait(), normalRoomCollectHintDialog_iv_header, mOptions);

        normalRoomCollectHintDialog_tv_roomName.setText(mRoomName != null ? mRoomName : "");
    }

    @Override
    public void show() {
        // Does nothing if the sheet is already attached, so repeated calls do not add it twice.
        if (root.getParent() == null) {
            ViewGroup parent = mParentRef.get();
            if (parent != null) {
                // Sets the start state before the view is added, so the first frame shows the
                // content moved down and the shadow hidden.
                normalRoomCollectHintDialog_ll_content.setTranslationY(mTranslationY);
                normalRoomCollectHintDialog_v_shadow.setAlpha(0);

                parent.addView(root, mIndex);
                startInAnim();
            }
        }
    }

    @Override
    public void dismiss() {
        // Only plays the reversed animation; the removal from the parent happens in
        // mReleaseAnimListener when that run ends.
        if (root.getParent() != null) {
            startOutAnim();
        }
    }

    @Override
    public boolean isShowing() {
        // Stays true while the exit animation runs, until the end listener removes the root.
        return root.getParent() != null;
    }

    @Override
    public Activity provideActivity() {
        Context context = root.getContext();
        // Returns null when the view's context is not an Activity.
        return context instanceof Activity ? (Activity) context : null;
    }

    private void startInAnim() {
        stopAnim(false);
        isInAnim = true;

        // The height is 0 before the first layout; in that case the start waits for a layout pass
        // that gives a positive height.
        if (normalRoomCollectHintDialog_ll_content.getHeight() > 0) {
            mTranslationY = normalRoomCollectHintDialog_ll_content.getHeight();
            mAnim.start();
        } else {
            normalRoomCollectHintDialog_ll_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (normalRoomCollectHintDialog_ll_content.getHeight() > 0) {
                        normalRoomCollectHintDialog_ll_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Skips the start if dismiss came before the layout pass.
                        if (isInAnim) {
                            mTranslationY = normalRoomCollectHintDialog_ll_content.getHeight();
                            mAnim.start();
                        }
                    }
                }
            });
        }
    }

    private void startOutAnim() {
        stopAnim(true);
        isInAnim = false;
        // reverse plays from the current fraction back to 0, so an exit during a half-finished
        // entry slides back from where the entry stands.
        mAnim.reverse();
    }

    private void stopAnim(boolean toEndState) {
        if (mAnim != null) {
            if (mAnim.isRunning()) {
                // Acts only when the direction asked for again is the one already running: an exit
                // while isInAnim is false, or an entry while it is true. A change of direction is
                // left to reverse or start.
                if (toEndState != isInAnim) {
                    // Above API 18 the run is paused where it stands; on older versions it is
                    // ended for an exit or cancelled for an entry.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        mAnim.pause();
                    } else if (toEndState) {
                        mAnim.end();
                    } else {
                        mAnim.cancel();
                    }
                }
            }
        }
    }

    @Override
    public void addAttachStatusListener(View.OnAttachStateChangeListener listener) {
        this.mAttachStateChangedListener = listener;
    }

    @Override
    public int providePriority() {
        // A fixed priority value that this dialog hands to DialogHint.
        return 200;
    }

    /**
     * Called with the room id given at creation when the collect button is tapped, before the
     * sheet is dismissed.
     */
    public interface NormalRoomCollectHintDialogListener {
        void onCollectClicked(String roomId);
    }

}
