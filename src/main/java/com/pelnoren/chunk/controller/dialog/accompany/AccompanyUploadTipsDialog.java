/*
 * Shows a dismissible tips dialog. When an upload address is configured, the dialog displays it as
 * an underlined link after a lead-in text and copies it to the clipboard on tap. Both the address
 * and the lead-in come from HelperUtils when the view is created. The close icon is the only
 * button and just dismisses.
 */
package com.pelnoren.chunk.controller.dialog.accompany;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TouchLinkMovementMethod;
import com.pelnoren.party.R;

public class AccompanyUploadTipsDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {

    private static final String TAG = "AccompanyUploadTipsDialog";

    /**
     * Takes no listener: nothing is reported back to the caller, and closing has no other effect.
     */
    public static AccompanyUploadTipsDialog makeDialog(FragmentActivity fragmentActivity) {
        AccompanyUploadTipsDialog mDialog = new AccompanyUploadTipsDialog();
        mDialog.setDependentActivity(fragmentActivity);
        return mDialog;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return STYLE_NO_FRAME;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }

    @Override
    protected String provideTag() {
        return TAG;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.accompany_upload_tips, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        // Back press and outside touch also close the dialog, besides the close icon.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(40), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ivDismiss).setOnClickListener(mOnBaseClickListener);
        BaseTextView tvNetworkAddress = view.findViewById(R.id.tvNetworkAddress);


        // Read once when the view is created; later changes to the configured values do not show
        // until the view is created again.
        String uploadAccompanyUrl = HelperUtils.getHelperAppInstance().getUploadAccompanyUrl();
        String uploadAccompanyText = HelperUtils.getHelperAppInstance().getUploadAccompanyText();
        // An empty or null URL hides the whole line, lead-in included, so no empty link appears.
        if (TextUtils.isEmpty(uploadAccompanyUrl)) {
            tvNetworkAddress.setVisibility(View.GONE);
        } else {
            tvNetworkAddress.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Only the URL carries the clickable span, covering it from index 0 to its length.
            // uploadAccompanyText precedes it as plain text.
            SpannableString spannableString = new SpannableString(uploadAccompanyUrl);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Copies the URL string alone, not the combined text with the lead-in, using
                    // the activity from provideActivity.
                    CommonUtils.copyToClipboardPlainText(provideActivity(), uploadAccompanyUrl);
                    ToastUtils.showText(R.string.copy_success);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Does not call super, so the text keeps the view's own color and only gains
                    // an underline.
                    ds.setUnderlineText(true);
                }
            }, 0, uploadAccompanyUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(uploadAccompanyText).append(spannableString);
            tvNetworkAddress.setText(builder);
            // Needed so the ClickableSpan receives taps.
            tvNetworkAddress.setMovementMethod(TouchLinkMovementMethod.getInstance());
        }
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.ivDismiss) {
                dismiss();
            }
        }
    };

    @Override
    public int providePriority() {
        return 200;
    }

}
