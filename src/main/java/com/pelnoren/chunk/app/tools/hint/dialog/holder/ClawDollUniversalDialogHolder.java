/*
 * Inflates R.layout.dialog_universal_claw_doll into a supplied Dialog and finds its title,
 * content, extra-hint and two button views once. It then sizes the window to full width, with side
 * padding set on the decor view. After construction, callers drive the dialog through the
 * UniversalDialogHolder setters. The buttons and the extra hint share one listener, which runs
 * whatever HintAction is stored as the clicked view's tag, so each setter that wires a click also
 * sets that tag. Several interface methods have no effect in this holder.
 */
package com.pelnoren.chunk.app.tools.hint.dialog.holder;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextPaint;
import android.text.TextUtils;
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
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

/**说明:抓娃娃通用类型的提示框
 */
public class ClawDollUniversalDialogHolder implements UniversalDialogHolder {

    private final View mRoot;

    private final TextView universalDialog_tv_title;
    private final TextView universalDialog_tv_extraHint;
    private final TextView messageView;
    private final TextView cancelButton;
    private final TextView confirmButton;

    /**
     * setContentView must run first, because every findViewById below searches the layout it
     * installs. An id absent from that layout leaves its field null.
     */
    public ClawDollUniversalDialogHolder(Activity activity, Dialog dialog) {
        dialog.setContentView(R.layout.dialog_universal_claw_doll);


        mRoot = dialog.findViewById(R.id.universalDialog_ll_root);

        messageView = (TextView) dialog.findViewById(R.id.universalDialog_tv_content);
        cancelButton = (TextView) dialog.findViewById(R.id.universalDialog_tv_cancel);
        confirmButton = (TextView) dialog.findViewById(R.id.universalDialog_tv_confirm);
        universalDialog_tv_title = (TextView) dialog.findViewById(R.id.universalDialog_tv_title);
        universalDialog_tv_extraHint = (TextView) dialog.findViewById(R.id.universalDialog_tv_extraHint);

        // Taps outside the panel do not dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();

        if (window != null) {

            // The inset is applied as decor-view padding instead of a window width. With the
            // MATCH_PARENT width set below, the visible panel is the screen width minus this value
            // on each side.
            int horizontalPadding = getUniversalHorizontalMargin(activity);

            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            }

            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
    }

    /**
     * Returns DipPxConversion.dip2px(35), which the constructor uses as the left and right padding
     * of the decor view.
     */
    private static int getUniversalHorizontalMargin(Activity activity) {
        return DipPxConversion.dip2px(35);
    }


    @Override
    public View getRoot() {
        return mRoot;
    }

    /**
     * One listener serves every clickable view in this holder and chooses what to run from the
     * view's tag. A view whose tag is null or not a HintAction does nothing when clicked.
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
    public void updateTitle(CharSequence title) {
        // TextUtils.isEmpty is true for both null and zero-length text, and either case sets the
        // title to GONE so it takes no space.
        if (!TextUtils.isEmpty(title)) {
            universalDialog_tv_title.setVisibility(View.VISIBLE);
            universalDialog_tv_title.setText(title);
        } else {
            universalDialog_tv_title.setVisibility(View.GONE);
        }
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
        // color is a color resource id, not an ARGB value; ContextCompat resolves it against the
        // content view's context.
        messageView.setTextColor(ContextCompat.getColor(messageView.getContext(), color));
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
        // Only the top padding changes, and top is in pixels. The other three sides keep their
        // current values.
        messageView.setPadding(messageView.getPaddingLeft(), top, messageView.getPaddingRight(), messageView.getPaddingBottom());
    }

    @Override
    public void updateImages(int... imageRes) {

    }

    @Override
    public void updateButtonText(CharSequence positiveText, HintAction positiveAction, CharSequence negativeText, HintAction negativeAction) {
        // 确认按钮
        confirmButton.setText(positiveText);
        // A null positiveAction leaves the confirm button visible, but clicking it does nothing.
        confirmButton.setOnClickListener(mClickListener);
        confirmButton.setTag(positiveAction);

        // A null or zero-length negativeText selects the single-button layout. In that case the
        // cancel button also loses its listener and tag.
        if (negativeText != null && negativeText.length() > 0) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(negativeText);
            cancelButton.setOnClickListener(mClickListener);
            cancelButton.setTag(negativeAction);
        } else {
            cancelButton.setVisibility(View.GONE);
            cancelButton.setOnClickListener(null);
            cancelButton.setTag(null);

            // In the single-button case the confirm button's width becomes dip2px(150). The
            // two-button branch never touches this width, so once a single-button call has run,
            // the value stays for later calls on the same holder.
            ViewGroup.LayoutParams layoutParams = confirmButton.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = DipPxConversion.dip2px(150);
                confirmButton.setLayoutParams(layoutParams);
            }
        }

    }

    @Override
    public void updateButtonTextSingle(CharSequence text, HintAction action, boolean fullWidth) {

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
    public void updateCancelButtonText(CharSequence negativeText) {
        cancelButton.setText(negativeText);
    }

    @Override
    public void updateSureTextColor(int color) {

    }

    @Override
    public void updateExtraHint(CharSequence extraHint, HintAction action) {
        // Unlike the title, the extra hint's visibility is not changed here, so empty text keeps
        // whatever visibility the layout gives it. The click listener is removed when action is
        // null.
        universalDialog_tv_extraHint.setText(extraHint);

        universalDialog_tv_extraHint.setTag(action);
        universalDialog_tv_extraHint.setOnClickListener(action == null ? null : mClickListener);
    }
}
