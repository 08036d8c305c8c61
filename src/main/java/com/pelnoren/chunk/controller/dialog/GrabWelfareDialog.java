/*
 * A Dialog subclass that offers a welfare item: it shows an image loaded from welfareUrl, sized
 * according to the decoration kind that showDress names, plus an optional text. The confirm button
 * passes showDress to the IUseListener, if one is set, and then closes the dialog; cancel only
 * closes it. All views are built in the constructor, so setUseListener and setTitle act on a
 * dialog that is already built.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.model.user.DecorationConfig;
import com.pelnoren.party.R;

/**
 * 抢唱-福袋
 */
public class GrabWelfareDialog extends Dialog implements DialogHint.BizarreTypeDialog  {
    private final Context mContext;
    private LayoutInflater layoutInflater;
    private final DisplayImageOptions mOptions;
    private ImageView imgWelfare;
    private BaseTextView tvTitle;
    private BaseTextView tvWelfare;
    private final String mWelfare;

    private IUseListener mUseListener;

    public GrabWelfareDialog setUseListener(IUseListener listener) {
        this.mUseListener = listener;
        return this;
    }

    /**
     * Created during field initialization, before the constructor body runs, but it reads
     * mShowDress and mUseListener only when a button is clicked, so it sees their assigned values.
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int i = v.getId();
            if (i == R.id.tvSure) {
                if (mUseListener != null) {
                    mUseListener.onUse(mShowDress);
                }
                dismiss();

            } else if (i == R.id.tvCancel) {
                dismiss();

            }
        }
    };
    private final String mWelfareUrl;
    private final String mShowDress;

    public GrabWelfareDialog(Context context, String showDress, final String welfareUrl, String welfare) {
        super(context, R.style.theme_dialog);
        this.mContext = context;
        this.mShowDress = showDress;
        this.mWelfareUrl = welfareUrl;
        this.mWelfare = welfare;
        mOptions = LoadImageUtils.getBuilder().setDuplicateLoadUriToDisplay(false).build();
        initView();
    }

    private void initView() {
        // With a null showDress, no content view is set and the view fields stay null, so the
        // dialog is empty and setTitle would throw NullPointerException.
        if (mShowDress == null) {
            return;
        }
        layoutInflater = LayoutInflater.from(mContext);

        View view = layoutInflater.inflate(R.layout.grab_welfare_dialog_layout, null);
        super.setContentView(view);
        view.findViewById(R.id.tvCancel).setOnClickListener(mClickListener);
        view.findViewById(R.id.tvSure).setOnClickListener(mClickListener);

        tvTitle = (BaseTextView) view.findViewById(R.id.tvTitle);
        tvWelfare = (BaseTextView) view.findViewById(R.id.tvWelfare);

        imgWelfare = (ImageView) view.findViewById(R.id.imgWelfare);
        // The cast requires imgWelfare's parent in the layout to be a LinearLayout. A pendant gets
        // an 86 by 86 dp square, a panel gets 86 dp wide by 66 dp high, and any other kind keeps
        // the layout's own size.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgWelfare.getLayoutParams();
        if (mShowDress.equals(DecorationConfig.Pendant.key)) {
            layoutParams.width = layoutParams.height = DipPxConversion.dip2px(86.0f);
        } else if (mShowDress.equals(DecorationConfig.Panel.key)) {
            layoutParams.width = DipPxConversion.dip2px(86.0f);
            layoutParams.height = DipPxConversion.dip2px(66.0f);
        }
        imgWelfare.setLayoutParams(layoutParams);

        // An empty or null welfare text keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(mWelfare)) {
            tvWelfare.setText(mWelfare);
        }
        ImageLoader.ins().displayImage(
                mWelfareUrl,
                imgWelfare,
                mOptions);
    }

    /**
     * mContext must be an Activity, or this cast throws ClassCastException.
     */
    @Override
    public Activity provideActivity() {
        return (Activity) mContext;
    }

    /**
     * Because this is a String overload, a call with a String argument resolves here instead of to
     * Dialog.setTitle(CharSequence), so it sets the title text view rather than the window title.
     */
    public void setTitle(String s) {
        tvTitle.setText(s);
    }

    public interface IUseListener {
        void onUse(String showDress);
    }

}
