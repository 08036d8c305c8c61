/*
 * Shows a centred guide dialog with up to three texts: a title, a subtitle and a description. make
 * stores them in fragment arguments, onCreate copies them back into fields, onInflateView binds
 * the views, and onViewCreated shows each non-empty text and hides the rest. If all three are
 * empty, the dialog dismisses itself at once; otherwise the close image dismisses it. The window
 * is widened and centred as soon as the dialog is created.
 */
package com.pelnoren.chunk.controller.dialog.mood;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

/**
 * 重唱说明
 */
public class MoodChorusGuideDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {

    /**
     * make and onCreate must use the same keys, or the texts come back null.
     */
    private static final String DATA_KEY_1_TITLE = "key_1";
    private static final String DATA_KEY_2_SUBTITLE = "key_2";
    private static final String DATA_KEY_3_DESC = "key_3";

    private ImageView moodChorusGuideDialog_iv_close;
    private TextView moodChorusGuideDialog_tv_title;
    private TextView moodChorusGuideDialog_tv_subtitle;
    private TextView moodChorusGuideDialog_tv_desc;
    /**
     * Filled only in onCreate from the arguments, and left null when no arguments are set.
     */
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence content;

    public static MoodChorusGuideDialog make(
            final FragmentActivity activity,
            final CharSequence title,
            final CharSequence subtitle,
            final CharSequence desc
    ) {
        final MoodChorusGuideDialog dialog = new MoodChorusGuideDialog();
        dialog.setDependentActivity(activity);

        // Putting the texts in the arguments Bundle, not straight into fields, lets onCreate read
        // them again when the system recreates the fragment.
        final Bundle args = new Bundle();
        args.putCharSequence(DATA_KEY_1_TITLE, title);
        args.putCharSequence(DATA_KEY_2_SUBTITLE, subtitle);
        args.putCharSequence(DATA_KEY_3_DESC, desc);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments all three fields stay null, and onViewCreated will then dismiss.
        if (args != null) {
            title = args.getCharSequence(DATA_KEY_1_TITLE);
            subtitle = args.getCharSequence(DATA_KEY_2_SUBTITLE);
            content = args.getCharSequence(DATA_KEY_3_DESC);
        }
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }

    @Override
    protected String provideTag() {
        return "MoodChorusGuideDialog";
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        final View contentView = inflater.inflate(R.layout.dialog_mood_chorus_guide, container, false);

        moodChorusGuideDialog_iv_close = (ImageView) contentView.findViewById(R.id.moodChorusGuideDialog_iv_close);
        moodChorusGuideDialog_tv_title = (TextView) contentView.findViewById(R.id.moodChorusGuideDialog_tv_title);
        moodChorusGuideDialog_tv_subtitle = (TextView) contentView.findViewById(R.id.moodChorusGuideDialog_tv_subtitle);
        moodChorusGuideDialog_tv_desc = (TextView) contentView.findViewById(R.id.moodChorusGuideDialog_tv_desc);

        return contentView;
    }

    @Override
    protected void onViewCreated() {
        // Becomes true as soon as any one of the three texts is non-empty. TextUtils.isEmpty
        // treats both null and zero-length as empty.
        boolean mayShow = false;
        if (!TextUtils.isEmpty(title)) {
            moodChorusGuideDialog_tv_title.setText(title);
            moodChorusGuideDialog_tv_title.setVisibility(View.VISIBLE);
            mayShow = true;

        } else {
            moodChorusGuideDialog_tv_title.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            moodChorusGuideDialog_tv_subtitle.setText(subtitle);
            moodChorusGuideDialog_tv_subtitle.setVisibility(View.VISIBLE);
            mayShow = true;

        } else {
            moodChorusGuideDialog_tv_subtitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content)) {
            moodChorusGuideDialog_tv_desc.setText(content);
            moodChorusGuideDialog_tv_desc.setVisibility(View.VISIBLE);
            mayShow = true;

        } else {
            moodChorusGuideDialog_tv_desc.setVisibility(View.GONE);
        }

        // Example: a title "A" with a null subtitle and description shows only the title and wires
        // the close image. All three null or empty leads to dismiss, and the close listener is
        // never attached.
        if (mayShow) {
            moodChorusGuideDialog_iv_close.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    dismiss();
                }
            });

        } else {
            dismiss();
        }
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Sizing happens here, in onDialogCreated, with 36dp converted to pixels, WRAP_CONTENT
        // height and centre gravity. Cancel on back press and on outside tap is enabled just
        // before.
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(36.0F), WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    public int providePriority() {
        return 200;
    }
}
