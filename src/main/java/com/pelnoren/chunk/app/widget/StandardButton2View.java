/*
 * Same available/unavailable button as the first variant, but with a plain red background when
 * available and a setTextBg method for a custom background. Clicks travel from the inner text view
 * through a fixed forwarding listener to the caller's listener. The container's own
 * setOnClickListener and setClickable are kept but marked deprecated.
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

public class StandardButton2View extends LinearLayout {

    /**
     * Looked up on each click, so replacing or clearing it takes effect on the next tap without
     * calling setAvailable again.
     */
    private IOnStandardClickListener mIOnStandardClickListener;

    public interface IOnStandardClickListener{
        void onClick(View view);
    }

    public void setIOnStandardClickListener(IOnStandardClickListener mIOnStandardClickListener) {
        this.mIOnStandardClickListener = mIOnStandardClickListener;
    }

    private BaseTextView mBaseTextView;

    private boolean isAvailable;

    public StandardButton2View(Context context) {
        super(context);
        init(context);
    }

    public StandardButton2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StandardButton2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * One final instance is reattached by every setAvailable(true) call, so toggling availability
     * always installs the same object.
     */
    private final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mIOnStandardClickListener != null) {
                mIOnStandardClickListener.onClick(view);
            }
        }
    };

    /**
     * Affects only this outer LinearLayout, not the inner text view that receives setAvailable's
     * listener; the deprecation makes the compiler warn callers who use it.
     */
    @Override
    @Deprecated
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * Like setOnClickListener, this changes only the container's clickable flag, not whether the
     * inner text view responds.
     */
    @Override
    @Deprecated
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
    }

    public void setAvailable(boolean available){
        isAvailable = available;
        if(isAvailable){
            mBaseTextView.setOnClickListener(onClickListener);
            mBaseTextView.setBackgroundResource(R.drawable.user_pic_bg_red);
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

    public void setTextSize(float size){
        if(mBaseTextView != null) mBaseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    /**
     * Replaces the background setAvailable chose, but only until the next setAvailable call, which
     * sets its own background again.
     */
    public void setTextBg(int res){
        if(mBaseTextView != null) mBaseTextView.setBackgroundResource(res);
    }

    public void setText(CharSequence text, TextView.BufferType type){
        if(mBaseTextView != null) mBaseTextView.setText(text,type);
    }


    private void init(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.standard_button2_view_layout,null);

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
