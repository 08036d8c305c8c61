/*
 * Fills R.layout.dialog_universal_new inside a supplied Dialog and centers its window. The
 * window's width is derived once from 315 dip, and its height wraps the content. After
 * construction, callers set text, colors, up to two images, one or two buttons, an optional
 * checkbox row and an optional extra hint through the UniversalDialogHolder methods. Most of these
 * setters also decide whether their area is shown. Button and hint clicks run the HintAction
 * stored in the clicked view's tag through one shared listener, and the width cache is static,
 * guarded by the DialogHint.class lock that OldUniversalDialogHolder also uses.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.party.R;

public class NewUniversalDialogHolder implements UniversalDialogHolder {
    private final View mRoot;

    private final TextView messageView;
    private final LinearLayout universalDialog_ll_extraImagesArea;
    private final ImageView universalDialog_iv_extraImage1;
    private final ImageView universalDialog_iv_extraImage2;
    private final TextView cancelButton;
    private final TextView confirmButton;
    private final View dividerView;
    private final LinearLayout universalDialog_ll_extraSelectArea;
    private final CheckBox universalDialog_cb_extraCheckBox;
    private final TextView universalDialog_cb_extraCheckBoxHint;
    private final TextView universalDialog_tv_extraHint;

    /**
     * setContentView has to come before the lookups, since each findViewById searches the layout
     * it installs; an id absent from that layout leaves the field null.
     */
    public NewUniversalDialogHolder(Activity activity, Dialog dialog) {
        dialog.setContentView(R.layout.dialog_universal_new);


        mRoot = dialog.findViewById(R.id.universalDialog_ll_root);

        messageView = (TextView) dialog.findViewById(R.id.universalDialog_tv_content);
        universalDialog_ll_extraImagesArea = (LinearLayout) dialog.findViewById(R.id.universalDialog_ll_extraImagesArea);
        universalDialog_iv_extraImage1 = (ImageView) dialog.findViewById(R.id.universalDialog_iv_extraImage1);
        universalDialog_iv_extraImage2 = (ImageView) dialog.findViewById(R.id.universalDialog_iv_extraImage2);
        cancelButton = (TextView) dialog.findViewById(R.id.universalDialog_tv_cancel);
        confirmButton = (TextView) dialog.findViewById(R.id.universalDialog_tv_confirm);
        // This view sits between the two buttons. updateButtonText shows it only when the cancel
        // button is shown.
        dividerView = dialog.findViewById(R.id.universalDialog_btv_buttonSpace);

        universalDialog_ll_extraSelectArea = (LinearLayout) dialog.findViewById(R.id.universalDialog_ll_extraSelectArea);
        universalDialog_cb_extraCheckBox = (CheckBox) dialog.findViewById(R.id.universalDialog_cb_extraCheckBox);
        universalDialog_cb_extraCheckBoxHint = (TextView) dialog.findViewById(R.id.universalDialog_cb_extraCheckBoxHint);

        universalDialog_tv_extraHint = (TextView) dialog.findViewById(R.id.universalDialog_tv_extraHint);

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
     * -1 means the width has not been computed yet. After the first call the pixel width stays
     * fixed for the process, using the display metrics of whichever Activity came first.
     */
    private static int mUniversalWidth = -1;

    /**
     * Double-checked lazy initialization: the outer test skips the lock once the value is set.
     * Example: at density 2.0, applyDimension turns 315 dip into 630.0, cast to 630 px. At density
     * 2.75 it gives 866.25, which truncates to 866.
     */
    public static int getUniversalWidth(Activity activity) {
        if (mUniversalWidth == -1) {
            synchronized (DialogHint.class) {
                if (mUniversalWidth == -1) {
                    mUniversalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 315, activity.getResources().getDisplayMetrics());
                }

            }
        }

        return mUniversalWidth;
    }

    /**
     * Shared by the confirm, cancel and extra-hint views; the action to run comes from each view's
     * tag. Setting this listener without a HintAction tag gives a click that does nothing.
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
    public void updateImages(int... imageRes) {
        // The image count picks the layout. No images (a null or zero-length array) hides the
        // whole area and clears both drawables, and one image fills the first slot and hides the
        // second. Two or more fill both slots and ignore anything past index 1, so updateImages(a,
        // b, c) shows only a and b.
        if (imageRes == null || imageRes.length <= 0) {
            universalDialog_ll_extraImagesArea.setVisibility(View.GONE);
            universalDialog_iv_extraImage1.setImageDrawable(null);
            universalDialog_iv_extraImage2.setImageDrawable(null);
        } else if (imageRes.length == 1) {
            universalDialog_iv_extraImage1.setImageResource(imageRes[0]);
            universalDialog_iv_extraImage2.setImageDrawable(null);

            // The second slot is hidden explicitly because an earlier two-image call may have left
            // it visible. The first slot is never hidden, so it needs no reset.
            universalDialog_iv_extraImage2.setVisibility(View.GONE);

            universalDialog_ll_extraImagesArea.setVisibility(View.VISIBLE);
        } else {
            universalDialog_iv_extraImage1.setImageResource(imageRes[0]);
            universalDialog_iv_extraImage2.setImageResource(imageRes[1]);

            universalDialog_iv_extraImage2.setVisibility(View.VISIBLE);

            universalDialog_ll_extraImagesArea.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void updateButtonText(CharSequence positiveText, HintAction positiveAction, CharSequence negativeText, HintAction negativeAction) {

        confirmButton.setText(positiveText);
        confirmButton.setOnClickListener(mClickListener);
        confirmButton.setTag(positiveAction);

        // A null or zero-length negativeText gives a single confirm button. The divider and cancel
        // button are then hidden together, and the cancel button loses its listener and tag, so no
        // earlier action stays attached.
        if (negativeText != null && negativeText.length() > 0) {
            dividerView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(negativeText);
            cancelButton.setOnClickListener(mClickListener);
            cancelButton.setTag(negativeAction);
        } else {
            dividerView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            cancelButton.setOnClickListener(null);
            cancelButton.setTag(null);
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
        // The listener is detached before setChecked, so applying the initial state fires neither
        // the previous nor the new listener. The new one reacts only to later changes.
        universalDialog_cb_extraCheckBox.setOnCheckedChangeListener(null);

        universalDialog_cb_extraCheckBox.setChecked(isCheck);
        universalDialog_cb_extraCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        universalDialog_cb_extraCheckBoxHint.setText(customIndicationText);

        // Visibility depends only on the listener: without one the row stays hidden, even if text
        // and isCheck were given.
        universalDialog_ll_extraSelectArea.setVisibility(onCheckedChangeListener != null? View.VISIBLE: View.GONE);

    }

    @Override
    public void updateExtraHint(CharSequence extraHint, HintAction action) {
        universalDialog_tv_extraHint.setText(extraHint);
        // Null or zero-length hint text hides the hint; an action alone does not make it visible.
        universalDialog_tv_extraHint.setVisibility(!TextUtils.isEmpty(extraHint)? View.VISIBLE: View.GONE);

        universalDialog_tv_extraHint.setTag(action);
        universalDialog_tv_extraHint.setOnClickListener(action == null? null: mClickListener);
    }

}
