/*
 * A smaller RecordButtonsView variant: the constructor gives the select-song text view the
 * mood_record_bg background and 12sp bold text in color_ff583d. setSingStyle sets the text and
 * switches the background to a rounded shape when not recording. onClickSelf exposes the inherited
 * onClick.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.party.R;

public class MoodRecordButtonsViewSmall extends RecordButtonsView {

    public MoodRecordButtonsViewSmall(Context context) {
        this(context, null);
    }

    public MoodRecordButtonsViewSmall(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoodRecordButtonsViewSmall(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MoodRecordButtonsViewSmall(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        BaseTextView textView = getSelectSongView();
        if (textView != null) {
            textView.setBackgroundResource(R.drawable.mood_record_bg);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff583d));
            textView.setFakeBoldText(true);
        }
    }

    @Override
    protected void setSingStyle(BaseTextView view, boolean recording, int stringId) {
        view.setText(stringId);
        // While recording, the background is left as it was.
        if (!recording) {
            view.setBackgroundResource(R.drawable.shape_solid_0b_a60_stroke_none_radius_12_5dp);
        }
    }

    /**
     * Public wrapper so outside code can trigger the inherited onClick.
     */
    public void onClickSelf() {
        super.onClick();
    }
}
