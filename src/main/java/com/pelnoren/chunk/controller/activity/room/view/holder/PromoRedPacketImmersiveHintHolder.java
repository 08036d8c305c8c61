/*
 * Shows an immersive promotion hint for a room. It has a Lottie animation, the formatted room name
 * and code, a hint text that fades in, and a pulsing receive button whose click reports the room
 * id to the listener. show creates a holder, displays it through ImmersiveHint for the given
 * number of seconds, and keeps a weak static reference to that hint so the static hide can dismiss
 * it. onCreateView builds the views and animators once and restarts the animators on every
 * creation. onDestroyView cancels them and clears the static reference when it still belongs to
 * this holder.
 */
package com.pelnoren.chunk.controller.activity.room.view.holder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.interpolator.PromoRedPacketInterpolator;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 *          推广红包-沉浸式提示布局
 */
public final class PromoRedPacketImmersiveHintHolder implements ImmersiveHint.ImmersiveHintLayoutHolder {

    private AutoHeightDefaultAnimationView promoRedPacketImmersiveHintHolder_adav_anim;
    private LinearLayout promoRedPacketImmersiveHintHolder_ll_roomName;
    private TextView promoRedPacketImmersiveHintHolder_tv_roomName;
    private TextView promoRedPacketImmersiveHintHolder_tv_roomCode;
    private TextView promoRedPacketImmersiveHintHolder_tv_hint;
    private TextView promoRedPacketImmersiveHintHolder_tv_receive;

    /**
     * Static and single: each show overwrites it, so hide can reach only the most recently shown
     * hint.
     */
    private static WeakReference<ImmersiveHint> mReference;

    private final String mRoomId;
    private final String mRoomCode;
    private final String mRoomName;
    private final PromoRedPacketImmersiveHintHolderListener mListener;

    private View mRoot;

    private ObjectAnimator mReceiveButtonAnimator;
    private AnimatorSet mTextAnimator;

    /* 界面是否已经关闭 */
    private boolean hasDestroy;

    private PromoRedPacketImmersiveHintHolder(String roomId, String roomCode, String roomName, PromoRedPacketImmersiveHintHolderListener listener) {
        mRoomId = roomId;
        mRoomCode = roomCode;
        mRoomName = roomName;
        mListener = listener;
    }

    public static void hide() {
        // The reference is taken and cleared before dismissing, so a second hide call finds
        // nothing and does nothing.
        WeakReference<ImmersiveHint> reference = mReference;
        mReference = null;
        if (reference != null) {
            ImmersiveHint immersiveHint = reference.get();
            if (immersiveHint != null) {
                immersiveHint.dismiss();
            }
        }
    }

    public static void show(Activity context, int duration, String roomId, String roomCode, String roomName, PromoRedPacketImmersiveHintHolderListener listener) {
        PromoRedPacketImmersiveHintHolder holder = new PromoRedPacketImmersiveHintHolder(roomId, roomCode, roomName, listener);
        ImmersiveHint hint = ImmersiveHint.make(ImmersiveConfig.Type.CustomHorizontal, context, holder)
                .redefineInterpolator(new PromoRedPacketInterpolator())
                .redefineReplaceCurrent(false);
        // Stored before show so that hide works as soon as this method returns.
        mReference = new WeakReference<>(hint);

        // Converts seconds to milliseconds, e.g. 6 becomes 6000; the long literal keeps large
        // values from overflowing int.
        hint.show(duration * 1000L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        if (mRoot == null) {
            View root = inflater.inflate(R.layout.part_promo_red_packet_immersive_hint, container, false);

            promoRedPacketImmersiveHintHolder_adav_anim = root.findViewById(R.id.promoRedPacketImmersiveHintHolder_adav_anim);
            promoRedPacketImmersiveHintHolder_ll_roomName = root.findViewById(R.id.promoRedPacketImmersiveHintHolder_ll_roomName);
            promoRedPacketImmersiveHintHolder_tv_roomName = root.findViewById(R.id.promoRedPacketImmersiveHintHolder_tv_roomName);
            promoRedPacketImmersiveHintHolder_tv_roomCode = root.findViewById(R.id.promoRedPacketImmersiveHintHolder_tv_roomCode);
            promoRedPacketImmersiveHintHolder_tv_hint = root.findViewById(R.id.promoRedPacketImmersiveHintHolder_tv_hint);
            promoRedPacketImmersiveHintHolder_tv_receive = root.findViewById(R.id.promoRedPacketImmersiveHintHolder_tv_receive);

            // Pulses the receive button between full size and 90%, 520 ms each way, repeating
            // forever after an 800 ms delay; only cancel stops it.
            mReceiveButtonAnimator = ObjectAnimator.ofPropertyValuesHolder(promoRedPacketImmersiveHintHolder_tv_receive,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.9f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.9f));
            mReceiveButtonAnimator.setDuration(520L);
            mReceiveButtonAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mReceiveButtonAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mReceiveButtonAnimator.setStartDelay(800L);

            // The repeated 0 keyframe keeps the room name invisible for the first half of the
            // animation's progress; it then fades in over the rest of the 2000 ms.
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(promoRedPacketImmersiveHintHolder_ll_roomName,
                    "alpha", 0f, 0f, 1f);
            animator1.setDuration(2000L);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(promoRedPacketImmersiveHintHolder_tv_hint,
                    "alpha", 0f, 0f, 1f);
            animator2.setDuration(2000L);
            mTextAnimator = new AnimatorSet();
            mTextAnimator.playTogether(animator1, animator2);

            // Texts are set only at first creation; if resources are null, the name and code views
            // keep their layout text.
            Resources resources = promoRedPacketImmersiveHintHolder_tv_roomName.getContext().getResources();
            if (resources != null) {
                // A null room name or code is formatted as an empty string rather than passed as
                // null.
                promoRedPacketImmersiveHintHolder_tv_roomName.setText(resources.getString(R.string.room_promo_red_packet_room_name_formatter, mRoomName == null ? "" : mRoomName));
                promoRedPacketImmersiveHintHolder_tv_roomCode.setText(resources.getString(R.string.room_promo_red_packet_room_code_formatter, mRoomCode == null ? "" : mRoomCode));
            }

            promoRedPacketImmersiveHintHolder_tv_receive.setOnClickListener(mClickListener);

            mRoot = root;
        }else {
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRoot);
            }
        }

        hasDestroy = false;
        // Started on every onCreateView, including when the root is reused, and cancelled in
        // onDestroyView.
        mReceiveButtonAnimator.start();
        mTextAnimator.start();
        // Uses the same hasDestroy guard as the other holder so that a late result is not played
        // on a closed view.
        LottieAnimationManager.ins().generateLocalAnimation(-27, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {

            @Override
            public void onBuildFinished(AbsLottieAnimationEntity animation) {
                if (!hasDestroy && animation != null) {
                    promoRedPacketImmersiveHintHolder_adav_anim.prepareAndPlayAnimation(animation);
                }
            }
        });

        // A new listener is added on each creation and removes itself after the first layout where
        // it does its work.
        promoRedPacketImmersiveHintHolder_tv_roomName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Layouts that leave the room name with zero width are skipped, and the listener
                // stays attached until a later one has a width.
                if (promoRedPacketImmersiveHintHolder_tv_roomName.getWidth() > 0) {
                    promoRedPacketImmersiveHintHolder_tv_roomName.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    ViewGroup.LayoutParams params;
                    int width;
                    // Measuring with 0, 0 (UNSPECIFIED in both directions) gives the room code's
                    // natural width, whatever width it was laid out with.
                    promoRedPacketImmersiveHintHolder_tv_roomCode.measure(0, 0);
                    width = promoRedPacketImmersiveHintHolder_tv_roomCode.getMeasuredWidth();
                    // For example, a code 60 px wide gives the name 60 px of end padding, and the
                    // code is pulled back 60 px to sit in that space.
                    promoRedPacketImmersiveHintHolder_tv_roomName.setPadding(0, 0, width, 0);
                    params = promoRedPacketImmersiveHintHolder_tv_roomCode.getLayoutParams();
                    // If the params have no margins, only the padding is applied and the code is
                    // not shifted.
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) params).setMarginStart(-width);
                        promoRedPacketImmersiveHintHolder_tv_roomCode.setLayoutParams(params);
                    }
                }
            }
        });

        return mRoot;
    }

    @Override
    public void onDestroyView() {
        hasDestroy = true;
        // The button animation repeats forever, so it must be cancelled here or it keeps running
        // on a detached view.
        mReceiveButtonAnimator.cancel();
        mTextAnimator.cancel();
        WeakReference<ImmersiveHint> reference = mReference;
        if (reference != null) {
            ImmersiveHint immersiveHint = reference.get();
            // The reference is cleared only when it still belongs to this holder, so a newer hint
            // shown meanwhile can still be hidden.
            if (immersiveHint != null && immersiveHint.is(this)) {
                mReference = null;
            }
        }
    }

    @Override
    public boolean isTouchInUpglideArea(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onIntercepted() {}

    @Override
    public int provideBackgroundRes() {
        return 0;
    }

    /**
     * Set at construction, so it already exists when onCreateView attaches it to the receive
     * button.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only the receive button reports, and with no listener the click is ignored.
            if (v == promoRedPacketImmersiveHintHolder_tv_receive) {
                if (mListener  != null) {
                    mListener.onReceivedClicked(mRoomId);
                }
            }
        }
    };

    public interface PromoRedPacketImmersiveHintHolderListener {
        void onReceivedClicked(String roomId);
    }
}
