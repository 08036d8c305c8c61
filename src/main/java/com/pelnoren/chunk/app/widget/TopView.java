package com.pelnoren.chunk.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

/**
 * The title bar of the plain pages: a back button on the left, the title in the middle, a text
 * button and an image button on the right and a thin line along the bottom. The bar is built in
 * code; getTopview gives its row, for example to pad it below the status bar.
 */
public class TopView extends FrameLayout {

    private RelativeLayout mTopview;
    private LinearLayout mLeftlayout;
    private ImageView mLeftImage;
    private BaseTextView mAppTitle;
    private LinearLayout mRightLayout;
    private BaseTextView mRightText;
    private ImageView mRightImage;
    private View mBottomLine;

    public TopView(Context context) {
        this(context, null);
    }

    public TopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int barHeight = getResources().getDimensionPixelSize(R.dimen.title_view_height);
        int padding = DipPxConversion.dip2px(context, 12f);

        mTopview = new RelativeLayout(context);
        addView(mTopview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mLeftlayout = new LinearLayout(context);
        mLeftlayout.setId(View.generateViewId());
        mLeftlayout.setGravity(Gravity.CENTER_VERTICAL);
        mLeftlayout.setPadding(padding, 0, padding, 0);
        mLeftImage = new ImageView(context);
        mLeftImage.setImageResource(R.drawable.public_return);
        mLeftImage.setVisibility(GONE);
        mLeftlayout.addView(mLeftImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        mTopview.addView(mLeftlayout, leftParams);

        mRightLayout = new LinearLayout(context);
        mRightLayout.setId(R.id.ll_right_layout);
        mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
        mRightLayout.setPadding(padding, 0, padding, 0);
        mRightText = new BaseTextView(context);
        mRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_normal));
        mRightText.setTextColor(Color.BLACK);
        mRightText.setVisibility(GONE);
        mRightLayout.addView(mRightText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mRightImage = new ImageView(context);
        mRightImage.setId(R.id.img_right);
        mRightImage.setVisibility(GONE);
        mRightLayout.addView(mRightImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        mTopview.addView(mRightLayout, rightParams);

        mAppTitle = new BaseTextView(context);
        mAppTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_large));
        mAppTitle.setTextColor(Color.BLACK);
        mAppTitle.setGravity(Gravity.CENTER);
        mAppTitle.setSingleLine(true);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
        mAppTitle.setFakeBoldText(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.END_OF, mLeftlayout.getId());
        titleParams.addRule(RelativeLayout.START_OF, mRightLayout.getId());
        mTopview.addView(mAppTitle, titleParams);

        mBottomLine = new View(context);
        mBottomLine.setBackgroundColor(ContextCompat.getColor(context, R.color.spaceline));
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, DipPxConversion.dip2px(context, 0.5f)));
        lineParams.gravity = Gravity.BOTTOM;
        addView(mBottomLine, lineParams);
    }

    /**
     * The usual set-up of a page title: the title, and the back button, which closes the page.
     */
    public void initCommonTop(int titleResId) {
        initCommonTop(getResources().getString(titleResId));
    }

    public void initCommonTop(CharSequence title) {
        setAppTitle(title);
        setLeftImageVisibility(VISIBLE);
        setLeftImgOnClickListener();
    }

    public void setAppTitle(int titleResId) {
        mAppTitle.setText(titleResId);
    }

    public void setAppTitle(CharSequence title) {
        mAppTitle.setText(title);
    }

    public void setAppTitleColor(int color) {
        mAppTitle.setTextColor(color);
    }

    public BaseTextView getAppTitleTextView() {
        return mAppTitle;
    }

    public void showBottomLine(boolean show) {
        mBottomLine.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Shows the back button and lets it close the page that holds this bar.
     */
    public void setLeftImgOnClickListener() {
        mLeftlayout.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Hides the whole left side and drops its click.
     */
    public void disLeftAll() {
        mLeftlayout.setOnClickListener(null);
        mLeftlayout.setClickable(false);
        mLeftlayout.setVisibility(INVISIBLE);
    }

    public void setLeftImageResource(int resId) {
        mLeftImage.setImageResource(resId);
    }

    public void setLeftImageDrawable(Drawable drawable) {
        mLeftImage.setImageDrawable(drawable);
    }

    public void setLeftImageVisibility(int visibility) {
        mLeftImage.setVisibility(visibility);
        if (VISIBLE == visibility) {
            mLeftlayout.setVisibility(VISIBLE);
        }
    }

    public LinearLayout getLeftlayout() {
        return mLeftlayout;
    }

    /**
     * Sets the right text button; empty text hides it.
     */
    public void setRightTextViewText(int textResId) {
        setRightTextViewText(getResources().getString(textResId));
    }

    public void setRightTextViewText(CharSequence text) {
        mRightText.setText(text);
        mRightText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setRightTextViewEnable(boolean enable) {
        mRightText.setEnabled(enable);
    }

    public BaseTextView getRightTextView() {
        return mRightText;
    }

    public BaseTextView getRightText() {
        return mRightText;
    }

    /**
     * Sets and shows the right image button.
     */
    public void setRightImageDrawable(int resId) {
        mRightImage.setImageResource(resId);
        mRightImage.setVisibility(VISIBLE);
    }

    public void setRightImageDrawable(Drawable drawable) {
        mRightImage.setImageDrawable(drawable);
        mRightImage.setVisibility(VISIBLE);
    }

    public void setRightImageVisibility(int visibility) {
        mRightImage.setVisibility(visibility);
    }

    public ImageView getRightImageView() {
        return mRightImage;
    }

    public ImageView getRightImg() {
        return mRightImage;
    }

    public LinearLayout getRightLayout() {
        return mRightLayout;
    }

    public RelativeLayout getTopview() {
        return mTopview;
    }

    public void setLayoutBackgroundColor(int color) {
        mTopview.setBackgroundColor(color);
    }

    /**
     * Colours the title and the right text.
     */
    public void setLayoutTextColor(int color) {
        mAppTitle.setTextColor(color);
        mRightText.setTextColor(color);
    }

    /**
     * Tints the left and right images.
     */
    public void setLayoutImageColorFilter(int color) {
        mLeftImage.setColorFilter(color);
        mRightImage.setColorFilter(color);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
