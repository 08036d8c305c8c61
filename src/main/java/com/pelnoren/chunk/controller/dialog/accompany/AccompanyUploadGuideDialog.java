/*
 * Shows a guide dialog that gates the start of an upload. When AccompanyConfig reports the current
 * user as having uploaded, it shows an agreement row whose tappable red text opens the disclaimer
 * page. In that case the upload button requires the checkbox to be ticked and checks the upload
 * count limit before calling goUpload. Otherwise the upload button calls openAgreement instead.
 * Each outcome, like cancel, is reported through the IUploadGuideListener given to makeDialog, and
 * the dialog then dismisses.
 */
package com.pelnoren.chunk.controller.dialog.accompany;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TouchLinkMovementMethod;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.party.R;

public class AccompanyUploadGuideDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {

    private static final String TAG = "AccompanyUploadGuideDialog";

    public interface IUploadGuideListener {
        void goUpload();

        void openAgreement();

        void cancel();
    }

    private IUploadGuideListener mUploadGuideListener;
    private CheckBox checkBox;
    private LinearLayout llAgreement;

    /**
     * Wires the listener and the host activity before the dialog is shown. The listener may be
     * null, and each call site checks it.
     */
    public static AccompanyUploadGuideDialog makeDialog(FragmentActivity fragmentActivity, IUploadGuideListener listener) {
        AccompanyUploadGuideDialog mDialog = new AccompanyUploadGuideDialog();
        mDialog.mUploadGuideListener = listener;
        mDialog.setCancelable(false);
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
        return inflater.inflate(R.layout.accompany_upload_guide_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        // Lets back press and outside touch close the Dialog. The window then takes full width
        // using the 40dp value converted to pixels, with wrapped height and centered gravity.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(40), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tvUploadAccompany).setOnClickListener(mOnBaseClickListener);
        view.findViewById(R.id.tvCancel).setOnClickListener(mOnBaseClickListener);
        checkBox = view.findViewById(R.id.checkBox);
        llAgreement = view.findViewById(R.id.llAgreement);
        // Read from AccompanyConfig and keyed by the logged-in user id. The same check is repeated
        // at click time in mOnBaseClickListener, so both places decide together whether the
        // checkbox path applies.
        boolean isUserUploadedAccompany = AccompanyConfig.isUserUploadedAccompany(BaseUserConfig.ins().getUserId());

        if (isUserUploadedAccompany) {
            llAgreement.setVisibility(View.VISIBLE);
            BaseTextView tvAgreement = view.findViewById(R.id.tvAgreement);
            Context context = tvAgreement.getContext();
            String sb1 = context.getString(R.string.accompany_import_upload_sure_agree_hint_1);
            String sb = context.getString(R.string.accompany_import_upload_sure_agree_hint_2);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Only the second string becomes the link; the first string is appended before it as
            // plain text.
            SpannableString spannableString = new SpannableString(sb);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The link can be tapped while the host activity is missing or finishing, so
                    // it returns early in those cases. When no disclaimer URL is configured, it
                    // falls back to an empty web page.
                    Activity activity = provideActivity();
                    if (activity == null || activity.isFinishing()) return;
                    String uploadDisclaimerUrl = HelperUtils.getHelperAppInstance().getUploadDisclaimerUrl();
                    if (!TextUtils.isEmpty(uploadDisclaimerUrl)) {
                        MainWebActivity.openPage(activity, uploadDisclaimerUrl);
                    } else {
                        MainWebActivity.openEmptyPage(activity);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Leaves the paint untouched: no default link color or underline
                }
            }, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Because updateDrawState leaves the paint untouched, this span alone gives the link
            // its color.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ff583c)),
                    0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(sb1).append(spannableString);
            tvAgreement.setText(builder);
            // A movement method is needed for the ClickableSpan to receive taps; without it the
            // text is not clickable.
            tvAgreement.setMovementMethod(TouchLinkMovementMethod.getInstance());
        } else {
            llAgreement.setVisibility(View.GONE);
        }
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.tvUploadAccompany) {
                boolean isUserUploadedAccompany = AccompanyConfig.isUserUploadedAccompany(BaseUserConfig.ins().getUserId());

                if (isUserUploadedAccompany) {
                    // checkBox is only shown to the user when llAgreement is visible, which is
                    // exactly this branch.
                    if (checkBox.isChecked()) {

                        // Takes the upload count from HelperUtils. When the limit check fires, a
                        // hint dialog formatted with 1000 as its argument is shown instead of
                        // calling goUpload.
                        boolean uploadAccompanyMaxNumLimit = AccompanyConfig.isUploadAccompanyMaxNumLimit(HelperUtils.getHelperAppInstance().getUploadAccompanyCount());
                        if (uploadAccompanyMaxNumLimit) {
                            Activity activity = provideActivity();
                            if (activity != null && !activity.isFinishing()) {
                                String hint = getString(R.string.accompany_import_upload_max_hint, 1000);
                                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, hint, R.string.confirm, null)
                                        .show();
                            }
                        } else {
                            if (mUploadGuideListener != null)
                                mUploadGuideListener.goUpload();
                        }

                        // Dismisses in both sub-branches, whether goUpload was called or the limit
                        // hint was shown. Only the unticked-checkbox case keeps the dialog open,
                        // with a toast.
                        dismiss();
                    } else {
                        ToastUtils.showText(R.string.accompany_import_upload_please_agree_hint);
                    }
                } else {
                    // This branch has no checkbox, so the upload button hands off to
                    // openAgreement.
                    if (mUploadGuideListener != null)
                        mUploadGuideListener.openAgreement();
                    dismiss();
                }
            } else if (id == R.id.tvCancel) {
                if (mUploadGuideListener != null)
                    mUploadGuideListener.cancel();
                dismiss();
            }
        }
    };

    @Override
    public int providePriority() {
        return 200;
    }

}
