/*
 * Shows three voice ability items, each an animated icon with a label, and highlights the ones
 * listed in a JSON array. init inflates the layout, hides the three item icons, takes their frame
 * animations and greys every label. setData then reads the codes, stops the three item animations,
 * shows and animates the selected items with bold highlighted labels, and hides and greys the
 * rest. It also starts the centre animation on every call. Each call recomputes all three items
 * from the new array alone, so setData can be called again at any time.
 */
package com.pelnoren.chunk.controller.activity.vocal.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.party.R;

import org.json.JSONArray;

/**
 * 音声能力
 */

public class VoiceAbilityView extends RelativeLayout {
    private ImageView mIvCenter;
    private ImageView mIvGamut;
    private ImageView mIvVoice;
    private ImageView mIvIntonation;
    private BaseTextView mTvGamut;
    private BaseTextView mTvVoice;
    private BaseTextView mTvIntonation;
    private AnimationDrawable animationCenter;
    private AnimationDrawable animationGamut;
    private AnimationDrawable animationVoice;
    private AnimationDrawable animationIntonation;
    private int highlightColor;
    private int defaultColor;

    /**
     * Every constructor inflates the same content through init, so the view behaves the same
     * whether it is built in code or from XML.
     */
    public VoiceAbilityView(Context context) {
        super(context);
        init(context);
    }

    public VoiceAbilityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceAbilityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The inflated layout must contain every id looked up here, or a NullPointerException follows
     * when the view is used.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_voice_ability_lesson, this, true);
        mIvCenter = (ImageView) findViewById(R.id.iv_center);
        mIvGamut = (ImageView) findViewById(R.id.iv_gamut);
        mIvVoice = (ImageView) findViewById(R.id.iv_voice);
        mIvIntonation = (ImageView) findViewById(R.id.iv_intonation);
        // Only the three item icons start hidden; the centre icon stays visible and waits for
        // setData to start its animation.
        mIvGamut.setVisibility(INVISIBLE);
        mIvVoice.setVisibility(INVISIBLE);
        mIvIntonation.setVisibility(INVISIBLE);
        // These casts require each ImageView in the layout to carry an animation-list drawable;
        // any other drawable throws ClassCastException at construction.
        animationCenter = (AnimationDrawable) mIvCenter.getDrawable();
        animationGamut = (AnimationDrawable) mIvGamut.getDrawable();
        animationVoice = (AnimationDrawable) mIvVoice.getDrawable();
        animationIntonation = (AnimationDrawable) mIvIntonation.getDrawable();
        // Fixed opaque ARGB colour for selected labels, while the grey default comes from
        // resources.
        highlightColor = 0xFF00E5C8;
        defaultColor = ContextCompat.getColor(context, R.color.color_50b_a6a7a8);
        mTvGamut = (BaseTextView) findViewById(R.id.btv_gamut);
        mTvGamut.setTextColor(defaultColor);
        mTvVoice = (BaseTextView) findViewById(R.id.btv_voice);
        mTvVoice.setTextColor(defaultColor);
        mTvIntonation = (BaseTextView) findViewById(R.id.btv_intonation);
        mTvIntonation.setTextColor(defaultColor);
    }

    public void setData(JSONArray array) {
        // Code 1 selects the voice item, 2 the intonation item and 3 the gamut item.
        int flag = 0;//1-音质 2-音调 3-音域
        boolean isGamut = false;
        boolean isVoice = false;
        boolean isIntonation = false;
        // flag is still 0 at this point, so the test only asks for a non-empty array; null or
        // empty input leaves all three items unselected.
        if (array != null && array.length() > flag) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                // optInt yields 0 for a missing or non-numeric entry, so such entries are skipped,
                // as is any code other than 1, 2 or 3; a repeated code just sets the same flag
                // again. For example, [3, 1] selects gamut and voice and leaves intonation off.
                flag = array.optInt(i);
                if (flag == 1) {
                    isVoice = true;
                } else if (flag == 2) {
                    isIntonation = true;
                } else if(flag == 3) {
                    isGamut = true;
                }
            }
        }
        // Stopping all three first means unselected items stop moving; selected ones are started
        // again just below.
        animationGamut.stop();
        animationVoice.stop();
        animationIntonation.stop();
        // Each item follows the same pattern: if selected, show the icon, run its animation and
        // use a bold highlight label; otherwise hide the icon and use a plain grey label.
        if (isGamut) {
            mIvGamut.setVisibility(VISIBLE);
            animationGamut.start();
            mTvGamut.setTextColor(highlightColor);
            mTvGamut.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            // The bold typeface set for a highlighted label is reset here along with the colour,
            // so a label that was once highlighted returns to plain grey.
            mIvGamut.setVisibility(INVISIBLE);
            mTvGamut.setTextColor(defaultColor);
            mTvGamut.setTypeface(Typeface.DEFAULT);
        }
        if (isVoice) {
            mIvVoice.setVisibility(VISIBLE);
            animationVoice.start();
            mTvVoice.setTextColor(highlightColor);
            mTvVoice.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            mIvVoice.setVisibility(INVISIBLE);
            mTvVoice.setTextColor(defaultColor);
            mTvVoice.setTypeface(Typeface.DEFAULT);
        }
        if (isIntonation) {
            mIvIntonation.setVisibility(VISIBLE);
            animationIntonation.start();
            mTvIntonation.setTextColor(highlightColor);
            mTvIntonation.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            mIvIntonation.setVisibility(INVISIBLE);
            mTvIntonation.setTextColor(defaultColor);
            mTvIntonation.setTypeface(Typeface.DEFAULT);
        }
        // The centre animation is started whatever the array holds, and nothing here ever stops
        // it.
        animationCenter.start();
    }
}
