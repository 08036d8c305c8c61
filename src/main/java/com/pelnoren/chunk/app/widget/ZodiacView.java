/*
 * Shows a zodiac value as centred text on a colored rounded background, both taken from resource
 * ids held by the ZodiacEnum. setZodiac sets the text at once. Before the first layout the view
 * has no height, and the corner radius is half the height, so the background waits for that
 * layout. An optional language type makes the text come from that language's resources through
 * LangManager.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.model.user.ZodiacEnum;

/**
 * 展示生肖的控件
 */
public class ZodiacView extends BaseTextView {

    // 生肖数据
    private ZodiacEnum mZodiac;
    // 语言类型
    private LangTypeEnum mLangType;

    public ZodiacView(Context context) {
        this(context, null);
    }

    public ZodiacView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ZodiacView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so text is always centred.
        setGravity(Gravity.CENTER);
    }

    /**
     * 设置生肖数据
     *
     * @param zodiac 生肖数据
     */
    public void setZodiac(@Nullable ZodiacEnum zodiac) {
        // A repeated value returns early, so text and background are not rebuilt, even after
        // setLangType.
        if (mZodiac == zodiac) return;
        mZodiac = zodiac;
        refresh();
        // Before layout getHeight is 0, so the background is left to a one-shot layout listener.
        if (ViewCompat.isLaidOut(this)) {
            refreshBackground();
        } else {
            addOnLayoutChangeListener(mLayoutChangedListener);
        }
    }

    /**
     * 设置显示文字所用的语言类型
     *
     * @param langTypeEnum 语言类型
     */
    public void setLangType(@Nullable LangTypeEnum langTypeEnum) {
        // Only stores the type; the text changes the next time refresh runs, which happens when
        // setZodiac gets a different value.
        this.mLangType = langTypeEnum;
    }

    private void refresh() {
        final ZodiacEnum zodiac = mZodiac;
        if (zodiac != null) {
            Context context = getContext();
            // Without a language type the text resolves through the view's own context.
            if (mLangType == null) {
                setText(zodiac.textRes);
            } else {
                Resources resources = LangManager.getResourcesByLangTypeEnum(context, mLangType);
                setText(resources.getString(zodiac.textRes));
            }
            setTextColor(ContextCompat.getColor(context, zodiac.textColorRes));
        } else {
            setText("");
        }
        postInvalidate();
    }

    private void refreshBackground() {
        final ZodiacEnum zodiac = mZodiac;
        if (zodiac != null) {
            Context context = getContext();
            Drawable background = getBackground();
            GradientDrawable gradientDrawable;
            // An existing GradientDrawable is recolored and keeps its own radius; anything else is
            // replaced by a pill whose radius is half the height, e.g. 20 for a 40 px view.
            if (background instanceof GradientDrawable) {
                gradientDrawable = (GradientDrawable) background;
            } else {
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius((getHeight()) / 2f);
            }
            gradientDrawable.setColor(ContextCompat.getColor(context, zodiac.bgColorRes));
            setBackground(gradientDrawable);
        } else {
            // A null zodiac removes the background, matching the empty text.
            setBackground(null);
        }
    }

    /**
     * 布局监听
     */
    private final OnLayoutChangeListener mLayoutChangedListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Removes itself first, so the background is built only on the first layout after the
            // listener was added.
            ZodiacView.this.removeOnLayoutChangeListener(this);
            refreshBackground();
        }
    };
}
