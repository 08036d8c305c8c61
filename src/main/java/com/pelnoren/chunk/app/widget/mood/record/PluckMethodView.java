/*
 * Shows a selectable option as a text label plus a status icon, driven by the download status
 * inherited from BaseDownloadView. DEFAULT uses the plain label style and CHECKED the checked
 * style with the icon hidden; wait and failed show a download icon, downloading shows a loading
 * icon spun by the base class's animation hooks, and success hides the icon. Label size, height,
 * colours and backgrounds come from resources first and are then overridden by any XML attributes.
 */
package com.pelnoren.chunk.app.widget.mood.record;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

/**
 * Description:拨弦方式选项，文字配合下载状态图标
 */

public class PluckMethodView extends BaseDownloadView {
    private ImageView statusIcon;
    private BaseTextView textView;
    private int textSize, textDefColor, textCheckColor, textHeight;
    private Drawable textDefBg, textCheckBg;
    private ObjectAnimator rotationAnim;

    public PluckMethodView(Context context) {
        super(context);
    }

    public PluckMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PluckMethodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(AttributeSet attrs) {
        // initView runs inside the BaseDownloadView constructor, before this class's constructor
        // body, so the fields set here must not get field initializers or they would be
        // overwritten afterwards.
        super.initView(attrs);
        // These views exist only after super.initView has inflated and added the content layout.
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        textView = (BaseTextView) findViewById(R.id.text_tv);

        Context context = getContext();

        textSize = context.getResources().getDimensionPixelSize(R.dimen.font_small);

        textDefColor = ContextCompat.getColor(context, R.color.yc_white_50);
        textCheckColor = ContextCompat.getColor(context, R.color.white);
        textHeight = DipPxConversion.dip2px(24.0F);
        textDefBg = ContextCompat.getDrawable(context, R.drawable.record_pluck_method_def_bg);
        textCheckBg = ContextCompat.getDrawable(context, R.drawable.record_pluck_method_checked_bg);
        if (attrs != null) {
            TypedArray a =
                    context.obtainStyledAttributes(attrs, R.styleable.PluckMethodView);
            if (a != null) {
                // Attributes are read by position in the PluckMethodView styleable array: 5 text
                // size, 4 text height, 2 and 3 default and checked text colours, 0 and 1 the two
                // backgrounds.
                textSize = a.getDimensionPixelSize(5,
                        textSize);
                textHeight = a.getDimensionPixelSize(4,
                        textHeight);
                textDefColor = a.getColor(2,
                        textDefColor);
                textCheckColor = a.getColor(3,
                        textCheckColor);

                // Backgrounds are only replaced when the attribute is set, so an absent one keeps
                // the drawable loaded above.
                if (a.hasValue(0)) {
                    textDefBg = a.getDrawable(0);
                }
                if (a.hasValue(1)) {
                    textCheckBg = a.getDrawable(1);
                }
                a.recycle();
            }
        }
        //设置文字属性
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Relies on the label already having layout params from the inflated layout; only its
        // height is overridden.
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        params.height = textHeight;
        textView.setLayoutParams(params);

        textView.setBackground(textDefBg);
        textView.setTextColor(textDefColor);
    }

    @Override
    public void setStatus(@DownloadViewStatus.DownloadViewStatusDef int status) {
        // The base call first starts or cancels the spin, so each case only restyles the label and
        // icon.
        super.setStatus(status);
        switch (status) {
            case DownloadViewStatus.DEFAULT:
                textView.setBackground(textDefBg);
                textView.setTextColor(textDefColor);

                statusIcon.setVisibility(View.INVISIBLE);
                break;
            case DownloadViewStatus.CHECKED:
                textView.setBackground(textCheckBg);
                textView.setTextColor(textCheckColor);

                statusIcon.setVisibility(View.INVISIBLE);
                break;
            case DownloadViewStatus.DOWNLOAD_WAIT:
            case DownloadViewStatus.DOWNLOAD_FAILED:
                textView.setBackground(textDefBg);
                textView.setTextColor(textDefColor);

                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.musical_instrument_fingering_download);
                // Cancelling the animator leaves the icon at whatever angle it stopped, so it is
                // turned back upright here.
                statusIcon.setRotation(0);
                break;

            case DownloadViewStatus.DOWNLOADING:
                textView.setBackground(textDefBg);
                textView.setTextColor(textDefColor);

                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.musical_instrument_fingering_loading);
                // Rotation is left alone here; the animator started by the base class turns it
                // from 0.
                break;
            case DownloadViewStatus.DOWNLOAD_SUCCESS:
                textView.setBackground(textDefBg);
                textView.setTextColor(textDefColor);

                statusIcon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void startDownloadingAnim() {
        if (rotationAnim != null) {
            // Any earlier animator is cancelled so only one drives the icon's rotation.
            rotationAnim.cancel();
        }
        // One full turn every 1000 ms at constant speed, repeating until cancelled.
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
        // clearAnimation only stops a view Animation; the rotation animator is stopped by the
        // cancel above.
        statusIcon.clearAnimation();

    }

    @Override
    protected void updateDownLoadProgress(int progress) {

    }

    public void setText(@StringRes int textRes) {
        String text = getResources().getString(textRes);
        setText(text);
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    protected int offerContentLayout() {
        return R.layout.view_mood_record_pluck_method_view;
    }
}
