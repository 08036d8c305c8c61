/*
 * Wraps one inflated text view as a button whose clickability and background are switched together
 * by setAvailable. Clicks on the text view reach the caller only through the listener set with
 * setIOnStandardClickListener, and only while the button is available.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.party.R;

public class StandardButton1View extends LinearLayout {

    /**
     * Read at click time by onClickListener, so it may be set before or after setAvailable; when
     * null, clicks are ignored.
     */
    private IOnStandardClickListener mIOnStandardClickListener;

    public interface IOnStandardClickListener{
        void onClick(View view);
    }

    public void setIOnStandardClickListener(IOnStandardClickListener mIOnStandardClickListener) {
        this.mIOnStandardClickListener = mIOnStandardClickListener;
    }

    private BaseTextView mBaseTextView;

    /**
     * Starts false, but init never calls setAvailable, so until the first call the text view has
     * no click handler from this class and keeps its layout background.
     */
    private boolean isAvailable;

    public StandardButton1View(Context context) {
        super(context);
        init(context);
    }

    public StandardButton1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StandardButton1View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mIOnStandardClickListener != null){
                mIOnStandardClickListener.onClick(view);
            }

        }
    };

    /**
     * true attaches the forwarding listener and the red background; false removes the listener so
     * taps do nothing, and switches to the other background. Relies on init having found the text
     * view.
     */
    public void setAvailable(boolean available){
        isAvailable = available;
        if(isAvailable){
            mBaseTextView.setOnClickListener(onClickListener);
            mBaseTextView.setBackgroundResource(R.drawable.user_pic_bg_20_red);
        }else{
            mBaseTextView.setOnClickListener(null);
            mBaseTextView.setBackgroundResource(R.drawable.user_pic_bg_20b);
        }
    }

    public void setText(String text){
        if(mBaseTextView != null) mBaseTextView.setText(text);
    }

    public void setText(int resId){
        if(mBaseTextView != null) mBaseTextView.setText(resId);
    }

    /**
     * Size is taken in scaled pixels, so 14 means 14sp and follows the user's font scale.
     */
    public void setTextSize(float size){
        if(mBaseTextView != null) mBaseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }


    public void setText(CharSequence text, TextView.BufferType type){
        if(mBaseTextView != null) mBaseTextView.setText(text,type);
    }


    private void init(Context context){
        // Inflated with no parent, so the root comes back without layout params and the fallback
        // below supplies full-size, centered ones.
        View view = LayoutInflater.from(context).inflate(R.layout.standard_button1_view_layout,null);

        mBaseTextView = (BaseTextView)view.findViewById(com.net.ping.R.id.text);

        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        if(layoutParams == null){
            layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        }
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);

        addView(view);
    }
}
