/*
 * Shows a speech-bubble text hint above an anchor view by adding an inflated layout to a parent
 * ViewGroup and offsetting it to the anchor's position. The activity, parent and anchor are held
 * weakly, and show does nothing if any of them has been collected or the message is empty. Each
 * show first dismisses the previous bubble, so one instance owns at most one view and one pending
 * timer. A positive duration starts a main-looper handler that dismisses later. dismiss removes
 * the view from whatever parent it has and cancels that timer.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member.popup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public final class GuessSongAnsweredSingleSubjectHint {

    /**
     * Any duration of zero or below, this value included, keeps the bubble until dismiss is
     * called.
     */
    public static final long INFINITY = -1;

    private final WeakReference<Activity> mActivityReference;

    private final WeakReference<ViewGroup> mParentReference;

    /**
     * Not final because updatePopupHint replaces the anchor.
     */
    private WeakReference<View> mAnchorReference;

    private InnerHandler mDismissHandler;

    private final CharSequence mMessage;

    private View mRootView;

    private View mCornerView;

    private TextView mContentView;

    private Object tag;

    private GuessSongAnsweredSingleSubjectHint(Activity activity, ViewGroup parent, View anchor, String message) {
        this.mActivityReference = new WeakReference<>(activity);
        this.mParentReference = new WeakReference<>(parent);
        this.mAnchorReference = new WeakReference<>(anchor);
        this.mMessage = message;
    }

    /**
     * 生成提示框
     */
    public static GuessSongAnsweredSingleSubjectHint make(Activity activity, ViewGroup parent, View anchor, String message) {
        return new GuessSongAnsweredSingleSubjectHint(activity, parent, anchor, message);
    }

    /**
     * 显示提示框，infinity显示.
     */
    public void show() {
        show(INFINITY);
    }

    /**
     * 显示提示框
     */
    public void show(long duration) {
        CharSequence message = mMessage;
        if (message == null || message.length() == 0) {
            return;
        }
        Activity activity = mActivityReference.get();
        if (activity == null) {
            return;
        }
        View anchor = mAnchorReference.get();
        if (anchor == null) {
            return;
        }
        ViewGroup parent = mParentReference.get();
        if (parent == null) {
            return;
        }
        // Clears any bubble and timer left from an earlier show before building a new one.
        dismiss();
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflating against parent without attaching gives the root layout params of the parent's
        // type, which the margin check below depends on.
        View rootView = inflater.inflate(R.layout.guess_song_popup_universal_above, parent, false);
        this.mRootView = rootView;
        this.mCornerView = rootView.findViewById(R.id.universalPopup_v_corner);
        this.mContentView = rootView.findViewById(R.id.universalPopup_tv_content);
        mContentView.setText(message);
        //箭头
        mCornerView.setBackgroundResource(R.drawable.songquiz_icon_bubble_arrowhead);
        //文字颜色
        mContentView.setTextColor(ContextCompat.getColor(activity, R.color.yc_80b));
        //背景
        mContentView.setBackgroundResource(R.drawable.shape_solid_white_stroke_none_radius_10dp);

        // Measures with no size limits so that the natural width and height are known before
        // layout; the centering math needs them.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rootView.measure(spec, spec);
        rootView.addOnAttachStateChangeListener(mDetachListener);
        //进行定位

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int abs_x = 0/*左边距*/ + location[0];
        int abs_y = 0/*上边距*/ + location[1];
        parent.getLocationInWindow(location);
        // The anchor's window coordinates minus the parent's give the anchor's offset inside
        // parent: an anchor at (300, 800) and a parent at (0, 200) give (300, 600).
        int rel_x = abs_x - location[0];
        int rel_y = abs_y - location[1];
        // Centers the bubble over the anchor: an anchor width of 100 and a bubble width of 160
        // give (int)(-30 + 0.5) = -29, so translationX is 271; translationY moves up by anchor
        // height minus content height, so 600 - (100 - 40) = 540.
        int translationX = rel_x + (int) ((anchor.getWidth() - rootView.getMeasuredWidth()) / 2f + 0.5f) /*左边距*/;
        int translationY = rel_y - (anchor.getHeight() - mContentView.getMeasuredHeight());

        //如果是MarginLayoutParams则调整Margin
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)layoutParams).leftMargin = translationX;
            ((ViewGroup.MarginLayoutParams)layoutParams).topMargin = translationY;
        }
        else {
            //如果是LayoutParams则调整位移属性
            rootView.setTranslationX(translationX);
            rootView.setTranslationY(translationY);
        }
        parent.addView(rootView);
        // Only a positive duration schedules removal.
        if (duration > 0) {//显示指定时长然后消失
            mDismissHandler = new InnerHandler(this);
            mDismissHandler.sendEmptyMessageDelayed(InnerHandler.MSG_DISMISS, duration);
        }
    }



    /**
     * Removes the view from its current parent, drops the view fields and cancels the timer; a
     * second call finds nothing and changes nothing.
     */
    public void dismiss() {
        View view = mRootView;
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            mRootView = null;
        }
        mCornerView = null;
        mContentView = null;
        InnerHandler handler = mDismissHandler;
        mDismissHandler = null;
        if (handler != null) {
            handler.release();
        }
    }

    /**
     * Reshows at the new anchor through show(), which has no timeout, so any duration given
     * earlier is not kept.
     */
    public void updatePopupHint(View anchor) {
        mAnchorReference = new WeakReference<>(anchor);
        dismiss();
        show();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * On detach the listener removes itself from that view; attaching does nothing.
     */
    private final View.OnAttachStateChangeListener mDetachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {//移除监听
            v.removeOnAttachStateChangeListener(this);
        }
    };

    /**
     * Holds the hint weakly so that a pending dismiss message does not keep it alive.
     */
    private static final class InnerHandler extends Handler {

        private static final int MSG_DISMISS = 0x0;

        private final WeakReference<GuessSongAnsweredSingleSubjectHint> mHintReference;

        private InnerHandler(GuessSongAnsweredSingleSubjectHint hint) {
            super(Looper.getMainLooper());
            this.mHintReference = new WeakReference<>(hint);
        }

        /**
         * Clears the hint reference and drops any queued dismiss, so a cancelled timer cannot fire
         * later.
         */
        private void release() {
            mHintReference.clear();
            removeMessages(MSG_DISMISS);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS: {
                    // The hint may already be collected; its dismiss also calls release on this
                    // handler.
                    GuessSongAnsweredSingleSubjectHint hint = mHintReference.get();
                    if (hint != null) {
                        hint.dismiss();
                    }
                    mHintReference.clear();
                    break;
                }
            }
        }
    }
}
