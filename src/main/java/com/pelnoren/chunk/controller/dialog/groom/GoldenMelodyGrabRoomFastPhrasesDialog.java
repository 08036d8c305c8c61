/*
 * Shows a quick-phrase picker for the golden melody grab room as a view inserted into a given
 * parent at a given index, not as a window, and manages it through a DialogHint handle. show
 * builds the instance, wraps it in DialogHint and shows it. One ValueAnimator slides the phrase
 * list up and fades in a shadow; it plays forward to open and in reverse to close, and the end of
 * the reverse run removes the view and tells the listener. Phrases load asynchronously from
 * QuickPhrasesManger into an adapter created on first use. Picking one passes its converted text
 * to the listener and closes the picker.
 */
package com.pelnoren.chunk.controller.dialog.groom;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.init.QuickPhrasesManger;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.controller.adapter.groom.GoldenMelodyGrabRoomFastPhrasesAdapter;
import com.pelnoren.chunk.model.init.PhrasesResourceEntity;
import com.pelnoren.chunk.model.init.QuickPhraseEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 金曲抢唱房间内快捷短语选择
 */
public final class GoldenMelodyGrabRoomFastPhrasesDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider, GoldenMelodyGrabRoomFastPhrasesAdapter.GoldenMelodyGrabRoomFashPhrasesAdapterListener {

    /**
     * True once an opening run has started and false once a closing run has started; the end
     * listener uses it to tell the two apart.
     */
    private boolean isInAnim;
    private final int mIndex;
    private final GoldenMelodyGrabRoomFastPhrasesDialogListener mListener;
    /**
     * The parent is held weakly; once it has been collected, show and the phrase callback do
     * nothing.
     */
    private final WeakReference<ViewGroup> mParentRef;

    private View root;
    private RecyclerView goldenMelodyFastPhrasesPart_rv_phrases;
    private View goldenMelodyFastPhrasesPart_v_shadow;
    private GoldenMelodyGrabRoomFastPhrasesAdapter mAdapter;
    private DialogHint mRef;

    private ValueAnimator mAnim;
    /**
     * The list's layout height, used as the starting downward offset: with a height of 300 px the
     * list starts 300 px down and rises to 0.
     */
    private float mTranslationY;

    private GoldenMelodyGrabRoomFastPhrasesDialog(ViewGroup parent, int index, GoldenMelodyGrabRoomFastPhrasesDialogListener listener) {
        mParentRef = new WeakReference<>(parent);
        mIndex = index;
        mListener = listener;

        // The views must exist before data loads, because the phrase callback sets the adapter on
        // the RecyclerView.
        onCreateView(LayoutInflater.from(parent.getContext()), parent);
        onCreateData();
    }

    /**
     * The DialogHint handle is attached before showing, so outside taps and phrase picks can
     * dismiss through it.
     */
    public static DialogHint show(ViewGroup parent, int index, GoldenMelodyGrabRoomFastPhrasesDialogListener listener) {
        final GoldenMelodyGrabRoomFastPhrasesDialog dialog = new GoldenMelodyGrabRoomFastPhrasesDialog(parent, index, listener);
        DialogHint dialogHint = DialogHint.make(dialog);
        dialog.setRef(dialogHint);
        dialogHint.show();
        return dialogHint;
    }

    private void setRef(DialogHint dialogHint) {
        mRef = dialogHint;
    }

    private void onCreateView(LayoutInflater inflater, ViewGroup container) {
        root = inflater.inflate(R.layout.part_golden_melody_room_fast_phrases, container, false);
        goldenMelodyFastPhrasesPart_rv_phrases = (RecyclerView) root.findViewById(R.id.goldenMelodyFastPhrasesPart_rv_phrases);
        LinearLayoutManager manager = new LinearLayoutManager(goldenMelodyFastPhrasesPart_rv_phrases.getContext(), OrientationHelper.VERTICAL, false);
        goldenMelodyFastPhrasesPart_rv_phrases.setLayoutManager(manager);

        goldenMelodyFastPhrasesPart_v_shadow = root.findViewById(R.id.goldenMelodyFastPhrasesPart_v_shadow);
        mTranslationY = goldenMelodyFastPhrasesPart_rv_phrases.getLayoutParams().height;

        mAnim = ValueAnimator.ofFloat(0, 1);
        mAnim.addUpdateListener(mAnimProgressListener);
        mAnim.addListener(mReleaseAnimListener);

        root.setOnClickListener(mClickListener);
    }

    private void onCreateData() {
        QuickPhrasesManger.ins().getResourcesAsync(null, new QuickPhrasesManger.QuickPhrasesCallback() {
            @Override
            public void onResult(PhrasesResourceEntity phrasesResourceEntity, List<QuickPhraseEntity> cache) {
                ViewGroup parent = mParentRef.get();
                if (parent == null) {
                    return;
                }
                // The adapter is created on the first result only; later results refresh the same
                // adapter.
                if (mAdapter == null) {
                    mAdapter = new GoldenMelodyGrabRoomFastPhrasesAdapter();
                    mAdapter.setListener(GoldenMelodyGrabRoomFastPhrasesDialog.this);
                    goldenMelodyFastPhrasesPart_rv_phrases.setAdapter(mAdapter);
                }
                mAdapter.refresh(phrasesResourceEntity.getGrabPhraseList());
            }
        });
    }

    @Override
    public void show() {
        // Acts only when the view is detached, so a second show while open, or during the closing
        // animation, is ignored.
        if (root.getParent() == null) {
            ViewGroup parent = mParentRef.get();
            if (parent == null) {
                return;
            }
            // The start state is set before attaching, so the first frame shows the list offset
            // and the shadow transparent.
            goldenMelodyFastPhrasesPart_rv_phrases.setTranslationY(mTranslationY);
            goldenMelodyFastPhrasesPart_v_shadow.setAlpha(0);
            parent.addView(root, mIndex);
            startInAnim();
        }
    }

    @Override
    public void dismiss() {
        // Closing only starts the reverse animation; the view stays attached until that animation
        // ends.
        if (root.getParent() != null) {
            startOutAnim();
        }
    }

    @Override
    public boolean isShowing() {
        return root.getParent() != null;
    }

    @Override
    public Activity provideActivity() {
        Context context = root.getContext();
        // Null when the view's context is not an Activity, for example a wrapped context.
        return context instanceof Activity ? (Activity) context : null;
    }

    private void startInAnim() {
        stopAnim(false);
        isInAnim = true;
        mAnim.start();
    }

    private void startOutAnim() {
        stopAnim(true);
        isInAnim = false;
        mAnim.reverse();
    }

    /**
     * end is true when a closing run is about to start. If an opening run is still going when
     * closing starts, this returns early and reverse() turns the running animation around from its
     * current fraction. A running animation in any other case is stopped first.
     */
    private void stopAnim(boolean end) {
        if (mAnim != null && mAnim.isRunning()) {
            if (end == isInAnim) {
                return;
            }
            // pause() exists from API 19, so older versions fall back to end() when closing or
            // cancel() when opening.
            if (Build.VERSION.SDK_INT > 18) {
                mAnim.pause();
            } else {
                if (end) {
                    mAnim.end();
                } else {
                    mAnim.cancel();
                }
            }
        }
    }

    private final Animator.AnimatorListener mReleaseAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {

            // Only the end of a closing run detaches the view and notifies; the end of an opening
            // run leaves it in place.
            if (!isInAnim) {
                ViewParent viewParent = root.getParent();
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(root);
                }
                if (mListener != null) {
                    mListener.onGoldenMelodyGrabRoomFastPhrasesDialogDismissed();
                }
            }
        }
    };
    private final ValueAnimator.AnimatorUpdateListener mAnimProgressListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Fraction 0 is fully hidden and 1 fully shown: at 0.25 with a 300 px height the list
            // sits 225 px down and the shadow alpha is 0.25, and reversing walks the same values
            // backwards.
            float f = animation.getAnimatedFraction();
            goldenMelodyFastPhrasesPart_rv_phrases.setTranslationY(mTranslationY * (1 - f));
            goldenMelodyFastPhrasesPart_v_shadow.setAlpha(f);
        }
    };

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only taps on the root itself close the picker, and they go through the DialogHint
            // handle.
            if (v == root) {
                //dismiss
                if (mRef != null) {
                    mRef.dismiss();
                }
            }
        }
    };

    @Override
    public int providePriority() {
        return 200;
    }

    @Override
    public void onPhraseClicked(QuickPhraseEntity entity) {
        // With no listener a picked phrase is ignored and the picker stays open.
        if (mListener != null) {
            mListener.onFastPhraseClicked(entity.convertContent());
            if (mRef != null) {
                mRef.dismiss();
            }
        }
    }

    public interface GoldenMelodyGrabRoomFastPhrasesDialogListener {
        void onFastPhraseClicked(String content);

        void onGoldenMelodyGrabRoomFastPhrasesDialogDismissed();
    }
}
