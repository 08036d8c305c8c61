/*
 * A title-bar container whose four constructors all lead into init, which sets the bar's height
 * and clears its background. init uses a height from the title_view_height dimension resource, or
 * 48 passed through DipPxConversion.dip2px when running in the layout editor. It applies that
 * height as the minimum height and as the height of full-width layout params.
 */
package com.pelnoren.chunk.app.widget.title;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class BaseTitleView extends RelativeLayout {

    public BaseTitleView(Context context) {
        this(context, null);
    }

    public BaseTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        int height;
        // isInEditMode is true in the layout editor's preview, where app resources may not
        // resolve, so a fixed 48 goes through dip2px instead.
        if(isInEditMode()){
            height = DipPxConversion.dip2px(getContext(),48);
        } else {
            height = getResources().getDimensionPixelSize(R.dimen.title_view_height);
        }
        setMinimumHeight(height);
        // The background is cleared before the edit-mode colour is set. Doing it in the other
        // order would wipe the preview colour straight away.
        if(getBackground() != null) {
            setBackgroundDrawable(null);
        }
        if(isInEditMode()){
            setBackgroundColor(0xfff93f3d);
        }
        // LayoutParams here is the RelativeLayout nested class: the width matches the parent and
        // the height equals the minimum height chosen above.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,height);
        setLayoutParams(params);
    }

}
