/*
 * A ViewGroup that builds its four children in code: a background view, a text label, a microphone
 * image and a selection-mark image. It sizes all of them from the width it is given and swaps
 * colors and drawables when the selection changes. onMeasure scales a design 346 units wide to the
 * real width and stores offsets that onLayout reads afterwards. configDrawable and setMicroPhone
 * cache drawables for both states and apply the one that matches the current state. setSelected
 * later switches between those cached drawables.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.party.R;

/**
 * 用于麦克风区域CheckBox View
 */
public class MicroPhoneCheckBox extends ViewGroup {

    /**
     * Background drawables for the selected and unselected states. Both are null until
     * configDrawable loads them, and while null, setSelected leaves the background as it is.
     */
    private Drawable mSelectedBgDrawable;
    private Drawable mDefaultDrawable;
    /**
     * Microphone image drawables for the two states, loaded by setMicroPhone. A null entry leaves
     * the current image in place.
     */
    private Drawable mSelectedMicroPhoneImageDrawable;
    private Drawable mDefaultMicroPhoneImageDrawable;

    /**
     * Selection flag kept by this class. setSelected does not call super, so View's own selected
     * state is never changed by it.
     */
    private boolean isSelected = false;

    private final int mSelectedColor;
    private final int mDefaultColor;

    private final ImageView mMicroPhoneImageView;
    private final ImageView mSelectedView;
    private final TextView mMicroPhoneTextView;
    private final View mBackgroundView;

    /**
     * Pixel offsets computed in onMeasure and read in onLayout. Layout therefore relies on a
     * measure pass having run first.
     */
    private int mSelectedImageLayoutTop;
    private int mSelectedImageLayoutLeft;
    private int mMicroPhoneImageTextMargin;

    public MicroPhoneCheckBox(Context context) {
        this(context, null);
    }

    public MicroPhoneCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MicroPhoneCheckBox(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        final Resources resources = context.getResources();
        mSelectedColor = resources.getColor(R.color.color_ff5b69);
        mDefaultColor = resources.getColor(R.color.default_gray);

        mMicroPhoneImageView = new ImageView(context);
        mMicroPhoneImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mSelectedView = new ImageView(context);
        mSelectedView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The mark starts hidden, which matches isSelected being false.
        mSelectedView.setVisibility(GONE);
        mMicroPhoneTextView = new BaseTextView(context);
        mMicroPhoneTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The size comes from a pixel dimension resource, so COMPLEX_UNIT_PX keeps it from being
        // scaled a second time.
        mMicroPhoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_typical));
        mMicroPhoneTextView.setTextColor(mDefaultColor);

        mBackgroundView = new View(context);

        // Children draw in the order they are added: background first, then text and microphone
        // image, with the selection mark on top.
        addView(mBackgroundView);
        addView(mMicroPhoneTextView);
        addView(mMicroPhoneImageView);
        addView(mSelectedView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        // Only the width is read, and every size is that width times a design value over 346,
        // rounded by adding 0.5. Example: width 692 gives ratio 2.0, height 452, image 248,
        // background 396, mark 88, mark top 104, mark left 552 and margin 40.
        final float ratio = width / 346.0F;

        final int measureHeight = (int) (226.0F * ratio + 0.5F);
        final int measureImageWidthAndHeight = (int) (124.0F * ratio + 0.5F);
        final int measureBgHeight = (int) (198.0F * ratio + 0.5F);
        final int measureSelectedWidthAndHeight = (int) (44.0F * ratio + 0.5F);

        mSelectedImageLayoutTop = (int) (52.0F * ratio + 0.5F);
        mSelectedImageLayoutLeft = (int) (276.0F * ratio + 0.5F);
        mMicroPhoneImageTextMargin = (int) (20.0F * ratio + 0.5F);

        // The background covers 198 of the 226 design units at the bottom, so the image can rise
        // above its top edge.
        mBackgroundView.measure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(measureBgHeight, MeasureSpec.EXACTLY));

        final int makeSelectedWidthAndHeightSpec = MeasureSpec.makeMeasureSpec(measureSelectedWidthAndHeight, MeasureSpec.EXACTLY);
        mSelectedView.measure(makeSelectedWidthAndHeightSpec, makeSelectedWidthAndHeightSpec);

        final int makeMicroImageWidthAndHeightSpec = MeasureSpec.makeMeasureSpec(measureImageWidthAndHeight, MeasureSpec.EXACTLY);
        mMicroPhoneImageView.measure(makeMicroImageWidthAndHeightSpec, makeMicroImageWidthAndHeightSpec);

        // The text is measured at any height it wants. Its final bounds are set by onLayout, not
        // by this measurement.
        mMicroPhoneTextView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // The parent's height spec is dropped, so the view's height always follows from its width.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are positioned only when this view's bounds changed, using the sizes measured
        // before.
        if (changed) {
            final int width = r - l;
            final int height = b - t;

            final float halfWidth = width / 2.0F;

            final int mBackgroundViewHeight = mBackgroundView.getMeasuredHeight();
            // The background is anchored to the bottom edge and spans the full width.
            mBackgroundView.layout(0, height - mBackgroundViewHeight, width, height);

            final int imageWidth = mMicroPhoneImageView.getMeasuredWidth();
            final float halfImageWidth = imageWidth / 2.0F;
            // The image is centered horizontally at the top, and its height equals its width. With
            // width 692 and image 248, it spans left 222 to right 470.
            mMicroPhoneImageView.layout((int) (halfWidth - halfImageWidth + 0.5F), 0,
                    (int) (halfWidth + halfImageWidth + 0.5F), imageWidth);

            final int mSelectedWidth = mSelectedView.getMeasuredWidth();
            // The square mark goes at the stored offsets. In design units it sits at 276 to 320,
            // to the right of the image's 111 to 235.
            mSelectedView.layout(mSelectedImageLayoutLeft, mSelectedImageLayoutTop, mSelectedImageLayoutLeft + mSelectedWidth,
                    mSelectedImageLayoutTop + mSelectedWidth);

            // The text runs from the image's bottom plus the margin down to the view's bottom. Its
            // top gravity keeps the text at the start of that area.
            mMicroPhoneTextView.layout(0, imageWidth + mMicroPhoneImageTextMargin, width, height);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Nothing happens when the state is unchanged, so views are updated only on a real toggle.
        if (isSelected != selected) {
            isSelected = selected;
            if (isSelected) {
                mSelectedView.setVisibility(VISIBLE);
                mMicroPhoneTextView.setTextColor(mSelectedColor);
                if (mSelectedBgDrawable != null) {
                    mBackgroundView.setBackgroundDrawable(mSelectedBgDrawable);
                }
                if (mSelectedMicroPhoneImageDrawable != null) {
                    mMicroPhoneImageView.setImageDrawable(mSelectedMicroPhoneImageDrawable);
                }
            } else {
                mSelectedView.setVisibility(GONE);
                mMicroPhoneTextView.setTextColor(mDefaultColor);
                if (mDefaultDrawable != null) {
                    mBackgroundView.setBackgroundDrawable(mDefaultDrawable);
                }
                if (mDefaultMicroPhoneImageDrawable != null) {
                    mMicroPhoneImageView.setImageDrawable(mDefaultMicroPhoneImageDrawable);
                }
            }
        }
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * This sets the mark image and loads both background drawables. A missing resource throws
     * NotFoundException, which is caught, so the steps after the failing one do not run.
     */
    public void configDrawable(@DrawableRes int imageRes, @DrawableRes int seletedRes, @DrawableRes int defaultRes) {
        try {
            mSelectedView.setImageResource(imageRes);
            final Resources resources = getContext().getResources();
            mSelectedBgDrawable = resources.getDrawable(seletedRes);
            mDefaultDrawable = resources.getDrawable(defaultRes);
            // The background for the current state is applied right away, because setSelected acts
            // only when the state changes.
            if (isSelected) {
                if (mSelectedBgDrawable != null) {
                    mBackgroundView.setBackgroundDrawable(mSelectedBgDrawable);
                }
            } else {
                if (mDefaultDrawable != null) {
                    mBackgroundView.setBackgroundDrawable(mDefaultDrawable);
                }
            }
        } catch (Resources.NotFoundException e) {
        }
    }

    /**
     * This loads both microphone drawables, shows the one for the current state and sets the
     * label. A missing drawable resource also skips the label, because setText runs last.
     */
    public void setMicroPhone(@DrawableRes int imageRes, @DrawableRes int defaultImageRes, @StringRes int textRes) {
        try {
            final Resources resources = getContext().getResources();
            mSelectedMicroPhoneImageDrawable = resources.getDrawable(imageRes);
            mDefaultMicroPhoneImageDrawable = resources.getDrawable(defaultImageRes);
            if (isSelected) {
                if (mSelectedMicroPhoneImageDrawable != null) {
                    mMicroPhoneImageView.setImageDrawable(mSelectedMicroPhoneImageDrawable);
                }
            } else {
                if (mDefaultMicroPhoneImageDrawable != null) {
                    mMicroPhoneImageView.setImageDrawable(mDefaultMicroPhoneImageDrawable);
                }
            }
            mMicroPhoneTextView.setText(textRes);
        } catch (Resources.NotFoundException e) {
        }
    }
}
