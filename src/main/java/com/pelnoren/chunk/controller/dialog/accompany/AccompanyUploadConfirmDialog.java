/*
 * Asks the user to confirm an upload and needs a checked agreement box before calling
 * IUploadListener.onAction. makeDialog stores the initial agreement state and the listener.
 * onViewCreated applies that state to the checkbox and builds the agreement text from two string
 * resources. The second string is a colored, clickable span that opens the upload disclaimer page
 * in MainWebActivity. Pressing tvSure with the box unchecked only shows a toast, while tvCancel,
 * the back key or an outside touch closes the dialog.
 */
package com.pelnoren.chunk.controller.dialog.accompany;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TouchLinkMovementMethod;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.party.R;

/**
 * 导入上传
 */
public class AccompanyUploadConfirmDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    private static final String TAG = "AccompanyUploadConfirmDialog";

    private CheckBox checkBox;
    private BaseTextView tvAgreeRule;
    /**
     * Only the initial checkbox state, copied into the view in onViewCreated. Later checks are
     * read from the CheckBox, not from this field.
     */
    private boolean isAgree;
    private IUploadListener mUploadListener;

    /**
     * Unlike the sibling dialogs, cancelability is not set on the fragment here; onDialogCreated
     * sets it on the Dialog.
     */
    public static AccompanyUploadConfirmDialog makeDialog(final FragmentActivity activity, boolean isAgree, IUploadListener listener) {
        AccompanyUploadConfirmDialog dialog = new AccompanyUploadConfirmDialog();
        dialog.setDependentActivity(activity);
        dialog.isAgree = isAgree;
        dialog.setUploadListener(listener);
        return dialog;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.accompany_upload_confirm, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkBox = view.findViewById(R.id.checkBox);
        checkBox.setChecked(this.isAgree);
        tvAgreeRule = view.findViewById(R.id.tvAgreement);
        view.findViewById(R.id.tvCancel).setOnClickListener(mOnBaseClickListener);
        view.findViewById(R.id.tvSure).setOnClickListener(mOnBaseClickListener);
        Context context = tvAgreeRule.getContext();
        String pre = context.getString(R.string.accompany_import_upload_sure_agree_hint_1);
        String link = context.getString(R.string.accompany_import_upload_sure_agree_hint_2);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The spans cover the whole link string, from 0 to link.length(). Once it is appended
        // after pre, the builder shifts them, so with a 10-character pre and a 4-character link
        // they cover 10 to 14.
        SpannableString spannableString = new SpannableString(link);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Left empty so the link does not get the default link styling.
            }

            @Override
            public void onClick(@NonNull View widget) {
                // The link navigates only while the host activity is alive and not finishing. If
                // HelperUtils returns an empty disclaimer URL, an empty web page opens instead.
                Activity activity = AccompanyUploadConfirmDialog.this.provideActivity();
                if (activity != null && !activity.isFinishing()) {
                    String url = HelperUtils.getHelperAppInstance().getUploadDisclaimerUrl();
                    if (!TextUtils.isEmpty(url)) {
                        MainWebActivity.openPage(activity, url);
                    } else {
                        MainWebActivity.openEmptyPage(activity);
                    }
                }
            }
        }, 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ff583c)), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(pre).append(spannableString);
        tvAgreeRule.setText(spannableStringBuilder);
        // A TextView passes taps to a ClickableSpan only when a link-aware movement method is set;
        // without one, onClick never fires.
        tvAgreeRule.setMovementMethod(TouchLinkMovementMethod.getInstance());
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if ( id == R.id.tvSure) {
                // The dialog is dismissed only after onAction runs. With no listener, it stays
                // open even when the box is checked.
                if (checkBox.isChecked()) {
                    if (mUploadListener != null) {
                        mUploadListener.onAction();
                        dismiss();
                    }
                } else {
                    // With the box unchecked, the dialog stays open and the toast asks the user to
                    // agree first.
                    ToastUtils.showText(R.string.accompany_import_upload_please_agree_hint);
                }
            } else if (id == R.id.tvCancel) {
                dismiss();
            }
        }
    };

    @Override
    protected void onDialogCreated(Dialog dialog) {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Same window setup as the other accompany dialogs: the dip2px(40) result as the width
        // argument, content height, centered.
        int width = DipPxConversion.dip2px(40);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int gravity = Gravity.CENTER;
        setWindowWidthMatchParentAfterDialogCreated(dialog, width, height, gravity);
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    protected String provideTag() {
        return TAG;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }

    @Override
    public int providePriority() {
        // A fixed 200, as in the other accompany dialogs.
        return 200;
    }

    /**
     * Replaces any listener given to makeDialog. A null listener makes tvSure do nothing when the
     * box is checked.
     */
    public void setUploadListener(IUploadListener mUploadListener) {
        this.mUploadListener = mUploadListener;
    }

    public interface IUploadListener {
        void onAction();
    }
}
