/*
 * In-layout hint, not a window dialog, that shows the room owner's portrait and the room name with
 * a collect button and a close button, driven through DialogHint. The static show() builds the
 * views at once, wraps this object with DialogHint.make, keeps that wrapper so clicks can dismiss
 * through it, and calls the wrapper's show(). Showing adds the root to a weakly held parent and
 * plays one 250 ms ValueAnimator forward to slide the content up and fade in a shadow. Dismissing
 * reverses the same animator, and the end listener removes the root only when the isInAnim flag
 * marks that run as the exit.
 */
package com.pelnoren.chunk.controller.dialog.guess.room;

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

/**
 * 语音房进房之后收藏的提示
 *
 */

public final class VoiceChatRoomCollectHintDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider, DialogHint.Able2ListenViewAttachWindowStatusDialog {
    /**
     * Held weakly so a pending hint does not keep the room layout alive; once it has been
     * collected, show() does nothing.
     */
    private final WeakReference<ViewGroup> mParentRef;
    private final String mRoomId;
    private final String mRoomName;
    private final BaseUserEntity mOwner;
    private final DisplayImageOptions mOptions;

    private final CollectHintDialogListener mListener;

    /**
     * The parent must not be null, because the constructor inflates the layout from
     * parent.getContext() straight away. Returns the same DialogHint that the click handlers
     * dismiss through.
     */
    public static DialogHint show(ViewGroup parent, String roomId, String roomName, BaseUserEntity owner,  CollectHintDialogListener listener) {
        VoiceChatRoomCollectHintDialog dialog = new VoiceChatRoomCollectHintDialog(parent, roomId, roomName, owner, listener);

        DialogHint dialogHint = DialogHint.make(dialog);
        dialog.setRef(dialogHint);

        dialogHint.show();

        return dialogHint;
    }

    /**
     * Set by show(); clicks dismiss through this wrapper instead of calling dismiss() here
     * directly, and while it is null those clicks close nothing.
     */
    private DialogHint mRef;

    private void setRef(DialogHint ref) {
        mRef = ref;
    }

    private View root;
    private LinearLayout voiceChatRoomCollectHintDialog_ll_content;
    private View voiceChatRoomCollectHintDialog_v_shadow;
    private LinearLayout voiceChatRoomCollectHintDialog_ll_collect;
    private ImageView voiceChatRoomCollectHintDialog_iv_header;
    private TextView voiceChatRoomCollectHintDialog_tv_roomName;
    private ImageView voiceChatRoomCollectHintDialog_iv_close;

    private VoiceChatRoomCollectHintDialog(ViewGroup parent, String roomId, String roomName, BaseUserEntity owner, CollectHintDialogListener listener) {
        mParentRef = new WeakReference<>(parent);

        mRoomId = roomId;

        mRoomName = roomName;

        mOwner = owner;

        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();

        mListener = listener;

        onCreateView(LayoutInflater.from(parent.getContext()), parent);
    }

    private void onCreateView(LayoutInflater inflater, ViewGroup container) {
        root = inflater.inflate(R.layout.part_voice_chat_room_collect_hint, container, false);
        voiceChatRoomCollectHintDialog_ll_content = root.findViewById(R.id.voiceChatRoomCollectHintDialog_ll_content);
        voiceChatRoomCollectHintDialog_v_shadow = root.findViewById(R.id.voiceChatRoomCollectHintDialog_v_shadow);
        voiceChatRoomCollectHintDialog_ll_collect = root.findViewById(R.id.voiceChatRoomCollectHintDialog_ll_collect);
        voiceChatRoomCollectHintDialog_iv_header = root.findViewById(R.id.voiceChatRoomCollectHintDialog_iv_header);
        voiceChatRoomCollectHintDialog_iv_close = root.findViewById(R.id.voiceChatRoomCollectHintDialog_iv_close);
        voiceChatRoomCollectHintDialog_tv_roomName = root.findViewById(R.id.voiceChatRoomCollectHintDialog_tv_roomName);

        // Saved so the animation offsets the header relative to the translation it got from the
        // layout instead of overwriting it.
        mHeaderViewInitialTranslationY = voiceChatRoomCollectHintDialog_iv_header.getTranslationY();

        // One animator serves both directions: start() runs 0 to 1 for the entrance and reverse()
        // runs back toward 0 for the exit.
        mAnim = ValueAnimator.ofFloat(0, 1f);
        mAnim.addUpdateListener(mAnimProgressListener);
        mAnim.addListener(mReleaseAnimListener);
        mAnim.setDuration(250);

        // Taps on the root itself, on the close icon or on the collect row all go through
        // mClickListener.
        root.setOnClickListener(mClickListener);
        voiceChatRoomCollectHintDialog_iv_close.setOnClickListener(mClickListener);
        voiceChatRoomCollectHintDialog_ll_collect.setOnClickListener(mClickListener);

        // Forwards attach and detach events to the single listener registered through
        // addAttachStatusListener, if one is set.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mAttachStateChangedListener != null) {
                    mAttachStateChangedListener.onViewAttachedToWindow(v);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mAttachStateChangedListener != null) {
                    mAttachStateChangedListener.onViewDetachedFromWindow(v);
                }
            }
        });

        // A null owner or room name falls back to an empty string instead of passing null on.
        ImageLoader.ins().displayImage(mOwner == null ? "" : mOwner.getPortrait(), voiceChatRoomCollectHintDialog_iv_header, mOptions);
        voiceChatRoomCollectHintDialog_tv_roomName.setText(mRoomName == null ? "" : mRoomName);
    }

    private View.OnAttachStateChangeListener mAttachStateChangedListener;

    @Override
    public void addAttachStatusListener(View.OnAttachStateChangeListener listener) {
        // Replaces any earlier listener; only one is kept.
        mAttachStateChangedListener = listener;
    }

    @Override
    public void show() {
        // A show while the root is still attached, including during the exit animation, is
        // ignored.
        if (root.getParent() == null) {
            ViewGroup parent = mParentRef.get();
            if (parent == null) {
                return;
            }
            // The content starts pushed down by the last measured height (0 before the first
            // layout) and the shadow starts fully transparent, which matches the animation's first
            // frame.
            voiceChatRoomCollectHintDialog_ll_content.setTranslationY(mTranslationY);
            voiceChatRoomCollectHintDialog_v_shadow.setAlpha(0);

            parent.addView(root);

            startInAnim();
        }
    }

    @Override
    public void dismiss() {
        if (root.getParent() != null) {
            // Only starts the exit animation; the root leaves its parent when that animation ends.
            startOutAnim();
        }
    }

    @Override
    public boolean isShowing() {
        // Stays true through the exit animation, until the end listener removes the root.
        return root.getParent() != null;
    }

    @Override
    public Activity provideActivity() {
        Context context = root.getContext();
        // Null when the view's context is not itself an Activity, for example a wrapped context.
        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            return null;
        }
    }

    @Override
    public int providePriority() {
        return 200;
    }

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            if (view == root || view == voiceChatRoomCollectHintDialog_iv_close) {
                if (mRef != null) {
                    mRef.dismiss();
                }
            } else if (view == voiceChatRoomCollectHintDialog_ll_collect) {
                if (mListener != null) {
                    // The listener is told first, then the hint closes.
                    mListener.onCollectClicked(mRoomId);
                }
                if (mRef != null) {
                    mRef.dismiss();
                }
            }
        }
    };

    private final Animator.AnimatorListener mReleaseAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Only an exit run detaches the root; when the entrance run ends, the root stays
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
        public void onAnimationUpdate(ValueAnimator animation) {
            float AniFraction = animation.getAnimatedFraction();
            // Example: with 300 px of content at fraction 0.4, the offset is 180 px and the shadow
            // alpha 0.4; at fraction 1 everything sits where the layout placed it. The close icon
            // shares the offset, and the header adds its own starting translation on top.
            float translationY = mTranslationY * (1 - AniFraction);
            voiceChatRoomCollectHintDialog_ll_content.setTranslationY(translationY);
            voiceChatRoomCollectHintDialog_iv_close.setTranslationY(translationY);
            voiceChatRoomCollectHintDialog_iv_header.setTranslationY(translationY + mHeaderViewInitialTranslationY);

            voiceChatRoomCollectHintDialog_v_shadow.setAlpha(AniFraction);
        }
    };

    private float mTranslationY;

    private boolean isInAnim;

    private ValueAnimator mAnim;

    private float mHeaderViewInitialTranslationY;

    private void startInAnim() {
        // stopAnim(false) acts only while an entrance run is still going.
        stopAnim(false);

        isInAnim = true;

        // The slide distance is the content's height, so before the first layout pass the start is
        // deferred to a global layout listener.
        if (voiceChatRoomCollectHintDialog_ll_content.getHeight() > 0) {
            mTranslationY = voiceChatRoomCollectHintDialog_ll_content.getHeight();
            mAnim.start();
        } else {
            voiceChatRoomCollectHintDialog_ll_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (voiceChatRoomCollectHintDialog_ll_content.getHeight() > 0) {
                        // Unregisters itself on the first pass that has a real height, so the
                        // entrance starts only once.
                        voiceChatRoomCollectHintDialog_ll_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Skipped if a dismissal cleared isInAnim before layout finished.
                        if (isInAnim) {
                            mTranslationY = voiceChatRoomCollectHintDialog_ll_content.getHeight();
                            mAnim.start();
                        }
                    }
                }
            });
        }
    }

    private void startOutAnim() {
        // A dismiss while the exit is already running is ignored.
        if (mAnim.isRunning() && !isInAnim) {
            return;
        }

        stopAnim(true);

        isInAnim = false;

        // Reversing from the current fraction lets an interrupted entrance slide back down from
        // wherever it had reached.
        mAnim.reverse();
    }

    private void stopAnim(boolean isOutAnim) {
        // Acts only when the animator is running and isOutAnim differs from isInAnim. On API
        // levels above JELLY_BEAN_MR2 it pauses the animator; otherwise it ends the run for an out
        // request or cancels it for an in request.
        if (mAnim != null && mAnim.isRunning() && isOutAnim != isInAnim) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mAnim.pause();
                return;
            }
            if (isOutAnim) {
                mAnim.end();
            } else {
                mAnim.cancel();
            }
        }
    }

    /**
     * Receives the room id when the collect row is tapped, just before the hint is dismissed.
     */
    public interface CollectHintDialogListener {
        void onCollectClicked(String roomId);
    }

}
