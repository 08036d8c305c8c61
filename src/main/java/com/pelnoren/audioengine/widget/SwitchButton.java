package com.pelnoren.audioengine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 调音参数页的开关
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
