/*
 * Declares what a dialog view holder offers: getRoot exposes the inflated root, and the other
 * methods set the title, content styling, images, button texts with their HintAction callbacks, a
 * checkbox row and an extra hint. Each implementation applies only what its layout supports.
 */
package com.pelnoren.chunk.app.tools.hint.dialog.holder;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.ColorRes;

import com.pelnoren.chunk.app.tools.hint.HintAction;

public interface UniversalDialogHolder {

    View getRoot();

    void updateTitle(CharSequence title);

    void updateContent(CharSequence content);

    void editInputMax(int max, boolean isReplace);

    /**
     * Each of the three holders in this package returns null.
     */
    String getEditTextStr();

    void updateContentTextGravity(int gravity);

    void updateContentTextColor(@ColorRes int color);

    void updateSureTextColor(@ColorRes int color);

    void setContentTextBold(boolean isBold);

    void updateConfirmButtonText(CharSequence strRes);

    void updateRowSpacing(float add, float mult);

    void updateContentTextTop(int top);

    void updateImages(int... images);

    /**
     * In each implementation shown, a null or zero-length negativeText asks for a dialog without
     * the cancel button.
     */
    void updateButtonText(CharSequence positiveText, HintAction positiveAction, CharSequence negativeText, HintAction negativeAction);

    void updateButtonTextSingle(CharSequence text, HintAction action, boolean fullWidth);

    void updateCancelButtonText(CharSequence negativeText);

    void updateButtonClear();

    void updateIsEditOrText(boolean isEdit, CharSequence text);

    void updateCheckbox(CharSequence customIndicationText, boolean isCheck, CompoundButton.OnCheckedChangeListener onCheckedChangeListener);

    void updateExtraHint(CharSequence extraHint, HintAction action);
}
