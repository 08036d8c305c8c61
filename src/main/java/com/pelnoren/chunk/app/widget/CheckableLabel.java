/*
 * Builds a tappable label from an icon, a main text, a sub-text, a check text and a CheckBox, all
 * inflated from one layout. Whole-view clicks always reach onClick first, and onClick either
 * toggles the CheckBox or forwards the click to the client listener. setOnCheckedChangeListener
 * switches between these modes: a non-null listener shows the CheckBox and turns clicks into
 * toggles, and null hides it and restores plain clicks. Checked changes pass through
 * onCheckedChanged to the label's own callback interface. setChecked keeps the view's selected
 * state matched to the CheckBox.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.party.R;

/**
 * 可选择文字标签，由一个ImageView、两个文本、一个CheckBox组成
 * <p>
 * CheckBox默认隐藏，设置OnCheckedChangeListener后，该CheckBox显示
 * 整个组件可以点击，点击且该CheckBox显示时，切换选中状态，否则调用OnClickListener
 */
public class CheckableLabel extends LinearLayout
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Receives the label itself and the new checked state. onCheckedChanged calls it whenever the
     * inner CheckBox changes, whether from a click or from setChecked.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChange(CheckableLabel checkableLabel, boolean isChecked);
    }

    ImageView mIcon;
    BaseTextView mText1;
    BaseTextView mText2;
    CheckBox mCheckBox;
    BaseTextView mCheckText;

    /**
     * Holds the client's click listener. The framework's registered listener is only ever this
     * object or null, so onClick forwards here only while the CheckBox is hidden.
     */
    View.OnClickListener mOnClickListener;
    /**
     * Non-null only while a check listener is set. Setting it is also what makes the CheckBox
     * visible.
     */
    OnCheckedChangeListener mOnCheckedChangeListener;

    public CheckableLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public CheckableLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CheckableLabel(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor the method returns before inflating, so every child field stays
        // null in that mode.
        if (isInEditMode())
            return;

        // attachToRoot is true, so the inflated views become children of this LinearLayout and
        // findViewById on this can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.checkable_label_layout, this, true);

        mIcon = findViewById(R.id.image);
        mText1 = findViewById(R.id.text1);
        mText2 = findViewById(R.id.text2);
        mCheckBox = findViewById(R.id.checkbox);
        mCheckText = findViewById(R.id.checkText);

        // Without attributes, as with the one-argument constructor, the children keep the
        // visibility given in the layout file.
        if (attrs != null && context != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableLabel);
            if (a != null) {
                boolean hasVisibleItem = false;
                if (a.hasValue(R.styleable.CheckableLabel_checkableLabel_drawable)) {
                    Drawable drawable = a.getDrawable(R.styleable.CheckableLabel_checkableLabel_drawable);
                    if (drawable != null) {
                        mIcon.setImageDrawable(drawable);
                        hasVisibleItem = true;
                    }
                }
                // The icon is shown only when the attribute yields a non-null drawable; otherwise
                // it is GONE and takes no space.
                mIcon.setVisibility(hasVisibleItem ? VISIBLE : GONE);

                if (a.hasValue(R.styleable.CheckableLabel_checkableLabel_text1)) {
                    String text1 = a.getString(R.styleable.CheckableLabel_checkableLabel_text1);
                    mText1.setText(text1);
                }

                // The flag is reset so the sub-text's visibility depends only on its own
                // attribute. The sub-text is shown only for non-empty text.
                hasVisibleItem = false;
                if (a.hasValue(R.styleable.CheckableLabel_checkableLabel_text2)) {
                    String text2 = a.getString(R.styleable.CheckableLabel_checkableLabel_text2);
                    if (!TextUtils.isEmpty(text2)) {
                        mText2.setText(text2);
                        hasVisibleItem = true;
                    }
                }
                mText2.setVisibility(hasVisibleItem ? VISIBLE : GONE);

                // Returns the TypedArray to the framework's pool; it must not be read after this.
                a.recycle();
            }
        }
    }

    /**
     * Keeps the view's selected state in step with the CheckBox. A real change of the CheckBox
     * fires onCheckedChanged and so the client listener. Setting the same value again fires
     * nothing.
     */
    public void setChecked(boolean isChecked) {
        setSelected(isChecked);
        mCheckBox.setChecked(isChecked);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    /**
     * A listener shows the CheckBox and registers this as the click handler, so clicks toggle.
     * Null hides the CheckBox and re-registers the saved click listener, so plain clicks reach it
     * again.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
        mCheckBox.setOnCheckedChangeListener(listener == null ? null : this);
        mCheckBox.setVisibility(listener == null ? GONE : VISIBLE);
        setOnClickListener(listener != null ? this : mOnClickListener);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // setOnCheckedChangeListener passes this. Skipping it keeps the client listener from being
        // replaced by the view itself, which would make onClick call itself while the CheckBox is
        // hidden.
        if (l != this) {
            mOnClickListener = l;
        }
        // The framework always receives this or null, so every click passes through onClick's
        // CheckBox test first.
        super.setOnClickListener(l == null ? null : this);
    }

    public void setText(String text) {
        mText1.setText(text);
    }

    public void setText(int res) {
        mText1.setText(res);
    }

    public void setSubText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mText2.setText(text);
            mText2.setVisibility(VISIBLE);
        } else {
            mText2.setVisibility(GONE);
        }
    }

    public void setSubText(int res) {
        // A positive resource id sets and shows the text. Zero or a negative value hides the view
        // and leaves its old text in place.
        if (res > 0) {
            mText2.setText(res);
            mText2.setVisibility(VISIBLE);
        } else {
            mText2.setVisibility(GONE);
        }
    }

    public void setCheckText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mCheckText.setText(text);
            mCheckText.setVisibility(VISIBLE);
        } else {
            mCheckText.setVisibility(GONE);
        }
    }

    public void setCheckText(int res) {
        if (res > 0) {
            mCheckText.setText(res);
            mCheckText.setVisibility(VISIBLE);
        } else {
            mCheckText.setVisibility(GONE);
        }
    }

    public void setIcon(int res) {
        mIcon.setImageResource(res);
        mIcon.setVisibility(res > 0 ? VISIBLE : GONE);
    }

    public void setIcon(Bitmap bm) {
        mIcon.setImageBitmap(bm);
        mIcon.setVisibility(bm != null ? VISIBLE : GONE);
    }

    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
        mIcon.setVisibility(drawable != null ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        // Only setOnCheckedChangeListener makes the CheckBox visible, so this test picks toggling
        // or forwarding. The clicked view is passed on unchanged.
        if (mCheckBox.isShown()) {
            setChecked(!mCheckBox.isChecked());
        } else if (mOnClickListener != null) {
            mOnClickListener.onClick(view);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChange(this, isChecked);
        }
    }
}
