/*
 * An edit text that blocks the paste item of its text context menu. onTextContextMenuItem returns
 * false for android.R.id.paste without calling the superclass, and forwards every other item.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnoren.chunk.app.base.BaseEditText;

public class DisablePasteEditText extends BaseEditText {

    public DisablePasteEditText(Context context) {
        super(context);
    }

    public DisablePasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisablePasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        return id != android.R.id.paste && super.onTextContextMenuItem(id);
    }
}
