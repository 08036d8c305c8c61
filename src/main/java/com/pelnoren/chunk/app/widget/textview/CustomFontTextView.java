/*
 * Text view that draws its text in a typeface loaded from the norwester.ttf asset, with synthetic
 * bold applied to its paint.
 */
package com.pelnoren.chunk.app.widget.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.pelnoren.chunk.app.base.BaseTextView;

public class CustomFontTextView extends BaseTextView {


    public CustomFontTextView(Context context) {
        super(context);
        init(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The typeface is loaded from assets anew in every constructor, one load per instance.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "norwester.ttf");
        if (typeface != null) {
            this.setTypeface(typeface);
        }
        TextPaint paint = this.getPaint();
        if (paint != null) {
            // Fake bold thickens strokes when drawing, on top of whatever weight the font has.
            paint.setFakeBoldText(true);
        }
    }
}
