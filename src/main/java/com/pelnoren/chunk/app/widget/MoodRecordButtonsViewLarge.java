/*
 * A larger RecordButtonsView variant: the constructor restyles the inherited select-song text view
 * with no background, 14sp white bold text, a sing icon on the left and wrap-content size.
 * setSingStyle is overridden so it only sets the text and forwards the recording flag to an
 * optional listener instead of restyling. onClickSelf exposes the inherited onClick to outside
 * callers.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.party.R;

public class MoodRecordButtonsViewLarge extends RecordButtonsView {

    /**
     * May be set or replaced at any time; null stops the notifications from setSingStyle.
     */
    public void setStatusChangeListener(IStatusChangeListener statusChangeListener) {
        mStatusChangeListener = statusChangeListener;
    }

    public interface IStatusChangeListener {
        void onViewStatusChange(boolean hasData);
    }

    private IStatusChangeListener mStatusChangeListener;

    public MoodRecordButtonsViewLarge(Context context) {
        this(context, null);
    }

    public MoodRecordButtonsViewLarge(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoodRecordButtonsViewLarge(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MoodRecordButtonsViewLarge(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Runs after the super constructor, so the parent has already created the select-song
        // view; a null view skips all styling.
        BaseTextView textView = getSelectSongView();
        if (textView != null) {
            textView.setBackgroundResource(0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            textView.setFakeBoldText(true);
            textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_small));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mood_public_button_sing, 0, 0, 0);
            // Layout params are changed only when present and set back, so the wrap-content size
            // takes effect.
            final ViewGroup.LayoutParams lp = textView.getLayoutParams();
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setLayoutParams(lp);
            }
        }
    }

    @Override
    protected void setSingStyle(BaseTextView view, boolean recording, int stringId) {
        view.setText(stringId);
        if (mStatusChangeListener != null) {
            mStatusChangeListener.onViewStatusChange(recording);
        }
    }

    /**
     * Public wrapper so outside code can trigger the inherited onClick.
     */
    public void onClickSelf() {
        super.onClick();
    }
}
