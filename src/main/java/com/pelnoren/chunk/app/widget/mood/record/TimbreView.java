/*
 * Shows one selectable timbre tile: a circular icon loaded from a URL, a label under it, a stroke
 * ring, and a shade with a status icon over the icon. initView reads the child views, dimensions,
 * colors and styled attributes, then sizes the stroke ring and builds the circular image options
 * that setIconUrl uses. setStatus switches which overlays are shown and the label color for each
 * status code passed in by the download base class. The base class also drives
 * startDownloadingAnim and cancelDownloadingAnim, which share the one rotationAnim instance
 * spinning the status icon.
 */
package com.pelnoren.chunk.app.widget.mood.record;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.net.ping.R;

public class TimbreView extends BaseDownloadView {
    private ImageView iconView;
    private BaseTextView textView;
    private View strokeView;
    private View shadeView;
    private ImageView statusIcon;

    private int textSize;
    private int textDefColor;
    private int textCheckColor;
    private int textPaddingStartAndEnd;

    /**
     * Starts at 0 and gets a value only from the styled attribute at index 0, so a view built
     * without attributes has a zero-sized stroke ring and circle radius.
     */
    private int iconSize;
    private int iconTextMargin;

    /**
     * Kept so a new spin can cancel the old one and so cancelDownloadingAnim can stop it.
     */
    private ObjectAnimator rotationAnim;

    /**
     * Built once in initView with the circle radius taken from iconSize at that moment, so later
     * changes to iconSize do not affect loaded icons.
     */
    private DisplayImageOptions displayImageOptions;

    public TimbreView(Context context) {
        super(context);
    }

    public TimbreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimbreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int offerContentLayout() {
        return com.pelnoren.party.R.layout.view_mood_record_timber_view;
    }

    @Override
    protected void initView(AttributeSet attrs) {
        super.initView(attrs);
        iconView = findViewById(R.id.image);
        strokeView = findViewById(com.pelnoren.party.R.id.stroke_view);
        shadeView = findViewById(com.pelnoren.party.R.id.shade_view);
        statusIcon = findViewById(com.pelnoren.party.R.id.status_icon);
        textView = findViewById(com.pelnoren.party.R.id.text_tv);

        Context context = getContext();
        textSize = context.getResources().getDimensionPixelSize(com.pelnoren.party.R.dimen.font_small);

        textDefColor = ContextCompat.getColor(context, com.pelnoren.party.R.color.yc_50b);
        textCheckColor = ContextCompat.getColor(context, com.pelnoren.party.R.color.black);

        iconTextMargin = context.getResources().getDimensionPixelSize(com.pelnoren.party.R.dimen.padding_normal);
        // Padding defaults to none unless the styled attribute at index 4 sets it.
        textPaddingStartAndEnd = 0;

        // Each attribute read below falls back to the value already held, so resource defaults
        // apply when an attribute is absent.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, com.pelnoren.party.R.styleable.TimbreView);

            if (typedArray != null) {
                // Styleable indices of the TimbreView attribute set
                textSize = typedArray.getDimensionPixelSize(5, textSize);
                textDefColor = typedArray.getColor(2, textDefColor);
                textCheckColor = typedArray.getColor(3, textCheckColor);

                iconSize = typedArray.getDimensionPixelSize(0, iconSize);
                iconTextMargin = typedArray.getDimensionPixelSize(1, iconTextMargin);
                textPaddingStartAndEnd = typedArray.getDimensionPixelSize(4, textPaddingStartAndEnd);

                typedArray.recycle();
            }
        }
        // The stroke ring is sized square to the icon size, for example 96 by 96 px when iconSize
        // is 96.
        ConstraintLayout.LayoutParams strokeViewLayoutParams = (ConstraintLayout.LayoutParams) strokeView.getLayoutParams();
        strokeViewLayoutParams.width = iconSize;
        strokeViewLayoutParams.height = iconSize;
        strokeView.setLayoutParams(strokeViewLayoutParams);

        // The label's params object gets the icon-to-text gap as its top margin.
        ConstraintLayout.LayoutParams textViewLayoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
        textViewLayoutParams.topMargin = iconTextMargin;
        textView.setTextColor(textDefColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setPadding(textPaddingStartAndEnd, 0, textPaddingStartAndEnd, 0);

        // The circle radius is half the icon size, so a 96 px icon is drawn as a circle of radius
        // 48 px; the default drawable is used as the placeholder.
        displayImageOptions = LoadImageUtils.getBuilder(com.pelnoren.party.R.drawable.musical_instrument_timbre_default)
                .displayer(new CircleBitmapDisplayer(iconSize / 2))
                .build();

    }

    @Override
    protected void updateDownLoadProgress(int progress) {

    }

    @Override
    public void setStatus(int status) {
        super.setStatus(status);
        // Unlisted status codes fall to default and leave the overlays as they were.
        switch (status){
            case 4:
                strokeView.setVisibility(INVISIBLE);
                shadeView.setVisibility(VISIBLE);
                statusIcon.setVisibility(VISIBLE);
                textView.setTextColor(textDefColor);
                statusIcon.setImageResource(com.pelnoren.party.R.drawable.musical_instrument_timbre_loading);
                break;
            // Rotation is reset to 0 because cancelling the spin leaves the icon at whatever angle
            // it reached.
            case 3:
                strokeView.setVisibility(INVISIBLE);
                shadeView.setVisibility(VISIBLE);
                statusIcon.setVisibility(VISIBLE);
                textView.setTextColor(textDefColor);
                statusIcon.setImageResource(com.pelnoren.party.R.drawable.musical_instrument_timbre_download);
                statusIcon.setRotation(0);
                break;
            // Only this status shows the stroke ring and the checked label color, with no shade or
            // status icon.
            case 1:
                strokeView.setVisibility(VISIBLE);
                shadeView.setVisibility(GONE);
                statusIcon.setVisibility(GONE);
                textView.setTextColor(textCheckColor);
                break;
            // These three codes share one look: no ring, no shade, no status icon, default label
            // color.
            case 0:
            case 5:
            case 6:
                strokeView.setVisibility(INVISIBLE);
                shadeView.setVisibility(GONE);
                statusIcon.setVisibility(GONE);
                textView.setTextColor(textDefColor);
                break;
            default:
                break;
        }


    }

    @Override
    protected void startDownloadingAnim() {
        // Cancelling first keeps two animators from driving the same rotation property at once.
        if (rotationAnim != null) {
            rotationAnim.cancel();
        }

        // One full turn each 1000 ms at a constant rate, repeated without end until cancelled.
        rotationAnim = ObjectAnimator.ofFloat(statusIcon, "rotation", 0, 360)
                .setDuration(1000);
        rotationAnim.setInterpolator(new LinearInterpolator());
        rotationAnim.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnim.start();
    }

    @Override
    protected void cancelDownloadingAnim() {
        if (rotationAnim != null) {
            rotationAnim.cancel();
        }
        statusIcon.clearAnimation();
    }

    public ImageView getIconView() {
        return iconView;
    }


    /**
     * Loads through the shared loader with the circular options built in initView, so the icon is
     * cropped to a circle.
     */
    public void setIconUrl(String url) {
        ImageLoader.ins().displayImage(url, iconView, displayImageOptions);
    }

    public void setText(String text) {
        // Guards against a call that comes before initView has found the label.
        if (textView != null) {
            textView.setText(text);
        }
    }

}
