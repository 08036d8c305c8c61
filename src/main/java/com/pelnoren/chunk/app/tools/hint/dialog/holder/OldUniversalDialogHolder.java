/*
 * Uses R.layout.dialog_universal_old, which holds a title, content text, confirm and cancel
 * buttons, a divider between them, a separate line view and an extra hint. The constructor centers
 * the window and takes the smaller of two widths: a cached 315 dip cap, or the screen width minus
 * 60 dip on each side. Narrow screens therefore shrink the dialog. updateButtonText works out
 * which buttons, divider and line are visible from which of the two button texts are non-empty,
 * while the other setters adjust the text views. Clicks run the HintAction held in the clicked
 * view's tag.
 */
package com.pelnoren.chunk.app.tools.hint.dialog.holder;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.party.R;

public class OldUniversalDialogHolder implements UniversalDialogHolder {
    private final View mRoot;

    private final TextView titleView;
    private final TextView messageView;
    private final TextView cancelButton;
    private final TextView confirmButton;
    private final View dividerView;

    private final TextView universalDialog_tv_extraHint;
    private final View universalDialog_v_line;

    public OldUniversalDialogHolder(Activity activity, Dialog dialog) {

        dialog.setContentView(R.layout.dialog_universal_old);

        mRoot = dialog.findViewById(R.id.universalDialog_ll_root);

        titleView = (TextView) dialog.findViewById(R.id.universalDialog_tv_title);
        messageView = (TextView) dialog.findViewById(R.id.universalDialog_tv_content);
        cancelButton = (TextView) dialog.findViewById(R.id.universalDialog_tv_cancel);
        confirmButton = (TextView) dialog.findViewById(R.id.universalDialog_tv_confirm);
        dividerView = dialog.findViewById(R.id.universalDialog_v_buttonDivider);

        universalDialog_tv_extraHint = (TextView) dialog.findViewById(R.id.universalDialog_tv_extraHint);
        universalDialog_v_line = dialog.findViewById(R.id.universalDialog_v_line);

        Window window = dialog.getWindow();

        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            attributes.width = getUniversalWidth(activity);
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
    }

    /**
     * Both caches use -1 to mean not yet computed. Each is filled once from the first Activity's
     * display metrics, under the DialogHint.class lock that NewUniversalDialogHolder also uses.
     */
    private static int mMaxUniversalWidth = -1;

    private static int mHorizontalPadding = -1;

    /**
     * Worked example at density 2.0: the cap is 630 px and the padding is 120 px, which << 1
     * doubles to 240. On a 1080 px wide screen min(630, 840) = 630, while on a 720 px screen
     * min(630, 480) = 480, so there the 60 dip margins decide the width.
     */
    private static int getUniversalWidth(Activity activity) {

        return Math.min(getMaxUniversalWidth(activity), getScreenWidth(activity) - (getHorizontalPadding(activity) << 1));
    }

    private static int getScreenWidth(Activity activity) {
        // The screen width is read on every call and never cached, unlike the two dip values.
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    private static int getHorizontalPadding(Activity activity) {
        if (mHorizontalPadding == -1) {
            synchronized (DialogHint.class) {
                if (mHorizontalPadding == -1) {
                    mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, activity.getResources().getDisplayMetrics());
                }

            }
        }
        return mHorizontalPadding;
    }


    private static int getMaxUniversalWidth(Activity activity) {

        if (mMaxUniversalWidth == -1) {
            synchronized (DialogHint.class) {
                if (mMaxUniversalWidth == -1) {
                    mMaxUniversalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 315, activity.getResources().getDisplayMetrics());
                }
            }
        }
        return mMaxUniversalWidth;
    }

    /**
     * Runs the HintAction in the view's tag. Buttons whose tag was cleared to null do nothing when
     * clicked.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof HintAction) {
                ((HintAction) tag).onAction();
            }
        }
    };

    @Override
    public View getRoot() {
        return mRoot;
    }

    @Override
    public void updateTitle(CharSequence title) {
        titleView.setText(title);
        // The text is set first either way, and a null or zero-length title then hides the view.
        titleView.setVisibility(title != null && title.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateContent(CharSequence content) {
        messageView.setText(content);
    }

    @Override
    public void editInputMax(int max, boolean isReplace) {

    }

    @Override
    public String getEditTextStr() {
        return null;
    }

    @Override
    public void updateContentTextGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    @Override
    public void updateContentTextColor(@ColorRes int color) {
        messageView.setTextColor(ContextCompat.getColor(messageView.getContext(), color));
    }

    @Override
    public void updateSureTextColor(@ColorRes int color) {
        // color is a color resource id, resolved through ContextCompat against the button's
        // context.
        confirmButton.setTextColor(ContextCompat.getColor(confirmButton.getContext(), color));
    }

    @Override
    public void setContentTextBold(boolean isBold) {
        TextPaint paint = messageView.getPaint();
        paint.setFakeBoldText(isBold);
    }

    @Override
    public void updateConfirmButtonText(CharSequence strRes) {
        if(confirmButton!=null){
            confirmButton.setText(strRes);
        }
    }

    @Override
    public void updateRowSpacing(float add, float mult) {
        messageView.setLineSpacing(add, mult);
    }

    @Override
    public void updateContentTextTop(int top) {
        messageView.setPadding(messageView.getPaddingLeft(), top, messageView.getPaddingRight(), messageView.getPaddingBottom());
    }

    @Override
    public void updateImages(int... images) {

    }

    @Override
    public void updateButtonText(CharSequence positiveText, HintAction positiveAction, CharSequence negativeText, HintAction negativeAction) {
        // Both texts set shows both buttons, the divider and the line. Only negative text shows
        // cancel and the line without the divider, and only positive text shows confirm and the
        // line without the divider. Neither text hides both buttons, the divider and the line.
        boolean positive = !TextUtils.isEmpty(positiveText);
        if (positive) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(positiveText);
            confirmButton.setOnClickListener(mClickListener);
            confirmButton.setTag(positiveAction);
        } else {
            // The confirm button is hidden here. A subsequent call with positive text shows it
            // again.
            dividerView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            confirmButton.setOnClickListener(null);
            confirmButton.setTag(null);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            // This VISIBLE is provisional; the positive check just below sets the divider's final
            // state.
            dividerView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(negativeText);
            cancelButton.setOnClickListener(mClickListener);
            cancelButton.setTag(negativeAction);
            if (positive) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
            // The line stays visible whenever at least one button is shown.
            universalDialog_v_line.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            cancelButton.setOnClickListener(null);
            cancelButton.setTag(null);
            if (positive) {
                universalDialog_v_line.setVisibility(View.VISIBLE);
            } else {
                universalDialog_v_line.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateButtonTextSingle(CharSequence text, HintAction action, boolean fullWidth) {

    }

    @Override
    public void updateCancelButtonText(CharSequence negativeText) {
        cancelButton.setText(negativeText);
    }

    @Override
    public void updateButtonClear() {

    }

    @Override
    public void updateIsEditOrText(boolean isEdit, CharSequence text) {

    }

    @Override
    public void updateCheckbox(CharSequence customIndicationText, boolean isCheck, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {

    }

    @Override
    public void updateExtraHint(CharSequence extraHint, HintAction action) {
        universalDialog_tv_extraHint.setText(extraHint);
        // Null or zero-length text hides the hint. The click listener follows action, whatever the
        // visibility.
        universalDialog_tv_extraHint.setVisibility(extraHint != null && extraHint.length() > 0 ? View.VISIBLE : View.GONE);

        universalDialog_tv_extraHint.setTag(action);
        universalDialog_tv_extraHint.setOnClickListener(action == null ? null : mClickListener);
    }
}
