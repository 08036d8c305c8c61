/*
 * Turns itself into a tappable error panel by inflating an error layout into this RelativeLayout.
 * A tap anywhere on it asks the registered IContentViewOnClickListener to request data again. An
 * optional styled attribute read during construction colours the retryView child, and
 * setRootBackgroundColor can change that colour later.
 */
package com.pelnoren.chunk.app.widget.errorview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.party.R;

public class ErrorView extends RelativeLayout {

    /**
     * Reads mListener at tap time, so a listener set after construction still receives taps. With
     * no listener set, a tap does nothing.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (mListener != null) {
                mListener.onRequestData();
            }
        }
    };

    private IContentViewOnClickListener mListener;

    /**
     * Replaces any earlier listener. Passing null makes taps do nothing.
     */
    public void setContentViewOnClickListener(IContentViewOnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Every constructor ends in init. This one passes null attrs, so no styled attribute is read
     * and the background keeps the layout's own colour.
     */
    public ErrorView(Context context) {
        super(context);
        init(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private View mRootView;

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor preview nothing is inflated, so mRootView stays null and
        // setRootBackgroundColor has no effect.
        if (isInEditMode()) {
            return;
        }

        Object obj = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (obj instanceof LayoutInflater) {
            LayoutInflater inflater = (LayoutInflater) obj;
            // With attachToRoot true, inflate returns this ErrorView itself, so mRootView is the
            // widget and the click listener covers its whole area.
            mRootView = inflater.inflate(R.layout.public_network_error_tabbarbackground_layout, this, true);
            mRootView.setOnClickListener(clickListener);
        }

        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ErrorView);
            if (attributes != null) {
                // index 0: root background color attribute
                if (attributes.hasValue(0)) {
                    setRootBackgroundColor(attributes.getColor(0, 0));
                }
                // The TypedArray is recycled only after the colour has been read; reading it after
                // recycling is not allowed.
                attributes.recycle();
            }
        }
    }

    /**
     * 设置根布局背景色
     *
     * @param backgroundColor backgroundColor
     */
    public void setRootBackgroundColor(@ColorInt int backgroundColor) {
        // findViewById looks for retryView among the children inflated in init. The call is
        // skipped when inflation never happened.
        if (mRootView != null) {
            mRootView.findViewById(R.id.retryView).setBackgroundColor(backgroundColor);
        }
    }

    public interface IContentViewOnClickListener {
        void onRequestData();
    }
}
